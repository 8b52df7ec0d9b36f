/*
 * Contract for any parsed message: it supplies its message identifier string.
 */
package EvmeMex.oceanprotocol.parser.messages;

public interface Message
{
	String getMessageId();
}
