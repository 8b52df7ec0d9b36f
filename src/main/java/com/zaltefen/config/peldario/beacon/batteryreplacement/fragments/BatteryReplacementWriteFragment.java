/*
 * Writes the scanned battery expiry date into the beacon over NFC and moves the flow on once the
 * write succeeds. The date arrives as MMyy text from a shared view model. On every resume the page
 * builds a memory updater from the beacon database. It places a magic number, the month and the
 * year, each as hex, at named memory locations. It then hosts an NFC programming page in its own
 * child container to carry out the write. When the write completes, success runs the delayed
 * action, which passes 5 to the flow's listener. Failure offers a choice between passing 6 and
 * retrying with the same updater. Any exception while preparing the write also leads to passing 6.
 */
package com.zaltefen.config.peldario.beacon.batteryreplacement.fragments;

import EvmeMex.datastructures.beacon.DelayedAction;
import EvmeMex.datastructures.beacon.UpdateNFCMemoryResponse;
import EvmeMex.datastructures.beacon.databasemappings.NfcMemoryUpdaterHelper;
import EvmeMex.datastructures.beacon.databasemappings.PassiveMemoryDataHelper;
import EvmeMex.datastructures.beacon.databasemappings.memoryLocation.MemoryLocationFactory;
import EvmeMex.datastructures.beacon.databasemappings.memoryLocation.MemoryLocationProvider;
import EvmeMex.oceanprotocol.parser.MessageParser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import cl.jesualex.stooltip.Tooltip;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.beacon.batteryreplacement.SharedBatteryReplacementViewModel;
import com.zaltefen.config.peldario.beacon.config.NewNfcMessage;
import com.zaltefen.config.peldario.beacon.config.SimpleFragmentInteractionListener;
import com.zaltefen.config.peldario.beacon.config.fragments.BaseBeaconConfigFragment;
import com.zaltefen.config.peldario.beacon.config.fragments.NfcProgrammingFragment;
import com.zaltefen.config.peldario.helpers.DialogHelpers;

import java.util.ArrayList;

public class BatteryReplacementWriteFragment extends BaseBatteryReplacementFragment implements View.OnClickListener, NewNfcMessage , SimpleFragmentInteractionListener {

    private final int S200_MEMORY_OFFSET = 154;
    private Tooltip mTooltip;
    /**
     * MMyy text from the shared view model, null until the first value is delivered.
     */
    private String mBatteryExpiryDate;
    /**
     * Child manager that holds the NFC programming page inside this page's container.
     */
    public FragmentManager mLocalChildFragmentManager;
    private FragmentContainerView mContainerView;
    /**
     * Memory area read from the beacon database, on which the passive memory data helper is built.
     */
    private byte[] mUpdateableMemoryArea;
    private NfcMemoryUpdaterHelper mNfcMemoryUpdaterHelper;
    private MemoryLocationProvider mMemoryProvider;

    //region Construction
    public static BatteryReplacementWriteFragment newInstance() {
        BatteryReplacementWriteFragment fragment = new BatteryReplacementWriteFragment();
        return fragment;
    }
    //endregion

    private void setBatteryExpiryDate(String batteryExpiryDate) {
        mBatteryExpiryDate = batteryExpiryDate;
    }

    /**
     * Returns the first two characters; for example 0725 gives 07. Throws if the date is null or
     * shorter than two characters.
     */
    public String getBatteryExpiryDateMonth() {
        return mBatteryExpiryDate.substring(0,2);
    }

    /**
     * Returns everything after the month; for example 0725 gives 25.
     */
    public String getBatteryExpiryDateYear() {
        return mBatteryExpiryDate.substring(2);
    }

