/*
 * Full-screen image viewer that reads a list of image URLs, a start position and a title from the
 * launching Intent. An inline PagerAdapter builds one ImageView per page when the pager asks for
 * it and loads the image into it with Glide. The adapter reads the shared list field, so the list
 * is assigned before the adapter is attached.
 */
package com.melmevo.m2.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melmevo.R;
import com.melmevo.helper.AppUtils;

import java.util.ArrayList;

/**
 * Shows the images of the extra "mylist" full screen in a ViewPager, starting at "imagepos", under
 * the title "bcCenterName".
 */
public class FullImageSlider extends Activity {

    ArrayList<String> image_list;
    ViewPager viewPager;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.full_image_slider);

        image_list = (ArrayList<String>) getIntent().getSerializableExtra("mylist");
        // Without "imagepos" the viewer opens at the first image.
        int imagepos = getIntent().getIntExtra("imagepos", 0);

        ((TextView) findViewById(R.id.full_image_slider_title_tv)).setText(getIntent().getStringExtra("bcCenterName"));
        viewPager = (ViewPager) findViewById(R.id.full_image_slider_vp);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return image_list.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its own ImageView, so the pager matches pages to views
                // by identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(FullImageSlider.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Spaces are escaped before loading, so "a b.jpg" becomes "a%20b.jpg"; all other
                // characters are passed as they are.
                Glide.with(FullImageSlider.this).load(image_list.get(position).replace(" ", "%20"))
                        .apply(AppUtils.getGlideRequestOptionsDefaultloader()).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes pages the pager has dropped, so the container holds only the pages the
                // pager still keeps.
                container.removeView((View) object);
            }
        });
        // Called after setAdapter, because the pager can only move to a page its adapter reports.
        viewPager.setCurrentItem(imagepos);
    }
}
