package com.zaltefen.config.peldario.runmode.cpa;

import com.zaltefen.config.peldario.runmode.AisTarget;

import net.sf.marineapi.nmea.util.Position;

/**
 * Class for calculating CPA and TCPA (closest point of approach, and time to closest point of approach).
 * <p>
 * The target's position is extrapolated from its reported COG, SOG and the age of its data, and
 * combined with our own COG and SOG to estimate CPA and TCPA.
 * <p>
 * It should be noted that as the age of the ship's data increases, the accuracy suffers.
 */
public class Cpa {
    public static double DEG_TO_RAD = 0.017453292519943295;
    /**
     * Sentinel limits: a raw target latitude or longitude at or above these is treated as unknown.
     */
    public static final int UNKNOWN_LAT = 327600000;
    public static final int UNKNOWN_LNG = 651600000;
    /**
     * Course and speed equal to these values are treated as unavailable (raw AIS codes; a
     * target's course and speed arrive converted to degrees and knots, so a tenth of these).
     */
    public static final int INVALID_COG = 0x000e10;
    public static final int INVALID_SOG = 0x0003ff;

    private final static int DEGREE = 3600000;
    /**
     * Must be set through onOwnShipPositionUpdated before setTargetCpaInfo extrapolates a moving
     * target, because it is read there.
     */
    private Position mOwnshipPosition;

    /**
     * Returns true when the target should be flagged, and writes CPA and TCPA onto the target as a
     * side effect. Targets without a known position are skipped, keeping their old CPA and TCPA,
     * and return false.
     */
    public boolean calcCpaTcpa(CpaDetails ownshipCpaInfo, AisTarget target)
    {
        CpaDetails targetDetails;

        boolean validCpaInfo=false;

        if((target.getLatitude()<UNKNOWN_LAT)
            && (target.getLongitude()<UNKNOWN_LNG))
        {
            // The target's fields are written into the same ownship object that was passed in, so
            // it carries the last target's data afterwards.
            targetDetails = setTargetCpaInfo(ownshipCpaInfo,target.getPositionReport(),target.getCourse(),target.getSpeed()
                    , target.getAgeInSeconds(), target.getRange(), target.getBearing());


            CpaResult cpaResults = processTargetCpa(targetDetails);

            target.setCpa(cpaResults.getCalculatedCpa());
            target.setTcpa(cpaResults.getCalcuatedTcpa());

            // The target is flagged when the CPA and/or TCPA fall within the user limits

            if(cpaResults.getCalculatedCpa()==0)
            {
                // A CPA of 0 means the vessels meet, so only the TCPA limit decides the flag.
                if(cpaResults.getCalcuatedTcpa()<= ownshipCpaInfo.getOwnshipMinTcpa())
                {
                    validCpaInfo =true;
                }

            }else if (cpaResults.getCalcuatedTcpa()==65535)
            {
                // A TCPA of 65535 means not approaching, and the CPA is then the current distance,
                // so only the CPA limit decides.
                if(cpaResults.getCalculatedCpa()<= ownshipCpaInfo.getOwnShipMinCpa())
                {
                    validCpaInfo =true;
                }

            }else if((cpaResults.getCalculatedCpa()<= ownshipCpaInfo.getOwnShipMinCpa())
                    && (cpaResults.getCalcuatedTcpa()<=ownshipCpaInfo.getOwnshipMinTcpa()))
            {
                validCpaInfo =true;
            }
        }
        return  validCpaInfo;

    }


    public void onOwnShipPositionUpdated(Position ownshipPosition)
    {
        mOwnshipPosition =ownshipPosition;
    }

    /**
     * Configures the propertites for the Ownship CPA Information
     *
     * @param ownshipCourse         - Course of ownship
     * @param ownshipSpeed          - Speed of ownship
     * @param preferredCpa          - Preferred CPA
     * @param preferredTcpa         - Preferred TCPA
     * @return                      - The Ownship CPA information, as a class
     */
    public CpaDetails setOwnshipCpaInfo( double ownshipCourse, double ownshipSpeed, int preferredCpa, int preferredTcpa)
    {
        CpaDetails cpaDetails = new CpaDetails();

        // Unavailable ownship course or speed becomes 0, so ownship is treated as stationary,
        // unlike the target, which uses -1.
        if(ownshipCourse== INVALID_COG){ownshipCourse=0;}
        if(ownshipSpeed== INVALID_SOG){ownshipSpeed=0;}

        cpaDetails.setOwnshipSpeed(ownshipSpeed);
        cpaDetails.setOwnshipCourse(ownshipCourse);
        cpaDetails.setMinCpa(preferredCpa);
        cpaDetails.setMinTcpa(preferredTcpa);


        return cpaDetails;
    }

