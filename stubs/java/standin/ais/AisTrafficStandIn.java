/*
 * Part of the stand-in for the AIS transponder (a device), see AisTransponderStandIn: builds the
 * sentences the transponder streams to the live view once a second. Own ship steams east at 6 kn
 * south of the Isle of Wight; three targets move around it (target 1 crosses ahead of own ship with
 * a CPA of 0.2 nm fifteen minutes into each half hour). Positions follow from the time since the
 * stand-in started. AIS payloads are armoured in 6-bit ASCII as ITU-R M.1371 lays them out.
 */
package standin.ais;

import java.time.Duration;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class AisTrafficStandIn {

    private static final double START_LATITUDE = 50.5;
    private static final double START_LONGITUDE = -1.25;
    private static final double OWN_COURSE = 90.0;
    private static final double OWN_SPEED = 6.0;
    private static final double MAGNETIC_VARIATION_WEST = 1.5;
    /** The scenario repeats every half hour. */
    private static final long CYCLE_SECONDS = 1800;

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HHmmss'.00'");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("ddMMyy");

    /**
     * Targets: MMSI, position report type, name, callsign, ship type, dimensions to bow, stern,
     * port, starboard, destination; then the track: east and north of own ship's start (nm) at
     * the start of the cycle, course, speed.
     */
    private static final Object[][] TARGETS = {
            {235098761, 1, "CARGO BRAVO", "MBRV2", 70, 90, 20, 8, 8, "SOUTHAMPTON", 1.7, -3.0, 0.0, 12.0},
            {235098762, 3, "FERRY CHARLIE", "MCHL3", 60, 120, 30, 12, 12, "CHERBOURG", 6.0, 4.0, 270.0, 14.0},
            {235098763, 18, "YACHT DELTA", "MDLT4", 37, 8, 4, 2, 2, "", -2.0, -2.0, 45.0, 5.0},
    };

    private final Instant mStart;
    private int mSequentialId;
    /** A man-overboard beacon (MMSI 972xxxxxx) adrift half a mile north of the start, or 0. */
    volatile int mBeaconMmsi;

    AisTrafficStandIn(Instant start) {
        mStart = start;
    }

    /** The sentences for one second of the stream; tick counts the seconds sent so far. */
    List<String> sentencesAt(ZonedDateTime utc, long tick) {
        List<String> lines = new ArrayList<>();
        double seconds = (Duration.between(mStart, utc.toInstant()).toMillis() / 1000.0) % CYCLE_SECONDS;
        double hours = seconds / 3600.0;
        String time = utc.format(TIME);

        // Own ship.
        double ownEast = OWN_SPEED * hours;
        double latitude = START_LATITUDE;
        double longitude = START_LONGITUDE + ownEast / (60.0 * Math.cos(Math.toRadians(START_LATITUDE)));
        String position = nmeaLatitude(latitude) + "," + nmeaLongitude(longitude);
        lines.add(sentence(String.format(Locale.ROOT, "$GPRMC,%s,A,%s,%.1f,%.1f,%s,%.1f,W,A",
                time, position, OWN_SPEED, OWN_COURSE, utc.format(DATE), MAGNETIC_VARIATION_WEST)));
        lines.add(sentence(String.format(Locale.ROOT, "$GPGGA,%s,%s,1,09,0.9,12.0,M,47.0,M,,", time, position)));
        lines.add(sentence(String.format(Locale.ROOT, "$GPVTG,%.1f,T,%.1f,M,%.1f,N,%.1f,K,A",
                OWN_COURSE, OWN_COURSE + MAGNETIC_VARIATION_WEST, OWN_SPEED, OWN_SPEED * 1.852)));

        // Targets: a position report every second, static data every sixth second.
        for (Object[] target : TARGETS) {
            int mmsi = (Integer) target[0];
            int type = (Integer) target[1];
            double course = (Double) target[12];
            double speed = (Double) target[13];
            double east = (Double) target[10] + speed * hours * Math.sin(Math.toRadians(course));
            double north = (Double) target[11] + speed * hours * Math.cos(Math.toRadians(course));
            double targetLatitude = START_LATITUDE + north / 60.0;
            double targetLongitude = START_LONGITUDE + east / (60.0 * Math.cos(Math.toRadians(START_LATITUDE)));
            int second = utc.getSecond();
            if (type == 18) {
                lines.addAll(vdm(classBPositionReport(mmsi, targetLatitude, targetLongitude, course, speed, second)));
            } else {
                lines.addAll(vdm(classAPositionReport(type, mmsi, targetLatitude, targetLongitude, course, speed, second)));
            }
            if (tick % 6 == 0) {
                if (type == 18) {
                    lines.addAll(vdm(staticDataReportPartA(mmsi, (String) target[2])));
                    lines.addAll(vdm(staticDataReportPartB(mmsi, target)));
                } else {
                    lines.addAll(vdm(staticAndVoyageData(mmsi, target, utc.plusHours(6))));
                }
            }
        }

        if (mBeaconMmsi != 0) {
            lines.addAll(vdm(classAPositionReport(1, mBeaconMmsi, START_LATITUDE + 0.5 / 60.0, START_LONGITUDE, 0.0, 0.0, utc.getSecond())));
        }

        // Instruments.
        double depth = 25.0 + 5.0 * Math.sin(2 * Math.PI * seconds / 600.0);
        double log = OWN_SPEED * hours;
        lines.add(sentence(String.format(Locale.ROOT, "$IIDBT,%.1f,f,%.1f,M,%.1f,F", depth * 3.28084, depth, depth * 0.546807)));
        lines.add(sentence(String.format(Locale.ROOT, "$IIDPT,%.1f,0.5,100.0", depth)));
        lines.add(sentence(String.format(Locale.ROOT, "$IIHDG,%.1f,0.0,E,%.1f,W", OWN_COURSE + MAGNETIC_VARIATION_WEST, MAGNETIC_VARIATION_WEST)));
        lines.add(sentence(String.format(Locale.ROOT, "$IIHDT,%.1f,T", OWN_COURSE)));
        lines.add(sentence(String.format(Locale.ROOT, "$IITHS,%.1f,A", OWN_COURSE)));
        lines.add(sentence("$IIMTW,14.5,C"));
        lines.add(sentence("$IIMWV,45.0,R,14.0,N,A"));
        lines.add(sentence("$IIMWD,135.0,T,136.5,M,12.0,N,6.2,M"));
        lines.add(sentence(String.format(Locale.ROOT, "$IIVBW,%.1f,0.1,A,%.1f,0.0,A", OWN_SPEED + 0.1, OWN_SPEED)));
        lines.add(sentence(String.format(Locale.ROOT, "$IIVHW,%.1f,T,%.1f,M,%.1f,N,%.1f,K",
                OWN_COURSE, OWN_COURSE + MAGNETIC_VARIATION_WEST, OWN_SPEED + 0.1, (OWN_SPEED + 0.1) * 1.852)));
        lines.add(sentence(String.format(Locale.ROOT, "$IIVLW,%.1f,N,%.1f,N", 1234.5 + log, log)));

        // Alarms every fifth second: antenna VSWR (not acknowledged) and external EPFS lost
        // (acknowledged).
        if (tick % 5 == 0) {
            lines.add(sentence("$AIALR," + time + ",002,A,V,AIS: antenna VSWR exceeds limit"));
            lines.add(sentence("$AIALR," + time + ",025,A,A,AIS: external EPFS lost"));
        }
        return lines;
    }

    /** Message 1 or 3: class A position report, 168 bits. */
    private static SixBit classAPositionReport(int type, int mmsi, double latitude, double longitude, double course, double speed, int second) {
        return new SixBit()
                .add(type, 6).add(0, 2).add(mmsi, 30)
                .add(0, 4)                        // under way using engine
                .add(0, 8)                        // not turning
                .add(Math.round(speed * 10), 10)
                .add(1, 1)
                .add(Math.round(longitude * 600000), 28)
                .add(Math.round(latitude * 600000), 27)
                .add(Math.round(course * 10), 12)
                .add(Math.round(course), 9)
                .add(second, 6)
                .add(0, 2).add(0, 3).add(0, 1)
                .add(0, 19);                      // radio status
    }

    /** Message 18: class B position report, 168 bits. */
    private static SixBit classBPositionReport(int mmsi, double latitude, double longitude, double course, double speed, int second) {
        return new SixBit()
                .add(18, 6).add(0, 2).add(mmsi, 30)
                .add(0, 8)
                .add(Math.round(speed * 10), 10)
                .add(0, 1)
                .add(Math.round(longitude * 600000), 28)
                .add(Math.round(latitude * 600000), 27)
                .add(Math.round(course * 10), 12)
                .add(511, 9)                      // no heading
                .add(second, 6)
                .add(0, 2)
                .add(1, 1)                        // CS unit
                .add(0, 1).add(1, 1).add(1, 1).add(1, 1).add(0, 1).add(0, 1)
                .add(0, 20);                      // radio status
    }

    /** Message 5: static and voyage related data, 424 bits. */
    private static SixBit staticAndVoyageData(int mmsi, Object[] target, ZonedDateTime eta) {
        return new SixBit()
                .add(5, 6).add(0, 2).add(mmsi, 30)
                .add(0, 2)                        // AIS version
                .add(0, 30)                       // IMO number
                .text((String) target[3], 7)
                .text((String) target[2], 20)
                .add((Integer) target[4], 8)
                .add((Integer) target[5], 9).add((Integer) target[6], 9)
                .add((Integer) target[7], 6).add((Integer) target[8], 6)
                .add(1, 4)                        // GPS
                .add(eta.getMonthValue(), 4).add(eta.getDayOfMonth(), 5).add(eta.getHour(), 5).add(eta.getMinute(), 6)
                .add(55, 8)                       // draught 5.5 m
                .text((String) target[9], 20)
                .add(0, 1).add(0, 1);
    }

    /** Message 24 part A: name, 168 bits. */
    private static SixBit staticDataReportPartA(int mmsi, String name) {
        return new SixBit()
                .add(24, 6).add(0, 2).add(mmsi, 30)
                .add(0, 2)
                .text(name, 20)
                .add(0, 8);
    }

    /** Message 24 part B: type, vendor, callsign and dimensions, 168 bits. */
    private static SixBit staticDataReportPartB(int mmsi, Object[] target) {
        return new SixBit()
                .add(24, 6).add(0, 2).add(mmsi, 30)
                .add(1, 2)
                .add((Integer) target[4], 8)
                .text("SIM", 3).add(1, 4).add(4117, 20)
                .text((String) target[3], 7)
                .add((Integer) target[5], 9).add((Integer) target[6], 9)
                .add((Integer) target[7], 6).add((Integer) target[8], 6)
                .add(0, 6);
    }

    /** !AIVDM sentences carrying one message, split into fragments of at most 60 characters. */
    private List<String> vdm(SixBit message) {
        String payload = message.payload();
        int fill = message.fillBits();
        int fragments = (payload.length() + 59) / 60;
        String sequence = "";
        if (fragments > 1) {
            sequence = Integer.toString(mSequentialId);
            mSequentialId = (mSequentialId + 1) % 10;
        }
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < fragments; i++) {
            String part = payload.substring(i * 60, Math.min(payload.length(), (i + 1) * 60));
            lines.add(sentence("!AIVDM," + fragments + "," + (i + 1) + "," + sequence + ",A," + part + ","
                    + (i == fragments - 1 ? fill : 0)));
        }
        return lines;
    }

    /** Adds "*hh", the XOR of everything after the start character. */
    static String sentence(String body) {
        return body + "*" + checksum(body.substring(1));
    }

    static String checksum(String text) {
        int sum = 0;
        for (int i = 0; i < text.length(); i++) {
            sum ^= text.charAt(i);
        }
        return String.format("%02X", sum);
    }

    private static String nmeaLatitude(double latitude) {
        double value = Math.abs(latitude);
        int degrees = (int) value;
        return String.format(Locale.ROOT, "%02d%07.4f,%s", degrees, (value - degrees) * 60, latitude < 0 ? "S" : "N");
    }

    private static String nmeaLongitude(double longitude) {
        double value = Math.abs(longitude);
        int degrees = (int) value;
        return String.format(Locale.ROOT, "%03d%07.4f,%s", degrees, (value - degrees) * 60, longitude < 0 ? "W" : "E");
    }

    /** A message as a bit string, armoured in 6-bit ASCII. */
    private static final class SixBit {
        private final StringBuilder mBits = new StringBuilder();

        /** The low width bits of value, most significant first (two's complement if negative). */
        SixBit add(long value, int width) {
            for (int i = width - 1; i >= 0; i--) {
                mBits.append(((value >> i) & 1) == 1 ? '1' : '0');
            }
            return this;
        }

        /** Text in the AIS 6-bit alphabet, padded with '@' to length characters. */
        SixBit text(String text, int length) {
            for (int i = 0; i < length; i++) {
                char c = i < text.length() ? Character.toUpperCase(text.charAt(i)) : '@';
                add(c >= 64 ? c - 64 : c, 6);
            }
            return this;
        }

        int fillBits() {
            return (6 - mBits.length() % 6) % 6;
        }

        String payload() {
            StringBuilder bits = new StringBuilder(mBits);
            for (int i = 0; i < fillBits(); i++) {
                bits.append('0');
            }
            StringBuilder payload = new StringBuilder();
            for (int i = 0; i < bits.length(); i += 6) {
                int value = Integer.parseInt(bits.substring(i, i + 6), 2);
                payload.append((char) (value < 40 ? value + 48 : value + 56));
            }
            return payload.toString();
        }
    }
}
