/*
 * Exposes a national serial string from a decoded template.
 */
package EvmeMex.oceanprotocol.parser.structures.interfaces;

public interface NationalLocation {
    String getNationalSerial();
}
