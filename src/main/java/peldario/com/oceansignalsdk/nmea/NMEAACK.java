package peldario.com.oceansignalsdk.nmea;

import java.util.HashMap;
import java.util.Map;

/**
 * Common result type from a sent sentence.
 */
public class NMEAACK  extends NMEASentence
{
	/**
	 * Index of the message type in the split sentence.
	 */
	public final static int LOCATION_MESSAGE_TYPE = 0;
	public final static int LOCATION_RESULT_TYPE = 1;
	
	Map<String, String> mMap = new HashMap<String,String>();
	
	/*
	 * create empty sentence
	 */
	public NMEAACK()
	{}
	
	/* 
	 * Create a sentence from this NMEA to provide the specific information
	 */
	public final static String delimiter = ",";
	/**
	 * Reads only elements 0 and 1. A shorter array throws ArrayIndexOutOfBoundsException, so the
	 * parser checks for at least two elements first.
	 */
	public NMEAACK(String[] input)
	{
		this.setMessageType(input[LOCATION_MESSAGE_TYPE]);
		this.setResultType(input[LOCATION_RESULT_TYPE]);
		this.assignToMap();
	}
	
	public Map<String,String> getKeyValueMap()
	{
		return this.mMap;
	}
	
	/**
	 * Holds one entry per instance, mapping the message type to the result type.
	 */
	private void assignToMap()
	{
		mMap.put(this.getMessageType(), this.getResultType());
	}
}
