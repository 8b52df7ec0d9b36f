package com.zaltefen.config.peldario;

/**
 * Callbacks that carry values committed on configuration screens. Several arguments share a type,
 * so callers must keep to the declared order.
 */
public interface OnAisConfigInteractionListener {
    void onAdvancedInformationSet(boolean z, Boolean bool, Boolean bool2, String str, String str2, String str3, String str4, int i, int i2, int i3, Boolean bool3);

    void onMMSISet(String str, String str2);

    void onPasswordSet(String str);

    void onVesselDataSet(String str, String str2, String str3, String str4, String str5, String str6, String str7, String str8, String str9, String str10, String str11, boolean z);

    void onWiFiInformationSet(boolean z, String str, String str2, boolean z2);
}
