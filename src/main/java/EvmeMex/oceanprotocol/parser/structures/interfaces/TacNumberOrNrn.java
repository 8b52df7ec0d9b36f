/*
 * TAC or NRN as a string; the RLS template formats a 10-bit value.
 */
package EvmeMex.oceanprotocol.parser.structures.interfaces;

public interface TacNumberOrNrn {
    String getTacOrNrn();
}
