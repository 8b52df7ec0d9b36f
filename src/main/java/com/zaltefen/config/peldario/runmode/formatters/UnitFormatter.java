package com.zaltefen.config.peldario.runmode.formatters;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UnitFormatter {

    /**
     * Formats decimal degrees to (N/S) d° m' s”
     * @param value is the decimal latitude.
     * @param dir represents the direction of the latitude.
     **/
    public static String formatLatitude(double value, char dir){
        // Seconds are truncated, not rounded. For example, 51.5125 gives 185445 s, which is 51°
        // 30' 45”.
        String lat;

        int posValue = (int)(value * 3600);
        int deg = posValue / 3600;
        // The sign stays on the degrees only. For example, -1.5 gives -1° 30' 0”.
        posValue = Math.abs(posValue % 3600);
        int min = posValue / 60;
        posValue = posValue % 60;
        lat = String.format("%s %s°" + " " + "%s'" + " " + "%s”", dir, deg, min, posValue);

        return lat;

    }

    /**
     * Formats decimal degrees to (E/W) ddd° m' s”
     * @param value is the decimal longitude.
     * @param dir represents the direction of the longitude.
     **/
    public static String formatLongitude(double value, char dir){
        String lon;

        int posValue = (int)(value * 3600);
        int deg = posValue / 3600;
        posValue = Math.abs(posValue % 3600);
        int min = posValue / 60;
        posValue = posValue % 60;

        // Pads the degrees to three digits, so 5 prints as 005 and -5 as -005.
        DecimalFormat decimalFormat = new DecimalFormat("000");
        lon = String.format("%s %s°" + " " + "%s'" + " " + "%s”", dir, decimalFormat.format(deg), min, posValue);

        return lon;

    }

    /**
     * Formats km/h to knots
     **/
    public static String formatSpeed(double value){
        // The result is not rounded. For example, 1.852 gives "1.0".
        double knotSpeed = value / 1.852;
        return ""+knotSpeed;
    }

    /**
     * Formats a date string as xx/xx/yy from its first four and last two characters.
     **/
    public static String formatDateFromString(String date){
        // Needs at least four characters or substring throws. For example, "123456" gives
        // "12/34/56".
        String month = date.substring(0,2);
        String day = date.substring(2,4);
        String year = date.substring(date.length() - 2);

        String formattedDate = String.format("%s/%s/%s", month, day, year);
        return formattedDate;
    }

    /**
     * Formats hhmmss to hh:mm
     **/
    public static String formatTimeFromString(String time){
        // Only the first four characters are used, so seconds are dropped. For example, "123456"
        // gives "12:34".
        String hour = time.substring(0,2);
        String min = time.substring(2,4);

        String formattedTime = String.format("%s:%s", hour, min);
        return formattedTime;
    }

    /**
     * Calculates the difference in time between two datetimes and formats them into >9999H or HHHH:MMm. Note: Date with format DDMMYYYY and time HHMMSS
     * e.g: 988H:58m will be returned as the formatted string.
     **/
    public static String CalculateAndFormatDuration(String startdate, String starttime, String enddate, String endtime){
        // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
        // failing the parse.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMMyyyy HHmmss");

        String startDateTime = String.format("%s %s", startdate, starttime);
        String endDateTime = String.format("%s %s", enddate, endtime);

        Date d1;
        Date d2;

        try{
            d1 = simpleDateFormat.parse(startDateTime);
            d2 = simpleDateFormat.parse(endDateTime);
        } catch (ParseException e){
            e.printStackTrace();
            return "Unknown";
        }

        long difference = d2.getTime() - d1.getTime();

        int secondsInMillis = 1000;
        int minutesInMillis = secondsInMillis * 60;
        long hoursInMillis = minutesInMillis * 60L;

        // Truncates toward zero, so an end before the start gives negative hours and minutes, and
        // that passes the 9999 check.
        int elapsedHours = (int) (difference / hoursInMillis);
        // The minutes are the remainder after whole hours. For example, 5,400,000 ms gives
        // "1H:30m".
        int elapsedMinutes = (int) (difference - (elapsedHours * hoursInMillis)) / minutesInMillis;

        String duration = ">9999H";

        if (elapsedHours <= 9999){
            duration = String.format("%dH:%.0fm", elapsedHours, (float) elapsedMinutes);
        }

        return duration;
    }

    /**
     * Format values by dividing them by 100 and formatting to 2 decimal places.
     *
     **/
    public static String formatValueDividedBy100(int value) {
        float fValue = value;

        fValue = fValue / 100.0f;
        // Uses the default locale, so the decimal separator may be a comma. For example, 1234
        // gives "12.34".
        return String.format("%.2f", fValue);
    }

}
