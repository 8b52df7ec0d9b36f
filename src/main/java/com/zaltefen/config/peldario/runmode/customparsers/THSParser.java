/*
 * Reads and writes THS sentences through marineapi's SentenceParser, with field 0 holding a
 * heading and field 1 a mode character; empty fields read back as Double.NaN and 'V' instead of
 * throwing.
 */
package com.zaltefen.config.peldario.runmode.customparsers;

import com.zaltefen.config.peldario.runmode.customparsers.interfaces.THSSentence;

import net.sf.marineapi.nmea.parser.SentenceParser;
import net.sf.marineapi.nmea.sentence.TalkerId;

public class THSParser extends SentenceParser implements THSSentence {
	
	public static final String TYPE = "THS";

	private static final int HEADING = 0;
	private static final int HEADING_MODE_INDICATOR = 1;

	public THSParser(String nmea) {
		super(nmea, TYPE);
	}

	public THSParser(TalkerId talker) {
		// Creates an empty sentence with two fields, one for each index above.
		super(talker, TYPE, 2);
	}

	@Override
	public double getHeading() {
		return hasValue(HEADING) ? getDoubleValue(HEADING) : Double.NaN;
	}

	@Override
	public char getHeadingModeIndicator() {
		return hasValue(HEADING_MODE_INDICATOR) ? getCharValue(HEADING_MODE_INDICATOR) : 'V';
	}

	@Override
	public void setHeading(double heading) {
		setDoubleValue(HEADING, heading);
	}

	@Override
	public void setHeadingModeIndicator(char mode) {
		setCharValue(HEADING_MODE_INDICATOR, mode);
	}

}
