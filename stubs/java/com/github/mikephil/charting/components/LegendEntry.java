// Stand-in for MPAndroidChart's LegendEntry (MPAndroidChart is not served here): one legend row,
// a colour square and a label (a null label leaves only the square).
package com.github.mikephil.charting.components;

public class LegendEntry {

    public String label;
    public int formColor;

    public LegendEntry(String label, int formColor) {
        this.label = label;
        this.formColor = formColor;
    }
}
