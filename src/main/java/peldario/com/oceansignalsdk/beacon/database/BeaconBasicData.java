/*
 * Declares the minimal beacon identity getters, each able to throw a checked exception.
 */
package peldario.com.oceansignalsdk.beacon.database;

public interface BeaconBasicData
{
  String getProductCode() throws Exception;
  String getProductName() throws Exception;
  short getTac() throws Exception;
  String getSerialNumber() throws Exception;
  String getRakonOscSerialNumber() throws Exception;
}
