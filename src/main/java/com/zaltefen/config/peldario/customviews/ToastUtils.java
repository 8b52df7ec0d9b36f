package com.zaltefen.config.peldario.customviews;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toasts shown in the middle of the screen instead of at the bottom.
 */
public class ToastUtils {

    /**
     * Shows the message for Toast.LENGTH_LONG in a centred toast whose own text view centres the
     * lines, so long messages read as a block.
     */
    public static void showCenteredCustomToast(Context context, String message) {
        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundResource(android.R.drawable.toast_frame);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);

        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(textView);
        toast.show();
    }
}
