/*
 * Labels pie slices with the Integer stored as each entry's data instead of the slice value. Data
 * that is null or not an Integer makes the cast or unboxing throw.
 */
package com.zaltefen.config.peldario.beacon.info;

import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

public class RawValueFormatter extends ValueFormatter {
    public String getFormattedValue(int value) {
        return String.format("%d", value);
    }

    @Override
    public String getPieLabel(float value, PieEntry pieEntry) {
        return getFormattedValue(((Integer)pieEntry.getData()).intValue());
    }
}
