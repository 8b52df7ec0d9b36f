package EvmeMex.oceanprotocol.factories;

public class Message00Factory extends MessageFactory {

    /**
     * Generates message type 00
     * @return String Encoding of message to be sent to device
     *
     */
    public static String Generate(){
        // Produces "&00:\r\n", with no payload.
        return String.format("%s%s%s",getMessagePreamble(CommonStrings.MESSAGE_TYPE_00),CommonStrings.CARRIAGE_RETURN,CommonStrings.LINEFEED);
    }
}
