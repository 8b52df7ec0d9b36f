/*
 * Small text utilities: left padding with spaces, uppercase hex digit conversion, and tests for
 * digits, uppercase letters and allowed call characters.
 */
package EvmeMex.oceanprotocol.parser.helpers;

public class StringHelpers{
	public static String padLeft(String input, int length) {
		if (input.length() >= length) {
			return input;
		}
		StringBuilder sb = new StringBuilder();
		// Pads with spaces to exactly length, so ("7", 3) gives "  7"; input of that length or
		// longer is returned unchanged.
		while (sb.length() < length - input.length()) {
			sb.append(' ');
		}
		sb.append(input);

		return sb.toString();
	}
	
	public static boolean IsAllowedCallChar(char c)
	{
		return (IsAsciiNumber(c) || 
				IsAsciiLetter(c) || 
				c == ' ' ||
				c == '-' ||
				c == '/');
	}

	public static char HexToChar(byte value)
	{
		// Only the low nibble counts: 11 gives 'B', and 0x3F gives 'F'.
		if ((value &= 0x0F) < 10)
		{
			value += '0';
		}
		else
		{
			value = (byte) (value + 'A' - 10);
		}

		return (char)value;
	}

	public static boolean IsAsciiLetter(char c)
	{
		// Only uppercase letters pass.
		return c >= 'A' && c <= 'Z';
	}

	public static boolean IsAsciiNumber(char c)
	{
		// Space counts as a number here.
		return (c >= '0' && c <= '9') || // numbers
			   c == ' ';                   // space
	}
}
