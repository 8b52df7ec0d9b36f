/*
 * Binds the product-info screen of a beacon. It shows the MMSI, group MMSI, operating mode and
 * battery expiry, choosing a pending NFC update over the stored value and a placeholder when
 * neither is set, and it wires the edit dialogs for each. The constructor checks the updatable
 * memory for corruption and may block back navigation until the user restores it. Every edit
 * stages hex values at named zero-based locations in one shared NfcMemoryUpdaterHelper and passes
 * that helper to the WriteNFCDataInterface; a DelayedAction that runs after the write updates the
 * database and rebinds the field. The MMSI dialogs need a country prefix first, so when none is
 * known they request a location and reopen from onCountryMID. Closed loop chosen without an MMSI
 * is deferred through the MMSI dialog, whose write also carries the staged mode flags.
 */
package com.zaltefen.config.peldario.beacon.info.fragments.productInfo.binders;

import EvmeMex.datastructures.beacon.DelayedAction;
import EvmeMex.datastructures.beacon.UpdateNFCMemoryResponse;
import EvmeMex.datastructures.beacon.databasemappings.NfcMemoryUpdaterHelper;
import EvmeMex.datastructures.beacon.databasemappings.PassiveMemoryDataHelper;
import EvmeMex.datastructures.beacon.databasemappings.memoryIntegrity.IntegrityValidator;
import EvmeMex.datastructures.beacon.databasemappings.memoryLocation.MemoryLocationFactory;
import EvmeMex.datastructures.beacon.databasemappings.memoryLocation.MemoryLocationProvider;
import EvmeMex.datastructures.beacon.productionFlags.Mob2ProductionFlags;
import EvmeMex.datastructures.beacon.standardConfigurationFlags.Mob2StandardConfigurationFlags;
import EvmeMex.helpers.BitFieldHelper;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.beacon.info.WriteNFCDataInterface;
import com.zaltefen.config.peldario.customviews.MonthYearPickerDialog;
import com.zaltefen.config.peldario.helpers.DialogHelpers;
import com.zaltefen.config.peldario.userconfig.MmsiValidator;

import java.util.Calendar;
import java.util.Set;

import peldario.com.oceansignalsdk.accesscontrol.Access;
import peldario.com.oceansignalsdk.accesscontrol.UserLevel;
import peldario.com.oceansignalsdk.beacon.database.BeaconDatabaseInterface;

/**
 * Implements LocationCallback but does not locate anything itself. Location requests go to the
 * callback passed in, and the country prefix comes back through onCountryMID.
 */
public class Mob2ViewBinder extends BaseViewBinder implements LocationCallback
{
    /**
     * The outside callback asked for a location whenever an MMSI or group MMSI dialog is opened
     * before the country prefix is known.
     */
    private final LocationCallback mLocationCallback;

    // All Memory Not Set
    public final static int NVM_NOT_SET = 0;
    /**
     * Marks a pending NFC update value as absent. bindMMSI, bindGroupMMSI and bindBattery fall
     * back to the stored value only when the update getter returns this.
     */
    public final static int NFC_UPDATE_NOT_SET = -1;
    /**
     * Placeholder shown in the content views. It is also read back from them as a sentinel, so the
     * edit dialogs treat a view showing this text as having no value.
     */
    public final static String EMPTY = "---";

    /**
     * Left empty because this binder only starts location requests through mLocationCallback. It
     * never serves them.
     */
    @Override
    public void getLocation()
    {
        // Intentionally does nothing
    }

    /**
     * Receives every staged write together with the DelayedAction to run once that write has gone
     * through.
     */
    protected final WriteNFCDataInterface mWriteNFCDataListener;

    // Used to determine if we can either open the editor or restore our memory
    public boolean mPreventBackButtonPresses;

    /**
     * Maps the names used below, such as "updateMmsi" or "updateBattExpYear", to zero-based
     * offsets in the updatable memory. It is chosen from the product name in the constructor.
     */
    protected MemoryLocationProvider mMemoryProvider = null;

    // Both MMSI's use this
    private String mmsiPreamble;
    /**
     * Records which dialog asked for the location. When true, the arriving prefix opens the MMSI
     * dialog; when false, it re-clicks the group MMSI button.
     */
    private boolean showMMSIAfterLocationReceived = false;

    // user's have the option to re-write the data (or when data is corrupt).
    public NfcMemoryUpdaterHelper mNfcMemoryUpdaterHelper;
    /**
     * The updatable memory area read from the database. The helper's PassiveMemoryDataHelper is
     * built over it.
     */
    private byte[] mUpdateableMemoryArea;

    private TextView mHex15Content;
    private LinearLayout mHex15Layout;
    private TextView mTacContent;
    private LinearLayout mTacLayout;
    private TextView mRakonOscSerialNumberContent;
    private LinearLayout mRakonSerialLayout;
    private TextView mPcbSerialNumberContent;
    private LinearLayout mPcbSerialNumberLayout;
    private View mMmsiLayout;
    private TextView mMmsiContent;
    private View mGroupMmsiLayout;
    private TextView mGroupMmsiContent;
    private LinearLayout mOperatingModeLayout;
    private TextView mOperatingModeContent;

