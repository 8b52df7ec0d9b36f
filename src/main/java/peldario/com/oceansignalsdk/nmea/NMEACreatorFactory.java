/*
 * Builds outgoing NMEA-style sentences as strings. Each builder starts a StringBuffer with '$'
 * plus a sentence id and appends every field through addToSentence, which puts a comma after each
 * field, including the last. It then XORs everything after the '$' in calculateCheckSum and
 * appends '*', two hex digits and CR LF, so most results end in ',*HH\r\n'. Some builders check
 * field lengths first and throw IllegalArgumentException before building anything. All members are
 * static and share no mutable state.
 */
package peldario.com.oceansignalsdk.nmea;

/*
 * Builds NMEA sentences of the form
 * $<id>,<field>,<field>,...,*<checksum><CR><LF>
 * where the checksum is the exclusive-or of all characters after the $ and before the *.
 */
public class NMEACreatorFactory 
{

	/**
	 * Access levels sent as the level field of password sentences; levelAsString gives the decimal
	 * digit, e.g. LEVEL_ADMIN becomes "2". The declaration order differs from the numeric order,
	 * so ordinal() does not match level().
	 */
	public enum UserLevels {
		LEVEL_ADMIN (2),
		LEVEL_USER (1),
		LEVEL_FACTORY (3) ;
		  private int level;
		  
	      UserLevels( int level ) {
	    	this.level = level;
	      }
	      public int level()
	      {
	    	  return level;
	      }
	      
	      public String levelAsString()
	      {
	    	  return String.valueOf(level);
	      }
	    }
	
	/**
	 * Added as the last data field of SSD sentences, AI when sendingInternally is true and GP
	 * otherwise, and used as the second field of password-change sentences.
	 */
	private final static String Internal = "AI";
	private final static String External = "GP";
	
	private final static String FACTORY_PASSWORD = "OCIVAN";
		
	/**
	 * Sentence ids; the builders put START_DELIMITER in front of each. NMEASentence.parseSentence
	 * looks for AIALR inside the first field of received text.
	 */
	public final static String SSD = "IISSD";
	public final static String EPV = "IIEPV";
	public final static String POSG = "POSG";
	public final static String QUERY = "IIAIQ";
	public static final String AIALR = "AIALR";
	
	public final static String SPW = "IISPW";
	
	public final static String QUERY_SSD = "SSD";
	
	private final static String CHANGE_PASSWORD = "C";
	
	private final static String READ_PASSWORD = "R";
	
	protected final static String ENCAPSULATION_SENTENCE_DELIMITER = "!";
	protected final static String START_DELIMITER = "$";
	protected final static String RESERVED = "~";
	
	protected final static String TAG_BLOCK_DELIMITER = "\\";	
	protected final static String CHECK_SUM_DELIMITER = "*";
	protected final static String CODE_DELIMITER_FOR_HEXREP_OF_ASCII = "^";
	
	protected final static String FIELD_DELIMITER = ",";
	protected final static String CARRIAGE_RETURN = "\r";
	protected final static String LINEFEED = "\n";
	
	/**
	 * Length limits checked by the builders: passwords and POS names up to 32 characters, POS
	 * actions up to 5; a length equal to the limit is accepted.
	 */
	private static final int MAXIMUM_PASSWORD_LENGTH = 32;
	
	private static final int MINIMUM_ACCESS_LEVEL = 1;
	private static final int MAXIMUM_ACCESS_LEVEL = 3;
	
	private static final int MAXIMUM_POS_NAME_LENGTH = 32;
	private static final int MAXIMUM_POS_VAL_LENGTH = 5;
	
	/**
	 * Bound used by checkMaxLength, which counts every character of the string it is given,
	 * including '$', '*', the checksum and CR LF if present.
	 */
	private static final int MAXIMUM_SENTENCE_LENGTH = 82;
	
