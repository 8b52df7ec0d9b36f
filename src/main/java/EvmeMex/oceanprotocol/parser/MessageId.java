/*
 * Builds a MessageId by prefixing "M" to the sentence's characters at indices 1–2; valueOf throws
 * IllegalArgumentException for unlisted IDs.
 */
package EvmeMex.oceanprotocol.parser;

public enum MessageId
{
	M00,
	M01,
	M02,
	M05,
	M45,
	M46;

	public static MessageId parse(String message)
	{
		String id = MessageId.parseStr(message);
		return MessageId.valueOf(id);
	}

	public static String parseStr(String message)
	{
		return "M" + message.substring(MessageParser.MESSAGE_ID_START, MessageParser.MESSAGE_ID_START + MessageParser.MESSAGE_ID_LENGTH);
	}
}
