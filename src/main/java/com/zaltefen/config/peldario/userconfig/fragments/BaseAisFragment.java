package com.zaltefen.config.peldario.userconfig.fragments;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zaltefen.config.peldario.beacon.config.StepProceeder;
import com.zaltefen.config.peldario.beacon.config.StepProceederResolver;
import com.zaltefen.config.peldario.userconfig.AISDeviceDataStructureViewModel;
import com.zaltefen.config.peldario.userconfig.OnAisFragmentInteractionListener;

import peldario.com.oceansignalsdk.datastructures.ais.AISDeviceDataStructure;

/**
 * Base for AIS setup steps. By default a step blocks progress and ignores skip and resolve
 * requests, so subclasses override what they need.
 */
public class BaseAisFragment extends Fragment implements StepProceeder {

    public OnAisFragmentInteractionListener mOnAisFragmentInteractionListener;
    public AISDeviceDataStructure mAISDeviceDataStructure;
    public AISDeviceDataStructureViewModel mAISDeviceDataStructureViewModel;

    public BaseAisFragment(OnAisFragmentInteractionListener onAisFragmentInteractionListener) {
        this.mOnAisFragmentInteractionListener = onAisFragmentInteractionListener;
    }

    public void updateView(){
        //Override if necessary
    }

    /**
     * The listener is set only in the constructor and is called without a null check, so it must
     * not be null.
     */
    @Override
    public void onResume(){
        super.onResume();
        // The listener is told which step is showing each time it resumes.
        mOnAisFragmentInteractionListener.onFragmentResumed(this);
    }

    @Override
    public boolean canProceed() {
        //Override if necessary
        return false;
    }

    @Override
    public void showReasonAndResolve(@NonNull StepProceederResolver resolver){
        //Override if necessary
    }

    @Override
    public void skipPressed() {
        //Override if necessary
    }
}
