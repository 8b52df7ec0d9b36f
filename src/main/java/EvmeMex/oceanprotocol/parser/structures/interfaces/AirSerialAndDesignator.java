/*
 * Pairs an operator designator with a serial, both as strings.
 */
package EvmeMex.oceanprotocol.parser.structures.interfaces;

public interface AirSerialAndDesignator {
    String getAirOpDesignator();

    String getAirSerial();
}
