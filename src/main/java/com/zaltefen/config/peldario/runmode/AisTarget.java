/*
 * Keeps the state of one AIS target: the decoded messages it has sent, its position, its identity
 * and the values shown for it. processMessage stores each incoming message by type and refreshes
 * position, MMSI, name, type and class. The getters build display values from the stored messages,
 * checking them in a fixed order. Own-ship position events drive calculateBearing,
 * calculateFormattedRangeInNautMiles and calculateCpaTcpa. A per-target timer counts seconds since
 * the last message, notifies TargetsUpdated every second and reports the target deleted after 420
 * silent seconds. The beacon and CPA listeners must be set before messages or CPA checks can fire
 * alerts.
 */
package com.zaltefen.config.peldario.runmode;

import android.util.Log;

import com.zaltefen.config.peldario.runmode.cpa.Cpa;
import com.zaltefen.config.peldario.runmode.cpa.CpaDetails;
import com.zaltefen.config.peldario.runmode.formatters.UnitFormatter;
import com.zaltefen.config.peldario.runmode.interfaces.OnNewBeaconAlert;
import com.zaltefen.config.peldario.runmode.interfaces.OnNewCpaAlert;
import com.zaltefen.config.peldario.runmode.interfaces.TargetsUpdated;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

import net.sf.marineapi.ais.message.AISMessage;
import net.sf.marineapi.ais.message.AISMessage01;
import net.sf.marineapi.ais.message.AISMessage02;
import net.sf.marineapi.ais.message.AISMessage03;
import net.sf.marineapi.ais.message.AISMessage04;
import net.sf.marineapi.ais.message.AISMessage05;
import net.sf.marineapi.ais.message.AISMessage09;
import net.sf.marineapi.ais.message.AISMessage18;
import net.sf.marineapi.ais.message.AISMessage19;
import net.sf.marineapi.ais.message.AISMessage21;
import net.sf.marineapi.ais.message.AISMessage24;
import net.sf.marineapi.ais.util.NavAidType;
import net.sf.marineapi.ais.util.NavigationalStatus;
import net.sf.marineapi.ais.util.ShipType;
import net.sf.marineapi.ais.util.SpeedOverGround;
import net.sf.marineapi.nmea.util.Position;
import net.sf.marineapi.provider.event.PositionEvent;

import peldario.com.oceansignalsdk.datastructures.ais.OwnshipSettings;

/**
 * Each instance owns a running Timer from construction, so every created target ticks on its own
 * thread until it ages out.
 */
@SuppressWarnings("deprecation")
public class AisTarget {

    public static final double SPEED_LIMIT_EXCEEDED = 102.2;
    /**
     * Default returned by getSpeed and getActualSpeed when no stored message carries speed over
     * ground.
     */
    public static final double INVALID_SPEED = 102.3;
    private static final String TAG = AisTarget.class.getSimpleName();
    private final Cpa mCpaCalculator;
    private final TargetsUpdated mTargetsUpdated;
    /**
     * Latest message of each type, read directly by the getters below; types 1, 2 and 3 replace
     * one another, all other types persist until overwritten by the same type.
     */
    public AISMessage01 aisMessage01;
    public AISMessage02 aisMessage02;
    public AISMessage03 aisMessage03;
    public AISMessage04 aisMessage04;
    public AISMessage05 aisMessage05;
    public AISMessage09 aisMessage09;
    public AISMessage18 aisMessage18;
    public AISMessage19 aisMessage19;
    public AISMessage21 aisMessage21;
    public AISMessage24 aisMessage24;
    /**
     * Created once in the constructor and updated in place, so MMSI, name and type gathered from
     * different message types accumulate in one object.
     */
    private final StaticData mStaticData;

