/*
 * Contract for reading and updating NFC memory fields through a helper, with the update reporting
 * back through a response callback.
 */
package com.zaltefen.config.peldario.beacon.info;

import EvmeMex.datastructures.beacon.UpdateNFCMemoryResponse;
import EvmeMex.datastructures.beacon.databasemappings.NfcMemoryUpdaterHelper;

public interface WriteNFCDataInterface {
    public void readNfcFields(NfcMemoryUpdaterHelper helper);
    public void updateNfcFields(NfcMemoryUpdaterHelper helper, UpdateNFCMemoryResponse responseInterface);
}
