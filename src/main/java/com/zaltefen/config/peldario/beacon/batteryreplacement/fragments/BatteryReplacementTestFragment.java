/*
 * Shows the test-step prompt image, swapping in a different drawable for two product names. The
 * page never blocks the flow from proceeding.
 */
package com.zaltefen.config.peldario.beacon.batteryreplacement.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cl.jesualex.stooltip.Tooltip;

import com.zaltefen.config.peldario.R;

public class BatteryReplacementTestFragment extends BaseBatteryReplacementFragment implements View.OnClickListener {
    private Tooltip mTooltip;

    // region Construction
    public static BatteryReplacementTestFragment newInstance() {
        BatteryReplacementTestFragment fragment = new BatteryReplacementTestFragment();
        return fragment;
    }

    // endregion

    // region Overriden Fragment Methods
    private ImageView mPromptImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_test_battery, container, false);
        mPromptImage = v.findViewById(R.id.prompt_image);
        // Needs the beacon information to be set before the view is created, and the product name
        // must be non-null for the comparison below.
        String productName = getBeaconBasicInformation().getProductName();
        // Uses an exact, case-sensitive match. Any other name keeps the image set in the layout.
        if (productName.equals("S200") || productName.equals("Pathfinder AIS SART")) {
            mPromptImage.setImageDrawable(getResources().getDrawable(R.drawable.s200_test_button));
        }

        return v;
    }

    @Override
    public boolean canProceed() {
        return true;
    }

    // endregion

    @Override
    public void onClick(View view) {

    }
}
