package peldario.com.oceansignalsdk.printing;

/**
 * Results of PrintHelper, all delivered on the main thread.
 */
public interface PrintCallback {
    void bluetoothNotSupported();
    void bluetoothNotEnabled();
    /**
     * A label printer is among the bonded devices; deviceAddress is its Bluetooth address.
     */
    void pairedDeviceFound(String deviceAddress);
    void noPairedDevicesFound();
    void printingStarted();
    void printCompleted();
    void printFailed(String printerName);
}
