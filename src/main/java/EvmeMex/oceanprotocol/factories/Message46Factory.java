package EvmeMex.oceanprotocol.factories;

public class Message46Factory extends MessageFactory {

    /**
     * Generates message type 46
     * @return String Encoding of message to be sent to device
     *
     */
    public static String Generate(){
        // Produces "&46:\r\n".
        return String.format("%s%s%s",getMessagePreamble(CommonStrings.MESSAGE_TYPE_46), CommonStrings.CARRIAGE_RETURN,CommonStrings.LINEFEED);
    }
}
