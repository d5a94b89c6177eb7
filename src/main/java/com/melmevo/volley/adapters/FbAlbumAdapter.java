/*
 * Shows a list of FbAlbumModel items as fb_album_item rows, each with the album id, name and
 * privacy text. getView fills a new or recycled row from the item at that position. It also sets a
 * tap listener on the name, which reads the id back from the row and passes it to
 * CreateProfile.selectAlbum, so the activity must be a CreateProfile or the tap throws
 * ClassCastException.
 */
package com.melmevo.volley.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.melmevo.R;
import com.melmevo.helper.AlertDialogManager;
import com.melmevo.helper.ConnectionDetector;
import com.melmevo.helper.SessionManager;
import com.melmevo.m1.user.CreateProfile;
import com.melmevo.volley.AppController;
import com.melmevo.volley.models.FbAlbumModel;

import java.util.HashMap;
import java.util.List;

public class FbAlbumAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;
    private List<FbAlbumModel> activityItems;
    Thread t;
    DisplayMetrics metrics;
    Display d;
    WindowManager w;
    ViewGroup.LayoutParams params;
    protected ConnectionDetector cd;
    SessionManager session;
    protected AlertDialogManager alert = new AlertDialogManager();
	String like_post_id, like_details , post_like_status;
  	ImageLoader imageLoader = AppController.getInstance().getImageLoader();
  	HashMap<String, String> user; 
   

    /**
     * Keeps the caller's list by reference. The user details are read once from the session.
     */
    public FbAlbumAdapter(Activity activity, List<FbAlbumModel> countrylist){
		this.activity = activity;
		this.activityItems = countrylist;
		cd = new ConnectionDetector(activity); 
		session = new SessionManager(activity);  
		user = session.getUserDetails();
		
    }

    @Override
    public int getCount() {
    	// The count comes from the shared list on every call.
    	return activityItems.size();
    }

    @Override
    public Object getItem(int location) {
    	return activityItems.get(location);
    }

    @Override
    public long getItemId(int position) {
    	// The position doubles as the id, so it is not stable across list changes.
    	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		// The inflater is fetched once, then reused for later rows.
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// A recycled row still shows its previous album until the texts are set below.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.fb_album_item, null);
		
		if (imageLoader == null)
			imageLoader = AppController.getInstance().getImageLoader();
		
			
		TextView tv_fb_album_id = (TextView) convertView.findViewById(R.id.fb_album_item_album_id_tv);
		TextView tv_fb_album_name = (TextView) convertView.findViewById(R.id.fb_album_item_album_name_tv);
		TextView tv_fb_album_privacy_status = (TextView) convertView.findViewById(R.id.fb_album_item_album_privacy_status_tv);
		
		

		// position must be in range for the list as it is now.
		FbAlbumModel m = activityItems.get(position);
		
		tv_fb_album_id.setText(m.getAlbum_id());
		tv_fb_album_name.setText(m.getAlbum_name());
		tv_fb_album_privacy_status.setText(m.getAlbum_privacy());
		
		
		final TextView tv_album_id = (TextView) convertView.findViewById(R.id.fb_album_item_album_id_tv);
		// Only the name text is clickable. The new listener replaces the old one on each bind and
		// reads the id text at tap time, so it reports the row's current album.
		tv_fb_album_name.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((CreateProfile) activity).selectAlbum(tv_album_id.getText().toString());
				
			}
		});
		
		
		return convertView;
    	
    }

}
