/*
 * Stores the protocol code and the raw template array in package-private fields, which subclasses
 * read directly.
 */
package EvmeMex.oceanprotocol.parser.structures;

public class MessageTemplateParser {

    int mProtocol;
    int[] mMessageTemplate;

    public MessageTemplateParser(int protocol, int[] messageTemplate) {
        mProtocol = protocol;
        mMessageTemplate = messageTemplate;
    }

    public MessageTemplateParser(int protocol) {
    }

    public int getProtocol() {
        return mProtocol;
    }
}
