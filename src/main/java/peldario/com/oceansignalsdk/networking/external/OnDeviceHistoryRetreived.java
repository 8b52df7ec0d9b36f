/*
 * Callback that delivers a list of AIS device records from history and, separately, a
 * RunModeSettings object.
 */
package peldario.com.oceansignalsdk.networking.external;

import java.util.ArrayList;

import peldario.com.oceansignalsdk.datastructures.ais.AISDeviceDataStructure;
import peldario.com.oceansignalsdk.datastructures.ais.RunModeSettings;

public interface OnDeviceHistoryRetreived {
    void onDeviceHistory(ArrayList<AISDeviceDataStructure> devices);
    void onDeviceSettings(RunModeSettings settings);
}
