/*
 * Decodes an RLS template whose TAC and serial fields are packed across bytes 5 to 8, formatting
 * both once in the constructor. The beacon type is derived on each call from the product and the
 * top two bits of byte 5, and the beacon number is 0 for every product.
 */
package EvmeMex.oceanprotocol.parser.structures;

import EvmeMex.oceanprotocol.parser.helpers.BeaconTypeEnum;
import EvmeMex.oceanprotocol.parser.helpers.Product;
import EvmeMex.oceanprotocol.parser.structures.interfaces.BeaconNumberForProduct;
import EvmeMex.oceanprotocol.parser.structures.interfaces.BeaconType;
import EvmeMex.oceanprotocol.parser.structures.interfaces.SerialNumber;
import EvmeMex.oceanprotocol.parser.structures.interfaces.TacNumberOrNrn;

public class MessageTemplate51RLSSerial extends MessageTemplateParser implements BeaconNumberForProduct, SerialNumber, BeaconType, TacNumberOrNrn {
    private BeaconTypeEnum mBeaconType;
    private final String mSerialNumber;
    private final String mTac;

    public MessageTemplate51RLSSerial(int protocol, int[] messageTemplate) {
        super(protocol, messageTemplate);
        // Builds a 14-bit serial from the low nibble of byte 6, all of byte 7 and the top two bits
        // of byte 8; for example, 0x25, 0x00, 0x40 gives 5120 + 0 + 1 = 5121, formatted as
        // "05121".
        mSerialNumber = String.format("%05d", (messageTemplate[6] & 0x0F) << 10 | (messageTemplate[7] & 0xFF) << 2 | (messageTemplate[8] & 0b11000000) >> 6);
        // Builds a 10-bit TAC from the low six bits of byte 5 and the high nibble of byte 6, so
        // bytes 0x01, 0x25 give 16 + 2 = 18, formatted as "018"; values above 999 print four
        // digits.
        mTac = String.format("%03d", ((messageTemplate[5] & 0b111111) << 4) | ((messageTemplate[6] & 0xF0) >> 4));
    }

    @Override
    public int getBeaconNumber(Product product) {
        return 0;
    }

    @Override
    public BeaconTypeEnum getBeaconType(Product product) {
        if (product == Product.PLB) {
            // RLS beacon type 0 is Emergency Locator Transmitter
            if ((byte) ((mMessageTemplate[5] & 0b11000000) >> 6) == 0) {
                mBeaconType = BeaconTypeEnum.ELT;
            } else {
                mBeaconType = BeaconTypeEnum.UNKNOWN;
            }
        } else {
            mBeaconType = BeaconTypeEnum.UNKNOWN;
        }
        return mBeaconType;
    }

    @Override
    public String getSerial() {
        return mSerialNumber;
    }

    @Override
    public String getTacOrNrn() {
        return mTac;
    }
}
