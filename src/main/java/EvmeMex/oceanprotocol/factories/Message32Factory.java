package EvmeMex.oceanprotocol.factories;

public class Message32Factory extends MessageFactory {

    /**
     * Generates message type 32
     * @return String Encoding of message to be sent to device
     *
     */
    public static String Generate(){
        // Produces "&32:\r\n".
        return String.format("%s%s%s",getMessagePreamble(CommonStrings.MESSAGE_TYPE_32),CommonStrings.CARRIAGE_RETURN,CommonStrings.LINEFEED);
    }
}
