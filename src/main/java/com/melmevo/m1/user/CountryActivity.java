/*
 * A picker screen whose steps subclasses can replace. onCreate calls showList, which sets up the
 * list and adapter and calls getList; getList posts to the server and passes each entry of the
 * answer to addRow. CityActivity overrides showList and addRow to list cities with the same flow.
 * The adapter field is shared between these steps, so showList must assign it before getList's
 * answer arrives. Choosing a row ends the screen with RESULT_OK and the row's name and id.
 */
package com.melmevo.m1.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melmevo.R;
import com.melmevo.helper.ThemeSessionManager;
import com.melmevo.m3.chat.PopupActivity;
import com.melmevo.models.CountryModel;
import com.melmevo.utils.Alerts;
import com.melmevo.utils.BusyDialog;
import com.melmevo.utils.L;
import com.melmevo.volley.AppController;
import com.melmevo.volley.adapters.CreateProfileCountryAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the server's countries; a tapped row (CreateProfileCountryAdapter -> setResultdata) returns
 * its name and id as the result.
 */
public class CountryActivity extends Activity {

    ListView picker_lv;
    ArrayList<CountryModel> country_list;
    BaseAdapter adapter;
    BusyDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.picker_list);

        picker_lv = (ListView) findViewById(R.id.picker_list_lv);
        // Runs as the last step of onCreate, so the list view already exists when showList,
        // including a subclass's version, sets its adapter.
        showList();
    }

    /** Lists the server's countries. */
    void showList() {
        ((TextView) findViewById(R.id.picker_list_title_tv)).setText(getString(R.string.search_choose_country));
        country_list = new ArrayList<CountryModel>();
        adapter = new CreateProfileCountryAdapter(this, country_list, new ThemeSessionManager(this).getUIcheckedstatus());
        picker_lv.setAdapter(adapter);
        // No parameters are posted for the country list.
        getList("countries", new HashMap<String, String>());
    }

    /** Adds one entry of the server's list to the shown one. */
    void addRow(JSONObject row) throws JSONException {
        country_list.add(new CountryModel(row.getString("countryID"), row.getString("countryName")));
    }

    /** Posts v8/{name} with the params and lists the answer's array of that name. */
    public void getList(final String name, final Map<String, String> params) {
        // The dialog is dismissed on both the answer path and the error path.
        pDialog = new BusyDialog(this, getString(R.string.loading), false);
        pDialog.show();
        RequestQueue queue = AppController.getInstance().getRequestQueue();

        StringRequest req = new StringRequest(Method.POST, "https://app.matchfinder.example/v8/" + name, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                L.i("getList Response", response);
                pDialog.dismiss();
                try {
                    JSONObject jobject = new JSONObject(response);
                    // The array is read under the same key as the request name, e.g. posting to
                    // "countries" reads the answer's "countries" array.
                    if (jobject.getString("status").equals("1")) {
                        JSONArray rows = jobject.getJSONArray(name);
                        for (int i = 0; i < rows.length(); i++) {
                            addRow(rows.getJSONObject(i));
                        }
                        // The adapter is notified only after every row is added; if one row fails
                        // to parse, the rows before it stay in the list but the adapter is not
                        // told.
                        adapter.notifyDataSetChanged();
                    } else {
                        // A status other than "1" shows the server's message with an OK button,
                        // and the list stays empty.
                        Alerts.alertWithOk(CountryActivity.this, jobject.getString("message"), getString(R.string.ok));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the dialog closes and the error is only logged, which leaves
                // the list empty.
                pDialog.dismiss();
                L.i("getList Error.Response", error.toString());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Returns the map passed to getList; Volley posts it as form fields.
                return params;
            }
        };
        // Uses the same timeout, retry count and back-off as the other requests.
        req.setRetryPolicy(new DefaultRetryPolicy(PopupActivity.VOLLEY_REQUEST_TIMEOUT,
                PopupActivity.VOLLEY_MAXIMUM_RETRIES, PopupActivity.VOLLEY_BACK_OFF_MULTIPLIER));
        queue.add(req);
    }

    /** Called by CreateProfileCountryAdapter / CreateProfileCityAdapter with the tapped row. */
    public void setResultdata(int pos, String name, String id) {
        Intent data = new Intent();
        data.putExtra("name", name);
        data.putExtra("id", id);
        // The result intent carries the choice under the "name" and "id" extras, and finish closes
        // the picker right away.
        setResult(RESULT_OK, data);
        finish();
    }
}
