/*
 * Callback contract a host implements to receive AIS configuration edits. Each method delivers one
 * group of settings, mostly as unparsed strings, so parsing and range checks fall to the
 * implementer. The boxed Boolean parameters of onAdvancedInformationSet can be null, unlike the
 * primitive flags.
 */
package com.zaltefen.config.peldario;

public interface OnAisConfigInteractionListener {
    void onAdvancedInformationSet(boolean saveChanges, Boolean silentMode, Boolean longRange, String port1Sentences, String port2Sentences, String port1BaudRate, String port2BaudRate, int pgnRoutingFlags, int n2kToWiFiFlags, int nmea0183ToWiFiFlags, Boolean externalSilentMode);

    void onMMSISet(String mmsi, String serialNumber);

    void onPasswordSet(String password);

    void onVesselDataSet(String vesselName, String callSign, String vesselType, String dimIntA, String dimIntB, String dimIntC, String dimIntD, String dimExtA, String dimExtB, String dimExtC, String dimExtD, boolean useRTCM);

    void onWiFiInformationSet(boolean enableWiFiToEngineInterface, String ssid, String usePassword, boolean autoGenerateWiFiPassword);
}