    private Button mEditMMSIButton;
    private Button mEditUniqueIdButton;
    private Button mEditOperatingModeButton;
    private Button mEditGroupMMSIButton;
    private Button mEditBatteryButton;
    /**
     * Help text for the next MMSI dialog. clickMMSI sets it, sometimes with a reason in front, and
     * showMMSIDialog reads it.
     */
    private String mMMSIHelpText;
    /**
     * Closed loop chosen without an MMSI: the mode the MMSI write carries, and the updatable memory
     * as it was before that choice staged its flags, put back if the MMSI is cancelled.
     */
    private String mOperatingModeAfterMmsi;
    private byte[] mMemoryBeforeOperatingMode;

    public Mob2ViewBinder(
        View rootView,
        BeaconDatabaseInterface beaconDatabase,
        WriteNFCDataInterface writeNFCDataListener,
        LocationCallback locationCallback)
    {
        // mContext and rootView come from the base class, and the code below already uses mContext
        // for its dialogs.
        super(rootView, beaconDatabase);
        mWriteNFCDataListener = writeNFCDataListener;
        mLocationCallback = locationCallback;

        try
        {
            // We want to connect into the Updateable memory, so that any NFC transaction will
            // recover the correct memory.

            mMemoryProvider = MemoryLocationFactory.getMemoryLocationProvider(beaconDatabase.getProductName());
            // Read once here. Later edits stage onto the helper built over this array rather than
            // reading the database memory again.
            mUpdateableMemoryArea = beaconDatabase.getUpdateableMemoryArea();
            // One helper for the binder's whole lifetime. Each updateNfcFields call in this class
            // passes this same instance, so anything staged and not yet removed goes out with the
            // next write.
            mNfcMemoryUpdaterHelper =
                new NfcMemoryUpdaterHelper(new PassiveMemoryDataHelper(mUpdateableMemoryArea, mMemoryProvider), beaconDatabase.getSerialNumber(), beaconDatabase.getProductName());

            // User can only restore defaults if we have corruption detected: if there is NO corruption then the restore would simply reset to what is already there
            final Set<IntegrityValidator.CorruptionReason> corruption = mNfcMemoryUpdaterHelper.getMemoryIntegrityHelper().validateIntegrityAndRebuild(
                beaconDatabase.getSerialNumber(),
                beaconDatabase.getMmsi(),
                beaconDatabase.getGroupMMSI(),
                beaconDatabase.getUniqueId(),
                beaconDatabase.getProductionFlags(),
                beaconDatabase.getConfFlagsStd(),
                beaconDatabase.getBatteryMonth(),
                beaconDatabase.getBatteryYear());

            // If we got _ANY_ corruption, prompt the user to restore
            if (!corruption.isEmpty())
            {
                // Prevent navigating back, the user need's to restore
                mPreventBackButtonPresses = true;

                // Mark the rebuilt memory as valid
                mNfcMemoryUpdaterHelper.getPassiveMemoryDataHelper().addData(Integer.toHexString(mMemoryProvider.getMagicNumber()), mMemoryProvider.getZeroBasedMemoryLocation("updateMagic"));

                // Shown once the restored memory has been written
                final DelayedAction action = () -> DialogHelpers.showConfirmationDialog(
                    mContext,
                    R.string.information,
                    mContext.getResources().getString(R.string.beacon_nfc_restored));

                // Filled by the branch below: the error text, and what its positive button does,
                // if anything.
                String message;
                View.OnClickListener confirmListener;
                // If the unique ID could not be rebuilt or the memory area is empty, the can't-fix
                // message is shown with no confirm action. Otherwise MMSI problems are checked
                // before group MMSI problems, so a set holding both reasons opens only the MMSI
                // editor.
                if (!corruption.contains(IntegrityValidator.CorruptionReason.NVM_FAILED_TO_REBUILD_UNIQUE_ID)
                    && !corruption.contains(IntegrityValidator.CorruptionReason.NVM_EMPTY_MEMORY_AREA))
                {
                    if (
                        corruption.contains(IntegrityValidator.CorruptionReason.NVM_INVALID_MMSI)
                         || corruption.contains(IntegrityValidator.CorruptionReason.UPDATED_CORRUPT_MMSI))
                    {
                        // The product name fills the placeholder in the resource string.
                        message = String.format( mContext.getResources().getString(R.string.beacon_passive_nfc_corrupt_mmsi), beaconDatabase.getProductName());
                        // The lambda reads mEditMMSIButton when the dialog is confirmed, not now.
                        // It opens the MMSI editor only if attachListeners has set that button's
                        // listener by then.
                        confirmListener = (final View view) -> mEditMMSIButton.performClick();
                    }
                    else if (
                        corruption.contains(IntegrityValidator.CorruptionReason.NVM_INVALID_GROUP_MMSI)
                            || corruption.contains(IntegrityValidator.CorruptionReason.UPDATED_CORRUPT_GROUP_MMSI))
                    {
                        message = String.format( mContext.getResources().getString(R.string.beacon_passive_nfc_corrupt_group_mmsi), beaconDatabase.getProductName());
                        // Same as the MMSI case, but it goes through the group MMSI button's
                        // listener. That listener may first request a location if no country
                        // prefix is known yet.
                        confirmListener = (final View view) -> mEditGroupMMSIButton.performClick();
                    }
                    else
                    {
                        // Try to bring memory back to a happier state
                        message = String.format(mContext.getResources().getString(R.string.beacon_passive_nfc_general_corruption), beaconDatabase.getProductName());
                        // Any other corruption is fixed by writing everything staged in the
                        // helper, including the magic number added above. The
                        // restored-confirmation dialog follows only after that write completes.
                        confirmListener = (final View view) ->
                            mWriteNFCDataListener.updateNfcFields(mNfcMemoryUpdaterHelper, new UpdateNFCMemoryResponse(action));
                    }
                }
                else
                {
                    // Without a unique ID, or with an empty area, the code offers no repair. The
                    // dialog has a null positive listener.
                    message = String.format(mContext.getResources().getString(R.string.beacon_passive_nfc_cant_fix), beaconDatabase.getProductName());
                    confirmListener = null;
                }

                // Shown as soon as the binder is constructed. The user's choice then drives one of
                // the listeners chosen above.
                DialogHelpers.createDialogWithPositiveListener(
                    mContext,
                    R.string.error,
                    message,
                    confirmListener).show();
            }

            // Before we save the record again, we need to set the confirm bit to true, so that next time around, it tests ok
            mNfcMemoryUpdaterHelper.getPassiveMemoryDataHelper().addData(Integer.toHexString(mMemoryProvider.getMagicNumber()), mMemoryProvider.getZeroBasedMemoryLocation("updateMagic"));
        }
        catch(final Exception e)
        {
            // Any failure during setup ends up here, including the provider lookup, the helper
            // construction and the integrity check. Only a generic error dialog without an action
            // is shown, and mPreventBackButtonPresses keeps whatever value it had reached.
            DialogHelpers.createDialogWithPositiveListener(
                mContext,
                R.string.error,
                mContext.getResources().getString(R.string.error),
                null
                ).show();
        }
    }

