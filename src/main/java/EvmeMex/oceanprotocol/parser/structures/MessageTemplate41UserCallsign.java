/*
 * Decodes a message template into a float-free flag and a callsign once, in the constructor,
 * through DataExtractors, and returns them through the FloatFree and Callsign getters. The setters
 * let a subclass replace a decoded value after construction.
 */
package EvmeMex.oceanprotocol.parser.structures;

import EvmeMex.oceanprotocol.parser.helpers.DataExtractors;
import EvmeMex.oceanprotocol.parser.structures.interfaces.Callsign;
import EvmeMex.oceanprotocol.parser.structures.interfaces.FloatFree;

public class MessageTemplate41UserCallsign extends MessageTemplateParser implements FloatFree, Callsign {

    private boolean mIsFloatFree;
    private String mCallsign;

    public MessageTemplate41UserCallsign(int protocol, int[] messageTemplate) {
        super(protocol, messageTemplate);
        mIsFloatFree = DataExtractors.isFloatFree(messageTemplate, true);

        // Uses false as the second argument; MessageTemplate43UserLongCallsign extracts again with
        // true and overwrites this value.
        mCallsign = DataExtractors.getMMSINumberOrCallsign(messageTemplate, false);
    }


    @Override
    public boolean getIsFloatFree() {
        return mIsFloatFree;
    }

    public void setIsFloatFree(boolean isFloatFree) {
        this.mIsFloatFree = isFloatFree;
    }

    @Override
    public String getCallsign() {
        return mCallsign;
    }


    public void setCallsign(String callsign) {
        this.mCallsign = callsign;
    }
}
