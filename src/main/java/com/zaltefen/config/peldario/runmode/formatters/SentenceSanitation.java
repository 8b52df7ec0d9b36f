/*
 * Parses one NMEA sentence and, for RMC and VTG only, fills a missing speed with 0.0 before
 * rebuilding the text. Any other type, an unsupported type or a malformed line is returned exactly
 * as given.
 */
package com.zaltefen.config.peldario.runmode.formatters;

import net.sf.marineapi.nmea.parser.DataNotAvailableException;
import net.sf.marineapi.nmea.parser.SentenceFactory;
import net.sf.marineapi.nmea.parser.UnsupportedSentenceException;
import net.sf.marineapi.nmea.sentence.RMCSentence;
import net.sf.marineapi.nmea.sentence.Sentence;
import net.sf.marineapi.nmea.sentence.VTGSentence;

public class SentenceSanitation {

    public static String sanitizeSentence(String nmeaSentence){
        Sentence mSentence;
        String id;
        SentenceFactory sf = SentenceFactory.getInstance();

        try {
            mSentence = sf.createParser(nmeaSentence);
            id = mSentence.getSentenceId();
        } catch (UnsupportedSentenceException e) {
            // Sentence types the factory has no parser for are passed through unchanged.
            return nmeaSentence;
        } catch (IllegalArgumentException e) {
            // Malformed sentences are passed through exactly as received, too.
            return nmeaSentence;
        }

        // A parsed RMC or VTG is rebuilt with toSentence even when its speed is present, so the
        // output comes from the parsed fields, not the input text.
        if (id.equals("RMC")) {
            RMCSentence mSentenceTemp = (RMCSentence) mSentence;

            try {
                // The getter is called only to test for an empty field; its value is discarded.
                mSentenceTemp.getSpeed();
            } catch (DataNotAvailableException e) {
                mSentenceTemp.setSpeed(0.0);
            }

            nmeaSentence = mSentenceTemp.toSentence();
        } else if (id.equals("VTG")){
            VTGSentence mSentenceTemp = (VTGSentence) mSentence;

            try {
                mSentenceTemp.getSpeedKnots();
            } catch (DataNotAvailableException e) {
                mSentenceTemp.setSpeedKnots(0.0);
            }

            nmeaSentence = mSentenceTemp.toSentence();
        }

        return nmeaSentence;
    }
}
