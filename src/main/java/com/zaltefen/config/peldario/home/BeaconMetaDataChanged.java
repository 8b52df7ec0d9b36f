/*
 * Callback for reacting when a beacon's basic information changes, passed the new information.
 */
package com.zaltefen.config.peldario.home;

import peldario.com.oceansignalsdk.datastructures.beacon.BeaconBasicInformation;

public interface BeaconMetaDataChanged {
    void onBeaconMetaDataChanged(BeaconBasicInformation info);
}
