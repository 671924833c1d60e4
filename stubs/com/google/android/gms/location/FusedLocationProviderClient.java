// Stand-in for Google Play services' fused location (com.google.android.gms.location), not served as a jar:
// it hands the device's last known location from the framework's LocationManager (GPS, else network)
// to the callback on the given looper, until the callback is removed.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.HashSet;
import java.util.Set;

public class FusedLocationProviderClient {
    private final Context context;
    private final Set<LocationCallback> callbacks = new HashSet<>();

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        final Location location = (gps != null) ? gps : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        callbacks.add(callback);
        if (location != null) {
            // Posted once only; Play services keeps delivering new fixes at the request's
            // interval.
            new Handler(looper).post(new Runnable() {
                public void run() {
                    if (callbacks.contains(callback))
                        callback.onLocationResult(new LocationResult(location));
                }
            });
        }
        return new Task<>(null, null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        callbacks.remove(callback);
        return new Task<>(null, null);
    }
}
