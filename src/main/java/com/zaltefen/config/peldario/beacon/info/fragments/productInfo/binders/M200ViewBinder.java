/*
 * Adds a homer power row to the Mob2 binder, showing whether the homer self-test antenna flag is
 * set. Its edit button opens a warning dialog, then a low/high radio dialog. Choosing a level
 * queues new production and standard configuration flag values for an NFC memory write through the
 * write listener. A delayed action handed over with that write stores the new flags in the
 * database and rebinds the row.
 */
package com.zaltefen.config.peldario.beacon.info.fragments.productInfo.binders;

import EvmeMex.datastructures.beacon.DelayedAction;
import EvmeMex.datastructures.beacon.UpdateNFCMemoryResponse;
import EvmeMex.datastructures.beacon.productionFlags.Mob2ProductionFlags;
import EvmeMex.datastructures.beacon.standardConfigurationFlags.Mob2StandardConfigurationFlags;
import EvmeMex.helpers.BitFieldHelper;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.beacon.info.WriteNFCDataInterface;
import com.zaltefen.config.peldario.helpers.DialogHelpers;

import peldario.com.oceansignalsdk.accesscontrol.Access;
import peldario.com.oceansignalsdk.beacon.database.BeaconDatabaseInterface;

public class M200ViewBinder extends Mob2ViewBinder {


    private LinearLayout mHomerLayout;
    private TextView mHomerContent;
    private Button mEditHomerPowerButton;

    public M200ViewBinder(View rootView, BeaconDatabaseInterface beaconDatabase, WriteNFCDataInterface
                          writeNFCDataListener, LocationCallback locationCallback) {
        super(rootView, beaconDatabase, writeNFCDataListener, locationCallback);
    }

    @Override
    protected void initializeViews() {
        // Runs from the base constructor, before this class's constructor body, so these views are
        // ready when hideAllViews follows. The parent's views are looked up first.
        super.initializeViews();
        mHomerLayout = rootView.findViewById(R.id.HomerPowerLayout);
        mHomerContent = rootView.findViewById(R.id.HomerPowerContent);
        mEditHomerPowerButton = rootView.findViewById(R.id.editHomerPowerButton);
    }


    @Override
    public void hideAllViews() {
        // Adds nothing, because the base hideAllViews already hides HomerPowerLayout.
        super.hideAllViews();

    }

