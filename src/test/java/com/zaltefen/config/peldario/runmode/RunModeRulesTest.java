/*
 * Checks the rules the live view pages use, without a device: UnitFormatter text, Conversions
 * arithmetic, how AlarmHelper sorts ALR alarms into its position, VHF and hardware reports, and
 * how sanitised and custom-parsed NMEA sentences read. Test sentences are built with the nmea
 * helper, which appends a valid checksum so the parsers accept them.
 */
package com.zaltefen.config.peldario.runmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaltefen.config.peldario.runmode.customparsers.THSParser;
import com.zaltefen.config.peldario.runmode.customparsers.TRLParser;
import com.zaltefen.config.peldario.runmode.customparsers.interfaces.THSSentence;
import com.zaltefen.config.peldario.runmode.customparsers.interfaces.TRLSentence;
import com.zaltefen.config.peldario.runmode.formatters.SentenceSanitation;
import com.zaltefen.config.peldario.runmode.formatters.UnitFormatter;
import com.zaltefen.config.peldario.runmode.system.AlarmHelper;

import net.sf.marineapi.nmea.parser.SentenceFactory;
import net.sf.marineapi.nmea.sentence.RMCSentence;
import net.sf.marineapi.nmea.sentence.VTGSentence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import peldario.com.oceansignalsdk.nmea.NMEAALR;
import peldario.com.oceansignalsdk.nmea.NMEAParser;

/** The rules the live view's pages rest on: formatting, unit conversion, alarms, sentences. */
@RunWith(RobolectricTestRunner.class)
public class RunModeRulesTest {

    @Test
    public void unitFormatterAndConversions() {
        // 0.5125° is 30.75 minutes, which gives 30' and 0.75 × 60 = 45 seconds.
        assertEquals("N 51° 30' 45”", UnitFormatter.formatLatitude(51.5125, 'N'));
        // 5.125° is 7.5 minutes, which gives 7' and 30 seconds. Longitude degrees are padded to
        // three digits.
        assertEquals("E 005° 7' 30”", UnitFormatter.formatLongitude(5.125, 'E'));
        // Dates are ddMMyyyy and times HHmmss. 05:10:00 to 15:10:00 on the same day gives 10H:0m,
        // the entry the live view's functional log shows.
        assertEquals("10H:0m", UnitFormatter.CalculateAndFormatDuration("16122026", "051000", "16122026", "151000"));
        // 23:30 on 31 December to 01:00 on 1 January crosses the year and still gives 1H:30m.
        assertEquals("1H:30m", UnitFormatter.CalculateAndFormatDuration("31122026", "233000", "01012027", "010000"));
        // Seven years is over 61,000 hours, so the result is capped as >9999H.
        assertEquals(">9999H", UnitFormatter.CalculateAndFormatDuration("01012020", "000000", "01012027", "000000"));
        // Empty or unparsable fields give Unknown instead of throwing.
        assertEquals("Unknown", UnitFormatter.CalculateAndFormatDuration("", "", "x", "y"));
        // The expected text is built in the default locale, so the decimal separator follows the
        // locale the test runs in.
        assertEquals(String.format(Locale.getDefault(), "%.2f", 12.34f), UnitFormatter.formatValueDividedBy100(1234));
        // The six characters are split into pairs with slashes. 34 is no valid month or day, so no
        // date check is applied.
        assertEquals("12/34/56", UnitFormatter.formatDateFromString("123456"));

        Conversions c = new Conversions();
        // 20 × 9/5 + 32 = 68.
        assertEquals(68.0, c.CentigradeToFahrenheit(20), 1e-9);
        // 12 × 1.852 = 22.224, shown to two places.
        assertEquals("22.22 KPH", c.formatKnotsAsKiloMetersPerHour(12));
        // 12 × 0.5144 ≈ 6.17 metres per second.
        assertEquals("6.17 MPS", c.formatKnotsAsMetresPerSecond(12));
        assertEquals("13.81 MPH", c.formatKnotsAsMilesPerHour(12));
        assertEquals("2.00 NM", c.formatKilometersAsNauticalMiles(3.704));
        // 5.5 × 3.2808 ≈ 18.04 feet. The text is upper-cased so the test does not depend on the
        // case of the unit.
        assertEquals("18.04 FT", c.formatMetersAsFeet(5.5).toUpperCase(Locale.ROOT));
        assertEquals(6.0, c.FathomsToFeet(1), 1e-9);
    }

