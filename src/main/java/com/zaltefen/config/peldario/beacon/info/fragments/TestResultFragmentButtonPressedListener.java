/*
 * Callback fired when a test result's view button is pressed, handing the listener a
 * FragmentDataWrapper.
 */
package com.zaltefen.config.peldario.beacon.info.fragments;

import peldario.com.oceansignalsdk.datastructures.beacon.FragmentDataWrapper;

public interface TestResultFragmentButtonPressedListener {
    public void onViewTestResultButtonPressed(FragmentDataWrapper wrapper);
}
