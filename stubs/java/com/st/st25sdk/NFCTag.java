// Stand-in for the ST25 SDK (com.st.st25sdk), which is not served here. Part of the stand-in for
// the ST25DV tag and the beacon behind its mailbox: the base of the tag objects.
package com.st.st25sdk;

/**
 * A tag reached through a reader interface, named by its id (the id android.nfc.Tag.getId gives).
 */
public class NFCTag {

    protected final ReaderInterface mReaderInterface;
    protected final byte[] mUid;

    public NFCTag(ReaderInterface readerInterface, byte[] uid) {
        mReaderInterface = readerInterface;
        mUid = uid.clone();
    }

    public ReaderInterface getReaderInterface() {
        return mReaderInterface;
    }
}
