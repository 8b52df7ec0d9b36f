// Stand-in for MPAndroidChart's PieChart (MPAndroidChart is not served here): a View (usable from
// XML) that draws its PieData as slices through its PieChartRenderer, with value and entry labels
// and a legend of one row per slice plus one for the data set's label. Slices can be turned by
// dragging and picked out by tapping. Text sizes and offsets are in dp.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.renderer.PieChartRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike MPAndroidChart, where the chart is a ViewGroup through its Chart base class, this stub
 * extends View directly.
 */
public class PieChart extends View {

    private final ChartAnimator mAnimator = new ChartAnimator();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private PieChartRenderer mRenderer;
    private PieData mData;

    private boolean mUsePercentValues = false;
    private float mExtraLeft, mExtraTop, mExtraRight, mExtraBottom;
    private float mDragDecelerationFrictionCoef = 0.9f;
    private boolean mDrawHole = true;
    private int mHoleColor = Color.WHITE;
    private int mTransparentCircleAlpha = 100;
    private float mHoleRadius = 50f;
    private float mTransparentCircleRadius = 55f;
    private boolean mDrawCenterText = true;
    private CharSequence mCenterText = "";
    private float mCenterTextSize = 12f;
    private float mRotationAngle = 270f;
    private boolean mRotationEnabled = true;
    private boolean mHighlightPerTapEnabled = true;
    private boolean mDrawEntryLabels = true;
    private int mEntryLabelColor = Color.WHITE;
    private float mEntryLabelTextSize = 13f;

    private int mHighlightedIndex = -1;
    private final MPPointF mCenter = new MPPointF(0, 0);
    private float mRadius;

    private final Paint mLegendFormPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLegendLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMeasurePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // Touch state for turning and tapping.
    private float mTouchStartAngle;
    private float mRotationAtTouchStart;
    private float mTouchDownX, mTouchDownY;
    private boolean mDragging;
    private float mLastAngle;
    private long mLastMoveTime;
    private float mAngularVelocity;
    private long mLastFlingFrame;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRenderer = new PieChartRenderer(this, mAnimator, mViewPortHandler);
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public void setRenderer(PieChartRenderer renderer) {
        mRenderer = renderer;
    }

