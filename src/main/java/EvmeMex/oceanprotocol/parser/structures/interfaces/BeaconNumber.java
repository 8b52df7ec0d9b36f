/*
 * Returns a beacon number without needing the product as input.
 */
package EvmeMex.oceanprotocol.parser.structures.interfaces;

public interface BeaconNumber {
    int getBeaconNumber();
}
