/*
 * Bit flags choosing which sentence types are sent over WiFi, one bit each, combined with | and
 * tested with &.
 */
package com.zaltefen.config.peldario.helpers;

public class N2KToWiFi {
    public static int
            WIFI_SEND_HDT = 1,
            WIFI_SEND_HDG = 1 << 1,
            WIFI_SEND_THS = 1 << 2,
            WIFI_SEND_VHW = 1 << 3,
            WIFI_SEND_DBT = 1 << 4,
            WIFI_SEND_DPT = 1 << 5,
            WIFI_SEND_MWD = 1 << 6,
            WIFI_SEND_MWV = 1 << 7,
            WIFI_SEND_VLW = 1 << 8,
            WIFI_SEND_VBW = 1 << 9,
            WIFI_SEND_MTW = 1 << 10;

    public static int
            EVERYTHING = -1;

    /**
     * Sets bits 0 through 10, one per flag above, giving 0x7FF (2047). EVERYTHING instead sets all
     * 32 bits, including bits that no flag names.
     */
    public static int N2K_TO_WIFI_DEFAULTS = (
            WIFI_SEND_HDT
                    | WIFI_SEND_HDG
                    | WIFI_SEND_THS
                    | WIFI_SEND_VHW
                    | WIFI_SEND_DBT
                    | WIFI_SEND_DPT
                    | WIFI_SEND_MWD
                    | WIFI_SEND_MWV
                    | WIFI_SEND_VLW
                    | WIFI_SEND_VBW
                    | WIFI_SEND_MTW
    );

    public void N2KToWiFi() {}
}
