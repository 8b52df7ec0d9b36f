/*
 * Delivers CPA and TCPA alert identifiers; AisProcessor relays them to its registered callback.
 */
package com.zaltefen.config.peldario.runmode.interfaces;

public interface OnNewCpaAlert {
  void onNewCpaAlert(String newCpaAlertUid, String newTcpaAlertUid);
}
