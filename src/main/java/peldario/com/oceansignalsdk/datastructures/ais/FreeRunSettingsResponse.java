/*
 * Gives typed access to four settings held in the inherited response map. The flag getters return
 * raw text, which callers can compare against ENABLED and DISABLED.
 */
package peldario.com.oceansignalsdk.datastructures.ais;

public class FreeRunSettingsResponse extends Response {

    /**
     * These are the string values that the flag entries of the map are compared against.
     */
    public static final String ENABLED = "1";
    public static final String DISABLED = "0";

    public String getLongRangeEnabled() {
        return mMap.get("MESSAGE 27 ENABLED");
    }

    public String getSilentModeEnabled() {
        return mMap.get("Silent Mode");
    }

    public String getMMSI() {
        return mMap.get("MMSI Number");
    }

    public String getExternalSilentModeSwitchEnabled() {
        return mMap.get("EXTERNAL SILENT MODE SWITCH");
    }

}
