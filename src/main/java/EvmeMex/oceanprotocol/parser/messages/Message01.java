/*
 * Empty marker interface for message 01; it declares no methods.
 */
package EvmeMex.oceanprotocol.parser.messages;

public interface Message01
{
}
