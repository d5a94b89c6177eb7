/*
 * Shows a list of InstaPhotoModel items as insta_photo_item cells. Each cell loads the item's
 * thumbnail into a NetworkImageView and keeps its standard-resolution URL in a text view. On every
 * bind the image view is resized from the default display's size. Tapping the photo reads the
 * stored URL, encodes spaces as %20 and passes it to EditProfile.selectPhoto, so the activity must
 * be an EditProfile.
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
import com.android.volley.toolbox.NetworkImageView;
import com.melmevo.R;
import com.melmevo.helper.AlertDialogManager;
import com.melmevo.helper.ConnectionDetector;
import com.melmevo.helper.SessionManager;
import com.melmevo.m2.home.EditProfile;
import com.melmevo.volley.AppController;
import com.melmevo.volley.models.InstaPhotoModel;

import java.util.HashMap;
import java.util.List;

public class EditProfileInstaPhotoAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;
    private List<InstaPhotoModel> activityItems;
    Display d;
    Thread t;
    DisplayMetrics metrics;
    ViewGroup.LayoutParams params;
    WindowManager w;
    /**
     * Filled from the display size on each bind.
     */
    int width,height;
    SessionManager session;

    protected ConnectionDetector cd; 
    protected AlertDialogManager alert = new AlertDialogManager();
  	ImageLoader imageLoader = AppController.getInstance().getImageLoader();
  	HashMap<String, String> user; 
   

    /**
     * Keeps the list reference as given. The session details are read once here.
     */
    public EditProfileInstaPhotoAdapter(Activity activity, List<InstaPhotoModel> countrylist){
		this.activity = activity;
		this.activityItems = countrylist;
		cd = new ConnectionDetector(activity); 
		session = new SessionManager(activity);  
		user = session.getUserDetails();
  		
		
    }

    @Override
    public int getCount() {
    	// Follows the shared list's size.
    	return activityItems.size();
    }

    @Override
    public Object getItem(int location) {
    	return activityItems.get(location);
    }

    @Override
    public long getItemId(int position) {
    	// The position is the id, so ids are not stable across list changes.
    	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// A recycled cell keeps its size, text, image and listener from before, so all are set
		// again below.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.insta_photo_item, null);
		
		if (imageLoader == null)
			imageLoader = AppController.getInstance().getImageLoader();
		
			
		TextView tv_insta_pic_url = (TextView) convertView.findViewById(R.id.insta_photo_item_pic_url_tv);
		
		NetworkImageView iv_insta_photo = (NetworkImageView) convertView.findViewById(R.id.insta_photo_item_iv);
		

		// The display is queried on every bind, so the cell size follows the current screen size.
		w = (WindowManager) activity.getWindowManager(); 
		d = w.getDefaultDisplay();
		metrics = new DisplayMetrics();
		d.getMetrics(metrics);
		width = d.getWidth();
		height = d.getHeight();
		
		// size the photo to a quarter of the screen height and half of its width
		params = iv_insta_photo.getLayoutParams();
		
		// This changes the image view's existing layout params object in place. For a 1080×1920
		// display the cell becomes 540 wide and 480 high.
		params.height = d.getHeight()/4;
		params.width = (width)/2;
		
		
		InstaPhotoModel m = activityItems.get(position);
		
		// The text holds the standard-resolution URL, while the image view loads the smaller
		// thumbnail. Tapping sends the larger URL.
		tv_insta_pic_url.setText(m.getStandard_resolution());
		
		
		// An empty thumbnail clears a recycled cell's earlier image.
		if (m.getThumbnail().replace(" ", "%20").length() > 0) {
			iv_insta_photo.setImageUrl(m.getThumbnail().replace(" ", "%20"), imageLoader);
		} else {
			iv_insta_photo.setImageUrl(null, imageLoader);
		}
		
		
		NetworkImageView iv_photo = (NetworkImageView) convertView.findViewById(R.id.insta_photo_item_iv);
		final TextView tv_pic_url = (TextView) convertView.findViewById(R.id.insta_photo_item_pic_url_tv);
		// The listener is replaced on every bind and reads the text at tap time, so it always
		// reports the cell's current item.
		iv_photo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((EditProfile) activity).selectPhoto(tv_pic_url.getText().toString().replace(" ", "%20"));
				
			}
		});
		
		
		return convertView;
    	
    }

}
