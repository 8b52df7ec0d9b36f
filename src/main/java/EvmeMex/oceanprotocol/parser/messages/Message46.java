/*
 * Contract for message 46: TAC number, flags, MID, protocol, and the message template as hex, as
 * raw values, or as a parsed object whose getter may throw.
 */
package EvmeMex.oceanprotocol.parser.messages;

import EvmeMex.oceanprotocol.parser.structures.MessageTemplateParser;

public interface Message46
{
	String getTacNumber();
	String getConfigurationFlags();
	int getMID();
	int getMessageProtocol();
	String getMessageTemplateAsHex();
	int[] getRawMessageTemplate();
	MessageTemplateParser getTemplate() throws Exception;
}