    /**
     * Looks up every view this binder uses, then hides the optional rows. The bind and attach
     * methods show them again when they have data.
     */
    @Override
    protected void initializeViews()
    {
        // Hex15
        mHex15Layout = rootView.findViewById(R.id.hexLayout);
        // The Hex15 and Rakon/PCB views are looked up and hidden here. No other method shown here
        // shows them again.
        mHex15Content = rootView.findViewById(R.id.hex15Content);

        // Type Acceptance Code
        mTacLayout = rootView.findViewById(R.id.tacLayout);
        mTacContent = rootView.findViewById(R.id.tacContent);
        // The edit-unique-ID button is only shown when setOnEditUniqueIdClickListener is called.
        mEditUniqueIdButton = rootView.findViewById(R.id.editUniqueIdButton);

        mRakonSerialLayout = rootView.findViewById(R.id.RakonSerialLayout);
        mRakonOscSerialNumberContent = rootView.findViewById(R.id.RakonOscSerialNumberContent);

        mPcbSerialNumberLayout = rootView.findViewById(R.id.PcbNumberLayout);
        mPcbSerialNumberContent = rootView.findViewById(R.id.PcbSerialNumberContent);

        mMmsiLayout = rootView.findViewById(R.id.mmsiLayout);
        mMmsiContent = rootView.findViewById(R.id.mmsiContent);

        mGroupMmsiLayout = rootView.findViewById(R.id.groupmmsiLayout);
        mGroupMmsiContent = rootView.findViewById(R.id.groupmmsiContent);

        mOperatingModeLayout = rootView.findViewById(R.id.OperatingModeLayout);
        mOperatingModeContent = rootView.findViewById(R.id.OperatingModeContent);

        // Kept as a field so attachListeners can give it the month/year picker listener.
        // bindBattery controls its visibility separately, by looking it up again by id.
        mEditBatteryButton = rootView.findViewById(R.id.editBatteryButton);

        // All Editable Buttons
        mEditMMSIButton = rootView.findViewById(R.id.editmmsiButton);
        // These buttons are also clicked from code: the corruption dialog, clickGroupMMSI,
        // clickOperatingMode and setMMSIPrePend all go through their listeners.
        mEditGroupMMSIButton = rootView.findViewById(R.id.editGroupmmsiButton);
        mEditOperatingModeButton = rootView.findViewById(R.id.editOperatingModeButton);

        // Runs after every lookup, because hideAllViews touches these fields.
        hideAllViews();
        // Sets the default help text, so showMMSIDialog has text even when clickMMSI was not the
        // caller.
        setMMSIHelpText(mContext.getString(R.string.mmsiHelp));
    }

    @Override
    public void hideAllViews()
    {
        // The base class hides its own rows first, then the rows specific to this binder.
        super.hideAllViews();

        hideView(mHex15Layout);
        hideView(mTacLayout);
        hideView(mRakonSerialLayout);
        hideView(mPcbSerialNumberLayout);
        hideView(mOperatingModeLayout);
    }

    /**
     * Chooses the MMSI to display: a pending update first, then the stored value, then EMPTY. For
     * example, an update of -1 with a stored 232123456 shows "232123456".
     */
    public void bindMMSI(final Access access) throws Exception
    {
        // With DENIED access the row stays hidden and the database is not read.
        if ( access == Access.DENIED)
        {
            hideView(mMmsiLayout);
        }
        else
        {
            try
            {
                final int mmsi = mBeaconDatabase.getUpdateMmsi();
                final int storedMmsi = mBeaconDatabase.getMmsi();

                // -1 means no update has been staged through NFC, so the stored value is checked
                // next.
                if (mmsi != NFC_UPDATE_NOT_SET)
                {
                    mMmsiContent.setText(String.format("%s", mmsi));
                }
                else if (storedMmsi != NVM_NOT_SET)
                {
                    mMmsiContent.setText(String.format("%s", storedMmsi));
                }
                else
                {
                    mMmsiContent.setText(EMPTY);
                }
                showView(mMmsiLayout);
            }
            catch (final Exception ex)
            {
                // A failed read hides the whole row instead of showing a partial value.
                hideView(mMmsiLayout);
                ex.printStackTrace();
            }
        }
    }

