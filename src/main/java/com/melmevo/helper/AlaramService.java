/*
 * Alarm-triggered receiver that sends the device's last known location to the server and refreshes
 * the stored list and count of new relishes. onReceive gates the call on connectivity, a usable
 * location and a logged-in session. When PlayLocation still reports 0.0, it starts that service
 * instead of calling the server. updateRelishesToServer queues an asynchronous Volley POST whose
 * headers and body come from the fields set here, and its response updates the session and the
 * launcher badge.
 */
package com.melmevo.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melmevo.m3.chat.PopupActivity;
import com.melmevo.services.PlayLocation;
import com.melmevo.utils.L;
import com.melmevo.volley.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlaramService extends BroadcastReceiver {
    protected ConnectionDetector cd;
    String TAG = "Alaram Service";
    Context ctx;
    /**
     * Copied from PlayLocation's static values on each broadcast; "0.0" in either one means there
     * is no location yet.
     */
    String latitude, longitude;
    SessionManager local;
    HashMap<String, String> user;
    String token;
    @Override
    public void onReceive(Context context, Intent intent) {
        this.ctx = context;
        Log.e("AlaramService", "AlaramService");
        cd = new ConnectionDetector(ctx);
        local = new SessionManager(ctx);
        latitude = PlayLocation.playlat;
        longitude = PlayLocation.playlog;
        if (!cd.isConnectingToInternet()) {
            L.i("CHECK INTERNET", "CHECK INTERNET CONNECTION");
        } else {
            // Both coordinates must differ from "0.0". If either equals "0.0", nothing is sent and
            // PlayLocation is started to obtain a fix.
            if (!latitude.equals("0.0") && !longitude.equals("0.0")) {
                if (local.isLoggedIn()) {
                    // Both branches make the same call; the nudge setting only changes the
                    // call_status value that getParams sends.
                    if (local.getNudgeOnOffStatus().equals("1")) {
                        updateRelishesToServer();
                    } else {
                        updateRelishesToServer();
                        L.e("AlaramService", "User Turned Off NUDGE FEATURE....");
                        L.e("AlaramService", "Updating User Location....");
                    }
                } else {
                    L.e("AlaramService", "User not yet logged in....");
                }
            } else {
                L.e("AlaramService", "latitude----> " + latitude);
                L.e("AlaramService", "longitude----> " + longitude);
                Intent intentt = new Intent(ctx, PlayLocation.class);
                ctx.startService(intentt);
                L.e("Please wait while getting location", "Please wait while getting location");
            }
        }
    }
    /**
     * Loads the token and user details first, because getHeaders and getParams read these fields
     * later, when Volley performs the request.
     */
    public void updateRelishesToServer() {
        L.i("AlaramService", "updateRelishesToServer ");
        local = new SessionManager(ctx);
        user = local.getUserDetails();
        token = user.get("Token");
        L.i("AlaramService", "local " + local);
        L.i("AlaramService", "user " + user);
        L.i("AlaramService", "token " + token);
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        try {
            StringRequest sr = new StringRequest(Request.Method.POST, "https://app.datingservice.example/v8/checknewrelish", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    L.i("AlaramService Api Call", "updateRelishesToServer response is : " + response);
                    JSONObject json = null;
                    try {
                        json = new JSONObject(response);
                        String status = json.getString("status");
                        String message = json.getString("message");
                        if (status.equals("1")) {
                            Log.e("updateRelishesToServer status", "status is " + status);
                            Log.e("updateRelishesToServer message", "message is " + message);
                            try {
                                JSONArray jsonArray = json.getJSONArray("newcount");
                                // Stores the ids as one comma-separated string: an array
                                // ["12","15"] becomes 12,15 once brackets and quotes are removed.
                                // Its length, 2, becomes both the badge and the stored count.
                                local.setRelishes(jsonArray.toString().replace("[", "").replace("]", "").replace("\"", ""));
                                BadgeUtils.setBadge(ctx,jsonArray.length());
                                int newRelishesCount = jsonArray.length();
                                L.i("setBadge", "setBadge as : " + newRelishesCount);
                                local.setRelishesCount(String.valueOf(newRelishesCount));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // On any other status the badge still follows the array length, but
                            // the stored list and count stay as they were. A missing newcount
                            // throws, and the error is only printed.
                            JSONArray jsonArray = json.getJSONArray("newcount");
                            BadgeUtils.setBadge(ctx,jsonArray.length());
                            Log.e("updateRelishesToServer status", "status is " + status);
                            Log.e("updateRelishesToServer message", "message is " + message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    L.i("AlaramService updateRelishesToServer ", "updateRelishesToServer Error.Response" + volleyError.toString());
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params1 = new HashMap<>();
                    params1.put("Authorization", token);
                    L.i(" params", "updateRelishesToServer Authorization params are : " + params1);
                    return params1;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("latitude", latitude);
                    params.put("longitude", longitude);
                    params.put("devid", user.get("DeviceId"));
                    params.put("platform", "2");
                    // Sends the list saved from the last status 1 reply; the next status 1 reply
                    // replaces it.
                    params.put("relishes", local.getRelishes());
                    L.i("Nudge", "Nudge status is : " + local.getNudgeOnOffStatus());
                    if (local.getNudgeOnOffStatus().equals("1")) {
                        params.put("call_status", "1");
                    } else {
                        params.put("call_status", "0");
                    }
                    L.i("AlaramService params", "updateRelishesToServerparams are : " + params);

                    return params;
                }
            };
            // Timeout, retry count and back-off come from PopupActivity's shared constants.
            // Caching is off, so each alarm reaches the server.
            sr.setRetryPolicy(new DefaultRetryPolicy(PopupActivity.VOLLEY_REQUEST_TIMEOUT,
                    PopupActivity.VOLLEY_MAXIMUM_RETRIES, PopupActivity.VOLLEY_BACK_OFF_MULTIPLIER));
            sr.setShouldCache(false);
            queue.add(sr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
