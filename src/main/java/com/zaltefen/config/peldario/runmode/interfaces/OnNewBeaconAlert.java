/*
 * AisProcessor registers itself with each target and forwards the status upward unchanged.
 */
package com.zaltefen.config.peldario.runmode.interfaces;

public interface OnNewBeaconAlert {
  void onNewBeaconAlert(int status);
}