    /**
     * Raw bearing in degrees from own ship to this target, 0 up to but excluding 360, set together
     * with mFormattedBearing.
     */
    private double mBearing;
    private String mFormattedBearing = "---";
    private PositionData mPositionData;
    private String mFormattedRange = "---";
    /**
     * Used as a seconds counter counted up from the epoch rather than as a date; the timer thread
     * and callers share it, so every access synchronizes on the calendar itself.
     */
    private final Calendar mAgeCalendar = Calendar.getInstance();
    /**
     * Scratch calendar used only by setTcpa to turn minutes and seconds into an "mm:ss" string.
     */
    private final Calendar mTcpaCalendar = Calendar.getInstance();
    private String mVesselClass = "---";
    /**
     * Stays at Double.MAX_VALUE until a position is known and a range has been computed against
     * own ship.
     */
    private double mRange = Double.MAX_VALUE;
    private String mCpa = "N/A";
    private String mTcpa = "N/A";
    /**
     * Latch that keeps the CPA alert from repeating while the target stays in the danger zone;
     * calculateCpaTcpa clears it once the target leaves.
     */
    private boolean mIsDanger = false;

    private OnNewCpaAlert mOnNewCpaAlert;
    private OnNewBeaconAlert mNewBeaconAlert;

    /**
     * Starting the age timer here means the first tick, and the first targetsUpdated callback, can
     * arrive before the caller has set any listener.
     */
    public AisTarget(TargetsUpdated targetsUpdated) {
        mTargetsUpdated = targetsUpdated;
        mStaticData = new StaticData();
        mPositionData = new PositionData();
        mCpaCalculator = new Cpa();
        StartAgeTimer();
    }

