/*
 * Notifies of changed general or ownship settings; AisProcessor keeps the ownship settings for its
 * CPA/TCPA calculations.
 */
package com.zaltefen.config.peldario.runmode.interfaces;

import peldario.com.oceansignalsdk.datastructures.ais.GeneralSettings;
import peldario.com.oceansignalsdk.datastructures.ais.OwnshipSettings;

public interface SettingsChanged {
  void onGeneralSettingsChanged(GeneralSettings generalSettings);

  void onOwnshipSettingsChanged(OwnshipSettings mOwnshipSettings);
}