	/**
	 * Produces $IISSD,<callsign>,<shipName>,<A>,<B>,<C>,<D>,<DTE>,<AI or GP>,*HH\r\n. No field is
	 * validated; a null argument is appended as the text "null" by StringBuffer.append, and a
	 * comma inside any argument shifts the positions a receiver reads.
	 */
	public static String CreateSSDSentence(String callsign, String shipName, String dimensionA, String dimensionB, String dimensionC, String dimensionD, String DTE, boolean sendingInternally)
	{
		StringBuffer returnBuffer = new StringBuffer();
		
		addToSentence(returnBuffer, START_DELIMITER + SSD);
		addToSentence(returnBuffer, callsign);
		addToSentence(returnBuffer, shipName);
		addToSentence(returnBuffer, dimensionA);
		addToSentence(returnBuffer, dimensionB);
		addToSentence(returnBuffer, dimensionC);
		addToSentence(returnBuffer, dimensionD);
		addToSentence(returnBuffer, DTE);
		
		if (sendingInternally)
		{
			addToSentence(returnBuffer, NMEACreatorFactory.Internal);
		}
		else
		{
			addToSentence(returnBuffer, NMEACreatorFactory.External);
		}
		
		// substring(1) drops the leading '$' so it stays out of the XOR, while the trailing comma
		// of the last field is included.
		String calculatedChecksum = calculateCheckSum(returnBuffer.toString().substring(1));		
		String terminatedSentence = CHECK_SUM_DELIMITER + calculatedChecksum + terminateSentence();
		
		finaliseSentence(returnBuffer, terminatedSentence);
		
		return returnBuffer.toString();
	}
	
	
	/**
	 * Produces $IIAIQ,<queryString>,*HH\r\n; for example, passing QUERY_SSD gives $IIAIQ,SSD,
	 * followed by the checksum and CR LF.
	 */
	public static String CreateQuerySentence(String queryString)
	{
		StringBuffer returnBuffer = new StringBuffer();
		
		addToSentence(returnBuffer, START_DELIMITER + NMEACreatorFactory.QUERY);
		
		addToSentence(returnBuffer, queryString);

		String calculatedChecksum = calculateCheckSum(returnBuffer.toString().substring(1));		
		String terminatedSentence = CHECK_SUM_DELIMITER + calculatedChecksum + terminateSentence();
		finaliseSentence(returnBuffer, terminatedSentence);
		
		return returnBuffer.toString();
	}
	
	/**
	 * Produces $IISPW,<sig>,<userPassword>,<level>,<built-in constant>,*HH\r\n, where sig is the
	 * three characters before the first comma of sourceSentence. The password length is not
	 * checked here.
	 */
	public static String createDefaultPasswordSentence(String sourceSentence, String userPassword, UserLevels userLevel) throws IllegalArgumentException
	{
		String sig = extractPASfromSentence(sourceSentence);
		
		StringBuffer returnBuffer = new StringBuffer();
		
		addToSentence(returnBuffer, START_DELIMITER + SPW);
		addToSentence(returnBuffer, sig);
		addToSentence(returnBuffer, userPassword);
		addToSentence(returnBuffer, userLevel.levelAsString());
		addToSentence(returnBuffer, FACTORY_PASSWORD);

		String calculatedChecksum = calculateCheckSum(returnBuffer.toString().substring(1));		
		String terminatedSentence = CHECK_SUM_DELIMITER + calculatedChecksum + terminateSentence();
		
		finaliseSentence(returnBuffer, terminatedSentence);
		
		return returnBuffer.toString();
	}
	
	/**
	 * Same layout as createDefaultPasswordSentence, except that the last data field is the
	 * caller's securityPassword instead of the built-in constant.
	 */
	public static String createSecurityPasswordSentence(String sourceSentence, String userPassword, UserLevels userLevel, String securityPassword) throws IllegalArgumentException
	{
		String sig = extractPASfromSentence(sourceSentence);
		
		StringBuffer returnBuffer = new StringBuffer();
		
		addToSentence(returnBuffer, START_DELIMITER + SPW);
		addToSentence(returnBuffer, sig);
		addToSentence(returnBuffer, userPassword);
		addToSentence(returnBuffer, userLevel.levelAsString());
		addToSentence(returnBuffer, securityPassword);

		String calculatedChecksum = calculateCheckSum(returnBuffer.toString().substring(1));		
		String terminatedSentence = CHECK_SUM_DELIMITER + calculatedChecksum + terminateSentence();
		
		finaliseSentence(returnBuffer, terminatedSentence);
		
		return returnBuffer.toString();
	}
	
