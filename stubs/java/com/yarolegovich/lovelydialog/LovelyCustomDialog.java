// Stand-in for lovely-dialog's LovelyCustomDialog (lovely-dialog is not served here): an
// AlertDialog showing the caller's own view under the coloured top and title; the view's own
// buttons close it through dismiss().
package com.yarolegovich.lovelydialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class LovelyCustomDialog extends AbstractLovelyDialog<LovelyCustomDialog> {

    private View mView;

    public LovelyCustomDialog(Context context) {
        super(context, 0);
    }

    public LovelyCustomDialog setView(View view) {
        mView = view;
        return this;
    }

    @Override
    protected void addBody(Context context, LinearLayout content) {
        if (mView != null) {
            content.addView(mView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void addButtons(Context context, LinearLayout root) {
    }
}
