/*
 * Carries the inputs for one CPA calculation. setOwnshipCpaInfo fills own-ship speed, course and
 * the CPA/TCPA limits. setTargetCpaInfo adds target speed, course, distance and both bearings.
 * processTargetCpa reads them, and the fields are package-private so code in this package can skip
 * the accessors.
 */
package com.zaltefen.config.peldario.runmode.cpa;

/**
 * Distance to target                 - distance
 * Bearing from ownship to target     - bearingFrom
 * Bearing from target to ownship     - bearingTo
 * Speed of target                    - targetSpeed
 * Course of target                   - targetCourse
 * Speed of ownship                   - ownshipSpeed
 * Course of ownship                  - ownshipCourse
 * Required CPA                       - minCpa
 * Required TCPA                      - minTcpa
 */
public class CpaDetails {
    /**
     * Nautical miles: either the target's reported range, or metres divided by 1852 when the
     * position is extrapolated.
     */
    double distance;
    /**
     * Degrees from own ship to target, from 0 up to but not including 360 when computed by
     * bearingInDegrees.
     */
    double bearingFrom;

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getBearingFrom() {
        return bearingFrom;
    }

    public void setBearingFrom(double bearingFrom) {
        this.bearingFrom = bearingFrom;
    }

    public double getBearingTo() {
        return bearingTo;
    }

    public void setBearingTo(double bearingTo) {
        this.bearingTo = bearingTo;
    }

    public double getOwnshipSpeed() {
        return ownshipSpeed;
    }

    public void setOwnshipSpeed(double ownshipSpeed) {
        this.ownshipSpeed = ownshipSpeed;
    }

    public double getOwnshipCourse() {
        return ownshipCourse;
    }

    public void setOwnshipCourse(double ownshipCourse) {
        this.ownshipCourse = ownshipCourse;
    }

    public double getTargetSpeed() {
        return targetSpeed;
    }

    public void setTargetSpeed(double targetSpeed) {
        this.targetSpeed = targetSpeed;
    }

    public double getTargetCourse() {
        return targetCourse;
    }

    public void setTargetCourse(double targetCourse) {
        this.targetCourse = targetCourse;
    }

    public int getOwnShipMinCpa() {
        return minCpa;
    }

    public void setMinCpa(int minCpa) {
        this.minCpa = minCpa;
    }

    public int getOwnshipMinTcpa() {
        return minTcpa;
    }

    public void setMinTcpa(int minTcpa) {
        this.minTcpa = minTcpa;
    }

    /**
     * Reciprocal of bearingFrom, (180 + bearingFrom) % 360; for example, 270 gives 90.
     */
    double bearingTo;
    double ownshipSpeed;
    double ownshipCourse;
    /**
     * -1 marks an unavailable target speed or course, and processTargetCpa then reports the target
     * as not closing.
     */
    double targetSpeed;
    double targetCourse;
    /**
     * Compared directly with CpaResult values, so these limits must use the same units.
     */
    int minCpa;
    int minTcpa;
}
