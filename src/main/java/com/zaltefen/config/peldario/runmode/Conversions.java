/*
 * Converts temperature, depth, distance and speed values with plain double arithmetic and turns
 * them into display strings. Each format method applies one conversion, or none, then renders the
 * result with a DecimalFormat pattern that has two decimals and a unit suffix. The methods read no
 * fields, so every result depends only on its argument, and any instance gives the same output.
 */
package com.zaltefen.config.peldario.runmode;

import android.content.Context;

import java.text.DecimalFormat;

public final class Conversions {

	/**
	 * Set only by the one-argument constructor; it stays null after the no-argument constructor.
	 */
	Context mContext;

	public Conversions(Context context) {

		this.mContext = context;

	}

	public Conversions() {

	}

	// **********************************************
	// TEMPERATURE CONVERSIONS
	// -----------------------------------------------
	public double CentigradeToFahrenheit(double centigrade) {
		// The parameter is a double, so 9 / 5 is never integer division: 100 C gives 900, then
		// 180, then 212 F.
		return (centigrade * 9 / 5) + 32;
	}

	// *********************************************
	// DEPTH CONVERSIONS
	// -----------------------------------------
	public double MetresToFeet(double metres) {
		// Example: 10 m gives 32.8084 ft.
		return (metres * 3.28084);
	}

	public double MetresToFathoms(double metres) {
		return (metres * 0.546807);
	}

	public double FeetToMeters(double feet) {
		return (feet * 0.3048);
	}

	public double FeetToFathoms(double feet) {
		// 0.166667 is close to one sixth, so 6 ft gives 1.000002 fathoms, which is shown as 1.00
		// FTM once formatted.
		return (feet * 0.166667);
	}

	public double FathomsToMeters(double fathoms) {
		return (fathoms * 1.8288);
	}

	public double FathomsToFeet(double fathoms) {
		// The factor is exact: 2 fathoms gives 12 ft.
		return (fathoms * 6);
	}

	// *********************************************
	// DISTANCE CONVERSIONS
	// -----------------------------------------
	public double kilometersToNauticalMiles(double km) {
		// Divides by the kilometres in one nautical mile: 3.704 km gives 2 nautical miles.
		return (km / 1.852);
	}

	public double kilometersToMiles(double km) {
		return (km / 1.609);
	}

	public double MilesToNauticalMiles(double miles) {
		return (miles / 1.151);
	}

	public double MilesToKilometers(double miles) {
		return (1.60934 * miles);
	}

	public double NauticalMilesToKilometers(double nauticalmiles) {
		return (1.852 * nauticalmiles);
	}

	public double NauticalMilesToMiles(double nauticalmiles) {
		return (1.15078 * nauticalmiles);
	}

	// *********************************************
	// SPEED CONVERSIONS
	// -----------------------------------------
	private double knotsToKiloMetersPerHour(double knots) {
		// The speed conversions are private, and each one is called by exactly one format method
		// below, so speeds leave this class only as formatted strings. Example: 10 kn gives 18.52
		// km/h.
		return ((knots) * 1.852);
	}

	private double knotsToMetresPerSecond(double knots) {
		// 19.44 kn gives 10 m/s.
		return ((knots) / 1.944);
	}

	private double knotsToMilesPerHour(double knots) {
		return (1.151 * knots);
	}

	private double kilometersToMilesPerHour(double kilometerperhours) {
		return (kilometerperhours / 1.609);
	}

	private double kilometersPerHourToMetresPerSecond(double kilometresPerHour) {
		// 36 km/h gives 10 m/s.
		return (kilometresPerHour / 3.6);
	}

	private double kilometersPerHourToKnots(double kilometerperhours) {
		return ((kilometerperhours) / 1.852);
	}

	private double MetresPerSecondToKnots(double ms) {
		return (1.94384 * ms);
	}

	private double MetresPerSecondToMilesPerHour(double ms) {
		return (2.237 * ms);
	}

	private double MetresPerSecondToKilometersPerHour(double ms) {
		return (3.6 * ms);
	}

	public String formatCentigradeAsCentigrade(double centigrade) {

		// Keeps at least one integer digit and exactly two decimals, with no grouping, and appends
		// the unit text as a literal suffix: 21.5 gives "21.50 C" and -3 gives "-3.00 C". Rounding
		// is half-even, and the decimal separator follows the default locale.
		DecimalFormat df = new DecimalFormat("#0.00 C");
		return df.format(centigrade);
	}

	public String formatAsCentigradeAsFahrenheit(double centigrade) {

		DecimalFormat df = new DecimalFormat("#0.00 F");
		// A new formatter is built on each call, so no DecimalFormat instance, which is
		// unsynchronized, is shared between callers. The value is converted before formatting: 100
		// gives "212.00 F".
		return df.format(CentigradeToFahrenheit(centigrade));
	}

	public String formatMetersAsMeters(double metres) {

		DecimalFormat df = new DecimalFormat("#0.00 M");
		return df.format(metres);
	}

	public String formatMetersAsFeet(double meters) {

		DecimalFormat df = new DecimalFormat("#0.00 FT");
		return df.format(MetresToFeet(meters));
	}

	public String formatMetersAsFathoms(double meters) {

		DecimalFormat df = new DecimalFormat("#0.00 FTM");
		// 10 m gives 5.46807 fathoms, which is rendered as "5.47 FTM".
		return df.format(MetresToFathoms(meters));
	}

	public String formatFeetAsFathoms(double feet) {

		DecimalFormat df = new DecimalFormat("#0.00 FTM");
		return df.format(FeetToFathoms(feet));
	}

