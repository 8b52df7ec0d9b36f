/*
 * Accepts a provider and buffer but keeps neither. Setting a new memory area has no effect, and
 * validation returns null rather than a set. Callers given this helper by the factory, for its two
 * product names, get null back and must handle it before iterating reasons.
 */
package EvmeMex.datastructures.beacon.databasemappings.memoryIntegrity;

import EvmeMex.datastructures.beacon.databasemappings.memoryLocation.MemoryLocationProvider;

import java.nio.ByteBuffer;
import java.util.Set;

public class Plb3MemoryIntegrityHelper implements MemoryIntegrity
{
	public Plb3MemoryIntegrityHelper(MemoryLocationProvider memoryLocationProvider,
					 ByteBuffer updatedMemoryArea)
	{
	}

	@Override
	public void setUpdatableMemoryArea(ByteBuffer updatedMemoryArea)
	{

	}

	@Override
	public Set<IntegrityValidator.CorruptionReason> validateIntegrityAndRebuild(String serialNumber,
										    int mmsi,
										    String groupMmsi,
										    int uniqueId,
										    int productionFlags,
										    int stdConfigFlags,
										    int batteryExpiryMonth,
										    int batteryExpiryYear)
	{
		return null;
	}
}
