/*
 * Fills the call-sign bytes of the template after CommonFourFactory has packed the first four
 * characters and the beacon number. Both methods add into bytes 7..9 with +=, so the target bits
 * must be zero beforehand, as HexMessageFactory.buildMessage leaves them.
 */
package EvmeMex.oceanprotocol.factories;

import EvmeMex.oceanprotocol.configurations.GeneralBeaconConfiguration;
import EvmeMex.oceanprotocol.parser.MessageParser;
import EvmeMex.oceanprotocol.parser.helpers.BaudotToCharConverter;

public class MmsiCallsignFactory {

    /**
     * Needs at least six characters. Characters 4 and 5 continue the same code packing into bytes
     * 7 to 9: low 8 bits to a code's byte, the bits above to the byte before.
     */
    public static int[] buildMmsiOrShortCallsign(int[] template, String beaconCallSign, GeneralBeaconConfiguration config){
        template = CommonFourFactory.BuildUserCommonFour(template,beaconCallSign,config);

        int shiftedAndTrimmed = BaudotToCharConverter.CharToBaudot(beaconCallSign.toCharArray()[4]) << 3 & 0xFFFFFFF8;
        template[8] += (shiftedAndTrimmed) & 0xFF;
        template[7] += ((shiftedAndTrimmed) >> 8) & 0x01;
        shiftedAndTrimmed = BaudotToCharConverter.CharToBaudot(beaconCallSign.toCharArray()[5]) << 5 & 0xFFFFFFE0;
        template[9] += (shiftedAndTrimmed) & 0xFF;
        template[8] += ((shiftedAndTrimmed) >> 8) & 0x07;

        return template;
    }

    /**
     * Needs at least seven characters. Characters 4..6 become 4-bit values, with a space standing
     * for 10, and are packed back to back from the low bit of byte 7 to the top of byte 9.
     */
    public static int[] buildCallsign(int[] template, String beaconCallSign, GeneralBeaconConfiguration config) {
        template = CommonFourFactory.BuildUserCommonFour(template, beaconCallSign, config);
        //FIFTH, SIXTH and SEVENTH CHARS
        int v4 = beaconCallSign.toCharArray()[4] == ' ' ? 10 : MessageParser.toByte(String.format("%s", beaconCallSign.toCharArray()[4]));
        // A space gives 10 (0b1010), which puts 1 in the low bit of byte 7 and adds 0x40 to byte
        // 8.
        template[7] += (v4 >> 3) & 0x01;
        template[8] += (v4 << 5) & 0xE0;

        int v5 = beaconCallSign.toCharArray()[5] == ' ' ? 10 : MessageParser.toByte(String.format("%s", beaconCallSign.toCharArray()[5]));

        // The middle value sits whole in bits 1..4 of byte 8, between its neighbours' pieces.
        template[8] += ((v5 << 1) & 0x1E);

        int  v6 = beaconCallSign.toCharArray()[6] == ' ' ? 10 : MessageParser.toByte(String.format("%s", beaconCallSign.toCharArray()[6]));

        template[8] += (v6 >> 3) & 0x1;
        template[9] += (v6 << 5) & 0xE0;
        return template;
    }

}
