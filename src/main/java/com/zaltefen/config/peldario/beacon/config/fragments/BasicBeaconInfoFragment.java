/*
 * Shows read-only details of a beacon and offers OK and wipe buttons. Observers on the
 * activity-scoped SharedBeaconConfigViewModel fill the text fields from Message00, Message46 and
 * Message10. The Message46 and Message10 observers read the message00 field, which only the
 * Message00 observer sets, so they rely on a Message00 having been delivered first. Button presses
 * go to the listener as ident 4 for OK and ident 3 for wipe; wipe is sent only after the
 * confirmation dialog's listener fires.
 */
package com.zaltefen.config.peldario.beacon.config.fragments;

import EvmeMex.helpers.ProductCodingHelper;
import EvmeMex.oceanprotocol.parser.helpers.BeaconTypeEnum;
import EvmeMex.oceanprotocol.parser.messages.Message00;
import EvmeMex.oceanprotocol.parser.messages.Message10;
import EvmeMex.oceanprotocol.parser.messages.Message46;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.beacon.config.BeaconInteractionListener;
import com.zaltefen.config.peldario.beacon.config.SharedBeaconConfigViewModel;
import com.zaltefen.config.peldario.beacon.config.SimpleFragmentInteractionListener;
import com.zaltefen.config.peldario.helpers.DialogHelpers;

public class BasicBeaconInfoFragment extends Fragment implements View.OnClickListener {

    private LinearLayout mProductNameLayout;
    private TextView mTitleProduct;
    private TextView mContentProduct;

    private LinearLayout mSerialNumberLayout;
    private TextView mTitleSerial;
    private TextView mContentSerial;

    private LinearLayout mBootloaderLayout;
    private TextView mTitleBootloader;
    private TextView mContentBootloader;

    private LinearLayout mAisDisabledLayout;
    private TextView mTitleAisDisabled;
    private TextView mContentAisDisabled;

    private LinearLayout mSoftwareVersionLayout;
    private TextView mTitleSoftware;
    private TextView mContentSoftware;

    private LinearLayout mCospasTac;
    private TextView mTitleCospasTac;
    private TextView mContentCospasTac;

    private LinearLayout mCospasSerial;
    private TextView mTitleCospasSerial;
    private TextView mContentCospasSerial;

    private LinearLayout mHex15;
    private TextView mTitleHex15;
    private TextView mContentHex15;

    private Button mButtonOk;
    private Button mButtonWipe;
    private Message00 message00;

    private SimpleFragmentInteractionListener mListener;

    /**
     * The listener is stored in a SimpleFragmentInteractionListener field, so only its button
     * callback is used here.
     */
    public BasicBeaconInfoFragment(BeaconInteractionListener mListener) {
        this.mListener = mListener;
    }

    /**
     * The system uses this constructor when it recreates the fragment; the listener then comes
     * from onAttach.
     */
    public BasicBeaconInfoFragment() {
    }

