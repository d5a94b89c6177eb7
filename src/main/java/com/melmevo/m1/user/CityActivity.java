package com.melmevo.m1.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.melmevo.R;
import com.melmevo.helper.SessionManager1;
import com.melmevo.models.CityModel;
import com.melmevo.utils.Alerts;
import com.melmevo.utils.BusyDialog;
import com.melmevo.utils.L;
import com.melmevo.volley.adapters.CreateProfileCityAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the cities of the country in the extra "countryID"; a tapped row
 * (CreateProfileCityAdapter -> setResultdata) returns its name and id as the result.
 */
public class CityActivity extends Activity {

    ListView picker_lv;
    ArrayList<CityModel> city_list;
    CreateProfileCityAdapter adapter;
    BusyDialog pDialog;
    String countryID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.picker_list);

        countryID = getIntent().getStringExtra("countryID");
        ((TextView) findViewById(R.id.picker_list_title_tv)).setText(getString(R.string.search_choose_city));
        picker_lv = (ListView) findViewById(R.id.picker_list_lv);
        city_list = new ArrayList<CityModel>();
        adapter = new CreateProfileCityAdapter(this, city_list, new SessionManager1(this).getUIcheckedstatus());
        picker_lv.setAdapter(adapter);

        getCities();
    }

    public void getCities() {
        pDialog = new BusyDialog(this, getString(R.string.loading), false);
        pDialog.show();
        RequestQueue queue = Volley.newRequestQueue(this);

        StringRequest req = new StringRequest(Method.POST, "https://app.matchfinder.example/v8/cities", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                L.i("getCities Response", response);
                pDialog.dismiss();
                try {
                    JSONObject jobject = new JSONObject(response);
                    if (jobject.getString("status").equals("1")) {
                        JSONArray cities = jobject.getJSONArray("cities");
                        for (int i = 0; i < cities.length(); i++) {
                            JSONObject c = cities.getJSONObject(i);
                            city_list.add(new CityModel(c.getString("cityID"), c.getString("cityName")));
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        Alerts.alertWithOk(CityActivity.this, jobject.getString("message"), getString(R.string.ok));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                L.i("getCities Error.Response", error.toString());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("countryID", countryID);
                return params;
            }
        };
        req.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 0.0F));
        queue.add(req);
    }

    /** Called by CreateProfileCityAdapter with the tapped row. */
    public void setResultdata(int pos, String name, String id) {
        Intent data = new Intent();
        data.putExtra("name", name);
        data.putExtra("id", id);
        setResult(RESULT_OK, data);
        finish();
    }
}