    public ChartAnimator getAnimator() {
        return mAnimator;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /** Shows the data and rebuilds the legend rows from it; clears any highlight. */
    public void setData(PieData data) {
        mData = data;
        mHighlightedIndex = -1;
        List<LegendEntry> entries = new ArrayList<>();
        if (data != null) {
            PieDataSet set = data.getDataSet();
            for (int i = 0; i < set.getEntryCount(); i++) {
                entries.add(new LegendEntry(set.getEntryForIndex(i).getLabel(), set.getColor(i)));
            }
            // A row for the data set's label is added even when that label is null, and its square
            // is drawn whenever the colour set.getColor gives for index getEntryCount is not fully
            // transparent. MPAndroidChart adds that row only for a non-null label and draws no
            // form for it.
            entries.add(new LegendEntry(set.getLabel(), set.getColor(set.getEntryCount())));
        }
        mLegend.setEntries(entries);
        invalidate();
    }

    public PieData getData() {
        return mData;
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return mUsePercentValues;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraLeft = left;
        mExtraTop = top;
        mExtraRight = right;
        mExtraBottom = bottom;
    }

    /** Share of the turning speed kept each 1/60 s after a drag ends (0 stops at once). */
    public void setDragDecelerationFrictionCoef(float coef) {
        mDragDecelerationFrictionCoef = Math.max(0f, Math.min(coef, 0.999f));
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public boolean isDrawHoleEnabled() {
        return mDrawHole;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    public int getHoleColor() {
        return mHoleColor;
    }

    public void setTransparentCircleAlpha(int alpha) {
        mTransparentCircleAlpha = alpha;
    }

    public int getTransparentCircleAlpha() {
        return mTransparentCircleAlpha;
    }

    /** Hole radius in percent of the pie radius. */
    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    public float getHoleRadius() {
        return mHoleRadius;
    }

    /** Transparent circle radius in percent of the pie radius. */
    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadius = percent;
    }

    public float getTransparentCircleRadius() {
        return mTransparentCircleRadius;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public boolean isDrawCenterTextEnabled() {
        return mDrawCenterText;
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text == null ? "" : text;
    }

    public CharSequence getCenterText() {
        return mCenterText;
    }

    public void setCenterTextSize(float sizeDp) {
        mCenterTextSize = sizeDp;
    }

    public float getCenterTextSize() {
        return mCenterTextSize;
    }

    /** Angle (degrees, clockwise from 3 o'clock) where the first slice starts. */
    public void setRotationAngle(float angle) {
        mRotationAngle = ((angle % 360f) + 360f) % 360f;
    }

    public float getRotationAngle() {
        return mRotationAngle;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTapEnabled = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        mDrawEntryLabels = enabled;
    }

    public boolean isDrawEntryLabelsEnabled() {
        return mDrawEntryLabels;
    }

    public void setEntryLabelColor(int color) {
        mEntryLabelColor = color;
    }

    public int getEntryLabelColor() {
        return mEntryLabelColor;
    }

    public void setEntryLabelTextSize(float sizeDp) {
        mEntryLabelTextSize = sizeDp;
    }

    public float getEntryLabelTextSize() {
        return mEntryLabelTextSize;
    }

    /** Highlights the slice whose entry index is the first highlight's x; null clears. */
    public void highlightValues(Highlight[] highs) {
        // Only the first highlight's x is kept, and it is read as an entry index. MPAndroidChart
        // keeps the whole array of highlights.
        mHighlightedIndex = (highs == null || highs.length == 0) ? -1 : (int) highs[0].getX();
        invalidate();
    }

    public int getHighlightedIndex() {
        return mHighlightedIndex;
    }

    public MPPointF getCenterCircleBox() {
        return mCenter;
    }

    public float getRadius() {
        return mRadius;
    }

    /** Length of each of the two segments of an outside value's line. */
    public float getValueLineLength() {
        return dp(12f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewPortHandler.setChartDimens(w, h);
    }

    private float legendRowHeight() {
        mLegendLabelPaint.setTextSize(dp(mLegend.getTextSize()));
        Paint.FontMetrics fm = mLegendLabelPaint.getFontMetrics();
        return Math.max(fm.descent - fm.ascent, dp(8f));
    }

    private float legendHeight() {
        int rows = mLegend.getEntries().length;
        if (rows == 0) {
            return 0f;
        }
        return rows * legendRowHeight() + (rows - 1) * dp(mLegend.getYEntrySpace()) + dp(mLegend.getYOffset());
    }

    /** Works out the content rectangle, the pie's centre and its radius. */
    private void calculateOffsets() {
        float legend = mLegend.isDrawInsideEnabled() ? 0f : legendHeight();
        mViewPortHandler.restrainViewPort(dp(mExtraLeft), dp(mExtraTop), dp(mExtraRight), dp(mExtraBottom) + legend);
        RectF content = mViewPortHandler.getContentRect();
        mCenter.x = content.centerX();
        mCenter.y = content.centerY();

        float horizontalRoom = 0f;
        float verticalRoom = 0f;
        float shift = 0f;
        if (mData != null) {
            PieDataSet set = mData.getDataSet();
            shift = dp(set.getSelectionShift());
            if (set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE) {
                mMeasurePaint.setTextSize(dp(mData.getValueTextSize()));
                float widest = 0f;
                float total = set.getTotal();
                for (int i = 0; i < set.getEntryCount(); i++) {
                    float value = mUsePercentValues && total > 0f
                            ? set.getEntryForIndex(i).getValue() / total * 100f : set.getEntryForIndex(i).getValue();
                    String text = mData.getValueFormatter().getPieLabel(value, set.getEntryForIndex(i));
                    widest = Math.max(widest, mMeasurePaint.measureText(text));
                }
                horizontalRoom = getValueLineLength() * 1.5f + dp(2f) + widest;
                verticalRoom = getValueLineLength() + mMeasurePaint.getTextSize() / 2f;
            }
        }
        float half = Math.min(content.width(), content.height()) / 2f;
        float radius = Math.min(content.width() / 2f - horizontalRoom, content.height() / 2f - verticalRoom) - shift;
        mRadius = Math.max(radius, half / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPortHandler.getChartWidth() != getWidth() || mViewPortHandler.getChartHeight() != getHeight()) {
            mViewPortHandler.setChartDimens(getWidth(), getHeight());
        }
        calculateOffsets();
        mRenderer.drawData(canvas);
        mRenderer.drawExtras(canvas);
        mRenderer.drawValues(canvas);
        drawLegend(canvas);
    }

    /**
     * Lays the entries out one per row, stacked downward and centred horizontally at the foot of
     * the view. MPAndroidChart places legend entries according to the Legend's orientation and
     * alignment settings.
     */
    private void drawLegend(Canvas canvas) {
        LegendEntry[] entries = mLegend.getEntries();
        if (entries.length == 0) {
            return;
        }
        float rowHeight = legendRowHeight();
        float formSize = dp(8f);
        float formSpace = dp(mLegend.getXEntrySpace());
        mLegendLabelPaint.setColor(mLegend.getTextColor());
        float widest = 0f;
        for (LegendEntry e : entries) {
            float w = formSize;
            if (e.label != null) {
                w += formSpace + mLegendLabelPaint.measureText(e.label);
            }
            widest = Math.max(widest, w);
        }
        float left = (getWidth() - widest) / 2f;
        float top = getHeight() - legendHeight();
        Paint.FontMetrics fm = mLegendLabelPaint.getFontMetrics();
        for (LegendEntry e : entries) {
            float middle = top + rowHeight / 2f;
            if (Color.alpha(e.formColor) > 0) {
                mLegendFormPaint.setColor(e.formColor);
                canvas.drawRect(left, middle - formSize / 2f, left + formSize, middle + formSize / 2f, mLegendFormPaint);
            }
            if (e.label != null) {
                canvas.drawText(e.label, left + formSize + formSpace, middle - (fm.ascent + fm.descent) / 2f, mLegendLabelPaint);
            }
            top += rowHeight + dp(mLegend.getYEntrySpace());
        }
    }

    private float angleOf(float x, float y) {
        double deg = Math.toDegrees(Math.atan2(y - mCenter.y, x - mCenter.x));
        return (float) ((deg + 360.0) % 360.0);
    }

    /** Entry index of the slice under the point, or -1. */
    private int sliceAt(float x, float y) {
        if (mData == null) {
            return -1;
        }
        float distance = (float) Math.hypot(x - mCenter.x, y - mCenter.y);
        float inner = mDrawHole ? mRadius * mHoleRadius / 100f : 0f;
        if (distance > mRadius || distance < inner) {
            return -1;
        }
        PieDataSet set = mData.getDataSet();
        float total = set.getTotal();
        if (total <= 0f) {
            return -1;
        }
        float angle = ((angleOf(x, y) - mRotationAngle) % 360f + 360f) % 360f;
        float start = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getValue()) / total * 360f;
            if (sweep > 0f && angle >= start && angle < start + sweep) {
                return i;
            }
            start += sweep;
        }
        return -1;
    }

    private final Runnable mFling = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            float seconds = (now - mLastFlingFrame) / 1000f;
            mLastFlingFrame = now;
            mAngularVelocity *= (float) Math.pow(mDragDecelerationFrictionCoef, seconds * 60f);
            setRotationAngle(mRotationAngle + mAngularVelocity * seconds);
            invalidate();
            if (Math.abs(mAngularVelocity) >= 1f) {
                postOnAnimation(this);
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null || (!mRotationEnabled && !mHighlightPerTapEnabled)) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(mFling);
                mTouchDownX = x;
                mTouchDownY = y;
                mDragging = false;
                mTouchStartAngle = angleOf(x, y);
                mRotationAtTouchStart = mRotationAngle;
                mLastAngle = mTouchStartAngle;
                mLastMoveTime = event.getEventTime();
                mAngularVelocity = 0f;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.hypot(x - mTouchDownX, y - mTouchDownY)
                        > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    mDragging = mRotationEnabled;
                    if (mDragging) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mDragging) {
                    float angle = angleOf(x, y);
                    long time = event.getEventTime();
                    float step = ((angle - mLastAngle + 540f) % 360f) - 180f;
                    if (time > mLastMoveTime) {
                        mAngularVelocity = step / ((time - mLastMoveTime) / 1000f);
                    }
                    mLastAngle = angle;
                    mLastMoveTime = time;
                    setRotationAngle(mRotationAtTouchStart + angle - mTouchStartAngle);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    if (mDragDecelerationFrictionCoef > 0f && Math.abs(mAngularVelocity) >= 1f) {
                        mLastFlingFrame = System.currentTimeMillis();
                        postOnAnimation(mFling);
                    }
                } else {
                    if (mHighlightPerTapEnabled) {
                        int index = sliceAt(x, y);
                        highlightValues(index < 0 || index == mHighlightedIndex
                                ? null : new Highlight[]{new Highlight(index)});
                    }
                    performClick();
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
