/*
 * Holds the current AIS device data in a ViewModel's LiveData, so it outlives configuration
 * changes and observers are notified on each set; setValue requires the main thread.
 */
package com.zaltefen.config.peldario.userconfig;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import peldario.com.oceansignalsdk.datastructures.ais.AISDeviceDataStructure;

public class AISDeviceDataStructureViewModel extends ViewModel {

    private final MutableLiveData<AISDeviceDataStructure> aisDeviceDataStructure = new MutableLiveData<>();

    public void setAisDeviceDataStructure(AISDeviceDataStructure configFileDataStructureFields) {
        aisDeviceDataStructure.setValue(configFileDataStructureFields);
    }

    public LiveData<AISDeviceDataStructure> getAisDeviceDataStructure() {
        return aisDeviceDataStructure;
    }
}
