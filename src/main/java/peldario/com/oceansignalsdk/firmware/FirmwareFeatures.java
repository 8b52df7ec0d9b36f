/*
 * Maps a firmware version string to a VERSION constant, and from that constant to maps of database
 * options and feature flags. The constructor normalizes the string and picks the constant once.
 * Each getter refills its map from mVersion and returns that same map object, so callers share it
 * and can modify it. Both maps stay empty until their getter is called.
 */
package peldario.com.oceansignalsdk.firmware;

import java.util.HashMap;

public class FirmwareFeatures {

    public enum VERSION {
        VERSION_1_0,
        VERSION_1_3,
        VERSION_1_4,
        VERSION_1_5,
        VERSION_1_6,
        VERSION_1_7
    }

    public String MULTIPLEXING = "MULTIPLEXING";

    /**
     * Indexes into the dot-separated parts of the version string: major, minor and patch.
     */
    static int FIRMWARE_MAJOR = 0, FIRMWARE_MINOR = 1, FIRMWARE_PATCH = 2;

    HashMap<String, Boolean> mFirmwareDatabaseOptions;
    HashMap<String, Boolean> mFirmwareFeatures;

    String mFirmwareVersion;
    public VERSION mVersion;

    public FirmwareFeatures(String mFirmwareVersion) {
        this.mFirmwareVersion = mFirmwareVersion;
        this.mFirmwareDatabaseOptions = new HashMap<>();
        this.mFirmwareFeatures = new HashMap<>();

        // A non-zero patch level is rounded up to the next minor version
        String[] versions = this.mFirmwareVersion.split("\\.");
        // The string must have at least three dot-separated parts, or
        // ArrayIndexOutOfBoundsException is thrown, and a non-numeric minor throws
        // NumberFormatException. For example, "01.4.03" becomes "01.5.00" and maps to VERSION_1_5,
        // while "01.7.02" becomes "01.8.00" and falls to VERSION_1_0.
        if(!versions[FIRMWARE_PATCH].equals("00")) {
            int updatedMinor = Integer.parseInt(versions[FIRMWARE_MINOR]) + 1;
            // %d drops any leading zero, so a minor of "04" becomes "5", matching the single-digit
            // minors in the cases below.
            versions[FIRMWARE_MINOR] = String.format("%d", updatedMinor);
            this.mFirmwareVersion = String.format("%s.%s.%s", versions[FIRMWARE_MAJOR], versions[FIRMWARE_MINOR], "00");
        }

        switch (this.mFirmwareVersion) {
            // There is no constant for 1.2, so it shares VERSION_1_3. Any string not listed, such
            // as a major written "1" instead of "01", becomes VERSION_1_0.
            case "01.2.00":
            case "01.3.00":
                mVersion = VERSION.VERSION_1_3;
                break;
            case "01.4.00":
                mVersion = VERSION.VERSION_1_4;
                break;
            case "01.5.00":
                mVersion = VERSION.VERSION_1_5;
                break;
            case "01.6.00":
                mVersion = VERSION.VERSION_1_6;
                break;
            case "01.7.00":
                mVersion = VERSION.VERSION_1_7;
                break;
            default:
                mVersion = VERSION.VERSION_1_0;
                break;
        }
    }

    public HashMap<String, Boolean> getFirmwareDatabaseOptions() {
        // Every version from 1.3 up enables all four options, and only VERSION_1_0 disables them.
        // Each call overwrites the same keys, so repeated calls give the same contents.
        switch (mVersion) {
            case VERSION_1_7:
            case VERSION_1_6:
            case VERSION_1_5:
            case VERSION_1_4:
            case VERSION_1_3: {
                mFirmwareDatabaseOptions.put("EXTERNAL SILENT MODE SWITCH", true);
                mFirmwareDatabaseOptions.put("PGN routing flags", true);
                mFirmwareDatabaseOptions.put("N2K to WiFi routing flags", true);
                mFirmwareDatabaseOptions.put("0183 to WiFi routing flags", true);
                break;
            }
            default: {
                mFirmwareDatabaseOptions.put("EXTERNAL SILENT MODE SWITCH", false);
                mFirmwareDatabaseOptions.put("PGN routing flags", false);
                mFirmwareDatabaseOptions.put("N2K to WiFi routing flags", false);
                mFirmwareDatabaseOptions.put("0183 to WiFi routing flags", false);
                break;
            }
        }
        return mFirmwareDatabaseOptions;
    }

    public HashMap<String, Boolean> getFirmwareFeatures() {
        switch (mVersion) {
            case VERSION_1_7:
            case VERSION_1_6:
            case VERSION_1_5:
            case VERSION_1_4:
            case VERSION_1_3: {
                mFirmwareFeatures.put("BROADCAST WIFI CONNECTIONS", true);
                mFirmwareFeatures.put(MULTIPLEXING, true);
                break;
            }
            default: {
                mFirmwareFeatures.put("BROADCAST WIFI CONNECTIONS", false);
                mFirmwareFeatures.put(MULTIPLEXING, false);
                break;
            }
        }

        return mFirmwareFeatures;
    }
}
