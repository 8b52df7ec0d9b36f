// Stand-in for the ST25 SDK (com.st.st25sdk), which is not served here. Part of the stand-in for
// the ST25DV tag and the beacon behind its mailbox: formatting of tag data for logs.
package com.st.st25sdk;

public class Helper {

    /**
     * Two upper-case hex digits per byte, separated by spaces: {0x0A, 0x1F} gives "0A 1F".
     */
    public static String convertHexByteArrayToString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                text.append(' ');
            }
            text.append(String.format("%02X", data[i] & 0xFF));
        }
        return text.toString();
    }
}