    @Test
    public void alarmsAreGroupedKeptOncePerCodeAndCleared() {
        // Filled by the callback with the latest position, VHF and hardware text.
        String[] report = new String[3];
        AlarmHelper alarms = new AlarmHelper(RuntimeEnvironment.getApplication(),
                (position, vhf, hardware) -> {
                    report[0] = position;
                    report[1] = vhf;
                    report[2] = hardware;
                });
        // Before any alarm has been processed, the position slot stays null.
        alarms.requestStatus();
        assertEquals(null, report[0]);

        // ALR fields are time, code, condition, acknowledge state and text. The code picks the
        // group: 025 position, 002 VHF, 001 hardware.
        alarms.processAlarm(alr("101500.00,002,A,V,AIS: antenna VSWR exceeds limit"));
        alarms.processAlarm(alr("101505.00,025,A,A,AIS: external EPFS lost"));
        alarms.processAlarm(alr("101510.00,001,A,V,AIS: TX malfunction"));
        alarms.processAlarm(alr("101520.00,002,A,V,AIS: antenna VSWR exceeds limit"));
        // The message is the app's own text for code 025, not the sentence text. The time
        // 101505.00 becomes 10:15:05.
        assertEquals("Time: 10:15:05, Code: 025, Message: External position lost\n", report[0]);
        // The second 002 alarm at 10:15:20 replaced the first, so one line is kept per code,
        // carrying the latest time.
        assertEquals("Time: 10:15:20, Code: 002, Message: Antenna VSWR exceeds limit\n", report[1]);
        assertTrue(report[2], report[2].startsWith("Time: 10:15:10, Code: 001, "));

        // A V condition clears the code, and each group then reports an empty string rather than
        // null.
        alarms.processAlarm(alr("101530.00,002,V,V,AIS: antenna VSWR exceeds limit"));
        alarms.processAlarm(alr("101530.00,025,V,A,AIS: external EPFS lost"));
        assertEquals("", report[0]);
        assertEquals("", report[1]);
    }

    @Test
    public void sentencesSanitisedAndParsed() {
        SentenceFactory factory = SentenceFactory.getInstance();
        // Registering the custom parsers lets createParser build THS and TRL sentences.
        factory.registerParser("THS", THSParser.class);
        factory.registerParser("TRL", TRLParser.class);

        // RMC and VTG without a speed get 0.0; other sentences pass as they are.
        RMCSentence rmc = (RMCSentence) factory.createParser(SentenceSanitation.sanitizeSentence(
                nmea("$GPRMC,120000.00,A,5030.0000,N,00115.0000,W,,90.0,171226,1.5,W,A")));
        assertEquals(0.0, rmc.getSpeed(), 1e-9);
        VTGSentence vtg = (VTGSentence) factory.createParser(SentenceSanitation.sanitizeSentence(
                nmea("$GPVTG,90.0,T,91.5,M,,N,,K,A")));
        assertEquals(0.0, vtg.getSpeedKnots(), 1e-9);
        // AIS sentences are passed through unchanged, checksum included.
        String vdm = "!AIVDM,1,1,,A,13P=BR@01pwrNmdLoS`h00180000,0*5B";
        assertEquals(vdm, SentenceSanitation.sanitizeSentence(vdm));

        THSSentence ths = (THSSentence) factory.createParser(nmea("$IITHS,271.5,A"));
        assertEquals(271.5, ths.getHeading(), 1e-9);
        assertEquals('A', ths.getHeadingModeIndicator());
        THSSentence empty = (THSSentence) factory.createParser(nmea("$IITHS,,"));
        // Empty fields give a NaN heading and mode V.
        assertTrue(Double.isNaN(empty.getHeading()));
        assertEquals('V', empty.getHeadingModeIndicator());

        // After the counts come the switch-off date and time, the switch-on date and time, and the
        // reason code, which is 1 (Power Off) here.
        TRLSentence trl = (TRLSentence) factory.createParser(nmea("$AITRL,2,1,0,16122026,051000,16122026,151000,1"));
        assertEquals(2, trl.getTotalNumberOfLogEntries());
        assertEquals(1, trl.getLogEntryNumber());
        assertEquals("16122026", trl.getSwitchOffDate());
        assertEquals("151000", trl.getSwitchOnUTCTime());
        assertEquals("Power Off", trl.getReasonCodeAsString());
        assertEquals("Silent Mode", ((TRLSentence) factory.createParser(
                nmea("$AITRL,2,2,0,17122026,081000,17122026,084000,2"))).getReasonCodeAsString());
        // A missing switch-off date reads as Unknown.
        assertEquals("Unknown", ((TRLSentence) factory.createParser(
                nmea("$AITRL,1,1,0,,,,120000,0"))).getSwitchOffDate());
    }

    private static NMEAALR alr(String fields) {
        // Wraps the fields into a checksummed $AIALR line and returns the SDK's parsed ALR object.
        return (NMEAALR) new NMEAParser().parseSentence(nmea("$AIALR," + fields)).getParsedSentence();
    }

    private static String nmea(String body) {
        int sum = 0;
        // XOR of every character after the leading $ or !, as NMEA checksums require. It is
        // printed as two uppercase hex digits after *.
        for (int i = 1; i < body.length(); i++) sum ^= body.charAt(i);
        return String.format("%s*%02X", body, sum);
    }
}
