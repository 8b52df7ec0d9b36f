/*
 * Produces type 45 messages and bare hex dumps from HexMessageFactory. Each method makes its own
 * factory and builds before reading anything, since the template, the identifier and the checksum
 * inputs only exist after the build. buildMessage wraps the 18 template bytes in a header of
 * flags, protocol and MID, plus a trailing checksum. buildWipeMessage sends the 23-byte reset
 * template, which already ends in its own checksum.
 */
package EvmeMex.oceanprotocol.factories;

import EvmeMex.oceanprotocol.configurations.GeneralBeaconConfiguration;

import android.util.Log;

public class Message45Factory extends MessageFactory {


    /**
     * Builds message TYPE 45
     *
     * @param mId MID value of the beacon
     * @param mConfiguration General Config used by HexMessageFactory to generate the Hex Packet
     *
     * @return String Encoding of message to be sent to device
     *
     */
    public static String buildMessage(int mId, GeneralBeaconConfiguration mConfiguration){
        HexMessageFactory hexMessageFactory = new HexMessageFactory(mConfiguration);
        hexMessageFactory.buildMessage(mId);

        StringBuffer hex = new StringBuffer();
        for(int i = 0 ; i < hexMessageFactory.getTemplate().length ; i++){
            hex.append(String.format("%02X", hexMessageFactory.getTemplate()[i]));
        }

        Log.d("HEX15", hexMessageFactory.getHex15());

        // Sign extension from the byte cast, and adding the full MID value below, change the sum
        // only by multiples of 256, so its low byte is unaffected.
        int checksum = ((byte)hexMessageFactory.getConfigFlags());
        // Read after buildMessage, because the national location factory sets the identifier
        // during the build.
        checksum += hexMessageFactory.getProtocol();
        checksum += (hexMessageFactory.getMidValue(mId) >> 8);
        checksum += (hexMessageFactory.getMidValue(mId));

        for(int i = 0 ; i < hexMessageFactory.getTemplate().length ; i++){
            checksum +=  hexMessageFactory.getTemplate()[i];
        }

        Log.d("hexMessage", hex.toString());

        // Layout: &45:, then two hex digits of flags, two of protocol, four of MID and 36 of
        // template. Last comes the negated sum, so every header and template byte adds up to 0 mod
        // 256; for example, a sum of 0x3A7 gives 59.
        return String.format("%s%02X%02X%04X%s%02X%s%s",
                getMessagePreamble(CommonStrings.MESSAGE_TYPE_45),
                hexMessageFactory.getConfigFlags(),
                hexMessageFactory.getProtocol(),
                hexMessageFactory.getMidValue(mId),
                hex.toString(),
                (0 - checksum) & 0xFF,
                CommonStrings.CARRIAGE_RETURN,
                CommonStrings.LINEFEED);
    }

    /**
     * Same 36-character dump as in buildMessage, without the header, checksum or line ending.
     */
    public static String buildHex(int mId, GeneralBeaconConfiguration mConfiguration){
        HexMessageFactory hexMessageFactory = new HexMessageFactory(mConfiguration);
        hexMessageFactory.buildMessage(mId);

        StringBuffer hex = new StringBuffer();
        for(int i = 0 ; i < hexMessageFactory.getTemplate().length ; i++){
            hex.append(String.format("%02X", hexMessageFactory.getTemplate()[i]));
        }
        return hex.toString();
    }

    /**
     * Returns the 15-character form from getHex15 after a fresh build.
     */
    public static String buildHex15(int mId, GeneralBeaconConfiguration mConfiguration){
        HexMessageFactory hexMessageFactory = new HexMessageFactory(mConfiguration);
        hexMessageFactory.buildMessage(mId);

        StringBuffer hex = new StringBuffer();
        for(int i = 0 ; i < hexMessageFactory.getTemplate().length ; i++){
            hex.append(String.format("%02X", hexMessageFactory.getTemplate()[i]));
        }
        return hexMessageFactory.getHex15();
    }

    /**
     * Builds wipe message TYPE 45
     *
     * @return String Encoding of message to be sent to device
     *
     */
    public static String buildWipeMessage(GeneralBeaconConfiguration mConfiguration){
        HexMessageFactory hexMessageFactory = new HexMessageFactory(mConfiguration);
        hexMessageFactory.buildResetMessage();

        StringBuffer hex = new StringBuffer();
        for(int i = 0 ; i < hexMessageFactory.getTemplate().length ; i++){
            hex.append(String.format("%02X", hexMessageFactory.getTemplate()[i]));
        }

        // There is no header or outer checksum, because the last byte of the reset template is its
        // checksum; the result is &45: plus 46 hex digits and CR LF.
        return String.format("%s%s%s%s",
                getMessagePreamble(CommonStrings.MESSAGE_TYPE_45),
                hex.toString(),
                CommonStrings.CARRIAGE_RETURN,
                CommonStrings.LINEFEED);
    }



}
