/*
 * Shows a list of age choices in the shared ethnicity_item row layout, styles each row for a dark
 * or light theme, and marks selected entries with a tick. getView binds one model per row and
 * attaches a click handler. A tap shows the tick and, after a short posted delay, hands the row's
 * text and position back to the hosting CreateProfile activity through ageSelection. The list is
 * held by reference, so getCount and getView read its current size and contents.
 */
package com.melmevo.volley.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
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
import com.melmevo.m1.user.CreateProfile;
import com.melmevo.utils.L;
import com.melmevo.volley.AppController;
import com.melmevo.volley.models.CreateProfileAgeModel;

import java.util.HashMap;
import java.util.List;

/**
 * This class handles the UI for the list view items. Data is passed to this
 * class via the constructor.
 */
public class CreateProfileAgeAdapter extends BaseAdapter {

	Display d;
	ViewGroup.LayoutParams params;
	DisplayMetrics metrics;

	Thread t;
	WindowManager w;
	protected ConnectionDetector cd;
	private Activity activity;

	private List<CreateProfileAgeModel> activityItems;

	/**
	 * Fetched from the application singleton when the adapter is created; getView fetches it again
	 * only if it is null.
	 */
	ImageLoader imageLoader = AppController.getInstance().getImageLoader();

	protected AlertDialogManager alert = new AlertDialogManager();
	SessionManager session;
	HashMap<String, String> user;
	String like_post_id, post_like_status, like_details;
	private LayoutInflater inflater;
	private boolean themestatus;
	ThemeSessionManager themesession;

	/**
	 * Constructor for passing the data and theme status from the parent
	 * activity.
	 * 
	 * @param activity
	 * @param feedItems
	 * @param themestatus
	 */
	public CreateProfileAgeAdapter(Activity activity,
			List<CreateProfileAgeModel> feedItems, boolean themestatus) {
		this.activity = activity;
		this.activityItems = feedItems;
		this.themestatus = themestatus;

		cd = new ConnectionDetector(activity);
		session = new SessionManager(activity);
		themesession = new ThemeSessionManager(activity);
		// ---get user data from session
		user = session.getUserDetails();
	}

	@Override
	public int getCount() {
		// Rows come straight from the list passed in, so an empty list gives no rows.
		return activityItems.size();
	}

	@Override
	public Object getItem(int location) {

		return activityItems.get(location);

	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id.
		return position;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {

		// The inflater is looked up on the first bind and kept for later rows.
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A recycled row comes back with whatever its last bind set, so every view below must be
		// set on each call or it keeps the look of another item.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.ethnicity_item, null);

		if (imageLoader == null)
			imageLoader = AppController.getInstance().getImageLoader();

		RelativeLayout relish_list_rl = (RelativeLayout) convertView
				.findViewById(R.id.ethnicity_item_rl);

		final TextView statusLabel = (TextView) convertView
				.findViewById(R.id.ethnicity_item_status_tv);
		final ImageView arrowTick = (ImageView) convertView
				.findViewById(R.id.ethnicity_item_arrow_iv);

		// The theme is read from ThemeSessionManager on every bind; the themestatus constructor
		// argument is not used here.
		if (!themesession.getUIcheckedstatus()) {
			arrowTick
					.setColorFilter(activity.getResources().getColor(
							R.color.dark_imagecolors_blue));
			statusLabel.setTextColor(activity.getResources().getColor(
					R.color.dark_textcolor_white));

			relish_list_rl.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.blackcurvedbg));

		} else {
			arrowTick.setColorFilter(activity.getResources().getColor(
					R.color.text_color));
			statusLabel.setTextColor(activity.getResources().getColor(
					R.color.text_color));
			relish_list_rl.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.gray_field));
		}

		final CreateProfileAgeModel m = activityItems.get(pos);
		statusLabel.setText(m.getAge());

		// The tick is set in both branches, so a recycled row drops a tick left over from its
		// earlier item.
		if (m.isSelected()) {
			arrowTick.setVisibility(View.VISIBLE);
		} else {
			arrowTick.setVisibility(View.GONE);
		}

		L.i("pos", "pos is : " + pos);

		// Uses the same id as statusLabel, so this is the same view and reads the age text just
		// bound for this row.
		final TextView selectedLabel = (TextView) convertView
				.findViewById(R.id.ethnicity_item_status_tv);

		final ImageView selectedTick = (ImageView) convertView
				.findViewById(R.id.ethnicity_item_arrow_iv);

		relish_list_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedTick.setVisibility(View.VISIBLE);

				// The Handler is tied to the thread running the click, so ageSelection runs there
				// about 10 ms after the tap, once this handler has returned. For example, tapping
				// row 3 calls ageSelection with that row's text and 3.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						((CreateProfile) activity).ageSelection(selectedLabel
								.getText().toString(), pos);
					}
				}, 10);

			}
		});
		return convertView;
	}

}
