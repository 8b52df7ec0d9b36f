/*
 * Reads a general error response whose error code is the decimal text from index 4 to the end of
 * the sentence; the error text is always empty.
 */
package EvmeMex.oceanprotocol.parser.parsers;

import EvmeMex.oceanprotocol.parser.MessageParser;
import EvmeMex.oceanprotocol.parser.messages.Message03;

public class Message03Parser extends MessageParser implements Message03
{
	// **********
	//  fields
	// **********
	private static final int MESSAGE_LENGTH = 5;

	private static final int GENERAL_ERROR_START   = 4;

	// **************
	//  constructor
	// **************

	public Message03Parser(String sentence)
	{
		super(sentence, MESSAGE_LENGTH, false);
	}

	@Override
	public int getError()
	{
		// Parsed in base 10, unlike toInt's hex: "12" gives 12, and an empty or non-digit tail
		// throws NumberFormatException.
		return Integer.parseInt(message.substring(GENERAL_ERROR_START));
	}

	@Override
	public String getErrorText()
	{
		return "";
	}

	@Override
	public String getMessageId()
	{
		return null;
	}
}
