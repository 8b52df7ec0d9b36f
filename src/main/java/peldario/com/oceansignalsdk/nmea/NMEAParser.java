/*
 * Wraps received text in an NMEASentence and sets its NAK, ACK, RUN and RET flags by plain
 * substring search over the whole text, including field values. It then lets
 * NMEASentence.parseSentence pick the specific type. The wrapper is returned and kept, and the
 * specific object is read through its getParsedSentence.
 */
package peldario.com.oceansignalsdk.nmea;

/**
 * NMEA Parser.
 */
public class NMEAParser {
    NMEASentence mSentence;

    public static final String ACK = "ACK";
    public static final String NAK = "NAK";
    public static final String PEEK = "RET";
    public static final String RUN = "RUN";

    /**
     * Instantiate parser and parse the provided sentence.
     * 
     * @param aSentence
     *            Sentence String to be parsed.
     */
    public NMEAParser(String aSentence) {
        // On failure parseSentence returns null, so mSentence becomes null here.
        this.mSentence = parseSentence(aSentence);
    }

    /**
     * Instantiate Parser with empty sentence
     */
    public NMEAParser() {

    }

    public NMEASentence getSentence() {
        return mSentence;
    }

    public void setSentence(NMEASentence mSentence) {
        this.mSentence = mSentence;
    }

    /**
     * Returns null when parsing fails, when the text contains NAK, or when it contains RUN without
     * ACK; in those cases the stored sentence is left as it was. A null argument throws
     * NullPointerException at the first contains call.
     */
    public NMEASentence parseSentence(String sentenceToParse) {
        NMEASentence result;
        result = new NMEASentence(sentenceToParse);

        result.setIsError(sentenceToParse.contains(NAK));
        result.setIsAck(sentenceToParse.contains(ACK));
        result.setIsRun(sentenceToParse.contains(RUN));
        result.setIsPeek(sentenceToParse.contains(PEEK));

        if (result.getIsError() == false && result.getIsAck() == false && result.getIsRun() == false && result.parseSentence() == true) {
            // work out which sentence
            this.setSentence(result);
            return result;
        }
        else if (result.getIsAck() == true && result.parseSentence() == true) {
            this.setSentence(result);
            return result;
        }

        return null;
    }
}
