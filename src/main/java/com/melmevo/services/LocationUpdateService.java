/*
 * On each start command it registers one listener with whichever of the GPS and network providers
 * are enabled at that moment. Every fix goes to PlayLocation.storeFix, so this service and
 * PlayLocation write to the same static fields and session values. onDestroy unregisters the
 * listener.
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

/**
 * Keeps PlayLocation.playlat/playlog and the session's latitude/longitude current while it runs.
 */
public class LocationUpdateService extends Service {

    // Updates at most every 10 seconds
    private static final long MIN_TIME_MS = 10000;

    /**
     * Obtained in onCreate, which runs before onStartCommand uses it.
     */
    LocationManager locationManager;

    /**
     * Callbacks run on the main looper given when the listener is registered.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            PlayLocation.storeFix(LocationUpdateService.this, location);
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
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // A provider that is off at start is skipped and is not checked again later.
            if (locationManager.isProviderEnabled(provider)) {
                // Min distance 0, so only the time limit throttles updates.
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, 0, locationListener, Looper.getMainLooper());
            }
        }
        // START_STICKY lets the system restart the service after killing it. The intent is not
        // used, so a restart with a null intent is handled the same way.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener from every provider it was registered with.
        locationManager.removeUpdates(locationListener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; the service is only started.
        return null;
    }
}
