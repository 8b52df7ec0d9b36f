/*
 * Shows a status message passed in its arguments and forwards button choices to the hosting
 * activity through OnWiFiFragmentInteractionListener.
 */
package com.zaltefen.config.peldario.wifitestconfig;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zaltefen.config.peldario.OnWiFiFragmentInteractionListener;
import com.zaltefen.config.peldario.R;

public class WiFiFragmentProcessing extends Fragment {
    private static final String INFO_MESSAGE = "INFO_MESSAGE";
    private OnWiFiFragmentInteractionListener mListener;
    private TextView mInfoLabel;
    private Button mNextButton;
    private Bundle mArguments;

    public WiFiFragmentProcessing() {
        //Require empty public constructor
    }

    /**
     * The message goes into the arguments bundle, so it is still present when the system
     * re-creates the fragment through the empty constructor.
     */
    public static WiFiFragmentProcessing newInstance(String infoMessage)
    {
        WiFiFragmentProcessing fragment = new WiFiFragmentProcessing();
        Bundle args = new Bundle();
        args.putString(INFO_MESSAGE, infoMessage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are copied once here and then read by onCreateView.
        if (getArguments() != null) {
            mArguments = getArguments();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_processing,
                container, false);


        mInfoLabel = view.findViewById(R.id.Label_Info);
        // The label is set only once, so showing a new message takes a new instance, which is what
        // WiFiConfigActivity creates each time.
        mInfoLabel.setText(mArguments.getString(INFO_MESSAGE));

        return view;
    }

    /**
     * Does nothing when no listener is attached, such as after onDetach.
     */
    public void onButtonPressed(int choice) {
        if (mListener != null) {
            mListener.onFragmentInteraction(choice);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener throws at once, rather than
        // failing later on a button press.
        if (context instanceof OnWiFiFragmentInteractionListener) {
            mListener = (OnWiFiFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the reference so the detached fragment no longer reaches the host activity.
        mListener = null;
    }
}
