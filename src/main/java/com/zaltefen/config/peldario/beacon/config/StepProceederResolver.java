package com.zaltefen.config.peldario.beacon.config;

/**
 * Callback handed to showReasonAndResolve.
 */
public interface StepProceederResolver {
    /**
     * Call this when the reason preventing the execution has been resolved (ie. an alert dialog has been dismissed, etc)
     */
    void resolved();
}
