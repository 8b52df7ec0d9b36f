/*
 * Checks AisTarget's decoding of hand-built AIS messages and Cpa's CPA/TCPA arithmetic. Bits
 * builds a message's bit fields, and message armours them into !AIVDM sentences with checksums and
 * lets marineapi parse them. target() then feeds the result into a fresh AisTarget. Each AisTarget
 * reports beacons and CPA alarms into mBeacons and mAlerts. JUnit creates a new test instance for
 * every test, so those lists start empty each time.
 */
package com.zaltefen.config.peldario.runmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaltefen.config.peldario.runmode.cpa.Cpa;
import com.zaltefen.config.peldario.runmode.cpa.CpaDetails;
import com.zaltefen.config.peldario.runmode.cpa.CpaResult;
import com.zaltefen.config.peldario.runmode.interfaces.TargetsUpdated;

import net.sf.marineapi.ais.message.AISMessage;
import net.sf.marineapi.ais.parser.AISMessageFactory;
import net.sf.marineapi.nmea.parser.SentenceFactory;
import net.sf.marineapi.nmea.sentence.AISSentence;
import net.sf.marineapi.nmea.util.Position;
import net.sf.marineapi.provider.event.PositionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import peldario.com.oceansignalsdk.datastructures.ais.OwnshipSettings;

/** AisTarget's handling of AIS messages 1-5, 18, 19, 21, 24 and Cpa's CPA/TCPA with the alarm. */
@RunWith(RobolectricTestRunner.class)
public class AisTargetTest {
    /**
     * 50.5° N formats as N 50° 30' 0”; both values enter messages through Bits.pos.
     */
    private static final double LAT = 50.5;
    private static final double LON = -1.25;
    /**
     * Each CPA alarm is stored as name/mmsi, and mBeacons receives each beacon MMSI reported.
     */
    private final List<String> mAlerts = new ArrayList<>();
    private final List<Integer> mBeacons = new ArrayList<>();

    private AisTarget target() {
        // The TargetsUpdated callbacks are left empty because only the target's own fields are
        // checked.
        AisTarget target = new AisTarget(new TargetsUpdated() {
            @Override
            public void targetsUpdated(AisTarget aisTarget, ConcurrentHashMap<Integer, AisTarget> aisTargets) {
            }

            @Override
            public void targetsUpdated(AisTarget aisTarget) {
            }

            @Override
            public void targetDeleted(AisTarget aisTarget) {
            }
        });
        target.setBeaconListener(mBeacons::add);
        target.setCpaAlarmListener((name, mmsi) -> mAlerts.add(name + "/" + mmsi));
        return target;
    }

    @Test
    public void classAPositionAndVoyageData() throws Exception {
        AisTarget target = target();
        // Speed 12.0 kn goes out as 120 in the tenths field and reads back as 12.0.
        target.processMessage(message(positionA(1, 235098761, 0, LAT, LON, 0.0, 12.0)));
        target.processMessage(message(staticA(235098761, "MBRV2", "CARGO BRAVO", 70, 55)));
        assertEquals("A", target.getVesselClass());
        assertEquals("CARGO BRAVO", target.getName());
        assertEquals("MBRV2", target.getCallsign());
        assertEquals(12.0, target.getSpeed(), 1e-9);
        // Draught is sent in tenths of a metre; 55 is 5.5 m.
        assertEquals(5.5, target.getActualDraught(), 1e-9);
        // 0.5° is 30 minutes, so 50.5 gives 50° 30'.
        assertEquals("N 50° 30' 0”", target.getFormattedLatitude());

        // A type 3 report replaces the type 1 one (its navigational status is read), type 2 too.
        target.processMessage(message(positionA(3, 235098761, 5, LAT, LON, 90.0, 0.0)));
        assertEquals("moored", target.getNavStatus().toLowerCase(Locale.ROOT));
        target.processMessage(message(positionA(2, 235098761, 1, LAT, LON, 90.0, 0.0)));
        assertEquals("at anchor", target.getNavStatus().toLowerCase(Locale.ROOT));

        AisTarget base = target();
        // A type 4 report from MMSI 2320001: time fields, then the position in the same
        // 1/10000-minute units.
        base.processMessage(message(new Bits().add(4, 6).add(0, 2).add(2320001, 30).add(2026, 14).add(12, 4)
                .add(17, 5).add(10, 5).add(0, 6).add(0, 6).add(1, 1).pos(LAT, LON).add(1, 4).add(0, 10)
                .add(0, 1).add(0, 19)));
        assertEquals("Base Station", base.getVesselClass());
        assertEquals("N 50° 30' 0”", base.getFormattedLatitude());
    }

