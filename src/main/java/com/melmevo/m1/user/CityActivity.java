/*
 * Reuses CountryActivity's screen and request flow, changing only the title, the list, the request
 * name and how a row is read. showList posts to "cities" with the countryID from the launching
 * intent, and addRow turns each array entry into a CityModel.
 */
package com.melmevo.m1.user;

import android.widget.TextView;

import com.melmevo.R;
import com.melmevo.helper.ThemeSessionManager;
import com.melmevo.models.CityModel;
import com.melmevo.volley.adapters.CreateProfileCityAdapter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the cities of the country in the extra "countryID"; a tapped row
 * (CreateProfileCityAdapter -> setResultdata) returns its name and id as the result.
 */
public class CityActivity extends CountryActivity {

    ArrayList<CityModel> city_list;

    @Override
    void showList() {
        ((TextView) findViewById(R.id.picker_list_title_tv)).setText(getString(R.string.search_choose_city));
        city_list = new ArrayList<CityModel>();
        // Assigned to the inherited adapter field, so the parent's getList notifies this city
        // adapter.
        adapter = new CreateProfileCityAdapter(this, city_list, new ThemeSessionManager(this).getUIcheckedstatus());
        picker_lv.setAdapter(adapter);
        Map<String, String> params = new HashMap<String, String>();
        params.put("countryID", getIntent().getStringExtra("countryID"));
        getList("cities", params);
    }

    @Override
    void addRow(JSONObject row) throws JSONException {
        // Reads cityID and cityName; a missing key throws JSONException, which ends the loop in
        // getList.
        city_list.add(new CityModel(row.getString("cityID"), row.getString("cityName")));
    }
}
