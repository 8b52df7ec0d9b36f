// Stand-in for MPAndroidChart's PieEntry (MPAndroidChart is not served here): one slice value
// with its label and optional attached data.
package com.github.mikephil.charting.data;

public class PieEntry {

    private final float mValue;
    private final String mLabel;
    private final Object mData;

    public PieEntry(float value, String label) {
        this(value, label, null);
    }

    public PieEntry(float value, String label, Object data) {
        mValue = value;
        mLabel = label;
        mData = data;
    }

    public float getValue() {
        return mValue;
    }

    public String getLabel() {
        return mLabel;
    }

    public Object getData() {
        return mData;
    }
}
