/*
 * Empty marker interface for message 05; it declares no methods.
 */
package EvmeMex.oceanprotocol.parser.messages;

public interface Message05
{
}
