package EvmeMex.oceanprotocol.factories;

public class Message03Factory extends MessageFactory {

    /**
     * Generates message type 03
     * Generates Erase Command
     * @return String Encoding of message to be sent to device
     *
     */
    public static String Generate() {
        // Produces "&03:Erase\r\n".
        return String.format("%s%s%s%s",getMessagePreamble(CommonStrings.MESSAGE_TYPE_03),"Erase",CommonStrings.CARRIAGE_RETURN,CommonStrings.LINEFEED);
    }
}