    public static BasicBeaconInfoFragment newInstance(BeaconInteractionListener mListener) {
        BasicBeaconInfoFragment fragment = new BasicBeaconInfoFragment(mListener);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Falls back to the parent fragment only when no listener was passed in and the parent
        // implements BeaconInteractionListener; otherwise mListener stays null.
        if (mListener == null && getParentFragment() instanceof BeaconInteractionListener) {
            mListener = (BeaconInteractionListener) getParentFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_basic_beacon_info, container, false);
        // setEnabled does not cascade to children, so only the root is disabled and the buttons
        // still take clicks.
        view.setEnabled(false);
        mProductNameLayout = view.findViewById(R.id.ProductNameLayout);
        mTitleProduct = view.findViewById(R.id.Title_Product);
        mContentProduct = view.findViewById(R.id.Content_Product);

        mSerialNumberLayout = view.findViewById(R.id.SerialNumberLayout);
        mTitleSerial = view.findViewById(R.id.Title_Serial);
        mContentSerial = view.findViewById(R.id.Content_Serial);

        mBootloaderLayout = view.findViewById(R.id.BootloaderLayout);
        mTitleBootloader = view.findViewById(R.id.Title_Bootloader);
        mContentBootloader = view.findViewById(R.id.Content_Bootloader);

        mAisDisabledLayout = view.findViewById(R.id.AisDisabledLayout);
        mTitleAisDisabled = view.findViewById(R.id.Title_AisDisabled);
        mContentAisDisabled = view.findViewById(R.id.Content_AisDisabled);

        mSoftwareVersionLayout = view.findViewById(R.id.SoftwareVersionLayout);
        mTitleSoftware = view.findViewById(R.id.Title_Software);
        mContentSoftware = view.findViewById(R.id.Content_Software);

        mCospasTac = view.findViewById(R.id.cospasTac);
        mTitleCospasTac = view.findViewById(R.id.Title_CospasTac);
        mContentCospasTac = view.findViewById(R.id.Content_CospasTac);

        mCospasSerial = view.findViewById(R.id.cospasSerial);
        mTitleCospasSerial = view.findViewById(R.id.Title_CospasSerial);
        mContentCospasSerial = view.findViewById(R.id.Content_CospasSerial);

        mHex15 = view.findViewById(R.id.hex15);
        mTitleHex15 = view.findViewById(R.id.Title_hex15);
        mContentHex15 = view.findViewById(R.id.Content_hex15);

        mButtonOk = view.findViewById(R.id.button_ok);
        mButtonWipe = view.findViewById(R.id.button_wipe);

        // Scoped to the activity, so this is the same instance that other components fill through
        // the put methods.
        SharedBeaconConfigViewModel sharedViewModel = new ViewModelProvider(requireActivity()).get(SharedBeaconConfigViewModel.class);
        // Tied to the view lifecycle, so the observer goes away with the view and runs again with
        // the latest value when a new view is created.
        sharedViewModel.getMessage00().observe(getViewLifecycleOwner(),eid->{
            message00 = eid;
            mContentProduct.setText(eid.getProductName());
            mContentBootloader.setText(eid.getBootLoaderVersion());
            mContentAisDisabled.setText(eid.isAisDisabled() ? getResources().getString(R.string.general_yes) : getResources().getString(R.string.general_no));
            mContentSoftware.setText(eid.getSoftwareVersion());
            // Interim text: the Message46 observer replaces it with the TAC and the short serial.
            mContentCospasSerial.setText(eid.getShortSerialNumber());
        });

        sharedViewModel.getMessage46().observe(getViewLifecycleOwner(),m->{
            // Above protocol 80 the TAC gets a prefix chosen from the beacon type, which is found
            // from the product name; protocol 80 and below show the bare TAC.
            if (m.getMessageProtocol() > 80) {
                try {
                    BeaconTypeEnum beaconType = ProductCodingHelper.getBeaconType(message00.getProductName());
                    mContentCospasTac.setText(String.format("%s%s", ProductCodingHelper.getTacPrePend(beaconType), m.getTacNumber()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                mContentCospasTac.setText(m.getTacNumber());
            }
            mContentHex15.setText(m.getMessageTemplateAsHex());
            // Reads message00 directly, so a Message00 must already have arrived.
            mContentCospasSerial.setText(String.format("%s / %s", m.getTacNumber(), message00.getShortSerialNumber()));
        });

        sharedViewModel.getMessage10ProductCode().observe(getViewLifecycleOwner(),m10->{
            // The value must be a decimal integer string; otherwise parseInt throws
            // NumberFormatException, and nothing here catches it.
            int mfr = Integer.parseInt(m10.getValue());
            // %03d zero-pads the manufacturer code to three digits: value "7" with serial "12345"
            // shows "00712345"; codes above 999 keep all their digits.
            mContentSerial.setText(String.format("%03d%s", mfr, message00.getSerialNumber()));
        });

        mButtonOk.setOnClickListener(this);
        mButtonWipe.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached fragment holds no host; onAttach sets it again from the parent
        // fragment if the parent qualifies.
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        if(v == mButtonWipe){
            // Wipe sends ident 3 only from the dialog's listener, never straight from the button.
            DialogHelpers.showMessageDialog(getContext(), R.string.warning, getResources().getString(R.string.wipe_confirm), null, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onFragmentButtonPressed(3);
                }
            });
        } else if(v == mButtonOk){
            // OK sends ident 4 immediately, with no confirmation.
            mListener.onFragmentButtonPressed(4);
        }
    }
}