    /**
     * Dispatches on message type; unhandled types still reset the age, so any message keeps the
     * target alive.
     */
    public void processMessage(AISMessage message) {

        int messageType;
        // Resetting the counter to zero before dispatch restarts the 420 second deletion countdown
        // in StartAgeTimer.
        synchronized (mAgeCalendar) { mAgeCalendar.setTimeInMillis(0); }
        messageType = message.getMessageType();

        switch (messageType) {
            case (1):
                // Types 1, 2 and 3 are alternatives for the same class A report, so clearing the
                // other two makes the getters' first-match chains use whichever arrived last.
                aisMessage02 = null; aisMessage03 = null;
                aisMessage01 = (AISMessage01) message;
                mVesselClass = "A";
                // Runs after the class is set to "A" so a beacon MMSI can override it with SART,
                // MOB or EPIRB; only type 1 messages go through this check.
                ProcessBeacon(aisMessage01.getMMSI());

                // A failure reading the coordinates replaces the position holder with a fresh one,
                // discarding the previous fix.
                try {
                    mPositionData.setPosition(aisMessage01.getLatitudeInDegrees(), aisMessage01.getLongitudeInDegrees());
                } catch (Exception e) {
                    mPositionData = new PositionData();
                }

                mStaticData.setMMSI(Integer.toString(aisMessage01.getMMSI()));
                break;

            case (2):
                aisMessage01 = null; aisMessage03 = null;
                aisMessage02 = (AISMessage02) message;
                try {
                    mPositionData.setPosition(aisMessage02.getLatitudeInDegrees(), aisMessage02.getLongitudeInDegrees());
                } catch (Exception e) {
                    mPositionData = new PositionData();
                }
                mStaticData.setMMSI(Integer.toString(aisMessage02.getMMSI()));
                mVesselClass = "A";
                break;

            case (3):
                aisMessage01 = null; aisMessage02 = null;
                aisMessage03 = (AISMessage03) message;
                try {
                    mPositionData.setPosition(aisMessage03.getLatitudeInDegrees(), aisMessage03.getLongitudeInDegrees());
                } catch (Exception e) {
                    mPositionData = new PositionData();
                }
                mStaticData.setMMSI(Integer.toString(aisMessage03.getMMSI()));
                mVesselClass = "A";
                break;

            // Unlike types 1 to 3, the remaining position types do not clear other stored
            // messages, so getters that check several types may still answer from an older
            // message.
            case (4):
                aisMessage04 = (AISMessage04) message;
                try {
                    mPositionData.setPosition(aisMessage04.getLatitudeInDegrees(), aisMessage04.getLongitudeInDegrees());
                } catch (Exception e) {
                    mPositionData = new PositionData();
                }
                mStaticData.setMMSI(Integer.toString(aisMessage04.getMMSI()));
                mVesselClass = "Base Station";
                break;

            // Static data only: no position update, and the vessel class is left as set by earlier
            // messages.
            case (5):
                aisMessage05 = (AISMessage05) message;
                mStaticData.setName(aisMessage05.getName());
                mStaticData.setVesselType(ShipType.shipTypeToString(aisMessage05.getTypeOfShipAndCargoType()));
                mStaticData.setMMSI(Integer.toString(aisMessage05.getMMSI()));
                break;

            case (9):
                aisMessage09 = (AISMessage09) message;
                try {
                    mPositionData.setPosition(aisMessage09.getLatitudeInDegrees(), aisMessage09.getLongitudeInDegrees());
                } catch (Exception e) {
                    mPositionData = new PositionData();
                }
                mStaticData.setMMSI(Integer.toString(aisMessage09.getMMSI()));
                mVesselClass = "Search & Rescue";
                break;

            case (18):
                aisMessage18 = (AISMessage18) message;
                mStaticData.setMMSI(Integer.toString(aisMessage18.getMMSI()));
                try {
                    mPositionData.setPosition(aisMessage18.getLatitudeInDegrees(), aisMessage18.getLongitudeInDegrees());
                } catch (Exception e) {
                    mPositionData = new PositionData();
                }
                mVesselClass = "B";
                break;

            case (19):
                aisMessage19 = (AISMessage19) message;
                try {
                    mPositionData.setPosition(aisMessage19.getLatitudeInDegrees(), aisMessage19.getLongitudeInDegrees());
                } catch (Exception e) {
                    mPositionData = new PositionData();
                }
                mStaticData.setMMSI(Integer.toString(aisMessage19.getMMSI()));
                mStaticData.setName(aisMessage19.getName());
                mStaticData.setVesselType(ShipType.shipTypeToString(aisMessage19.getTypeOfShipAndCargoType()));
                mVesselClass = "B";
                break;

            case (21):
                aisMessage21 = (AISMessage21) message;
                mStaticData.setMMSI(Integer.toString(aisMessage21.getMMSI()));
                try {
                    mPositionData.setPosition(aisMessage21.getLatitudeInDegrees(), aisMessage21.getLongitudeInDegrees());
                } catch (Exception e) {
                    mPositionData = new PositionData();
                }
                // The name extension is appended straight after the base name with no separator.
                mStaticData.setName(aisMessage21.getName() + aisMessage21.getNameExtension());
                mStaticData.setVesselType(NavAidType.toString(aisMessage21.getAidType()));
                mVesselClass = "Aid To Nav";
                break;

            case (24):
                aisMessage24 = (AISMessage24) message;
                // Part A (0) carries the name, part B (1) the type and call sign.
                if (aisMessage24.getPartNumber() == 0) {
                    mStaticData.setName(aisMessage24.getName());
                } else {
                    mStaticData.setVesselType(ShipType.shipTypeToString(aisMessage24.getTypeOfShipAndCargoType()));
                }
                mStaticData.setMMSI(Integer.toString(aisMessage24.getMMSI()));
                break;
        }
    }

    /**
     * Dividing a nine-digit MMSI by 1000000 keeps its leading three digits; for example 970123456
     * / 1000000 = 970 marks a SART, 972 a MOB device and 974 an EPIRB.
     */
    private void ProcessBeacon(int mmsi) {
        boolean isAlarm = false;
        boolean isSart = mmsi / 1000000 == 970;
        boolean isMob = mmsi / 1000000 == 972;
        boolean isEpirb = mmsi / 1000000 == 974;

        isAlarm = isSart || isMob || isEpirb;

        if (isSart) {
            mVesselClass = "SART";
        } else if (isMob) {
            mVesselClass = "MOB";
        }

        // The three prefixes cannot match at once, so a separate if here gives the same outcome as
        // an else-if.
        if (isEpirb) {
            mVesselClass = "EPIRB";
        }

        // The beacon listener is called without a null check, so setBeaconListener must run before
        // a type 1 message from a beacon MMSI arrives.
        if (isAlarm)
            mNewBeaconAlert.onNewBeaconAlert(mmsi);
    }

