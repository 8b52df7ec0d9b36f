/*
 * Host callbacks for a chosen option or an entered SSID and passphrase.
 */
package com.zaltefen.config.peldario;

public interface OnWiFiFragmentInteractionListener {
    void onFragmentInteraction(int choice);

    void onSSIDSet(String ssid, String passPhrase, boolean connect);
}
