package EvmeMex.oceanprotocol.factories;

public class Message11Factory extends MessageFactory {

    /**
     * Generates message type 11
     * Selects HEX Format
     * @return String Encoding of message to be sent to device
     *
     */
    public static String GenerateHEXMessageFormat(){
        return String.format(GenerateBaseMessage(),CommonStrings.HEX);
    }

    /**
     * Generates message type 11
     * Selects DECIMAL Format
     * @return String Encoding of message to be sent to device
     *
     */
    public static String GenerateDecimalMessageFormat(){
        return String.format(GenerateBaseMessage(),CommonStrings.DECIMAL);
    }

    /**
     * Generates message type 11
     * Selects AUTOMATIC Format
     * @return String Encoding of message to be sent to device
     *
     */
    public static String GenerateAutomaticMessageFormat(){
        return String.format(GenerateBaseMessage(),CommonStrings.AUTOMATIC);
    }

    /**
     * Generates message type 11
     * Selects RAW Format
     * @return String Encoding of message to be sent to device
     *
     */
    public static String GenerateRawMessageFormat(){
        return String.format(GenerateBaseMessage(),CommonStrings.RAW);
    }


    /**
     * Returns a format string with one %s left for the format letter. This is safe because the
     * preamble contains no '%'. For example, HEX gives "&11:H\r\n".
     */
    private static String GenerateBaseMessage(){
        return String.format("%s%s%s%s", getMessagePreamble(CommonStrings.MESSAGE_TYPE_11),"%s",CommonStrings.CARRIAGE_RETURN,CommonStrings.LINEFEED);
    }
}