    /**
     * Returns the position held by mPositionData, or null when it has none; every position-based
     * getter goes through this method.
     */
    public Position getPositionReport() {

        if (mPositionData.getPosition() != null) {
            return mPositionData.getPosition();
        }

        return null;
    }

    /**
     * Leaves the previous bearing in place when the target has no position; the formatted value is
     * zero padded to three digits, so 90.4 shows as "090 °".
     */
    public void calculateBearing(PositionEvent ownShipPosition) {

        Position p = getPositionReport();
        if (p != null) {
            DecimalFormat degreeFormat = new DecimalFormat("000 \u00b0");
            mFormattedBearing = degreeFormat.format(bearingInDegrees(ownShipPosition.getPosition(), p));
            mBearing = bearingInDegrees(ownShipPosition.getPosition(), p);
        }
    }

    /**
     * Position distances are in metres, and dividing by 1852 metres per nautical mile gives the
     * range; 3704 m becomes 2.0 and is shown as "2.00 nm".
     */
    public void calculateFormattedRangeInNautMiles(PositionEvent ownShipPosition) {

        Position p = getPositionReport();
        if (p != null) {
            DecimalFormat rangeFormat = new DecimalFormat("#0.00 nm");
            mFormattedRange = rangeFormat.format(p.distanceTo(ownShipPosition.getPosition()) / 1852);
            mRange = p.distanceTo(ownShipPosition.getPosition()) / 1852;
        }
    }

    /**
     * Initial great-circle bearing from p1 to p2; atan2 yields -180 to 180, and adding 360 then
     * taking the remainder maps it to 0 up to 360, so a target due west (atan2 of -90) gives 270.
     */
    private static double bearingInDegrees(Position p1, Position p2) {
        double lat1 = Math.toRadians(p1.getLatitude());
        double lat2 = Math.toRadians(p2.getLatitude());
        double dLon = Math.toRadians(p2.getLongitude() - p1.getLongitude());
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
        return ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }

    public String getmmsi() {
        if (mStaticData != null) {
            return mStaticData.getMMSI();
        } else {
            return "";
        }

    }

    public String getName() {
        if (mStaticData != null) {
            return mStaticData.getName();
        } else {
            return "";
        }

    }

    public String getFormattedBearing() {
        return mFormattedBearing;
    }

    public double getBearing() {
        return mBearing;
    }

    public String getTypeAndCargo() {
        if (mStaticData != null) {
            return mStaticData.getVesselTypeAndCargo();
        } else {
            return "";
        }

    }

    public String getFormattedRange() {
        return mFormattedRange;
    }

    public Double getRange() {
        return mRange;
    }

    public String getVesselClass() {
        return mVesselClass;
    }

    /**
     * The counter holds elapsed seconds since the epoch, so formatting in UTC with "m:ss" gives
     * the age itself; 75 seconds shows as "1:15".
     */
    public String getFormattedAge() {
        SimpleDateFormat ageFormat = new SimpleDateFormat("m:ss");
        ageFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        synchronized (mAgeCalendar) { return ageFormat.format(mAgeCalendar.getTime()); }
    }

    public int getAgeInSeconds() {
        // The cast applies to the milliseconds before dividing by 1000, so 75000 ms gives 75;
        // values stay small because the timer deletes the target after 420 seconds.
        synchronized (mAgeCalendar) { return (int) mAgeCalendar.getTimeInMillis() / 1000; }
    }

