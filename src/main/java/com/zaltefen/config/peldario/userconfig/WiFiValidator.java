/*
 * Checks a Wi-Fi network name and password against fixed length bounds and reports the first rule
 * that fails as an enum value. Each enum value's id() gives a string resource for display. The
 * constructor stores both strings, and Validate() with no arguments runs the checks on them.
 */
package com.zaltefen.config.peldario.userconfig;

import com.zaltefen.config.peldario.R;

public class WiFiValidator {

    /**
     * Bounds are inclusive and are compared with String.length(), which counts UTF-16 code units,
     * so an SSID of 1 to 32 units and a password of 8 to 64 units pass.
     */
    private final int SSID_MIN_LENGTH = 1;
    private final int SSID_MAX_LENGTH = 32;

    private final int PASSWORD_MIN_LENGTH = 8;
    private final int PASSWORD_MAX_LENGTH = 64;

    private final int MAXIMUM_RANGE = 1;

    private final String mSSID;
    private final String mPassword;


    public enum eWiFiValidator{
        OK(R.string.MMSI_VALIDATION_OK),
        SSID_TOO_SHORT(R.string.WIFI_VALIDATION_SSID_LENGTH_SHORT),
        SSID_TOO_LONG(R.string.WIFI_VALIDATION_SSID_LENGTH_LONG),
        PASSWORD_TOO_SHORT(R.string.WIFI_VALIDATION_PASSWORD_LENGTH_SHORT),
        PASSWORD_TOO_LONG(R.string.WIFI_VALIDATION_PASSWORD_LENGTH_LONG);

        private final int id;

        eWiFiValidator(int id) { this.id = id; }
        public int id() { return id; }
    }


    public WiFiValidator(String ssid, String password) {
        mSSID = ssid;
        mPassword = password;
    }

    public eWiFiValidator Validate() {
        return Validate(mSSID, mPassword);
    }

    /**
     * Checks run in order: SSID too short, SSID too long, password too short, password too long,
     * and stop at the first failure. For example, an empty SSID with a 5-character password gives
     * SSID_TOO_SHORT. A null string throws NullPointerException once its check is reached.
     */
    private eWiFiValidator Validate(String ssid, String password) {

        eWiFiValidator validationReturn = eWiFiValidator.OK;

        if (ssid.length() < SSID_MIN_LENGTH){
            validationReturn = eWiFiValidator.SSID_TOO_SHORT;
            return validationReturn;
        }

        if (ssid.length() > SSID_MAX_LENGTH){
            validationReturn = eWiFiValidator.SSID_TOO_LONG;
            return validationReturn;
        }

        if (password.length() < PASSWORD_MIN_LENGTH){
            validationReturn = eWiFiValidator.PASSWORD_TOO_SHORT;
            return validationReturn;
        }

        if (password.length() > PASSWORD_MAX_LENGTH){
            validationReturn = eWiFiValidator.PASSWORD_TOO_LONG;
            return validationReturn;
        }

        return validationReturn;
    }
}
