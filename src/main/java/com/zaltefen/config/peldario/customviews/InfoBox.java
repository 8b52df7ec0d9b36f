/*
 * Compound view pairing a title with a content text. The constructor inflates list_info_box into
 * this layout, and the setters write straight into those two TextViews.
 */
package com.zaltefen.config.peldario.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltefen.config.peldario.R;

public class InfoBox extends LinearLayout {
    private final TextView mTitle;
    private final TextView mContent;

    public InfoBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.list_info_box, this, true);
        mTitle = view.findViewById(R.id.title);
        mContent = view.findViewById(R.id.content);
    }


    public void setTitleText(String text)
    {
        mTitle.setText(text);
    }
    public void setContentText(String text)
    {
        mContent.setText(text);
    }

    /**
     * Takes a string resource ID, which the TextView resolves itself, unlike the String overload
     * above.
     */
    public void setContentText(int id)
    {
        mContent.setText(id);
    }
}
