// Stand-in for the ST25 SDK (com.st.st25sdk), which is not served here. Part of the stand-in for
// the ST25DV tag and the beacon behind its mailbox: the phone's NFC-V link to one tag.
package com.st.st25sdk;

import android.nfc.Tag;

/**
 * The reader side of the RF link to the tag Android delivered. It carries the frame limits of the
 * phone's NFC-V transceiver: 253 bytes per command sent and per answer received.
 */
public class ReaderInterface {

    private static final int MAX_TRANSCEIVE_LENGTH = 253;

    private final Tag mTag;

    /** The link to this tag. */
    public ReaderInterface(Tag tag) {
        mTag = tag;
    }

    public int getMaxTransmitLengthInBytes() {
        return MAX_TRANSCEIVE_LENGTH;
    }

    public int getMaxReceiveLengthInBytes() {
        return MAX_TRANSCEIVE_LENGTH;
    }
}
