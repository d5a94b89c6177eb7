/*
 * Shows a list of CreateProfileAgeModel items as ethnicity_item rows, each with the item's age
 * text and a tick that is visible only for selected items. Every bind reads the theme flag from
 * ThemeSessionManager and colours the tick, the text and the row background to match. Tapping a
 * row shows its tick at once. About 10 ms later it calls EditProfile.ageSelection with the row's
 * text and position, so the activity must be an EditProfile. The tick shown on tap lasts only
 * until the next bind, when isSelected decides its visibility again.
 */
package com.melmevo.volley.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.melmevo.R;
import com.melmevo.helper.AlertDialogManager;
import com.melmevo.helper.ConnectionDetector;
import com.melmevo.helper.SessionManager;
import com.melmevo.helper.ThemeSessionManager;
import com.melmevo.m2.home.EditProfile;
import com.melmevo.volley.AppController;
import com.melmevo.volley.models.CreateProfileAgeModel;

import java.util.HashMap;
import java.util.List;

public class EditProfileAgeAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;
    private List<CreateProfileAgeModel> activityItems;
    private boolean themestatus;
    Display d;
    Thread t;
    DisplayMetrics metrics;
    ViewGroup.LayoutParams params;
    WindowManager w;
    SessionManager session;
    ThemeSessionManager themesession;

    protected ConnectionDetector cd; 
    protected AlertDialogManager alert = new AlertDialogManager();
	String like_post_id, like_details , post_like_status;
  	ImageLoader imageLoader = AppController.getInstance().getImageLoader();
  	HashMap<String, String> user; 
   

    /**
     * Keeps the list by reference without copying it. The two session helpers are built once and
     * queried on later binds.
     */
    public EditProfileAgeAdapter(Activity activity, List<CreateProfileAgeModel> countrylist, boolean theme_status){
		this.activity = activity;
		this.activityItems = countrylist;
		this.themestatus = theme_status;
		cd = new ConnectionDetector(activity); 
		session = new SessionManager(activity); 
		themesession = new ThemeSessionManager(activity);  
		user = session.getUserDetails();
		  
		
    }

    @Override
    public int getCount() {
    	// The count follows the shared list, so it changes whenever the caller changes that list.
    	return activityItems.size();
    }

    @Override
    public Object getItem(int location) {
    	return activityItems.get(location);
    }

    @Override
    public long getItemId(int position) {
    	// The position is the id, so it does not stay tied to an item when the list changes.
    	return position;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// A recycled row brings back its old colours, text and tick, so each one is set again
		// below.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.ethnicity_item, null);
		
		if (imageLoader == null)
			imageLoader = AppController.getInstance().getImageLoader();
		
		
		
		TextView tv_age = (TextView) convertView.findViewById(R.id.ethnicity_item_status_tv);
		ImageView iv_tick = (ImageView) convertView.findViewById(R.id.ethnicity_item_arrow_iv);
		RelativeLayout rl_item = (RelativeLayout) convertView.findViewById(R.id.ethnicity_item_rl);
		
		// The theme flag is read from ThemeSessionManager on every bind, not from themestatus, so a
		// theme change shows on the next redraw.
		if(themesession.getUIcheckedstatus() == false){
			
			// When the flag is false: blue tick, white text and a black curved background.
			iv_tick.setColorFilter(activity.getResources().getColor(R.color.dark_imagecolors_blue));
	  		tv_age.setTextColor(activity.getResources().getColor(R.color.dark_textcolor_white));
		
			rl_item.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.blackcurvedbg));
			
		}else{
			
			// Otherwise the tick and the text both use text_color on a gray field background.
			iv_tick.setColorFilter(activity.getResources().getColor(R.color.text_color));
	  		tv_age.setTextColor(activity.getResources().getColor(R.color.text_color));
	  		rl_item.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.gray_field));

		}
		
		CreateProfileAgeModel m = activityItems.get(pos);
		
		tv_age.setText(m.getAge());
		
		// Visibility is set in both branches, because a recycled row would otherwise keep a tick
		// from the item it showed before.
		if(m.isSelected() == true){
			iv_tick.setVisibility(View.VISIBLE);
		}else{
			iv_tick.setVisibility(View.GONE);
		}
  		
		final TextView tv_status = (TextView) convertView.findViewById(R.id.ethnicity_item_status_tv);
		final ImageView iv_arrow = (ImageView) convertView.findViewById(R.id.ethnicity_item_arrow_iv);
		
		// The listener is replaced on every bind, so pos and the captured views belong to the item
		// this row now shows.
		rl_item.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v	) {
				// Only this row's tick is shown here. Ticks in other rows change only when they
				// are bound again.
				iv_arrow.setVisibility(View.VISIBLE);
				
				// The Handler is created inside onClick on the main thread, so run() also executes
				// on that thread once the current click has returned and the delay has passed.
				Handler h = new Handler();
					h.postDelayed(new Runnable() {
					
					
			            // Passes the age text read from the row, not from the model, along with
			            // the row's list position.
			            public void run() {
			            	((EditProfile) activity).ageSelection(tv_status.getText().toString(),pos);
			            }
			        }, 10);
				
			}
			
		});
		
		
		return convertView;
    	
    }

}
