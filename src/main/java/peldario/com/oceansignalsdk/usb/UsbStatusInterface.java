package peldario.com.oceansignalsdk.usb;

/**
 * Listener for a USB disk being plugged in (and its use allowed), unplugged, or its use refused.
 */
public interface UsbStatusInterface {
    void USBDiskConnected();
    void USBDiskDisconnected();
    void permissionDenied();
}
