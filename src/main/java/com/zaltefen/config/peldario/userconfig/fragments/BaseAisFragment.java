package com.zaltefen.config.peldario.userconfig.fragments;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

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

    public BaseAisFragment() {
        // Required by the fragment manager when it re-creates the fragment
    }

    public BaseAisFragment(OnAisFragmentInteractionListener onAisFragmentInteractionListener) {
        this.mOnAisFragmentInteractionListener = onAisFragmentInteractionListener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (mOnAisFragmentInteractionListener == null && getParentFragment() instanceof OnAisFragmentInteractionListener) {
            mOnAisFragmentInteractionListener = (OnAisFragmentInteractionListener) getParentFragment();
        }
        // A re-created page shares the parent fragment's view model, as newInstance hands it on.
        if (mAISDeviceDataStructureViewModel == null && getParentFragment() != null) {
            mAISDeviceDataStructureViewModel = new ViewModelProvider(getParentFragment()).get(AISDeviceDataStructureViewModel.class);
        }
    }

    public void updateView(){
        //Override if necessary
    }

    /**
     * The listener is set in the constructor, or taken from the parent fragment when attached; it
     * may be null if neither provides one.
     */
    @Override
    public void onResume(){
        super.onResume();
        // The listener is told which step is showing each time it resumes.
        if (mOnAisFragmentInteractionListener != null) {
            mOnAisFragmentInteractionListener.onFragmentResumed(this);
        }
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
