/*
 * Parses a field/value response laid out as text, ':', field, '=', value, then a two-digit hex
 * error code; the whole sentence length goes to the base class.
 */
package EvmeMex.oceanprotocol.parser.parsers;

import EvmeMex.oceanprotocol.parser.MessageParser;
import EvmeMex.oceanprotocol.parser.messages.Message10;

public class Message10Parser extends MessageParser implements Message10
{
	// **********
	//  fields
	// **********
	private static final int ERROR_LENGTH = 2;


	// **************
	//  constructor
	// **************

	public Message10Parser(String sentence)
	{
		super(sentence, sentence.length(), false);
	}

	// ******************
	//  public functions
	// ******************

	@Override
	public String getField()
	{
		return message.substring(message.indexOf(":") + 1, message.indexOf("=")).trim();
	}

	@Override
	public String getValue()
	{
		if (isArrayValue())
		{
			// For an array value such as "X:NAME=[03]ABC1A", the value is the text after the first
			// ']' and before the error code, which gives "ABC".
			return message.substring(message.indexOf("]") + 1, message.length() - ERROR_LENGTH).trim();
		}
		return message.substring(message.indexOf("=") + 1, message.length() - ERROR_LENGTH).trim();
	}

	public boolean isArrayValue()
	{
		return message.matches(".*\\=\\[\\d\\d\\].*");
	}

	@Override
	public int getError()
	{
		// The last two characters are hex, so "1A" gives 26.
		return toInt(message.substring(message.length() - ERROR_LENGTH));
	}
}
