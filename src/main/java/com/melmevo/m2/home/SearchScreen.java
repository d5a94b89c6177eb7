/*
 * Search filter screen. Age ranges and ethnicities are loaded from array resources into two list
 * adapters, which call back into AgeSelection and notifyEthnicityAdapter. Country and city are
 * picked in separate activities, whose results arrive in onActivityResult and are kept as ids in
 * the session. When the device is online, the Search button posts the chosen age, the joined
 * ethnicity flags and the stored country and city ids. It opens SearchResult only when the server
 * answers with status "1".
 */
package com.melmevo.m2.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import com.melmevo.app.AppActivity;
import com.melmevo.helper.AppUtils;
import com.melmevo.helper.SessionManager;
import com.melmevo.helper.ThemeSessionManager;
import com.melmevo.m1.user.CityActivity;
import com.melmevo.m1.user.CountryActivity;
import com.melmevo.m3.chat.PopupActivity;
import com.melmevo.utils.Alerts;
import com.melmevo.utils.L;
import com.melmevo.volley.AppController;
import com.melmevo.volley.adapters.SearchScreenAgeAdapter;
import com.melmevo.volley.adapters.SearchScreenEthnicityAdapter;
import com.melmevo.volley.models.SearchScreenAgeModel;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Home screen after login: age range, ethnicities, country and city filters, then Search saves the
 * filters at the server and opens SearchResult.
 */
public class SearchScreen extends AppActivity {

    private static final String TAG = "SearchScreen";
    /**
     * These request codes tell the country result apart from the city result in onActivityResult.
     */
    private static final int REQUEST_COUNTRY = 1;
    private static final int REQUEST_CITY = 2;

    // One "0"/"1" slot per ethnicity row after row 0 ("All"); the select-all loop walks 9 slots.
    public static String[] ethnicities_status = new String[] { "0", "0", "0", "0", "0", "0", "0", "0", "0" };

    /**
     * Session storage for the auth token and for the chosen countryID and cityID, which are read
     * again when the filters are sent.
     */
    SessionManager session;
    ThemeSessionManager themesession;

    ListView age_lv, ethnicity_lv;
    TextView age_tv, country_tv, city_tv;
    Button editprofile_btn, search_btn;

    ArrayList<SearchScreenAgeModel> age_list, ethnicity_list;
    SearchScreenAgeAdapter ageAdapter;
    SearchScreenEthnicityAdapter ethnicityAdapter;

