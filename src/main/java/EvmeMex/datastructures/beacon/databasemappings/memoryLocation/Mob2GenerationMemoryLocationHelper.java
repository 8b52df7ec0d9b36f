/*
 * Describes the MOB2 and M200 updateable memory block: ten fields packed back to back from
 * location 228, with each absolute address 151 higher. The constructor turns the chained location
 * constants into a map of absolute addresses for getMemoryLocation. Zero-based offsets, next-field
 * offsets and the area size are computed straight from the constants, so a field's width is
 * getNextFieldOffset minus getZeroBasedMemoryLocation. Unknown fields give -1 from the lookups and
 * an exception from getDefaultValue.
 */
package EvmeMex.datastructures.beacon.databasemappings.memoryLocation;

import java.util.HashMap;
import java.util.Map;

public class Mob2GenerationMemoryLocationHelper implements MemoryLocationProvider {
    /**
     * The locations below are chained, so inserting or resizing one field shifts all later ones.
     * Magic and the three ID fields take four bytes each, and the rest take one byte each.
     */
    private static final int BASE_MEMORY_LOCATION = 228;
    private static final int MEMORY_START_OFFSET = 151;
    private static final int UPDATE_MAGIC_MEMORY_LOCATION = BASE_MEMORY_LOCATION;
    private static final int UPDATE_UNIQUE_ID_MEMORY_LOCATION = BASE_MEMORY_LOCATION + 4;
    private static final int UPDATE_MMSI_MEMORY_LOCATION = UPDATE_UNIQUE_ID_MEMORY_LOCATION + 4;
    private static final int UPDATE_GROUP_MMSI_MEMORY_LOCATION = UPDATE_MMSI_MEMORY_LOCATION + 4;
    private static final int UPDATE_BATT_EXP_MONTH_MEMORY_LOCATION = UPDATE_GROUP_MMSI_MEMORY_LOCATION + 4;
    private static final int UPDATE_BATT_EXP_YEAR_MEMORY_LOCATION = UPDATE_BATT_EXP_MONTH_MEMORY_LOCATION + 1;
    private static final int UPDATE_BATT_MAN_MONTH_MEMORY_LOCATION = UPDATE_BATT_EXP_YEAR_MEMORY_LOCATION + 1;
    private static final int UPDATE_BATT_MAN_YEAR_MEMORY_LOCATION = UPDATE_BATT_MAN_MONTH_MEMORY_LOCATION + 1;
    private static final int UPDATE_PROD_FLAGS_MEMORY_LOCATION = UPDATE_BATT_MAN_YEAR_MEMORY_LOCATION + 1;
    private static final int UPDATE_STD_CONFIG_FLAGS_MEMORY_LOCATION = UPDATE_PROD_FLAGS_MEMORY_LOCATION + 1;
    /**
     * The product serial and name locations are stored as given, without MEMORY_START_OFFSET
     * added, unlike the update fields.
     */
    private static final int PRODUCT_SERIAL_MEMORY_LOCATION = 156;
    private static final int PRODUCT_NAME_MEMORY_LOCATION = 183;


    private final String productName;
    /**
     * Maps a field name to its absolute address, for example UPDATE_MMSI to 236 + 151 = 387. The
     * map stays empty unless the product name is MOB2 or M200.
     */
    private final Map<String, Integer> fieldMemoryMap;

    public Mob2GenerationMemoryLocationHelper(String productName) {
        this.productName = productName;
        fieldMemoryMap = new HashMap<>();

        if (productName.equals("MOB2") || productName.equals("M200")) {
            fieldMemoryMap.put(UPDATE_MAGIC, UPDATE_MAGIC_MEMORY_LOCATION + MEMORY_START_OFFSET);
            fieldMemoryMap.put(UPDATE_UNIQUE_ID, UPDATE_UNIQUE_ID_MEMORY_LOCATION + MEMORY_START_OFFSET);
            fieldMemoryMap.put(UPDATE_MMSI, UPDATE_MMSI_MEMORY_LOCATION + MEMORY_START_OFFSET);
            fieldMemoryMap.put(UPDATE_GROUP_MMSI, UPDATE_GROUP_MMSI_MEMORY_LOCATION + MEMORY_START_OFFSET);
            fieldMemoryMap.put(UPDATE_BATT_EXP_MONTH, UPDATE_BATT_EXP_MONTH_MEMORY_LOCATION + MEMORY_START_OFFSET);
            fieldMemoryMap.put(UPDATE_BATT_EXP_YEAR, UPDATE_BATT_EXP_YEAR_MEMORY_LOCATION + MEMORY_START_OFFSET);
            fieldMemoryMap.put(UPDATE_BATT_MAN_MONTH, UPDATE_BATT_MAN_MONTH_MEMORY_LOCATION + MEMORY_START_OFFSET);
            fieldMemoryMap.put(UPDATE_BATT_MAN_YEAR, UPDATE_BATT_MAN_YEAR_MEMORY_LOCATION + MEMORY_START_OFFSET);
            fieldMemoryMap.put(UPDATE_PROD_FLAGS, UPDATE_PROD_FLAGS_MEMORY_LOCATION + MEMORY_START_OFFSET);
            fieldMemoryMap.put(UPDATE_STD_CONFIG_FLAGS, UPDATE_STD_CONFIG_FLAGS_MEMORY_LOCATION + MEMORY_START_OFFSET);
            fieldMemoryMap.put(PRODUCT_NAME_LOCATION, PRODUCT_NAME_MEMORY_LOCATION);
            fieldMemoryMap.put(PRODUCT_SERIAL_LOCATION, PRODUCT_SERIAL_MEMORY_LOCATION);
        }
    }

