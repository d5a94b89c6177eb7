/*
 * onStartCommand asks each enabled provider for live updates and also looks for a cached last
 * known fix. If it finds one, that fix goes through the listener straight away; otherwise the
 * first live fix does. The listener stores the fix, unregisters and stops the service, so at most
 * one fix is stored per start. storeFix is shared with LocationUpdateService, and playlat/playlog
 * are public static, so later fixes overwrite earlier ones.
 */
package com.melmevo.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.melmevo.helper.SessionManager;
import com.melmevo.utils.L;

/**
 * Takes one location fix (GPS or network) into playlat/playlog and the session, then stops.
 */
public class PlayLocation extends Service {

    private static final String TAG = "PlayLocation";

    // "0.0" means no fix yet
    public static String playlat = "0.0", playlog = "0.0";

    /**
     * Fetched again on each start command.
     */
    LocationManager locationManager;

    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            storeFix(PlayLocation.this, location);
            // Unregisters after the first fix so no further fixes are stored, then ends the
            // service.
            locationManager.removeUpdates(locationListener);
            stopSelf();
        }

        // Below API 30 these have no default body, and the platform calls them.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location lastKnown = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                // Time 0 and distance 0 ask for a fix as soon as the provider has one.
                locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
                // GPS is checked first, so its cached fix wins; the network fix is used only when
                // GPS gives none.
                if (lastKnown == null) {
                    lastKnown = locationManager.getLastKnownLocation(provider);
                }
            }
        }
        if (lastKnown != null) {
            // A cached fix ends the run at once: it is stored, the live requests just made are
            // removed, and the service stops.
            locationListener.onLocationChanged(lastKnown);
        }
        // START_NOT_STICKY: if the system kills the service, it is not restarted.
        return START_NOT_STICKY;
    }

    /**
     * Keeps a fix in playlat/playlog and the session's latitude/longitude.
     */
    static void storeFix(Context context, Location location) {
        // Coordinates are stored as the decimal text of the double, for example "51.5074".
        playlat = String.valueOf(location.getLatitude());
        playlog = String.valueOf(location.getLongitude());
        // A new SessionManager is made on each call, using the given context.
        SessionManager local = new SessionManager(context);
        local.setLatitude(playlat);
        local.setLongitude(playlog);
        L.i(TAG, "fix : " + playlat + ", " + playlog);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
