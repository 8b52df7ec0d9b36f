package EvmeMex.helpers;

public class BeaconUtils {
    public static String getWheelMark(String hexSerial) {
        return getYearOfManufacture(hexSerial);
    }

    public static String getMapMark(String hexSerial) {
        // Same wheel mark is used as map mark
        return getYearOfManufacture(hexSerial);
    }

    /**
     * Returns the four characters just before the last two, so hexSerial needs at least 6
     * characters.
     */
    public static String getSerialNumberComponent(String hexSerial) {
        return hexSerial.substring(hexSerial.length() - 6, hexSerial.length() - 2);
    }

    /**
     * The alphabet has 25 letters and no O. Counting starts at W (index 21) as 22, so W gives
     * "22", Z gives "25" and A, after the wrap, gives "26". Any other last character gives an
     * empty mark.
     */
    public static String getYearOfManufacture(String hexSerial) {
        // Year of manufacture is encoded as the last letter of the serial number, counted through an alphabet without O
        char yearMarkChar = hexSerial.charAt(hexSerial.length() - 1);

        String alphabet = "ABCDEFGHIJKLMNPQRSTUVWXYZ";
        int startPoint = 21;    // 21 is the point W is at

        int wrappedYear = 0;
        while (alphabet.charAt(startPoint) != yearMarkChar) {
            startPoint++;
            if (startPoint >= 25)
                startPoint = 0;

            wrappedYear++;
            if (wrappedYear == alphabet.length()) return "";
        }

        int year = 22 + wrappedYear;
        return String.valueOf(year);
    }
}
