/*
 * Implemented by MessageTemplate41UserCallsign and, through it, by its long-callsign subclass.
 */
package EvmeMex.oceanprotocol.parser.structures.interfaces;

public interface Callsign {
    String getCallsign();
}
