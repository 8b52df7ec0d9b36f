/*
 * Callback to request a location and receive a country MID.
 */
package com.zaltefen.config.peldario.beacon.info.fragments.productInfo.binders;

public interface LocationCallback {
    void getLocation();

    void onCountryMID(String countryMid);
}
