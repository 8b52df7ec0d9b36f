package com.zaltefen.config.peldario.helpers;

import android.location.Address;

/**
 * error may be null, since it is taken from exception messages.
 */
public interface LocationManagerCallback {
    // Location update was successful
    void reverseGeocodeSuccessful(Address address);

    // Location update failed
    void reverseGeocodeFailed(String error);
}
