/*
 * Message 11 parser that forwards its sentence to MessageGeneralResponseParser and adds no
 * behaviour.
 */
package EvmeMex.oceanprotocol.parser.parsers;

import EvmeMex.oceanprotocol.parser.messages.GeneralMessageResponse;

public class Message11Parser extends MessageGeneralResponseParser implements GeneralMessageResponse
{
	public Message11Parser(String sentence)
	{
		super(sentence);
	}
}
