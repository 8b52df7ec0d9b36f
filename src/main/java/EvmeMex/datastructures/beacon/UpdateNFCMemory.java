package EvmeMex.datastructures.beacon;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The overall structure of a {@code UpdateNFCMemory} is a map that has keys consisting of integer numbers and
 * values of hex strings.  The integer keys represent the starting index of writing to memory.  The values
 * are the hex strings to be written at the associated block id integer keys.
 */
public class UpdateNFCMemory {

    /**
     * Keyed by block id, so writing the same block twice keeps only the last value. HashMap order
     * is unspecified; getDataArray and getOffsetArray line up index by index only while the map is
     * unchanged between the two calls.
     */
    private Map<Integer, String> dataMap = new HashMap<>();

    /**
     * Values added here are byte-swapped before storing; readData stores them as given.
     */
    public void addData(String value, int blockId) {
        // Swap the byte order before adding the value to the table
        value = swapByteOrder(value);
        dataMap.put(blockId, value);
    }

    // Store data in the dataMap without swapping the byte order
    public void readData(String value, int blockId) {

        dataMap.put(blockId, value);

    }

    public String[] getDataArray() {
        return dataMap.values().toArray(new String[0]);
    }

    public int[] getOffsetArray() {
        return dataMap.keySet().stream().mapToInt(Integer::intValue).toArray();
    }

    public Iterator<Map.Entry<Integer, String>> getIterator() {
        return dataMap.entrySet().iterator();
    }

    // Helper method to swap the byte order of a hex String
    public static String swapByteOrder(String hexString) {
        // Reverses the order of two-character pairs: "A1B2C3" becomes "C3B2A1". An empty string
        // returns empty.
        if (hexString.length() % 2 != 0) {
            throw new IllegalArgumentException("Hex string length must be even");
        }
        StringBuilder swappedHex = new StringBuilder();
        for (int i = hexString.length(); i > 0; i -= 2) {
            swappedHex.append(hexString, i - 2, i);
        }
        return swappedHex.toString();
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<Integer, String> getDataMap() {
        return dataMap;
    }
}