    /**
     * Configures the propertites for the Target ship CPA Information
     *
     * @param cpaDetails            - The class for storing all CPA information
     * @param targetPosition        - The position of the target ship
     * @param targetCourse          - The course of the target ship
     * @param targetSpeed           - The speed of the target ship
     * @param age                   - The age of the target ship message in seconds
     * @param distance              - The distance to the target ship
     * @param bearingFrom           - The bearing of the target ship
     * @return                      - The Target Ship CPA information, as a class
     */

    public CpaDetails setTargetCpaInfo( CpaDetails cpaDetails,  Position targetPosition, double targetCourse, double targetSpeed, double age, double distance, double bearingFrom)
    {
        double bearingTo;

        // -1 is the marker processTargetCpa checks for when the target's motion is unknown.
        if(targetSpeed== INVALID_SOG / 10.0){targetSpeed=-1;}
        if(targetCourse==INVALID_COG / 10.0){targetCourse=-1;}

        cpaDetails.setTargetSpeed(targetSpeed);
        cpaDetails.setTargetCourse(targetCourse);


        // Extrapolate the estimated distance and direction from the reported speed and course and the message age

        if((cpaDetails.getTargetSpeed()>0) && (cpaDetails.getTargetCourse()>=0) && (age>0))
        {
            // Distance run in nautical miles is speed in knots times age in hours. For example, 12
            // kn for 300 s gives 1 nm.
            targetPosition = getNewPosition(targetPosition, cpaDetails.getTargetSpeed()*( age /(3600) ), cpaDetails.getTargetCourse());

            double bearingToTarget = bearingInDegrees(mOwnshipPosition,targetPosition);

            // distanceTo gives metres, and dividing by 1852 converts to nautical miles.
            cpaDetails.setDistance(targetPosition.distanceTo(mOwnshipPosition)/1852);
            // The reverse bearing is computed as (180 + b) % 360. For example, 350 gives 170.
            cpaDetails.setBearingTo(((180+(bearingToTarget))%360));
            cpaDetails.setBearingFrom(bearingToTarget);
        }else
        {
            bearingTo = ((180+(bearingFrom))%360);

            cpaDetails.setDistance(distance);
            cpaDetails.setBearingFrom(bearingFrom);
            cpaDetails.setBearingTo(bearingTo);
        }

        return cpaDetails;
    }

    /** get the bearing between two points in radians
     * @param p1  Start position
     * @param p2  End position
     * @return  the bearing from one point to another
     */
    public static double bearingInRadians(final Position p1, final Position p2) {

        // Initial great-circle bearing formula. atan2 returns a value in (-π, π].
        final double P = Math.toRadians(p1.getLatitude());
        final double Q = Math.toRadians(p2.getLatitude());
        final double R = Math.toRadians(p2.getLongitude() - p1.getLongitude());

        return Math.atan2(Math.sin(R) * Math.cos(Q), (Math.cos(P) * Math.sin(Q)) -
                (Math.sin(P) * Math.cos(Q) * Math.cos(R)));

    }

    /**
     * @param p1 Start position
     * @param p2 End position
     * @return bearing in degrees
     */
    public static double bearingInDegrees(final Position p1, final Position p2) {
        // Shifts into [0, 360). For example, -π/2 becomes 270.
        return Math.toDegrees((bearingInRadians(p1, p2) + 2 * Math.PI) % (2 * Math.PI));
    }