	/**
	 * Takes the three characters ending just before the first comma: for "$IIXYZ,1" the comma is
	 * at 6, so substring(3, 6) gives "XYZ". With no comma, indexOf returns -1 and substring(-4,
	 * -1) throws StringIndexOutOfBoundsException; fewer than three characters before the comma
	 * also throws.
	 */
	private static String extractPASfromSentence(String sourceSentence)
	{
		// find comma
		int commaPosition = sourceSentence.indexOf(',');
		// the three characters before the first comma
		String micNonce = sourceSentence.substring((commaPosition - 3), commaPosition);
		return micNonce;
	}
	
	/**
	 * Produces $POSG,<posAction>,<posName>,,*HH\r\n, where the empty addition leaves an empty
	 * fourth field. posAction may have at most 5 characters and posName at most 32; longer values
	 * throw before the buffer is created.
	 */
	public static String createPOSSentence(String posAction, String posName) throws IllegalArgumentException
	{
		if (posAction.length() > NMEACreatorFactory.MAXIMUM_POS_VAL_LENGTH)
		{
			throw new IllegalArgumentException("Password length must not exceed " + "3" + " characters, you provided: " + posAction.length());
		}
		if (posName.length() > NMEACreatorFactory.MAXIMUM_POS_NAME_LENGTH)
		{
			throw new IllegalArgumentException("Password length must not exceed " + NMEACreatorFactory.MAXIMUM_POS_NAME_LENGTH + " characters, you provided: " + posName.length());
		}

		StringBuffer returnBuffer = new StringBuffer();
		
		addToSentence(returnBuffer, START_DELIMITER + POSG);
		addToSentence(returnBuffer, posAction);
		addToSentence(returnBuffer, posName);
		addToSentence(returnBuffer, "");
		
		String calculatedChecksum = calculateCheckSum(returnBuffer.toString().substring(1));		
		String terminatedSentence = CHECK_SUM_DELIMITER + calculatedChecksum + terminateSentence();
		
		finaliseSentence(returnBuffer, terminatedSentence);

		return returnBuffer.toString();	
	}	
	
    /**
     * Produces $POSG,<posAction>,<posName>,<posValue>,<posIndex>,*HH\r\n with the int written in
     * decimal, e.g. -3 becomes "-3"; no lengths are checked.
     */
    public static String createPOSPokeSentence(String posAction, String posName, int posValue,
            String posIndex)
	{
		StringBuffer returnBuffer = new StringBuffer();
		
		addToSentence(returnBuffer, START_DELIMITER + POSG);
		addToSentence(returnBuffer, posAction);
		addToSentence(returnBuffer, posName);
		addToSentence(returnBuffer, String.valueOf(posValue));
		addToSentence(returnBuffer, posIndex);
		
		String calculatedChecksum = calculateCheckSum(returnBuffer.toString().substring(1));		
		String terminatedSentence = CHECK_SUM_DELIMITER + calculatedChecksum + terminateSentence();
		
		finaliseSentence(returnBuffer, terminatedSentence);

		return returnBuffer.toString();	
	}	
	
    /**
     * Here posValue is appended with no comma after it, so the result is
     * $POSG,<posAction>,<posName>,<posIndex>,<posValue>*HH\r\n. posValue still falls inside the
     * checksum because it is appended before calculateCheckSum runs.
     */
    public static String createPOSPeekSentence(String posAction, String posName, String posIndex,
            String posValue)
	{
		StringBuffer returnBuffer = new StringBuffer();
		
		addToSentence(returnBuffer, START_DELIMITER + POSG);
		addToSentence(returnBuffer, posAction);
		addToSentence(returnBuffer, posName);
		addToSentence(returnBuffer, posIndex);
		finaliseSentence(returnBuffer, posValue);
		
		String calculatedChecksum = calculateCheckSum(returnBuffer.toString().substring(1));		
		String terminatedSentence = CHECK_SUM_DELIMITER + calculatedChecksum + terminateSentence();
		
		finaliseSentence(returnBuffer, terminatedSentence);

		return returnBuffer.toString();	
	}	

