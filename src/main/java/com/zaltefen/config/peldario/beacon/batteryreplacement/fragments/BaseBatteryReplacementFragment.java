/*
 * Gives the battery-replacement pages a shared base. Each page holds the beacon's basic
 * information, its database interface and a listener through which it reports to the flow. The
 * listener is either set directly through the public field or taken in onAttach from a parent
 * fragment. Every onResume reports the page to that listener, so the listener must be in place by
 * then. Pages show at most one help tooltip at a time. The StepProceeder defaults refuse to
 * proceed and do nothing on skip or when asked for a reason, and subclasses override them.
 */
package com.zaltefen.config.peldario.beacon.batteryreplacement.fragments;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import cl.jesualex.stooltip.Position;
import cl.jesualex.stooltip.Tooltip;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.beacon.config.StepProceeder;
import com.zaltefen.config.peldario.beacon.config.StepProceederResolver;
import com.zaltefen.config.peldario.beacon.info.fragments.SharedBeaconInfoViewModel;

import peldario.com.oceansignalsdk.beacon.database.BeaconDatabaseInterface;
import peldario.com.oceansignalsdk.datastructures.beacon.BeaconBasicInformation;

public class BaseBatteryReplacementFragment extends Fragment implements StepProceeder  {
    //region Class Members
    public BatteryFragmentInteractionListener mListener;
    /**
     * Tooltip opened by showHelp and closed by hideHelp or by the next showHelp.
     */
    private Tooltip mTooltip;
    private BeaconBasicInformation mBeaconBasicInformation;
    public BeaconDatabaseInterface mBeaconDatabaseInterface;
    protected StepProceederResolver mStepProceederResolver;
    //endregion

    // region Fragment Lifecycle
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A page the fragment manager re-creates takes the flow as its listener and the beacon
        // last read, which the flow hands to the pages it creates.
        if (mListener == null && getParentFragment() instanceof BatteryFragmentInteractionListener) {
            mListener = (BatteryFragmentInteractionListener) getParentFragment();
            SharedBeaconInfoViewModel beaconInfo = new ViewModelProvider(requireActivity()).get(SharedBeaconInfoViewModel.class);
            mBeaconBasicInformation = beaconInfo.getBeaconBasicInformation().getValue();
            mBeaconDatabaseInterface = beaconInfo.getBeaconDatabase().getValue();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Dereferences the listener with no check, so a page must have one attached before it
        // resumes.
        mListener.onFragmentResumed(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached page keeps no reference to the flow; a later onAttach can take it
        // again from the parent fragment.
        mListener = null;
    }
    //endregion

    protected void hideHelp() {
        if(mTooltip != null) {
            mTooltip.close();
        }
    }


    protected void showHelp(String helpText, View location) {
        // Closing the earlier tooltip first keeps at most one on screen.
        if(mTooltip != null) {
            mTooltip.close();
        }

        // Anchors the tooltip above location with a border of width 3 and a 30 by 20 arrow, and a
        // tap on it hides it.
        mTooltip = Tooltip.on(location)
                .text(helpText)
                .textColor(getResources().getColor(R.color.colorPopUpText))
                .color(getResources().getColor(R.color.colorPeldaRioWhite))
                .border(getResources().getColor(R.color.controlBackground), 3)
                .clickToHide(true)
                .arrowSize(30, 20)
                .corner(20)
                .position(Position.TOP)
                .show();
    }

    public BeaconBasicInformation getBeaconBasicInformation() {
        return mBeaconBasicInformation;
    }

    public void setBeaconBasicInformation(BeaconBasicInformation beaconBasicInformation) {
        mBeaconBasicInformation = beaconBasicInformation;
    }

    public void setBeaconDatabaseInterface(BeaconDatabaseInterface beaconDatabaseInterface) {
        mBeaconDatabaseInterface = beaconDatabaseInterface;
    }

    /**
     * Default for every page: a page that does not override this blocks the step.
     */
    public boolean canProceed() {
        return false;
    }

    public void skipPressed() {
    }

    public void showReasonAndResolve(StepProceederResolver stepProceederResolver) {
    }


}
