/*
 * Carries three independent setting updates to a listener: general settings, ownship settings and
 * the list of friend entries, each through a separate method.
 */
package com.zaltefen.config.peldario.runmode.interfaces;

import java.util.ArrayList;

import peldario.com.oceansignalsdk.datastructures.ais.FriendStructure;
import peldario.com.oceansignalsdk.datastructures.ais.GeneralSettings;
import peldario.com.oceansignalsdk.datastructures.ais.OwnshipSettings;

/**
 * Sends updated settings that are specific to e.g. {@link com.zaltefen.config.peldario.runmode.system.AisProcessor}
 *
 */
public interface RunModeSettingsUpdated {
    void onGeneralSettingsUpdated(GeneralSettings generalSettings);
    void onOwnshipSettingsUpdated(OwnshipSettings ownshipSettings);
    void onFriendsUpdated(ArrayList<FriendStructure> friends);
}
