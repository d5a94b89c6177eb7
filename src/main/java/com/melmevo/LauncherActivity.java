/*
 * Shows the splash layout and, once fine location permission is granted, starts the PlayLocation
 * and LocationUpdateService services, then routes the user after a two-second pause. Each onResume
 * runs initUI, which rebuilds the session and context fields, calls the AppUtils setup helpers and
 * then checkLocationPermissionmethod. That method either starts the single splash thread or,
 * without the permission, asks for it once. A refusal closes the activity, and a grant is seen on
 * the next resume.
 */
package com.melmevo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.melmevo.helper.AlertDialogManager;
import com.melmevo.helper.AppUtils;
import com.melmevo.helper.ConnectionDetector;
import com.melmevo.helper.SessionManager;
import com.melmevo.m1.user.Welcome;
import com.melmevo.m2.home.SearchScreen;
import com.melmevo.services.LocationUpdateService;
import com.melmevo.services.PlayLocation;

public class LauncherActivity extends Activity  {
    private static final String TAG = "LauncherActivity";
    /**
     * Splash thread. It stays non-null after its first start, which is what stops later resumes
     * from starting the services and the thread again.
     */
    private Thread t;
    private Intent intent;
    private SessionManager local;
    private Context context;
    protected ConnectionDetector cd;

    private TextView splash_version_tv;
    /**
     * Request code for the location dialog. onRequestPermissionsResult does not compare it, so any
     * result it receives is judged by its first entry.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    protected AlertDialogManager alert = new AlertDialogManager();
    private String location_permision = "";
    private String camera_permision = "";
    private String gallery_permission = "";
    /**
     * Set once the dialog has been requested and never reset, so one activity instance asks at
     * most once.
     */
    private boolean permissionRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView for the no-title feature to take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash_screen);

    }


    private void initUI() {
        local = new SessionManager(this);
        // checkPermission reads this field, so initUI must run before any permission check.
        context = getApplicationContext();

        location_permision = android.Manifest.permission.ACCESS_FINE_LOCATION;
        camera_permision = android.Manifest.permission.CAMERA;
        gallery_permission = android.Manifest.permission.READ_EXTERNAL_STORAGE;

        splash_version_tv = (TextView)findViewById(R.id.splash_version_tv);

        // These helpers run again on every resume, not just once per launch.
        AppUtils.startFCM(this);
        AppUtils.getKeyHash(this);
        checkLocationPermissionmethod();

    }

    public void checkLocationPermissionmethod() {
        // Once the splash thread runs, a later resume starts nothing more
        if (t != null) {
            return;
        }
        // Without the permission nothing is started and the request dialog is shown once; the
        // next onResume runs this check again.
        if (checkPermission(location_permision)) {
            intent = new Intent(this, PlayLocation.class);
            startService(intent);
            intent = new Intent(this, LocationUpdateService.class);
            startService(intent);

            // Show the splash for two seconds, then open the next screen
            t = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // This sits in finally, so routing happens even when the sleep throws. A
                        // logged-in user gets alarms scheduled and SearchScreen; anyone else gets
                        // all alarms cancelled and Welcome.
                        if (local.isLoggedIn()) {
                            AppUtils.scheduleAlarm(LauncherActivity.this);
                            // The launcher finishes before the next screen starts, so Back from
                            // there does not return to the splash.
                            LauncherActivity.this.finish();
                            intent = new Intent(LauncherActivity.this, SearchScreen.class);
                            startActivity(intent);
                        }else{
                            AppUtils.cancelAllAlarms(LauncherActivity.this);
                            LauncherActivity.this.finish();
                            intent = new Intent(LauncherActivity.this, Welcome.class);
                            startActivity(intent);
                        }
                    }
                }
            });
            t.start();
        } else {
            checkLocationPermission();
        }
    }

    private boolean checkPermission(String permission) {
        int result = ContextCompat.checkSelfPermission(context, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkLocationPermission() {
        // checkSelfPermission and requestPermissions here are the API 23 Activity methods, hence
        // the TargetApi annotation.
        if (!permissionRequested && checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionRequested = true;
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_CODE_ASK_PERMISSIONS);
            // A grant is picked up by onResume after the dialog closes; a refusal is handled in
            // onRequestPermissionsResult.
            return;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Refused: the app closes instead of asking again on every resume
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume: called");
        initUI();
    }


}
