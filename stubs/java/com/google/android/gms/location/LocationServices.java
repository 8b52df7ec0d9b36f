// Stand-in for Google Play services' location API (play-services-location), which works only
// through the Play services app on the device, absent here. The fused provider and the settings
// check are answered by the platform's LocationManager instead: updates come from the device's
// enabled location providers, and the settings check passes when location is switched on.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
