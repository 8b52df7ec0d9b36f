/*
 * Describes the S200 and Pathfinder AIS SART updateable block, which starts at location 162 with
 * absolute addresses 151 higher. It holds battery expiry month and year and a packing complete
 * flag, one byte each, then a four-byte magic number. As in the MOB2 helper, the constructor
 * builds a name-to-address map for getMemoryLocation, while zero-based offsets, next-field offsets
 * and the area size come straight from the constants. Unknown fields give -1 from the lookups and
 * an exception from getDefaultValue.
 */
package EvmeMex.datastructures.beacon.databasemappings.memoryLocation;

import java.util.HashMap;
import java.util.Map;

public class PLB3GenerationMemoryLocationHelper implements MemoryLocationProvider {
    private static final int BASE_MEMORY_LOCATION = 162;
    private static final int MEMORY_START_OFFSET = 151;
    private static final int UPDATE_BATT_EXP_MONTH_MEMORY_LOCATION = BASE_MEMORY_LOCATION;
    private static final int UPDATE_BATT_EXP_YEAR_MEMORY_LOCATION = BASE_MEMORY_LOCATION + 1;
    private static final int UPDATE_PACKING_COMPLETE_FLAG_MEMORY_LOCATION = UPDATE_BATT_EXP_YEAR_MEMORY_LOCATION + 1;
    private static final int UPDATE_MAGIC_MEMORY_LOCATION = UPDATE_PACKING_COMPLETE_FLAG_MEMORY_LOCATION + 1;
    private final String mProductName;
    /**
     * Maps a field name to its absolute address, for example UPDATE_MAGIC to 165 + 151 = 316.
     */
    private final Map<String, Integer> mFieldMemoryMap;
    private static final int PRODUCT_NAME_MEMORY_LOCATION = 180;
    /**
     * The product name and serial locations are stored as given, without MEMORY_START_OFFSET
     * added.
     */
    private static final int PRODUCT_SERIAL_MEMORY_LOCATION = 160;


    public PLB3GenerationMemoryLocationHelper(String productName) {
        this.mProductName = productName;
        mFieldMemoryMap = new HashMap<>();
        // Any other product name leaves the map empty, so every getMemoryLocation call returns -1.
        if (productName.equals("S200") || productName.equals("Pathfinder AIS SART")) {
            mFieldMemoryMap.put(UPDATE_BATT_EXP_MONTH, UPDATE_BATT_EXP_MONTH_MEMORY_LOCATION + MEMORY_START_OFFSET);
            mFieldMemoryMap.put(UPDATE_BATT_EXP_YEAR, UPDATE_BATT_EXP_YEAR_MEMORY_LOCATION + MEMORY_START_OFFSET);
            mFieldMemoryMap.put(PACKING_COMPLETE_FLAG, UPDATE_PACKING_COMPLETE_FLAG_MEMORY_LOCATION + MEMORY_START_OFFSET);
            mFieldMemoryMap.put(UPDATE_MAGIC, UPDATE_MAGIC_MEMORY_LOCATION + MEMORY_START_OFFSET);
            mFieldMemoryMap.put(PRODUCT_NAME_LOCATION, PRODUCT_NAME_MEMORY_LOCATION);
            mFieldMemoryMap.put(PRODUCT_SERIAL_LOCATION, PRODUCT_SERIAL_MEMORY_LOCATION);
        }
    }

    @Override
    public int getMemoryLocation(String fieldName) {
        // Unknown names print to stderr and return -1 instead of throwing.
        if (mFieldMemoryMap.containsKey(fieldName)) {
            return mFieldMemoryMap.get(fieldName);
        } else {
            System.err.println("Error: Field '" + fieldName + "' not found for product '" + mProductName + "'.");
            return -1;
        }
    }

    @Override
    public String getProductName(){
        return mProductName;
    }

    @Override
    public int getMagicNumber() {
        if(mProductName.equals("S200") || mProductName.equals("Pathfinder AIS SART")) {
            return 0x1F693C5A;
        }else {
            return 0;
        }
    }

    @Override
    public int getZeroBasedMemoryLocation(String fieldName) {
        final Integer location = switch (fieldName) {
            case UPDATE_BATT_EXP_MONTH -> UPDATE_BATT_EXP_MONTH_MEMORY_LOCATION;
            case UPDATE_BATT_EXP_YEAR -> UPDATE_BATT_EXP_YEAR_MEMORY_LOCATION;
            case PACKING_COMPLETE_FLAG -> UPDATE_PACKING_COMPLETE_FLAG_MEMORY_LOCATION;
            case UPDATE_MAGIC -> UPDATE_MAGIC_MEMORY_LOCATION;
            default -> {
                System.err.println("Error: Field '" + fieldName + "' not recognized.");
                yield null;
            }
        };
        // Offsets run from 0 to 3, with magic at 3. Product name and serial are not covered and
        // give -1.
        return location == null ? -1 : location - BASE_MEMORY_LOCATION;
    }

    @Override
    public int getNextFieldOffset(String fieldName) {
        // Layout order matters because the offset of the following field is returned. For example,
        // PACKING_COMPLETE_FLAG gives 3.
        String[] fieldNames = {UPDATE_BATT_EXP_MONTH, UPDATE_BATT_EXP_YEAR, PACKING_COMPLETE_FLAG, UPDATE_MAGIC};
        for (int index = 0; index < fieldNames.length - 1; index++) {
            if (fieldNames[index].equals(fieldName)) {
                return getZeroBasedMemoryLocation(fieldNames[index + 1]);
            }
        }
        // Reached for UPDATE_MAGIC or for an unknown name, giving the area size of 7.
        return getUpdateableMemoryAreaSize();
    }

    @Override
    public int getDefaultValue(String fieldName) {
        return switch (fieldName) {
            // PACKING_COMPLETE_FLAG has no default and falls through to the exception.
            case UPDATE_BATT_EXP_MONTH, UPDATE_BATT_EXP_YEAR -> 0x00;
            case UPDATE_MAGIC -> 0x1F693C5A;
            default -> throw new IllegalArgumentException("No default defined for field " + fieldName);
        };
    }

    @Override
    public int getBaseAddress() {
        // 151 + 162 = 313, the address of the battery expiry month.
        return MEMORY_START_OFFSET + BASE_MEMORY_LOCATION;
    }

    @Override
    public int getProductNameLength() {
        return 9;
    }

    @Override
    public int getSerialNumberLength() {
        return 9;
    }

    /**
     * Gives 165 - 162 + 4 = 7 bytes.
     */
    @Override
    public int getUpdateableMemoryAreaSize() {
        // the magic number is the last field and takes four bytes
        return UPDATE_MAGIC_MEMORY_LOCATION - UPDATE_BATT_EXP_MONTH_MEMORY_LOCATION + 4;
    }
}
