/*
 * Maps the low nibble of a BCD byte to text: 0–9 as digits, 10 as a space, 11–15 as "?".
 */
package EvmeMex.oceanprotocol.parser.helpers;

public class BCDToCharConverter
{
	// ******************
	//  public functions
	// ******************

	public static String BCDToChar(byte bcd)
	{
		byte value = (byte) (bcd&0x0F);

		if (value < 10)
		{
			return String.valueOf(value);
		}
		else if (value == 10)
		{
			return " ";
		}
		else
		{
			return "?";
		}
	}
}
