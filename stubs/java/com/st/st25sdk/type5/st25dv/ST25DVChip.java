// Stand-in for the ST25DV tag chip that ST's st25sdk talks to, which is a device and not here.
// Part of the stand-in for the ST25DV tag and the beacon behind its mailbox.
//
// How a run puts a tag in front of the phone:
//   ST25DVChip chip = new ST25DVChip(id, 512, beacon);   // id: the bytes android.nfc.Tag.getId() gives
//   ST25DVChip.placeInField(chip);
//   then hand Android's Tag for that id to the app (reader callback, or an intent's EXTRA_TAG).
// The app's TagDiscovery finds the chip for the Tag's id, and the ST25DVTag it gets works on this
// chip. ST25DVChip.removeFromField(id) takes the tag away again; from then on every tag operation
// throws STException TAG_NOT_IN_THE_FIELD.
package com.st.st25sdk.type5.st25dv;

import com.st.st25sdk.STException;
import com.st.st25sdk.TagHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The chip: user memory (EEPROM bytes), the 256-byte fast-transfer mailbox shared by the RF side
 * (the phone) and the host side (the device wired to the tag), the dynamic registers the phone
 * reads (VCC present, mailbox flags) and the GPO output line to the host.
 * <p>
 * The host, if one is wired, is called synchronously: when the phone puts a message in the
 * mailbox, when the mailbox is switched on, and when the GPO line changes. Its answers are in the
 * mailbox when the phone's call returns.
 */
public class ST25DVChip {

    /**
     * The device on the I2C / GPO side of the tag.
     */
    public interface Host {
        /** The phone has put a message in the mailbox; take it with takeRfMessage. */
        void onRfMessage(ST25DVChip chip);

        /** The phone has switched the mailbox on (it is empty now). */
        void onMailboxEnabled(ST25DVChip chip);

        /** The GPO line went high (true) or low (false). */
        void onGpo(boolean high);

        /** Whether the host supplies the tag's VCC pin. */
        boolean isVccOn();
    }

    public static final int MAILBOX_SIZE = 256;

    private static final Map<String, ST25DVChip> FIELD = new HashMap<>();

    private final byte[] mUid;
    private final byte[] mMemory;
    private final Host mHost;
    private byte[] mAreaPassword;
    private boolean mPasswordPresented;

    private boolean mMailboxEnabled;
    private byte[] mMailbox;
    private boolean mRfPutMsg;
    private boolean mHostPutMsg;
    private boolean mGpoHigh;

    /**
     * @param uid             the id Android reports for the tag (Tag.getId())
     * @param memorySizeBytes 512, 2048 or 8192
     * @param host            the device behind the mailbox, or null for a bare tag
     */
    public ST25DVChip(byte[] uid, int memorySizeBytes, Host host) {
        mUid = uid.clone();
        mMemory = new byte[memorySizeBytes];
        mHost = host;
    }

    public static synchronized void placeInField(ST25DVChip chip) {
        FIELD.put(key(chip.mUid), chip);
    }

    public static synchronized void removeFromField(byte[] uid) {
        FIELD.remove(key(uid));
    }

    /** The chip with this id in the field, or null. */
    public static synchronized ST25DVChip inField(byte[] uid) {
        return FIELD.get(key(uid));
    }

    private static String key(byte[] uid) {
        return Arrays.toString(uid);
    }

    public TagHelper.ProductID getProductId() {
        switch (mMemory.length) {
            case 512:
                return TagHelper.ProductID.PRODUCT_ST_ST25DV04K_I;
            case 2048:
                return TagHelper.ProductID.PRODUCT_ST_ST25DV16K_I;
            case 8192:
                return TagHelper.ProductID.PRODUCT_ST_ST25DV64K_I;
            default:
                return TagHelper.ProductID.PRODUCT_UNKNOWN;
        }
    }

    /**
     * Protects the user memory against RF writes until this password is presented. Null lifts the
     * protection.
     */
    public synchronized void setAreaPassword(byte[] password) {
        mAreaPassword = password == null ? null : password.clone();
        mPasswordPresented = false;
    }

    private void checkInField() throws STException {
        if (inField(mUid) != this) {
            throw new STException(STException.STExceptionCode.TAG_NOT_IN_THE_FIELD);
        }
    }

    // ---------------------------------------------------------------- user memory

    /** Also used by a run to put data (NDEF file, product fields) in the memory and look at it. */
    public synchronized byte[] memory() {
        return mMemory;
    }

