/*
 * Draws a battery icon in this drawable's bounds. It draws a white rounded outline with a small
 * terminal on the right, then a black inner frame, then a coloured fill with a status word picked
 * from the stored level. Levels 1 to 2 show orange "LOW", and 3 and up show green "GOOD". Level 0
 * shows red "REPLACE NOW!", which blinks because a Handler callback flips a flag and invalidates
 * once a second. setBatteryLevel only stores the value, so the caller must request the redraw.
 */
package com.zaltefen.config.peldario.beacon.info;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;

public class BatteryDrawable extends Drawable {
    /**
     * Outline thickness in pixels, also used as the inset step for the inner shapes;
     * mHalfStrokeWidth is 15.
     */
    private final int mStrokeWidth = 30;
    private final int mHalfStrokeWidth = mStrokeWidth / 2;
    /**
     * Holds the text most recently measured and drawn. The percent text written by setBatteryLevel
     * is always replaced in draw before any drawText uses it.
     */
    private String mBatteryString = "";
    private int mBatteryLevel;
    /**
     * Blink phase for level 0: true means the warning is drawn on this pass. It starts true, so
     * the first draw at level 0 shows it.
     */
    private boolean mShouldNotDrawRealBatteryLevel = true;
    /**
     * True while a blink callback is waiting to run, so draw posts at most one at a time.
     */
    private boolean mBlinkPending;

    /**
     * One Paint is shared by every shape and every piece of text, so each step must reset colour
     * and style before it draws.
     */
    private final Paint mPaint;


