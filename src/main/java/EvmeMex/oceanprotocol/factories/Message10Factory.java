package EvmeMex.oceanprotocol.factories;

public class Message10Factory extends MessageFactory {

    /**
     * Generates message type 10
     * Generates Getter command for specific field
     *
     * @return String Encoding of message to be sent to device
     * @param fieldName the field to read
     *
     */
    public static String createGetterForField(String fieldName){
        // Produces "&10:NAME?\r\n". fieldName is inserted unchanged.
        return String.format("%s%s?%s%s",getMessagePreamble(CommonStrings.MESSAGE_TYPE_10),fieldName,CommonStrings.CARRIAGE_RETURN,CommonStrings.LINEFEED);
    }

    /**
     * Generates message type 10
     * Generates Setter command for specific field
     *
     * @return String Encoding of message to be sent to device
     * @param fieldName the field to write
     * @param value value to be set to the given field
     *
     */
    public static String createSetterForField(String fieldName, String value){
        // Produces "&10:NAME=VALUE\r\n". Neither the name nor the value is escaped.
        return String.format("%s%s=%s%s%s",getMessagePreamble(CommonStrings.MESSAGE_TYPE_10),fieldName,value,CommonStrings.CARRIAGE_RETURN,CommonStrings.LINEFEED);
    }


    /**
     * Generates message type 10
     * Generates Setter command for an element of an array field
     *
     * @return String Encoding of message to be sent to device
     * @param fieldName the field to write
     * @param position the index of the field with an array
     * @param value value to be set to the given array field
     * @throws Exception if position is outside 0..99
     *
     */
    public static String createSetterForArrayField(String fieldName, int position, String value) throws Exception{

        // Valid positions are 0 to 99 inclusive. A plain checked Exception is thrown, so callers
        // must catch it.
        if(position > 99 || position < 0) throw new Exception(String.format("array position %s is out of range (upper:%s lower:%s)",position, 99, 0));

        // For example, position 3 with value "7" gives "&10:NAME=[3]7\r\n".
        return String.format("%s%s=[%s]%s%s%s",getMessagePreamble(CommonStrings.MESSAGE_TYPE_10),fieldName,position,value,CommonStrings.CARRIAGE_RETURN,CommonStrings.LINEFEED);
    }


}
