/*
 * MMSI as a digit string; MessageTemplate50RLSMMSI pads it to six digits.
 */
package EvmeMex.oceanprotocol.parser.structures.interfaces;

public interface Mmsi {
    String getMMSI();
}
