package com.zaltefen.config.peldario.helpers;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.util.List;

/**
 * Gets one location fix from the fused provider, reverse-geocodes it and reports the result to the
 * callback. A 10 second timer ends the attempt if nothing arrives.
 */
public class LocationHelper {

    private LocationCallback locationCallback;
    private final FusedLocationProviderClient mFusedLocationClient;
    private final Context mContext;
    private final LocationManagerCallback mCallback;

    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    private Runnable timeoutRunnable;
    // Only read and written on the main thread
    private boolean mGeocoding;

    /**
     * callback is used without null checks, so it must not be null.
     */
    public LocationHelper(Context ctx, LocationManagerCallback callback) {
        mContext = ctx;
        mCallback = callback;
        // Fuse location api
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(ctx);
    }

    // Start GPS location updates
    public void startLocationUpdates() {
        // The 10000 ms interval equals the timeout, so the first regular update can land near the
        // deadline; the fastest interval lets fixes arrive every 5000 ms when available.
        LocationRequest locationRequest = LocationRequest.create()
                // Balance accuracy against power use
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                // 10 sec updates
                .setInterval(10000)
                // Fastest update rate
                .setFastestInterval(5000);

        locationCallback = new LocationCallback() {
            // When location is received this is used to get it's coordinates
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null || locationResult.getLocations().isEmpty()) {
                    // The timer is cancelled here but updates are not removed, so later results
                    // still arrive and are handled.
                    timeoutHandler.removeCallbacks(timeoutRunnable);
                    mCallback.reverseGeocodeFailed("No location available.");
                    return;
                }

                // The timeout keeps running until an address is found, so locations without
                // one still end in reverseGeocodeFailed.

                // use first location
                for (Location location : locationResult.getLocations()) {
                    // Process the location
                    handleLocationUpdate(location);
                    // Only the first location of a batch is used.
                    break;
                }
            }
        };

        timeoutRunnable = () -> {
            stopLocationUpdates();
            mCallback.reverseGeocodeFailed("Location timeout after 10 seconds.");
        };

        // Posted before the request so that a request which never delivers still ends in
        // reverseGeocodeFailed.
        timeoutHandler.postDelayed(timeoutRunnable, 10000);

        // This is the thing that actually starts the location update
        try {
            // Throws SecurityException without location permission; the timer is then cancelled
            // and the failure reported at once.
            mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        } catch (SecurityException e) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
            mCallback.reverseGeocodeFailed(e.getMessage());
        }
    }

    private void handleLocationUpdate(Location location) {
        // Geocoding may block on the network, so it runs on a worker thread and the result is
        // handled on the main thread. Locations arriving while a lookup runs are skipped.
        if (mGeocoding) {
            return;
        }
        mGeocoding = true;
        new Thread(() -> {
            // Use Geocoder to turn GPS coordinates into an address
            Geocoder geocoder = new Geocoder(mContext);
            try {
                // Only one address (top address)
                List<Address> addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                timeoutHandler.post(() -> {
                    mGeocoding = false;
                    // With no address, updates keep running and the next location is tried
                    // until the timeout.
                    if (addressList != null && !addressList.isEmpty()) {
                        // Use first address
                        Address address = addressList.get(0);
                        if (address != null) {
                            mCallback.reverseGeocodeSuccessful(address);
                            // Once an address is received we can stop getting locations
                            stopLocationUpdates();
                        }
                    }
                });
            } catch (IOException e) {
                timeoutHandler.post(() -> {
                    mGeocoding = false;
                    mCallback.reverseGeocodeFailed(e.getMessage());
                    stopLocationUpdates();
                });
            }
        }).start();
    }

    /**
     * Can be called before startLocationUpdates; the null check covers that case.
     */
    public void stopLocationUpdates() {
        if (locationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        }
        timeoutHandler.removeCallbacks(timeoutRunnable);
    }
}