    @Test
    public void classBAidToNavigationAndBeacons() throws Exception {
        AisTarget yacht = target();
        // A type 18 class B report: 50 in the speed field reads as 5.0 kn, course 450 is 45.0°,
        // and heading is 511.
        yacht.processMessage(message(new Bits().add(18, 6).add(0, 2).add(235098763, 30).add(0, 8)
                .add(50, 10).add(0, 1).pos(LAT, LON).add(450, 12).add(511, 9).add(0, 6).add(0, 2)
                .add(1, 1).add(0, 6).add(0, 20)));
        // Message 24: part A names the vessel, part B brings type and call sign and keeps the name.
        yacht.processMessage(message(new Bits().add(24, 6).add(0, 2).add(235098763, 30).add(0, 2)
                .text("YACHT DELTA", 20).add(0, 8)));
        // Part number 1 is part B: type code 37, vendor text, the call sign MDLT4 in 7 characters,
        // then the dimensions.
        yacht.processMessage(message(new Bits().add(24, 6).add(0, 2).add(235098763, 30).add(1, 2).add(37, 8)
                .text("SIM", 3).add(1, 4).add(4117, 20).text("MDLT4", 7).add(8, 9).add(4, 9).add(2, 6)
                .add(2, 6).add(0, 6)));
        assertEquals("B", yacht.getVesselClass());
        assertEquals("YACHT DELTA", yacht.getName());
        assertEquals("MDLT4", yacht.getCallsign());
        assertTrue(yacht.getTypeAndCargo().endsWith("Pleasure craft"));
        assertEquals(5.0, yacht.getSpeed(), 1e-9);

        AisTarget extended = target();
        // A type 19 extended class B report carries position and name in one message; 60 reads as
        // 6.0 kn, and type code 30 gives Fishing.
        extended.processMessage(message(new Bits().add(19, 6).add(0, 2).add(235098764, 30).add(0, 8)
                .add(60, 10).add(0, 1).pos(LAT, LON).add(900, 12).add(90, 9).add(0, 6).add(0, 4)
                .text("FISHER ECHO", 20).add(30, 8).add(10, 9).add(5, 9).add(3, 6).add(3, 6).add(1, 4)
                .add(0, 1).add(1, 1).add(0, 1).add(0, 4)));
        assertEquals("B", extended.getVesselClass());
        assertEquals("FISHER ECHO", extended.getName());
        assertTrue(extended.getTypeAndCargo().endsWith("Fishing"));

        AisTarget buoy = target();
        // The 20-character name field ends at CARD, and the trailing INAL is the name extension,
        // joined into NAB TOWER NORTH CARDINAL; the 1-bit off-position and virtual flags are both
        // set.
        buoy.processMessage(message(new Bits().add(21, 6).add(0, 2).add(992351234, 30).add(1, 5)
                .text("NAB TOWER NORTH CARD", 20).add(1, 1).pos(LAT, LON).add(0, 9).add(0, 9).add(0, 6)
                .add(0, 6).add(1, 4).add(30, 6).add(1, 1).add(0, 8).add(0, 1).add(1, 1).add(0, 1).add(0, 1)
                .text("INAL", 4)));
        assertEquals("Aid To Nav", buoy.getVesselClass());
        assertEquals("NAB TOWER NORTH CARDINAL", buoy.getName());
        assertEquals("Yes", buoy.getIsOffPosition());
        assertEquals("Yes", buoy.getIsVirtualAtoN());

        // A class A report from a man-overboard beacon (972xxxxxx) raises the beacon alert.
        AisTarget mob = target();
        // Status 14 with MMSI 972000123; mBeacons receives that MMSI exactly once.
        mob.processMessage(message(positionA(1, 972000123, 14, LAT, LON, 0.0, 0.0)));
        assertEquals("MOB", mob.getVesselClass());
        assertEquals(List.of(972000123), mBeacons);
    }