    @Override
    public void attachListeners() {
        // Any exception from the parent's listeners or from attaching this one is swallowed, so
        // the homer button can be left without a listener.
        try {
            super.attachListeners();

            setOnHomerPowerClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    DialogHelpers.createMessageDialog(view.getContext(), R.string.warning,
                            mContext.getResources().getString(R.string.homer_power_warning),
                            view1 -> {
                            }, view1 -> {
                                final String[] radioButtonTitles = {mContext.getResources().getString(R.string.homer_power_low), mContext.getResources().getString(R.string.homer_power_high)};
                                // Fallback name used in the dialog text when the database cannot
                                // supply a product name.
                                String productName = "Beacon";
                                try {
                                    productName = mBeaconDatabase.getProductName();
                                } catch (Exception e) {
                                    //Do nothing.
                                }
                                final String[] radioButtonBody = {String.format(mContext.getResources().getString(R.string.setHomerSelfTestPowerlow), productName), String.format(mContext.getResources().getString(R.string.setHomerSelfTestPowerhigh), productName)};
                                CharSequence homerPower = mHomerContent.getText();
                                // Preselects low (0) only when the row currently shows the low
                                // string. High, empty or any other text preselects high (1).
                                final int checkedItem = (homerPower.equals(mContext.getResources().getString(R.string.homer_power_low))) ? 0 : 1;
                                DialogHelpers.showCustomRadioButtonDialog(view.getContext(), mContext.getResources().getString(R.string.setHomerSelfTestPower),
                                        radioButtonTitles, radioButtonBody, checkedItem, view11 -> {
                                            // The clicked option's tag must be an Integer index. A
                                            // null or non-Integer tag fails here, outside the try.
                                            int selectedItem = (int) view11.getTag();
                                            try {
                                                // Item 0 is low power: the self test antenna flag is cleared.
                                                final boolean homerPowerAccept = selectedItem == 0;
                                                // Starts from the current standard configuration
                                                // flags, not from the pending update flags, and
                                                // changes only the self-test antenna bit.
                                                BitFieldHelper update = new BitFieldHelper(mBeaconDatabase.getConfFlagsStd());
                                                if (homerPowerAccept) {
                                                    update.setOff(Mob2StandardConfigurationFlags.HOMER_SELF_TEST_ANTENNA_ON.getValue());
                                                } else {
                                                    update.setOn(Mob2StandardConfigurationFlags.HOMER_SELF_TEST_ANTENNA_ON.getValue());
                                                }
                                                BitFieldHelper productionHelper = new BitFieldHelper(mBeaconDatabase.getProductionFlags());
                                                // Production flags are queued with
                                                // NFC_STANDARD_CONFIG_FLAGS_UPDATE_ENABLED set,
                                                // ahead of the standard flags.
                                                productionHelper.setOn(Mob2ProductionFlags.NFC_STANDARD_CONFIG_FLAGS_UPDATE_ENABLED.getValue());
                                                // Integer.toHexString writes no leading zeros, so
                                                // 0x0A becomes "a". Each value goes to the
                                                // zero-based location the memory provider returns
                                                // for its name.
                                                mNfcMemoryUpdaterHelper.getPassiveMemoryDataHelper().addData(Integer.toHexString(productionHelper.getDatastore()), mMemoryProvider.getZeroBasedMemoryLocation("updateProdFlags"));
                                                mNfcMemoryUpdaterHelper.getPassiveMemoryDataHelper().addData(Integer.toHexString(update.getDatastore()), mMemoryProvider.getZeroBasedMemoryLocation("updateStdConfigFlags"));
                                                // The cast keeps only the low eight bits of the
                                                // flags, so 0x1A5 stores 0xA5. Any failure in
                                                // storing or rebinding surfaces as a
                                                // RuntimeException.
                                                DelayedAction delayedAction = () -> {
                                                    try {
                                                        mBeaconDatabase.setNfcUpdateStandardConfigFlags((byte) update.getDatastore());
                                                        bindHomer(mBeaconDatabase.getUpdateStdConfigFlagsAccessLevel());
                                                    } catch (final Exception e) {
                                                        throw new RuntimeException(e);
                                                    }
                                                };
                                                UpdateNFCMemoryResponse response = new UpdateNFCMemoryResponse(delayedAction);
                                                // The database and the row change only inside the
                                                // delayed action handed over with this response.
                                                mWriteNFCDataListener.updateNfcFields(mNfcMemoryUpdaterHelper, response);
                                            } catch (Exception e) {
                                                // Any failure while building the flag values or
                                                // queuing the write is rethrown unchecked from the
                                                // click handler.
                                                throw new RuntimeException(e);
                                            }
                                        }, view12 -> {

                                        }
                                );
                            }).show();
                }
            });
        } catch (Exception e) {
            //Do nothing
        }
    }


    /**
     * Shows High or Low from the self-test antenna bit. A database error hides the row and is
     * logged, and DENIED access hides it without reading anything.
     */
    public void bindHomer(Access access) throws Exception {
        if (access != Access.DENIED) {
            try {
                BitFieldHelper stdConfig = new BitFieldHelper(mBeaconDatabase.getConfFlagsStd());
                BitFieldHelper homerPowerFlags = new BitFieldHelper(mBeaconDatabase.getUpdateStdConfigFlags());
                String homerPowerText = "";
                // When both flag sets match, either gives the same answer. When they differ, the
                // pending update flags decide what is shown.
                if (stdConfig.getDatastore() == homerPowerFlags.getDatastore()) {
                    homerPowerText = stdConfig.isSet(Mob2StandardConfigurationFlags.HOMER_SELF_TEST_ANTENNA_ON.getValue()) ?
                            rootView.getContext().getResources().getString(R.string.homer_power_high) :
                                mContext.getResources().getString(R.string.homer_power_low);
                } else {
                    homerPowerText = homerPowerFlags.isSet(Mob2StandardConfigurationFlags.HOMER_SELF_TEST_ANTENNA_ON.getValue()) ?
                            rootView.getContext().getResources().getString(R.string.homer_power_high) :
                            mContext.getResources().getString(R.string.homer_power_low);
                }
                mHomerContent.setText(homerPowerText);
                showView(mHomerLayout);
            } catch (Exception e) {
                hideView(mHomerLayout);
                e.printStackTrace();
            }
        } else {
            hideView(mHomerLayout);
        }
    }


    /**
     * Also makes the edit button visible, so calling this is what reveals it.
     */
    public void setOnHomerPowerClickListener(View.OnClickListener listener) {
        mEditHomerPowerButton.setOnClickListener(listener);
        showView(mEditHomerPowerButton);
    }



}
