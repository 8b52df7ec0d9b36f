// Stand-in for the beacon wired behind the ST25DV tag's mailbox (a device, not here). Part of the
// stand-in for the ST25DV tag and the beacon behind its mailbox.
//
// A run builds one, gives it its identity and state, wires it to a tag and puts the tag in the field:
//   OceanBeacon beacon = new OceanBeacon("EPIRB3", "12345678");
//   beacon.setField("Battery Expiry Month", "05"); ...
//   ST25DVChip chip = new ST25DVChip(tagId, 512, beacon);
//   ST25DVChip.placeInField(chip);
// It answers inside the phone's writeMailboxMessage call, so the answer is in the mailbox when the
// call returns.
package standin.beacon;

import com.st.st25sdk.Crc;
import com.st.st25sdk.type5.st25dv.ST25DVChip;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The beacon's side of the mailbox.
 * <p>
 * Application mode, chained transfers. The phone sends a command frame: a 13-byte header (type 3,
 * flag 0 command, 0, 1, payload length as 4 bytes big-endian, chunk count and chunk index as 2
 * bytes each, low byte of the length) and the payload, zero-padded to a multiple of 4. The beacon
 * answers with the payload's CRC (type 3, flag 2, 0, 0, 4, CRC big-endian). The phone acknowledges
 * (type 3, flag 2, status 0 = OK, 0, 0); only then the command runs, and its answer is put in the
 * mailbox as an answer frame (same header with flag 1, the length byte giving the answer size).
 * The phone replies with the CRC of the answer zero-padded to 4 bytes (any type, flag 2, 0, 0, 4,
 * CRC); the beacon acknowledges with status 0 when it matches, 1 when not, typed like that reply.
 * <p>
 * Commands are Ocean protocol text, "&amp;id:payload" ending in CR LF; answers are "&amp;id:" plus
 * fields, without CR LF, ending in a two-digit hex error code (00 = done):
 * 00 identity, 46 configuration, 10 field get (NAME?) and set (NAME=VALUE), 45 configuration
 * write (also the wipe), 32 keep the configuration, 12 keep the fields (RESET: back to factory
 * values), 03 Erase (restart in the bootloader). Unknown ids answer error 09.
 * <p>
 * Bootloader mode: each time the mailbox is switched on before an upload has started the beacon
 * puts "BOOT" in it. Plain (unframed) messages carry the upload: "OS: Size = " + chunk count
 * (2 bytes big-endian) erases the application area, "OS: Data = " + chunk writes the next chunk,
 * "OS: CRC = " + CRC (4 bytes big-endian, Crc.CRC of the whole application area) checks it, and
 * "OS: Done" starts the new image if every chunk arrived and the CRC matched; the application then
 * starts from the configuration and fields kept by messages 32 and 12.
 * <p>
 * Power: while the tag's GPO line is high the beacon's NFC interface is powered and supplies the
 * tag's VCC. The first pulse on the line after the interface went off arms it; the next pulse
 * latches it on, so it keeps supplying VCC; a pulse while it is latched switches it off (and arms
 * it). The mailbox is answered whether or not the interface is latched.
 */
public class OceanBeacon implements ST25DVChip.Host {

    private static final int FAST_BASIC_TRANSFER_FUNCTION = 3;
    private static final int FLAG_COMMAND = 0;
    private static final int FLAG_ANSWER = 1;
    private static final int FLAG_ACK = 2;
    private static final int CHAINED_HEADER_SIZE = 13;
    private static final int SIMPLE_HEADER_SIZE = 5;

    private static final String OS_SIZE = "OS: Size = ";
    private static final String OS_DATA = "OS: Data = ";
    private static final String OS_CRC = "OS: CRC = ";
    private static final String OS_DONE = "OS: Done";
    private static final String OS_BOOT = "BOOT";

    // identity
    private final String mProductName;
    private final String mSerial;
    private int mBootloaderVersion = 1;
    private int mVersionMajor = 1;
    private int mVersionMinor = 0;
    private int mVersionBugfix = 0;
    private boolean mAisDisabled;

    // configuration (message 45 / 46)
    private int mTac;
    private int mConfigFlags;
    private int mProtocol;
    private int mMid = 0xFFFF;
    private int[] mTemplate = new int[18];
    private int[] mKeptConfiguration;

    // fields (message 10 / 12)
    private final Map<String, String> mFactoryFields = new HashMap<>();
    private final Map<String, String> mFields = new HashMap<>();
    private final Map<String, String> mKeptFields = new HashMap<>();

    // power
    private boolean mGpoHigh;
    private boolean mLatchedOn;
    private boolean mArmed;

