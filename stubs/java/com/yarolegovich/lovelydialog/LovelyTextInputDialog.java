// Stand-in for lovely-dialog's LovelyTextInputDialog (lovely-dialog is not served here): an
// AlertDialog with a text field. Confirming runs the TextFilter first; text it rejects keeps the
// dialog open and shows the error text, accepted text goes to the confirm listener and the
// dialog closes. The negative button runs its listener (if any) and closes the dialog.
package com.yarolegovich.lovelydialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Without setInputFilter, every text, the empty string included, goes to the confirm listener.
 * Once the filter rejects an input, the error line stays visible until the dialog closes. Nothing
 * in this stub hides it again.
 */
public class LovelyTextInputDialog extends AbstractLovelyDialog<LovelyTextInputDialog> {

    public interface TextFilter {
        boolean check(String text);
    }

    public interface OnTextInputConfirmListener {
        void onTextInputConfirmed(String text);
    }

    private int mErrorRes;
    private TextFilter mFilter;
    private CharSequence mConfirmText;
    private OnTextInputConfirmListener mConfirmListener;
    private CharSequence mNegativeText;
    private View.OnClickListener mNegativeListener;
    private String mInitialInput;
    private EditText mInput;
    private TextView mError;

    public LovelyTextInputDialog(Context context, int theme) {
        super(context, theme);
    }

    /** Text the filter rejects is not confirmed; the string errorRes is shown instead. */
    public LovelyTextInputDialog setInputFilter(int errorRes, TextFilter filter) {
        mErrorRes = errorRes;
        mFilter = filter;
        return this;
    }

    public LovelyTextInputDialog setConfirmButton(int textRes, OnTextInputConfirmListener listener) {
        mConfirmText = mContext.getString(textRes);
        mConfirmListener = listener;
        return this;
    }

    public LovelyTextInputDialog setNegativeButton(int textRes, View.OnClickListener listener) {
        mNegativeText = mContext.getString(textRes);
        mNegativeListener = listener;
        return this;
    }

    public LovelyTextInputDialog setInitialInput(String text) {
        mInitialInput = text;
        return this;
    }

    @Override
    protected void addBody(Context context, LinearLayout content) {
        mInput = new EditText(context);
        mInput.setSingleLine(true);
        if (mInitialInput != null) {
            mInput.setText(mInitialInput);
            mInput.setSelection(mInput.getText().length());
        }
        content.addView(mInput, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mError = new TextView(context);
        mError.setTextColor(Color.RED);
        mError.setVisibility(View.GONE);
        content.addView(mError);
    }

    @Override
    protected void addButtons(Context context, LinearLayout root) {
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.END);
        bar.setPadding(dp(8), 0, dp(8), dp(8));
        if (mNegativeText != null) {
            bar.addView(createButton(context, mNegativeText, v -> {
                if (mNegativeListener != null) {
                    mNegativeListener.onClick(v);
                }
                dismiss();
            }));
        }
        if (mConfirmText != null) {
            bar.addView(createButton(context, mConfirmText, v -> confirm()));
        }
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void confirm() {
        String text = mInput.getText().toString();
        if (mFilter != null && !mFilter.check(text)) {
            mError.setText(mErrorRes);
            mError.setVisibility(View.VISIBLE);
            return;
        }
        if (mConfirmListener != null) {
            mConfirmListener.onTextInputConfirmed(text);
        }
        dismiss();
    }
}
