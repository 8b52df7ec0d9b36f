/*
 * Lets the user edit own-ship TCPA and CPA limits and toggle CPA, writing each change into a
 * shared OwnshipSettings object and passing it to a RunModeSettingsUpdated callback. The settings
 * object and the callback must be supplied through onSetOwnshipSettings and setCallback before
 * onStart, which fills the fields from the stored hundredths values. Each text watcher clamps the
 * typed number to its range, writes the clamped value back into the field, and stores it as an
 * integer count of hundredths. Help icons open a tooltip above the matching field.
 */
package com.zaltefen.config.peldario.runmode.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import cl.jesualex.stooltip.Position;
import cl.jesualex.stooltip.Tooltip;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.runmode.interfaces.RunModeSettingsUpdated;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import peldario.com.oceansignalsdk.datastructures.ais.OwnshipSettings;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link OwnShipSettingsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class OwnShipSettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Shared with the caller; edits here change the same object that is then passed to the
     * callback.
     */
    private OwnshipSettings mOwnshipSettings;

    private EditText mTCPAEditText, mCPAEditText;

    private Switch mCPAEnabled;

    private RunModeSettingsUpdated mCallback;

    /**
     * Upper bound for both the TCPA and the CPA fields.
     */
    private final double CPA_MAX = 30.00;

    /**
     * The tooltip currently shown, if any, so that the next help request can close it first.
     */
    private Tooltip mTooltip;

    private ImageView mHelpIconTcpa, mHelpIconCpa;

    public OwnShipSettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment OwnShipSettingsFragment.
     */
    public static OwnShipSettingsFragment newInstance() {
        OwnShipSettingsFragment fragment = new OwnShipSettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ownship_settings, container, false);
        mHelpIconTcpa = view.findViewById(R.id.helpIconTcpa);
        mHelpIconTcpa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tooltip is anchored to the text field rather than to the icon.
                showHelp(getResources().getString(R.string.tcpa_help), mTCPAEditText);
            }
        });
        mHelpIconCpa = view.findViewById(R.id.helpIconCpa);
        mHelpIconCpa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp(getResources().getString(R.string.cpa_help), mCPAEditText);
            }
        });
        mTCPAEditText = view.findViewById(R.id.tcpaeditText);
        mTCPAEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
               // Clamp the value to the supported min and max.
                if (mTCPAEditText.getText().toString().length() == 0) {
                    return;
                }

                // Skips partial input of at most two characters that holds a point, such as "." or
                // "5.", and waits for more digits before parsing.
                if (mTCPAEditText.getText().toString().contains(".")
                        && mTCPAEditText.getText().toString().length() <= 2) {
                 return;
                }

                double tmp = Double.parseDouble(mTCPAEditText.getText().toString());

                // Out-of-range values are rewritten: "0.2" becomes "0.50" and "45" becomes
                // "30.00". Calling setText re-enters this watcher, which then sees an in-range
                // value and stores it, after which this outer call stores the same value again.
                if (tmp < 0.50) {
                    mTCPAEditText.setText("0.50");
                } else if (tmp > CPA_MAX) {
                    mTCPAEditText.setText("30.00");
                }

                // Keeps the cursor at the end after the text may have been replaced.
                mTCPAEditText.setSelection(mTCPAEditText.getText().length());

                // Stored as hundredths: "12.34" becomes 1234. Any finer digits are rounded.
                int tcpa = (int) Math.round(Double.parseDouble(mTCPAEditText.getText().toString()) * 100);

                mOwnshipSettings.setTcpa(tcpa);

                mCallback.onOwnshipSettingsUpdated(mOwnshipSettings);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mCPAEditText = view.findViewById(R.id.cpaeditText);
        mCPAEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mCPAEditText.getText().toString().length() == 0) {
                    return;
                }

                if (mCPAEditText.getText().toString().contains(".")
                        && mCPAEditText.getText().toString().length() <= 2) {
                    return;
                }

                double tmp = Double.parseDouble(mCPAEditText.getText().toString());

                // CPA may go down to zero, unlike the TCPA floor of 0.50; for example "31" is
                // rewritten to "30.00" and then stored as 3000.
                if (tmp < 0.0) {
                    mCPAEditText.setText("0.0");
                } else if (tmp > CPA_MAX) {
                    mCPAEditText.setText("30.00");
                }

                mCPAEditText.setSelection(mCPAEditText.getText().length());

                // Same hundredths encoding as TCPA: "2.5" becomes 250.
                int cpa = (int) Math.round(Double.parseDouble(mCPAEditText.getText().toString()) * 100);
                mOwnshipSettings.setCpa(cpa);
                mCallback.onOwnshipSettingsUpdated(mOwnshipSettings);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mCPAEnabled = view.findViewById(R.id.CPAEnable);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onStart(){
        super.onStart();
        // Set before the listener is attached at the end of onStart, so restoring the saved state
        // does not report a change.
        mCPAEnabled.setChecked(mOwnshipSettings.getIsCpaEnabled());
        // US symbols keep a point as the decimal separator, which the watchers' Double.parseDouble
        // needs. The pattern pads to two integer digits, so 50 hundredths shows as "00.50" and
        // 1234 as "12.34".
        DecimalFormat df = new DecimalFormat("#00.00", DecimalFormatSymbols.getInstance(Locale.US));

        // These setText calls fire the text watchers, which parse the shown value and send the
        // settings to the callback again, so mCallback must already be set.
        mTCPAEditText.setText(df.format((double)mOwnshipSettings.getTcpa() / 100));
        mCPAEditText.setText(df.format((double)mOwnshipSettings.getCpa() / 100));

        mCPAEnabled.setOnCheckedChangeListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment holds no reference to its host after detaching.
        mCallback = null;
    }

    public void setCallback(RunModeSettingsUpdated callback) {
        mCallback = callback;
    }

    public void onSetOwnshipSettings(OwnshipSettings settings) {
        mOwnshipSettings = settings;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

        // Writes the switch state into the shared settings and reports it at once.
        mOwnshipSettings.setCpaEnabled(b);
        mCallback.onOwnshipSettingsUpdated(mOwnshipSettings);
    }

    private void showHelp(String message, View v) {
        // Closing the previous tooltip keeps at most one open at a time.
        if (null != mTooltip) {
            mTooltip.close();
        }

        // clickToHide lets a tap dismiss the tooltip, which sits above the anchor view.
        mTooltip = Tooltip
                .on(v).text(message)
                .textColor(getResources().getColor(R.color.colorPopUpText))
                .color(getResources().getColor(R.color.colorPeldaRioWhite))
                .border(getResources().getColor(R.color.controlBackground), 3.0F)
                .clickToHide(true)
                .arrowSize(30, 25)
                .corner(25)
                .position(Position.TOP)
                .show();
    }
}