    /**
     * Like bindMMSI, except the stored group MMSI is a string. Values count as unset when null,
     * empty or equal to "0".
     */
    public void bindGroupMMSI(final Access access) throws Exception
    {
        if ( access == Access.DENIED)
        {
            hideView(mGroupMmsiLayout);
        }
        else
        {
            try
            {
                final int mmsiGroup = mBeaconDatabase.getUpdateGroupMmsi();
                final String storedMmsiGroup = mBeaconDatabase.getGroupMMSI();

                if (mmsiGroup != NFC_UPDATE_NOT_SET)
                {
                    // A pending group MMSI is padded to nine digits to keep the leading zero. For
                    // example, 23212345 is shown as "023212345".
                    mGroupMmsiContent.setText(String.format("%09d", mmsiGroup));
                }
                else if (storedMmsiGroup != null && !storedMmsiGroup.isEmpty() && !storedMmsiGroup.equals(String.valueOf(NVM_NOT_SET)))
                {
                    mGroupMmsiContent.setText(storedMmsiGroup);
                }
                else
                {
                    mGroupMmsiContent.setText(EMPTY);
                }
                showView(mGroupMmsiLayout);
            }
            catch (final Exception ex)
            {
                hideView(mGroupMmsiLayout);
                ex.printStackTrace();
            }
        }
    }

    public void bindOperatingMode(final String operatingMode) throws Exception
    {
        // The attachListeners click handler compares this text with the open-loop resource string
        // to find the current mode. Any other text counts as closed loop.
        mOperatingModeContent.setText(operatingMode);
        showView(mOperatingModeLayout);
    }

    @SuppressWarnings("unused")
    public void setOnEditUniqueIdClickListener(final View.OnClickListener listener)
    {
        mEditUniqueIdButton.setOnClickListener(listener);
        // Makes the button visible once it has a listener.
        showView(mEditUniqueIdButton);
    }

    public void setOnEditMMSIClickListener(final View.OnClickListener listener)
    {
        mEditMMSIButton.setOnClickListener(listener);
        showView(mEditMMSIButton);
    }

    public void setOnEditGroupMMSIClickListener(final View.OnClickListener listener)
    {
        mEditGroupMMSIButton.setOnClickListener(listener);
        showView(mEditGroupMMSIButton);
    }

    public void setOnEditOperatingModeClickListener(final View.OnClickListener listener)
    {
        mEditOperatingModeButton.setOnClickListener(listener);
        showView(mEditOperatingModeButton);
    }

    public void clickMMSI(final String addReason)
    {
        if (addReason != null)
        {
            // With a reason, the reason comes first, then a blank line, then the standard help.
            // Closing the dialog does not reset this text; the next call sets it again.
            setMMSIHelpText(String.format("%s\n\n%s", addReason, mContext.getString(R.string.mmsiHelp)));
        }
        else
        {
            setMMSIHelpText(mContext.getString(R.string.mmsiHelp));
        }
        showMMSIDialog();
    }

    public void clickGroupMMSI()
    {
        // callOnClick runs the listener installed by attachListeners. Before that it does nothing.
        mEditGroupMMSIButton.callOnClick();
    }

    public void clickOperatingMode()
    {
        mEditOperatingModeButton.callOnClick();
    }

