/*
 * Compound view inflated from fragment_nfc_program_fragment that holds a prompt text and a Lottie
 * animation view. setPromptTextForProduct fills a product type into the nfc_prompt string.
 */
package com.zaltefen.config.peldario.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.zaltefen.config.peldario.R;

public class WirelessProgrammingView extends LinearLayout {
    private final TextView mPrompt;
    private final LottieAnimationView mPromptAnimation;

    public WirelessProgrammingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_nfc_program_fragment, this, true);
        mPrompt = view.findViewById(R.id.prompt);
        mPromptAnimation = view.findViewById(R.id.animationView);
    }


    public void setPromptTextForProduct(String productType) {
        // String.format is applied to the resource text, so nfc_prompt needs a placeholder such as
        // %s for the product type to appear.
        mPrompt.setText(String.format(getResources().getString(R.string.nfc_prompt), productType));
    }
}
