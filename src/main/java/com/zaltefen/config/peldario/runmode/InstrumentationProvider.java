/*
 * Filters parsed NMEA sentences by ID and passes the eleven standard instrument types listed below
 * to the callback unchanged. These cover depth, heading, water temperature, wind, speed through
 * water and distance log. Other IDs are dropped, and the reading lifecycle events do nothing.
 */
package com.zaltefen.config.peldario.runmode;

import android.util.Log;

import com.zaltefen.config.peldario.runmode.interfaces.OnNewInstrumentSentence;

import net.sf.marineapi.nmea.event.SentenceEvent;
import net.sf.marineapi.nmea.event.SentenceListener;
import net.sf.marineapi.nmea.sentence.Sentence;

/**
 * This class will analyze NMEA sentences in order to extract instrument type sentence.
 * 
 */
public class InstrumentationProvider implements SentenceListener
{

  private final OnNewInstrumentSentence mCallback;

  public InstrumentationProvider(OnNewInstrumentSentence callback)
  {
    this.mCallback = callback;
  }

  @Override
  public void sentenceRead(SentenceEvent event)
  {

    Log.d("happy world", event.getSentence() + "");
    Sentence sentence = event.getSentence();
    switch (sentence.getSentenceId()) {
      case "DBT":
      case "DPT":
      case "HDG":
      case "HDT":
      case "MTW":
      case "MWD":
      case "MWV":
      case "THS":
      case "VBW":
      case "VHW":
      case "VLW":
        // The sentence is passed as the base Sentence type, so the callback must check its ID or
        // type before casting.
        mCallback.onNewInstrumentSentence(sentence);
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
