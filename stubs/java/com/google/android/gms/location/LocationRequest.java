// Stand-in for Play services' location request (see LocationServices): every enabled provider is
// used whatever the priority; the fastest interval is the providers' minimum time.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;

    private long mInterval = 3600000;
    private long mFastestInterval = 600000;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    long getFastestInterval() {
        return Math.min(mFastestInterval, mInterval);
    }
}