    public BatteryDrawable() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setARGB(255,255,255,255);
        mPaint.setStrokeWidth(mStrokeWidth);
    }

    @Override
    public void draw(Canvas canvas) {
        // offset keeps 50 px free on the right for the terminal, and batteryPostOffset places the
        // terminal inside that gap; for a 400 px wide bounds the body ends at 350 and the terminal
        // spans 380 to 400.
        int offset = 50;
        int batteryPostOffset = 30;
        mPaint.setARGB(255, 255, 255, 255);
        mPaint.setStyle(Paint.Style.STROKE);
        // The body starts one stroke width in from the left and fills the full height; the corner
        // radius is about two thirds of the stroke, roughly 20 px.
        RectF batteryRect = new RectF(mStrokeWidth, 0, getBounds().width() - offset, getBounds().height());
        canvas.drawRoundRect(batteryRect, mStrokeWidth * (float) .66666666666, mStrokeWidth * (float) .66666666666, mPaint);
        // The terminal is two strokes (60 px) tall, centred on the body, and rounded with a 5 px
        // radius only on its top-right and bottom-right corners.
        canvas.drawPath(RoundedRect(getBounds().width() - (offset) + batteryPostOffset, batteryRect.centerY() - mStrokeWidth, getBounds().width(), batteryRect.centerY() + mStrokeWidth, 5, 5, false, true, true, false), mPaint);

        mPaint.setARGB(255, 0, 0, 0);
        mPaint.setStyle(Paint.Style.STROKE);
        // Inner frame inset by one stroke from the body: left 60, top 30, right width minus 80,
        // bottom height minus 30.
        RectF rect = new RectF(mStrokeWidth * 2, mStrokeWidth, getBounds().width() - offset - (mStrokeWidth), getBounds().height() - (mStrokeWidth));
        canvas.drawRect(rect, mPaint);

        // Green is set before setColourForBattery, so a negative level, which that method leaves
        // alone, falls to the else branch and draws green "GOOD".
        mPaint.setARGB(255, 0, 255, 0);
        setColourForBattery();
        mPaint.setStyle(Paint.Style.FILL);

        if (getBatteryLevel() == 0) {
            // Toggle the warning every second so it blinks
            // A draw at level 0 with no callback pending posts a redraw one second later and flips
            // the phase, so the warning alternates between drawn and blank.
            if (!mBlinkPending) {
                mBlinkPending = true;
                // new Handler() binds to the looper of the thread running draw, so the callback
                // runs on that same thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBlinkPending = false;
                        invalidateSelf();
                        // The redraw asked for by invalidateSelf runs later, so it sees the phase
                        // already flipped.
                        mShouldNotDrawRealBatteryLevel = !mShouldNotDrawRealBatteryLevel;
                    }
                }, 1000);
            }
            if (mShouldNotDrawRealBatteryLevel) {
                // The right edge uses rect.width() plus 45, which equals rect.right minus 15
                // because rect.left is 60. The fill is therefore inset 15 px on all sides, inside
                // the black frame; with a width of 400 the frame's right is 320 and the fill's
                // right is 305.
                RectF newRect = new RectF(rect.left + mHalfStrokeWidth, rect.top + mHalfStrokeWidth, rect.width() + mStrokeWidth + mHalfStrokeWidth, rect.bottom - mHalfStrokeWidth);
                canvas.drawRect(newRect, mPaint);

                mPaint.setARGB(255, 255, 255, 255);
                setupText();
                Rect testBound = new Rect();
                mBatteryString = "REPLACE";
                mPaint.getTextBounds(mBatteryString, 0, mBatteryString.length(), testBound);
                // "REPLACE" sits one stroke plus its own height below the frame top, and "NOW!"
                // has its baseline one stroke above the frame bottom.
                canvas.drawText(mBatteryString, rect.centerX() - testBound.width() / 2, rect.top + mStrokeWidth + testBound.height(), mPaint);

                mBatteryString = "NOW!";
                mPaint.getTextBounds(mBatteryString, 0, mBatteryString.length(), testBound);
                canvas.drawText(mBatteryString, rect.centerX() - testBound.width() / 2, rect.bottom - mStrokeWidth, mPaint);
            }
        }
        else if (mBatteryLevel >= 1 && mBatteryLevel <= 2) {
            setColourForBattery();
            RectF newRect = new RectF(rect.left + mHalfStrokeWidth, rect.top + mHalfStrokeWidth, rect.width() + mStrokeWidth + mHalfStrokeWidth, rect.bottom - mHalfStrokeWidth);
            canvas.drawRect(newRect, mPaint);

            mPaint.setARGB(255, 255, 255, 255);
            setupText();
            Rect testBound = new Rect();
            mBatteryString = "LOW";
            mPaint.getTextBounds(mBatteryString, 0, mBatteryString.length(), testBound);
            // A baseline at centerY plus half the text height roughly centres the word vertically
            // in the frame.
            canvas.drawText(mBatteryString, rect.centerX() - testBound.width() / 2, rect.centerY() + testBound.height() / 2, mPaint);

        } else {
            setColourForBattery();
            RectF newRect = new RectF(rect.left + mHalfStrokeWidth, rect.top + mHalfStrokeWidth, rect.width() + mStrokeWidth + mHalfStrokeWidth, rect.bottom - mHalfStrokeWidth);
            canvas.drawRect(newRect, mPaint);

            mPaint.setARGB(255, 255, 255, 255);
            setupText();
            Rect testBound = new Rect();
            mBatteryString = "GOOD";
            mPaint.getTextBounds(mBatteryString, 0, mBatteryString.length(), testBound);
            canvas.drawText(mBatteryString, rect.centerX() - testBound.width() / 2, rect.centerY() + testBound.height() / 2, mPaint);
        }

    }

    /**
     * Called after the fill is drawn, so the 80 px white text is painted over the coloured fill.
     */
    private void setupText() {
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(80f);
    }

    /**
     * Level 0 gives red, 1 to 2 orange, and 3 and up green. Negative levels leave the paint
     * unchanged.
     */
    private void setColourForBattery() {
        if (mBatteryLevel == 0) {
            mPaint.setARGB(255, 255, 0,0);
        }
        else if (mBatteryLevel >= 1 && mBatteryLevel <= 2) {
            mPaint.setARGB(255, 255, 128, 0);
        } else if (mBatteryLevel >= 3) {
            mPaint.setARGB(255, 0, 255,0);
        }
    }

    public int getBatteryLevel() {
        return mBatteryLevel;
    }

    /**
     * Treats the level as a percentage of targetRange; for example, level 50 with a range of 200
     * gives 100.
     */
    public float getBatteryLevel(float targetRange) {
        return (mBatteryLevel / (float) 100) * targetRange;
    }

    /**
     * setAlpha and setColorFilter ignore their arguments, so alpha and colour filters set from
     * outside have no effect on the drawing.
     */
    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }


    /**
     * Builds the path starting at the right edge below the top-right corner and tracing the top,
     * left, bottom and right sides in turn. Each flag picks either a quadratic curve or two
     * straight lines forming a square corner. The radii are clamped to between 0 and half the
     * width or height, so the straight runs are never negative.
     */
    public static Path RoundedRect(float left, float top, float right, float bottom, float rx, float ry, boolean tl, boolean tr, boolean br, boolean bl) {
        Path path = new Path();
        if      (rx < 0) rx = 0;
        if (ry < 0) ry = 0;
        float width = right - left;
        float height = bottom - top;
        if      (rx > width / 2) rx = width / 2;
        if (ry > height / 2) ry = height / 2;
        float widthMinusCorners = (width - (2 * rx));
        float heightMinusCorners = (height - (2 * ry));

        path.moveTo(right, top + ry);
        if (tr) path.rQuadTo(0, -ry, -rx, -ry); else { path.rLineTo(0, -ry); path.rLineTo(-rx,0); }
        path.rLineTo(-widthMinusCorners, 0);
        if (tl) path.rQuadTo(-rx, 0, -rx, ry); else { path.rLineTo(-rx, 0); path.rLineTo(0, ry); }
        path.rLineTo(0, heightMinusCorners);

        if (bl) path.rQuadTo(0, ry, rx, ry); else { path.rLineTo(0, ry); path.rLineTo(rx,0); }
        path.rLineTo(widthMinusCorners, 0);
        if (br) path.rQuadTo(rx, 0, rx, -ry); else { path.rLineTo(rx, 0); path.rLineTo(0, -ry); }

        path.rLineTo(0, -heightMinusCorners);

        path.close();//Given close, last lineto can be removed.

        return path;
    }

    /**
     * This does not call invalidateSelf, so the new level appears only after the owner redraws.
     */
    public void setBatteryLevel(int batteryLevel) {
        mBatteryLevel = batteryLevel;
        mBatteryString = String.format("%d%%", batteryLevel);
    }
}
