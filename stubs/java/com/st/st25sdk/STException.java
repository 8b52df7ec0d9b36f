// Stand-in for the ST25 SDK (com.st.st25sdk), which is not served here. Part of the stand-in for
// the ST25DV tag and the beacon behind its mailbox: the error a tag operation ends with.
package com.st.st25sdk;

/**
 * Thrown by the stand-in tag operations. getError tells the caller which kind of failure it was.
 */
public class STException extends Exception {

    public enum STExceptionCode {
        /** The RF link dropped during a command. */
        CONNECTION_ERROR,
        /** No tag with that id is in the field. */
        TAG_NOT_IN_THE_FIELD,
        /** The tag answered a command with an error, or had nothing to answer with. */
        CMD_FAILED,
        /** A frame arrived with a bad CRC. */
        CRC_ERROR,
        /** An address or length outside the tag's memory or mailbox. */
        INVALID_PARAMETER,
        /** presentPassword was given a password that does not match. */
        WRONG_PASSWORD,
        /** A write to a password-protected area before the password was presented. */
        WRITE_PROTECTED,
        /** The tag is not of a kind the caller handles. */
        NOT_SUPPORTED
    }

    private final STExceptionCode mError;

    public STException(STExceptionCode error) {
        super(error.name());
        mError = error;
    }

    public STExceptionCode getError() {
        return mError;
    }
}
