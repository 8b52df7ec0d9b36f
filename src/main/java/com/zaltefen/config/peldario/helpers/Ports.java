/*
 * Holds the two serial baud rates as plain int constants.
 */
package com.zaltefen.config.peldario.helpers;

public final class Ports {
    public static int
            PORT_BAUD_RATE_4800 = 4800,
            PORT_BAUD_RATE_38400 = 38400;

    public void Ports() {}
}