    /**
     * Prefers the call sign from a type 5 message over one from a type 24 message whenever both
     * are stored.
     */
    public String getCallsign() {
        if (aisMessage05 != null) {
            return aisMessage05.getCallSign();
        } else if (aisMessage24 != null) {
            return aisMessage24.getCallSign();
        }

        return "---";
    }

    public String getImoNumber() {
        if (aisMessage05 != null) {
            return Integer.toString(aisMessage05.getIMONumber());
        }

        return "---";
    }

    /**
     * Only class A reports carry navigational status; with none stored, -1 is passed to the
     * library lookup.
     */
    public String getNavStatus() {
        int status = -1;
        if (aisMessage01 != null) {
            status = aisMessage01.getNavigationalStatus();
        } else if (aisMessage02 != null) {
            status = aisMessage02.getNavigationalStatus();
        } else if (aisMessage03 != null) {
            status = aisMessage03.getNavigationalStatus();
        }

        return NavigationalStatus.toString(status);
    }

    public String getFormattedLatitude() {
        String formattedLatitude = "";
        Position p = getPositionReport();
        if (p != null) {
            formattedLatitude = UnitFormatter.formatLatitude(p.getLatitude(), p.getLatitudeHemisphere().toChar());
        }

        return formattedLatitude;
    }

    public String getFormattedLongitude() {
        String formattedLongitude = "";
        Position p = getPositionReport();
        if (p != null) {
            formattedLongitude = UnitFormatter.formatLongitude(p.getLongitude(), p.getLongitudeHemisphere().toChar());
        }

        return formattedLongitude;
    }

    /**
     * When no position is known a fixed value far outside the valid latitude range is returned
     * instead of a coordinate; getLongitude does the same.
     */
    public double getLatitude() {
        Position p = getPositionReport();
        if (p != null) {
            return p.getLatitude();
        }

        return 3.276E08;
    }

    public double getLongitude() {
        Position p = getPositionReport();
        if (p != null) {
            return p.getLongitude();
        }

        return 6.516E08;
    }

    public String getFormattedAltitude() {
        String formattedAltitude = "";
        Position p = getPositionReport();
        if (p != null) {
            DecimalFormat altitudeFormat = new DecimalFormat("#0.00 Metres");
            formattedAltitude = altitudeFormat.format(p.getAltitude());
        }
        return formattedAltitude;
    }

    /**
     * Returns 0.0 rather than null when no position is known.
     */
    public Double getAltitude() {
        Double altitude = 0.0;
        Position p = getPositionReport();
        if (p != null) {
            altitude = p.getAltitude();
        }
        return altitude;
    }

    /**
     * Falls back to -1 when no message with speed is stored, while getSpeed falls back to
     * INVALID_SPEED; the double is truncated to an int before the library formats it.
     */
    public String getFormattedSpeed() {
        double speed = -1;
        if (aisMessage01 != null) {
            speed = aisMessage01.getSpeedOverGround();
        } else if (aisMessage02 != null) {
            speed = aisMessage02.getSpeedOverGround();
        } else if (aisMessage03 != null) {
            speed = aisMessage03.getSpeedOverGround();
        } else if (aisMessage09 != null) {
            speed = aisMessage09.getSpeedOverGround();
        } else if (aisMessage18 != null) {
            speed = aisMessage18.getSpeedOverGround();
        } else if (aisMessage19 != null) {
            speed = aisMessage19.getSpeedOverGround();
        }
        Log.d("speed", speed + "");
        return SpeedOverGround.toString((int) speed);
    }

