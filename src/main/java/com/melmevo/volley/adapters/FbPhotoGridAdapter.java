/*
 * Binds a list of FbPhotoModel entries to grid cells. Each cell shows a photo loaded over the
 * network, with the album id and image URL held in text views. getView reuses or inflates an
 * fb_photo_item cell and sizes the image from the current display. It then loads the URL through
 * the shared Volley ImageLoader from AppController. Tapping the photo passes the cell's URL, with
 * spaces encoded, to the hosting CreateProfile activity, so the adapter only works inside that
 * activity.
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
import com.melmevo.volley.models.FbPhotoModel;

import java.util.HashMap;
import java.util.List;

public class FbPhotoGridAdapter extends BaseAdapter {
    protected AlertDialogManager alert = new AlertDialogManager();
    protected ConnectionDetector cd;
    SessionManager session;
    HashMap<String, String> user;
    Thread thread;
    /**
     * Shared Volley loader from the application singleton; getView fetches it again if it is still
     * null at bind time.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    WindowManager windowManager;
    Display display;
    DisplayMetrics metrics;
    ViewGroup.LayoutParams params;
    int width, height;
    String like_details, like_post_id;
    String post_like_status;
    private Activity activity;
    private LayoutInflater inflater;
    private List<FbPhotoModel> activityItems;

    /**
     * Keeps the caller's list reference rather than a copy, so edits to that list appear after
     * notifyDataSetChanged. The session's user details are read once, here.
     */
    public FbPhotoGridAdapter(Activity activity,
                              List<FbPhotoModel> activityItems) {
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
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The inflater is looked up on the first bind and reused for every later cell.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled cell keeps its old text, image and listener until the code below overwrites
        // each one.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.fb_photo_item, null);


        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        final TextView personName = (TextView) convertView
                .findViewById(R.id.fb_photo_item_album_id_tv);

        final TextView imagepath = (TextView) convertView
                .findViewById(R.id.fb_photo_item_pic_url_tv);
        final NetworkImageView photo = (NetworkImageView) convertView
                .findViewById(R.id.fb_photo_item_iv);

        // The display is queried on every bind, so cell size follows the current screen size,
        // including after rotation.
        windowManager = activity.getWindowManager();
        display = windowManager.getDefaultDisplay();
        metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        width = display.getWidth();
        height = display.getHeight();
        params = photo.getLayoutParams();
        // Cells are a quarter of the display height and half its width, e.g. 1080x1920 pixels
        // gives 540 wide by 480 tall, so two columns fill the width.
        params.height = display.getHeight() / 4;
        params.width = width / 2;


        // Throws IndexOutOfBoundsException if the list shrank without a notifyDataSetChanged call.
        FbPhotoModel m = activityItems.get(position);
        personName.setText(m.getAlbum_id());
        imagepath.setText(m.getImage_url());
        // Spaces are encoded as %20 before loading; an empty URL clears a recycled cell's
        // previous image.
        if (m.getImage_url().replace(" ", "%20").length() > 0) {

            photo.setImageUrl(m.getImage_url().replace(" ", "%20"),
                    imageLoader);
        } else {
            photo.setImageUrl(null, imageLoader);
        }
        // These look up the same views as photo and imagepath. The listener reads pic_path at
        // click time, so a recycled cell reports the URL of the item most recently bound to it.
        final NetworkImageView picture = (NetworkImageView) convertView
                .findViewById(R.id.fb_photo_item_iv);
        final TextView pic_path = (TextView) convertView
                .findViewById(R.id.fb_photo_item_pic_url_tv);

        // Each bind replaces the previous listener, so there is only one per cell.
        picture.setOnClickListener(new View.OnClickListener() {

            // The cast throws ClassCastException unless the adapter's activity is a CreateProfile.
            @Override
            public void onClick(View v) {
                ((CreateProfile) activity).selectPhoto(pic_path.getText().toString().replace(" ", "%20"));
            }
        });
        return convertView;
    }

}