	public String formatFeetAsMeters(double feet) {

		DecimalFormat df = new DecimalFormat("#0.00 M");
		return df.format(FeetToMeters(feet));
	}

	public String formatFeetAsFeet(double feet) {

		DecimalFormat df = new DecimalFormat("#0.00 FT");
		// Identity formatter that only rounds to two decimals and adds the suffix.
		return df.format(feet);
	}

	public String formatFathomsAsFathoms(double fathoms) {

		DecimalFormat df = new DecimalFormat("#0.00 FTM");
		return df.format(fathoms);
	}

	public String formatFathomsAsMeters(double fathoms) {

		DecimalFormat df = new DecimalFormat("#0.00 M");
		return df.format(FathomsToMeters(fathoms));
	}

	public String formatFathomsAsFeet(double fathoms) {

		DecimalFormat df = new DecimalFormat("#0.00 FT");
		return df.format(FathomsToFeet(fathoms));
	}

	public String formatKilometersAsKilometers(double kilometers) {

		DecimalFormat df = new DecimalFormat("#0.00 KM");
		return df.format(kilometers);
	}

	public String formatKilometersAsNauticalMiles(double kilometers) {

		DecimalFormat df = new DecimalFormat("#0.00 NM");
		return df.format(kilometersToNauticalMiles(kilometers));
	}

	public String formatKilometersAsMiles(double kilometers) {

		DecimalFormat df = new DecimalFormat("#0.00 M");
		return df.format(kilometersToMiles(kilometers));
	}

	public String formatMilesAsMiles(double miles) {

		DecimalFormat df = new DecimalFormat("#0.00 M");
		return df.format(miles);
	}

	public String formatMilesAsKilometers(double miles) {

		DecimalFormat df = new DecimalFormat("#0.00 KM");
		// 1 mile gives 1.60934 km, which is rendered as "1.61 KM".
		return df.format(MilesToKilometers(miles));
	}

	public String formatNauticalMilesAsMiles(double nauticalmiles) {

		DecimalFormat df = new DecimalFormat("#0.00 M");
		return df.format(NauticalMilesToMiles(nauticalmiles));
	}

	public String formatNauticalMilesAsKilometers(double nauticalmiles) {

		DecimalFormat df = new DecimalFormat("#0.00 KM");
		return df.format(NauticalMilesToKilometers(nauticalmiles));
	}

	public String formatNauticalMilesAsNauticalMiles(double nauticalmiles) {

		DecimalFormat df = new DecimalFormat("#0.00 NM");
		return df.format(nauticalmiles);
	}

	public String formatKnotsAsKiloMetersPerHour(double knots) {

		DecimalFormat df = new DecimalFormat("#0.00 KPH");
		return df.format(knotsToKiloMetersPerHour(knots));
	}

	public String formatKilometersPerHourAsKilometersPerHour(
			double kilometerperhours) {

		DecimalFormat df = new DecimalFormat("#0.00 KPH");
		return df.format(kilometerperhours);
	}

	public String formatKnotsAsMetresPerSecond(double knots) {

		DecimalFormat df = new DecimalFormat("#0.00 MPS");
		return df.format(knotsToMetresPerSecond(knots));
	}

	public String formatKilometersPerHourAsAsMetresPerSecond(
			double kilometersperhour) {
		DecimalFormat df = new DecimalFormat("#0.00 MPS");
		return df.format(kilometersPerHourToMetresPerSecond(kilometersperhour));
	}

	public String formatKnotsAsKnots(double knots) {

		DecimalFormat df = new DecimalFormat("#0.00 Kn");
		return df.format(knots);
	}

	public String formatKilometersPerHourAsKnots(double kilometers) {

		DecimalFormat df = new DecimalFormat("#0.00 Kn");
		return df.format(kilometersPerHourToKnots(kilometers));
	}

	public String formatKnotsAsMilesPerHour(double knots) {
		DecimalFormat df = new DecimalFormat("#0.00 MPH");
		return df.format(knotsToMilesPerHour(knots));
	}

	public String formatKilometersPerHourAsMilesPerHour(
			double kilometersperhour) {
		DecimalFormat df = new DecimalFormat("#0.00 MPH");
		return df.format(kilometersToMilesPerHour(kilometersperhour));
	}

	public String formatMetersPerSecondAsKilometersPerHour(double ms) {

		DecimalFormat df = new DecimalFormat("#0.00 KPH");
		return df.format(MetresPerSecondToKilometersPerHour(ms));
	}

	public String formatMetresPerSecondAsMetresPerSecond(double ms) {

		DecimalFormat df = new DecimalFormat("#0.00 MPS");
		return df.format(ms);
	}

	public String formatMetresPerSecondAsKnots(double ms) {

		DecimalFormat df = new DecimalFormat("#0.00 Kn");
		// 10 m/s gives 19.4384 kn, which is rendered as "19.44 Kn".
		return df.format(MetresPerSecondToKnots(ms));
	}

	public String formatMetresPerSecondAsMilesPerHour(double ms) {
		DecimalFormat df = new DecimalFormat("#0.00 MPH");
		return df.format(MetresPerSecondToMilesPerHour(ms));


	}

	public String formatMetersPerSecondAsMetersPerSecond(double ms) {

		DecimalFormat df = new DecimalFormat("#0.00 MPS");
		// Gives the same output as formatMetresPerSecondAsMetresPerSecond: 5 gives "5.00 MPS".
		return df.format(ms);
	}

}