    @Test
    public void cpaAndTcpaRaiseTheAlarmOnceWhenEnabled() throws Exception {
        // Own ship at the origin steaming east at 6 kn; the target 3 nm south and 1.7 nm east
        // steaming north at 12 kn passes 0.18 nm off in 15.4 minutes.
        Cpa cpa = new Cpa();
        CpaDetails own = cpa.setOwnshipCpaInfo(90, 6, 50, 2000);
        // Range is hypot(1.7, 3.0) ≈ 3.45 nm and bearing atan2(1.7, -3.0) ≈ 150.5°. Relative
        // velocity is (-6, 12) kn, so t = (1.7·6 + 3·12)/180 = 0.2567 h = 15.4 min, and the
        // closest point is (0.16, 0.08) nm, 0.18 nm away. The asserts expect CPA in hundredths of
        // a mile (18) and TCPA in hundredths of a minute (1540).
        CpaResult result = cpa.processTargetCpa(cpa.setTargetCpaInfo(own, null, 0, 12, 0,
                Math.hypot(1.7, 3.0), Math.toDegrees(Math.atan2(1.7, -3.0))));
        assertEquals(18, result.getCalculatedCpa(), 1);
        assertEquals(1540, result.getCalcuatedTcpa(), 5);
        // Opening: not approaching, CPA is the present range.
        result = cpa.processTargetCpa(cpa.setTargetCpaInfo(own, null, 180, 12, 0, 2.0, 180));
        assertEquals(65535, result.getCalcuatedTcpa());
        assertEquals(200, result.getCalculatedCpa());
        // Speed or course "not available" as marineapi delivers them (102.3 kn, 360°): no motion
        // is assumed, so the target is not approaching.
        result = cpa.processTargetCpa(cpa.setTargetCpaInfo(own, null, 0, AisTarget.INVALID_SPEED, 0,
                Math.hypot(1.7, 3.0), Math.toDegrees(Math.atan2(1.7, -3.0))));
        assertEquals(65535, result.getCalcuatedTcpa());
        result = cpa.processTargetCpa(cpa.setTargetCpaInfo(own, null, 360.0, 12, 0,
                Math.hypot(1.7, 3.0), Math.toDegrees(Math.atan2(1.7, -3.0))));
        assertEquals(65535, result.getCalcuatedTcpa());

        AisTarget cargo = target();
        cargo.processMessage(message(staticA(235098761, "MBRV2", "CARGO BRAVO", 70, 55)));
        // 3/60° of latitude is 3 nm south; east() turns 1.7 nm into about 0.0445° of longitude at
        // this latitude.
        cargo.processMessage(message(positionA(1, 235098761, 0, LAT - 3.0 / 60, LON + east(1.7), 0.0, 12.0)));
        PositionEvent ownShip = new PositionEvent(this, new Position(LAT, LON), 6.0, 90.0, null, null, null, null);
        // Range and bearing from own ship are set before calculateCpaTcpa; this test relies on
        // that order.
        cargo.calculateFormattedRangeInNautMiles(ownShip);
        cargo.calculateBearing(ownShip);
        // CPA limit 50 with the alarm off: the 0.18 nm pass is computed but raises nothing.
        OwnshipSettings settings = new OwnshipSettings(50, 2000, false);
        cargo.calculateCpaTcpa(ownShip, settings);
        assertTrue(mAlerts.isEmpty());
        assertEquals("0.18 nm", cargo.getCpa());
        // TCPA shows as 15 and two digits, matching 15.4 minutes, and the assert message prints
        // the value on failure.
        assertTrue(cargo.getTcpa(), cargo.getTcpa().matches("15:\\d\\d"));
        settings.setCpaEnabled(true);
        cargo.calculateCpaTcpa(ownShip, settings);
        // The second call while still inside the zone adds no alarm.
        cargo.calculateCpaTcpa(ownShip, settings);
        // The alarm names the target, then gives its MMSI, once per entry into the CPA zone.
        assertEquals(List.of("CARGO BRAVO/235098761"), mAlerts);
        // A limit of 10 puts the 0.18 nm pass outside the zone; going back to 50 re-enters it and
        // raises a second alarm.
        settings.setCpa(10);
        cargo.calculateCpaTcpa(ownShip, settings);
        settings.setCpa(50);
        cargo.calculateCpaTcpa(ownShip, settings);
        assertEquals(2, mAlerts.size());
    }

    private static double east(double nauticalMiles) {
        // Longitude degrees per nautical mile scale by cos(latitude): at 50.5°, 60·cos ≈ 38.2, so
        // 1.7 nm ≈ 0.0445°.
        return nauticalMiles / (60.0 * Math.cos(Math.toRadians(LAT)));
    }

