/*
 * Static helpers that the screens call directly; the only state they touch is what they write
 * through SessionManager. startFCM stores the push token that Login later sends, and scheduleAlarm
 * reads its period from the session that Login has just saved. cancelAllAlarms can stop that alarm
 * because getAlarmIntent rebuilds an equal PendingIntent each time. The dialog helpers build and
 * show an alert on the given context, so they need a context that can show windows, such as an
 * Activity. The other methods answer from system services, package info or resources;
 * createTrimVideoDirectory also creates a folder.
 */
package com.melmevo.helper;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Base64;

import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.melmevo.R;
import com.melmevo.utils.Alerts;
import com.melmevo.utils.L;

import java.io.File;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * Static helpers shared by the screens: push token, alarms, location and network checks, alerts,
 * language, version, server message codes, Glide options and the trimmed-video folder.
 */
public class AppUtils {

    private static final String TAG = "AppUtils";

    /**
     * Keeps the push token under KEY_DeviceId; Login sends it as devid.
     */
    public static void startFCM(Context context) {
        // getToken can return null until the instance has been registered; the value is stored as
        // it is, so KEY_DeviceId may hold null.
        String token = FirebaseInstanceId.getInstance().getToken();
        L.i(TAG, "startFCM token : " + token);
        new SessionManager(context).setStringData(SessionManager.KEY_DeviceId, token);
    }

    /**
     * Logs the Base64 SHA hash of each signing certificate (the key hash Facebook asks for).
     */
    public static void getKeyHash(Activity activity) {
        try {
            // GET_SIGNATURES fills info.signatures; each certificate gets a fresh digest, so there
            // is one log line per certificate.
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                L.i("KeyHash", "KeyHash is : " + Base64.encodeToString(md.digest(), Base64.NO_WRAP));
            }
        } catch (Exception e) {
            // Any failure, such as the package not being found or no SHA digest being available,
            // is only printed; nothing is returned either way.
            e.printStackTrace();
        }
    }

    /**
     * Repeats the AlaramService broadcast every session "frequency" milliseconds, starting now.
     */
    public static void scheduleAlarm(Context context) {
        // The period comes from the session string under KEY_FREQUENCY_TIME, e.g. "60000" gives
        // one broadcast a minute; Long.parseLong throws NumberFormatException when that value is
        // missing or not a whole number.
        long frequency = Long.parseLong(new SessionManager(context).getUserDetails().get(SessionManager.KEY_FREQUENCY_TIME));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP with a start time of now fires the first broadcast at once and wakes the
        // device for each later one; scheduling again with an equal PendingIntent replaces the
        // earlier alarm instead of adding a second one.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), frequency, getAlarmIntent(context));
        L.i(TAG, "scheduleAlarm every " + frequency + " ms");
    }

    public static void cancelAllAlarms(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // AlarmManager.cancel matches by PendingIntent equality, so this stops the alarm only
        // because getAlarmIntent rebuilds the same component and request code 0 that were used
        // when scheduling.
        alarmManager.cancel(getAlarmIntent(context));
        L.i(TAG, "cancelAllAlarms");
    }

    /**
     * Scheduling and cancelling both go through here, so the two always agree on the intent;
     * FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent instead of making another, and
     * FLAG_IMMUTABLE stops others from filling in its intent.
     */
    private static PendingIntent getAlarmIntent(Context context) {
        Intent intent = new Intent(context, AlaramService.class);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static boolean isGpsOnOff(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so a device with only network location turned on
        // reports false here.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isLocationPermissionGranted(Context context) {
        // Only fine location counts; a grant of coarse location alone returns false.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isConnectingToInternet(Context context) {
        return new ConnectionDetector(context).isConnectingToInternet();
    }

    /**
     * Asks to turn location on; Settings opens the system location settings.
     */
    public static void showSettingsAlert(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.nogps));
        builder.setPositiveButton(context.getString(R.string.settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The system location settings open on top; nothing here waits for the user's
                // choice or checks GPS again afterwards.
                context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        // A null listener just closes the dialog.
        builder.setNegativeButton(context.getString(R.string.cancel), null);
        builder.show();
    }

    public static void alertForNoInternet(Context context) {
        // The trailing false is ignored by showAlertDialog.
        new AlertDialogManager().showAlertDialog(context, context.getString(R.string.nonet_title), context.getString(R.string.nonet_msg), false);
    }

    public static void alertWithOk(Context context, String message) {
        Alerts.alertWithOk(context, message, context.getString(R.string.ok));
    }

    /**
     * Shows the message; Update opens this app's store page.
     */
    public static void alertForAppUpdate(final Activity activity, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setPositiveButton(activity.getString(R.string.update), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The store page is looked up by getPackageName, so it follows the installed
                // package id.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
            }
        });
        // There is no negative button, but the dialog can still be dismissed without updating,
        // because it stays cancelable by default.
        builder.show();
    }

    /**
     * Sets the locale of the context's resources; "" means the device default.
     */
    public static void changeLanguage(Context context, String lang) {
        // lang must not be null, since equals is called on it; a non-empty code such as "fr"
        // becomes a Locale with a language and no country.
        Locale locale = lang.equals("") ? Locale.getDefault() : new Locale(lang);
        Resources resources = context.getResources();
        // The current configuration is copied, so only the locale changes and every other setting
        // carries over.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        // Only resources reached through this context's Resources object change; text already set
        // on existing views stays until those views are filled again.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static String getApplicationVersion(Context context) {
        try {
            // Returns the manifest's versionName; an empty string is returned if the package
            // cannot be found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The message for a server msgcode.
     */
    public static String getResponceMessageFromCode(Context context, String code) {
        // A switch on a String calls hashCode, so a null code throws NullPointerException; e.g.
        // "3" gives msgcode_3, while "8", "" or " 3" fall to msgcode_default.
        switch (code) {
            case "1":
                return context.getString(R.string.msgcode_1);
            case "2":
                return context.getString(R.string.msgcode_2);
            case "3":
                return context.getString(R.string.msgcode_3);
            case "4":
                return context.getString(R.string.msgcode_4);
            case "5":
                return context.getString(R.string.msgcode_5);
            case "6":
                return context.getString(R.string.msgcode_6);
            case "7":
                return context.getString(R.string.msgcode_7);
            default:
                return context.getString(R.string.msgcode_default);
        }
    }

    public static RequestOptions getGlideRequestOptionsCenterCrop() {
        // Center-crops the image to fill the view; the app icon shows while loading and again if
        // the load fails.
        return new RequestOptions().centerCrop().placeholder(R.drawable.appicon).error(R.drawable.appicon);
    }

    public static RequestOptions getGlideRequestOptionsDefaultloader() {
        // Same placeholder and error image as the center-crop options, but with Glide's default
        // scaling.
        return new RequestOptions().placeholder(R.drawable.appicon).error(R.drawable.appicon);
    }

    public static RequestOptions getGlideRequestOptionsDefaultAppIconLarge() {
        // Built exactly like getGlideRequestOptionsDefaultloader; each call returns a new
        // RequestOptions.
        return new RequestOptions().placeholder(R.drawable.appicon).error(R.drawable.appicon);
    }

    /**
     * The app's own folder for trimmed videos, made if missing.
     */
    public static File createTrimVideoDirectory(Context context) {
        // getExternalFilesDir returns null when shared storage is not available, so the app's
        // internal files folder is used instead.
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        File directory = new File(root, "TrimmedVideos");
        // mkdirs also creates missing parents and leaves an existing folder as it is; its boolean
        // result is not checked.
        directory.mkdirs();
        return directory;
    }
}
