/*
 * Decodes an RLS MMSI template. The MMSI string is fixed in the constructor, while the beacon
 * number is worked out again on each call from byte 5 and the product.
 */
package EvmeMex.oceanprotocol.parser.structures;

import EvmeMex.oceanprotocol.parser.helpers.Product;
import EvmeMex.oceanprotocol.parser.structures.interfaces.BeaconNumberForProduct;
import EvmeMex.oceanprotocol.parser.structures.interfaces.Mmsi;

import java.util.Locale;

public class MessageTemplate50RLSMMSI extends MessageTemplateParser implements BeaconNumberForProduct, Mmsi {
    private int mBeaconNumber;
    private final String mMMSI;

    public MessageTemplate50RLSMMSI(int protocol, int[] messageTemplate) {
        super(protocol, messageTemplate);
        // Joins bytes 5 to 8 big-endian and drops the low six bits; the mask below keeps 20 bits,
        // so bytes 0x00, 0x40, 0x00, 0x00 give 65536, formatted as "065536".
        int mmsiValue = ((messageTemplate[5] << 24) + (messageTemplate[6] << 16) + (messageTemplate[7] << 8) + messageTemplate[8]) >> 6;
        mMMSI = String.format(Locale.UK, "%06d", mmsiValue & 0xFFFFF);
    }

    @Override
    public int getBeaconNumber(Product product) {
        if (product == Product.PLB) {
            mBeaconNumber = 0;
        } else {
            // Takes the top two bits of byte 5, so the result is 0 to 3.
            mBeaconNumber = (mMessageTemplate[5] & 0b11000000) >> 6;
        }
        return mBeaconNumber;
    }

    @Override
    public String getMMSI() {
        return mMMSI;
    }

}
