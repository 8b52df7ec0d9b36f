/*
 * Reads message 00 fields from fixed character offsets in the sentence and returns most of them as
 * raw substrings, with no hex conversion. Checksum walking is off, so a short sentence fails only
 * when a getter's substring runs past its end; every getter works once the sentence has at least
 * 30 characters.
 */
package EvmeMex.oceanprotocol.parser.parsers;

import EvmeMex.oceanprotocol.parser.MessageParser;
import EvmeMex.oceanprotocol.parser.messages.Message00;

public class Message00Parser extends MessageParser implements Message00
{
	// **********
	//  fields
	// **********
	private static final int MESSAGE_LENGTH = 32;

	/**
	 * Offsets index characters, not bytes: name 4–11, serial 12–19 with the short serial 14–18
	 * inside it, bootloader 20–21, version 22–27 and flags 28–29.
	 */
	private static final int PRODUCT_NAME_START    =  4;
	private static final int PRODUCT_NAME_LENGTH   =  8;
	private static final int PRODUCT_SERIAL_START  = 12;
	private static final int PRODUCT_SERIAL_LENGTH =  8;
	private static final int APPLICATION_VERSION_MAJOR_START   = 20+2;
	private static final int APPLICATION_VERSION_MAJOR_LENGTH  =  2;
	private static final int APPLICATION_VERSION_MINOR_START   = 24;
	private static final int APPLICATION_VERSION_MINOR_LENGTH  =  2;
	private static final int APPLICATION_VERSION_BUGFIX_START  = 28-2;
	private static final int APPLICATION_VERSION_BUGFIX_LENGTH =  2;
	private static final int CONFIGURATION_FLAGS_START  = 28;
	private static final int CONFIGURATION_FLAGS_LENGTH =  2;
	private static final int PRODUCT_SERIAL_SHORT_START  = 14;
	private static final int PRODUCT_SERIAL_SHORT_LENGTH =  5;
	private static final int BOOTLOADER_START   = 16+4;
	private static final int BOOTLOADER_LENGTH  =  2;

	// **************
	//  constructor
	// **************
	public Message00Parser(String sentence)
	{
		super(sentence, MESSAGE_LENGTH, false);
	}

	// ******************
	//  public functions
	// ******************


	public boolean isAisDisabled()
	{
		int flags = toByte(message.substring(CONFIGURATION_FLAGS_START, CONFIGURATION_FLAGS_START + CONFIGURATION_FLAGS_LENGTH));
		// Bit 0x80 of the flags byte marks AIS as disabled: "80" or "C1" gives true, and "7F"
		// gives false.
		return (flags & 0x80) == 0x80;
	}

	public String getProductName()
	{
		// Trimming drops padding spaces around the eight-character name.
		return message.substring(PRODUCT_NAME_START, PRODUCT_NAME_START + PRODUCT_NAME_LENGTH).trim();
	}

	public String getBootLoaderVersion()
	{
		// Returned as two raw characters, not as a number.
		return message.substring(BOOTLOADER_START, BOOTLOADER_START + BOOTLOADER_LENGTH);
	}

	public String getSoftwareVersion()
	{
		String major = message.substring(APPLICATION_VERSION_MAJOR_START, APPLICATION_VERSION_MAJOR_START + APPLICATION_VERSION_MAJOR_LENGTH);
		String minor = message.substring(APPLICATION_VERSION_MINOR_START, APPLICATION_VERSION_MINOR_START + APPLICATION_VERSION_MINOR_LENGTH);
		String bugfix = message.substring(APPLICATION_VERSION_BUGFIX_START, APPLICATION_VERSION_BUGFIX_START + APPLICATION_VERSION_BUGFIX_LENGTH);
		// The parts stay as the sentence's characters, so "01", "02" and "0A" format as
		// "01.02.0A".
		return String.format("%s.%s.%s", major, minor, bugfix);
	}

	public String getSerialNumber()
	{
		return message.substring(PRODUCT_SERIAL_START, PRODUCT_SERIAL_START + PRODUCT_SERIAL_LENGTH);
	}

	public String getShortSerialNumber()
	{
		return message.substring(PRODUCT_SERIAL_SHORT_START, PRODUCT_SERIAL_SHORT_START + PRODUCT_SERIAL_SHORT_LENGTH);
	}
}
