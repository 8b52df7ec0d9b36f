/*
 * Exposes an aircraft address string from a decoded template.
 */
package EvmeMex.oceanprotocol.parser.structures.interfaces;

public interface StandardLocationAirCraftAddress {
    String getAirCraftAddress();
}
