/*
 * Callbacks reporting Bluetooth bonding progress, ending with the bonded device's address.
 */
package peldario.com.oceansignalsdk.bluetooth;

public interface BluetoothDiscovery {
    void bondingStarted();
    void bondingFailed();
    void deviceBonding();
    void deviceBonded(String btAddress);
}