    /**
     * Sets the operating-mode text and installs the listeners for MMSI, group MMSI, operating mode
     * and battery. The three BitFieldHelpers are created once per call and shared by the
     * listeners, so flag changes made in one dialog carry over to later uses.
     */
    public void attachListeners()
    {
        try
        {
            final BitFieldHelper mob2StandardConfigFlags = new BitFieldHelper(mBeaconDatabase.getConfFlagsStd());
            final BitFieldHelper mob2StandardConfigFlagsUpdates = new BitFieldHelper(mBeaconDatabase.getUpdateStdConfigFlags());
            final BitFieldHelper mob2ProductionFlags = new BitFieldHelper(mBeaconDatabase.getProductionFlags());

            final String operatingMode;
            // When the stored and pending configuration flags are equal, the stored flags decide
            // the mode. Otherwise the pending flags decide, so a staged change is what the screen
            // shows.
            if (mob2StandardConfigFlags.getDatastore() == mob2StandardConfigFlagsUpdates.getDatastore())
            {
                if (mob2StandardConfigFlags.isSet(Mob2StandardConfigurationFlags.DSC_CLOSED_LOOP_ENABLE.getValue()))
                {
                    operatingMode = rootView.getContext().getResources().getString(R.string.beaconOperatingModeClosedLoop);
                }
                else
                {
                    operatingMode = mContext.getResources().getString(R.string.beaconOperatingModeOpenLoop);
                }
            }
            else
            {
                if (mob2StandardConfigFlagsUpdates.isSet(Mob2StandardConfigurationFlags.DSC_CLOSED_LOOP_ENABLE.getValue()))
                {
                    operatingMode = rootView.getContext().getResources().getString(R.string.beaconOperatingModeClosedLoop);
                }
                else
                {
                    operatingMode = mContext.getResources().getString(R.string.beaconOperatingModeOpenLoop);
                }
            }
            // Any exception in this method is swallowed by the outer catch. A failure here can
            // leave some or all listeners uninstalled.
            bindOperatingMode(operatingMode);

            setOnEditMMSIClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    // A plain edit passes no reason, so the dialog shows only the standard help.
                    clickMMSI(null);
                }
            });

            setOnEditGroupMMSIClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    // Without a country prefix, the dialog cannot propose a value. It asks for a
                    // location first, and the flag set to false makes setMMSIPrePend click this
                    // button again.
                    if (mmsiPreamble == null)
                    {
                        showMMSIAfterLocationReceived = false;
                        mLocationCallback.getLocation();
                    }
                    else
                    {
                        final String proposedMmsi;
                        final Context context = rootView.getContext();
                        final Resources resources = context.getResources();
                        // Read on each click. The group MMSI dialog proposes the text currently
                        // shown, and EMPTY there means there is no existing value.
                        final String SavedGroupMMSI = mGroupMmsiContent.getText().toString();
                        // Compared with EMPTY, not with "0", because bindGroupMMSI already turns
                        // an unset value into EMPTY.
                        final boolean noExistingMemory = SavedGroupMMSI.equals(EMPTY);

                        if (noExistingMemory) // Group MMSIs must always have a leading zero
                        {
                            // For example, a prefix "232" proposes "0232".
                            proposedMmsi = String.format("%s%s", "0", mmsiPreamble);
                        }
                        else
                        {
                            proposedMmsi = SavedGroupMMSI;
                        }

                        DialogHelpers.showTextEntryDialog(context,
                            resources.getString(R.string.groupMMSI),
                            resources.getString(R.string.groupmmsiHelp),
                            proposedMmsi,
                            new MmsiValidator(true),
                            (final View okClickedView) ->
                            {
                                // The dialog passes the entered value through the view's tag.
                                // parseInt drops any leading zero, which is why it is written as a
                                // number.
                                final int groupMmsi = Integer.parseInt((String) okClickedView.getTag());

                                // Encodes the number as 8 lowercase hex digits, or 4 bytes. For
                                // example, 23212345 becomes "01622939".
                                final String asciiMemory = String.format("%08x", groupMmsi);
                                mNfcMemoryUpdaterHelper.getPassiveMemoryDataHelper().addData(asciiMemory, mMemoryProvider.getZeroBasedMemoryLocation("updateGroupMmsi"));

                                final DelayedAction action = () ->
                                {
                                    try
                                    {
                                        // Runs only after the write completes, so the database and
                                        // screen change only when the beacon memory was written.
                                        mBeaconDatabase.setNfcUpdateGroupMMSI(groupMmsi);
                                        bindGroupMMSI(Access.WRITE);
                                    }
                                    catch (final Exception e)
                                    {
                                        // if this exception happens, the view doesn't know how to handle things
                                        throw new RuntimeException(e);
                                    }
                                };

                                // Sends the whole shared helper, so any other values still staged
                                // go out with this write.
                                mWriteNFCDataListener.updateNfcFields(mNfcMemoryUpdaterHelper, new UpdateNFCMemoryResponse(action));
                            },
                            (final View cancelClickedView) ->
                        {

                        }, /* no-op */
                            (final View clearClickedView) ->
                            {
                                // Add 4 byte data to a zero based memory registers
                                mNfcMemoryUpdaterHelper
                                    .getPassiveMemoryDataHelper()
                                    .addData("00000000", mMemoryProvider.getZeroBasedMemoryLocation("updateGroupMmsi"));

                                // Clearing writes four zero bytes and records 0 as the pending
                                // group MMSI once the write completes.
                                final DelayedAction action = () ->
                                {
                                    try
                                    {
                                        mBeaconDatabase.setNfcUpdateGroupMMSI(0);
                                        bindGroupMMSI(Access.WRITE);
                                    }
                                    catch (final Exception e)
                                    {
                                        // if this exception happens, the view doesn't know how to handle things
                                        throw new RuntimeException(e);
                                    }
                                };

                                mWriteNFCDataListener.updateNfcFields(mNfcMemoryUpdaterHelper, new UpdateNFCMemoryResponse(action));
                            } /* Clear Button Clicked*/
                        );
                    }
                }
            });


            // Opens a two-option radio dialog. Index 0 is open loop and index 1 is closed loop,
            // and the chosen index arrives as the OK view's tag.
            setOnEditOperatingModeClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    final int currentIndex;
                    // Preselects closed loop for any text other than the open-loop string,
                    // including EMPTY.
                    if (!mOperatingModeContent.getText().toString().equals(mContext.getResources().getString(R.string.beaconOperatingModeOpenLoop)))
                    {
                        currentIndex = 1;
                    }
                    else
                    {
                        currentIndex = 0;
                    }

                    final String[] optionList =
                                    {
                                        mContext.getResources().getString(R.string.beaconOperatingModeOpenLoop),
                                        mContext.getResources().getString(R.string.beaconOperatingModeClosedLoop)
                                    };

                    // The MMSI is read from the screen when the mode button is clicked, not when
                    // OK is pressed. If the product name cannot be read, the MMSI stays EMPTY, and
                    // choosing closed loop then asks for an MMSI.
                    String shownMmsi = EMPTY;
                    String productName;
                    try
                    {
                        productName = mBeaconDatabase.getProductName();
                        shownMmsi = mMmsiContent.getText().toString();
                    }
                    catch (Exception e)
                    {
                        // A fallback name for the description text when the database read fails.
                        productName = "Beacon";
                    }

                    final String[] descriptionList =
                        {
                            String.format(mContext.getResources().getString(R.string.beaconOperatingModeOpenLoopDescription), productName),
                            String.format(mContext.getResources().getString(R.string.beaconOperatingModeClosedLoopDescription), productName)
                        };

                    final String currentMmsi = shownMmsi;
                    DialogHelpers.showCustomRadioButtonDialog(
                        v.getContext(),
                        mContext.getResources().getString(R.string.setOperatingMode),
                        optionList,
                        descriptionList,
                        currentIndex,
                        okClickedView ->
                        {
                            // Tag 0 or 1, matching the option index. Any other value stages only
                            // the production flag below and writes nothing.
                            final int value = (int)((okClickedView.getTag()));
                            // Snapshot taken before any flag is staged, so a cancelled MMSI can
                            // put back both the production and the configuration flags.
                            final byte[] memoryBefore = mNfcMemoryUpdaterHelper.getPassiveMemoryDataHelper().getNewData().clone();
                            // "0" is checked as well as EMPTY because bindMMSI shows a pending
                            // update of 0 as "0", not as the placeholder.
                            final boolean hasMMSI = !currentMmsi.equals(EMPTY) && !currentMmsi.equals(String.valueOf(NVM_NOT_SET));

                            // Enable the NFC update of the standard configuration flags
                            mob2ProductionFlags.setOn(Mob2ProductionFlags.NFC_STANDARD_CONFIG_FLAGS_UPDATE_ENABLED.getValue());
                            // The production flag allowing NFC updates to the configuration flags
                            // is staged for both modes. Without it the configuration change would
                            // be written with that permission off.
                            mNfcMemoryUpdaterHelper.getPassiveMemoryDataHelper().addData(Integer.toHexString(mob2ProductionFlags.getDatastore()), mMemoryProvider.getZeroBasedMemoryLocation("updateProdFlags"));


                            if (value == 0 )
                            {
                                // Open loop
                                mob2StandardConfigFlags.setOff(Mob2StandardConfigurationFlags.DSC_CLOSED_LOOP_ENABLE.getValue());
                                // The configuration flags staged here come from the stored flags,
                                // not the pending ones, with only the closed-loop bit changed.
                                mNfcMemoryUpdaterHelper.getPassiveMemoryDataHelper().addData(Integer.toHexString(mob2StandardConfigFlags.getDatastore()), mMemoryProvider.getZeroBasedMemoryLocation("updateStdConfigFlags"));

                                final DelayedAction action = () ->
                                {
                                    try
                                    {
                                        bindOperatingMode(optionList[0]);
                                    }
                                    catch (final Exception e)
                                    {
                                        // if this exception happens, the view doesn't know how to handle things
                                        throw new RuntimeException(e);
                                    }
                                };
                                // The mode text changes only after this write succeeds.
                                mWriteNFCDataListener.updateNfcFields(mNfcMemoryUpdaterHelper, new UpdateNFCMemoryResponse(action));
                            }
                            else if (value == 1)
                            {
                                // Closed loop
                                mob2StandardConfigFlags.setOn(Mob2StandardConfigurationFlags.DSC_CLOSED_LOOP_ENABLE.getValue());
                                mNfcMemoryUpdaterHelper.getPassiveMemoryDataHelper().addData(Integer.toHexString(mob2StandardConfigFlags.getDatastore()), mMemoryProvider.getZeroBasedMemoryLocation("updateStdConfigFlags"));

                                // Closed loop without an MMSI stages the flag changes but writes
                                // nothing yet. The MMSI dialog opens instead, and its OK write
                                // sends everything staged in the same helper, including these
                                // flags and the production flag, and then shows the mode. A cancel
                                // puts the staged flags back.
                                if (!hasMMSI)
                                {
                                    // Closed loop needs an MMSI, ask for one first
                                    mOperatingModeAfterMmsi = optionList[1];
                                    // The MMSI dialog's OK handler shows the mode after its write,
                                    // and its cancel handler restores this snapshot.
                                    mMemoryBeforeOperatingMode = memoryBefore;
                                    clickMMSI(mContext.getResources().getString(R.string.capture_mmsi_reason));
                                }
                                else
                                {
                                    final DelayedAction action = () ->
                                    {
                                        try
                                        {
                                            bindOperatingMode(optionList[1]);
                                        }
                                        catch (final Exception e)
                                        {
                                            // if this exception happens, the view doesn't know how to handle things
                                            throw new RuntimeException(e);
                                        }
                                    };
                                    // An MMSI is already present, so the flags are written now,
                                    // and closed loop is shown once the write succeeds.
                                    mWriteNFCDataListener
                                        .updateNfcFields(mNfcMemoryUpdaterHelper, new UpdateNFCMemoryResponse(action));
                                }
                            }
                        },
                        cancelClickedView -> {});

                }
            });

            // Lets a user with the battery-replacement role stage a new battery expiry month and
            // year.
            mEditBatteryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Get the current year and allow the user to select years up to 10 years in the future
                    final Calendar now = Calendar.getInstance();
                    // The picker opens on the current month and year and allows years from 2024 up
                    // to 10 years ahead. For example, in 2025 the range is 2024 to 2035.
                    final int currentYear = now.get(Calendar.YEAR);
                    final int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1; // Calendar.MONTH is zero-based;

                    final MonthYearPickerDialog monthYearPickerDialog = new MonthYearPickerDialog(v.getContext(), currentMonth, currentYear, 2024, currentYear + 10, // 10 years from today
                        new MonthYearPickerDialog.OnDateSelectedListener()
                        {
                            @Override
                            public void onDateSelected(final int month, final int year)
                            {
                                // Month and two-digit year are each stored as one byte in
                                // uppercase hex. For example, March 2027 becomes "03" and "1B",
                                // since 2027 % 100 is 27.
                                final String monthHex = String.format("%02X", month);
                                final int shortYear = year % 100;
                                final String yearHex = String.format("%02X", shortYear);
                                // Handle the selected month and year here
                                mNfcMemoryUpdaterHelper.getPassiveMemoryDataHelper().addData(monthHex, mMemoryProvider.getZeroBasedMemoryLocation("updateBattExpMonth"));
                                mNfcMemoryUpdaterHelper.getPassiveMemoryDataHelper().addData(yearHex,  mMemoryProvider.getZeroBasedMemoryLocation("updateBattExpYear"));

                                final DelayedAction action = () ->
                                {
                                    try
                                    {
                                        // Records the two-digit year, such as 27, and not 2027, as
                                        // the pending value.
                                        mBeaconDatabase.setNfcUpdateBatteryExpiryMonth((byte)month);
                                        mBeaconDatabase.setNfcUpdateBatteryExpiryYear((byte)shortYear);
                                        bindBattery(Access.WRITE);
                                    }
                                    catch (final Exception ex)
                                    {
                                        // if this exception happens, the view doesn't know how to handle things
                                        throw new RuntimeException(ex);
                                    }
                                };
                                // As with the other edits, the database and the row change only
                                // after the write completes.
                                mWriteNFCDataListener
                                    .updateNfcFields(mNfcMemoryUpdaterHelper, new UpdateNFCMemoryResponse(action));
                        }
                    });
                    monthYearPickerDialog.show();
                }
            });

        }
        catch (final Exception ex)
        {
            // Do nothing
        }
    }

    /**
     * Opens the MMSI entry dialog. Without a country prefix it first requests a location, and the
     * flag set to true makes setMMSIPrePend call this method again once the prefix arrives.
     */
    public void showMMSIDialog()
    {
        if (mmsiPreamble == null)
        {
            showMMSIAfterLocationReceived = true;
            mLocationCallback.getLocation();
        }
        else
        {
            // Proposes the MMSI currently on screen, or the country prefix when the screen shows
            // EMPTY.
            String proposedMMSI = null;

            // This might fail...
            try
            {
                // Get currently viewed text
                proposedMMSI = mMmsiContent.getText().toString();
            }
            catch (Exception e)
            {
                DialogHelpers.createMessageDialog(
                    mContext,
                    R.string.error,
                    mContext.getResources().getString(R.string.error),
                    null).show();
            }

            DialogHelpers.showTextEntryDialog(mContext,
                mContext.getResources().getString(R.string.mmsi),
                getMMSIHelpText(),
                proposedMMSI.equals(EMPTY) ? mmsiPreamble : proposedMMSI,
                new MmsiValidator(),
                (final View okClickedView) ->
                {
                    // The entered MMSI arrives as the OK view's tag.
                    final String mmsi = (String) okClickedView.getTag();

                    // A failure here only shows an error dialog. The MMSI write below still goes
                    // ahead.
                    try
                    {
                        mBeaconDatabase.getProductName();
                    }
                    catch (Exception e)
                    {
                        DialogHelpers.createMessageDialog(
                            mContext,
                            R.string.error,
                            mContext.getResources().getString(R.string.error),
                            null).show();
                    }

                    final int mmsiNumber = Integer.parseInt(mmsi);

                    // For example, 232123456 becomes "0dd5ec40" at the updateMmsi location.
                    final String asciiMemory = String.format("%08x", mmsiNumber);
                    mNfcMemoryUpdaterHelper.getPassiveMemoryDataHelper().addData(asciiMemory, mMemoryProvider.getZeroBasedMemoryLocation("updateMmsi"));

                    final DelayedAction action = () ->
                    {
                        try
                        {
                            mBeaconDatabase.setNfcUpdateMMSI(mmsiNumber);
                            bindMMSI(Access.WRITE);
                            // Completes a closed-loop choice deferred by the operating-mode
                            // dialog. Its flags were staged in the same helper, so this write has
                            // already carried them.
                            bindOperatingModeAfterMmsi();
                        }
                        catch (final Exception e)
                        {
                            // if this exception happens, the view doesn't know how to handle things
                            throw new RuntimeException(e);
                        }
                    };
                    // Sends everything staged in the helper, including any deferred operating-mode
                    // flags.
                    mWriteNFCDataListener.updateNfcFields(mNfcMemoryUpdaterHelper, new UpdateNFCMemoryResponse(action));
                },
                (final View cancelClickedView) ->
            {
                // A cancel only matters while a closed-loop choice is waiting. In that case the
                // two flag entries are removed from the pending map and the memory bytes are
                // copied back from the snapshot taken before staging.
                if (mOperatingModeAfterMmsi != null)
                {
                    final PassiveMemoryDataHelper staged = mNfcMemoryUpdaterHelper.getPassiveMemoryDataHelper();
                    staged.getUpdateNFCMemory().getDataMap().remove(mMemoryProvider.getZeroBasedMemoryLocation("updateProdFlags"));
                    staged.getUpdateNFCMemory().getDataMap().remove(mMemoryProvider.getZeroBasedMemoryLocation("updateStdConfigFlags"));
                    // Copies into the helper's existing array instead of replacing it, so the
                    // restored bytes are the ones the helper writes later.
                    System.arraycopy(mMemoryBeforeOperatingMode, 0, staged.getNewData(), 0, mMemoryBeforeOperatingMode.length);
                    mOperatingModeAfterMmsi = null;
                }
            },
                (final View clearClickedView) ->
                {
                    // Add 4 byte data to a zero based memory registers
                    mNfcMemoryUpdaterHelper
                        .getPassiveMemoryDataHelper()
                        .addData("00000000", mMemoryProvider.getZeroBasedMemoryLocation("updateMmsi"));

                    final DelayedAction action = () ->
                    {
                        try
                        {
                            mBeaconDatabase.setNfcUpdateMMSI(0);
                            bindMMSI(Access.WRITE);
                            // Clearing also completes a pending closed-loop choice, so the mode is
                            // shown even though the MMSI is now 0.
                            bindOperatingModeAfterMmsi();
                        }
                        catch (final Exception e)
                        {
                            // if this exception happens, the view doesn't know how to handle things
                            throw new RuntimeException(e);
                        }
                    };
                    mWriteNFCDataListener.updateNfcFields(mNfcMemoryUpdaterHelper, new UpdateNFCMemoryResponse(action));
                } /* Clear Button Clicked */
            );
        }
    }

    /**
     * Shows the operating mode that waited for the MMSI, once the MMSI write has carried its flags.
     */
    private void bindOperatingModeAfterMmsi() throws Exception
    {
        // Does nothing unless the operating-mode dialog deferred closed loop. Clearing the field
        // afterwards stops a later MMSI write from showing the mode again.
        if (mOperatingModeAfterMmsi != null)
        {
            bindOperatingMode(mOperatingModeAfterMmsi);
            mOperatingModeAfterMmsi = null;
        }
    }

    private void setMMSIHelpText(final String helpText)
    {
        mMMSIHelpText = helpText;
    }

    private String getMMSIHelpText()
    {
        return mMMSIHelpText;
    }

    @Override
    public void onCountryMID(String mmssiPreamble)
    {
        // Stores the country prefix and reopens whichever dialog asked for it.
        setMMSIPrePend(mmssiPreamble);
    }

    // Will show either MMSI or Group MMSI, depending on what's been clicked.
    private void setMMSIPrePend(String preamblemmsi)
    {
        // Set before reopening, because both dialogs check mmsiPreamble and would request a
        // location again if it were still null.
        mmsiPreamble = preamblemmsi;
        if (showMMSIAfterLocationReceived)
        {
            showMMSIDialog();
        }
        else
        {
            // The group MMSI branch is the default: any prefix that arrives without an MMSI
            // request re-clicks the group button.
            mEditGroupMMSIButton.callOnClick();
        }
    }

    @Override
    public void bindBattery(final Access access)
    {
        // The battery views are looked up on each call instead of being kept in fields.
        final TextView mBatteryContent = rootView.findViewById(R.id.BatteryContent);
        final LinearLayout mBatteryLayout = rootView.findViewById(R.id.BatteryLayout);

        if ( access == Access.DENIED)
        {
            hideView(mBatteryLayout);
        }
        else
        {
            try
            {
                // The edit button is shown only to users holding the battery-replacement role, and
                // hidden for all other users.
                if (mUserRoles.contains(UserLevel.BATTERY_REPLACEMENT))
                {
                    rootView.findViewById(R.id.editBatteryButton).setVisibility(View.VISIBLE);
                }
                else
                {
                    rootView.findViewById(R.id.editBatteryButton).setVisibility(View.GONE);
                }

                try
                {
                    // Check for both battery month and year from both storage locations
                    final int batteryUpdateMonth = mBeaconDatabase.getUpdateBattExpMonth();
                    final int batteryUpdateYear = mBeaconDatabase.getUpdateBattExpYear();
                    final int batteryStoredMonth = mBeaconDatabase.getBatteryMonth();
                    final int batteryStoredYear = mBeaconDatabase.getBatteryYear();

                    // A pending update is detected by its month alone, and a stored value by its
                    // stored month being non-zero. For example, a pending 3/27 is shown as "3 /
                    // 27".
                    if (batteryUpdateMonth != NFC_UPDATE_NOT_SET)
                    {
                        mBatteryContent.setText(String.format("%d / %d", batteryUpdateMonth, batteryUpdateYear));
                    }
                    else if (batteryStoredMonth != NVM_NOT_SET)
                    {
                        mBatteryContent.setText(String.format("%d / %d", batteryStoredMonth, batteryStoredYear));
                    }
                    else
                    {
                        mBatteryContent.setText(EMPTY);
                    }
                    showView(mBatteryLayout);
                }
                catch (final Exception ex)
                {
                    // A failed read hides the row. The outer catch does the same if the role check
                    // fails.
                    hideView(mBatteryLayout);
                    ex.printStackTrace();
                }
            }
            catch (final Exception ex)
            {
                hideView(mBatteryLayout);
                ex.printStackTrace();
            }
        }
    }

    @Override
    public boolean handleBackPressed()
    {
        // True only after the constructor found corruption, keeping the user on this screen until
        // it is restored.
        return mPreventBackButtonPresses;
    }
}
