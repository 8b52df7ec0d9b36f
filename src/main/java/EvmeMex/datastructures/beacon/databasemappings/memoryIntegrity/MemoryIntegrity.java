/*
 * Contract for a layout-specific checker that is given a memory image buffer, validates it against
 * database and settings values and returns the reasons found; M200MemoryIntegrityHelper also
 * corrects the buffer in place.
 */
package EvmeMex.datastructures.beacon.databasemappings.memoryIntegrity;

import EvmeMex.datastructures.beacon.databasemappings.memoryIntegrity.IntegrityValidator.CorruptionReason;

import java.nio.ByteBuffer;
import java.util.Set;

public interface MemoryIntegrity {
	void setUpdatableMemoryArea(ByteBuffer updatableMemoryArea);
	Set<CorruptionReason> validateIntegrityAndRebuild(
			String productSerial,
			int mmsiFromDatabase,
			String mmsi1FromDatabase,
			int existingUniqueId,
			int productionFlagsFromDatabase,
			int stdConfigFlagsFromSettings,
			int batteryExpiryMonthFromDatabase,
			int batteryExpiryYearFromDatabase);
}
