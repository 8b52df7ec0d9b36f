/*
 * Receives the results of NFC tag operations, one method per outcome. Memory results arrive as an
 * UpdateNFCMemoryResponse, mailbox reads as a String, and initialization errors as the thrown
 * Exception.
 */
package peldario.com.oceansignalsdk.nfc;

import EvmeMex.datastructures.beacon.UpdateNFCMemoryResponse;

public interface TagActionCallback {

    void writeDataFailed(UpdateNFCMemoryResponse nfcMemoryResponse);
    void readWriteRawDataCompleted(UpdateNFCMemoryResponse nfcMemoryResponse);
    void writeMailBoxCompleted();
    void readMailBoxCompleted(String data);
    void remoteTurnOnCompleted();
    void remoteTurnOnDisabled();
    /**
     * Generic failure report that names the operation through its Action value.
     */
    void actionFailed(Action action);
    void tagNotPresent();
    void energyHarvestingVccIsOn(boolean value);
    void energyHarvestingVccIsOff(boolean value);
    void ndefRecordUpdateSuccessful();
    void ndefRecordUpdateFailed();
    void readMemorySuccessful(UpdateNFCMemoryResponse nfcMemoryResponse);
    void nfcInitFailure(Exception e);
    void onMailBoxStateChanged(boolean enabled);
}
