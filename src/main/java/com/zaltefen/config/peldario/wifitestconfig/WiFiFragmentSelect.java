/*
 * Lets the user pick a scanned network from a spinner, enter a passphrase and start a connection
 * test. newInstance stores the network names in the arguments, onCreate reads them back, and
 * onCreateView binds them to the spinner and tracks the chosen name in mSSID. Test hands the SSID
 * and passphrase to the host's onSSIDSet, unless the placeholder entry is chosen. Cancel finishes
 * the activity with a failure result that uses the same extra keys as WiFiFragmentResult. Rescan
 * asks the host WiFiConfigActivity to scan again.
 */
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.zaltefen.config.peldario.OnWiFiFragmentInteractionListener;
import com.zaltefen.config.peldario.R;

import java.util.ArrayList;
import java.util.List;

public class WiFiFragmentSelect extends Fragment implements View.OnClickListener{

    private static final String ARG_WIFI_LIST = "WIFI_LIST";

    private List<String> mListOfWiFiNetworks;
    private OnWiFiFragmentInteractionListener mListener;

    private EditText mSSID_Password;
    private Spinner mWiFiSSIDList;
    /**
     * Holds the name of the selected spinner entry. It is set when the view is built and updated
     * on each selection change.
     */
    private String mSSID;
    private Button mButtonTest, mButtonCancel, mButtonRescan;


    private Bundle mArguments;


    public WiFiFragmentSelect() {
        // Required empty public constructor
    }


    public static WiFiFragmentSelect newInstance(ArrayList<String> _listOfWiFiNetworks) {

        WiFiFragmentSelect fragment = new WiFiFragmentSelect();
        Bundle mArguments = new Bundle();
        mArguments.putStringArrayList(ARG_WIFI_LIST, _listOfWiFiNetworks);
        fragment.setArguments(mArguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mArguments = getArguments();
            mListOfWiFiNetworks = mArguments.getStringArrayList(ARG_WIFI_LIST);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mView = inflater.inflate(R.layout.fragment_select_wifi_network, container, false);

        mButtonTest = mView.findViewById(R.id.button_test);
        mButtonCancel = mView.findViewById(R.id.button_cancel);
        mButtonRescan = mView.findViewById(R.id.button_rescan);

        mButtonTest.setTag(R.id.button_test);
        mButtonCancel.setTag(R.id.button_cancel);
        mButtonRescan.setTag(R.id.button_rescan);

        mButtonTest.setOnClickListener(this);
        mButtonCancel.setOnClickListener(this);
        mButtonRescan.setOnClickListener(this);

        mWiFiSSIDList = mView.findViewById(R.id.spinner_ssid);
        mSSID_Password = mView.findViewById(R.id.edittext_password);

        // This is a raw ArrayAdapter over the list read in onCreate, and each string becomes one
        // spinner row drawn with the spinner_item layout.
        ArrayAdapter mArrayAdapter = new ArrayAdapter(getActivity(),R.layout.spinner_item, mListOfWiFiNetworks);
        mWiFiSSIDList.setAdapter(mArrayAdapter);

        mWiFiSSIDList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                mSSID = parent.getItemAtPosition(position).toString();

                            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Seeds mSSID from the initial selection, because the spinner delivers onItemSelected
        // later and a click before then would otherwise find no name. This requires the list to
        // hold at least one entry, so that a selected item exists.
        mSSID = mWiFiSSIDList.getSelectedItem().toString();

        return mView;
    }

    public void onButtonPressed(int _id) {
        if (mListener != null) {
            mListener.onFragmentInteraction(_id);
        }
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
     * Builds an error dialog whose message comes from the given string resource id. Its single OK
     * button only dismisses it.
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

        // The message view is looked up after show() because the dialog installs its content when
        // it is shown, so centring the text has to come afterwards.
        TextView mMessage = mAlertDialog.findViewById(android.R.id.message);
        mMessage.setGravity(Gravity.CENTER);

    }

    /**
     * Dispatches by view id. The Rescan branch casts the host to WiFiConfigActivity, which is a
     * narrower requirement than the listener type checked in onAttach.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.button_test){

            // The list is expected to contain a placeholder entry carrying the default label.
            // Choosing that entry shows a validation error instead of starting the test.
            if (mSSID.equals( getResources().getString( R.string.Setup_WiFi_Spinner_Default_Label ) )){
                showDialog( R.string.Setup_WiFi_Validation_Error  );
            }else {
                // The password field's text is passed exactly as typed, and an empty field gives
                // an empty string.
                mListener.onSSIDSet( mSSID, mSSID_Password.getText().toString(), true );
            }
        }else if ( view.getId() == R.id.button_cancel){

            // These literal keys match ARG_RESULT, ARG_SSID and ARG_PASSPHRASE in
            // WiFiFragmentResult, so the caller reads a cancel like a failed attempt. In this case
            // the SSID and passphrase are empty strings instead of "---".
            Intent mIntent = new Intent(  );
            mIntent.putExtra( "ARG_RESULT", false );
            mIntent.putExtra( "ARG_SSID", "" );
            mIntent.putExtra( "ARG_PASSPHRASE", "" );

            getActivity().setResult(Activity.RESULT_OK,mIntent);
            getActivity().finish();
        }else if (view.getId()  == R.id.button_rescan){
            ((WiFiConfigActivity) getActivity()).scanForWifi();
        }
    }
}
