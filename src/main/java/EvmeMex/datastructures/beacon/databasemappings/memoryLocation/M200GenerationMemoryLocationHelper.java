/*
 * Reuses the MOB2 memory layout, lookups and magic number unchanged, and overrides only the
 * default values. These match the parent's defaults except that the standard config flags default
 * to 0x1B instead of 0x19.
 */
package EvmeMex.datastructures.beacon.databasemappings.memoryLocation;

public class M200GenerationMemoryLocationHelper extends Mob2GenerationMemoryLocationHelper implements MemoryLocationProvider{

    public M200GenerationMemoryLocationHelper(String productName) {
        // The parent fills its field map only for the names "MOB2" or "M200", so any other name
        // makes every getMemoryLocation call return -1.
        super(productName);
    }

    @Override
    public int getDefaultValue(String fieldName) {
        return switch (fieldName) {
            case UPDATE_MAGIC -> 0x1F693C5A;
            case UPDATE_UNIQUE_ID, UPDATE_MMSI, UPDATE_GROUP_MMSI -> 0xFFFFFFFF;
            case UPDATE_BATT_EXP_MONTH -> 0x01;
            case UPDATE_BATT_EXP_YEAR -> 0x1E;
            case UPDATE_BATT_MAN_MONTH, UPDATE_BATT_MAN_YEAR -> 0xFF;
            case UPDATE_PROD_FLAGS -> 11;
            case UPDATE_STD_CONFIG_FLAGS -> 0x1B;
            default -> throw new IllegalArgumentException("No default defined for field " + fieldName);
        };
    }
}
