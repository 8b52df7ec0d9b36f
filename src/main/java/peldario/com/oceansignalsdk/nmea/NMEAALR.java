/*
 * Holds one alarm sentence that NMEASentence.parseSentence has already split on commas and
 * stripped of its checksum. The constructor copies six positional fields, 0 to 5, into plain
 * string fields, so the array needs at least six entries or it throws
 * ArrayIndexOutOfBoundsException; the parser checks that length before constructing.
 */
package peldario.com.oceansignalsdk.nmea;

public class NMEAALR extends NMEASentence {

	private static final int LOCATION_MESSAGE_TYPE = 0;
	private static final int LOCATION_TIME = 1;
	private static final int LOCATION_ALARM_CODE = 2;
	private static final int LOCATION_CONDITION = 3;
	private static final int LOCATION_ACK_STATE = 4;
	private static final int LOCATION_VALUE = 5;
	
	// values for ack state
	public static final String ACKNOWLEDGED = "A";
	public static final String NOT_ACKNOWLEDGED = "V";
	
	/**
	 * The condition field and the ack-state field use the same letters A and V, so which pair of
	 * constants applies depends on which getter the value came from.
	 */
	public static final String ACTIVE = "A";
	public static final String INACTIVE = "V";
	
	// all the stored information for the alarm: time, alarm code, condition, ack state and value
	private String mName;
	private String mValue;
	private String mTime;
	private String mCondition;
	private String mAckState;
	private String mAlarmCode;
	/**
	 * Reads positions 0 to 5 only; mName is not among them and stays null until setName is called.
	 */
	public NMEAALR(String[] input)
	{
		this.setMessageType(input[LOCATION_MESSAGE_TYPE]);
		this.setResultType(input[LOCATION_MESSAGE_TYPE]);
		this.setTime(input[LOCATION_TIME]);
		this.setAlarmCode(input[LOCATION_ALARM_CODE]);
		this.setCondition(input[LOCATION_CONDITION]);
		this.setAckState(input[LOCATION_ACK_STATE]);
		this.setValue(input[LOCATION_VALUE]);
	}
	
	public String getAlarmCode() {
		return mAlarmCode;
	}
	public void setAlarmCode(String mAlarmCode) {
		this.mAlarmCode = mAlarmCode;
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
	public String getTime() {
		return mTime;
	}
	public void setTime(String mTime) {
		this.mTime = mTime;
	}
	public String getCondition() {
		return mCondition;
	}
	public void setCondition(String mCondition) {
		this.mCondition = mCondition;
	}
	public String getAckState() {
		return mAckState;
	}
	public void setAckState(String mAckState) {
		this.mAckState = mAckState;
	}

	
}