    /**
     * Checks the stored messages in a fixed order (types 1, 2, 3, 9, 18, 19) and returns the first
     * speed found, so a stored type 9 wins over a newer type 18.
     */
    public double getSpeed() {
        double speed = INVALID_SPEED; // missing or invalid
        if (aisMessage01 != null) {
            speed = aisMessage01.getSpeedOverGround();
        } else if (aisMessage02 != null) {
            speed = aisMessage02.getSpeedOverGround();
        } else if (aisMessage03 != null) {
            speed = aisMessage03.getSpeedOverGround();
        } else if (aisMessage09 != null) {
            speed = aisMessage09.getSpeedOverGround();
        } else if (aisMessage18 != null) {
            speed = aisMessage18.getSpeedOverGround();
        } else if (aisMessage19 != null) {
            speed = aisMessage19.getSpeedOverGround();
        }
        return speed;
    }

    /**
     * Uses the same lookup order and default as getSpeed.
     */
    public double getActualSpeed() {
        double speed = INVALID_SPEED;
        if (aisMessage01 != null) {
            speed = aisMessage01.getSpeedOverGround();
        } else if (aisMessage02 != null) {
            speed = aisMessage02.getSpeedOverGround();
        } else if (aisMessage03 != null) {
            speed = aisMessage03.getSpeedOverGround();
        } else if (aisMessage09 != null) {
            speed = aisMessage09.getSpeedOverGround();
        } else if (aisMessage18 != null) {
            speed = aisMessage18.getSpeedOverGround();
        } else if (aisMessage19 != null) {
            speed = aisMessage19.getSpeedOverGround();
        }
        return speed;
    }

    public String getCpa() {
        return mCpa;
    }

    public String getTcpa() {
        return mTcpa;
    }

    public String getFormattedDraught() {
        String formattedDraught = "---";
        if (aisMessage05 != null) {
            formattedDraught = Double.toString(aisMessage05.getMaximumDraught());
        }

        return formattedDraught;
    }

    public Double getActualDraught() {
        Double actualDraught = 0.0;
        if (aisMessage05 != null) {
            actualDraught = aisMessage05.getMaximumDraught();
        }
        return actualDraught;
    }

    /**
     * Same lookup order as the speed getters, with aid-to-navigation reports (type 21) checked
     * last.
     */
    public String getPositionAccuracy() {
        String positionAccuracy = "Unknown";
        if (aisMessage01 != null) {
            positionAccuracy = aisMessage01.isAccurate() ? "High" : "Low";
            Log.d("PA", aisMessage01.toString());
        } else if (aisMessage02 != null) {
            positionAccuracy = aisMessage02.isAccurate() ? "High" : "Low";
        } else if (aisMessage03 != null) {
            positionAccuracy = aisMessage03.isAccurate() ? "High" : "Low";
        } else if (aisMessage09 != null) {
            positionAccuracy = aisMessage09.isAccurate() ? "High" : "Low";
        } else if (aisMessage18 != null) {
            positionAccuracy = aisMessage18.isAccurate() ? "High" : "Low";
        } else if (aisMessage19 != null) {
            positionAccuracy = aisMessage19.isAccurate() ? "High" : "Low";
        } else if (aisMessage21 != null) {
            positionAccuracy = aisMessage21.isAccurate() ? "High" : "Low";
        }

        return positionAccuracy;
    }

    /**
     * Only class A reports carry rate of turn; -1 marks "no report" and leaves "Unknown".
     */
    public String getRateOfTurn() {
        String formattedRateOfTurn = "Unknown";
        double rateOfTurn = -1;

        if (aisMessage01 != null) {
            rateOfTurn = aisMessage01.getRateOfTurn();
        } else if (aisMessage02 != null) {
            rateOfTurn = aisMessage02.getRateOfTurn();
        } else if (aisMessage03 != null) {
            rateOfTurn = aisMessage03.getRateOfTurn();
        }

        DecimalFormat radOfTurnFormat = new DecimalFormat("#0.00 \u00b0");
        if (rateOfTurn != -1) {
            formattedRateOfTurn = radOfTurnFormat.format(rateOfTurn);
        }

        return formattedRateOfTurn;
    }

