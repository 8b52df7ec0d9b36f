/*
 * Holds the downloaded FirmwareUpdater and the latest ST25DV tag as LiveData, so the activity and
 * its fragments share them. Fragments write and read the firmware, and the activity writes the
 * tag.
 */
package com.zaltefen.config.peldario.firmware.update;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.st.st25sdk.type5.st25dv.ST25DVTag;

import peldario.com.oceansignalsdk.firmware.FirmwareUpdater;

public class SharedFirmwareUpdateViewModel extends ViewModel {

    private final MutableLiveData<FirmwareUpdater> firmwareUpdater = new MutableLiveData<FirmwareUpdater>();

    private final MutableLiveData<ST25DVTag> mNfcTag = new MutableLiveData<ST25DVTag>();

    /**
     * setValue must be called on the main thread, and it notifies active observers right away.
     */
    public void putFirmware(FirmwareUpdater updater) {
        firmwareUpdater.setValue(updater);
    }

    public LiveData<FirmwareUpdater> getFirmwareUpdater() {
        return firmwareUpdater;
    }

    public void putTag(ST25DVTag tag) {
        mNfcTag.setValue(tag);
    }

    public LiveData<ST25DVTag> getNfcTag() {
        return mNfcTag;
    }
}
