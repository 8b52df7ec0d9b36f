/*
 * Callback for a fragment to report a button by integer ident, or its own resume, to its host.
 */
package com.zaltefen.config.peldario.beacon.config;

import com.zaltefen.config.peldario.beacon.config.fragments.BaseBeaconConfigFragment;

public interface SimpleFragmentInteractionListener {
    void onFragmentButtonPressed(int ident);
    void onFragmentResumed(BaseBeaconConfigFragment which);
}