    // chained exchange
    private byte[] mPendingCommand;
    private byte[] mLastAnswer;
    private boolean mBootloaderAfterAnswer;

    // bootloader
    private boolean mInBootloader;
    private boolean mUploadStarted;
    private int mApplicationAreaSize = 0xE000;
    private byte[] mFlash;
    private int mExpectedChunks;
    private int mChunksReceived;
    private int mWriteOffset;
    private boolean mCrcOk;
    private byte[] mFirmwareImage;

    /**
     * @param productName the name it reports in message 00 (8 characters at most, e.g. "EPIRB3")
     * @param serial      the serial it reports in message 00 (8 characters)
     */
    public OceanBeacon(String productName, String serial) {
        mProductName = productName;
        mSerial = serial;
    }

    // ------------------------------------------------------------------ state a run sets or reads

    public synchronized void setSoftwareVersion(int major, int minor, int bugfix) {
        mVersionMajor = major;
        mVersionMinor = minor;
        mVersionBugfix = bugfix;
    }

    public synchronized void setBootloaderVersion(int version) {
        mBootloaderVersion = version;
    }

    public synchronized void setAisDisabled(boolean disabled) {
        mAisDisabled = disabled;
    }

    public synchronized void setTac(int tac) {
        mTac = tac;
    }

    /** Configuration flags, protocol byte, MID and the 18-byte message template. */
    public synchronized void setConfiguration(int flags, int protocol, int mid, int[] template) {
        mConfigFlags = flags & 0xFF;
        mProtocol = protocol & 0xFF;
        mMid = mid & 0xFFFF;
        mTemplate = Arrays.copyOf(template, 18);
    }

    /** A message 10 field with its factory value; only fields set here exist on the beacon. */
    public synchronized void setField(String name, String value) {
        mFactoryFields.put(name, value);
        mFields.put(name, value);
    }

    public synchronized String getField(String name) {
        return mFields.get(name);
    }

    /** Size of the flash area the bootloader erases, fills and checks (default 0xE000 bytes). */
    public synchronized void setApplicationAreaSize(int size) {
        mApplicationAreaSize = size;
    }

    /** Restarts the beacon in its bootloader, as message 03 does. */
    public synchronized void restartInBootloader() {
        mInBootloader = true;
        mUploadStarted = false;
        mPendingCommand = null;
        mLastAnswer = null;
    }

    public synchronized boolean isInBootloader() {
        return mInBootloader;
    }

    /** The application area the bootloader last started, or null before any upload. */
    public synchronized byte[] getFirmwareImage() {
        return mFirmwareImage == null ? null : mFirmwareImage.clone();
    }

    // ------------------------------------------------------------------ ST25DVChip.Host

    @Override
    public synchronized boolean isVccOn() {
        return mGpoHigh || mLatchedOn;
    }

    @Override
    public synchronized void onGpo(boolean high) {
        mGpoHigh = high;
        if (!high) {
            if (mLatchedOn) {
                mLatchedOn = false;
                mArmed = true;
            } else if (mArmed) {
                mLatchedOn = true;
                mArmed = false;
            } else {
                mArmed = true;
            }
        }
    }

    @Override
    public synchronized void onMailboxEnabled(ST25DVChip chip) {
        mPendingCommand = null;
        mLastAnswer = null;
        if (mInBootloader && !mUploadStarted) {
            chip.putHostMessage(OS_BOOT.getBytes(StandardCharsets.US_ASCII));
        }
    }

    @Override
    public synchronized void onRfMessage(ST25DVChip chip) {
        byte[] message = chip.takeRfMessage();
        if (message == null) {
            return;
        }
        if (mInBootloader) {
            bootloaderMessage(message);
        } else {
            applicationMessage(chip, message);
        }
    }

    // ------------------------------------------------------------------ chained transfers

