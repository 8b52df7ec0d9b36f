// Stand-in for MPAndroidChart's Description (MPAndroidChart is not served here). The chart draws
// no description text of its own; this only keeps whether a description is wanted.
package com.github.mikephil.charting.components;

public class Description {

    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
