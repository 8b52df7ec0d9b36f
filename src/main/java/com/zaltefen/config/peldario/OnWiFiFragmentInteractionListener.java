package com.zaltefen.config.peldario;

/**
 * Callbacks from the Wi-Fi screen. Both strings in onSSIDSet share a type, so argument order
 * matters.
 */
public interface OnWiFiFragmentInteractionListener {
    void onFragmentInteraction(int i);

    void onSSIDSet(String str, String str2, boolean z);
}