    private void applicationMessage(ST25DVChip chip, byte[] message) {
        if (message.length >= CHAINED_HEADER_SIZE
                && message[0] == FAST_BASIC_TRANSFER_FUNCTION && message[1] == FLAG_COMMAND) {
            int length = readInt(message, 4);
            int chunks = ((message[8] & 0xFF) << 8) | (message[9] & 0xFF);
            if (length <= 0 || chunks != 1 || CHAINED_HEADER_SIZE + length > message.length) {
                return;
            }
            mPendingCommand = Arrays.copyOfRange(message, CHAINED_HEADER_SIZE, CHAINED_HEADER_SIZE + length);
            chip.putHostMessage(crcFrame((byte) FAST_BASIC_TRANSFER_FUNCTION, Crc.CRC(mPendingCommand)));
        } else if (message.length == SIMPLE_HEADER_SIZE
                && message[0] == FAST_BASIC_TRANSFER_FUNCTION && message[1] == FLAG_ACK) {
            byte[] command = mPendingCommand;
            mPendingCommand = null;
            if (command == null || message[2] != 0) {
                return;
            }
            String answer = execute(new String(command, StandardCharsets.US_ASCII));
            if (answer != null) {
                byte[] data = answer.getBytes(StandardCharsets.US_ASCII);
                byte[] frame = new byte[CHAINED_HEADER_SIZE + data.length];
                frame[0] = FAST_BASIC_TRANSFER_FUNCTION;
                frame[1] = FLAG_ANSWER;
                frame[3] = 1;
                writeInt(frame, 4, data.length);
                frame[9] = 1;
                frame[11] = 1;
                frame[12] = (byte) data.length;
                System.arraycopy(data, 0, frame, CHAINED_HEADER_SIZE, data.length);
                mLastAnswer = Arrays.copyOf(data, ((data.length + 3) / 4) * 4);
                chip.putHostMessage(frame);
            }
        } else if (message.length == SIMPLE_HEADER_SIZE + 4 && message[1] == FLAG_ACK && message[4] == 4) {
            byte[] answer = mLastAnswer;
            mLastAnswer = null;
            if (answer == null) {
                return;
            }
            boolean ok = (readInt(message, 5) & 0xFFFFFFFFL) == Crc.CRC(answer);
            chip.putHostMessage(new byte[]{message[0], FLAG_ACK, (byte) (ok ? 0 : 1), 0, 0});
            if (ok && mBootloaderAfterAnswer) {
                mBootloaderAfterAnswer = false;
                restartInBootloader();
            }
        }
        // Anything else (such as bootloader messages) means nothing to the application.
    }

    private static byte[] crcFrame(byte type, long crc) {
        byte[] frame = new byte[SIMPLE_HEADER_SIZE + 4];
        frame[0] = type;
        frame[1] = FLAG_ACK;
        frame[4] = 4;
        writeInt(frame, 5, (int) crc);
        return frame;
    }

    private static int readInt(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }

    private static void writeInt(byte[] data, int offset, int value) {
        data[offset] = (byte) (value >> 24);
        data[offset + 1] = (byte) (value >> 16);
        data[offset + 2] = (byte) (value >> 8);
        data[offset + 3] = (byte) value;
    }

    // ------------------------------------------------------------------ Ocean protocol

    /** The answer text, or null for text that is no command. */
    private String execute(String command) {
        String text = command.replace("\0", "").trim();
        if (text.length() < 4 || text.charAt(0) != '&' || text.charAt(3) != ':') {
            return null;
        }
        String id = text.substring(1, 3);
        String payload = text.substring(4);
        switch (id) {
            case "00":
                return String.format("&00:%-8.8s%-8.8s%02d%02d%02d%02d%02X00",
                        mProductName, mSerial, mBootloaderVersion,
                        mVersionMajor, mVersionMinor, mVersionBugfix, mAisDisabled ? 0x80 : 0x00);
            case "46":
                return message46();
            case "10":
                return message10(payload);
            case "45":
                return "&45:" + message45(payload);
            case "32":
                mKeptConfiguration = configurationBytes();
                return "&32:00";
            case "12":
                if (payload.isEmpty()) {
                    mKeptFields.clear();
                    mKeptFields.putAll(mFields);
                    return "&12:00";
                } else if (payload.equals("RESET")) {
                    mFields.clear();
                    mFields.putAll(mFactoryFields);
                    return "&12:00";
                }
                return "&12:08";
            case "03":
                if (payload.equals("Erase")) {
                    // Restarts in the bootloader once this answer has been taken.
                    mBootloaderAfterAnswer = true;
                    return "&03:00";
                }
                return "&03:08";
            default:
                return "&" + id + ":09";
        }
    }

    /** Flags, protocol, MID (2 bytes) and template, as message 45 carries them. */
    private int[] configurationBytes() {
        int[] bytes = new int[22];
        bytes[0] = mConfigFlags;
        bytes[1] = mProtocol;
        bytes[2] = mMid >> 8;
        bytes[3] = mMid & 0xFF;
        System.arraycopy(mTemplate, 0, bytes, 4, 18);
        return bytes;
    }

