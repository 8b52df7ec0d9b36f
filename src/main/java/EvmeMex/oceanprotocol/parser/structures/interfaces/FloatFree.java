/*
 * Float-free flag, implemented by the user callsign and user serial templates.
 */
package EvmeMex.oceanprotocol.parser.structures.interfaces;

public interface FloatFree {
    boolean getIsFloatFree();
}
