/*
 * Serves as a base activity that gives subclasses shared helpers: log wrappers, a first-letter
 * capitaliser for EditText, a symbol check, MM/dd/yyyy date helpers, a busy dialog, a timed view
 * lock and a null-to-empty string helper. The location path runs checkGpsAndAddLocation, then
 * checkAndRequestLocationPermission, then displayLocationSettingsRequest. When GPS is off, that
 * last method asks Play services to check the location settings and, if a fix is possible, shows
 * its dialog on the activity field set in onCreate. The shared state is that activity field and
 * the single progressDialog reference used by show and dismiss. attachBaseContext wraps each
 * subclass's context for Calligraphy.
 */
package com.melmevo.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.melmevo.helper.AppUtils;
import com.melmevo.utils.BusyDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AppActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate and used as the host of the settings resolution dialog, so its outcome
     * arrives in this activity's onActivityResult with REQUEST_CHECK_SETTINGS.
     */
    Activity activity;
    public static int PLACE_PICKER_REQUEST = 101;
    private BusyDialog progressDialog;
    protected static final int REQUEST_CHECK_SETTINGS = 0x11;
    private static final String TAG = "AppActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
    }

    public void activityChangeAnimation() {
        // Zero for both resources turns off the enter and exit animations. It applies to the
        // transition started by the startActivity or finish just before the call.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    public void logi(String tag, String msg) {
        Log.i(tag, msg);
    }

    public void logd(String tag, String msg) {
        Log.d(tag, msg);
    }

    public void loge(String tag, String msg) {
        Log.e(tag, msg);
    }

    public void logw(String tag, String msg) {
        Log.w(tag, msg);
    }

    public void logv(String tag, String msg) {
        Log.v(tag, msg);
    }


    /**
     * Writes only msg, at error level under this class's TAG; the key argument does not appear in
     * the output.
     */
    public void logKeyValue(String key, String msg) {
        Log.e(TAG, msg);

    }

    /**
     * Capitalises only the first character as the user types. For example, typing h into an empty
     * field makes the text H with the cursor after it; later characters are left as typed.
     */
    public void setCapitaliseFirstCharacter(final EditText editText) {

        try {
            editText.addTextChangedListener(new TextWatcher() {
                // End of the latest change, start plus count. Inserting one character at index 3
                // gives 4, the cursor position to restore.
                int mStart = 0;

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    mStart = start + count;
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable edit) {
                    String str = edit.toString();
                    // Guards the substring calls, which would throw on empty text, such as after
                    // the field is cleared.
                    if (str.length() >= 1) {
                        str = str.substring(0, 1).toUpperCase() + str.substring(1);
                    }
                    // setText below fires this watcher again. On that pass the text already
                    // matches, which stops the recursion.
                    if (!str.equals(editText.getText().toString())) {
                        // One-shot watcher: it puts the cursor back where it was before setText
                        // moved it (setText also resets mStart), then removes itself.
                        final int cursor = mStart;
                        editText.addTextChangedListener(new TextWatcher() {

                            public void afterTextChanged(Editable arg0) {
                                editText.setSelection(cursor);
                                editText.removeTextChangedListener(this);
                            }

                            public void beforeTextChanged(CharSequence s,
                                                          int start, int count, int after) {
                            }

                            public void onTextChanged(CharSequence s, int start,
                                                      int before, int count) {
                            }
                        });
                        editText.setText(str);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns true on the first character outside ASCII letters and digits, so a space, an
     * underscore or an accented letter counts. For example, abc1 gives false and ab_1 gives true.
     */
    public boolean isPasswordContainsSymbol(String str) {
        String sp = "[^A-Za-z0-9]";
        Pattern pattern = Pattern.compile(sp);
        Matcher matcher = pattern.matcher(str);

        if (matcher.find()) {
            Log.e(TAG, "There is a special character in my string ");
            return true;
        } else {
            Log.e(TAG, "There is a special  no character in my string ");
            return false;
        }
    }


    public String getCurrentDate() {
        Calendar c = Calendar.getInstance();
        // Uses the device's default time zone and locale, with a zero-padded month first.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        String strDate = sdf.format(c.getTime());
        Log.e(TAG, "getCurrentDate:   ---> " + strDate);
        return strDate;
    }

    /**
     * Swaps day and month by parsing with MM/dd/yyyy and formatting with dd/MM/yyyy, so month 03
     * and day 05 come out as 05/03 with the year unchanged. Text that fails to parse returns null
     * after the stack trace.
     */
    public String changeDateformatDDMMYYYY(String date) {
        String strDate = null;
        try {
            SimpleDateFormat curFormater = new SimpleDateFormat("MM/dd/yyyy");
            SimpleDateFormat dateFormater = new SimpleDateFormat("dd/MM/yyyy");
            Date dateObj = curFormater.parse(date);
            strDate = dateFormater.format(dateObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, " date in  MM/dd/yyyy-----------" + strDate);
        return strDate;

    }

    public void checkAndRequestLocationPermission() {

        // Both branches make the same call, so the SDK level changes nothing here. No runtime
        // permission is requested; only the location settings are checked.
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                displayLocationSettingsRequest(AppActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                displayLocationSettingsRequest(AppActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void displayLocationSettingsRequest(Context context) {

        if (!AppUtils.isGpsOnOff(context)) {

            logKeyValue(TAG, "displayLocationSettingsRequest: GPS IS NOT ENABLED");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                // A new client is built on each call and disconnected in the callback. The check
                // is asynchronous, so this method returns before any dialog appears.
                final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                        .addApi(LocationServices.API).build();
                googleApiClient.connect();

                LocationRequest locationRequest = LocationRequest.create();
                // High accuracy with a 10000 ms interval and a 5000 ms fastest interval describes
                // the request whose settings are checked; no updates are requested here.
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                locationRequest.setInterval(10000);
                locationRequest.setFastestInterval(5000);
                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
                builder.setAlwaysShow(true);
                PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());


                result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onResult(LocationSettingsResult result) {
                        // The client served this one check only
                        googleApiClient.disconnect();
                        final Status status = result.getStatus();
                        switch (status.getStatusCode()) {
                            case LocationSettingsStatusCodes.SUCCESS:
                                Log.i(TAG, "All location settings are satisfied.");
                                break;
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                Log.i(TAG, "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                                try {
                                    // Show the dialog by calling startResolutionForResult()
                                    status.startResolutionForResult(activity, REQUEST_CHECK_SETTINGS);
                                } catch (IntentSender.SendIntentException e) {
                                    Log.i(TAG, "PendingIntent unable to execute request.");
                                }
                                break;
                            // Neither this case nor SUCCESS shows anything, and other status codes
                            // pass through the switch untouched.
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                Log.i(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                                break;
                        }
                    }
                });
            } else {
                AppUtils.showSettingsAlert(this);
            }
        } else {
            logKeyValue(TAG, "displayLocationSettingsRequest: GPS IS ENABLED");
        }

    }


    public void checkGpsAndAddLocation() {

        // Permission and GPS on but no internet shows the no-internet alert. Permission, GPS and
        // internet all on does nothing. Any other mix goes to the settings check.
        if (AppUtils.isLocationPermissionGranted(this)) {
            if (AppUtils.isGpsOnOff(this)) {
                if (!AppUtils.isConnectingToInternet(this)) {
                    AppUtils.alertForNoInternet(this);
                }
            } else {
                checkAndRequestLocationPermission();
            }
        } else {
            checkAndRequestLocationPermission();
        }
    }

    public void showProgressDialog() {
        try {
            // Each call builds a new dialog and overwrites the field, so dismissProgressDialog
            // closes only the latest one; calls should come in pairs.
            progressDialog = new BusyDialog(this, "", false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissProgressDialog() {
        try {
            // The null check covers a dismiss with no earlier show.
            if (progressDialog != null)
                progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void disableViewForFewSeconds(final View view) {
        // The view goes off at once and comes back after 3000 ms.
        view.setEnabled(false);
        try {
            // Each call starts its own Timer thread. The re-enable is posted back through
            // runOnUiThread because views must be changed on the UI thread.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    AppActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.setEnabled(true);
                        }
                    });
                }
            }, 3000L);
        } catch (Exception e) {
            e.printStackTrace();
            // If scheduling throws, the view is re-enabled straight away rather than staying off.
            view.setEnabled(true);
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to views inflated by each
        // subclass.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Turns null into the empty string and passes any other value back unchanged, so callers can
     * use the result without a null check.
     */
    public static String returnValidData(String fromApi) {
        if (fromApi != null) {
            return fromApi;
        } else {
            return "";
        }
    }


}