    synchronized byte[] readBytes(int address, int length) throws STException {
        checkInField();
        if (address < 0 || length < 0 || address + length > mMemory.length) {
            throw new STException(STException.STExceptionCode.INVALID_PARAMETER);
        }
        return Arrays.copyOfRange(mMemory, address, address + length);
    }

    synchronized void writeBytes(int address, byte[] data) throws STException {
        checkInField();
        if (address < 0 || address + data.length > mMemory.length) {
            throw new STException(STException.STExceptionCode.INVALID_PARAMETER);
        }
        if (mAreaPassword != null && !mPasswordPresented) {
            throw new STException(STException.STExceptionCode.WRITE_PROTECTED);
        }
        System.arraycopy(data, 0, mMemory, address, data.length);
    }

    synchronized void presentPassword(int passwordNumber, byte[] password) throws STException {
        checkInField();
        if (mAreaPassword != null && !Arrays.equals(mAreaPassword, password)) {
            mPasswordPresented = false;
            throw new STException(STException.STExceptionCode.WRONG_PASSWORD);
        }
        mPasswordPresented = true;
    }

    // ---------------------------------------------------------------- dynamic registers, GPO

    synchronized boolean readVcc() throws STException {
        checkInField();
        return mHost != null && mHost.isVccOn();
    }

    synchronized boolean readHostPutMsg() throws STException {
        checkInField();
        return mHostPutMsg;
    }

    synchronized boolean readRfPutMsg() throws STException {
        checkInField();
        return mRfPutMsg;
    }

    /** Drives the GPO line; answers the status byte 0. */
    synchronized byte setGpo(boolean high) throws STException {
        checkInField();
        if (mGpoHigh != high) {
            mGpoHigh = high;
            if (mHost != null) {
                mHost.onGpo(high);
            }
        }
        return 0;
    }

    // ---------------------------------------------------------------- mailbox, RF side

    synchronized void setMailboxEnabled(boolean enabled) throws STException {
        checkInField();
        mMailboxEnabled = enabled;
        // Switching the mailbox on or off empties it.
        mMailbox = null;
        mRfPutMsg = false;
        mHostPutMsg = false;
        if (enabled && mHost != null) {
            mHost.onMailboxEnabled(this);
        }
    }

    /**
     * Puts the phone's message in the mailbox. Answers status 0, or 1 when the mailbox is off or
     * the message does not fit. A message the host has not taken yet, or an answer the phone has
     * not read, is overwritten.
     */
    synchronized int rfWriteMessage(int size, byte[] buffer) throws STException {
        checkInField();
        if (!mMailboxEnabled || size <= 0 || size > MAILBOX_SIZE || size > buffer.length) {
            return 1;
        }
        mMailbox = Arrays.copyOf(buffer, size);
        mRfPutMsg = true;
        mHostPutMsg = false;
        if (mHost != null) {
            mHost.onRfMessage(this);
        }
        return 0;
    }

    /** Length of the message in the mailbox, 0 when it is empty. */
    synchronized int rfMessageLength() throws STException {
        checkInField();
        return (mMailboxEnabled && mMailbox != null) ? mMailbox.length : 0;
    }

    /**
     * A status byte followed by size bytes of the message from offset. The status is 0, or 1 (and
     * nothing follows) when the mailbox is off or the range is outside the message. Reading the
     * last byte of a host message clears HOST_PUT_MSG.
     */
    synchronized byte[] rfReadMessage(int offset, int size) throws STException {
        checkInField();
        if (!mMailboxEnabled || mMailbox == null || offset < 0 || size <= 0 || offset + size > mMailbox.length) {
            return new byte[]{1};
        }
        byte[] answer = new byte[size + 1];
        System.arraycopy(mMailbox, offset, answer, 1, size);
        if (offset + size == mMailbox.length) {
            mHostPutMsg = false;
        }
        return answer;
    }

    // ---------------------------------------------------------------- mailbox, host side

    /** The phone's message, taken out of the mailbox, or null when there is none. */
    public synchronized byte[] takeRfMessage() {
        if (!mRfPutMsg) {
            return null;
        }
        byte[] message = mMailbox;
        mMailbox = null;
        mRfPutMsg = false;
        return message;
    }

    /** Puts the host's message in the mailbox for the phone. False when the mailbox is off. */
    public synchronized boolean putHostMessage(byte[] message) {
        if (!mMailboxEnabled || message.length == 0 || message.length > MAILBOX_SIZE) {
            return false;
        }
        mMailbox = message.clone();
        mHostPutMsg = true;
        mRfPutMsg = false;
        return true;
    }
}
