/*
 * Base type for received sentences and the dispatcher that turns one into a specific type.
 * parseSentence splits the text given to the constructor and, from the first field and the ACK,
 * RUN and RET flags, builds NMEASSD, NMEAACK, NMEAPOS, NMEAPOSPeek, NMEAPOSBROADCAST or NMEAALR,
 * storing it in mParsedSentence. The flags must be set before parseSentence runs, as NMEAParser
 * does, because they steer the choice. Subclasses reuse the type and message fields through the
 * setters and keep their own maps.
 */
package peldario.com.oceansignalsdk.nmea;

import java.util.HashMap;
import java.util.Map;

/**
 * Object representing a sentence.
 */
public class NMEASentence {
    /**
     * Set only by a successful parseSentence; it stays null otherwise, and a later failing call
     * leaves an earlier result in place.
     */
    private NMEASentence mParsedSentence;

    private String mSentence;
    private String mMessageType;
    private String mResultType;
    private String mName;
    private String mChecksum;
    private String mIndex;
    private String mTerminator;
    private String mValue;
    /**
     * Boxed flags that both constructors set to false so the boolean getters can unbox them;
     * passing null to setIsRun or setIsPeek makes the matching getter throw NullPointerException.
     */
    private Boolean mIsAck;
    private Boolean mIsRun;
    private Boolean mIsPeek;
    /**
     * Subclasses declare their own mMap and getKeyValueMap, so on a subclass instance
     * getKeyValueMap returns the subclass's map, not this one.
     */
    Map<String, String> mMap = new HashMap<String, String>();
    private Boolean mError;

    /*
     * create empty sentence
     */
    public NMEASentence() {
        mIsAck = mError = mIsRun = mIsPeek = false;
    }

    /*
     * Create a sentence to provided the specific information
     */
    public NMEASentence(String aSentence) {
        mIsAck = mError = mIsRun = mIsPeek = false;
        mSentence = aSentence;
    }

    /* Static Fields */
    public final static String delimiter = ",";
    public final static int LOCATION_MESSAGE_TYPE = 0;

    public NMEASentence getParsedSentence() {
        return mParsedSentence;
    }

    public String getResultType() {
        return mResultType;
    }

    public void setResultType(String mResultType) {
        this.mResultType = mResultType;
    }

    public String getSentence() {
        return mSentence;
    }

    public void setSentence(String mSentence) {
        this.mSentence = mSentence;
    }

    public String getMessageType() {
        return mMessageType;
    }

    public void setMessageType(String mMessageType) {
        this.mMessageType = mMessageType;
    }

    public String getIndex() {
        return mIndex;
    }

    public void setIndex(String mIndex) {
        this.mIndex = mIndex;
    }

    public String getTerminator() {
        return mTerminator;
    }

    public void setTerminator(String mTerminator) {
        this.mTerminator = mTerminator;
    }

    public String getChecksum() {
        return mChecksum;
    }

    public void setChecksum(String mChecksum) {
        this.mChecksum = mChecksum;
    }

    public boolean getIsError() {
        return mError;
    }

    public void setIsError(boolean mIsError) {
        this.mError = mIsError;
    }

    public boolean getIsAck() {
        return mIsAck;
    }

    public void setIsAck(boolean mIsAck) {
        this.mIsAck = mIsAck;
    }

