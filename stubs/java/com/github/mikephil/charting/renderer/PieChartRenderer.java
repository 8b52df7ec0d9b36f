// Stand-in for MPAndroidChart's PieChartRenderer (MPAndroidChart is not served here). The chart
// calls drawData, drawExtras and drawValues in that order on each onDraw: drawData paints the
// slices into mDrawBitmap (created here once the chart has a size), drawExtras cuts the hole, puts
// the bitmap on the canvas and draws the centre text, drawValues draws the value and entry labels.
package com.github.mikephil.charting.renderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class PieChartRenderer {

    protected PieChart mChart;
    protected ChartAnimator mAnimator;
    protected ViewPortHandler mViewPortHandler;

    /** The slices and hole are painted here first, then copied onto the chart's canvas. */
    protected Bitmap mDrawBitmap;
    protected Canvas mBitmapCanvas;

    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mErasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mTransparentCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mValueLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mEntryLabelsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final TextPaint mCenterTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public PieChartRenderer(PieChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        mChart = chart;
        mAnimator = animator;
        mViewPortHandler = viewPortHandler;
        mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mTransparentCirclePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        mValueLinePaint.setStyle(Paint.Style.STROKE);
        mValuePaint.setTextAlign(Paint.Align.CENTER);
        mEntryLabelsPaint.setTextAlign(Paint.Align.CENTER);
        mCenterTextPaint.setColor(Color.BLACK);
    }

    /**
     * Sizes stay in dp until drawing and are converted here on each use; MPAndroidChart converts
     * such sizes to pixels when they are set.
     */
    private float dp(float value) {
        return value * mChart.getResources().getDisplayMetrics().density;
    }

    public void drawData(Canvas c) {
        int width = (int) mViewPortHandler.getChartWidth();
        int height = (int) mViewPortHandler.getChartHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        if (mDrawBitmap == null || mDrawBitmap.getWidth() != width || mDrawBitmap.getHeight() != height) {
            mDrawBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mBitmapCanvas = new Canvas(mDrawBitmap);
        }
        mDrawBitmap.eraseColor(Color.TRANSPARENT);

        PieData data = mChart.getData();
        if (data == null) {
            return;
        }
        PieDataSet set = data.getDataSet();
        float total = set.getTotal();
        if (total <= 0f) {
            return;
        }
        MPPointF center = mChart.getCenterCircleBox();
        float radius = mChart.getRadius();
        float phase = mAnimator.getPhaseY();
        float angle = mChart.getRotationAngle();
        int highlighted = mChart.getHighlightedIndex();
        int drawn = 0;

        mRenderPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getValue()) / total * 360f * phase;
            if (sweep > 0f) {
                float r = radius;
                // The highlighted slice is pushed out while the slices are drawn; MPAndroidChart
                // draws highlighted slices in a separate highlight pass, which this stub does not
                // have.
                if (i == highlighted) {
                    r += dp(set.getSelectionShift());
                }
                RectF oval = new RectF(center.x - r, center.y - r, center.x + r, center.y + r);
                mRenderPaint.setColor(set.getColor(i));
                mBitmapCanvas.drawArc(oval, angle, sweep, true, mRenderPaint);
                drawn++;
            }
            angle += sweep;
        }

        // Gaps between slices: clear a strip along each slice border.
        if (drawn > 1 && set.getSliceSpace() > 0f) {
            // MPAndroidChart builds each slice's path with the space already taken out; this stub
            // paints whole slices and then clears strips along the borders.
            mErasePaint.setStyle(Paint.Style.STROKE);
            mErasePaint.setStrokeWidth(dp(set.getSliceSpace()));
            float outer = radius + dp(set.getSelectionShift());
            angle = mChart.getRotationAngle();
            for (int i = 0; i < set.getEntryCount(); i++) {
                float sweep = Math.abs(set.getEntryForIndex(i).getValue()) / total * 360f * phase;
                if (sweep > 0f) {
                    double rad = Math.toRadians(angle);
                    mBitmapCanvas.drawLine(center.x, center.y,
                            center.x + (float) (outer * Math.cos(rad)), center.y + (float) (outer * Math.sin(rad)),
                            mErasePaint);
                }
                angle += sweep;
            }
        }
    }

    public void drawExtras(Canvas c) {
        drawHole();
        if (mDrawBitmap != null) {
            c.drawBitmap(mDrawBitmap, 0, 0, null);
        }
        drawCenterText(c);
    }

    protected void drawHole() {
        if (!mChart.isDrawHoleEnabled() || mBitmapCanvas == null) {
            return;
        }
        MPPointF center = mChart.getCenterCircleBox();
        float radius = mChart.getRadius();
        float holeRadius = radius * mChart.getHoleRadius() / 100f;
        float circleRadius = radius * mChart.getTransparentCircleRadius() / 100f;

        // The ring between the hole and the transparent circle gets a white veil over the slices.
        if (circleRadius > holeRadius && mChart.getTransparentCircleAlpha() > 0) {
            mTransparentCirclePaint.setColor(Color.WHITE);
            mTransparentCirclePaint.setAlpha(mChart.getTransparentCircleAlpha());
            mBitmapCanvas.drawCircle(center.x, center.y, circleRadius, mTransparentCirclePaint);
        }
        mErasePaint.setStyle(Paint.Style.FILL);
        mBitmapCanvas.drawCircle(center.x, center.y, holeRadius, mErasePaint);
        if (Color.alpha(mChart.getHoleColor()) > 0) {
            mHolePaint.setColor(mChart.getHoleColor());
            mBitmapCanvas.drawCircle(center.x, center.y, holeRadius, mHolePaint);
        }
    }

    protected void drawCenterText(Canvas c) {
        CharSequence text = mChart.getCenterText();
        if (!mChart.isDrawCenterTextEnabled() || text == null || text.length() == 0) {
            return;
        }
        MPPointF center = mChart.getCenterCircleBox();
        float inner = mChart.isDrawHoleEnabled()
                ? mChart.getRadius() * mChart.getHoleRadius() / 100f : mChart.getRadius();
        // The text wraps inside the square that fits in the hole.
        int width = Math.max(1, (int) (inner * 2f * 0.7071f));
        mCenterTextPaint.setTextSize(dp(mChart.getCenterTextSize()));
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), mCenterTextPaint, width)
                .setAlignment(Layout.Alignment.ALIGN_CENTER)
                .build();
        c.save();
        c.translate(center.x - width / 2f, center.y - layout.getHeight() / 2f);
        layout.draw(c);
        c.restore();
    }

    public void drawValues(Canvas c) {
        PieData data = mChart.getData();
        if (data == null) {
            return;
        }
        PieDataSet set = data.getDataSet();
        float total = set.getTotal();
        if (total <= 0f) {
            return;
        }
        MPPointF center = mChart.getCenterCircleBox();
        float radius = mChart.getRadius();
        float phase = mAnimator.getPhaseY();
        float holeRadius = mChart.isDrawHoleEnabled() ? radius * mChart.getHoleRadius() / 100f : 0f;
        float labelRadius = holeRadius > 0f ? (radius + holeRadius) / 2f : radius * 0.6f;
        // Only the value position is read, so entry labels always sit inside the ring;
        // MPAndroidChart also has a separate position for entry labels.
        boolean outside = set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
        float lineLength = mChart.getValueLineLength();

        mValuePaint.setColor(data.getValueTextColor());
        mValuePaint.setTextSize(dp(data.getValueTextSize()));
        mValueLinePaint.setColor(set.getValueLineColor());
        mValueLinePaint.setStrokeWidth(dp(1f));
        mEntryLabelsPaint.setColor(mChart.getEntryLabelColor());
        mEntryLabelsPaint.setTextSize(dp(mChart.getEntryLabelTextSize()));

        float angle = mChart.getRotationAngle();
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = Math.abs(entry.getValue()) / total * 360f * phase;
            if (sweep <= 0f) {
                continue;
            }
            double mid = Math.toRadians(angle + sweep / 2f);
            angle += sweep;
            float cos = (float) Math.cos(mid);
            float sin = (float) Math.sin(mid);
            float value = mChart.isUsePercentValuesEnabled() ? entry.getValue() / total * 100f : entry.getValue();
            String valueText = data.getValueFormatter().getPieLabel(value, entry);

            boolean drawLabel = mChart.isDrawEntryLabelsEnabled() && entry.getLabel() != null;
            if (outside) {
                float x1 = center.x + radius * cos;
                float y1 = center.y + radius * sin;
                float x2 = center.x + (radius + lineLength) * cos;
                float y2 = center.y + (radius + lineLength) * sin;
                float x3 = x2 + (cos >= 0 ? lineLength / 2f : -lineLength / 2f);
                c.drawLine(x1, y1, x2, y2, mValueLinePaint);
                c.drawLine(x2, y2, x3, y2, mValueLinePaint);
                mValuePaint.setTextAlign(cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
                float gap = cos >= 0 ? dp(2f) : -dp(2f);
                c.drawText(valueText, x3 + gap, y2 - (mValuePaint.ascent() + mValuePaint.descent()) / 2f, mValuePaint);
                if (drawLabel) {
                    c.drawText(entry.getLabel(), center.x + labelRadius * cos,
                            center.y + labelRadius * sin - (mEntryLabelsPaint.ascent() + mEntryLabelsPaint.descent()) / 2f,
                            mEntryLabelsPaint);
                }
            } else {
                float x = center.x + labelRadius * cos;
                float y = center.y + labelRadius * sin;
                mValuePaint.setTextAlign(Paint.Align.CENTER);
                if (drawLabel) {
                    c.drawText(valueText, x, y, mValuePaint);
                    c.drawText(entry.getLabel(), x, y - mEntryLabelsPaint.ascent(), mEntryLabelsPaint);
                } else {
                    c.drawText(valueText, x, y - (mValuePaint.ascent() + mValuePaint.descent()) / 2f, mValuePaint);
                }
            }
        }
    }
}
