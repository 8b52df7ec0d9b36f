// Stand-in for the ST25 SDK (com.st.st25sdk), which is not served here. Part of the stand-in for
// the ST25DV tag and the beacon behind its mailbox: the log the tag code writes to.
package com.st.st25sdk;

/**
 * Writes to standard output and standard error, so it also works where android.util.Log has no
 * implementation.
 */
public class STLog {

    public static void i(String message) {
        System.out.println("ST25 I: " + message);
    }

    public static void e(String message) {
        System.err.println("ST25 E: " + message);
    }
}
