/*
 * Decodes a message template into a float-free flag and a serial string, both taken from
 * DataExtractors in the constructor and held in final fields. Each instance therefore never
 * changes after construction, and the getters only return the cached values.
 */
package EvmeMex.oceanprotocol.parser.structures;

import EvmeMex.oceanprotocol.parser.helpers.DataExtractors;
import EvmeMex.oceanprotocol.parser.structures.interfaces.FloatFree;
import EvmeMex.oceanprotocol.parser.structures.interfaces.SerialNumber;

public class MessageTemplate42UserSerial extends MessageTemplateParser implements FloatFree, SerialNumber {
    private final boolean mIsFloatFree;
    private final String mSerial;

    public MessageTemplate42UserSerial(int protocol, int[] messageTemplate) {
        super(protocol, messageTemplate);
        mIsFloatFree = DataExtractors.isFloatFree(messageTemplate, true);
        mSerial = DataExtractors.getUserSerial(messageTemplate);
    }

    @Override
    public boolean getIsFloatFree() {
        return mIsFloatFree;
    }

    @Override
    public String getSerial() {
        return mSerial;
    }
}
