package com.zaltefen.config.peldario.beacon.info;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;

/** The phone's geocoder for a run: the address it knows for every fix (Robolectric's answers per instance). */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    static List<Address> addresses = Collections.emptyList();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return addresses;
    }
}
