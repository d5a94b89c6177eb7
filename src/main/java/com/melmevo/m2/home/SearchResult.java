/*
 * Shows nearby users returned by a search request in a list, with an optional horizontal strip of
 * chat users, and lets the user send chat and block requests from that screen. init clears the
 * lists, checks GPS, the stored coordinates and the network, then shows a busy dialog and calls
 * searchRelishes. That response fills sr_arraylist and, when the response's chattype is non-zero,
 * getBoostedRelishesAPI fills the strip. Every request body reads the shared latitude and
 * longitude fields, copied from PlayLocation, and every Authorization header carries the session
 * token. init runs again on the refresh button, on onRestart, after a successful block, and on
 * local broadcasts received between onStart and onStop.
 */
package com.melmevo.m2.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melmevo.R;
import com.melmevo.helper.AlertDialogManager;
import com.melmevo.helper.AppUtils;
import com.melmevo.helper.BadgeUtils;
import com.melmevo.helper.ConnectionDetector;
import com.melmevo.helper.SearchResultAdapter;
import com.melmevo.helper.SearchResultMultiUserAdapter;
import com.melmevo.helper.SessionManager;
import com.melmevo.helper.ThemeSessionManager;
import com.melmevo.m3.chat.ChatRoom;
import com.melmevo.m3.chat.PopupActivity;
import com.melmevo.models.SearchResultMultiuserModel;
import com.melmevo.services.LocationUpdateService;
import com.melmevo.services.PlayLocation;
import com.melmevo.utils.Alerts;
import com.melmevo.utils.BusyDialog;
import com.melmevo.utils.L;
import com.melmevo.volley.AppController;
import com.melmevo.volley.models.SearchResultChildModel;
import com.melmevo.volley.models.SearchResultParentModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Activity behind the search result screen. onCreate fills its fields, and the network callbacks
 * below read and change them later, so the view and adapter fields must be set before the first
 * init call.
 */
@SuppressWarnings("deprecation")
public class SearchResult extends Activity {

	// Alert Dialog Manager
	protected com.melmevo.helper.AlertDialogManager alert = new com.melmevo.helper.AlertDialogManager();

	// Session Manager Class
	SessionManager local;

	// Connection detector
	protected ConnectionDetector cd;

	/**
	 * Reused for each navigation and service start, so it holds only the most recent Intent built
	 * in this class.
	 */
	Intent intent;
	/**
	 * The single busy dialog slot. hidePDialog dismisses it and sets it to null, so code that
	 * opens a new dialog should clear the old one first, as init does.
	 */
	BusyDialog pDialog;

	// User Session Manager Class
	HashMap<String, String> user;
	TextView no_results, searchresult_back_tv;
	LinearLayout refresh_ll, back_ll;
	List<SearchResultParentModel> sr_parent_arraylist;
	List<SearchResultChildModel> sr_child_arraylist;
	ListView sr_listview;
	/**
	 * Rows behind srAdapter, one map per shown user, keyed by the srfrom names plus extra keys
	 * such as infeet, image1 to image3 and is_opened. searchRelishes refills this same list in
	 * place.
	 */
	ArrayList<HashMap<String, Object>> sr_arraylist;
	int lastExpandedPosition = -1;
	protected LocationManager locationManager;

	/**
	 * Coordinates are kept as strings because they go straight into request params. init, onResume
	 * and locationUpdater treat the exact text "0.0" as no fix yet.
	 */
	String latitude, longitude, local_screen_name, token, local_show_block_status;
	private static final String TAG = "SearchResult";
	ThemeSessionManager themesession;

	LinearLayout sr_mainbg_ll, sr_header_ll;
	TextView search_result_titlebar_tv, search_result_refres_tv;

	// Update frequency in milliseconds
	private int FREQUENCY_UPDATE_TIME = 1000 * 60;

	String local_get_settings_respoonse;

	// Relishme adapter
	SearchResultAdapter srAdapter;
	private RecyclerView searchresult_rcv;
	/**
	 * Set from the search response only when it has a chattype key, otherwise it keeps the
	 * previous value; 0 hides the strip and any other value loads it.
	 */
	int chattype;

	// Variables for the In-App chatrequest
	String ctoken = "", userid = "", platform = "", notification_message = "", chatuser_screen_name = "";

	// Comma separated user ids of the current search results
	String relishes = "";

	// Handler to Update locations
	Handler handler = new Handler();
	/**
	 * Polling loop on the activity's Handler. startRepeatingTask runs it once at once, and each
	 * run then schedules the next one itself.
	 */
	public Runnable locationUpdater = new Runnable() {
		@Override
		public void run() {
			// Returning here skips the postDelayed below, so while offline the loop ends until
			// startRepeatingTask is called again, as onResume does.
			if (!cd.isConnectingToInternet()) {
				return;
			}

			// Only a missing fix, the exact text "0.0", is replaced from PlayLocation; a fix that
			// is already set stays as it is on later runs.
			if (latitude.equals("0.0") || longitude.equals("0.0")) {
				Log.e("  latitude", "latitude is " + latitude);
				Log.e("longitude  ", "longitude is " + longitude);
				latitude = PlayLocation.playlat;
				longitude = PlayLocation.playlog;
			}

			// The next run is 20000 ms later. stopRepeatingTask removes this pending post.
			handler.postDelayed(locationUpdater, 20000); // 20 second intervals
		}
	};

