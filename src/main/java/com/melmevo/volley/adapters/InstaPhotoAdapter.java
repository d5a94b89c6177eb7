/*
 * Feeds a grid of InstaPhotoModel items, each cell showing a small thumbnail while keeping the
 * standard-resolution URL in a text view. getView reuses or inflates an insta_photo_item cell and
 * sizes the image to half the display width and a quarter of its height. The thumbnail loads
 * through the shared Volley ImageLoader. A tap sends the standard-resolution URL, not the
 * thumbnail, to CreateProfile.selectPhoto, so the host activity must be a CreateProfile.
 */
package com.melmevo.volley.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.melmevo.R;
import com.melmevo.helper.AlertDialogManager;
import com.melmevo.helper.ConnectionDetector;
import com.melmevo.helper.SessionManager;
import com.melmevo.m1.user.CreateProfile;
import com.melmevo.volley.AppController;
import com.melmevo.volley.models.InstaPhotoModel;

import java.util.HashMap;
import java.util.List;

public class InstaPhotoAdapter extends BaseAdapter {
    protected AlertDialogManager alert = new AlertDialogManager();
    protected ConnectionDetector cd;
    SessionManager session;
    HashMap<String, String> user;
    Thread thread;
    /**
     * Taken from AppController at construction; getView retries the lookup if it is null.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    WindowManager windowManager;
    Display display;
    DisplayMetrics metrics;
    ViewGroup.LayoutParams params;
    int width, height;
    private Activity activity;
    private LayoutInflater inflater;
    private List<InstaPhotoModel> activityItems;

    /**
     * The list is held by reference, so the caller must call notifyDataSetChanged after changing
     * it.
     */
    public InstaPhotoAdapter(Activity activity,
                             List<InstaPhotoModel> activityItems) {
        this.activity = activity;
        this.activityItems = activityItems;
        cd = new ConnectionDetector(activity);
        session = new SessionManager(activity);
        user = session.getUserDetails();
    }

    @Override
    public int getCount() {
        return activityItems.size();
    }

    @Override
    public Object getItem(int location) {
        return activityItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions and are therefore not stable across list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only a missing convertView is inflated; a recycled one has every field rebound below.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.insta_photo_item, null);


        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        final TextView imagepath = (TextView) convertView
                .findViewById(R.id.insta_photo_item_pic_url_tv);
        final NetworkImageView photo = (NetworkImageView) convertView
                .findViewById(R.id.insta_photo_item_iv);

        // Screen size is read again on each bind.
        windowManager = activity.getWindowManager();
        display = windowManager.getDefaultDisplay();
        metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        width = display.getWidth();
        height = display.getHeight();
        params = photo.getLayoutParams();
        // Example: a 720x1280 display yields cells 360 wide by 320 tall.
        params.height = display.getHeight() / 4;
        params.width = width / 2;


        // The item must exist at this position, or get throws.
        InstaPhotoModel m = activityItems.get(position);

        // The text view carries the full-size URL that the click handler later hands on.
        imagepath.setText(m.getStandard_resolution());
        // An empty thumbnail URL clears the previous item's image from a recycled cell.
        if (m.getThumbnail().replace(" ", "%20").length() > 0) {

            // Spaces become %20 so the URL is valid for the request.
            photo.setImageUrl(m.getThumbnail().replace(" ", "%20"),
                    imageLoader);
        } else {
            photo.setImageUrl(null, imageLoader);
        }
        // Same view and text view as photo and imagepath. The URL is read when tapped, so it
        // always matches the item last bound to the cell.
        final NetworkImageView picture = (NetworkImageView) convertView
                .findViewById(R.id.insta_photo_item_iv);
        final TextView pic_path = (TextView) convertView
                .findViewById(R.id.insta_photo_item_pic_url_tv);

        picture.setOnClickListener(new View.OnClickListener() {

            // A non-CreateProfile host makes this cast throw ClassCastException. Spaces in the URL
            // are encoded before it is handed over.
            @Override
            public void onClick(View v) {
                ((CreateProfile) activity).selectPhoto(pic_path.getText().toString().replace(" ", "%20"));
            }
        });
        return convertView;
    }

}
