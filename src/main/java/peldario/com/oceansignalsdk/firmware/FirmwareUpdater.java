/*
 * Unpacks an encrypted firmware update package. The constructor drops the first byte, pads the
 * rest to whole 32-bit words, decrypts each word with the stateful decrypt and compares a checksum
 * with the input's last four bytes. It then parses length-prefixed metadata fields and the
 * firmware image into mMetaData and mFirmware. A checksum mismatch or a malformed length throws
 * from the constructor.
 */
package peldario.com.oceansignalsdk.firmware;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FirmwareUpdater {

    // 64-entry XOR key table; supply the real key values
    int hashTable[] = new int[64];
    // 64-entry key offset table; supply the real key values
    int offsetTable[] = new int[64];

    /**
     * Rotating indices for decrypt: mCount1 steps through 0..63 once per word, and mCount2
     * advances once per full cycle of mCount1, so each mask depends on how many words this
     * instance has already decrypted.
     */
    private int mCount1 = 0, mCount2 = 0;

    private long mChecksum;

    private List<Byte> result = new ArrayList<Byte>();

    MetaData mMetaData = new MetaData();
    Firmware mFirmware = new Firmware();

    public FirmwareUpdater(byte[] array) throws Exception {
        // calculate crc of whole buffer excluding last 4 bytes and compare with received crc
        ByteBuffer bb = ByteBuffer.wrap(array);

        ((Buffer) bb).position(bb.capacity() - 4);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        // The expected checksum is the final four raw bytes, read little-endian and widened to an
        // unsigned long for comparison.
        mChecksum = getUnsignedInt(bb.getInt());

        byte[] byteArray = new byte[array.length - 1];
        System.arraycopy(array, 1, byteArray, 0, array.length - 1);

        // Align to multiple of whole words
        int n = 0;
        // Example: a 10-byte input leaves 9 bytes after dropping the first, so n becomes 3 and the
        // buffer holds 12 bytes, which is three words.
        while((byteArray.length + n) % 4 != 0)
            n++;

        int length = byteArray.length + n;

        ByteBuffer bb2 = ByteBuffer.allocate(length);
        bb2.put(byteArray);

        // Align!
        while(n > 0) {
            bb2.put((byte) 0);
            n--;
        }

        // Set order for decryption loop
        int nbrOfIterations = bb2.capacity() / 4;
        bb2.order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer decrypted = ByteBuffer.allocate(bb2.capacity());

        ((Buffer) bb2).rewind();
        for(int i = 0; i < nbrOfIterations; i++) {

            // Words must be decrypted in order from the start, because each call advances the
            // counters that choose the next mask.
            int newVal = decrypt(bb2.getInt());

            byte[] b = ByteBuffer.allocate(4).putInt(newVal).array();

            // putInt writes big-endian, so adding b[3] first stores the word's low byte first,
            // which restores the little-endian layout the word was read in.
            result.add(b[3]);
            result.add(b[2]);
            result.add(b[1]);
            result.add(b[0]);
        }

        byte[] byteArrayOut = new byte[result.size()];
        for(int i = 0; i < result.size(); i++)
            byteArrayOut[i] = result.get(i);

        decrypted.put(byteArrayOut);

        ((Buffer) decrypted).rewind();
        // calcCrc starts at the rewound position, and startOffset only lowers the word count, so
        // every word except the last is covered. It also switches the buffer to little-endian,
        // which is why the order is reset before parsing.
        long crc = calcCrc(decrypted, 4);
        if (getUnsignedInt((int) crc) != mChecksum)
            throw new Exception("CRC error");

        ((Buffer) decrypted).rewind();
        decrypted.order(ByteOrder.BIG_ENDIAN);

        // PRODUCT NAME
        int length2 = decrypted.getInt();
        byte[] output2 = new byte[length2];
        decrypted.get(output2, 0, length2);
        mMetaData.setProductName(new String(output2, Charset.defaultCharset()));

        // FIRMWARE VERSION
        int length3 = decrypted.getInt();
        byte[] output3 = new byte[length3];
        decrypted.get(output3, 0, length3);
        mMetaData.setFirmwareVersion(new String(output3, Charset.defaultCharset()));

        // RELEASED
        int length4 = 1;
        byte[] output4 = new byte[length4];
        decrypted.get(output4);
        mMetaData.setReleased(output4[0] != 0);

        // DATE TIME
        int length5 = decrypted.getInt();
        // The value is seconds since the epoch, and multiplying by 1000L keeps the arithmetic in
        // long, avoiding int overflow.
        Date value = new Date(length5 * 1000L);
        mMetaData.setDateTime(value);

        // GIT TAG
        int length6 = decrypted.getInt();
        byte[] output6 = new byte[length6];
        decrypted.get(output6, 0, length6);
        mMetaData.setGitTag(new String(output6, Charset.defaultCharset()));

        // GIT HASH
        int length7 = decrypted.getInt();
        byte[] output7 = new byte[length7];
        decrypted.get(output7, 0, length7);
        mMetaData.setGitHash(new String(output7, Charset.defaultCharset()));

        // SHORT COMMENT
        int length8 = decrypted.getInt();
        byte[] output8 = new byte[length8];
        decrypted.get(output8, 0, length8);
        mMetaData.setShortComment(new String(output8, Charset.defaultCharset()));

        // DETAILS
        int length9 = decrypted.getInt();
        byte[] output9 = new byte[length9];
        decrypted.get(output9, 0, length9);
        mMetaData.setDetails(new String(output9, Charset.defaultCharset()));

        // KNOWN ISSUES
        int length10 = decrypted.getInt();
        byte[] output10 = new byte[length10];
        decrypted.get(output10, 0, length10);
        mMetaData.setKnownIssues(new String(output10, Charset.defaultCharset()));

        // SOURCE PATH
        int length11 = decrypted.getInt();
        byte[] output11 = new byte[length11];
        decrypted.get(output11, 0, length11);
        mMetaData.setSourcePath(new String(output11, Charset.defaultCharset()));

        // OUTPUT PATH
        int length12 = decrypted.getInt();
        byte[] output12 = new byte[length12];
        decrypted.get(output12, 0, length12);
        mMetaData.setOutputPath(new String(output12, Charset.defaultCharset()));

        // FIRMWARE
        int length13 = decrypted.getInt();
        byte[] data = new byte[length13];
        decrypted.get(data, 0, length13);
        mFirmware.setFirmware(data);
    }

    int little2big(int i) {
        return (i&0xff)<<24 | (i&0xff00)<<8 | (i&0xff0000)>>8 | (i>>24)&0xff;
    }

    // XORs the word with a table entry picked by two rotating counters
    public int decrypt(int cipher) {

        // Example: the word at index 69 sees mCount1 = 5 and mCount2 = 1, so its mask is
        // hashTable[(offsetTable[1] + 5) % 64].
        int mask = (hashTable[(offsetTable[mCount2] + mCount1) % 64]);

        cipher = cipher ^ mask;

        mCount1++;

        mCount1 %= 64;

        if(mCount1 == 0)
            mCount2++;

        mCount2 %= 64;

        return cipher;
    }

    public static long toUnsignedLong(int x) {
        return ((long) x) & 0xffffffffL;
    }

    public static long getUnsignedInt(int x) {
        return x & 0xFFFFFFFFL;
    }

    public static long calcCrc(ByteBuffer in, int startOffset) {
        int nbrOfIterations = (in.array().length - startOffset) / 4;
        long crc = getUnsignedInt(0xFFFFFFFF);
        in.order(ByteOrder.LITTLE_ENDIAN);
        while (nbrOfIterations > 0) {
            nbrOfIterations--;
            crc ^= getUnsignedInt(in.getInt());
            for (int i = 0; i < 32; ++i) {
                // The register shifts left once per bit of the word and XORs the polynomial
                // whenever the top bit was set. The int cast and the mask keep it within 32
                // unsigned bits.
                if ((0x80000000L & crc) > 0)
                    crc = getUnsignedInt((int) (crc << 1) ^ 0x4C11DB7);
                else
                    crc = getUnsignedInt((int) (crc << 1));
            }
        }
        return crc;
    }

    public MetaData getMetaData() {
        return mMetaData;
    }
    public Firmware getFirmware() { return mFirmware; }

    public FirmwareWriteOptions getWriteOptions() { return mMetaData.getWriteOptions(); }
}
