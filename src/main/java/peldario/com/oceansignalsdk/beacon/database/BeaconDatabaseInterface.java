/*
 * Declares the full set of beacon record getters, most of them paired with a getter returning the
 * caller's Access to that field, plus a user-level setter and a few value setters. It extends
 * BeaconBasicData and repeats its methods with identical signatures, so a single implementation
 * satisfies both.
 */
package peldario.com.oceansignalsdk.beacon.database;

import peldario.com.oceansignalsdk.accesscontrol.Access;
import peldario.com.oceansignalsdk.accesscontrol.UserLevel;

public interface BeaconDatabaseInterface extends BeaconBasicData
{
  /**
   * Same signature as in BeaconBasicData; this interface adds the matching access getter next to
   * it.
   */
  String getProductCode() throws Exception;
  Access getProductCodeAccessLevel();
  
  String getProductName() throws Exception;
  Access getProductNameAccessLevel();
  
  short getTac() throws Exception;
  Access getTacAccessLevel();
  
  String getSerialNumber() throws Exception;
  Access getSerialNumberAccessLevel();
  
  /**
   * Not part of BeaconBasicData, so it is only reachable through this interface.
   */
  String getPcbSerialNumber() throws Exception;
  Access getPcbSerialNumberAccessLevel();
  
  String getRakonOscSerialNumber() throws Exception;
  Access getRakonOscSerialNumberAccessLevel();
  
  /**
   * The MMSI is an int, while the group MMSI getter returns a String; callers handle the two
   * differently.
   */
  int getMmsi() throws Exception;
  Access getMmsiAccessLevel();
  String getGroupMMSI() throws Exception;
  
  short getProtocolId() throws Exception;
  Access getProtocolIdAccessLevel();
  
  /**
   * Each configuration flag group is returned as its own short.
   */
  short getConfFlagsStd() throws Exception;
  Access getConfFlagsStdAccessLevel();
  
  short getConfFlags121Homer() throws Exception;
  Access getConfFlags121HomerAccessLevel();
  
  short getConfFlags406() throws Exception;
  Access getConfFlags406AccessLevel();
  
  short getConfFlagsMisc() throws Exception;
  Access getConfFlagsMiscAccessLevel();
  
  short getConfFlagsElt() throws Exception;
  Access getConfFlagsEltAccessLevel();
  
  short getConfFlagsAis() throws Exception;
  Access getConfFlagsAisAccessLevel();
  
  int getBatteryYear() throws Exception;
  Access getBatteryYearAccessLevel();
  
  int getBatteryMonth() throws Exception;
  Access getBatteryMonthAccessLevel();
  
  int getActivationCount() throws Exception;
  Access getActivationCountAccessLevel();
  
  int getBatteryReplacementCount() throws Exception;
  short getBatteryStatus() throws Exception;
  short getProductionFlags() throws Exception;
  Access getProductionFlagsAccessLevel();
  
  int getTimeToFirstFix() throws Exception;
  Access getTimeToFirstFixAccessLevel();
  
  short getGnssTestStatus() throws Exception;
  Access getGnssTestStatusAccessLevel();
  
  short getGnssTestCount() throws Exception;
  Access getGnssTestCountAccessLevel();
  
  int getCountryCode() throws Exception;
  Access getCountryCodeAccessLevel();
  
  int getUniqueId() throws Exception;
  Access getUniqueIdAccessLevel();
  
  int getPowerOnTime() throws Exception;
  Access getPowerOnTimeAccessLevel();
  
  int getAbsolutePowerOnTime() throws Exception;
  Access getAbsolutePowerOnTimeAccessLevel();
  
  short getLastTestWasGnss() throws Exception;
  
  int getSoftwareVersionNumber() throws Exception;
  Access getSoftwareVersionNumberAccessLevel();
  
  /**
   * Bootloader version and hex message come back as int arrays rather than single values.
   */
  int[] getBootloaderVersionNumber() throws Exception;
  Access getBootloaderVersionNumberAccessLevel();
  
  short getGnssTestMax() throws Exception;
  Access getGnssTestMaxAccessLevel();
  
