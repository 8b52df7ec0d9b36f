/*
 * Callbacks a host supplies to AIS fragments: a resume notice, advancing, a success flag,
 * finishing, creating a config file from a result string, and hardware Wi-Fi and IP details.
 */
package com.zaltefen.config.peldario.userconfig;

import com.zaltefen.config.peldario.userconfig.fragments.BaseAisFragment;

public interface OnAisFragmentInteractionListener {

    void onFragmentResumed(BaseAisFragment currentFragment);

    void next();

    void setSuccess(boolean success);

    void finishProgrammingSequence();

    boolean createConfigFile(String result);

    String getHardwareSSID();

    String getHardwarePassword();

    String getInfrastructureModeIPAddress();
}
