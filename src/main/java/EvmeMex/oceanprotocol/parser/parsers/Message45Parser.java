/*
 * Message 45 parser that forwards its sentence to MessageGeneralResponseParser and adds no
 * behaviour.
 */
package EvmeMex.oceanprotocol.parser.parsers;

public class Message45Parser extends MessageGeneralResponseParser{
    private static final int ERROR_LENGTH = 2;

    public Message45Parser(String sentence)
    {
        super(sentence);
    }
}
