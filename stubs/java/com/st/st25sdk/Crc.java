// Stand-in for the ST25 SDK (com.st.st25sdk), which is not served here. Part of the stand-in for
// the ST25DV tag and the beacon behind its mailbox: the CRC both ends of a mailbox transfer compute.
package com.st.st25sdk;

/**
 * CRC-32 (polynomial 0x04C11DB7, start 0xFFFFFFFF, no reflection, no final XOR) taken over 32-bit
 * little-endian words, as a microcontroller's CRC unit computes it. That is why callers pad their
 * data to a multiple of 4 bytes; bytes after the last whole word are not covered.
 */
public class Crc {

    public static long CRC(byte[] data) {
        long crc = 0xFFFFFFFFL;
        for (int i = 0; i + 4 <= data.length; i += 4) {
            long word = (data[i] & 0xFFL)
                    | ((data[i + 1] & 0xFFL) << 8)
                    | ((data[i + 2] & 0xFFL) << 16)
                    | ((data[i + 3] & 0xFFL) << 24);
            crc ^= word;
            for (int bit = 0; bit < 32; bit++) {
                if ((crc & 0x80000000L) != 0) {
                    crc = ((crc << 1) ^ 0x04C11DB7L) & 0xFFFFFFFFL;
                } else {
                    crc = (crc << 1) & 0xFFFFFFFFL;
                }
            }
        }
        return crc;
    }
}
