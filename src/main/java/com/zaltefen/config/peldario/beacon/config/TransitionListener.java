package com.zaltefen.config.peldario.beacon.config;

/**
 * Notified around fragment transition animations.
 */
public interface TransitionListener {
    /**
     * throw this to resume visibility and interaction with the the nfc fragment (it was hidden during the animation transitions)
     */
    void removeNfcFragmentHusk();
}
