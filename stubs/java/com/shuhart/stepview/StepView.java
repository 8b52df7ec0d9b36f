// Stand-in for StepView (com.shuhart.stepview, not served here): a row of numbered steps with
// their titles. Steps before the current one show as done, the current one is marked (filled
// circle, bold title) and the rest as still to come. go(step, animate) moves the mark; with
// animation type 0 and animate set, the newly current circle pops in.
package com.shuhart.stepview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class StepView extends LinearLayout {

    private static final int DONE_COLOR = Color.rgb(46, 125, 50);
    private static final int CURRENT_COLOR = Color.rgb(21, 101, 192);
    private static final int NEXT_COLOR = Color.rgb(158, 158, 158);

    private final State mState = new State();
    private final List<TextView> mNumbers = new ArrayList<>();
    private final List<TextView> mTitles = new ArrayList<>();
    private int mAnimationType = 0;
    private int mCurrentStep = 0;

    public StepView(Context context) {
        this(context, null);
    }

    public StepView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    /** Settings for the view; each setter takes effect at once. */
    public class State {
        /**
         * animationType writes straight into the view and takes effect on the next go call. There
         * is no commit step here, whereas the library's State applies its settings only when
         * commit() is called.
         */
        public State animationType(int animationType) {
            mAnimationType = animationType;
            return this;
        }
    }

    public State getState() {
        return mState;
    }

    public void setSteps(List<String> steps) {
        removeAllViews();
        mNumbers.clear();
        mTitles.clear();
        float density = getResources().getDisplayMetrics().density;
        int circle = Math.round(28 * density);
        for (int i = 0; i < steps.size(); i++) {
            LinearLayout cell = new LinearLayout(getContext());
            cell.setOrientation(VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);

            TextView number = new TextView(getContext());
            number.setText(String.valueOf(i + 1));
            number.setGravity(Gravity.CENTER);
            cell.addView(number, new LayoutParams(circle, circle));

            TextView title = new TextView(getContext());
            title.setText(steps.get(i));
            title.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.addView(title, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            addView(cell, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            mNumbers.add(number);
            mTitles.add(title);
        }
        mCurrentStep = Math.max(0, Math.min(mCurrentStep, steps.size() - 1));
        mark();
    }

    /** Makes step (0-based) the current one; steps outside the list are ignored. */
    public void go(int step, boolean animate) {
        if (step < 0 || step >= mNumbers.size()) {
            return;
        }
        mCurrentStep = step;
        mark();
        if (animate && mAnimationType == 0) {
            TextView number = mNumbers.get(step);
            number.setScaleX(0.5f);
            number.setScaleY(0.5f);
            number.animate().scaleX(1f).scaleY(1f).setDuration(250).start();
        }
    }

    private void mark() {
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < mNumbers.size(); i++) {
            int color = i < mCurrentStep ? DONE_COLOR : i == mCurrentStep ? CURRENT_COLOR : NEXT_COLOR;
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setStroke(Math.round(2 * density), color);
            shape.setColor(i <= mCurrentStep ? color : Color.TRANSPARENT);
            TextView number = mNumbers.get(i);
            number.setBackground(shape);
            number.setTextColor(i <= mCurrentStep ? Color.WHITE : color);
            TextView title = mTitles.get(i);
            title.setTypeface(null, i == mCurrentStep ? Typeface.BOLD : Typeface.NORMAL);
            title.setTextColor(color);
        }
    }
}
