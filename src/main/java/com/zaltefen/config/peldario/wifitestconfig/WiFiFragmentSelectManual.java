package com.zaltefen.config.peldario.wifitestconfig;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.zaltefen.config.peldario.OnWiFiFragmentInteractionListener;
import com.zaltefen.config.peldario.R;

/**
 * Lets the user type the SSID and passphrase of a network that is not in range (or could not be
 * scanned). The values go to the host without a test connection, or the user cancels with no
 * network set.
 */
public class WiFiFragmentSelectManual extends Fragment implements View.OnClickListener {

    private OnWiFiFragmentInteractionListener mListener;

    private EditText mSSID, mSSID_Password;
    private Button mButtonOk, mButtonCancel;


    public WiFiFragmentSelectManual() {
        // Required empty public constructor
    }


    public static WiFiFragmentSelectManual newInstance() {
        return new WiFiFragmentSelectManual();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mView = inflater.inflate(R.layout.fragment_select_wifi_network_manual, container, false);

        mButtonOk = mView.findViewById(R.id.button_ok);
        mButtonCancel = mView.findViewById(R.id.button_cancel);

        mButtonOk.setOnClickListener(this);
        mButtonCancel.setOnClickListener(this);

        mSSID = mView.findViewById(R.id.edittext_ssid);
        mSSID_Password = mView.findViewById(R.id.edittext_password);

        return mView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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

    /**
     * Shows an error dialog whose message is the given string resource, centred.
     */
    private void showDialog(int _messageID) {

        AlertDialog.Builder mBuilder = new AlertDialog.Builder( getActivity(), R.style.MyAlertDialogStyle );
        mBuilder.setTitle(getResources().getString(R.string.DialogError));
        mBuilder.setMessage( getResources().getString(_messageID) );
        mBuilder.setNegativeButton( getResources().getString(R.string.buttonOk), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface _dialogInterface, int _i) {
                _dialogInterface.dismiss();
            }
        });

        AlertDialog mAlertDialog = mBuilder.create(  );
        mAlertDialog.show();

        TextView mMessage = mAlertDialog.findViewById(android.R.id.message);
        mMessage.setGravity(Gravity.CENTER);

    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.button_ok){

            String ssid = mSSID.getText().toString();
            // An empty SSID means no network was given, and it is rejected as in WiFiFragmentSelect.
            if (ssid.isEmpty()){
                showDialog( R.string.Setup_WiFi_Validation_Error );
            }else {
                // The network need not be in range, so no test connection is made.
                mListener.onSSIDSet( ssid, mSSID_Password.getText().toString(), false );
            }
        }else if ( view.getId() == R.id.button_cancel){

            // Same result as cancelling in WiFiFragmentSelect: nothing was set.
            Intent mIntent = new Intent(  );
            mIntent.putExtra( "ARG_RESULT", false );
            mIntent.putExtra( "ARG_SSID", "" );
            mIntent.putExtra( "ARG_PASSPHRASE", "" );

            getActivity().setResult(Activity.RESULT_OK,mIntent);
            getActivity().finish();
        }
    }
}
