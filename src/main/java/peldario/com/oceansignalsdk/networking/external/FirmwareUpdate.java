/*
 * Callback that delivers the newest available firmware as a Firmware object.
 */
package peldario.com.oceansignalsdk.networking.external;

import peldario.com.oceansignalsdk.datastructures.firmware.Firmware;

public interface FirmwareUpdate {
    void onLatestFirmwareVersion(Firmware firmware);
}
