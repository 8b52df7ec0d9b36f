/*
 * Holds the scanned battery expiry date as observable LiveData, set on the main thread through
 * setValue and read by anything sharing the activity-scoped instance.
 */
package com.zaltefen.config.peldario.beacon.batteryreplacement;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class SharedBatteryReplacementViewModel extends ViewModel {
    private final MutableLiveData<String> mBatteryExpiry = new MutableLiveData<String>();

    public void putBatteryExpiryDate(String item) { mBatteryExpiry.setValue(item); }
    public LiveData<String> getBatteryExpiryDate() {return mBatteryExpiry;}
}
