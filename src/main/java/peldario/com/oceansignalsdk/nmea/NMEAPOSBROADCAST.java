/*
 * Holds a POSG broadcast sentence split on commas. The constructor stores field 1 as both message
 * and result type, field 3 as the name and field 4 as the value, skips field 2, and puts the one
 * name-to-value pair in its own map. For example, ["POSG","BROADCAST","a","b","c"] yields {b=c};
 * fewer than five entries throws.
 */
package peldario.com.oceansignalsdk.nmea;

import java.util.HashMap;
import java.util.Map;

/**
 * Common result type from a sent sentence.
 */
public class NMEAPOSBROADCAST  extends NMEASentence
{
	public final static int LOCATION_MESSAGE_TYPE = 0;
	public final static int LOCATION_RESULT_TYPE = 1;
	public final static int LOCATION_NAME = 2;
	public final static int LOCATION_INDEX = 3;
	public final static int LOCATION_VALUE = 4;
	
	Map<String, String> mMap = new HashMap<String,String>();
	
	public String mName;
	public String mValue;
	/* 
	 * Create a sentence from this NMEA to provide the specific information
	 */
	
	public NMEAPOSBROADCAST(String[] input)
	{
		this.setMessageType(input[LOCATION_RESULT_TYPE]);
		this.setResultType(input[LOCATION_RESULT_TYPE]);
		this.setName(input[LOCATION_INDEX]);
		this.setValue(input[LOCATION_VALUE]);
		this.assignToMap();
	}
	
	public Map<String,String> getKeyValueMap()
	{
		return this.mMap;
	}
	
	private void assignToMap()
	{
		mMap.put(this.getName(), this.getValue());
	}
	public String getName() {
		return mName;
	}
	public void setName(String mName) {
		this.mName = mName;
	}
	public String getValue() {
		return mValue;
	}
	public void setValue(String mValue) {
		this.mValue = mValue;
	}
	
	/**
	 * NMEASentence.parseSentence compares the second field with this exact, case-sensitive text to
	 * choose this class.
	 */
	public static final String BROADCAST = "BROADCAST";
	
}
