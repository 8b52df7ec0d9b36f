/*
 * Stands in for the fused location client so that fixes simulated on the platform LocationManager
 * reach the app's LocationCallback. A request wraps the callback in a GPS LocationListener and
 * stores it by callback; removing looks it up there to unregister it. Both calls return already
 * completed tasks.
 */
package com.zaltefen.config.peldario.beacon.info;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Play services' part in the fused location client (the Play services app is absent): the phone's
 * GPS fixes, from the platform LocationManager, reach the callback one at a time. Needs
 * {@code @Config(instrumentedPackages = "com.google.android.gms.location")}.
 */
@Implements(value = FusedLocationProviderClient.class, isInAndroidSdk = false)
public class PlayServicesLocation {
    /**
     * Maps each callback to the listener made for it, so removeLocationUpdates can unregister the
     * right one.
     */
    private static final Map<LocationCallback, LocationListener> LISTENERS = new HashMap<>();

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    @Implementation
    protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        // Each fix is delivered as a LocationResult holding that single location.
        LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        // Uses the request's fastest interval as the minimum time, no minimum distance, and the
        // caller's looper.
        locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getFastestInterval(), 0f, listener, looper);
        LISTENERS.put(callback, listener);
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Void> removeLocationUpdates(LocationCallback callback) {
        // A callback that was never registered finds no listener, and nothing is removed.
        LocationListener listener = LISTENERS.remove(callback);
        if (listener != null) {
            locationManager().removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