    /**
     * -1 marks "no message with a course" and leaves "Unknown"; other values are rounded and zero
     * padded, so 5.6 shows as "006 °".
     */
    public String getFormattedCourse() {
        double courseOverGround = -1;
        String formattedCourseOverGround = "Unknown";

        if (aisMessage01 != null) {
            courseOverGround = aisMessage01.getCourseOverGround();
        } else if (aisMessage02 != null) {
            courseOverGround = aisMessage02.getCourseOverGround();
        } else if (aisMessage03 != null) {
            courseOverGround = aisMessage03.getCourseOverGround();
        } else if (aisMessage09 != null) {
            courseOverGround = aisMessage09.getCourseOverGround();
        } else if (aisMessage18 != null) {
            courseOverGround = aisMessage18.getCourseOverGround();
        } else if (aisMessage19 != null) {
            courseOverGround = aisMessage19.getCourseOverGround();
        }

        DecimalFormat degreeFormat = new DecimalFormat("000 \u00b0");
        if (courseOverGround != -1) {
            formattedCourseOverGround = degreeFormat.format(courseOverGround);
        }
        return formattedCourseOverGround;
    }

    /**
     * Returns 3600 when no message with a course is stored, the same default calculateCpaTcpa uses
     * for a missing own-ship course.
     */
    public double getCourse() {
        double courseOverGround = 3600; // not available
        if (aisMessage01 != null) {
            courseOverGround = aisMessage01.getCourseOverGround();
        } else if (aisMessage02 != null) {
            courseOverGround = aisMessage02.getCourseOverGround();
        } else if (aisMessage03 != null) {
            courseOverGround = aisMessage03.getCourseOverGround();
        } else if (aisMessage09 != null) {
            courseOverGround = aisMessage09.getCourseOverGround();
        } else if (aisMessage18 != null) {
            courseOverGround = aisMessage18.getCourseOverGround();
        } else if (aisMessage19 != null) {
            courseOverGround = aisMessage19.getCourseOverGround();
        }
        return courseOverGround;
    }

    /**
     * Off-position, RAIM and virtual-aid flags exist only in aid-to-navigation reports, so these
     * three getters answer "Unknown" until a type 21 message is stored.
     */
    public String getIsOffPosition() {
        String offPosition = "Unknown";

        if (aisMessage21 != null) {
            offPosition = aisMessage21.getOffPositionIndicator() ? "Yes" : "No";
        }

        return offPosition;
    }

    public String getisRaim() {
        String isRaim = "Unknown";

        if (aisMessage21 != null) {
            isRaim = aisMessage21.getRAIMFlag() ? "Yes" : "No";
        }

        return isRaim;
    }

    public String getIsVirtualAtoN() {
        String isVirtualAtoN = "Unknown";

        if (aisMessage21 != null) {
            isVirtualAtoN = aisMessage21.getVirtualAidFlag() ? "Yes" : "No";
        }

        return isVirtualAtoN;
    }

    public String getHasDte() {
        String hasDte = "Unknown";
        if (aisMessage05 != null) {
            hasDte = aisMessage05.isDteReady() ? "Yes" : "No";
        }

        return hasDte;
    }

    /**
     * Reports the UTC second field of the stored type 21 message only; other message types are not
     * consulted.
     */
    public String getTimestamp() {
        String timestampSeconds = "Unknown";
        if (aisMessage21 != null) {
            timestampSeconds = Integer.toString(aisMessage21.getUtcSecond());
        }

        return timestampSeconds;
    }

