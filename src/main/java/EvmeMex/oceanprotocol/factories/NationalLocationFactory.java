/*
 * Writes the national-location fields into the template and records the matching protocol
 * identifier on the shared configuration, where HexMessageFactory.getProtocol later reads it. Only
 * NATIONAL_ID is handled; any other identifier throws.
 */
package EvmeMex.oceanprotocol.factories;

import EvmeMex.oceanprotocol.configurations.GeneralBeaconConfiguration;
import EvmeMex.oceanprotocol.parser.helpers.BeaconTypeEnum;
import EvmeMex.oceanprotocol.parser.helpers.Product;

public class NationalLocationFactory {
    public static int[] buildNationalLoc(int[] mTemplate, GeneralBeaconConfiguration mConfiguration){
        switch(mConfiguration.getIdentifier()){
            case NATIONAL_ID:
                if(mConfiguration.getProduct() == Product.PLB){
                    if(mConfiguration.getBeaconType() == BeaconTypeEnum.ELT){
                        mConfiguration.setOceanProtocolIdentifier(OceanProtocolIdentifier.NAT_LOC_ELT.getValue());
                        // The added 8, 10 or 11 lands in the low nibble of byte 4. lowerMid fills
                        // only the high nibble, so the addition acts as an OR.
                        mTemplate[4] += 8;
                    }else {
                        mConfiguration.setOceanProtocolIdentifier(OceanProtocolIdentifier.NAT_LOC_PLB.getValue());
                        mTemplate[4] += 11;
                    }

                }else{
                    mConfiguration.setOceanProtocolIdentifier(OceanProtocolIdentifier.NAT_LOC_EPIRB.getValue());
                    mTemplate[4] += 10;
                }
                // The serial shifted left by six spans bytes 5..7, and serial bits above bit 17
                // are dropped. For example, serial 1 gives 0x40, so byte 7 is 0x5F and bytes 5..6
                // are 0.
                int slice = (mConfiguration.getNationalSerialNumber() << 6) & 0xFFFFFFC0;
                mTemplate[7] = (slice  | 0x1F) & 0xFF;
                mTemplate[6] = (slice >> 8) & 0xFF;
                mTemplate[5] = (slice >> 16) & 0xFF;
                mTemplate[8] = 0xC0;
                mTemplate[9] = 0xFF;
                mTemplate[13] = 0x37;
                mTemplate[14] = 0x9F;
                mTemplate[15] = 0x3C;
            break;
            default:throw new UnsupportedOperationException(String.format("Identifier not supported for %s", mConfiguration.getIdentifier()));
        }
        return mTemplate;
    }
}
