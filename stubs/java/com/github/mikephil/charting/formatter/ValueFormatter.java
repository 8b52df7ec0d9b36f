// Stand-in for MPAndroidChart's ValueFormatter (MPAndroidChart is not served here): turns a slice
// value into the text drawn on the chart. Subclasses override getFormattedValue or getPieLabel.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.PieEntry;

import java.util.Locale;

public class ValueFormatter {

    public String getFormattedValue(float value) {
        return String.format(Locale.getDefault(), "%.1f", value);
    }

    public String getPieLabel(float value, PieEntry pieEntry) {
        return getFormattedValue(value);
    }
}
