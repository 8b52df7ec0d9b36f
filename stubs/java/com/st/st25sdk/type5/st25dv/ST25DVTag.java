// Stand-in for the ST25 SDK's ST25DV tag class (com.st.st25sdk), which is not served here. Part of
// the stand-in for the ST25DV tag and the beacon behind its mailbox. The tag itself is an
// ST25DVChip placed in the field by the run (see the top of ST25DVChip.java); this object is the
// app's handle on it, reached through the reader interface.
package com.st.st25sdk.type5.st25dv;

import com.st.st25sdk.NFCTag;
import com.st.st25sdk.ReaderInterface;
import com.st.st25sdk.STException;

public class ST25DVTag extends NFCTag {

    /** Level to drive the GPO output to. */
    public enum GpoCommand {
        SET,
        RESET
    }

    private boolean mVccOn;
    private boolean mHostPutMsg;
    private boolean mRfPutMsg;

    public ST25DVTag(ReaderInterface readerInterface, byte[] uid) {
        super(readerInterface, uid);
    }

    private ST25DVChip chip() throws STException {
        ST25DVChip chip = ST25DVChip.inField(mUid);
        if (chip == null) {
            throw new STException(STException.STExceptionCode.TAG_NOT_IN_THE_FIELD);
        }
        return chip;
    }

    public byte[] readBytes(int address, int length) throws STException {
        return chip().readBytes(address, length);
    }

    public void writeBytes(int address, byte[] data) throws STException {
        chip().writeBytes(address, data);
    }

    public void presentPassword(int passwordNumber, byte[] password) throws STException {
        chip().presentPassword(passwordNumber, password);
    }

    /** Reads the dynamic registers; isVccOn answers from this read. */
    public void refreshDynamicRegistersStatus() throws STException {
        ST25DVChip chip = chip();
        mVccOn = chip.readVcc();
        mHostPutMsg = chip.readHostPutMsg();
        mRfPutMsg = chip.readRfPutMsg();
    }

    public boolean isVccOn() throws STException {
        return mVccOn;
    }

    /** Drives the GPO line; answers the tag's status byte, 0 on success. */
    public byte manageGpoCommand(GpoCommand command) throws STException {
        return chip().setGpo(command == GpoCommand.SET);
    }

    public void enableMailbox() throws STException {
        chip().setMailboxEnabled(true);
    }

    public void disableMailbox() throws STException {
        chip().setMailboxEnabled(false);
    }

    /** Whether the host has put a message the phone has not read to its end yet. */
    public boolean hasHostPutMsg(boolean refresh) throws STException {
        if (refresh) {
            mHostPutMsg = chip().readHostPutMsg();
        }
        return mHostPutMsg;
    }

    /** Whether a message the phone put is still waiting for the host to take it. */
    public boolean hasRFPutMsg(boolean refresh) throws STException {
        if (refresh) {
            mRfPutMsg = chip().readRfPutMsg();
        }
        return mRfPutMsg;
    }

    public int readMailboxMessageLength() throws STException {
        return chip().rfMessageLength();
    }

    /**
     * The address travels as one byte in the read command, so only its low 8 bits count. The
     * answer is a status byte (0 on success) followed by the bytes read.
     */
    public byte[] readMailboxMessage(int mbAddress, int size) throws STException {
        return chip().rfReadMessage(mbAddress & 0xFF, size);
    }

    /** Writes the first size bytes of buffer to the mailbox; answers the status byte, 0 on success. */
    public int writeMailboxMessage(int size, byte[] buffer) throws STException {
        return chip().rfWriteMessage(size, buffer);
    }

    /**
     * As writeMailboxMessage(size, buffer), sent with the given request flags byte; the flags
     * change nothing at the tag's end.
     */
    public int writeMailboxMessage(int size, byte[] buffer, byte flags) throws STException {
        return chip().rfWriteMessage(size, buffer);
    }
}
