/*
 * Sorts alarm records by their time text in descending numeric order, and records with an empty
 * time go after all timed ones.
 */
package com.zaltefen.config.peldario.runmode;

import java.util.Comparator;

import peldario.com.oceansignalsdk.nmea.NMEAALR;

public class SortByTime implements Comparator<NMEAALR>
{

  @Override
  public int compare(NMEAALR o1, NMEAALR o2)
  {
    if (o1.getTime().length() == 0 && o2.getTime().length() != 0) {
      return 1;
    }
    if (o2.getTime().length() == 0 && o1.getTime().length() != 0) {
      return -1;
    }
    if (o2.getTime().length() == 0 && o1.getTime().length() == 0) {
      return 0;
    }

    // Parses as float, so non-numeric text throws NumberFormatException.
    float time1 = Float.valueOf(o1.getTime());
    float time2 = Float.valueOf(o2.getTime());

    if (time1 < time2) {
      return 1;
    }
    if (time1 > time2) {
      return -1;
    }
    return 0;
  }

}
