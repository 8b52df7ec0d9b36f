// Stand-in for sTooltip's Tooltip (sTooltip is not served here): Tooltip.on(view) with chained
// settings, show() puts the text in a PopupWindow beside the view (above for TOP, below for
// BOTTOM), in a rounded bubble with a border and an arrow pointing at the view; close() removes
// it. Sizes are in pixels.
package cl.jesualex.stooltip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

public class Tooltip {

    private final View mAnchor;
    private CharSequence mText = "";
    private int mTextColor = Color.BLACK;
    private int mColor = Color.WHITE;
    private int mBorderColor = Color.TRANSPARENT;
    private float mBorderWidth = 0f;
    private boolean mClickToHide = false;
    private float mArrowWidth = 0f;
    private float mArrowHeight = 0f;
    private float mCorner = 0f;
    private Position mPosition = Position.TOP;
    private PopupWindow mPopup;

    private Tooltip(View anchor) {
        mAnchor = anchor;
    }

    public static Tooltip on(View anchor) {
        return new Tooltip(anchor);
    }

    public Tooltip text(CharSequence text) {
        mText = text;
        return this;
    }

    public Tooltip textColor(int color) {
        mTextColor = color;
        return this;
    }

    /** Bubble fill colour. */
    public Tooltip color(int color) {
        mColor = color;
        return this;
    }

    public Tooltip border(int color, float width) {
        mBorderColor = color;
        mBorderWidth = width;
        return this;
    }

    /** When true, a tap on the tooltip closes it. */
    public Tooltip clickToHide(boolean clickToHide) {
        mClickToHide = clickToHide;
        return this;
    }

    public Tooltip arrowSize(float width, float height) {
        mArrowWidth = width;
        mArrowHeight = height;
        return this;
    }

    public Tooltip corner(float radius) {
        mCorner = radius;
        return this;
    }

    public Tooltip position(Position position) {
        mPosition = position;
        return this;
    }

    public Tooltip show() {
        Context context = mAnchor.getContext();
        int pad = Math.round(8 * context.getResources().getDisplayMetrics().density);
        int border = Math.round(mBorderWidth);
        int arrow = Math.round(mArrowHeight);

        TextView content = new TextView(context);
        content.setText(mText);
        content.setTextColor(mTextColor);
        content.setBackground(new Bubble());
        if (mPosition == Position.TOP) {
            content.setPadding(pad + border, pad + border, pad + border, pad + border + arrow);
        } else {
            content.setPadding(pad + border, pad + border + arrow, pad + border, pad + border);
        }
        if (mClickToHide) {
            content.setOnClickListener(v -> close());
        }

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        content.measure(View.MeasureSpec.makeMeasureSpec(screenWidth - 2 * pad, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();

        mPopup = new PopupWindow(content, width, height);
        mPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopup.setOutsideTouchable(false);
        int xOffset = (mAnchor.getWidth() - width) / 2;
        int yOffset = mPosition == Position.TOP ? -(mAnchor.getHeight() + height) : 0;
        mPopup.showAsDropDown(mAnchor, xOffset, yOffset);
        return this;
    }

    public void close() {
        if (mPopup != null) {
            mPopup.dismiss();
            mPopup = null;
        }
    }

    /** Rounded bubble with its arrow on the side facing the anchor. */
    private class Bubble extends Drawable {
        private final Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mStroke = new Paint(Paint.ANTI_ALIAS_FLAG);

        @Override
        public void draw(Canvas canvas) {
            float half = mBorderWidth / 2f;
            RectF box = new RectF(getBounds());
            box.inset(half, half);
            if (mPosition == Position.TOP) {
                box.bottom -= mArrowHeight;
            } else {
                box.top += mArrowHeight;
            }
            Path path = new Path();
            path.addRoundRect(box, mCorner, mCorner, Path.Direction.CW);
            if (mArrowHeight > 0f && mArrowWidth > 0f) {
                Path arrow = new Path();
                float cx = box.centerX();
                if (mPosition == Position.TOP) {
                    arrow.moveTo(cx - mArrowWidth / 2f, box.bottom - half);
                    arrow.lineTo(cx, box.bottom + mArrowHeight);
                    arrow.lineTo(cx + mArrowWidth / 2f, box.bottom - half);
                } else {
                    arrow.moveTo(cx - mArrowWidth / 2f, box.top + half);
                    arrow.lineTo(cx, box.top - mArrowHeight);
                    arrow.lineTo(cx + mArrowWidth / 2f, box.top + half);
                }
                arrow.close();
                path.op(arrow, Path.Op.UNION);
            }
            mFill.setColor(mColor);
            canvas.drawPath(path, mFill);
            if (mBorderWidth > 0f) {
                mStroke.setStyle(Paint.Style.STROKE);
                mStroke.setStrokeWidth(mBorderWidth);
                mStroke.setColor(mBorderColor);
                canvas.drawPath(path, mStroke);
            }
        }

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
    }
}
