package com.zaltefen.config.peldario.runmode.interfaces;

import com.zaltefen.config.peldario.runmode.customparsers.interfaces.TRLSentence;

import java.util.ArrayList;

public interface OnNewFunctionalLogSentence {
    /**
     * If phrases were recently parsed, return
     * {@link net.sf.marineapi.nmea.sentence.SentenceId TRL} sentences as a list.
     *
     * @param functionalLogSentences Returns sentences of Functional Log as an ArrayList.
     */
    void onFunctionalLogUpdated(ArrayList functionalLogSentences);

    /**
     * If phrases were recently parsed, return
     * {@link net.sf.marineapi.nmea.sentence.SentenceId TRL} sentence.
     *
     * @param sentence Current sentence that was parsed. Returns TRL sentence.
     */
    void onNewFunctionalLogSentence(TRLSentence sentence);

    /**
     * Called when the Functional Log contains no entries.
     */
    void noFunctionalLogMessages();
}
