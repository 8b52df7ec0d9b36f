/*
 * Contract through which AisProcessor reports upward; the shown code calls only onNewBeaconAlert
 * and the two-argument targetsUpdated, the latter always with the live target map.
 */
package com.zaltefen.config.peldario.runmode.interfaces;

import android.widget.CompoundButton;

import com.zaltefen.config.peldario.runmode.AisTarget;

import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

public interface FreeRunServerInterface {
  void onNewBeaconAlert(int beaconAlertStatus);
  void targetsUpdated(AisTarget aisTarget, ConcurrentHashMap<Integer, AisTarget> aisTargets);
  void addToAckQueue(CompoundButton ackLogButton);
  void sendMessageToServer(Queue<String> sentences);
  void startPollingForSilentMode(boolean start);
  void requestStatusAndStartServices();
}
