package com.melmevo.helper;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads an image url into an ImageView with Glide and the app's default placeholder.
 */
public class ImageLoaderNormal {

    Activity activity;

    public ImageLoaderNormal(Activity activity) {
        this.activity = activity;
    }

    public void DisplayImage(String url, ImageView imageView) {
        // Glide.with(activity) ties the load to the activity's lifecycle.
        Glide.with(activity).load(url).apply(AppUtils.getGlideRequestOptionsDefaultloader()).into(imageView);
    }
}