    /** TAC (4 hex digits), then message 45's fields and checksum, then the error code. */
    /** Its answer to message 46: TAC, flags, protocol, MID and template as it holds them now. */
    public synchronized String message46() {
        StringBuilder answer = new StringBuilder(String.format("&46:%04X", mTac & 0xFFFF));
        int sum = 0;
        for (int value : configurationBytes()) {
            answer.append(String.format("%02X", value));
            sum += value;
        }
        answer.append(String.format("%02X", (0 - sum) & 0xFF));
        answer.append("00");
        return answer.toString();
    }

    private String message10(String payload) {
        if (payload.endsWith("?")) {
            String name = payload.substring(0, payload.length() - 1);
            if (!mFields.containsKey(name)) {
                return "&10:" + name + "=05";
            }
            return "&10:" + name + "=" + mFields.get(name) + "00";
        }
        int equals = payload.indexOf('=');
        if (equals < 0) {
            return "&10:" + payload + "=04";
        }
        String name = payload.substring(0, equals);
        String value = payload.substring(equals + 1);
        if (!mFields.containsKey(name)) {
            return "&10:" + name + "=05";
        }
        if (value.startsWith("[")) {
            // No field of this beacon is an array.
            return "&10:" + name + "=06";
        }
        mFields.put(name, value);
        return "&10:" + name + "=" + value + "00";
    }

    /**
     * Flags, protocol, MID, 18 template bytes and a checksum byte making all 23 sum to 0 modulo
     * 256, as 46 hex digits. Bit 7 of the protocol (with bit 15 of the MID) asks for the beacon's
     * counters to be reset; this beacon keeps no counters, so the bits are only taken off. The wipe
     * message is the same layout with protocol 0 and MID FFFF.
     */
    private String message45(String hex) {
        if (hex.length() != 46) {
            return "04";
        }
        int[] bytes = new int[23];
        int sum = 0;
        try {
            for (int i = 0; i < 23; i++) {
                bytes[i] = Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
                sum += bytes[i];
            }
        } catch (NumberFormatException e) {
            return "06";
        }
        if ((sum & 0xFF) != 0) {
            return "07";
        }
        int protocol = bytes[1];
        int mid = (bytes[2] << 8) | bytes[3];
        if ((protocol & 0x80) != 0) {
            protocol &= 0x7F;
            mid &= 0x7FFF;
        }
        mConfigFlags = bytes[0];
        mProtocol = protocol;
        mMid = mid;
        mTemplate = Arrays.copyOfRange(bytes, 4, 22);
        return "00";
    }

    // ------------------------------------------------------------------ bootloader

    private void bootloaderMessage(byte[] message) {
        if (startsWith(message, OS_SIZE) && message.length >= OS_SIZE.length() + 2) {
            mExpectedChunks = ((message[OS_SIZE.length()] & 0xFF) << 8) | (message[OS_SIZE.length() + 1] & 0xFF);
            mFlash = new byte[mApplicationAreaSize];
            mChunksReceived = 0;
            mWriteOffset = 0;
            mCrcOk = false;
            mUploadStarted = true;
        } else if (startsWith(message, OS_DATA) && mFlash != null) {
            int length = message.length - OS_DATA.length();
            if (mWriteOffset + length <= mFlash.length) {
                System.arraycopy(message, OS_DATA.length(), mFlash, mWriteOffset, length);
                mWriteOffset += length;
                mChunksReceived++;
            }
        } else if (startsWith(message, OS_CRC) && mFlash != null && message.length >= OS_CRC.length() + 4) {
            mCrcOk = (readInt(message, OS_CRC.length()) & 0xFFFFFFFFL) == Crc.CRC(mFlash);
        } else if (startsWith(message, OS_DONE)) {
            if (mUploadStarted && mCrcOk && mChunksReceived == mExpectedChunks) {
                mFirmwareImage = mFlash.clone();
                mInBootloader = false;
                mUploadStarted = false;
                startApplication();
            }
        }
    }

    /** The application starts from what was kept in NVM by messages 32 and 12. */
    private void startApplication() {
        if (mKeptConfiguration != null) {
            mConfigFlags = mKeptConfiguration[0];
            mProtocol = mKeptConfiguration[1];
            mMid = (mKeptConfiguration[2] << 8) | mKeptConfiguration[3];
            mTemplate = Arrays.copyOfRange(mKeptConfiguration, 4, 22);
        }
        if (!mKeptFields.isEmpty()) {
            mFields.clear();
            mFields.putAll(mKeptFields);
        }
    }

    private static boolean startsWith(byte[] message, String prefix) {
        byte[] p = prefix.getBytes(StandardCharsets.US_ASCII);
        return message.length >= p.length && Arrays.equals(Arrays.copyOf(message, p.length), p);
    }
}
