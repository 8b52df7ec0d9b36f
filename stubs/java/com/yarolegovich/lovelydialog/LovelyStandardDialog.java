// Stand-in for lovely-dialog's LovelyStandardDialog (lovely-dialog is not served here): an
// AlertDialog with up to three buttons laid out in a row or a column; each button runs its
// listener (if any) with the clicked view and then closes the dialog.
package com.yarolegovich.lovelydialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Each click in this stub runs the button's listener and then always closes the dialog; there is
 * no way to keep it open. A button appears only when its text was set, so a listener passed with
 * null text is never called.
 */
public class LovelyStandardDialog extends AbstractLovelyDialog<LovelyStandardDialog> {

    public enum ButtonLayout {
        HORIZONTAL,
        VERTICAL
    }

    private final ButtonLayout mButtonLayout;
    private CharSequence mPositiveText, mNegativeText, mNeutralText;
    private View.OnClickListener mPositiveListener, mNegativeListener, mNeutralListener;

    public LovelyStandardDialog(Context context, ButtonLayout buttonLayout) {
        super(context, 0);
        mButtonLayout = buttonLayout;
    }

    public LovelyStandardDialog setPositiveButton(int textRes, View.OnClickListener listener) {
        return setPositiveButton(mContext.getString(textRes), listener);
    }

    public LovelyStandardDialog setPositiveButton(String text, View.OnClickListener listener) {
        mPositiveText = text;
        mPositiveListener = listener;
        return this;
    }

    public LovelyStandardDialog setNegativeButton(int textRes, View.OnClickListener listener) {
        return setNegativeButton(mContext.getString(textRes), listener);
    }

    public LovelyStandardDialog setNegativeButton(String text, View.OnClickListener listener) {
        mNegativeText = text;
        mNegativeListener = listener;
        return this;
    }

    public LovelyStandardDialog setNeutralButton(String text, View.OnClickListener listener) {
        mNeutralText = text;
        mNeutralListener = listener;
        return this;
    }

    @Override
    protected void addBody(Context context, LinearLayout content) {
    }

    @Override
    protected void addButtons(Context context, LinearLayout root) {
        LinearLayout bar = new LinearLayout(context);
        boolean horizontal = mButtonLayout == ButtonLayout.HORIZONTAL;
        bar.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        bar.setGravity(Gravity.END);
        bar.setPadding(dp(8), 0, dp(8), dp(8));
        // In a row the positive button sits at the right end; in a column it comes first.
        CharSequence[] texts = horizontal
                ? new CharSequence[]{mNeutralText, mNegativeText, mPositiveText}
                : new CharSequence[]{mPositiveText, mNegativeText, mNeutralText};
        View.OnClickListener[] listeners = horizontal
                ? new View.OnClickListener[]{mNeutralListener, mNegativeListener, mPositiveListener}
                : new View.OnClickListener[]{mPositiveListener, mNegativeListener, mNeutralListener};
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] == null) {
                continue;
            }
            final View.OnClickListener listener = listeners[i];
            bar.addView(createButton(context, texts[i], v -> {
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }), new LinearLayout.LayoutParams(horizontal ? ViewGroup.LayoutParams.WRAP_CONTENT
                    : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
