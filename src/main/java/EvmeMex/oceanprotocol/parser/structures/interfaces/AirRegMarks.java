/*
 * Exposes the aircraft registration marks of a decoded template as a string.
 */
package EvmeMex.oceanprotocol.parser.structures.interfaces;

public interface AirRegMarks {
    String getAirRegistrationMarks();
}
