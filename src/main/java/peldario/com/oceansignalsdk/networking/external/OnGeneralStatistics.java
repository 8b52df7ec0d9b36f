/*
 * Callback that delivers beacon general statistics or reports that none were found.
 */
package peldario.com.oceansignalsdk.networking.external;

import peldario.com.oceansignalsdk.datastructures.beacon.BeaconGeneralStatistics;

public interface OnGeneralStatistics {
    public void onGeneralStatistics(BeaconGeneralStatistics beaconGeneralStatistics);
    public void onNoGeneralStatisticsFound();
}