	/**
	 * Same field order and output as createPOSPokeSentence, but the value is a String and the
	 * posAction and posName length checks run first.
	 */
	public static String createPOSSentence(String posAction, String posName, String posValue, String posIndex) throws IllegalArgumentException
	{
		if (posAction.length() > NMEACreatorFactory.MAXIMUM_POS_VAL_LENGTH)
		{
			throw new IllegalArgumentException("Password length must not exceed " + "3" + " characters, you provided: " + posAction.length());
		}
		if (posName.length() > NMEACreatorFactory.MAXIMUM_POS_NAME_LENGTH)
		{
			throw new IllegalArgumentException("Password length must not exceed " + NMEACreatorFactory.MAXIMUM_POS_NAME_LENGTH + " characters, you provided: " + posName.length());
		}		
		
		StringBuffer returnBuffer = new StringBuffer();
		
		addToSentence(returnBuffer, START_DELIMITER + POSG);
		addToSentence(returnBuffer, posAction);
		addToSentence(returnBuffer, posName);
		addToSentence(returnBuffer, posValue);
		addToSentence(returnBuffer, posIndex);
		
		
		String calculatedChecksum = calculateCheckSum(returnBuffer.toString().substring(1));		
		String terminatedSentence = CHECK_SUM_DELIMITER + calculatedChecksum + terminateSentence();
		
		finaliseSentence(returnBuffer, terminatedSentence);

		return returnBuffer.toString();	
	}
	
    /**
     * Produces $POSG,<posAction>,<posName>,<posIndex>,*HH\r\n with the index in decimal, after the
     * same length checks.
     */
    public static String createPOSSentence(String posAction, String posName, int posIndex)
            throws IllegalArgumentException {
        if (posAction.length() > NMEACreatorFactory.MAXIMUM_POS_VAL_LENGTH) {
            throw new IllegalArgumentException("Password length must not exceed " + "3"
                    + " characters, you provided: " + posAction.length());
        }
        if (posName.length() > NMEACreatorFactory.MAXIMUM_POS_NAME_LENGTH) {
            throw new IllegalArgumentException("Password length must not exceed "
                    + NMEACreatorFactory.MAXIMUM_POS_NAME_LENGTH + " characters, you provided: "
                    + posName.length());
        }

        StringBuffer returnBuffer = new StringBuffer();

        addToSentence(returnBuffer, START_DELIMITER + POSG);
        addToSentence(returnBuffer, posAction);
        addToSentence(returnBuffer, posName);
        addToSentence(returnBuffer, String.valueOf(posIndex));

        String calculatedChecksum = calculateCheckSum(returnBuffer.toString().substring(1));
        String terminatedSentence = CHECK_SUM_DELIMITER + calculatedChecksum + terminateSentence();

        finaliseSentence(returnBuffer, terminatedSentence);

        return returnBuffer.toString();
    }
	
    /**
     * Same as the int overload, with the index passed through as text unchanged.
     */
    public static String createPOSSentence(String posAction, String posName, String posIndex)
            throws IllegalArgumentException {
        if (posAction.length() > NMEACreatorFactory.MAXIMUM_POS_VAL_LENGTH) {
            throw new IllegalArgumentException("Password length must not exceed " + "3"
                    + " characters, you provided: " + posAction.length());
        }
        if (posName.length() > NMEACreatorFactory.MAXIMUM_POS_NAME_LENGTH) {
            throw new IllegalArgumentException("Password length must not exceed "
                    + NMEACreatorFactory.MAXIMUM_POS_NAME_LENGTH + " characters, you provided: "
                    + posName.length());
        }

        StringBuffer returnBuffer = new StringBuffer();

        addToSentence(returnBuffer, START_DELIMITER + POSG);
        addToSentence(returnBuffer, posAction);
        addToSentence(returnBuffer, posName);
        addToSentence(returnBuffer, posIndex);

        String calculatedChecksum = calculateCheckSum(returnBuffer.toString().substring(1));
        String terminatedSentence = CHECK_SUM_DELIMITER + calculatedChecksum + terminateSentence();

        finaliseSentence(returnBuffer, terminatedSentence);

        return returnBuffer.toString();
    }
	
