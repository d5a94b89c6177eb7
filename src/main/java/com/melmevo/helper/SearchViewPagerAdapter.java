/*
 * Supplies ViewPager pages from a list of image URLs, one page per URL, each built from the
 * item_search_viewpager layout. instantiateItem inflates the page, hides and stops an animation
 * view, loads the picture with Glide and adds the page to the container; destroyItem removes it
 * again. Tapping a picture opens FullImageSlider with the whole list and the index of the tapped
 * page.
 */
package com.melmevo.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.melmevo.R;
import com.melmevo.m2.home.FullImageSlider;
import com.melmevo.ui.NetworkCIV;

import java.util.ArrayList;

public class SearchViewPagerAdapter extends PagerAdapter {

    ArrayList<String> image_list;

    String usertype;

    Context context;

    LayoutInflater inflater;

    private static final String TAG = "ViewPagerAdapter";

    public SearchViewPagerAdapter(Context context, ArrayList<String> image_list, String usertype) {
        this.context = context;
        this.image_list = image_list;
        this.usertype = usertype;
    }

    @Override
    public int getCount() {
        // The list must be non-null, and its size is the page count.
        return image_list.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The object is the page view returned by instantiateItem, so the layout's root must be a
        // RelativeLayout for this cast and the one in destroyItem to succeed.
        return view == ((RelativeLayout) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.item_search_viewpager, container, false);
        NetworkCIV profileImage = itemView.findViewById(R.id.item_search_viewpager_profile_iv);

        ImageView animationView = itemView.findViewById(R.id.item_search_viewpager_animation_civ);

        Log.e(TAG, "instantiateItem: "+image_list.toString());

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FullImageSlider.class);
                intent.putExtra("mylist", image_list);
                // The position captured here is the page index, sent along with the full list so
                // the slider can start on the tapped image.
                intent.putExtra("imagepos", position);
                intent.putExtra("bcCenterName","testname");
                context.startActivity(intent);
            }
        });

        // Spaces in the URL are escaped, so "a b.jpg" becomes "a%20b.jpg". An empty entry is
        // swapped for a fixed non-empty string before loading.
        String picUrl = image_list.get(position).toString().replace(" ", "%20");
        Log.e(TAG, "pic_path before : " + picUrl);
        if (picUrl.isEmpty()) {
            picUrl = "aafasfasf";
            Log.e(TAG, "pic_path : " + picUrl);
        }
        Log.e(TAG, "usertype :"+usertype);
        // usertype must be non-null. Both values lead to the same steps, and each branch casts the
        // animation view's drawable to Animatable, so that drawable must be animatable.
        if (usertype.equals("1")){
            animationView.setVisibility(View.GONE);
            ((Animatable) animationView.getDrawable()).stop();
            Glide.with(context).load(picUrl).apply(AppUtils.getGlideRequestOptionsDefaultloader()).into(profileImage);
        }else {
            animationView.setVisibility(View.GONE);
            ((Animatable) animationView.getDrawable()).stop();
            Glide.with(context).load(picUrl).apply(AppUtils.getGlideRequestOptionsDefaultloader()).into(profileImage);
        }

        ((ViewPager) container).addView(itemView);

        // The page view also serves as the key object that ViewPager later passes to
        // isViewFromObject and destroyItem.
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }



}