    /**
     * Fires at once and then every 1000 ms, adding one second to the age each time; with no new
     * messages the 421st tick makes the age 421, passes the 420 limit, cancels the timer and
     * reports the target deleted.
     */
    private void StartAgeTimer() {
        Timer ageTimer = new Timer();
        mAgeCalendar.setTimeInMillis(0);
        ageTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                long ageSeconds;
                synchronized (mAgeCalendar) {
                    // Read under the same lock as the increment so processMessage cannot reset the
                    // counter between the add and the read.
                    mAgeCalendar.add(Calendar.SECOND, 1);
                    ageSeconds = mAgeCalendar.getTimeInMillis() / 1000;
                }
                // Notified on every tick even when nothing but the age changed, and from the timer
                // thread rather than the caller's thread.
                mTargetsUpdated.targetsUpdated(AisTarget.this);
                if (ageSeconds > 420) {
                    ageTimer.cancel();
                    mTargetsUpdated.targetDeleted(AisTarget.this);
                }
            }
        }, 0, 1000);
    }

    public void setBeaconListener(OnNewBeaconAlert listener) {
        mNewBeaconAlert = listener;
    }

    /**
     * Takes the CPA in hundredths of a nautical mile: 1234 becomes "12.34 nm", and anything above
     * 3000 (30 nm) is shown as "> 30 nm".
     */
    public void setCpa(int cpa) {

        if (cpa > 3000) {
            mCpa = "> 30 nm";
        } else {
            DecimalFormat cpaFormat = new DecimalFormat("#0.00 nm");
            mCpa = cpaFormat.format(cpa / 100.0);
        }
    }

    /**
     * Takes TCPA in hundredths of a minute: 250 gives 2 whole minutes, and the remaining 0.5
     * minute times 60 gives 30 seconds, so "02:30"; the seconds are truncated, and values above
     * 3000 become "> 30 Mins +", so "mm" never passes 30.
     */
    public void setTcpa(int tcpa) {
        if (tcpa > 3000) {
            mTcpa = "> 30 Mins +";
        } else {
            mTcpaCalendar.setTimeInMillis(0);
            int cpaMinutes = tcpa / 100;
            mTcpaCalendar.add(Calendar.MINUTE, cpaMinutes);
            mTcpaCalendar.add(Calendar.SECOND, (int) (((tcpa / 100.0F) - cpaMinutes) * 60.0F));
            SimpleDateFormat tcpaFormat = new SimpleDateFormat("mm:ss");
            tcpaFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = mTcpaCalendar.getTime();
            tcpaFormat.format(date);
            mTcpa = tcpaFormat.format(date);
        }
    }

    public String getPositionQuality() {
        // this information is not available
        return "---";
    }

    /**
     * Feeds the own-ship position and motion to the CPA calculator, asks it whether this target is
     * inside the configured CPA and TCPA limits, and raises an alert only on the transition into
     * range.
     */
    public void calculateCpaTcpa(PositionEvent ownshipPositionEvent, OwnshipSettings ownshipSettings) {
        if (ownshipPositionEvent == null) {
            Log.d(TAG, "ownshipPositionEvent is null");
            return;
        }

        mCpaCalculator.onOwnShipPositionUpdated(ownshipPositionEvent.getPosition());

        // A missing own-ship course is passed as 3600, the same not-available value getCourse
        // uses.
        double ownshipHeading = ownshipPositionEvent.getCourse() == null ? 3600.0 : ownshipPositionEvent.getCourse();

        // Own-ship speed is divided by 1.852, the ratio between a nautical mile and a kilometre,
        // before it reaches the calculator.
        CpaDetails cpaDetails = mCpaCalculator.setOwnshipCpaInfo(ownshipHeading, ownshipPositionEvent.getSpeed() / 1.852, ownshipSettings.getCpa(), ownshipSettings.getTcpa());
        boolean isInCpaRange = mCpaCalculator.calcCpaTcpa(cpaDetails, this);

        // The CPA listener is called without a null check, so setCpaAlarmListener must run before
        // a target can enter range with CPA alerts enabled.
        if (isInCpaRange && ownshipSettings.getIsCpaEnabled() && !mIsDanger) {
            // alarm only once each time the target enters the CPA danger zone
            mOnNewCpaAlert.onNewCpaAlert(getName(), getmmsi());
            mIsDanger = true;
        } else if (!isInCpaRange) {
            mIsDanger = false;
        }
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void setCpaAlarmListener(OnNewCpaAlert listener) {
        mOnNewCpaAlert = listener;
    }
}
