package EvmeMex.oceanprotocol.factories;

public class Message12Factory extends MessageFactory {

    /**
     * Generates message type 12
     * Generates Save to NVM Command
     * @return String Encoding of message to be sent to device
     *
     */
    public static String GenerateSaveNVMMessage(){
        // Produces "&12:\r\n".
        return String.format("%s%s%s",getMessagePreamble(CommonStrings.MESSAGE_TYPE_12),CommonStrings.CARRIAGE_RETURN,CommonStrings.LINEFEED);
    }

    /**
     * Generates message type 12
     * Reset NVM to Default
     *
     * @return String Encoding of message to be sent to device
     *
     */
    public static String GenerateResetNVMMessage(){
        // Produces "&12:RESET\r\n".
        return String.format("%s%s%s%s",getMessagePreamble(CommonStrings.MESSAGE_TYPE_12),CommonStrings.RESET,CommonStrings.CARRIAGE_RETURN,CommonStrings.LINEFEED);
    }

}
