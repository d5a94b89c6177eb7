/*
 * Checks the two fields, then posts the screen name, password and stored push token to the login
 * endpoint. startFCM runs in onCreate so that KEY_DeviceId is filled before the button can be
 * pressed, and login reads it when the request starts. A status of "1" saves the session, starts
 * the repeating alarm and replaces this screen with SearchScreen. Any other status shows the
 * server's message, and network errors only close the progress dialog.
 */
package com.melmevo.m1.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melmevo.R;
import com.melmevo.app.AppActivity;
import com.melmevo.helper.AlertDialogManager;
import com.melmevo.helper.AppUtils;
import com.melmevo.helper.SessionManager;
import com.melmevo.m2.home.SearchScreen;
import com.melmevo.m3.chat.PopupActivity;
import com.melmevo.utils.Alerts;
import com.melmevo.utils.L;
import com.melmevo.volley.AppController;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs in with screen name and password; the push token goes along as devid.
 */
public class Login extends AppActivity {

    private static final String TAG = "Login";

    protected AlertDialogManager alert = new AlertDialogManager();
    SessionManager session;

    EditText screen_name_et, password_et;
    Button login_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        session = new SessionManager(this);
        // Keeps the push token under KEY_DeviceId, where the login request reads it.
        AppUtils.startFCM(this);

        screen_name_et = (EditText) findViewById(R.id.login_screen_name_et);
        password_et = (EditText) findViewById(R.id.login_password_et);
        login_btn = (Button) findViewById(R.id.login_login_btn);

        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String screen_name = screen_name_et.getText().toString();
                String password = password_et.getText().toString();

                // The checks stop at the first failure: an empty screen name is reported before an
                // empty password, and connectivity is checked only when both are filled; the text
                // is not trimmed, so spaces alone pass.
                if (screen_name.length() == 0) {
                    alert.showAlertDialog(Login.this, getString(R.string.login_alert_title), getString(R.string.login_enter_screen_name), false);
                } else if (password.length() == 0) {
                    alert.showAlertDialog(Login.this, getString(R.string.login_alert_title), getString(R.string.login_enter_password), false);
                } else if (!AppUtils.isConnectingToInternet(Login.this)) {
                    AppUtils.alertForNoInternet(Login.this);
                } else {
                    login(screen_name, password);
                }
            }
        });
    }

    public void login(final String screen_name, final String password) {
        // Read once when login starts; if no token had been stored, the value is null and goes
        // into the params as it is.
        final String devid = session.getUserDetails().get(SessionManager.KEY_DeviceId);
        // showProgressDialog and dismissProgressDialog come from AppActivity; the answer path and
        // the error path both dismiss it.
        showProgressDialog();
        RequestQueue queue = AppController.getInstance().getRequestQueue();

        String login_url = "https://app.matchfinder.example/v8/login";
        L.i(TAG, "login_url is : " + login_url);

        StringRequest req = new StringRequest(Method.POST, login_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                L.i("login Response", response);
                dismissProgressDialog();
                try {
                    JSONObject jobject = new JSONObject(response);
                    String status = jobject.getString("status");
                    String message = jobject.getString("message");

                    if (status.equals("1")) {
                        // The session keeps the typed name and password, the devid that was sent,
                        // and the server's token and three image values.
                        session.createLoginSession(screen_name, password, devid, jobject.getString("token"),
                                jobject.getString("image1"), jobject.getString("image2"), jobject.getString("image3"));
                        // Runs after the session is saved, because scheduleAlarm reads its period
                        // from the session.
                        AppUtils.scheduleAlarm(Login.this);
                        startActivity(new Intent(Login.this, SearchScreen.class));
                        // finish takes Login off the back stack, so pressing back on SearchScreen
                        // does not return here.
                        finish();
                    } else {
                        Alerts.alertWithOk(Login.this, message, getString(R.string.ok));
                    }
                } catch (Exception e) {
                    // A missing key or an answer that is not JSON is only printed; the dialog is
                    // already gone, so the screen stays as it is.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // No message is shown to the user on a network error.
                dismissProgressDialog();
                L.i("login Error.Response", error.toString());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Built fresh each time Volley asks for the body, using the values captured when
                // login was called.
                Map<String, String> params = new HashMap<String, String>();
                params.put("screen_name", screen_name);
                params.put("password", password);
                params.put("devid", devid);
                params.put("platform", "2");
                return params;
            }
        };
        // Uses the same timeout, retries and back-off as the other requests.
        req.setRetryPolicy(new DefaultRetryPolicy(PopupActivity.VOLLEY_REQUEST_TIMEOUT,
                PopupActivity.VOLLEY_MAXIMUM_RETRIES, PopupActivity.VOLLEY_BACK_OFF_MULTIPLIER));
        queue.add(req);
    }
}
