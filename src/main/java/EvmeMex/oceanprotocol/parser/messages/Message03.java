/*
 * Marker for message 03 that inherits only the error code and error text accessors.
 */
package EvmeMex.oceanprotocol.parser.messages;

public interface Message03 extends GeneralMessageResponse
{
}
