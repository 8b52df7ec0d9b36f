/*
 * Decodes beacon fields from an array of byte values (0–255 each), reading characters that
 * straddle byte boundaries, flag bits and a packed serial number. Each method indexes the array
 * directly, so a short array throws ArrayIndexOutOfBoundsException.
 */
package EvmeMex.oceanprotocol.parser.helpers;

public class DataExtractors{
    public static String getMMSINumberOrCallsign(int[] data, Boolean bcdFormat){
        String result = "";
        byte _byte;
        char c;

        // Convert the first Baudot character.
        _byte = (byte) ((((data[4] << 8) + data[5]) >> 3) & 0xFF);
        c = BaudotToCharConverter.BaudotToChar(_byte);
        // Any character mapped to '?' discards everything decoded so far, and the method returns
        // an empty string.
        if (c == '?') return "";
        result += c;

        // Convert the second Baudot character.
        _byte = (byte) ((((data[5] << 8) + data[6]) >> 5) & 0xFF);
        c = BaudotToCharConverter.BaudotToChar(_byte);
        if (c == '?') return "";
        result += c;

        // Convert the third Baudot character.
        _byte = (byte) ((((data[6] << 8) + data[7]) >> 7) & 0xFF);
        c = BaudotToCharConverter.BaudotToChar(_byte);
        if (c == '?') return "";
        result += c;

        // Convert the fourth Baudot character.
        _byte = (byte) ((data[7] >> 1) & 0xFF);
        c = BaudotToCharConverter.BaudotToChar(_byte);
        if (c == '?') return "";
        result += c;

        // The flag selects either two more Baudot characters (six in total) or three BCD digits
        // (seven in total); a null Boolean throws on unboxing.
        if (!bcdFormat)
        {
            // Convert the fifth Baudot character.
            _byte = (byte) ((((data[7] << 8) + data[8]) >> 3) & 0xFF);
            c = BaudotToCharConverter.BaudotToChar(_byte);
            if (c == '?') return "";
            result += c;

            // Convert the sixth Baudot character.
            _byte = (byte) ((((data[8] << 8) + data[9]) >> 5) & 0xFF);
            c = BaudotToCharConverter.BaudotToChar(_byte);
            if (c == '?') return "";
            result += c;
        }
        else
        {
            // Convert the fifth BCD character.
            String str = BCDToCharConverter.BCDToChar((byte) ((((data[7] << 8) + data[8]) >> 5) & 0xFF));
            if (str == "?") return "";
            result += str;

            // Convert the sixth BCD character.
            str = BCDToCharConverter.BCDToChar((byte) ((data[8] >> 1) & 0xFF));
            if (str == "?") return "";
            result += str;

            // Convert the seventh BCD character.
            str = BCDToCharConverter.BCDToChar((byte) ((((data[8] << 8) + data[9]) >> 5) & 0xFF));
            if (str == "?") return "";
            result += str;
        }
        return result;
    }

    public static int getBeaconNumber(int[] data){
        // There is no mask before the cast; the byte cast keeps the low eight bits. A non-digit
        // character gives beacon number 0.
        char c = (char)BaudotToCharConverter.BaudotToChar((byte) (((data[9] << 8) + data[10]) >> 7));
        return Character.isDigit(c) ? c - '0' : 0;
    }

    // check if float is free
    public static boolean isFloatFree(int[] data, boolean longBeaconMessage)
    {
        // Long messages test whether bit 0x10 of byte 13 is set; short messages test whether bit 0
        // of byte 4 is clear.
        if (longBeaconMessage)
        {
            return ((data[13] & 0x10) != 0);
        }
        else
        {
            return ((data[4] & 0x01) == 0);
        }
    }

    // get user serial number
    public static String getUserSerial(int data[])
    {
        int serial = 0;
        // Bytes 5–7 form a 24-bit big-endian value, shifted right by one and masked to 20 bits:
        // 0x00, 0x01, 0x02 gives 258, then 129, formatted as "00129".
        serial = (data[7] + (data[6] << 8) + (data[5] << 16)) >> 1;
        serial &= 0xFFFFF;

        return String.format("%05d", serial);
    }
}
