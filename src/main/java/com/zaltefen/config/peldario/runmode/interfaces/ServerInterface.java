/*
 * Receives device responses: firmware features, free-run settings, and NMEA POS and broadcast
 * sentences. AisProcessor implements it and acts only on free-run settings, from which it takes
 * the ownship MMSI.
 */
package com.zaltefen.config.peldario.runmode.interfaces;

import peldario.com.oceansignalsdk.datastructures.ais.FreeRunSettingsResponse;
import peldario.com.oceansignalsdk.firmware.FirmwareFeatures;
import peldario.com.oceansignalsdk.nmea.NMEAPOS;
import peldario.com.oceansignalsdk.nmea.NMEAPOSBROADCAST;

public interface ServerInterface {
  void setFirmwareFeatures(FirmwareFeatures firmwareFeatures);
  void processPOSG(NMEAPOS nmeapos);

  void processBroadcast(NMEAPOSBROADCAST nmeaposbroadcast);
  void onNewFirmwareFeaturesResponse(FirmwareFeatures firmwareFeatures);
  void onNewFreeRunSettingsResponse(FreeRunSettingsResponse freeRunSettingsResponse);
}
