/*
 * Shows a list of FbPhotoModel items as fb_photo_item cells, each with its album id, its image URL
 * as text, and the photo loaded through Volley's NetworkImageView. getView fills a new or recycled
 * cell from the item at that position and sets a tap listener on the photo. The listener reads the
 * URL back from the cell's text view, turns spaces into %20 and passes it to
 * EditProfile.selectPhoto, so the activity given to the constructor must be an EditProfile or the
 * tap throws ClassCastException.
 */
package com.melmevo.volley.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.melmevo.R;
import com.melmevo.helper.AlertDialogManager;
import com.melmevo.helper.ConnectionDetector;
import com.melmevo.helper.SessionManager;
import com.melmevo.m2.home.EditProfile;
import com.melmevo.volley.AppController;
import com.melmevo.volley.models.FbPhotoModel;

import java.util.HashMap;
import java.util.List;

public class EditFbPhotoGridAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;
    private List<FbPhotoModel> activityItems;
    Thread t;
    protected ConnectionDetector cd;
    SessionManager session;
    protected AlertDialogManager alert = new AlertDialogManager();
	String like_post_id, like_details , post_like_status;
  	ImageLoader imageLoader = AppController.getInstance().getImageLoader();
  	HashMap<String, String> user; 
   

    /**
     * Keeps the caller's list by reference, so the adapter shows whatever that list holds at each
     * bind; the session's user details are read once, here.
     */
    public EditFbPhotoGridAdapter(Activity activity, List<FbPhotoModel> countrylist){
		this.activity = activity;
		this.activityItems = countrylist;
		cd = new ConnectionDetector(activity); 
		session = new SessionManager(activity);  
		user = session.getUserDetails();
    }

    @Override
    public int getCount() {
    	// The row count follows the list's size on every call; a null list throws here.
    	return activityItems.size();
    }

    @Override
    public Object getItem(int location) {
    	return activityItems.get(location);
    }

    @Override
    public long getItemId(int position) {
    	// The id is only the position, so ids change when items are inserted or removed.
    	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		// The inflater is looked up on the first bind and reused after that.
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// A non-null convertView is a recycled cell that still shows an earlier item, so every
		// view below is set again on each bind.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.fb_photo_item, null);
		
		if (imageLoader == null)
			imageLoader = AppController.getInstance().getImageLoader();
		
			
		TextView tv_fb_album_id = (TextView) convertView.findViewById(R.id.fb_photo_item_album_id_tv);
		TextView tv_fb_pic_url = (TextView) convertView.findViewById(R.id.fb_photo_item_pic_url_tv);
		NetworkImageView iv_fb_photo = (NetworkImageView) convertView.findViewById(R.id.fb_photo_item_iv);

		// position must lie in 0..size-1, which holds while the list keeps the size that getCount
		// reported.
		FbPhotoModel m = activityItems.get(position);
		
		tv_fb_album_id.setText(m.getAlbum_id());
		// The raw URL is stored in the cell so that the click handler can read it back later
		// instead of holding the model.
		tv_fb_pic_url.setText(m.getImage_url());
		
		// Spaces become %20 before loading; an empty URL clears a recycled row's previous image.
		if (m.getImage_url().replace(" ", "%20").length() > 0) {
  	    	iv_fb_photo.setImageUrl(m.getImage_url().replace(" ", "%20"), imageLoader);
		} else {
			iv_fb_photo.setImageUrl(null, imageLoader);
		}
		
		
		NetworkImageView iv_photo = (NetworkImageView) convertView.findViewById(R.id.fb_photo_item_iv);
		final TextView tv_pic_url = (TextView) convertView.findViewById(R.id.fb_photo_item_pic_url_tv);
		// A new listener replaces the old one on each bind, so a recycled cell reports its current
		// URL. For example, "my pic.jpg" is sent as "my%20pic.jpg".
		iv_photo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((EditProfile) activity).selectPhoto(tv_pic_url.getText().toString().replace(" ", "%20"));
				
			}
		});
		
		
		return convertView;
    	
    }

}
