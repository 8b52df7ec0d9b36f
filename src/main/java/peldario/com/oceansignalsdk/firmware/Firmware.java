/*
 * Holds the raw firmware image extracted from an update package.
 */
package peldario.com.oceansignalsdk.firmware;

public class Firmware {

    byte[] firmware;

    public byte[] getRawFirmwareData() {
        return firmware;
    }

    /**
     * Drops the first two bytes; an array shorter than two throws NegativeArraySizeException.
     */
    public byte[] getRawFirmwareDataExcludingMagicNumbers() {
        int newLength = firmware.length - 2;
        byte[] ret = new byte[newLength];
        System.arraycopy(firmware, 2, ret, 0, newLength);
        return ret;
    }

    public void setFirmware(byte[] firmware) {
        this.firmware = firmware;
    }
}
