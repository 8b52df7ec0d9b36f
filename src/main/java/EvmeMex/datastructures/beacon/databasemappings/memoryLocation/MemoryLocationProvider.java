package EvmeMex.datastructures.beacon.databasemappings.memoryLocation;

/**
 * Maps named fields of a product's updateable memory region to addresses, offsets and default
 * values. In the implementations here, unknown names give -1 from the location methods but throw
 * from getDefaultValue.
 */
public interface MemoryLocationProvider {
    String UPDATE_MAGIC = "updateMagic";
    /**
     * Only the PLB3 layout defines this field.
     */
    String PACKING_COMPLETE_FLAG = "packingCompleteFlag";
    String UPDATE_UNIQUE_ID = "updateUniqueId";
    String UPDATE_MMSI = "updateMmsi";
    String UPDATE_GROUP_MMSI = "updateGroupMmsi";
    String UPDATE_BATT_EXP_MONTH = "updateBattExpMonth";
    String UPDATE_BATT_EXP_YEAR = "updateBattExpYear";
    /**
     * Product name and serial locations are absolute and lie outside the updateable region. They
     * therefore have no zero-based offset and no default.
     */
    String PRODUCT_NAME_LOCATION = "productName";
    String PRODUCT_SERIAL_LOCATION = "productSerial";
    String UPDATE_BATT_MAN_MONTH = "updateBattManMonth";
    String UPDATE_BATT_MAN_YEAR = "updateBattManYear";
    String UPDATE_PROD_FLAGS = "updateProdFlags";
    String UPDATE_STD_CONFIG_FLAGS = "updateStdConfigFlags";

    /**
     * Gets the memory location of the given field name.
     * @param fieldName The name of the field
     * @return The location in memory
     */
    int getMemoryLocation(String fieldName);

    /**
     * Get the next following memory field offset from the start of the given input field
     * @param fieldName The name of the field
     * @return The zero based offset of the following field, or the updateable memory area size for the last field
     */
    int getNextFieldOffset(String fieldName);

    /**
     * Gets the product Name
     * @return The name of the product
     */
    String getProductName();

    /**
     * Get the magic number for the product if it has one.
     * @return The magic number if defined
     */
    int getMagicNumber();

    /**
     * Get the memory location zero offset from the start of the updateable memory space.
     * @param fieldName The field name
     * @return The memory offset
     */
    int getZeroBasedMemoryLocation(String fieldName);

    /**
     * Get the default value of the field. Throws an illegal argument exception if the field is not defined
     * @param fieldName The field name
     * @return The default value
     */
    int getDefaultValue(String fieldName);

    /**
     * Get the base address for the updatable memory region
     * @return The base address
     */
    int getBaseAddress();

    /**
     * Get the number of characters in the product name
     * @return The number of characters
     */
    int getProductNameLength();

    /**
     * Get the number of characters in the serial number
     * @return The number of characters
     */
    int getSerialNumberLength();

    /**
     * Get the size of the updateable memory area size
     * @return The updateable memory area size in bytes
     */
    int getUpdateableMemoryAreaSize();
}
