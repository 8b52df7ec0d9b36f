/*
 * Holds a POSG peek reply split on commas. The constructor keeps fields 0 to 2 and field 5,
 * ignores 3 and 4, and maps the name to the value in its own map. Input needs at least six
 * entries; for example, ["POSG","RET","N","i","x","7"] gives {N=7}.
 */
package peldario.com.oceansignalsdk.nmea;

import java.util.HashMap;
import java.util.Map;

/**
 * Common result type from a sent sentence.
 */
public class NMEAPOSPeek  extends NMEASentence
{
	public final static int LOCATION_MESSAGE_TYPE = 0;
	public final static int LOCATION_RESULT_TYPE = 1;
	public final static int LOCATION_NAME = 2;
	public final static int LOCATION_VALUE = 5;
	
	Map<String, String> mMap = new HashMap<String,String>();
	
	public String mName;
	public String mValue;
	/* 
	 * Create a sentence from this NMEA to provide the specific information
	 */
	
	public NMEAPOSPeek(String[] input)
	{
		this.setMessageType(input[LOCATION_MESSAGE_TYPE]);
		this.setResultType(input[LOCATION_RESULT_TYPE]);
		this.setName(input[LOCATION_NAME]);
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

	
}
