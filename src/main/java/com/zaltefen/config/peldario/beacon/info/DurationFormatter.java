/*
 * Formats a chart value as whole hours and two-digit minutes, treating it as seconds and dropping
 * leftover seconds; 5430 becomes "1hr 30min".
 */
package com.zaltefen.config.peldario.beacon.info;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class DurationFormatter extends ValueFormatter {
    @Override
    public String getFormattedValue(float value) {
        int mins = (int) (value % 3600) / 60;
        return String.format("%dhr %02dmin", (int) (value / 3600), mins);
    }
}
