package EvmeMex.oceanprotocol.factories;

/**
 *
 * Root Message Factory.
 * All message factories are sub classes of this super class.
 * All Factory Methods are static
 */
public class MessageFactory {


    /**
     * Returns the message preamble for all messages
     * @return String Preamble formed as per protocol
     */
    static String getMessagePreamble(String message_type){
        // For example, "45" gives "&45:".
        return String.format("&%s:",message_type);
    }

}
