/*
 * Callback for beacon test results: a whole list arrives through one method, and single added
 * results arrive through the other.
 */
package peldario.com.oceansignalsdk.networking.external;

import java.util.ArrayList;

import peldario.com.oceansignalsdk.datastructures.beacon.BeaconTestResult;

public interface OnBeaconTestResults {
    void onNewBeaconTestResults(ArrayList<BeaconTestResult> beaconTestResults);
    void onBeaconTestResultsAdded(BeaconTestResult beaconTestResult);
}
