/*
 * Maps an exact, case-sensitive product name to its memory layout helper. "S200" and "Pathfinder
 * AIS SART" share the PLB3 layout, any other name throws IllegalArgumentException, and a null name
 * throws NullPointerException from the string switch.
 */
package EvmeMex.datastructures.beacon.databasemappings.memoryLocation;

public class MemoryLocationFactory {
    public static MemoryLocationProvider getMemoryLocationProvider(String productName) {
        return switch (productName) {
            case "MOB2" -> new Mob2GenerationMemoryLocationHelper(productName);
            case "S200", "Pathfinder AIS SART" -> new PLB3GenerationMemoryLocationHelper(productName);
            case "M200" -> new M200GenerationMemoryLocationHelper(productName);
            default -> throw new IllegalArgumentException("Unknown product: " + productName);
        };
    }
}
