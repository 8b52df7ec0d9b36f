// Shared base of the lovely-dialog stand-ins (lovely-dialog is not served here): keeps the
// chained settings (coloured top with an icon, title, message, cancelable) and, on show(), builds
// them into the view of an android.app.AlertDialog. Subclasses add their body and buttons.
package com.yarolegovich.lovelydialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Keeps the chained settings in fields and turns them into views only inside the first show(),
 * which builds one AlertDialog and then reuses it, so settings changed after that first show()
 * never reach the screen in this stub, whereas lovely-dialog builds its dialog and views in the
 * constructor and each setter updates those views directly.
 */
public abstract class AbstractLovelyDialog<T extends AbstractLovelyDialog<T>> {

    protected final Context mContext;
    private final int mTheme;
    private Integer mTopColor;
    private int mIconRes;
    private CharSequence mTitle;
    private CharSequence mMessage;
    private boolean mCancelable = true;
    private AlertDialog mDialog;

    protected AbstractLovelyDialog(Context context, int theme) {
        mContext = context;
        mTheme = theme;
    }

    @SuppressWarnings("unchecked")
    protected T self() {
        return (T) this;
    }

    public T setTopColorRes(int colorRes) {
        mTopColor = mContext.getColor(colorRes);
        return self();
    }

    public T setIcon(int iconRes) {
        mIconRes = iconRes;
        return self();
    }

    public T setTitle(int titleRes) {
        return setTitle(mContext.getString(titleRes));
    }

    public T setTitle(CharSequence title) {
        mTitle = title;
        return self();
    }

    public T setMessage(int messageRes) {
        return setMessage(mContext.getString(messageRes));
    }

    public T setMessage(CharSequence message) {
        mMessage = message;
        return self();
    }

    public T setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return self();
    }

    /** Builds the dialog on the first call and shows it. */
    public Dialog show() {
        if (mDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, mTheme);
            builder.setView(createView(builder.getContext()));
            builder.setCancelable(mCancelable);
            mDialog = builder.create();
        }
        mDialog.show();
        return mDialog;
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    protected int dp(float value) {
        return Math.round(value * mContext.getResources().getDisplayMetrics().density);
    }

    private View createView(Context context) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        if (mTopColor != null || mIconRes != 0) {
            FrameLayout top = new FrameLayout(context);
            if (mTopColor != null) {
                top.setBackgroundColor(mTopColor);
            }
            top.setPadding(0, dp(16), 0, dp(16));
            if (mIconRes != 0) {
                ImageView icon = new ImageView(context);
                icon.setImageResource(mIconRes);
                top.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            }
            root.addView(top, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dp(24), dp(16), dp(24), dp(8));
        if (mTitle != null) {
            TextView title = new TextView(context);
            title.setText(mTitle);
            title.setTextSize(20);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            content.addView(title);
        }
        if (mMessage != null) {
            TextView message = new TextView(context);
            message.setText(mMessage);
            message.setTextSize(16);
            message.setPadding(0, dp(8), 0, 0);
            content.addView(message);
        }
        addBody(context, content);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(content);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        addButtons(context, root);
        return root;
    }

    /** Adds the views that go below the message. */
    protected abstract void addBody(Context context, LinearLayout content);

    /** Adds the button bar below the body. */
    protected abstract void addButtons(Context context, LinearLayout root);

    /** A borderless button that runs the given action when clicked. */
    protected Button createButton(Context context, CharSequence text, View.OnClickListener action) {
        Button button = new Button(context, null, android.R.attr.buttonBarButtonStyle);
        button.setText(text);
        button.setOnClickListener(action);
        return button;
    }
}
