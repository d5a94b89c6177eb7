/*
 * Lists photo albums in fb_album_item rows, showing each album's id, name and privacy text.
 * getView binds one FbAlbumModel per row and makes the name label clickable. A tap passes the id
 * shown in that row to the hosting EditProfile activity's selectAlbum. The list is held by
 * reference, so counts and rows reflect its current contents.
 */
package com.melmevo.volley.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.melmevo.R;
import com.melmevo.helper.AlertDialogManager;
import com.melmevo.helper.ConnectionDetector;
import com.melmevo.helper.SessionManager;
import com.melmevo.m2.home.EditProfile;
import com.melmevo.volley.AppController;
import com.melmevo.volley.models.FbAlbumModel;

import java.util.HashMap;
import java.util.List;

/**
 * This class handles the UI for the list view items. Data is passed to this
 * class via the constructor.
 */
public class EditFbAlbumAdapter extends BaseAdapter {

	private static final String TAG = "EditFbAlbumAdapter";
	Display d;
	ViewGroup.LayoutParams params;
	DisplayMetrics metrics;

	Thread t;
	WindowManager w;
	protected ConnectionDetector cd;
	private Activity activity;

	private List<FbAlbumModel> activityItems;

	ImageLoader imageLoader = AppController.getInstance().getImageLoader();

	protected AlertDialogManager alert = new AlertDialogManager();
	SessionManager session;
	HashMap<String, String> user;
	String like_post_id, post_like_status, like_details;
	private LayoutInflater inflater;

	/**
	 * Constructor for passing the data from the parent activity.
	 * 
	 * @param activity
	 * @param feedItems
	 */
	public EditFbAlbumAdapter(Activity activity, List<FbAlbumModel> feedItems) {
		this.activity = activity;
		this.activityItems = feedItems;

		cd = new ConnectionDetector(activity);
		session = new SessionManager(activity);

		// ---get user data from session
		user = session.getUserDetails();
	}

	@Override
	public int getCount() {
		// An empty list gives an empty view.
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
	public View getView(final int i, View convertView, ViewGroup parent) {

		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A recycled row keeps its earlier texts until they are set again below; all three labels
		// are set on every bind.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.fb_album_item, null);

		if (imageLoader == null)
			imageLoader = AppController.getInstance().getImageLoader();

		final TextView albumID = (TextView) convertView
				.findViewById(R.id.fb_album_item_album_id_tv);

		final TextView albumName = (TextView) convertView
				.findViewById(R.id.fb_album_item_album_name_tv);

		final TextView albumPrivacy = (TextView) convertView
				.findViewById(R.id.fb_album_item_album_privacy_status_tv);

		final FbAlbumModel m = activityItems.get(i);
		// Logs the model on every bind, including rebinds while scrolling.
		Log.d(TAG, "getView: " + m.toString());

		albumID.setText(m.getAlbum_id());

		// An album with an empty name gets a 1-based placeholder, so position 0 shows "Album 1"
		// and position 4 shows "Album 5".
		if (m.getAlbum_name().equals("")) {
			albumName.setText("Album " + (i + 1));
		} else {
			albumName.setText(m.getAlbum_name());
		}

		albumPrivacy.setText(m.getAlbum_privacy());

		// Uses the same id as albumID, so the click reads the id text bound for this row.
		final TextView albumIdTV = (TextView) convertView
				.findViewById(R.id.fb_album_item_album_id_tv);

		// Only the name label responds to taps, not the whole row.
		albumName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				((EditProfile) activity).selectAlbum(albumIdTV.getText().toString());

			}
		});

		return convertView;
	}

}
