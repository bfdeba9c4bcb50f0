/*
 * Wraps LocationManager to hand one location per call to a LocationCallback. It first drops the
 * passive provider and checks that a provider and a location permission remain. It then tries each
 * enabled provider's last known fix in list order. Only when all of them are empty does it request
 * one fresh update from the first provider.
 */
package com.lanriro.prototypewithdesign.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.lanriro.prototypewithdesign.callback.LocationCallback;

import java.util.List;

/**
 * Hands the last known location, or else the next single update, to the callback with 1; without
 * location permission or an enabled provider, null with 0.
 */
public class LocationTracker {

    private Context context;
    private LocationManager locationManager;

    public LocationTracker(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public void startLocationUpdates(final LocationCallback callback) {
        // Passing true limits the list to providers that are currently enabled.
        List<String> providers = locationManager.getProviders(true);
        // The passive provider only relays fixes that others request, so removing it keeps the
        // providers that can produce a fix themselves.
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        // Either fine or coarse permission is enough to continue, and this check is what the
        // SuppressLint above relies on.
        if (providers.isEmpty() || (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            callback.onLocation(null, 0);
            return;
        }
        for (String provider : providers) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                callback.onLocation(location, 1);
                return;
            }
        }
        // The update is delivered on the main looper, so the callback runs on the UI thread. If no
        // fix ever arrives, the callback is never called.
        locationManager.requestSingleUpdate(providers.get(0), new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocation(location, 1);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }, Looper.getMainLooper());
    }
}
