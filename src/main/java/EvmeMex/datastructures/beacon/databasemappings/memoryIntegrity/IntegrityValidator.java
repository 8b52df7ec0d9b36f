/*
 * Holds the reasons that M200MemoryIntegrityHelper.validateIntegrityAndRebuild reports when an
 * input value or a field of the memory image fails a check or is reset.
 */
package EvmeMex.datastructures.beacon.databasemappings.memoryIntegrity;

public interface IntegrityValidator {
	enum CorruptionReason {
		NVM_EMPTY_MEMORY_AREA,
		DATABASE_CORRUPTION_GENERAL,
		NVM_INVALID_MMSI,
		NVM_INVALID_GROUP_MMSI,
		NVM_INVALID_UNIQUE_ID,
		NVM_FAILED_TO_REBUILD_UNIQUE_ID,
		NVM_INVALID_PRODUCTION_FLAGS,
		NVM_INVALID_STD_CONFIG_FLAGS,
		NVM_INVALID_BATTERY_EXPIRY_MONTH,
		NVM_INVALID_BATTERY_EXPIRY_YEAR,

		UPDATED_INVALID_MAGIC,
		UPDATED_CORRUPT_MMSI,
		UPDATED_CORRUPT_GROUP_MMSI,
		UPDATED_INVALID_EXPIRY_MONTH,
		UPDATED_INVALID_EXPIRY_YEAR,
		UPDATED_FIELD_NOT_FF
	}
}
