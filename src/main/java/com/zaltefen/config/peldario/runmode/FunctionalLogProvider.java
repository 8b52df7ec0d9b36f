/*
 * Listens to parsed NMEA sentences and forwards only those whose sentence ID is TRL to the
 * callback given at construction, typed as TRLSentence. It ignores every other ID, and the reading
 * lifecycle events do nothing.
 */
package com.zaltefen.config.peldario.runmode;

import android.util.Log;

import com.zaltefen.config.peldario.runmode.customparsers.interfaces.TRLSentence;
import com.zaltefen.config.peldario.runmode.interfaces.OnNewFunctionalLogSentence;

import net.sf.marineapi.nmea.event.SentenceEvent;
import net.sf.marineapi.nmea.event.SentenceListener;
import net.sf.marineapi.nmea.sentence.Sentence;

/**
 * This class will analyze NMEA sentences in order to extract Functional Logs type sentence.
 * 
 */
public class FunctionalLogProvider implements SentenceListener
{

  private final OnNewFunctionalLogSentence mCallback;

  public FunctionalLogProvider(OnNewFunctionalLogSentence callback)
  {
    this.mCallback = callback;
  }

  @Override
  public void sentenceRead(SentenceEvent event)
  {

    // Logs every sentence at debug level, including the ones dropped by the switch below.
    Log.d("happy world", event.getSentence() + "");
    Sentence sentence = event.getSentence();

    String string = sentence.getSentenceId();
    switch (string) {
      case "TRL":
        // The cast relies on the parser producing a TRLSentence for this ID. Any other class
        // reporting TRL would throw ClassCastException here.
        mCallback.onNewFunctionalLogSentence((TRLSentence) sentence);
        break;
      default:
    }

  }

  @Override
  public void readingPaused()
  {
    // Nothing to do
  }

  @Override
  public void readingStarted()
  {
    // Nothing to do
  }

  @Override
  public void readingStopped()
  {
    // Nothing to do
  }
}