    /**
     * Stays empty until a range row is tapped and is sent as it is, so a search with no tapped
     * range posts an empty age.
     */
    String selected_age = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_screen);

        session = new SessionManager(this);
        themesession = new ThemeSessionManager(this);

        age_tv = (TextView) findViewById(R.id.search_screen_age_tv);
        age_lv = (ListView) findViewById(R.id.search_screen_age_lv);
        ethnicity_lv = (ListView) findViewById(R.id.search_screen_ethnicity_lv);
        country_tv = (TextView) findViewById(R.id.search_screen_country_tv);
        city_tv = (TextView) findViewById(R.id.search_screen_city_tv);
        editprofile_btn = (Button) findViewById(R.id.search_screen_editprofile_btn);
        search_btn = (Button) findViewById(R.id.search_screen_search_btn);

        age_list = new ArrayList<SearchScreenAgeModel>();
        // Every age row starts unselected.
        for (String range : getResources().getStringArray(R.array.search_age_ranges)) {
            age_list.add(new SearchScreenAgeModel(range, false));
        }
        ageAdapter = new SearchScreenAgeAdapter(this, age_list);
        age_lv.setAdapter(ageAdapter);

        // Row 0 is "All"; row i (i >= 1) shows slot i-1 of ethnicities_status.
        ethnicity_list = new ArrayList<SearchScreenAgeModel>();
        String[] ethnicities = getResources().getStringArray(R.array.search_ethnicities);
        for (int i = 0; i < ethnicities.length; i++) {
            // The flags are static, so ethnicities ticked earlier in the same process show as
            // ticked again when the screen is rebuilt; row 0 ("All") always starts unticked.
            ethnicity_list.add(new SearchScreenAgeModel(ethnicities[i], i > 0 && ethnicities_status[i - 1].equals("1")));
        }
        // The ethnicity adapter also receives the saved UI-checked flag from the theme session.
        ethnicityAdapter = new SearchScreenEthnicityAdapter(this, ethnicity_list, themesession.getUIcheckedstatus());
        ethnicity_lv.setAdapter(ethnicityAdapter);

        country_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(SearchScreen.this, CountryActivity.class), REQUEST_COUNTRY);
            }
        });

        city_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchScreen.this, CityActivity.class);
                // The city picker gets the countryID currently stored in the session, so the
                // cities it offers belong to the chosen country.
                intent.putExtra("countryID", session.getStringData("countryID"));
                startActivityForResult(intent, REQUEST_CITY);
            }
        });

        editprofile_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SearchScreen.this, EditProfile.class));
            }
        });

        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection an alert is shown and nothing is sent.
                if (!AppUtils.isConnectingToInternet(SearchScreen.this)) {
                    AppUtils.alertForNoInternet(SearchScreen.this);
                    return;
                }
                saveFilters();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen returns to the foreground, not only when it is first created.
        checkGpsAndAddLocation();
    }

    /** Called by SearchScreenAgeAdapter with the tapped range. */
    public void AgeSelection(String age) {
        L.i(TAG, "AgeSelection: " + age);
        selected_age = age;
        // The label becomes the age label text, a space, then the range; for example, tapping
        // "25-30" makes the text end in " 25-30".
        age_tv.setText(getString(R.string.search_age_label) + " " + age);
    }

    /** Called by SearchScreenEthnicityAdapter after the select-all row changed the models. */
    public void notifyEthnicityAdapter() {
        ethnicityAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or a result with no data, leaves the filters unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        String name = data.getStringExtra("name");
        String id = data.getStringExtra("id");
        if (requestCode == REQUEST_COUNTRY) {
            // Both the session and the label are updated, because saveFilters reads the id from
            // the session and not from the view.
            session.setStringData("countryID", id);
            country_tv.setText(name);
            // A new country makes the chosen city meaningless.
            session.setStringData("cityID", "");
            city_tv.setText(getString(R.string.search_any_city));
        } else if (requestCode == REQUEST_CITY) {
            // A city choice replaces only the city; the stored country stays as it was.
            session.setStringData("cityID", id);
            city_tv.setText(name);
        }
    }

    /**
     * Shows a progress dialog, then queues a POST on the shared Volley queue; both the success and
     * the error listener dismiss the dialog first. Volley asks for the parameters only when it
     * builds the request, so they carry the filter values held at that moment.
     */
    public void saveFilters() {
        // Read once before queuing, so the header carries the token held at click time.
        final String token = session.getUserDetails().get(SessionManager.KEY_Token);
        showProgressDialog();
        RequestQueue queue = AppController.getInstance().getRequestQueue();

        StringRequest req = new StringRequest(Method.POST, "https://app.matchfinder.example/v8/save_filters", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                L.i("saveFilters Response", response);
                dismissProgressDialog();
                try {
                    JSONObject jobject = new JSONObject(response);
                    String status = jobject.getString("status");
                    String message = jobject.getString("message");
                    // Any status other than "1" shows the server's message and stays on this
                    // screen; a body without "status" or "message" throws, and the exception is
                    // only printed.
                    if (status.equals("1")) {
                        startActivity(new Intent(SearchScreen.this, SearchResult.class));
                    } else {
                        Alerts.alertWithOk(SearchScreen.this, message, getString(R.string.ok));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors close the dialog and are only logged; the user sees no alert.
                dismissProgressDialog();
                L.i("saveFilters Error.Response", error.toString());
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
                params.put("age", selected_age);
                // One digit per slot, in row order; for example, ticking only the first and third
                // ethnicities gives "1,0,1,0,0,0,0,0,0".
                params.put("ethnicity", TextUtils.join(",", ethnicities_status));
                params.put("countryID", session.getStringData("countryID"));
                params.put("cityID", session.getStringData("cityID"));
                L.i("saveFilters params", "" + params);
                return params;
            }
        };
        // Timeout, retry count and back-off come from constants on PopupActivity, which ChatRoom's
        // sends also use.
        req.setRetryPolicy(new DefaultRetryPolicy(PopupActivity.VOLLEY_REQUEST_TIMEOUT,
                PopupActivity.VOLLEY_MAXIMUM_RETRIES, PopupActivity.VOLLEY_BACK_OFF_MULTIPLIER));
        queue.add(req);
    }
}