    @Override
    public int getMemoryLocation(String fieldName) {
        // Unknown names, and every name when the map is empty, print to stderr and return -1
        // rather than throwing, so callers must check for -1.
        if (fieldMemoryMap.containsKey(fieldName)) {
            return fieldMemoryMap.get(fieldName);
        } else {
            System.err.println("Error: Field '" + fieldName + "' not found for product '" + productName + "'.");
            return -1;
        }
    }

    @Override
    public String getProductName(){
        return productName;
    }

    @Override
    public int getMagicNumber() {
        if(productName.equals("MOB2") || productName.equals("M200")) {
            // This is the same constant as the UPDATE_MAGIC default. It is returned only for MOB2
            // and M200; any other name gives 0.
            return 0x1F693C5A;
        }else {
            return 0;
        }
    }

    @Override
    public int getZeroBasedMemoryLocation(String fieldName) {
        // Product name and serial are absent here, so they return -1 even though getMemoryLocation
        // knows them.
        final Integer location = switch (fieldName) {
            case UPDATE_MAGIC -> UPDATE_MAGIC_MEMORY_LOCATION;
            case UPDATE_MMSI -> UPDATE_MMSI_MEMORY_LOCATION;
            case UPDATE_GROUP_MMSI -> UPDATE_GROUP_MMSI_MEMORY_LOCATION;
            case UPDATE_UNIQUE_ID -> UPDATE_UNIQUE_ID_MEMORY_LOCATION;
            case UPDATE_BATT_EXP_MONTH -> UPDATE_BATT_EXP_MONTH_MEMORY_LOCATION;
            case UPDATE_BATT_EXP_YEAR -> UPDATE_BATT_EXP_YEAR_MEMORY_LOCATION;
            case UPDATE_BATT_MAN_MONTH -> UPDATE_BATT_MAN_MONTH_MEMORY_LOCATION;
            case UPDATE_BATT_MAN_YEAR -> UPDATE_BATT_MAN_YEAR_MEMORY_LOCATION;
            case UPDATE_PROD_FLAGS -> UPDATE_PROD_FLAGS_MEMORY_LOCATION;
            case UPDATE_STD_CONFIG_FLAGS -> UPDATE_STD_CONFIG_FLAGS_MEMORY_LOCATION;
            default -> {
                System.err.println("Error: Field '" + fieldName + "' not recognized.");
                yield null;
            }
        };
        // Subtracting the base gives offsets from 0 for magic up to 21 for the standard config
        // flags.
        return location == null ? -1 : location - BASE_MEMORY_LOCATION;
    }

    @Override
    public int getNextFieldOffset(String fieldName)  {
        // The order must match the layout, since the offset of the field after the given one is
        // returned. For example, UPDATE_MMSI gives 12, the group MMSI offset.
        String[] fieldNames =  {UPDATE_MAGIC, UPDATE_UNIQUE_ID, UPDATE_MMSI, UPDATE_GROUP_MMSI, UPDATE_BATT_EXP_MONTH, UPDATE_BATT_EXP_YEAR, UPDATE_BATT_MAN_MONTH, UPDATE_BATT_MAN_YEAR,
            UPDATE_PROD_FLAGS, UPDATE_STD_CONFIG_FLAGS};
        for (int index = 0; index < fieldNames.length - 1; index++) {
            if (fieldNames[index].equals(fieldName)) {
                return getZeroBasedMemoryLocation(fieldNames[index + 1]);
            }
        }
        // Reached for the last field or for any unknown name, giving the area size of 22.
        return getUpdateableMemoryAreaSize();
    }

    @Override
    public int getDefaultValue(String fieldName) {
        return switch (fieldName) {
            case UPDATE_MAGIC -> 0x1F693C5A;
            // 0xFFFFFFFF is -1 as a Java int, the same value the lookups return for not found.
            case UPDATE_UNIQUE_ID, UPDATE_MMSI, UPDATE_GROUP_MMSI -> 0xFFFFFFFF;
            case UPDATE_BATT_EXP_MONTH -> 0x01;
            case UPDATE_BATT_EXP_YEAR -> 0x1E;
            case UPDATE_BATT_MAN_MONTH, UPDATE_BATT_MAN_YEAR -> 0xFF;
            case UPDATE_PROD_FLAGS -> 11;
            case UPDATE_STD_CONFIG_FLAGS -> 0x19;
            default -> throw new IllegalArgumentException("No default defined for field " + fieldName);
        };
    }

    @Override
    public int getBaseAddress() {
        // 151 + 228 = 379, the absolute address of the magic field.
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

    @Override
    public int getUpdateableMemoryAreaSize() {
        // 249 - 228 + 1 = 22 bytes, because the last field is one byte.
        return UPDATE_STD_CONFIG_FLAGS_MEMORY_LOCATION - UPDATE_MAGIC_MEMORY_LOCATION + 1;
    }
}
