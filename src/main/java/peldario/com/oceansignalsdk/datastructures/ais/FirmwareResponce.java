/*
 * Exposes the firmware version string stored under the "Get SW Version" key of the inherited
 * response map.
 */
package peldario.com.oceansignalsdk.datastructures.ais;

public class FirmwareResponce extends Response {
    public String getFirmware(){
        return mMap.get("Get SW Version");
    }
}
