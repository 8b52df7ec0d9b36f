/*
 * Message 32 parser that forwards its sentence to MessageGeneralResponseParser and adds no
 * behaviour.
 */
package EvmeMex.oceanprotocol.parser.parsers;

import EvmeMex.oceanprotocol.parser.messages.GeneralMessageResponse;

public class Message32Parser extends MessageGeneralResponseParser implements GeneralMessageResponse {
	public Message32Parser(String sentence)
	{
		super(sentence);
	}
}
