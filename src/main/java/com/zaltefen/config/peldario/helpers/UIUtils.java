/*
 * Enables or disables a whole view tree by walking every descendant recursively, starting from
 * either a given ViewGroup or an Activity's content root.
 */
package com.zaltefen.config.peldario.helpers;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class UIUtils {

    private UIUtils() {
        // no instances
    }

    public static void setViewGroupEnabled(ViewGroup parentView, boolean enabled) {
        for (int i = 0; i < parentView.getChildCount(); i++) {
            View child = parentView.getChildAt(i);
            child.setEnabled(enabled);
            // Recursing here reaches nested children. The starting group itself is never changed,
            // only its descendants.
            if (child instanceof ViewGroup) {
                setViewGroupEnabled((ViewGroup) child, enabled);
            }
        }
    }

    public static void setActivityUIEnabled(Activity activity, boolean enabled) {
        ViewGroup rootView = activity.findViewById(android.R.id.content);
        setViewGroupEnabled(rootView, enabled);
    }
}
