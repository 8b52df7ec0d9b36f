/*
 * Serial as a string; the RLS template pads its 14-bit value to five digits.
 */
package EvmeMex.oceanprotocol.parser.structures.interfaces;

public interface SerialNumber {
    String getSerial();
}
