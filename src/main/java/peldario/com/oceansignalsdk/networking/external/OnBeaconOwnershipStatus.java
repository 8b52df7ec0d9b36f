/*
 * Callback for beacon ownership and registration queries: owned (with a key) or not, registered or
 * not, metadata update failure, beacon added, and lists of owned or previously configured beacons.
 */
package peldario.com.oceansignalsdk.networking.external;

import java.util.ArrayList;
import java.util.Map;

public interface OnBeaconOwnershipStatus {
    void onBeaconOwned(String key);
    void onBeaconNotOwned();
    void onBeaconRegistered();
    void onBeaconNotRegistered();
    void onBeaconMetaDataUpdateFailed();
    void onOwnedBeacons(ArrayList ownedBeacons);
    void onBeaconAdded();
    void onPreviouslyConfiguredBeaconsByUser(Map<String, Map<String, Object>> allPreviouslyConfiguredBeaconsByUser);
}