	/**
	 * Views and both adapters are built before the first init, because init clears sr_arraylist
	 * and notifies srAdapter, so both must already exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Remove title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_result);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Connection detector class
		cd = new ConnectionDetector(getApplicationContext());

		// Create Object for SessionManager
		local = new SessionManager(SearchResult.this);

		themesession = new ThemeSessionManager(this);
		// get user data from session
		user = local.getUserDetails();
		// Copied here so onResume and the location loop have a value from the start. init copies
		// them again on every call.
		latitude = PlayLocation.playlat;
		longitude = PlayLocation.playlog;
		L.i("latitude", "latitude is : " + latitude);
		L.i("longitude", "longitude" + longitude);

		local_screen_name = user.get("ScreenName");
		token = user.get("Token");
		local_show_block_status = user.get("show_blocked");

		local.setchatrequeststate("other");
		L.i("local_screen_name", "" + local_screen_name);
		L.i("local_show_block_status", "" + local_show_block_status);

		try {
			// Check any user blocked by me
			String get_blocked = getIntent().getStringExtra("LeftChatRoom");
			// When the LeftChatRoom extra is absent, length() throws inside the try and the catch
			// only prints the trace, so no alert appears. An empty extra also shows nothing.
			if (get_blocked.length() != 0) {
				Alerts.alertWithOk(this, "" + get_blocked, "Ok");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		L.i("oncreate freq", "freq is : " + user.get("frequency"));
		// The stored frequency must be a whole number of minutes. For example, "5" gives 5 * 60 *
		// 1000 = 300000 ms. A missing or non-numeric value throws here and stops onCreate.
		FREQUENCY_UPDATE_TIME = Integer.parseInt(user.get("frequency")) * 60 * 1000;
		no_results = (TextView) findViewById(R.id.search_result_no_results_tv);
		refresh_ll = (LinearLayout) findViewById(R.id.search_result_refresh_ll);
		back_ll = (LinearLayout) findViewById(R.id.search_result_back_ll);
		searchresult_back_tv = (TextView) findViewById(R.id.searchresult_back_tv);
		search_result_titlebar_tv = (TextView) findViewById(R.id.search_result_titlebar_tv);
		sr_mainbg_ll = (LinearLayout) findViewById(R.id.sr_mainbg_ll);
		sr_header_ll = (LinearLayout) findViewById(R.id.sr_header_ll);
		search_result_refres_tv = (TextView) findViewById(R.id.search_result_refres_tv);
		sr_listview = (ListView) findViewById(R.id.search_result_listview);

		searchresult_rcv = (RecyclerView) findViewById(R.id.searchresult_rcv);

		// The strip adapter holds multiuser_list itself, so getBoostedRelishesAPI refreshes the
		// strip by changing that list and notifying the adapter.
		multiuser_list = new ArrayList<SearchResultMultiuserModel>();
		multiuser_adapter = new SearchResultMultiUserAdapter(multiuser_list, SearchResult.this);
		multiuser_llm = new LinearLayoutManager(SearchResult.this, LinearLayoutManager.HORIZONTAL, false);
		searchresult_rcv.setLayoutManager(multiuser_llm);
		searchresult_rcv.setAdapter(multiuser_adapter);

		sr_parent_arraylist = new ArrayList<SearchResultParentModel>();
		sr_child_arraylist = new ArrayList<SearchResultChildModel>();
		sr_arraylist = new ArrayList<HashMap<String, Object>>();

		// srfrom and srto line up by index; for example, key 6 "age" pairs with sr_item_age_tv.
		// Both hold 13 entries, and searchRelishes builds the same pair again, so a change here
		// must be made there as well.
		String[] srfrom = new String[] { "user_id", "screen_name", "gender", "distance", "block_status", "ethnicity", "age", "orientation", "profilepic", "chatstatus", "request_screen",
				"platform", "chat_token" };

		int[] srto = new int[] { R.id.sr_item_userid_tv, R.id.sr_item_screenname_tv, R.id.sr_item_gender_tv, R.id.sr_item_distance_tv, R.id.sr_item_block_status_tv, R.id.sr_item_ethnicity_tv,
				R.id.sr_item_age_tv, R.id.sr_item_orientation_tv, R.id.sr_item_profile_pic_iv, R.id.sr_item_chatstatus_tv, R.id.sr_item_chat_request_username_tv, R.id.sr_item_chat_platform_tv,
				R.id.sr_item_chat_token_tv };

		// The adapter is bound to sr_arraylist, the list that init clears and searchRelishes
		// fills.
		srAdapter = new SearchResultAdapter(SearchResult.this, sr_arraylist, R.layout.search_result_item_new, srfrom, srto);
		sr_listview.setAdapter(srAdapter);

		refresh_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				init();
			}
		});
		// Opens SearchScreen on top without finishing this activity, so coming back lands here and
		// onRestart runs init again.
		back_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(SearchResult.this, SearchScreen.class);
				startActivity(intent);
			}
		});

		// First search. It either sends the request or shows the GPS or network alerts.
		init();

		// Built after init but registered only in onStart, so broadcasts count only while the
		// screen is started. Each broadcast runs a full init, including clearing the list.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (!cd.isConnectingToInternet()) {
					// Internet Connection is not present
					alert.showAlertDialog(SearchResult.this, getString(R.string.nonet_title), getString(R.string.nonet_msg), false);
					return;
				} else {
					L.i("Search Result ", "Received Broadcast");
					L.d("Search Result ", "Received Broadcast");
					L.e("Search Result ", "Received Broadcast");
					L.w("Search Result ", "Received Broadcast");
					init();
				}
			}
		};

		// A false UI checked status selects the black theme, and true selects the white one. This
		// runs once, after the views are found.
		if (!themesession.getUIcheckedstatus())
			updateThemeToBlack();
		else
			updateThemeToWhite();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning from another screen fetches the results again.
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i("Search result onpause", "Search result onPause: ");
	}

	/**
	 * Clears the list, copies the newest coordinates and, when GPS is on, the fix is known and the
	 * device is online, starts searchRelishes behind a busy dialog. Every other path only shows a
	 * message or a dialog and sends no request.
	 */
	public void init() {
		L.i("init FREQUENCY_UPDATE_TIME", "FREQUENCY_UPDATE_TIME is : " + FREQUENCY_UPDATE_TIME);

		// All three lists are cleared before the new request, and the list is told, so it shows
		// an empty list until the response comes.
		sr_arraylist.clear();
		sr_parent_arraylist.clear();
		sr_child_arraylist.clear();
		// Notifying here keeps the ListView from holding rows that are no longer in its list.
		srAdapter.notifyDataSetChanged();

		// Copied again on each call, so a fix that arrived after onCreate is used.
		latitude = PlayLocation.playlat;
		longitude = PlayLocation.playlog;

		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

			// With no fix yet, the location service is started and the user is told to wait. No
			// search is sent on this pass, so the list stays empty until a later init.
			if ((latitude.equals("0.0") || longitude.equals("0.0"))) {
				intent = new Intent(SearchResult.this, PlayLocation.class);
				startService(intent);

				Alerts.alertWithOk(SearchResult.this, SearchResult.this.getString(R.string.getting_gps_location_please_wait), SearchResult.this.getString(R.string.ok));
			}

			else {
				if (!cd.isConnectingToInternet()) {
					// Internet Connection is not present
					alert.showAlertDialog(SearchResult.this, getString(R.string.nonet_title), getString(R.string.nonet_msg), false);
					return;
				} else {
					// The coordinates are saved to the session before the request, so other
					// screens can read the last position the search used.
					local.setLatitude(latitude);
					local.setLongitude(longitude);

					// A search still loading gives up its dialog to this one
					hidePDialog();
					pDialog = new BusyDialog(SearchResult.this, getString(R.string.loading), false);
					pDialog.show();

					searchRelishes();
					Log.e(TAG, "init:chattype :" + chattype);
				}
			}
		} else {
			// GPS is off. The dialog offers the system location settings or cancel, and it cannot
			// be dismissed by tapping outside.
			AlertDialog.Builder builder = new AlertDialog.Builder(SearchResult.this);
			builder.setMessage(getString(R.string.nogps)).setCancelable(false).setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					dialog.cancel();
					startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				}
			}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					dialog.dismiss();
				}
			});
			final AlertDialog alert = builder.create();
			alert.show();

		}
	}

	/**
	 * Posts the search and fills the list from the response. getParams runs when Volley builds the
	 * body, so the latitude and longitude fields are read then, not when this method is called.
	 */
	public void searchRelishes() {
		RequestQueue queue = AppController.getInstance().getRequestQueue();

		String search_reslishes_url = "https://app.matchfinder.example/v8/searchv3";
		L.i("search_reslishes_url", "search_reslishes_url is : " + search_reslishes_url);

		try {
			StringRequest req = new StringRequest(Method.POST, search_reslishes_url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					L.i("searchRelishes Response", response);
					try {
						// Cleared without a notify; the list view is updated again when the new
						// adapter is set below.
						sr_arraylist.clear();
						hidePDialog();
						JSONObject jobject = new JSONObject(response);
						String status = jobject.getString("status");
						String message = jobject.getString("message");

						if (jobject.has("chattype"))
							chattype = jobject.getInt("chattype");

						// status and message are read with getString, so a response without either
						// key throws to the catch below and the list stays as init left it.
						if (status.equals("1")) {
							sr_listview.setVisibility(View.VISIBLE);
							no_results.setVisibility(View.GONE);
							JSONArray json_details = jobject.getJSONArray("details");
							// The ids are built with a leading comma for every entry, so three
							// results give ",12,34,56", and an empty list gives "".
							// updateRelishesToServer sends this string as it is.
							relishes = "";

							// The badge and the stored count use all returned entries, before the
							// block filter below. For example, 5 entries with 2 blocked and
							// show_blocked "0" give a badge of 5 but only 3 rows.
							BadgeUtils.setBadge(SearchResult.this, json_details.length());
							int details_length = json_details.length();
							local.setRelishesCount(String.valueOf(details_length));

							// A missing key in any entry throws to the outer catch, which skips
							// the rest of this block, including local.setRelishes, the adapter
							// rebuild and the strip request.
							for (int i = 0; i < json_details.length(); i++) {
								JSONObject object = json_details.getJSONObject(i);
								HashMap<String, Object> sr_hashmap = new HashMap<String, Object>();
								// Every returned id is added here, before the filter, so hidden
								// blocked users are still part of relishes.
								relishes = relishes + "," + object.getString("user_id");
								sr_hashmap.put("user_id", object.getString("user_id"));
								sr_hashmap.put("profile_lightup", object.getString("profile_lightup"));
								sr_hashmap.put("screen_name", object.getString("screen_name"));
								sr_hashmap.put("gender", object.getString("gender"));
								sr_hashmap.put("distance", object.getString("distance"));
								sr_hashmap.put("block_status", object.getString("block_status"));
								sr_hashmap.put("ethnicity", object.getString("ethnicity"));
								sr_hashmap.put("age", object.getString("age"));
								sr_hashmap.put("orientation", object.getString("orientation"));
								sr_hashmap.put("profilepic", object.getString("profilepic"));
								sr_hashmap.put("chatstatus", object.getString("chatstatus"));
								sr_hashmap.put("request_screen", object.getString("request_screen"));
								sr_hashmap.put("infeet", object.getString("infeet"));

								sr_hashmap.put("image1", object.getString("image1"));
								sr_hashmap.put("image2", object.getString("image2"));
								sr_hashmap.put("image3", object.getString("image3"));
								// IS_OPENED_FLAG for toggle purpose
								sr_hashmap.put("is_opened", false);

								// check show blocked status 1-show 0-hide
								if (local.getKEY_show_blocked().equals("1"))
									sr_arraylist.add(sr_hashmap);
								else {
									// With blocked users hidden, only entries whose block_status
									// is exactly "0" are shown.
									if (object.getString("block_status").equals("0"))
										sr_arraylist.add(sr_hashmap);
								}

							}

							// Stores the comma string in the session next to the relishes count
							// set above.
							local.setRelishes(relishes);
							L.i("relishes", "relishes are : " + relishes);

							String[] srfrom = new String[] { "user_id", "screen_name", "gender", "distance", "block_status", "ethnicity", "age", "orientation", "profilepic", "chatstatus",
									"request_screen", "platform", "chat_token" };

							int[] srto = new int[] { R.id.sr_item_userid_tv, R.id.sr_item_screenname_tv, R.id.sr_item_gender_tv, R.id.sr_item_distance_tv, R.id.sr_item_block_status_tv,
									R.id.sr_item_ethnicity_tv, R.id.sr_item_age_tv, R.id.sr_item_orientation_tv, R.id.sr_item_profile_pic_iv, R.id.sr_item_chatstatus_tv,
									R.id.sr_item_chat_request_username_tv, R.id.sr_item_chat_platform_tv, R.id.sr_item_chat_token_tv };

							// A new adapter is created on each success and set on the list,
							// replacing the one from onCreate, so srAdapter always points at the
							// current one.
							srAdapter = new SearchResultAdapter(SearchResult.this, sr_arraylist, R.layout.search_result_item_new, srfrom, srto);
							sr_listview.setAdapter(srAdapter);
							srAdapter.notifyDataSetChanged();

							// The strip request starts only after the main list is filled, and
							// only when chattype is non-zero.
							if (chattype == 0) {
								searchresult_rcv.setVisibility(View.GONE);
							} else
								getBoostedRelishesAPI();

						} else {
							// On a non-success status the list is hidden until a later search
							// succeeds.
							sr_listview.setVisibility(View.GONE);
							no_results.setVisibility(View.VISIBLE);
							// The language is switched by the stored language type before the
							// string is read, so the no results text matches that setting.
							if (themesession.getLangType().equals("1")) {
								AppUtils.changeLanguage(SearchResult.this, "");
								no_results.setText(getResources().getString(R.string.sr_nosearchfound));
							} else {
								AppUtils.changeLanguage(SearchResult.this, "zz");
								no_results.setText(getResources().getString(R.string.sr_nosearchfound));
							}
							// The server's message is shown as it is, after the no results view is
							// set up.
							Alerts.alertWithOk(SearchResult.this, "" + message, "Ok");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// On a network error the dialog is closed but the list is left as init cleared
					// it, so the screen shows an empty list.
					hidePDialog();
					L.i("searchRelishes Error.Response", error.toString());
				}
			}) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();
					// The session token is sent as the Authorization header value as it is, with
					// no prefix.
					headers.put("Authorization", token);
					return headers;
				}

				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("screen_name", local_screen_name);
					params.put("latitude", latitude);
					params.put("longitude", longitude);
					// countryID, cityID and type come from session strings stored by other
					// screens.
					params.put("countryID", local.getStringData("countryID"));
					params.put("cityID", local.getStringData("cityID"));
					params.put("type", local.getStringData("type"));
					params.put("android_version", AppUtils.getApplicationVersion(SearchResult.this));
					Log.e(TAG, "searchRelishesgetParams: " + params);
					return params;
				}
			};
			// All requests here use the same timeout, retry count and backoff constants from
			// PopupActivity.
			req.setRetryPolicy(new DefaultRetryPolicy(PopupActivity.VOLLEY_REQUEST_TIMEOUT,
					PopupActivity.VOLLEY_MAXIMUM_RETRIES, PopupActivity.VOLLEY_BACK_OFF_MULTIPLIER));
			queue.add(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps at most one row open, for example from a toggle in the row adapter. With 4 rows,
	 * position 2 and isOpened true leave only row 2 open, while isOpened false closes all 4.
	 */
	public void notifyOpenedItem(int position, boolean isOpened) {
		for (int i = 0; i < sr_arraylist.size(); i++) {
			if (i != position) {
				sr_arraylist.get(i).put("is_opened", false);
			} else if (i == position && !isOpened) {
				sr_arraylist.get(i).put("is_opened", false);
			} else {
				sr_arraylist.get(i).put("is_opened", true);
			}
		}
		srAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The busy dialog is closed and the location loop stopped when the activity is destroyed.
		hidePDialog();
		stopRepeatingTask();
	}

	/**
	 * Dismisses the busy dialog and clears the slot, so calling it twice or with no dialog does
	 * nothing.
	 */
	private void hidePDialog() {
		if (pDialog != null) {
			pDialog.dismiss();
			pDialog = null;
		}
	}

	/**
	 * Shows a busy dialog and sends the chat request that refreshes this screen on success. The
	 * other chatRequest overload opens the chat room instead.
	 */
	public void chatRequest(String userid) {
		if (!cd.isConnectingToInternet()) {
			// Internet Connection is not present
			alert.showAlertDialog(SearchResult.this, getString(R.string.nonet_title), getString(R.string.nonet_msg), false);
			return;
		}
		pDialog = new BusyDialog(SearchResult.this, getString(R.string.loading), false);
		pDialog.show();
		chatRequestDetails(userid);
	}

	/**
	 * Posts the chat request with status "1" and platform "2". On success it reruns the search at
	 * once and again when the user taps OK, which runs only if the device is online.
	 */
	public void chatRequestDetails(final String userid) {
		RequestQueue queue = AppController.getInstance().getRequestQueue();

		String chat_request_url = "https://app.matchfinder.example/v8/make_like";
		Log.d(TAG, "chatRequestDetails: chat_request_url : " + chat_request_url);

		try {
			StringRequest req = new StringRequest(Method.POST, chat_request_url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					L.i("chatRequestDetails Response", response);
					try {
						hidePDialog();
						JSONObject jobject = new JSONObject(response);
						String status = jobject.getString("status");
						String jobject_message = jobject.getString("message");

						String message = "";

						// A response without msgcode throws before the status check, so no alert
						// shows. On failure the alert uses the text that AppUtils maps from
						// msgcode.
						String msgcode = jobject.getString("msgcode");
						message = AppUtils.getResponceMessageFromCode(SearchResult.this, msgcode);

						// controlling success
						if (status.equals("1")) {
							// This refresh runs without a busy dialog, so the list is replaced
							// silently under the confirmation dialog.
							searchRelishes();
							AlertDialog.Builder builder = new AlertDialog.Builder(SearchResult.this);
							// The confirmation text is chosen by the language type: "1" gives the
							// English text and any other value gives the Spanish text.
							builder.setMessage(themesession.getLangType().equals("1") ? "Chat request sent" : "SOLICITUD DE CHAT ENVIADO").setCancelable(false)
									.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
										public void onClick(final DialogInterface dialog, final int id) {
											dialog.cancel();
											if (!cd.isConnectingToInternet()) {
												// Internet Connection is not present
												return;
											} else {
												searchRelishes();
											}
										}
									});
							final AlertDialog alert = builder.create();
							alert.show();

						} else {
							Alerts.alertWithOk(SearchResult.this, "" + message, getString(R.string.ok));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					hidePDialog();
					L.i("Error.Response", error.toString());
				}
			}) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Authorization", token);
					return headers;
				}

				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					// The current latitude and longitude go with the target user id.
					params.put("secondentry_user", userid);
					params.put("status", "1");
					params.put("platform", "2");
					params.put("latitude", latitude);
					params.put("longitude", longitude);
					Log.e("params", "getParams: chatrequest :" + params);
					return params;
				}
			};
			req.setRetryPolicy(new DefaultRetryPolicy(PopupActivity.VOLLEY_REQUEST_TIMEOUT,
					PopupActivity.VOLLEY_MAXIMUM_RETRIES, PopupActivity.VOLLEY_BACK_OFF_MULTIPLIER));
			queue.add(req);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Asks the server for the current Android version before a chat request. The request continues
	 * only when the installed version matches.
	 */
	public void checkVersionAndSendChatRequest(final String userid) {
		RequestQueue queue = AppController.getInstance().getRequestQueue();

		try {
			StringRequest req = new StringRequest(Method.POST, "https://app.matchfinder.example/v8/versionControl", new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					L.i("checkVersionAndSendChatRequest Response", response);
					try {
						hidePDialog();
						JSONObject jobject = new JSONObject(response);
						String status = jobject.getString("status");
						String jobject_message = jobject.getString("message");

						// controlling success
						if (status.equals("1")) {
							String android_version = jobject.getString("Android");
							String version_cur = AppUtils.getApplicationVersion(SearchResult.this);
							Log.d(TAG, "onResponse: installedVersion : " + version_cur);
							Log.d(TAG, "onResponse: updatedVersion : " + android_version);

							// Versions are compared as exact strings. For example, "2.1" against
							// "2.1.0" counts as different and shows the update alert instead of
							// sending the chat request.
							if (version_cur.equals(android_version)) {
								// chatRequest shows its own busy dialog, since the one above was
								// already closed at the start of this response.
								chatRequest(userid);
							} else {
								AppUtils.alertForAppUpdate(SearchResult.this, jobject_message);
							}
						} else {
							Alerts.alertWithOk(SearchResult.this, "" + jobject_message, getString(R.string.ok));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					hidePDialog();
					L.i("Error.Response", error.toString());
				}
			}) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Authorization", token);
					return headers;
				}

				@Override
				protected Map<String, String> getParams() {
					// This request sends no body params; only the Authorization header goes with
					// it.
					Map<String, String> params = new HashMap<String, String>();
					Log.e("params", "getParams: chatrequest :" + params);
					return params;
				}
			};
			req.setRetryPolicy(new DefaultRetryPolicy(PopupActivity.VOLLEY_REQUEST_TIMEOUT,
					PopupActivity.VOLLEY_MAXIMUM_RETRIES, PopupActivity.VOLLEY_BACK_OFF_MULTIPLIER));
			queue.add(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks the network, shows a busy dialog and sends the block request for the given user and
	 * status.
	 */
	public void blockRequest(String userid, String blockstatus) {
		if (!cd.isConnectingToInternet()) {
			// Internet Connection is not present
			alert.showAlertDialog(SearchResult.this, getString(R.string.nonet_title), getString(R.string.nonet_msg), false);
			return;
		}
		pDialog = new BusyDialog(SearchResult.this, getString(R.string.loading), false);
		pDialog.show();
		blockRequestDetails(userid, blockstatus);
	}

	public void blockRequestDetails(final String userid, final String blockstatus) {

		RequestQueue queue = AppController.getInstance().getRequestQueue();

		try {
			StringRequest req = new StringRequest(Method.POST, "https://app.matchfinder.example/v8/make_block", new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					L.i("blockRequestDetails Response", response);
					try {
						hidePDialog();
						JSONObject jobject = new JSONObject(response);
						String status = jobject.getString("status");
						String jobject_message = jobject.getString("message");
						// common response messages function
						String message = "";
						String msgcode = jobject.getString("msgcode");
						message = AppUtils.getResponceMessageFromCode(SearchResult.this, msgcode);

						// controlling success
						if (status.equals("1")) {
							// A successful block reruns the whole search, so the list and the
							// badge reflect the new block state.
							init();
						} else {
							Alerts.alertWithOk(SearchResult.this, "" + message, "Ok");

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					hidePDialog();
					L.i("Error.Response", error.toString());
				}
			}) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Authorization", token);
					return headers;
				}

				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					L.i("secondentry_user", userid);
					L.i("status", "1");

					params.put("secondentry_user", userid);
					// The caller's blockstatus is sent as status, so this one endpoint can set or
					// clear a block depending on the value passed.
					params.put("status", blockstatus);
					return params;
				}
			};
			req.setRetryPolicy(new DefaultRetryPolicy(PopupActivity.VOLLEY_REQUEST_TIMEOUT,
					PopupActivity.VOLLEY_MAXIMUM_RETRIES, PopupActivity.VOLLEY_BACK_OFF_MULTIPLIER));
			queue.add(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Redraws the rows after a caller has changed entries in sr_arraylist.
	 */
	public void updateView() {
		srAdapter.notifyDataSetChanged();
	}

	/**
	 * Unlike the single-argument overload, this one shows no busy dialog, and on success it leaves
	 * this screen for the chat room.
	 */
	public void chatRequest(String userid2, String chat_status, String platform2, String ctoken2) {
		if (!cd.isConnectingToInternet()) {
			// Internet Connection is not present
			alert.showAlertDialog(SearchResult.this, getString(R.string.nonet_title), getString(R.string.nonet_msg), false);
			return;
		}
		// Stored in fields because getParams and the success handler read them after this method
		// returns.
		ctoken = ctoken2;
		platform = platform2;
		chatRequestDetails(userid2, chat_status);
	}

	public void chatRequestDetails(final String userid, final String chat_status) {
		RequestQueue queue = AppController.getInstance().getRequestQueue();

		try {
			StringRequest req = new StringRequest(Method.POST, "https://app.matchfinder.example/v8/make_like", new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					L.i("PopupActivity chatRequestDetails Response", response);
					try {
						JSONObject jobject = new JSONObject(response);
						String status = jobject.getString("status");
						String jobject_message = jobject.getString("message");
						// This screen is finished on success, on network error, and on server
						// failure once its alert is dismissed.
						if (status.equals("1")) {
							// The screen is finished before ChatRoom starts, and the stored chat
							// token, platform and status are passed along as extras.
							finish();
							Intent intent = new Intent(SearchResult.this, ChatRoom.class);
							intent.putExtra("ctoken", ctoken);
							intent.putExtra("userid", userid);
							intent.putExtra("platform", platform);
							intent.putExtra("status", chat_status);
							intent.putExtra("chatuser_screen_name", chatuser_screen_name);
							startActivity(intent);
						} else {
							// A failed request leaves the screen once the user dismisses the
							// alert.
							Alerts.alertWithOk(SearchResult.this, "" + jobject_message, getString(R.string.ok))
									.setOnDismissListener(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface dialog) {
											finish();
										}
									});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// A network error finishes the screen at once, with no message to the user.
					finish();
					L.i("PopupActivity chatRequestDetails Error.Response", error.toString());
				}
			}) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Authorization", token);
					return headers;
				}

				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					L.i("secondentry_user", userid);
					L.i("status", "1");
					L.i("screen_name", local_screen_name);
					L.i("type", "1");
					L.i("ctoken", ctoken);

					params.put("secondentry_user", userid);
					params.put("status", chat_status);
					// ctoken is sent together with the status chosen by the caller.
					params.put("ctoken", ctoken);
					return params;
				}
			};
			req.setRetryPolicy(new DefaultRetryPolicy(PopupActivity.VOLLEY_REQUEST_TIMEOUT,
					PopupActivity.VOLLEY_MAXIMUM_RETRIES, PopupActivity.VOLLEY_BACK_OFF_MULTIPLIER));
			queue.add(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts a location service and restarts the location loop every time the screen comes back to
	 * the front.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.i("Search result onResume", "Search result onResume: ");

		// Without a fix, PlayLocation is started to get one; with a fix, LocationUpdateService is
		// started instead.
		if (latitude.equals("0.0") || longitude.equals("0.0")) {
			intent = new Intent(SearchResult.this, PlayLocation.class);
			startService(intent);
		} else {
			intent = new Intent(SearchResult.this, LocationUpdateService.class);
			startService(intent);
		}
		updateLocation();

	}

	public void sendLocationToServer() {
		RequestQueue queue = AppController.getInstance().getRequestQueue();

		try {
			StringRequest req = new StringRequest(Method.POST, "", new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					L.i("sendLocationToServer Response", response);
					try {
						JSONObject jobject = new JSONObject(response);
						String status = jobject.getString("status");
						String message = jobject.getString("message");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					L.i("sendLocationToServer Error.Response", error.toString());
				}
			}) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Authorization", token);
					return headers;
				}

				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("latitude", latitude);
					params.put("longitude", longitude);
					return params;
				}
			};
			req.setRetryPolicy(new DefaultRetryPolicy(PopupActivity.VOLLEY_REQUEST_TIMEOUT,
					PopupActivity.VOLLEY_MAXIMUM_RETRIES, PopupActivity.VOLLEY_BACK_OFF_MULTIPLIER));
			queue.add(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the relishes id string with the location and device id. A status "1" reply sets the
	 * badge and the stored count to the length of its newcount array.
	 */
	public void updateRelishesToServer() {
		RequestQueue queue = AppController.getInstance().getRequestQueue();

		String check_new_relish_url = "https://app.matchfinder.example/v8/checknewrelish";

		try {
			StringRequest req = new StringRequest(Method.POST, check_new_relish_url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					L.i("updateRelishesToServer Response", response);
					try {
						JSONObject jobject = new JSONObject(response);
						String status = jobject.getString("status");
						String message = jobject.getString("message");
						if (status.equals("1")) {
							try {
								// The inner try keeps a missing or malformed newcount array from
								// reaching the outer handler; the badge is then left unchanged.
								JSONArray json_newcount = jobject.getJSONArray("newcount");

								BadgeUtils.setBadge(SearchResult.this, json_newcount.length());
								int count = json_newcount.length();
								L.i("setBadge", "setBadge as : " + count);
								local.setRelishesCount(String.valueOf(count));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					L.i("updateRelishesToServer Error.Response", error.toString());
				}
			}) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Authorization", token);
					return headers;
				}

				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("latitude", latitude);
					params.put("longitude", longitude);
					// The device id comes from the user map read in onCreate.
					params.put("devid", user.get("DeviceId"));
					params.put("platform", "2");
					// The ids from the last successful search, for example ",12,34,56", or "" if
					// no search has succeeded yet.
					params.put("relishes", relishes);
					params.put("call_status", "1");
					L.i("updateRelishesToServer params", "params are : " + params);
					return params;
				}
			};
			req.setRetryPolicy(new DefaultRetryPolicy(PopupActivity.VOLLEY_REQUEST_TIMEOUT,
					PopupActivity.VOLLEY_MAXIMUM_RETRIES, PopupActivity.VOLLEY_BACK_OFF_MULTIPLIER));
			queue.add(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts or restarts the location loop; onResume calls it.
	 */
	public void updateLocation() {
		startRepeatingTask();
	}

	void startRepeatingTask() {
		// Restarts the loop, so a second onResume does not queue a second one.
		stopRepeatingTask();
		// The first run happens synchronously on the calling thread, and later runs come from the
		// Handler every 20 seconds.
		locationUpdater.run();
	}

	void stopRepeatingTask() {
		// Removes only the pending post of this Runnable, so a run that is already in progress
		// still finishes.
		handler.removeCallbacks(locationUpdater);
	}

	/**
	 * Created in onCreate, so onStart can register it; the action it filters on is the full class
	 * name.
	 */
	private BroadcastReceiver receiver;

	@Override
	protected void onStart() {
		// Registering here and unregistering in onStop limits refreshes to the time the screen is
		// started.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.melmevo.m2.home.SearchResult"));
		super.onStart();
	}

	@Override
	protected void onStop() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onStop();
	}

	/**
	 * State for the chat user strip: the list is owned here, and the adapter and the horizontal
	 * layout manager are built from it in onCreate.
	 */
	ArrayList<SearchResultMultiuserModel> multiuser_list;
	SearchResultMultiUserAdapter multiuser_adapter;
	LinearLayoutManager multiuser_llm;

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context lets the Calligraphy library apply its fonts to the views of
		// this activity.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	/**
	 * Dark colors for the background, the header, the no results text and the refresh text.
	 */
	public void updateThemeToBlack() {
		sr_mainbg_ll.setBackgroundColor(getResources().getColor(R.color.black));
		sr_header_ll.setBackgroundColor(getResources().getColor(R.color.black));
		no_results.setBackgroundColor(getResources().getColor(R.color.black));
		no_results.setTextColor(getResources().getColor(R.color.dark_imagecolors_blue));
		search_result_refres_tv.setTextColor(getResources().getColor(R.color.dark_imagecolors_blue));

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Margins are in pixels: 10 above and below the list, none at the sides. The white theme
		// does not set margins.
		layoutParams.setMargins(0, 10, 0, 10);

		sr_listview.setLayoutParams(layoutParams);
	}

	/**
	 * Light colors for the same views as the black theme; the list's layout params are left as
	 * they are.
	 */
	public void updateThemeToWhite() {
		sr_mainbg_ll.setBackgroundColor(getResources().getColor(R.color.white));
		sr_header_ll.setBackgroundColor(getResources().getColor(R.color.header_color));
		no_results.setBackgroundColor(getResources().getColor(R.color.white));
		no_results.setTextColor(getResources().getColor(R.color.text_color));
		search_result_refres_tv.setTextColor(getResources().getColor(R.color.text_color));
	}

	/**
	 * Loads the chat user strip from the server using the current coordinates. It is called after
	 * a successful search whose chattype is non-zero.
	 */
	public void getBoostedRelishesAPI() {
		Log.e(TAG, "getBoostedRelishesAPI: called ");
		searchresult_rcv.setVisibility(View.VISIBLE);
		// Clearing here, before the request, empties the strip at once, and the adapter is told.
		if (multiuser_list.size() != 0)
			multiuser_list.clear();
		// The strip is made visible and emptied before the request, so old users are not shown
		// while the new ones load.
		multiuser_adapter.notifyDataSetChanged();

		RequestQueue queue = AppController.getInstance().getRequestQueue();

		try {
			StringRequest req = new StringRequest(Method.POST, "https://app.matchfinder.example/v8/getchatminiusers", new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					L.i("getBoostedRelishesAPI Response", response);
					try {
						// The busy dialog was already closed by the search response, so this call
						// usually finds an empty slot; the inner try keeps any failure here from
						// stopping the parse.
						try {
							hidePDialog();
						} catch (Exception e) {
							e.printStackTrace();
						}
						JSONObject jobject = new JSONObject(response);
						// getInt accepts both the number 1 and the string "1", while the other
						// handlers compare status as a string.
						int status = jobject.getInt("status");
						String jobject_message = jobject.getString("message");
						// controlling success
						if (status == 1) {
							searchresult_rcv.setVisibility(View.VISIBLE);
							// Cleared again in case another strip request filled the list while
							// this one was pending.
							if (multiuser_list.size() != 0)
								multiuser_list.clear();

							JSONArray jsonArray = jobject.getJSONArray("users");
							for (int i = 0; i < jsonArray.length(); i++) {
								SearchResultMultiuserModel list_item = new SearchResultMultiuserModel();
								JSONObject item_object = jsonArray.getJSONObject(i);

								list_item.setScreen_name(item_object.getString("screen_name"));
								list_item.setOther_id(item_object.getString("other_id"));
								list_item.setToken(item_object.getString("token"));
								list_item.setDistance(item_object.getString("distance"));
								// Here infeet is read as a boolean, while the search response
								// stores it as a string.
								list_item.setInfeet(item_object.getBoolean("infeet"));
								list_item.setChat_unreadcount(item_object.getString("chat_unreadcount"));
								list_item.setChattype(item_object.getString("chattype"));
								JSONArray imageArray = item_object.getJSONArray("image");
								// Only the first image is used. An empty image array throws, which
								// stops the loop and skips the notify, so the strip keeps only the
								// users added before that entry.
								list_item.setFrduser_image1(imageArray.getString(0));
								multiuser_list.add(list_item);
							}
							// The adapter is notified again only on status 1; after a failed
							// response the strip stays visible and empty.
							multiuser_adapter.notifyDataSetChanged();
							// The item animator is set after the notify, on each successful load.
							searchresult_rcv.setItemAnimator(new DefaultItemAnimator());

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// A network error closes the dialog and leaves the strip visible and empty, as
					// it was cleared above.
					hidePDialog();
					L.i("closeChat Error.Response", error.toString());
				}
			}) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Authorization", token);
					return headers;
				}

				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					// Only the coordinates are sent; the user is identified by the Authorization
					// header.
					params.put("latitude", latitude);
					params.put("longitude", longitude);

					Log.e(TAG, "searchRelishesgetParams: " + params);

					return params;
				}

			};
			req.setRetryPolicy(new DefaultRetryPolicy(PopupActivity.VOLLEY_REQUEST_TIMEOUT,
					PopupActivity.VOLLEY_MAXIMUM_RETRIES, PopupActivity.VOLLEY_BACK_OFF_MULTIPLIER));
			queue.add(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
