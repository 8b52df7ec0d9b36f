// Stand-in for MPAndroidChart's Highlight (MPAndroidChart is not served here): marks one pie slice
// by its entry index.
package com.github.mikephil.charting.highlight;

public class Highlight {

    private final float mX;

    public Highlight(float x) {
        mX = x;
    }

    public float getX() {
        return mX;
    }
}
