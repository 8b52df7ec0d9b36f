/*
 * Joins the serial and float-free getters in a single contract.
 */
package EvmeMex.oceanprotocol.parser.structures.interfaces;

public interface SerialAndFloatFree {
    String getSerial();

    boolean getIsFloatFree();
}
