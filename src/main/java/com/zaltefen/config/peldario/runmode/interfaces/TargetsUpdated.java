/*
 * AisProcessor implements this, passes itself to each new AisTarget, and relays updates and
 * deletions together with its target map.
 */
package com.zaltefen.config.peldario.runmode.interfaces;

import com.zaltefen.config.peldario.runmode.AisTarget;

import java.util.concurrent.ConcurrentHashMap;

public interface TargetsUpdated {
  void targetsUpdated(AisTarget aisTarget, ConcurrentHashMap<Integer, AisTarget> aisTargets);
  void targetsUpdated(AisTarget aisTarget);
  void targetDeleted(AisTarget aisTarget);
}
