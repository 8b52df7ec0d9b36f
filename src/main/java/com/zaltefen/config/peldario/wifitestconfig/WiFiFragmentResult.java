/*
 * Shows the result of a Wi-Fi connection attempt and lets the user either move on or ask for
 * another attempt. newInstance puts the success flag, SSID and passphrase into the arguments
 * bundle, and onCreate keeps that bundle. onCreateView reads the bundle to choose the label and
 * button texts and to fill the SSID and passphrase fields. The host activity must implement
 * OnWiFiFragmentInteractionListener and receives retry presses through onFragmentInteraction. The
 * OK button ends the activity with an Intent that carries the same three keys.
 */
package com.zaltefen.config.peldario.wifitestconfig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zaltefen.config.peldario.OnWiFiFragmentInteractionListener;
import com.zaltefen.config.peldario.R;

import java.util.List;

public class WiFiFragmentResult extends Fragment implements View.OnClickListener {

    /**
     * These keys serve both the arguments bundle and the result Intent, so the caller reads the
     * extras under the same names the fragment was created with.
     */
    private static final String ARG_PARAM1 = "ARG_RESULT";
    private static final String ARG_PARAM2 = "ARG_SSID";
    private static final String ARG_PARAM3 = "ARG_PASSPHRASE";

    private List<String> mListOfWiFiNetworks;
    private OnWiFiFragmentInteractionListener mListener;

    private TextView  mLabelSSID,mLabelSSIDPassword;
    private Button  mButtonOk,mButtonRetry;
    private TextView mLabelConnectionResult;
    private Bundle mArguments;

    /**
     * This stays false unless the arguments report success, and onClick uses it to decide whether
     * the real field texts or placeholder values go into the result.
     */
    private boolean mDidConnect;



    public WiFiFragmentResult() {
        // Required empty public constructor
    }


    /**
     * The values go into a Bundle rather than fields because the framework keeps fragment
     * arguments when it re-creates the fragment, and it does not keep constructor parameters.
     */
    public static WiFiFragmentResult newInstance(boolean _result, String _ssid, String _passworkKey) {
        WiFiFragmentResult fragment = new WiFiFragmentResult();
        Bundle mArguments = new Bundle();
        mArguments.putBoolean(ARG_PARAM1, _result);
        mArguments.putString(ARG_PARAM2, _ssid);
        mArguments.putString(ARG_PARAM3, _passworkKey);
        fragment.setArguments(mArguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mArguments = getArguments();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mView = inflater.inflate(R.layout.fragment_result, container, false);

        mButtonOk = mView.findViewById(R.id.button_ok);
        mButtonRetry = mView.findViewById(R.id.button_cancel);

        mButtonOk.setTag(R.id.button_ok);
        mButtonRetry.setTag(R.id.button_cancel);

        mButtonOk.setOnClickListener(this);
        mButtonRetry.setOnClickListener(this);

        mLabelConnectionResult = mView.findViewById(R.id.information_label_ssid_connection);

        // mArguments is set only when arguments exist, so the fragment must be built through
        // newInstance before its view is created. On success the retry button is hidden and OK
        // reads as next. On failure OK reads as skip and the cancel button reads as retry.
        if (mArguments.getBoolean(ARG_PARAM1)){

            mDidConnect = mArguments.getBoolean(ARG_PARAM1);

            mLabelConnectionResult.setText(getResources().getString(R.string.Setup_WiFi_Attempting_Connection_success));
            mButtonOk.setText(getResources().getString(R.string.buttonNext));
            mButtonRetry.setVisibility(View.GONE);
        }else{
            mLabelConnectionResult.setText(getResources().getString(R.string.Setup_WiFi_Attempting_Connection_fail));
            mButtonOk.setText(getResources().getString(R.string.buttonSkip));
            mButtonRetry.setText(getResources().getString(R.string.buttonRetry));
        }

        mLabelSSID = mView.findViewById(R.id.edittext_ssid);
        mLabelSSIDPassword = mView.findViewById(R.id.edittext_password);

        mLabelSSID.setText(mArguments.getString(ARG_PARAM2));
        mLabelSSIDPassword.setText(mArguments.getString(ARG_PARAM3));

        return mView;
    }

    /**
     * Forwards _id to the host only while attached, because onDetach clears the listener and any
     * press after that is dropped.
     */
    public void onButtonPressed(int _id) {
        if (mListener != null) {
            mListener.onFragmentInteraction(_id);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing at attach time lets every later listener call assume the host has the interface
        // type.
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
        mListener = null;
    }

    @Override
    public void onClick(View _view) {

        if (_view.getId(  ) == R.id.button_cancel ){
            // retry request
            onButtonPressed(5);
        }else if (_view.getId( ) == R.id.button_ok){
            Intent mIntent = new Intent(  );
            mIntent.putExtra( ARG_PARAM1, mDidConnect );
            // For example, a failed attempt returns ARG_RESULT false with "---" under both
            // ARG_SSID and ARG_PASSPHRASE. A successful attempt returns whatever text the two
            // fields hold when OK is clicked.
            if (mDidConnect){
                mIntent.putExtra( ARG_PARAM2, mLabelSSID.getText().toString() );
                mIntent.putExtra( ARG_PARAM3, mLabelSSIDPassword.getText().toString() );
            }else{
                mIntent.putExtra( ARG_PARAM2, "---" );
                mIntent.putExtra( ARG_PARAM3, "---" );

            }

            // RESULT_OK is used on both paths, so the caller tells success from failure by the
            // ARG_RESULT extra and not by the result code.
            getActivity().setResult(Activity.RESULT_OK,mIntent);
            getActivity().finish();

        }
    }
}