    private static Bits positionA(int type, int mmsi, int status, double lat, double lon, double course, double speed) {
        // Class A layout: type, repeat, 30-bit MMSI, status, rate of turn, speed in tenths of a
        // knot, accuracy flag set, position, course in tenths of a degree, heading as the course
        // rounded to whole degrees, then zeroed time and trailing fields.
        return new Bits().add(type, 6).add(0, 2).add(mmsi, 30).add(status, 4).add(0, 8)
                .add(Math.round(speed * 10), 10).add(1, 1).pos(lat, lon).add(Math.round(course * 10), 12)
                .add(Math.round(course), 9).add(0, 6).add(0, 2).add(0, 3).add(0, 1).add(0, 19);
    }

    private static Bits staticA(int mmsi, String callsign, String name, int type, int draught) {
        // Type 5 layout: IMO number, 7-character call sign, 20-character name, type code,
        // dimensions, fix type, ETA fields, draught in tenths of a metre and a 20-character
        // destination. Its 424 bits need 2 fill bits, and the resulting 426 bits make 71
        // characters.
        return new Bits().add(5, 6).add(0, 2).add(mmsi, 30).add(0, 2).add(9123456, 30).text(callsign, 7)
                .text(name, 20).add(type, 8).add(90, 9).add(20, 9).add(8, 6).add(8, 6).add(1, 4)
                .add(12, 4).add(17, 5).add(18, 5).add(0, 6).add(draught, 8).text("SOUTHAMPTON", 20)
                .add(0, 1).add(0, 1);
    }

    /** The message as !AIVDM sentences (at most 60 payload characters each), parsed by marineapi. */
    private static AISMessage message(Bits bits) {
        String payload = bits.payload();
        // Ceiling division into 60-character parts: 71 characters give (71+59)/60 = 2 sentences.
        int parts = (payload.length() + 59) / 60;
        AISSentence[] sentences = new AISSentence[parts];
        for (int i = 0; i < parts; i++) {
            // The fields are total parts, part number, a sequential id only when the message is
            // split, channel A, the payload slice and the fill-bit count, which only the last part
            // carries.
            String body = "AIVDM," + parts + "," + (i + 1) + "," + (parts > 1 ? "1" : "") + ",A,"
                    + payload.substring(i * 60, Math.min(payload.length(), i * 60 + 60)) + ","
                    + (i == parts - 1 ? bits.fill() : 0);
            int sum = 0;
            // The NMEA checksum is the XOR of every character between ! and *, written as two
            // upper-case hex digits.
            for (char c : body.toCharArray()) sum ^= c;
            sentences[i] = (AISSentence) SentenceFactory.getInstance()
                    .createParser(String.format("!%s*%02X", body, sum));
        }
        // marineapi joins the parts into one message.
        return AISMessageFactory.getInstance().create(sentences);
    }

    /** A bit string in the AIS 6-bit armouring. */
    private static final class Bits {
        private final StringBuilder mBits = new StringBuilder();

        Bits add(long value, int width) {
            // Appends the low width bits of value, most significant first; negatives come out in
            // two's complement, so LON -1.25 becomes -750000 in 28 bits.
            for (int i = width - 1; i >= 0; i--) mBits.append(((value >> i) & 1) == 1 ? '1' : '0');
            return this;
        }

        Bits pos(double lat, double lon) {
            // Positions are in 1/10000 minute (600000 per degree), with longitude in 28 bits
            // before latitude in 27 bits; 50.5 gives 30300000.
            return add(Math.round(lon * 600000), 28).add(Math.round(lat * 600000), 27);
        }

        Bits text(String text, int length) {
            for (int i = 0; i < length; i++) {
                // Pads with @ (6-bit 0) up to length and drops characters beyond it; @ to _ map to
                // 0-31 by subtracting 64, while space through ? keep their codes 32-63.
                char c = i < text.length() ? text.charAt(i) : '@';
                add(c >= 64 ? c - 64 : c, 6);
            }
            return this;
        }

        int fill() {
            // Zero bits needed to reach a multiple of 6: 0 when already aligned, 2 for 424 bits.
            return (6 - mBits.length() % 6) % 6;
        }

        String payload() {
            // Works on a copy, so fill() in the loop condition keeps counting the unpadded bits
            // and stays constant.
            StringBuilder bits = new StringBuilder(mBits);
            for (int i = 0; i < fill(); i++) bits.append('0');
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < bits.length(); i += 6) {
                int v = Integer.parseInt(bits.substring(i, i + 6), 2);
                // 6-bit values 0-39 become '0' to 'W' (add 48), and 40-63 become '`' to 'w' (add
                // 56); so 39 gives 'W' and 40 gives '`'.
                out.append((char) (v < 40 ? v + 48 : v + 56));
            }
            return out.toString();
        }
    }
}
