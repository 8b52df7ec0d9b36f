/*
 * Collects the TRL sentences of one functional log read-out and hands the list to the callback
 * when the entry whose number equals the total arrives. When the total is 0, it reports an empty
 * log instead. The first sentence after a completed read-out clears the list and starts a new one.
 */
package com.zaltefen.config.peldario.runmode.system;

import com.zaltefen.config.peldario.runmode.customparsers.interfaces.TRLSentence;
import com.zaltefen.config.peldario.runmode.interfaces.OnNewFunctionalLogSentence;

import java.util.ArrayList;

public class FunctionalLogHelper {
    private final ArrayList mFunctionalLogSentences;
    private final OnNewFunctionalLogSentence mCallback;

    private boolean mCompleted;
    private boolean mHasTRL;

    public FunctionalLogHelper(OnNewFunctionalLogSentence callback) {
        mFunctionalLogSentences = new ArrayList();
        mCallback = callback;
    }

    /**
     * Collects TRL sentences and reports the log to the callback once the last entry has arrived.
     *
     * @param sentence Current NMEA sentence that was parsed.
     */
    public void addToList(TRLSentence sentence) {
        // A finished read-out is discarded only when the next one begins, so getList still returns
        // it until then.
        if (mCompleted) {
            deleteAll();
            mCompleted = false;
            mHasTRL = false;
        }
        mFunctionalLogSentences.add(sentence);
        if (sentence.getTotalNumberOfLogEntries() == 0) {
            mHasTRL = false;
            mCompleted = true;
            mCallback.noFunctionalLogMessages();
            return;
        }
        // For a total of 3, entries 1 and 2 are only stored, and entry 3 triggers the callback
        // with all three.
        if (sentence.getTotalNumberOfLogEntries() == sentence.getLogEntryNumber()) {
            mHasTRL = true;
            mCompleted = true;
            mCallback.onFunctionalLogUpdated(mFunctionalLogSentences);
        }
    }

    public void deleteAll() {
        mFunctionalLogSentences.clear();
    }

    /**
     * Returns the live list that addToList fills and clears, not a copy.
     */
    public ArrayList getList() {
        return mFunctionalLogSentences;
    }
}
