package com.zaltefen.config.peldario.runmode;

import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;

import net.sf.marineapi.nmea.io.AbstractDataReader;

/**
 * This class will manage to have a NMEA sentence and give it to sentence factory through the method read.
 * 
 */
public class SimpleDataReader extends AbstractDataReader
{

  /**
   * The queue is bounded at 1000 sentences. ArrayBlockingQueue is thread-safe, so producers and
   * the reader may run on different threads.
   */
  private final ArrayBlockingQueue<String> mNmeaQueue = new ArrayBlockingQueue<String>(1000);

  /**
   * Store a sentence in the fifo queue
   * 
   * @param nmeaSentence a NMEA sentence
   */
  public void addSentence(String nmeaSentence) {
      Log.d("SentenceProc", "add: "+nmeaSentence+" size: "+mNmeaQueue.size());
      // offer() drops the sentence when the queue is full; it does not block or throw.
      mNmeaQueue.offer(nmeaSentence);
  }

  @Override
  public String read() throws Exception {
      // poll() does not wait; it returns null at once when the queue is empty.
      String sentence = mNmeaQueue.poll();
      Log.d("SentenceProc", "read: "+sentence+" size: "+mNmeaQueue.size());
      return sentence;
  }

}
