// Stand-in for MPAndroidChart's ChartAnimator (MPAndroidChart is not served here): holds the
// drawing phases the pie renderer multiplies its slice angles by; the app starts no animations,
// so both phases stay at 1 (fully drawn).
package com.github.mikephil.charting.animation;

public class ChartAnimator {

    protected float mPhaseX = 1f;
    protected float mPhaseY = 1f;

    public float getPhaseX() {
        return mPhaseX;
    }

    public float getPhaseY() {
        return mPhaseY;
    }
}
