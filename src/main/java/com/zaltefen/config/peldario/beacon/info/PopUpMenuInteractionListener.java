/*
 * Callback for a menu button press, passing an int that identifies the popup resource.
 */
package com.zaltefen.config.peldario.beacon.info;

public interface PopUpMenuInteractionListener {
    public void onMenuButtonPressed(int popUpResource);
}
