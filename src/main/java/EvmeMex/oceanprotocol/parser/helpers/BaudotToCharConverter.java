package EvmeMex.oceanprotocol.parser.helpers;

public class BaudotToCharConverter
{
	// The Cospas-Sarsat modified Baudot code: six bits a character, letters with the top bit set
	// (A is 111000), figures, "-" and "/" with it clear (0 is 001101), space is 100100. Indexed by
	// the code; '?' marks a code with no character.
	private static final char[] CODE_TO_CHAR = {
		'?', '5', '?', '9', '?', '?', '?', '?',   // 000xxx
		'?', '?', '4', '?', '8', '0', '?', '?',   // 001xxx
		'3', '?', '?', '?', '?', '6', '?', '/',   // 010xxx
		'-', '2', '?', '?', '7', '1', '?', '?',   // 011xxx
		'?', 'T', '?', 'O', ' ', 'H', 'N', 'M',   // 100xxx
		'?', 'L', 'R', 'G', 'I', 'P', 'C', 'V',   // 101xxx
		'E', 'Z', 'D', 'B', 'S', 'Y', 'F', 'X',   // 110xxx
		'A', 'W', 'J', '?', 'U', 'Q', 'K', '?'    // 111xxx
	};

	// ******************
	//  public functions
	// ******************

	public static char BaudotToChar(byte baudot)
	{
		// Only the low six bits count.
		return CODE_TO_CHAR[baudot & 0x3F];
	}

	public static int CharToBaudot(char c)
	{
		// A character with no code gives 0, which BaudotToChar reads back as '?'.
		for (int code = 0; code < CODE_TO_CHAR.length; code++)
		{
			if (CODE_TO_CHAR[code] == c && c != '?')
			{
				return code;
			}
		}
		return 0;
	}
}
