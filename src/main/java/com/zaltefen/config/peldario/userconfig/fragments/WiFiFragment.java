/*
 * Collects the Wi-Fi settings for a device configuration step, offering an access point segment
 * and an infrastructure segment that share one SSID field and one password field. When the view is
 * built, it reads the device data structure from the shared view model, and the structure's Wi-Fi
 * config flags choose the initial segment and text. Checking the infrastructure segment opens
 * WiFiConfigActivity for a result, and the returned SSID and passphrase fill the fields; checking
 * the access point segment restores the generated defaults. canProceed validates the fields with
 * WiFiValidator and, on success, passes them and the chosen mode to the config interaction
 * listener.
 */
package com.zaltefen.config.peldario.userconfig.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import cl.jesualex.stooltip.Position;
import cl.jesualex.stooltip.Tooltip;

import com.zaltefen.config.peldario.OnAisConfigInteractionListener;
import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.beacon.config.StepProceederResolver;
import com.zaltefen.config.peldario.userconfig.AISDeviceDataStructureViewModel;
import com.zaltefen.config.peldario.userconfig.OnAisFragmentInteractionListener;
import com.zaltefen.config.peldario.userconfig.WiFiValidator;
import com.zaltefen.config.peldario.wifitestconfig.WiFiConfigActivity;

import info.hoang8f.android.segmented.SegmentedGroup;

import peldario.com.oceansignalsdk.datastructures.ais.AISDeviceDataStructure;

public class WiFiFragment extends BaseAisFragment {

    public Bundle mArguments = null;

    /**
     * Receives the final Wi-Fi settings; it is set by newInstance or recovered in onAttach, and if
     * it stays null, canProceed validates without reporting.
     */
    private OnAisConfigInteractionListener mOnAisConfigInteractionListener;

    private final String TAG = WiFiFragment.class.getName();

    private ImageView mHelpIconWiFi;
    private TextView mAccessPointName;
    private TextView mWiFiPassword;
    /**
     * Captured once in onCreateView, so skipPressed reports the generated password even if the
     * user has edited the password field.
     */
    private String mDefaultAccessPassword;
    private SegmentedGroup mSegmentedControl;
    private Tooltip mTooltip;
    private boolean mResult;

    /**
     * Request code for the SSID picker, matched in onActivityResult to tell its result apart from
     * other activity results.
     */
    public static final int SELECT_SSID = 0x1101;

    public WiFiFragment() {
        // Used when the page is re-created; onAttach takes the rest from the parent fragment.
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A listener already injected by newInstance is kept; the parent is adopted only when it
        // implements the interface, and the host activity is never consulted.
        if (mOnAisConfigInteractionListener == null && getParentFragment() instanceof OnAisConfigInteractionListener) {
            mOnAisConfigInteractionListener = (OnAisConfigInteractionListener) getParentFragment();
        }
    }

