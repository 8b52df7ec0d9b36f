/*
 * Beacon number that depends on the product; MessageTemplate50RLSMMSI returns 0 for PLB.
 */
package EvmeMex.oceanprotocol.parser.structures.interfaces;

import EvmeMex.oceanprotocol.parser.helpers.Product;

public interface BeaconNumberForProduct {
    int getBeaconNumber(Product product);
}
