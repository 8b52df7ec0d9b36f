package com.zaltefen.config.peldario.beacon.config.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.beacon.config.SimpleFragmentInteractionListener;

/**
 * Overlay shown while labels go to the Bluetooth label printer. It has no buttons: the host opens
 * it on PRINTING_STARTED and pops it on PRINTING_FINISHED.
 */
public class PrintingFragment extends Fragment {

    /**
     * The host is passed like for the other overlays; this one sends it nothing.
     */
    public static PrintingFragment newInstance(SimpleFragmentInteractionListener mListener) {
        return new PrintingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_printing, container, false);
        // Swallows touches so the form underneath cannot be used while printing.
        view.setClickable(true);
        return view;
    }
}