    public WiFiFragment(OnAisFragmentInteractionListener listener) {
        super(listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wifi_setup, container, false);
        // The view model must already hold a device data structure, since every branch below
        // dereferences it, and its flags must be non-null because equals is called on them.
        mAISDeviceDataStructure = (AISDeviceDataStructure) mAISDeviceDataStructureViewModel.getAisDeviceDataStructure().getValue();

        mAccessPointName = rootView.findViewById(R.id.edittext_ssid);
        mWiFiPassword = rootView.findViewById(R.id.edittext_password);
        mDefaultAccessPassword = mAISDeviceDataStructure.getGeneratedWiFiPassword();

        mSegmentedControl = rootView.findViewById(R.id.SegmentedControl);
        // Flag "1" selects the access point segment, "3" the infrastructure segment, and any other
        // value falls back to access point defaults. These check calls run before the change
        // listener is attached below, so setting the initial segment never launches the SSID
        // picker.
        if (mAISDeviceDataStructure.getWiFiConfigFlags().equals("1")) {
            mSegmentedControl.check(R.id.accessPoint);
            // A stored SSID is reused only when it is non-empty and differs from the hardware
            // default name; otherwise a name is generated from the serial number.
            if (mAISDeviceDataStructure.getWiFiSSID() == null ||
                    mAISDeviceDataStructure.getWiFiSSID().equals("") ||
                    mAISDeviceDataStructure.getWiFiSSID().equals(getResources().getString(R.string.AIS_HARDWARE_DEFAULT_SSID_NAME))) {
                mAccessPointName.setText(generateDefaultAccessPointSSID());
            } else {
                mAccessPointName.setText(mAISDeviceDataStructure.getWiFiSSID());
            }
            mWiFiPassword.setText(mAISDeviceDataStructure.getGeneratedWiFiPassword());
        } else if (mAISDeviceDataStructure.getWiFiConfigFlags().equals("3")) {
            mSegmentedControl.check(R.id.infrastructureMode);
            mAccessPointName.setText(mAISDeviceDataStructure.getWiFiSSID());
            // Infrastructure mode shows the stored passphrase, whereas both access point branches
            // show the generated password.
            mWiFiPassword.setText(mAISDeviceDataStructure.getWiFiPassPhrase());
        } else {
            // Set up the default if we need to write the WIFI setup info.
            mSegmentedControl.check(R.id.accessPoint);
            mAccessPointName.setText(generateDefaultAccessPointSSID());
            mWiFiPassword.setText(mAISDeviceDataStructure.getGeneratedWiFiPassword());
        }

        // Fires on every segment change, including the programmatic check in onActivityResult
        // after a cancelled picker.
        mSegmentedControl.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.infrastructureMode) {
                    startSSIDSelectionUI();
                } else {
                    // Unlike onCreateView, this keeps a stored SSID only when the flags are "1";
                    // with flags "3" and a stored SSID of Home, switching to access point shows
                    // the generated name instead of Home.
                    if (!mAISDeviceDataStructure.getWiFiConfigFlags().equals("1") ||
                            mAISDeviceDataStructure.getWiFiSSID() == null ||
                            mAISDeviceDataStructure.getWiFiSSID().equals("") ||
                            mAISDeviceDataStructure.getWiFiSSID().equals(getResources().getString(R.string.AIS_HARDWARE_DEFAULT_SSID_NAME))) {
                        mAccessPointName.setText(generateDefaultAccessPointSSID());
                    } else {
                        mAccessPointName.setText(mAISDeviceDataStructure.getWiFiSSID());
                    }
                    mWiFiPassword.setText(mAISDeviceDataStructure.getGeneratedWiFiPassword());
                }
            }
        });

        mAccessPointName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME next moves focus from the SSID field to the password field; the listener
                // returns true for every action, so the editor's own handling is consumed even for
                // other actions.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    v.clearFocus();
                    mWiFiPassword.requestFocus();
                    mWiFiPassword.performClick();
                }
                return true;
            }
        });

        mWiFiPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // The password is the last field, so next closes the keyboard instead of
                    // moving focus on.
                    hideKeyboard();
                    v.clearFocus();
                }
                return true;
            }
        });

        mHelpIconWiFi = rootView.findViewById(R.id.helpIconWifi);
        mHelpIconWiFi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help tooltip is anchored to the segmented control rather than to the icon
                // that was tapped.
                showHelp(getResources().getString(R.string.wifiHelp), mSegmentedControl);
            }
        });
        return rootView;
    }

    private void hideHelp() {
        if (mTooltip != null) mTooltip.close();
    }

    private void showHelp(String resource, View v) {
        // Any open tooltip is closed first so at most one is shown, and clickToHide lets a tap
        // dismiss the new one.
        if (mTooltip != null) mTooltip.close();
        mTooltip = Tooltip.on(v)
                .text(resource)
                .textColor(getResources().getColor(R.color.colorPopUpText))
                .color(getResources().getColor(R.color.colorPeldaRioWhite))
                .border(getResources().getColor(R.color.controlBackground), 3.f)
                .clickToHide(true)
                .arrowSize(30, 20)
                .corner(20)
                .position(Position.BOTTOM)
                .show();
    }

    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard using the window token of whichever view in the activity
        // currently has focus.
        inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public boolean canProceed() {
        // Validation runs on the current text of both fields, not on the stored device values.
        WiFiValidator wiFiValidator = new WiFiValidator(mAccessPointName.getText().toString(),
                mWiFiPassword.getText().toString());
        WiFiValidator.eWiFiValidator validated = wiFiValidator.Validate();
        if (validated == WiFiValidator.eWiFiValidator.OK) {
            if (mOnAisConfigInteractionListener != null) {
                boolean isAccessPoint = false;
                // The mode comes only from the checked segment: access point yields true, anything
                // else false.
                if (mSegmentedControl.getCheckedRadioButtonId() == R.id.accessPoint) isAccessPoint = true;
                mOnAisConfigInteractionListener.onWiFiInformationSet(true, mAccessPointName.getText().toString(),
                        mWiFiPassword.getText().toString(), isAccessPoint);
            }
            return true;
        }
        // The validator result's id is used as a string resource id for the error message, and
        // false is returned without notifying the listener.
        showDialog(validated.id());
        return false;
    }

    @Override
    public void showReasonAndResolve(StepProceederResolver resolver) {

    }

    @Override
    public void skipPressed() {
        // Skipping ignores both fields and reports the generated SSID and the captured default
        // password with access point mode set.
        mOnAisConfigInteractionListener.onWiFiInformationSet(true,
                generateDefaultAccessPointSSID(), mDefaultAccessPassword, true);
    }

    private String generateDefaultAccessPointSSID() {
        // Joins the AIS_HARDWARE_WIFI_SSID string and the serial number with an underscore; with
        // serial 12345 the name ends in _12345.
        return String.format("%s_%s", getResources().getString(R.string.AIS_HARDWARE_WIFI_SSID), mAISDeviceDataStructure.getSerialNumber());
    }

    public static WiFiFragment newInstance(AISDeviceDataStructureViewModel mAISDeviceDataStructureViewModel,
                                           OnAisFragmentInteractionListener listener,
                                           OnAisConfigInteractionListener mOnAisConfigInteractionListener) {
        // Neither dependency goes into the fragment arguments; both are assigned on the instance
        // after construction.
        WiFiFragment fragment = new WiFiFragment(listener);

        fragment.mOnAisConfigInteractionListener = mOnAisConfigInteractionListener;
        fragment.mAISDeviceDataStructureViewModel = mAISDeviceDataStructureViewModel;
        return fragment;
    }

    private void showDialog(int errorString) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        builder.setTitle(getResources().getString(R.string.DialogError));
        // The validator's message is shown as the dialog message, and the button only dismisses.
        builder.setMessage(getResources().getString(errorString));
        builder.setPositiveButton(getResources().getString(R.string.buttonOk), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        // The message view is centered only after show, once the dialog's views exist.
        alertDialog.show();
        ((TextView)alertDialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
    }

    private void startSSIDSelectionUI() {
        Intent intent = new Intent(getActivity(), WiFiConfigActivity.class);
        // The picker's outcome arrives in onActivityResult under SELECT_SSID.
        startActivityForResult(intent, WiFiFragment.SELECT_SSID);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == WiFiFragment.SELECT_SSID) {
            // A cancelled picker returns the segment to access point mode and its defaults.
            if (resultCode == Activity.RESULT_OK) {
                // data is read only for RESULT_OK, and the result flag defaults to false when the
                // extra is absent.
                mResult = data.getBooleanExtra(WiFiConfigActivity.ARG_RESULT, false);
                String ssid = data.getStringExtra(WiFiConfigActivity.ARG_SSID);
                String password = data.getStringExtra(WiFiConfigActivity.ARG_PASSPHRASE);
                // The fields take whatever the picker returned, while the infrastructure segment
                // stays checked.
                mAccessPointName.setText(ssid);
                mWiFiPassword.setText(password);
            } else {
                // Checking access point triggers the segment listener, whose else branch rewrites
                // both fields.
                mSegmentedControl.check(R.id.accessPoint);
            }
        }
        // Passed on for every request code, whether handled above or not.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
