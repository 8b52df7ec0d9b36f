package EvmeMex.oceanprotocol.parser;

import EvmeMex.oceanprotocol.parser.parsers.Message00Parser;
import EvmeMex.oceanprotocol.parser.parsers.Message10Parser;
import EvmeMex.oceanprotocol.parser.parsers.Message32Parser;
import EvmeMex.oceanprotocol.parser.parsers.Message45Parser;
import EvmeMex.oceanprotocol.parser.parsers.Message46Parser;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * Maps "Mxx" id strings to parser classes and builds parsers by reflection through their single
 * String constructor.
 */
public class MessageParserFactory
{

	// **********
	//  fields
	// **********

	HashMap<String, Class<? extends MessageParser>> parsers = new HashMap<String, Class<? extends MessageParser>>();

	// **************
	//  constructor
	// **************

	public MessageParserFactory()
	{
		// Registers the default ids, so a new factory parses them without further setup.
		this.resetParsers();
	}

	// ******************
	//  public functions
	// ******************

	/**
	 * Create a parser for the message type contained in the sentence
	 */
	public MessageParser createParserWithMessageType(String sentence) throws Exception
	{
		// The key is built like MessageId.parseStr, so registered keys must include the "M" prefix
		// and match case.
		String message = MessageId.parseStr(sentence);

		if (!this.hasParser(message))
		{
			// Unknown ids fail here, before any reflection is attempted.
			throw new UnsupportedOperationException(
					String.format("Parser for messageType '%s' not found", message)
			);
		}

		// parameter type of the parser constructor
		Class<?> cls = sentence.getClass();

		try
		{
			Constructor<?> ctor = this.parsers.get(message).getConstructor(cls);
			Object object = ctor.newInstance(sentence);
			// Registration takes a raw Class, so a class that is not a MessageParser fails here
			// with an uncaught ClassCastException.
			return (MessageParser) object;
		}
		catch (NoSuchMethodException e)
		{
			throw new IllegalStateException(
					String.format("Constructor with %s parameter not found", cls.getName()), e
			);
		}
		catch (InstantiationException e)
		{
			throw new IllegalStateException("Unable to instantiate parser", e);
		}
		catch (IllegalAccessException e)
		{
			throw new IllegalStateException("Unable to access parser", e);
		}
		catch (InvocationTargetException e)
		{
			// Wraps whatever the parser constructor threw, for example
			// StringIndexOutOfBoundsException on a short sentence.
			throw new IllegalStateException("Unable to invoke parser constructor", e);
		}
	}

	/**
	 * returns true if a parser has been registered for the message type
	 *
	 * @param messageType message type
	 *
	 * @return Boolean
	 */
	private boolean hasParser(String messageType)
	{

		return this.parsers.containsKey(messageType);
	}

	/**
	 * Resets parsers
	 */
	public void resetParsers()
	{
		// Only puts entries, so ids registered under other keys survive a reset; a put on an
		// existing key replaces its class.
		this.registerParserWithType("M00", Message00Parser.class);
		this.registerParserWithType("M10", Message10Parser.class);
		this.registerParserWithType("M06", Message00Parser.class);
		this.registerParserWithType("M11", Message00Parser.class);
		this.registerParserWithType("M12", Message00Parser.class);
		this.registerParserWithType("M32", Message32Parser.class);
		this.registerParserWithType("M46", Message46Parser.class);
		this.registerParserWithType("M45", Message45Parser.class);
	}

	/**
	 * Register a new parser, classes must extend MessageParser and contain a constructor accepting a String parameter
	 * Example use:
	 * <p/>
	 * registerParserWithType("ABC", ABCParser.class);
	 *
	 * @param messageType MessageId id used to indicate message
	 * @param cls         class that extends MessageParser and contains the constructor
	 */
	public void registerParserWithType(String messageType, Class cls)
	{
		try
		{
			// Checks for the String constructor up front, so a bad class fails at registration
			// instead of at parse time.
			cls.getConstructor(String.class);

			this.parsers.put(messageType, cls);
		}
		catch (SecurityException e)
		{
			throw new IllegalArgumentException("Unable to register parser due security violation", e);
		}
		catch (NoSuchMethodException e)
		{
			throw new IllegalArgumentException(
					"Required constructors not found; " +
							"SentenceParser(String), " +
							"SentenceParser(TalkerId)", e
			);
		}
	}

	/**
	 * Unregisters a parser with a message type
	 *
	 * @param messageType message type
	 */
	public void unregisterParserWithType(String messageType)
	{
		// Removing an id that was never registered does nothing.
		this.parsers.remove(messageType);
	}
}
