/*
 * Callbacks for Wi-Fi events: chosen SSID, connect, scan results, disconnect with an error kind,
 * and network not found with a retry flag.
 */
package peldario.com.oceansignalsdk.networking.internal;

import android.net.wifi.ScanResult;

import java.util.List;

public interface WiFiStatusInterface {

    enum wifiError {
        AUTH,UNKNOWN, CANT_SAVE
    }

    void onSelectedSSIDName(String SSIDName);
    void wifiConnected();
    void wifiNetworkList(List<ScanResult> networkList);
    void wifiDisconnected(wifiError error);
    void wifiNetworkNotFound(boolean retry);
}