    /**
     * Process the target details for the cpa details
     *
     * @param cpaDetails are the cpa details for our own ship and the target
     * @return the calculated CPA and TCPA; the TCPA is 65535 when the target is not approaching.
     */
    public CpaResult processTargetCpa(CpaDetails cpaDetails)
    {
        CpaResult cpaResult = new CpaResult();
        double a;
        double b;
        double dot;
        double pos_x;
        double pos_y;
        double vel_x=0;
        double vel_y=0;

        // Unknown target motion forces dot = 1, so the target is treated as not approaching and
        // the CPA is the current distance.
        if((cpaDetails.getTargetSpeed() == -1) || (cpaDetails.getTargetCourse() == -1))
        {
            vel_x = 0;
            vel_y = 0;
            dot = 1;
        }else
        {
            // Relative position and velocity use the same cos/sin axis convention for bearings and
            // courses, which is all the dot product needs.
            pos_x = cpaDetails.getDistance()*Math.cos(cpaDetails.getBearingFrom()*DEG_TO_RAD);
            pos_y = cpaDetails.getDistance()*Math.sin(cpaDetails.getBearingFrom()*DEG_TO_RAD);

            vel_x = (cpaDetails.getTargetSpeed()*Math.cos(cpaDetails.getTargetCourse()*DEG_TO_RAD)) - (cpaDetails.getOwnshipSpeed()*Math.cos(cpaDetails.getOwnshipCourse()*DEG_TO_RAD));
            vel_y = (cpaDetails.getTargetSpeed()*Math.sin(cpaDetails.getTargetCourse()*DEG_TO_RAD)) - (cpaDetails.getOwnshipSpeed()*Math.sin(cpaDetails.getOwnshipCourse()*DEG_TO_RAD));
            dot  = (pos_x*vel_x) +(pos_y*vel_y);
        }

        // dot >= 0 means the range is not decreasing. This branch also covers zero relative
        // velocity, so a > 0 always holds in the else branch.
        if(dot >=0)
        {
            // CPA is stored in hundredths of a nautical mile, rounded. For example, 1.234 nm gives
            // 123.
            cpaResult.setCalculatedCpa((int) ((cpaDetails.getDistance()*100)+0.5));
            cpaResult.setCalcuatedTcpa(65535);
        }else
        {
            // The vessels are closing (the dot product <pos, vel> is less than zero), so compute the CPA and TCPA.

            a = vel_x*vel_x+ vel_y*vel_y;
            // -b/(2a) = -dot/a is the time of closest approach in hours, and c is the squared
            // distance at that time.
            b = 2*dot;

            double c = (cpaDetails.getDistance()*cpaDetails.getDistance())- (b*b)/(4*a);

            // c can come out at or just below zero from rounding when the vessels meet, so the CPA
            // is set to 0.
            if(c<=0)
            {
                cpaResult.setCalculatedCpa(0);
                // TCPA is stored in hundredths of a minute: hours × 60 × 100. For example, 0.25 h
                // gives 1500.
                cpaResult.setCalcuatedTcpa((int) ((-b/(2*a) )*6000+0.5));
            }else
            {
                cpaResult.setCalculatedCpa((int) ((Math.sqrt(c)*100)+0.5));
                cpaResult.setCalcuatedTcpa((int) ((-b/(2*a) )*6000+0.5));
            }
        }
        return cpaResult;
    }

    /**
     * Get and return new Lat/Lon given initial lat and lon and bearing (degs) and distance (nautical miles):
     *
     * @param orgPosition  initial position
     * @param distance     distance travelled between position and new targerPosition
     * @param bearing      the bearing in degrees to the second position
     * @return             new position
     */
    public Position getNewPosition(Position orgPosition, double distance, double bearing){

        final double radianBearing = 2 * Math.PI * ( bearing / 360 );
        final double lat1 = orgPosition.getLatitude() * DEG_TO_RAD;
        final double long1 = orgPosition.getLongitude() * DEG_TO_RAD;
        // distance/3440 turns nautical miles into an angle using an Earth radius of about 3440 nm.
        final double lat2 = Math.asin( Math.sin(lat1) * Math.cos(distance/3440) + Math.cos(lat1)
                * Math.sin(distance/3440) * Math.cos(radianBearing) );
        final double long2 = long1 + Math.atan2( Math.sin(radianBearing) * Math.sin(distance/3440) *
                Math.cos(lat1), Math.cos(distance/3440) - Math.sin(lat1) * Math.sin(lat2) );

        return new Position( Math.toDegrees(lat2), Math.toDegrees(long2) );
    }
}
