/*
 * Callbacks through which battery-replacement pages report button presses, their resumption and a
 * scanned expiry date.
 */
package com.zaltefen.config.peldario.beacon.batteryreplacement.fragments;

public interface BatteryFragmentInteractionListener {

    void onFragmentButtonPressed(int nextFragmentToUse);
    void onFragmentResumed(BaseBatteryReplacementFragment baseConfigFragment);
    void onBatteryExpiryDateScanned(String expiryDate);

}
