/*
 * Base for message parsers: keeps the raw sentence, takes its two-character ID from indices 1–2,
 * and can walk the payload hex pairs. Subclasses pass a length and read fields with substring plus
 * the static hex helpers.
 */
package EvmeMex.oceanprotocol.parser;

import EvmeMex.oceanprotocol.parser.messages.Message;

public class MessageParser implements Message
{
	// **********
	//  fields
	// **********

	public String message;
	private final int length;
	private String messageID;

	// **************
	//  constructor
	// **************

	public MessageParser(String sentence, int length, boolean verifyChecksum)
	{
		// The sentence needs at least three characters, or substring throws.
		this.setMessageID(sentence.substring(MESSAGE_ID_START, MESSAGE_ID_START + MESSAGE_ID_LENGTH));
		this.setMessage(sentence);
		this.length = length;
		if (verifyChecksum)
		{
			this.verifyCheckSum();
		}
	}

	// ******************
	//  public functions
	// ******************

	public static int toByte(String hex)
	{
		// The cast binds before the mask, so only the low eight bits survive as 0–255: "FF" gives
		// 255, and "1FF" also gives 255; non-hex text throws NumberFormatException.
		return  (byte) Integer.parseInt(hex, 16) & 0xFF;
	}

	// **********************
	//  constants and helpers
	// **********************

	public static int MESSAGE_ID_START = 1;
	public static int MESSAGE_ID_LENGTH = 2;
	public static int MESSAGE_PAYLOAD_START = 4;

	public static int[] toByteArray(String message, int count)
	{
		int[] data = new int[count];

		for (int i = 0; i < count; i++)
		{
			// Pairs are read from index 0, not the payload start, so the string needs at least
			// 2*count characters.
			String b = message.substring(i * 2, (i * 2) + 2);
			data[i] = toByte(b);
		}

		return data;
	}

	public String toHex(byte value)
	{
		// A negative byte widens with its sign, so (byte)-1 yields "ffffffff"; output is lowercase
		// and unpadded.
		return Integer.toHexString(value);
	}

	public int toInt(String message)
	{
		return Integer.parseInt(message, 16);
	}

	// ******************
	//  private functions
	// ******************

	// only parses each payload byte; no checksum is compared
	private void verifyCheckSum()
	{
		for (int i = 4; i < length-2; i+=2)
		{
			String pair = this.message.substring(i, i+2);
			int value = toByte(pair);
		}
	}

	private void setMessage(String message)
	{
		this.message = message;
	}

	private void setMessageID(String messageId){
		this.messageID = messageId;
	}
	
	@Override
	public String getMessageId(){
		return messageID;
	}
}
