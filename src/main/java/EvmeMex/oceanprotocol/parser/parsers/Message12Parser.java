/*
 * Message 12 parser that forwards its sentence to MessageGeneralResponseParser and adds no
 * behaviour.
 */
package EvmeMex.oceanprotocol.parser.parsers;

import EvmeMex.oceanprotocol.parser.messages.GeneralMessageResponse;

public class Message12Parser extends MessageGeneralResponseParser implements GeneralMessageResponse {
	public Message12Parser(String sentence)
	{
		super(sentence);
	}
}
