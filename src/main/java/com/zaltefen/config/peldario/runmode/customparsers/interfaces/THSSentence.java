/*
 * Contract for THS sentences: typed get and set access to a heading and its mode character.
 */
package com.zaltefen.config.peldario.runmode.customparsers.interfaces;

import net.sf.marineapi.nmea.sentence.Sentence;

public interface THSSentence extends Sentence {

	double getHeading();

	char getHeadingModeIndicator();

	void setHeading(double heading);

	void setHeadingModeIndicator(char mode);

}
