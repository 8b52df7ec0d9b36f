/*
 * Base for configuration step fragments: it reports itself to the listener on resume, keeps at
 * most one help tooltip open, and gives default StepProceeder answers that subclasses override.
 * The listener is public and set from outside, and it is cleared on detach, so after a reattach
 * nothing is reported until it is set again.
 */
package com.zaltefen.config.peldario.beacon.config.fragments;

import android.view.View;

import androidx.fragment.app.Fragment;

import cl.jesualex.stooltip.Position;
import cl.jesualex.stooltip.Tooltip;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.beacon.config.BeaconInteractionListener;
import com.zaltefen.config.peldario.beacon.config.StepProceeder;
import com.zaltefen.config.peldario.beacon.config.StepProceederResolver;
import com.zaltefen.config.peldario.beacon.config.UserBeaconProgrammingListener;

public class BaseBeaconConfigFragment extends Fragment implements StepProceeder {

    public BeaconInteractionListener mListener;

    /**
     * showHelp closes this tooltip before replacing it, so at most one tooltip from this fragment
     * stays open.
     */
    private Tooltip mTooltip;

    public UserBeaconProgrammingListener mUserBeaconProgrammingListener;

    protected StepProceederResolver mStepProceederResolver;

    @Override
    public void onResume() {
        super.onResume();
        // Let the containing activity know we are ready / resume
        if(mListener!=null){
            mListener.onFragmentResumed(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    protected void hideHelp(){
        if(this.mTooltip!=null) {
            this.mTooltip.close();
        }
    }

    protected void showHelp(String fragmentContent, View button){
        if(this.mTooltip!=null){
            this.mTooltip.close();
        }
        this.mTooltip = Tooltip.on(button)
                .text(fragmentContent)
                .textColor(getResources().getColor(R.color.colorPopUpText))
                .color(getResources().getColor(R.color.colorPeldaRioWhite))
                .border(getResources().getColor(R.color.controlBackground), 3.0f)
                .clickToHide(true)
                .arrowSize(30,20)
                .corner(20)
                .position(Position.TOP)
                .show();
    }

    @Override
    public boolean canProceed() {
        // The default is to refuse, so a step that may advance must override this.
        return false;
    }

    /**
     * The default does nothing and never calls resolver.resolved().
     */
    @Override
    public void showReasonAndResolve(StepProceederResolver resolver) {
    }

    @Override
    public void skipPressed() {
    }
}
