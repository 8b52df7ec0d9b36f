package EvmeMex.oceanprotocol.factories;

import EvmeMex.oceanprotocol.configurations.GeneralBeaconConfiguration;
import EvmeMex.oceanprotocol.parser.helpers.BaudotToCharConverter;

//Encodes the first four characters of the call sign and the beacon number into the template

public class CommonFourFactory {

    /**
     * Packs the first four call-sign characters and the beacon number into bytes 4 to 10. The call
     * sign needs at least four characters. Each shifted code's low 8 bits are added to its byte and
     * the bits above to the byte before. Codes are added, not ORed, so the target bits must be zero
     * beforehand.
     */
    public static int[] BuildUserCommonFour(int[] template, String beaconCallSign, GeneralBeaconConfiguration config) {
        int shiftedAndTrimmed = BaudotToCharConverter.CharToBaudot(beaconCallSign.toCharArray()[0]) << 3 & 0xFFFFFFF8;
        template[5] += (shiftedAndTrimmed) & 0xFF;
        template[4] += ((shiftedAndTrimmed) >> 8) & 0x01;
        shiftedAndTrimmed = BaudotToCharConverter.CharToBaudot(beaconCallSign.toCharArray()[1]) << 5 & 0xFFFFFFE0;
        template[6] += (shiftedAndTrimmed) & 0xFF;
        template[5] += ((shiftedAndTrimmed) >> 8) & 0x07;
        shiftedAndTrimmed = BaudotToCharConverter.CharToBaudot(beaconCallSign.toCharArray()[2]) << 7 & 0xFFFFFF80;
        template[7] += (shiftedAndTrimmed) & 0xFF;
        template[6] += ((shiftedAndTrimmed) >> 8) & 0x1F;
        shiftedAndTrimmed = BaudotToCharConverter.CharToBaudot(beaconCallSign.toCharArray()[3]) << 1 & 0x7E;
        template[7] += (shiftedAndTrimmed);
        // Beacon numbers below 10 become the ASCII digits '0'..'9', and 10 and above become
        // letters from 'A'. For example, 12 + 55 = 67, which is 'C'.
        int offset = config.getBeaconNumber() < 10 ? 48 : 55;
        shiftedAndTrimmed = BaudotToCharConverter.CharToBaudot((char)(config.getBeaconNumber()+offset)) << 7 & 0xFFFFFF80;
        template[10] += (shiftedAndTrimmed) & 0xFF;
        template[9] += ((shiftedAndTrimmed) >> 8) & 0x1F;
        return template;
    }
}
