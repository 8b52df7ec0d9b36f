/*
 * Reuses the callsign template's decoding, then replaces the callsign with the extractor's result
 * when its second argument is true.
 */
package EvmeMex.oceanprotocol.parser.structures;

import EvmeMex.oceanprotocol.parser.helpers.DataExtractors;

public class MessageTemplate43UserLongCallsign extends MessageTemplate41UserCallsign {
    public MessageTemplate43UserLongCallsign(int protocol, int[] messageTemplate) {
        super(protocol, messageTemplate);
        setCallsign(DataExtractors.getMMSINumberOrCallsign(messageTemplate, true));
    }
}