	/**
	 * Layout is "$IIEPV,C,AI,<newPassword>,<level>,*<checksum>\r\n". A newPassword over 32
	 * characters throws before anything is built.
	 */
	public static String changePassword(String oldPassword, String newPassword, UserLevels userLevel) throws IllegalArgumentException
	{		
		if (newPassword.length() > NMEACreatorFactory.MAXIMUM_PASSWORD_LENGTH)
		{
			throw new IllegalArgumentException("Password length must not exceed " + NMEACreatorFactory.MAXIMUM_PASSWORD_LENGTH + " characters, you provided: " + newPassword.length());
		}
	
		StringBuffer returnBuffer = new StringBuffer();
		
		addToSentence(returnBuffer, START_DELIMITER + EPV);
		addToSentence(returnBuffer, CHANGE_PASSWORD);
		addToSentence(returnBuffer, Internal);
		addToSentence(returnBuffer, newPassword);
		addToSentence(returnBuffer, userLevel.levelAsString());
		
		String calculatedChecksum = calculateCheckSum(returnBuffer.toString().substring(1));		
		String terminatedSentence = CHECK_SUM_DELIMITER + calculatedChecksum + terminateSentence();
		
		finaliseSentence(returnBuffer, terminatedSentence);
		
		return returnBuffer.toString();
	}

	/**
	 * Every field gets its own trailing comma, so callers never add separators themselves; an
	 * empty addition yields an empty field.
	 */
	public static void addToSentence(StringBuffer buffer, String addition)
	{
		buffer.append(addition);
		buffer.append(FIELD_DELIMITER);
	}

	/**
	 * Appends with no comma, for text that must follow the previous field directly.
	 */
	public static void finaliseSentence(StringBuffer buffer, String terminatedSentence)
	{
		buffer.append(terminatedSentence);
	}
	
	/**
	 * XORs the low byte of each char in order and formats the result as two uppercase hex digits:
	 * for "AB", 0x41 ^ 0x42 = 0x03, giving "03"; an empty string gives "00". The caller must
	 * already have removed the leading '$'.
	 */
	public static String calculateCheckSum(String stringForCheckSum)
	{

		int xorLength = stringForCheckSum.length();
		int xorResult = 0;
				
		for (int i = 0; i < xorLength; i++)
		{
			byte next = (byte) stringForCheckSum.charAt(i);
			xorResult = xorResult ^ next;
		}
		
		String returnString = String.format("%02x", xorResult);
		returnString = returnString.toUpperCase();
		
		return returnString;
	}
	
	/**
	 * Completes a sentence built elsewhere. input must keep its start character, since
	 * substring(1) skips the first character, and an empty input throws
	 * StringIndexOutOfBoundsException; any trailing comma in input is kept and checksummed.
	 */
	public static String addChecksumAndTerminationToSentence(String input)
	{
		StringBuffer returnBuffer = new StringBuffer(input);
		
		String calculatedChecksum = calculateCheckSum(returnBuffer.toString().substring(1));		
		String terminatedSentence = CHECK_SUM_DELIMITER + calculatedChecksum + terminateSentence();
		
		finaliseSentence(returnBuffer, terminatedSentence);

		return returnBuffer.toString();

	}
	
	
	/**
	 * Returns false only when the string is longer than 82 characters; exactly 82 passes.
	 */
	public static boolean checkMaxLength(String input)
	{
		int inputLength = input.length();
		
		if (inputLength > NMEACreatorFactory.MAXIMUM_SENTENCE_LENGTH)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	
	public static String StartEncapsulatedSentence()
	{
		return ENCAPSULATION_SENTENCE_DELIMITER;
	}
	
	public static String StartSentence()
	{
		return START_DELIMITER;
	}

	/**
	 * CR LF, the two characters that end every built sentence after the checksum.
	 */
	public static String terminateSentence()
	{
		return NMEACreatorFactory.CARRIAGE_RETURN + NMEACreatorFactory.LINEFEED;
	}
}
