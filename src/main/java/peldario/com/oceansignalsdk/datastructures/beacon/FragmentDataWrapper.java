/*
 * Bundles data for one of two cases into a single holder: a beacon test result with its product
 * name, or an NFC memory updater helper with an optional update-memory response. Each constructor
 * sets only its own fields and leaves the rest null, so a reader must know which constructor built
 * the instance. The getters return the stored references unchanged, and there are no setters.
 */
package peldario.com.oceansignalsdk.datastructures.beacon;

import EvmeMex.datastructures.beacon.UpdateNFCMemoryResponse;
import EvmeMex.datastructures.beacon.databasemappings.NfcMemoryUpdaterHelper;

public class FragmentDataWrapper {
    private BeaconTestResult mBeaconTestResult;
    private NfcMemoryUpdaterHelper mNfcMemoryUpdaterHelper;
    private UpdateNFCMemoryResponse mUpdateNFCMemoryResponse;
    private String mProductName;

    public FragmentDataWrapper(BeaconTestResult beaconTestResult,
                               String productName) {
        mBeaconTestResult = beaconTestResult;
        mProductName = productName;
    }

    public FragmentDataWrapper(NfcMemoryUpdaterHelper memoryUpdater) {
        mNfcMemoryUpdaterHelper = memoryUpdater;
    }

    public FragmentDataWrapper(NfcMemoryUpdaterHelper memoryUpdater,
                               UpdateNFCMemoryResponse updateNFCMemoryResponse) {
        mNfcMemoryUpdaterHelper = memoryUpdater;
        mUpdateNFCMemoryResponse = updateNFCMemoryResponse;
    }

    public BeaconTestResult getBeaconTestResult() {
        return mBeaconTestResult;
    }

    public NfcMemoryUpdaterHelper getNfcMemoryUpdater() {
        return mNfcMemoryUpdaterHelper;
    }

    public UpdateNFCMemoryResponse getUpdateNFCMemoryResponse() {return mUpdateNFCMemoryResponse;}

    public String getProductName() {
        return mProductName;
    }
}
