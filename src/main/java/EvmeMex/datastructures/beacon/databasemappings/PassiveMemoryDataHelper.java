/*
 * Keeps the writable memory image of a passive device as a ByteBuffer over the array given to the
 * constructor, and writes hex-string updates into it. addData queues a string at an offset in
 * UpdateNFCMemory and then calls applyData, which writes every queued entry, so earlier entries
 * are written again on each call. getNewData returns the backing array with the updates in place.
 * The isEqual overloads compare two arrays or two strings and log both sides.
 */
package EvmeMex.datastructures.beacon.databasemappings;

import EvmeMex.datastructures.beacon.UpdateNFCMemory;
import EvmeMex.datastructures.beacon.databasemappings.memoryLocation.MemoryLocationProvider;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Map;

/**
 * PassiveMemoryDataHelper holds the updatable memory area of a passive device
 * and applies queued hex-string updates to it at their offsets.
 */
public class PassiveMemoryDataHelper {
    ByteBuffer mUpdatedMemoryArea;
    protected UpdateNFCMemory mUpdateNFCMemory;
    byte[] mOriginalUpdateableMemoryArea;
    MemoryLocationProvider mMemoryLocationProvider;

    public PassiveMemoryDataHelper(byte[] originalUpdatableMemoryArea,
                                   MemoryLocationProvider memoryLocationProvider) {
        mOriginalUpdateableMemoryArea = originalUpdatableMemoryArea;
        // wrap does not copy: the buffer shares the given array, so each put in applyData, and
        // each put by code given this buffer through getUpdatedMemoryArea, also changes
        // mOriginalUpdateableMemoryArea and the caller's array.
        mUpdatedMemoryArea = ByteBuffer.wrap(originalUpdatableMemoryArea);
        this.mUpdateNFCMemory = new UpdateNFCMemory();
        this.mMemoryLocationProvider = memoryLocationProvider;
    }

    /**
     * Returns true only when both arrays are non-null, the same length and equal byte by byte.
     * Both arrays are logged in hex before the length check, and the scan stops at the first
     * differing index, which it logs.
     */
    public boolean isEqual(byte[] originalUpdatableMemoryArea, byte[] readUpdatableMemoryArea) {
        if (originalUpdatableMemoryArea == null || readUpdatableMemoryArea == null) {
            Log.e("MemoryCompare", "One or both byte arrays are null.");
            return false;
        }
        // Convert and log content of both arrays in hex
        StringBuilder origHex = new StringBuilder();
        StringBuilder readHex = new StringBuilder();
        for (int i = 0; i < originalUpdatableMemoryArea.length; i++) {
            origHex.append(String.format("%02X", originalUpdatableMemoryArea[i]));
        }
        for (int i = 0; i < readUpdatableMemoryArea.length; i++) {
            readHex.append(String.format("%02X", readUpdatableMemoryArea[i]));
        }
        Log.d("MemoryCompare", "Original: " + origHex.toString());
        Log.d("MemoryCompare", "Read    : " + readHex.toString());
        if (originalUpdatableMemoryArea.length != readUpdatableMemoryArea.length) {
            Log.e("MemoryCompare", "Array length mismatch: original=" + originalUpdatableMemoryArea.length
                    + ", read=" + readUpdatableMemoryArea.length);
            return false;
        }
        for (int i = 0; i < originalUpdatableMemoryArea.length; i++) {
            if (originalUpdatableMemoryArea[i] != readUpdatableMemoryArea[i]) {
                Log.e("MemoryCompare", "Byte mismatch at index " + i);
                return false;
            }
        }
        Log.d("MemoryCompare", "Arrays are equal.");
        return true;
    }

    /**
     * Null on either side gives false; otherwise String.equals decides, and on a mismatch both
     * strings are logged in quotes.
     */
    public boolean isEqual(String originalStringAtMemoryArea, String readStringAtMemoryArea) {
        if (originalStringAtMemoryArea == null || readStringAtMemoryArea == null) {
            Log.e("MemoryCompare", "One or both strings are null.");
            return false;
        }
        if (!originalStringAtMemoryArea.equals(readStringAtMemoryArea)) {
            Log.d("MemoryCompare", "Strings are not equal.");
            Log.d("MemoryCompare", "Original: \"" + originalStringAtMemoryArea + "\"");
            Log.d("MemoryCompare", "Read    : \"" + readStringAtMemoryArea + "\"");
            return false;
        }
        Log.d("MemoryCompare", "Strings are equal.");
        return true;
    }

    public void addData(String data, int offset) {
        mUpdateNFCMemory.addData(data, offset);
        applyData();
    }

    /**
     * Each entry's key is the byte offset and its value the hex text; setting the position and
     * then doing a relative put copies the bytes there. An offset beyond the limit throws
     * IllegalArgumentException, and bytes running past the end throw BufferOverflowException.
     */
    public void applyData() {
        Iterator<Map.Entry<Integer, String>> fields = mUpdateNFCMemory.getIterator();

        while (fields.hasNext()){
            Map.Entry<Integer, String> entry = fields.next();
            int offset = entry.getKey();
            String dataString = entry.getValue();

            System.out.println("Offset: " + offset + ", Value: " + dataString);
            // Convert the input string to a byte array
            byte[] dataStringArray = hexStringToByteArray(dataString);

            // Set the position to the given offset
            mUpdatedMemoryArea.position(offset);

            // Write the byte array to the updated memory area
            mUpdatedMemoryArea.put(dataStringArray);

        }
    }

    /**
     * Converts a hex string to a byte array.
     *
     * @param s The hex string to be converted.
     * @return The converted byte array.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // Two characters make one byte, high nibble first: "A3" gives (10 << 4) + 3 = 163,
            // stored as byte -93. An odd length makes the last pass read charAt(len) and throw
            // StringIndexOutOfBoundsException.
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    public byte[] getNewData() {
        // Returns the backing array itself, which is the array passed to the constructor, not a
        // copy.
        return mUpdatedMemoryArea.array();
    }

    public int getBaseAddress() {return mMemoryLocationProvider.getBaseAddress();}

    public int getUpdatableMemoryAreaSize() {
        return mMemoryLocationProvider.getUpdateableMemoryAreaSize();
    }

    public MemoryLocationProvider getMemoryProvider() {
        return mMemoryLocationProvider;
    }

    public ByteBuffer getUpdatedMemoryArea() {
        return mUpdatedMemoryArea;
    }

    public UpdateNFCMemory getUpdateNFCMemory() {
        return mUpdateNFCMemory;
    }

}
