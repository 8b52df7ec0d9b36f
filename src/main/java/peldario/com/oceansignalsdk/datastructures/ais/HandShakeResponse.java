/*
 * Exposes the device identity and configuration returned by a handshake, reading each value from
 * the inherited response map under a fixed key. Every getter returns the raw text, so callers must
 * parse numbers, flags and dimensions themselves.
 */
package peldario.com.oceansignalsdk.datastructures.ais;

public class HandShakeResponse extends Response {
    public String getProductName(){
        return mMap.get("Product Name");
    }
    public String getSerialNumber(){
        return mMap.get("Product Serial");
    }
    public String getMMSINumber(){
        return mMap.get("MMSI Number");
    }
    public String getVesselName(){
        return mMap.get("Vessel Name");
    }
    public String getVesselCallsign(){
        return mMap.get("Vessel Callsign");
    }
    public String getVesselType(){
        return mMap.get("Type of Vessel and Cargo");
    }
    /**
     * The internal and external overall dimensions each arrive as one combined string under its
     * own key.
     */
    public String getVesselInternalDimensions(){
        return mMap.get("Internal Overall Dimension");
    }
    public String getVesselExternalDimensions(){
        return mMap.get("External Overall Dimension");
    }
    public String getWiFiSSID(){
        return mMap.get("Wifi SSID");
    }
    /**
     * Two separate passwords are kept: one under the infrastructure key and one under the access
     * point key.
     */
    public String getWiFiPassphrase() {
        return mMap.get("Wifi Infrastructure Password");
    }
    public String getWiFiAccessPointPassphrase() {
        return mMap.get("Wifi Access Point Password");
    }
    /**
     * The "NMEA 2000 Config 1" and "NMEA 2000 Config 2" entries are both returned unparsed.
     */
    public String getNMEA200Location(){
        return mMap.get("NMEA 2000 Config 1");
    }
    public String getNMEA200Config(){
        return mMap.get("NMEA 2000 Config 2");
    }
    public String getUseRTCM() {
        return mMap.get("Sensor 3 RTCM Mode");
    }
    public String getDSCEnabled() {
        return mMap.get("DSC Enabled");
    }
    public String getLongRangeEnabled() {
        return mMap.get("MESSAGE 27 ENABLED");
    }
    public String getSilentModeEnabled() {
        return mMap.get("Silent Mode");
    }

    public String getPort1NMEAFlags(){
        return mMap.get("Port1 NMEA Flags");
    }
    public String getPort2NMEAFlags() {
        return mMap.get("Port2 NMEA Flags");
    }
    public String getPort1BaudRate(){
        return mMap.get("Uart Port 1 Baudrate");
    }
    public String getPort2BaudRate() {
        return mMap.get("Uart Port 2 Baudrate");
    }
    /**
     * Uses the same key as FirmwareResponce.getFirmware.
     */
    public String getFirmware(){ return mMap.get("Get SW Version");}
    public String getExternalSilentModeSwitch(){return mMap.get("EXTERNAL SILENT MODE SWITCH");}
    /**
     * These routing flags are returned as text, whereas AISDeviceDataStructureClassB holds the
     * matching routing values as ints.
     */
    public String getPGNRoutingFlags(){return mMap.get("PGN routing flags"); }
    public String getN2KToWiFi(){return mMap.get("N2K to WiFi routing flags"); }
    public String getNMEA0183ToWiFi(){return mMap.get("0183 to WiFi routing flags"); }
    public String getWiFiConfigFlags(){return mMap.get("Wifi ConfigFlags"); }
}
