/*
 * Holds an SSD sentence split on commas. The constructor copies field 0 into the result type and
 * fields 1 to 7 through setters, each of which also writes the value into mMap under its position
 * constant. Input needs at least eight entries; NMEASentence.parseSentence checks this before
 * constructing.
 */
package peldario.com.oceansignalsdk.nmea;

import java.util.HashMap;
import java.util.Map;

/**
 * Common result type from a sent sentence.
 */
public class NMEASSD extends NMEASentence {
    /**
     * Positions in the split array. They double as map keys, so the keys run from 1 (CALLSIGN) to
     * 7 (DTE), and 0 and 8 are never keys.
     */
    public final static int LOCATION_MESSAGE_TYPE = 0;
    public final static int CALLSIGN = 1;
    public final static int SHIP_NAME = 2;
    public final static int DIMENSION_A = 3;
    public final static int DIMENSION_B = 4;
    public final static int DIMENSION_C = 5;
    public final static int DIMENSION_D = 6;
    public final static int DTE = 7;
    public final static int LOCATION_CHECKSUM_AND_TERMINATE = 8;

    /**
     * Keyed by position, not by field text. Calling a setter again replaces the entry for that
     * key, so the map mirrors the current field values; empty fields are stored as empty strings.
     */
    Map<Integer, String> mMap = new HashMap<Integer, String>();

    /*
     * create empty sentence
     */
    public NMEASSD() {
    }

    /*
     * Create a sentence from this NMEA to provide the specific information
     */
    public final static String delimiter = ",";

    /**
     * Field 0, the sentence id such as IISSD, is stored as the result type, and the message type
     * is left unset.
     */
    public NMEASSD(String[] input) {
        this.setResultType(input[LOCATION_MESSAGE_TYPE]);
        this.setCallsign(input[CALLSIGN]);
        this.setShipName(input[SHIP_NAME]);
        this.setDimensionA(input[DIMENSION_A]);
        this.setDimensionB(input[DIMENSION_B]);
        this.setDimensionC(input[DIMENSION_C]);
        this.setDimensionD(input[DIMENSION_D]);
        this.setDTE(input[DTE]);
    }

    public Map<Integer, String> getKeyValueMap() {
        return this.mMap;
    }

    private String mCallsign;
    private String mShipName;
    private String mDimensionA;
    private String mDimensionB;
    private String mDimensionC;
    private String mDimensionD;
    private String mDTE;

    public String getCallsign() {
        return mCallsign;
    }

    public void setCallsign(String mCallsign) {
        this.mCallsign = mCallsign;
        mMap.put(CALLSIGN, this.mCallsign);
    }

    public String getShipName() {
        return mShipName;
    }

    public void setShipName(String mShipName) {
        this.mShipName = mShipName;
        mMap.put(SHIP_NAME, this.mShipName);
    }

    public String getDimensionA() {
        return mDimensionA;
    }

    public void setDimensionA(String mDimensionA) {
        this.mDimensionA = mDimensionA;
        mMap.put(DIMENSION_A, this.mDimensionA);
    }

    public String getDimensionB() {
        return mDimensionB;
    }

    public void setDimensionB(String mDimensionB) {
        this.mDimensionB = mDimensionB;
        mMap.put(DIMENSION_B, this.mDimensionB);
    }

    public String getDimensionC() {
        return mDimensionC;
    }

    public void setDimensionC(String mDimensionC) {
        this.mDimensionC = mDimensionC;
        mMap.put(DIMENSION_C, this.mDimensionC);
    }

    public String getDimensionD() {
        return mDimensionD;
    }

    public void setDimensionD(String mDimensionD) {
        this.mDimensionD = mDimensionD;
        mMap.put(DIMENSION_D, this.mDimensionD);
    }

    public void setDTE(String mDTE) {
        this.mDTE = mDTE;
        mMap.put(DTE, this.mDTE);
    }

    public String getDTE(String mDTE) {
        return this.mDTE;
    }

}