  int getTotalSelfTestOnTimeInSec() throws Exception;
  Access getTotalSelfTestOnTimeInSecAccessLevel();
  
  int getTotalGnssTestTimeInSec() throws Exception;
  Access getTotalGnssTestTimeInSecAccessLevel();
  
  short getSelfTestStatus() throws Exception;
  Access getSelfTestStatusAccessLevel();
  
  short getSelfTestCount() throws Exception;
  Access getSelfTestCountAccessLevel();
  
  int getSelfTestTemp() throws Exception;
  Access getSelfTestTempAccessLevel();
  
  int getSelfTestBattValue() throws Exception;
  Access getSelfTestBattValueAccessLevel();
  
  int getSelfTest121RfValue() throws Exception;
  Access getSelfTest121RfValueAccessLevel();
  
  int getSelfTest406RfValue() throws Exception;
  Access getSelfTest406RfValueAccessLevel();
  
  int getSelfTestAisRfValue() throws Exception;
  Access getSelfTestAisRfValueAccessLevel();
  
  /**
   * GnssFix is resolved from this package, as it is not imported.
   */
  GnssFix getGnsstestGnssFix() throws Exception;
  Access getGnsstestGnssFixAccessLevel();
  
  int getPowerOnResets() throws Exception;
  Access getPowerOnResetsAccessLevel();
  
  int[] getHexMessage() throws Exception;
  Access getHexMessageAccessLevel();
  
  /**
   * Update-prefixed getters are separate values from like-named ones above, for example getMmsi
   * versus getUpdateMmsi, each with its own access getter.
   */
  int getUpdateMagic() throws Exception;
  Access getUpdateMagicAccessLevel();
  
  int getRlmParameters() throws Exception;
  Access getRlmParametersAccessLevel();
  
  int getUpdateMmsi() throws Exception;
  Access getUpdateMmsiAccessLevel();
  
  int getUpdateGroupMmsi() throws Exception;
  Access getUpdateGroupMmsiAccessLevel();
  
  /**
   * Battery expiry and manufacture year and month in the update area are single bytes, unlike
   * getBatteryYear and getBatteryMonth, which return int.
   */
  byte getUpdateBattExpYear() throws Exception;
  Access getUpdateBattExpYearAccessLevel();
  
  byte getUpdateBattExpMonth() throws Exception;
  Access getUpdateBattExpMonthAccessLevel();
  
  byte getUpdateBattManYear() throws Exception;
  Access getUpdateBattManYearAccessLevel();
  
  byte getUpdateBattManMonth() throws Exception;
  Access getUpdateBattManMonthAccessLevel();
  
  byte getUpdateStdConfigFlags() throws Exception;
  Access getUpdateStdConfigFlagsAccessLevel();
  
  byte getUpdateProdFlags() throws Exception;
  Access getUpdateProdFlagsAccessLevel();
  
  int getUpdateUniqueId() throws Exception;
  Access getUpdateUniqueIdAccessLevel();
  
  /**
   * The updateable memory area is exposed as raw bytes.
   */
  byte[] getUpdateableMemoryArea() throws Exception;
  Access getUpdateableMemoryAreaAccessLevel();
  
  /**
   * Same signatures as on BaseBeaconInternalDatabase, where setting the level rebuilds every field
   * wrapper and getFieldAccessLevel looks up a field by its name key.
   */
  void setUserLevel(UserLevel userLevel);
  Access getFieldAccessLevel(String fieldName);
  
  /**
   * Setter types follow their getters: MMSI values are int, while configuration flags and battery
   * expiry year and month are byte. Each setter may throw a checked exception.
   */
  void setNfcUpdateMMSI(int mmsi) throws Exception;
  void setNfcUpdateGroupMMSI(int groupMmsi) throws Exception;
  void setNfcUpdateStandardConfigFlags(byte confFlactStd) throws Exception;
  void setMMSI(int mmsi) throws Exception;
  void setGroupMMSI(int groupMMSI) throws Exception;
  void setNfcUpdateBatteryExpiryYear(byte year) throws Exception;
  void setNfcUpdateBatteryExpiryMonth(byte month) throws Exception;
}
