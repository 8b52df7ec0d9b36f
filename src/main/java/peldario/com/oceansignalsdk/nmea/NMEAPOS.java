/*
 * Holds a POSG sentence already split on commas by NMEASentence.parseSentence. The array
 * constructor reads positions 0 to 4, keeping name, index and value, and records one name-to-value
 * pair, so it needs at least five entries. For example, ["POSG","RUN","X","2","9"] gives name X,
 * index 2 and the map {X=9}.
 */
package peldario.com.oceansignalsdk.nmea;

import java.util.HashMap;
import java.util.Map;

/**
 * Common result type from a sent sentence.
 */
public class NMEAPOS extends NMEASentence {

	public final static int LOCATION_MESSAGE_TYPE = 0;
	public final static int LOCATION_RESULT_TYPE = 1;
	public final static int LOCATION_NAME = 2;
	public final static int LOCATION_INDEX = 3;
	public final static int LOCATION_VALUE = 4;
	public final static int LOCATION_CHECKSUM_AND_TERMINATE = 5;

	/**
	 * This map, not the one in NMEASentence, is what getKeyValueMap returns; it has one entry
	 * after the array constructor and none after the empty one.
	 */
	Map<String, String> mMap = new HashMap<String, String>();
	public String mName;
	public String mValue;

	/*
	 * create empty sentence
	 */
	public NMEAPOS() {
	}

	/*
	 * Create a sentence from this NMEA to provide the specific information
	 */
	public final static String delimiter = ",";

	public NMEAPOS(String[] input) {
		this.setMessageType(input[LOCATION_MESSAGE_TYPE]);
		this.setResultType(input[LOCATION_RESULT_TYPE]);
		this.setName(input[LOCATION_NAME]);
		this.setValue(input[LOCATION_VALUE]);

		this.setIndex(input[LOCATION_INDEX]);
		this.assignToMap();
	}

	public Map<String, String> getKeyValueMap() {
		return this.mMap;
	}

	private void assignToMap() {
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
