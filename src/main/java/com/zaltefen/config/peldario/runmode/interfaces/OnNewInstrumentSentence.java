/*
 * Receives parsed NMEA instrument sentences, either one at a time or as a concurrent map keyed by
 * string.
 */
package com.zaltefen.config.peldario.runmode.interfaces;

import java.util.concurrent.ConcurrentHashMap;

import net.sf.marineapi.nmea.sentence.Sentence;

public interface OnNewInstrumentSentence {
  void onNewInstrumentSentence(Sentence sentence);
  void onInstrumentsUpdated(ConcurrentHashMap<String, Sentence> sentences);
}
