/*
 * Lets a step say whether the flow may advance, explain a refusal, or skip.
 */
package com.zaltefen.config.peldario.beacon.config;

public interface StepProceeder {
    boolean canProceed();
    void showReasonAndResolve(StepProceederResolver resolver);
    void skipPressed();
}
