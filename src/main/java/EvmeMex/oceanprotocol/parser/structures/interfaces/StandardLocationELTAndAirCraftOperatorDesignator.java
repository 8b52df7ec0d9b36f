/*
 * Pairs an aircraft operator designator with an aircraft serial number, both as strings.
 */
package EvmeMex.oceanprotocol.parser.structures.interfaces;

public interface StandardLocationELTAndAirCraftOperatorDesignator {
    String getAirCraftOperatorDesignator();

    String getAirCraftSerialNumber();
}
