/*
 * Product-dependent beacon type; MessageTemplate51RLSSerial can report ELT only for PLB products.
 */
package EvmeMex.oceanprotocol.parser.structures.interfaces;

import EvmeMex.oceanprotocol.parser.helpers.BeaconTypeEnum;
import EvmeMex.oceanprotocol.parser.helpers.Product;

public interface BeaconType {
    BeaconTypeEnum getBeaconType(Product product);
}