    /**
     * Returns true and sets mParsedSentence when the text matches a known type with enough fields,
     * and false otherwise. Short input does not throw, because each branch checks the array length
     * before constructing.
     */
    public boolean parseSentence() {
        String nmeaMessage = this.getSentence();
        if (nmeaMessage == null || nmeaMessage.isEmpty()) {
            return false;
        }
        // Drops the first character whatever it is. A one-character sentence leaves an empty
        // string, whose split yields one empty field that matches no type.
        nmeaMessage = nmeaMessage.substring(1); // remove $

        // String.split removes trailing empty fields, so "$,,," gives zero parts and the check
        // below returns false.
        String[] messageParts = nmeaMessage.split(delimiter);
        if (messageParts.length == 0) {
            return false;
        }

        String lastElement = messageParts[messageParts.length - 1];

        // Only the text before '*' is kept, so the checksum and CR LF vanish and mChecksum is not
        // filled: "VAL*4F\r\n" becomes "VAL". The ",*HH" ending produced by NMEACreatorFactory
        // becomes a final empty field.
        if (lastElement.indexOf('*') != -1) {
            // We have found a checksum
            int checksumPosition = lastElement.indexOf('*');
            lastElement = lastElement.substring(0, checksumPosition);
            // put back in array at the end
            messageParts[messageParts.length - 1] = lastElement;
        }

        NMEASentence parsedSentence;
        String ssd = "SSD";
        // Matching uses contains, so IISSD, or any first field holding SSD, selects NMEASSD; this
        // test runs before every POSG test. DTE is 7, so eight parts are needed.
        if (messageParts[LOCATION_MESSAGE_TYPE].contains(ssd)) {
            if (messageParts.length <= NMEASSD.DTE) {
                return false;
            }
            parsedSentence = new NMEASSD(messageParts);
            mParsedSentence = parsedSentence;
            return true;
        }
        else {

            String posg = "POSG";
            // Check ACK

            if (messageParts[LOCATION_MESSAGE_TYPE].contains(posg) && this.getIsAck()) {
                // ACK is tested before RUN and RET, so a POSG sentence flagged both ACK and RUN
                // becomes an NMEAACK. NMEAACK reads only positions 0 and 1, so two parts suffice.
                if (messageParts.length <= NMEAACK.LOCATION_RESULT_TYPE) {
                    return false;
                }
                parsedSentence = new NMEAACK(messageParts);
                mParsedSentence = parsedSentence;
                return true;
            }
            else if (messageParts[LOCATION_MESSAGE_TYPE].contains(posg) && this.getIsRun()) {
                // RUN
                if (messageParts.length <= NMEAPOS.LOCATION_VALUE) {
                    return false;
                }
                // NMEAPOS reads up to position 4, so the check above requires five parts.
                parsedSentence = new NMEAPOS(messageParts);
                mParsedSentence = parsedSentence;
                return true;
            }
            else if (messageParts[LOCATION_MESSAGE_TYPE].contains(posg) && this.getIsPeek()) {
                // PEEK
                if (messageParts.length <= NMEAPOSPeek.LOCATION_VALUE) {
                    return false;
                }
                // NMEAPOSPeek reads position 5, so the check above requires six parts.
                parsedSentence = new NMEAPOSPeek(messageParts);
                mParsedSentence = parsedSentence;
                return true;
            }
            else if (messageParts[LOCATION_MESSAGE_TYPE].contains(posg)
                    && messageParts.length > 1
                    && messageParts[1].equals(NMEAPOSBROADCAST.BROADCAST)) {
                // broadcast
                if (messageParts.length <= NMEAPOSBROADCAST.LOCATION_VALUE) {
                    return false;
                }
                // Reached only when none of the ACK, RUN and RET flags is set, and the second
                // field equals BROADCAST exactly.
                parsedSentence = new NMEAPOSBROADCAST(messageParts);
                mParsedSentence = parsedSentence;
                return true;
            }
            else if (messageParts[LOCATION_MESSAGE_TYPE].contains(posg)) {
                // any other POSG sentence
                if (messageParts.length <= NMEAPOS.LOCATION_VALUE) {
                    return false;
                }
                parsedSentence = new NMEAPOS(messageParts);
                mParsedSentence = parsedSentence;
                return true;
            }
            else if (messageParts[LOCATION_MESSAGE_TYPE].contains(NMEACreatorFactory.AIALR)) {
                // time, alarm code, condition, ack state and value follow the message type
                if (messageParts.length <= 5) {
                    return false;
                }
                // NMEAALR reads positions 0 to 5, so the check above requires six parts.
                parsedSentence = new NMEAALR(messageParts);
                mParsedSentence = parsedSentence;
                return true;
            }

        }
        return false;
    }

    public Map getKeyValueMap() {
        return this.mMap;
    }

    public boolean getIsRun() {
        return mIsRun;
    }

    public void setIsRun(Boolean mIsRun) {
        this.mIsRun = mIsRun;
    }

    public boolean getIsPeek() {
        return mIsPeek;
    }

    public void setIsPeek(Boolean mIsPeek) {
        this.mIsPeek = mIsPeek;
    }

}