    // region Overriden Fragment Methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_write_battery, container, false);
        SharedBatteryReplacementViewModel model =
                new ViewModelProvider(requireActivity()).get(SharedBatteryReplacementViewModel.class);
        // Tied to the view's lifecycle, so a value the model already holds is delivered once the
        // view starts, which is before onResume reads it.
        model.getBatteryExpiryDate().observe(getViewLifecycleOwner(), batteryExpiryDate -> {
            setBatteryExpiryDate(batteryExpiryDate);
        });
        mLocalChildFragmentManager = getChildFragmentManager();
        mContainerView = v.findViewById(R.id.fragment_container);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A single try covers all the building, so any exception, including a null date in the
        // getters below, ends in the same error dialog.
        try {
            // The memory layout is looked up by the product name from the database, and the helper
            // built from it supplies the locations named below.
            mMemoryProvider = MemoryLocationFactory
                    .getMemoryLocationProvider(mBeaconDatabaseInterface.getProductName());
            mUpdateableMemoryArea = mBeaconDatabaseInterface.getUpdateableMemoryArea();

            mNfcMemoryUpdaterHelper = new NfcMemoryUpdaterHelper(
                new PassiveMemoryDataHelper(mUpdateableMemoryArea, mMemoryProvider),
                mBeaconDatabaseInterface.getSerialNumber(),
                mBeaconDatabaseInterface.getProductName());

            // The magic number is written as unpadded hex text; for example 171 becomes ab.
            mNfcMemoryUpdaterHelper.getPassiveMemoryDataHelper().addData(
                    Integer.toHexString(mMemoryProvider.getMagicNumber()),
                    mMemoryProvider.getZeroBasedMemoryLocation("updateMagic"));

            // Month and year are written as two hex digits of their decimal value: 0725 gives 07
            // and 19, and 1230 gives 0c and 1e.
            mNfcMemoryUpdaterHelper.getPassiveMemoryDataHelper().addData(
                    BatteryReplacementWriteFragment.convertToHex(getBatteryExpiryDateMonth()),
                    mMemoryProvider.getZeroBasedMemoryLocation("updateBattExpMonth"));

            mNfcMemoryUpdaterHelper.getPassiveMemoryDataHelper().addData(
                    BatteryReplacementWriteFragment.convertToHex(getBatteryExpiryDateYear()),
                    mMemoryProvider.getZeroBasedMemoryLocation("updateBattExpYear"));

            // The completion response wraps mAfterUpdateAction, so the action is available to run
            // after a successful write.
            Fragment mWriteFragment = NfcProgrammingFragment.newInstance(
                    getBeaconBasicInformation().getProductName(),
                    mNfcMemoryUpdaterHelper,
                    new UpdateNFCMemoryResponse(mAfterUpdateAction),
                    false,
                    this, this, false,false);

            // replace drops any programming page already in the container, so a repeated onResume
            // leaves only the new one. The tag is the fragment's string form.
            mLocalChildFragmentManager.beginTransaction()
                    .setCustomAnimations(
                            android.R.anim.fade_in,
                            android.R.anim.fade_out,
                            android.R.anim.fade_in,
                            android.R.anim.fade_out)
                    .replace(R.id.fragment_container,
                            mWriteFragment,
                            String.valueOf(mWriteFragment))
                    .commit();
        } catch (Exception e) {
            DialogHelpers.showDialogWithPositiveListener(
                    getContext(),
                    R.string.error,
                    getResources().getString(R.string.crit_error_update_structure),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes 6 to the flow when the update cannot be prepared.
                            mListener.onFragmentButtonPressed(6);
                        }
                    });
        }

    }

    /**
     * Serves the month and the year alike. It parses decimal text and formats it as at least two
     * lowercase hex digits; for example 25 becomes 19. Non-numeric text throws
     * NumberFormatException.
     */
    public static String convertToHex(String month) {
        return String.format("%02x", Integer.parseInt(month));
    }

    // region INfcMemoryUpdaterCompletedResponse
    @Override
    public void rawDataWriteReadCompleted(NfcMemoryUpdaterHelper nfcMemoryUpdaterHelper,
                                          UpdateNFCMemoryResponse response) {
        mLocalChildFragmentManager.popBackStack();
        // Any error code other than OK leads to the dialog below.
        if (response.getErrorCode() == UpdateNFCMemoryResponse.UpdateNFCMemoryErrorCode.OK)
        {
            // Runs the delayed action given to the response, which here is mAfterUpdateAction.
            response.executeDelayedAction();
        } else
        {
            // The message includes the response's error text. Of the two click handlers, one
            // passes 6 to the flow and the other retries the write.
            DialogHelpers.createMessageDialog(getContext(),
                    R.string.error,
                    String.format(getResources().getString(R.string.nfc_update_memory_error),
                            response.getErrorMessage()),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.onFragmentButtonPressed(6);
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A retry reuses mNfcMemoryUpdaterHelper with the data already added,
                            // and builds only a new response and a new programming page.
                            Fragment newFragment =
                                    NfcProgrammingFragment.newInstance(
                                            getBeaconBasicInformation().getProductName(),
                                            mNfcMemoryUpdaterHelper,
                                            new UpdateNFCMemoryResponse(mAfterUpdateAction),
                                            false,
                                            BatteryReplacementWriteFragment.this,
                                            BatteryReplacementWriteFragment.this,
                                            false,
                                            false);
                            mLocalChildFragmentManager.beginTransaction()
                                    .setCustomAnimations(
                                            android.R.anim.fade_in,
                                            android.R.anim.fade_out,
                                            android.R.anim.fade_in,
                                            android.R.anim.fade_out)
                                    .replace(R.id.fragment_container,
                                            newFragment,
                                            String.valueOf(newFragment))
                                    .commit();

                        }
                    }).show();
        }
    }
    @Override
    public void rawDataWriteFailure(NfcMemoryUpdaterHelper nfcMemoryUpdaterHelper) {}
    @Override
    public void nfcCommunicationAttemptFinished() {}
    // endregion
    // endregion

    // region Utility Methods

    @Override
    public void onClick(View v) {}

    @Override
    public boolean canProceed() {
        return true;
    }

    @Override
    public void onNewNfcMessages(ArrayList<MessageParser> messages) {}

    @Override
    public void ndefUrlWasWritten(Boolean success) {}

    @Override
    public void onFragmentResumed(BaseBeaconConfigFragment baseConfigFragment) {}

    @Override
    public void onFragmentButtonPressed(int nextFragmentToUse) {}

    /**
     * Set as a field initializer, so it exists before onResume passes it on. It sends 5 to the
     * flow's listener.
     */
    DelayedAction mAfterUpdateAction = () -> {
        try {
            mListener.onFragmentButtonPressed(5);
        } catch (Exception e) {
            // Any failure from the listener is rethrown as an unchecked exception, so it is not
            // swallowed.
            throw new RuntimeException(e);
        }
    };
}
