/*
 * Callbacks that PopUpMenu invokes when its account, sign-up or sign-in/out entry is tapped.
 */
package com.zaltefen.config.peldario.customviews;

public interface PopUpMenuInterface {

    void onAccountButtonPressed();

    void onSignUpPressed();

    void onSignInOutPressed();
}
