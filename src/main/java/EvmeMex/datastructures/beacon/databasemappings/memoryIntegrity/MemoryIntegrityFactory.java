/*
 * Chooses an integrity helper by exact, case-sensitive product name and hands it the shared
 * memory-location provider and buffer. Two names map to the same helper. Any other string fails
 * fast rather than returning a default helper.
 */
package EvmeMex.datastructures.beacon.databasemappings.memoryIntegrity;

import EvmeMex.datastructures.beacon.databasemappings.memoryLocation.MemoryLocationProvider;

import java.nio.ByteBuffer;

/**
 * Factory for creating memory integrity verification helpers based on product type.
 */
public class MemoryIntegrityFactory {

    public static MemoryIntegrity createMemoryIntegrityVerifier(
            String product,
            MemoryLocationProvider memoryLocationProvider,
            ByteBuffer updatedMemoryArea) {

        return switch (product) {
            case "Pathfinder AIS SART", "S200" ->
                    new Plb3MemoryIntegrityHelper(memoryLocationProvider, updatedMemoryArea);
            case "M200" ->
                    new M200MemoryIntegrityHelper(memoryLocationProvider, updatedMemoryArea);
            case "MOB2" ->
                    new Mob2MemoryIntegrityHelper(memoryLocationProvider, updatedMemoryArea);
            // A null product throws NullPointerException from the string switch before any case is
            // tried, instead of reaching this branch.
            default ->
                    throw new IllegalArgumentException("Unknown product: " + product);
        };
    }
}
