/*
 * Clickable compound view that shows an image with a title, inflated from main_menu_button. The
 * attribute constructor reads title text, text size, image and orientation from the MenuButton
 * styleable. setEnabled pushes the enabled state down to the title and image so they change colour
 * with the button.
 */
package com.zaltefen.config.peldario.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltefen.config.peldario.R;

public class MenuButton extends LinearLayout {
    private TextView mTitle;
    private ImageView mImage;
    private LinearLayout mLayout;

    public MenuButton(Context context) {
        super(context);
    }

    public MenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.main_menu_button, this, true);
        mTitle = view.findViewById(R.id.title);
        mImage = view.findViewById(R.id.image);
        mLayout = view.findViewById(R.id.layout);

        // Styleable indices of the MenuButton attributes
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MenuButton, 0, 0);
        try {
            mTitle.setText(a.getString(3));
            // Falls back to a text size of 28 when the attribute at index 2 is not set.
            mTitle.setTextSize(a.getFloat(2, 28));
            mTitle.setTextColor(getResources().getColorStateList(R.color.button_text_colours));
            mImage.setImageDrawable(a.getDrawable(0));
            // Orientation defaults to horizontal when the attribute at index 1 is not set.
            mLayout.setOrientation(a.getInteger(1, LinearLayout.HORIZONTAL));
        } finally {
            // Recycling in finally releases the TypedArray even if one of the setters throws.
            a.recycle();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mTitle.setEnabled(enabled);
        // Tinting with the same colour state list as the title lets the image change colour along
        // with its enabled state.
        mImage.setImageTintList(getResources().getColorStateList(R.color.button_text_colours));
        mImage.setEnabled(enabled);
    }
}
