/*
 * Empty marker interface for message 02; it declares no methods.
 */
package EvmeMex.oceanprotocol.parser.messages;

public interface Message02
{
}
