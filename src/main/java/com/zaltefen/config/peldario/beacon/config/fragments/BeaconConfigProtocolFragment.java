/*
 * Drives the beacon-configuration step where the user picks a beacon type, a location protocol and
 * an identifier type. Data arrives from an activity-scoped SharedBeaconConfigViewModel through
 * four observers that are attached in onResume and detached in onPause. Country options trigger
 * resetInterface, and splitProtocols then checks a segmented-control button. That fires
 * onCheckedChanged, which fills the protocol spinner, then the identifier spinner, and then calls
 * selectDefault. A Message46 whose MID matches the country instead routes through
 * selectMessageProtocol, which moves the spinners to match the beacon's reported protocol. Every
 * choice is reported through mListener, and mDialog keeps at most one dialog open at a time.
 */
package com.zaltefen.config.peldario.beacon.config.fragments;

import EvmeMex.beacon.configuration.CountryOptions;
import EvmeMex.beacon.configuration.ProtocolManager;
import EvmeMex.oceanprotocol.configurations.BeaconConfiguration;
import EvmeMex.oceanprotocol.configurations.GeneralBeaconConfiguration;
import EvmeMex.oceanprotocol.factories.OceanProtocolIdentifier;
import EvmeMex.oceanprotocol.parser.helpers.BeaconTypeEnum;
import EvmeMex.oceanprotocol.parser.helpers.Product;
import EvmeMex.oceanprotocol.parser.messages.Message46;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import cl.jesualex.stooltip.Tooltip;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.beacon.config.SharedBeaconConfigViewModel;
import com.zaltefen.config.peldario.beacon.config.StepProceeder;
import com.zaltefen.config.peldario.helpers.DialogHelpers;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class BeaconConfigProtocolFragment extends BaseBeaconConfigFragment implements AdapterView.OnItemSelectedListener, StepProceeder, RadioGroup.OnCheckedChangeListener {

    //region Member Variables
    private Spinner mSpinnerLocProtocol;
    /**
     * Holds identifier types for the chosen protocol; its entries are rebuilt each time the
     * protocol changes.
     */
    private Spinner mSpinnerIdentifierType;
    /**
     * Open dialog, or null; each creation site checks it first and every dialog handler clears it,
     * so overlapping errors show only one dialog.
     */
    private LovelyStandardDialog mDialog;
    /**
     * The three beacon-type buttons are enabled only when the protocol manager has at least one
     * protocol for that type.
     */
    RadioButton radioButtonEPIRB;
    RadioButton radioButtonELT;
    RadioButton radioButtonPLB;
    /**
     * Rebuilt by splitProtocols from the valid protocols; each per-type map goes from location
     * protocol name to its identifier names.
     */
    private ProtocolManager mProtocolManager;
    private CountryOptions mCountryOptions;
    /**
     * Product protocol list from the view model, kept only to feed
     * CountryOptions.getValidProtocols.
     */
    private ArrayList<String> mProductProtocols;
    /**
     * Configuration object delivered by the model; onCheckedChanged sets its beacon type in place.
     */
    private GeneralBeaconConfiguration mCurrentBeaconConfiguration;
    /**
     * Indices into a "protocol;identifier" string, so "RLS;MMSI" splits into "RLS" at PROTOCOL and
     * "MMSI" at IDENTIFIER.
     */
    private final int PROTOCOL = 0, IDENTIFIER = 1;
    private TextView mFilterBeaconProtocolsText;
    /**
     * Segmented control holding the EPIRB, ELT and PLB buttons; checking one of them fires
     * onCheckedChanged.
     */
    private SegmentedGroup mUnitsControl;
    private LinearLayout mFilterBeaconProtocolsLayout;
    private Tooltip mTooltip;

    /**
     * Taken from the activity scope so that every configuration step shares the same LiveData
     * values.
     */
    SharedBeaconConfigViewModel mModel;
    //endregion

    //region Life-Cycle Overrides
    public static BeaconConfigProtocolFragment newInstance() {
        return new BeaconConfigProtocolFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_configure_beacon_protocol, container, false);
        mSpinnerLocProtocol = view.findViewById(R.id.spinner_loc_protocol);
        mSpinnerIdentifierType = view.findViewById(R.id.spinner_message);
        mFilterBeaconProtocolsText = view.findViewById(R.id.treatBeaconText);
        mFilterBeaconProtocolsLayout = view.findViewById(R.id.filterBeaconProtocolsLayout);
        radioButtonEPIRB = view.findViewById(R.id.epirbswitch);
        radioButtonELT = view.findViewById(R.id.eltswitch);
        radioButtonPLB = view.findViewById(R.id.plbswitch);

        mSpinnerLocProtocol.setOnItemSelectedListener(this);
        mSpinnerIdentifierType.setOnItemSelectedListener(this);

        mUnitsControl = view.findViewById(R.id.SegmentedControl);
        mUnitsControl.setOnCheckedChangeListener(this);

        // Tied to requireActivity() rather than the fragment, so the model outlives this step and
        // keeps values chosen earlier.
        mModel = new ViewModelProvider(requireActivity()).get(SharedBeaconConfigViewModel.class);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Observers are detached while paused so that model updates cannot drive spinners or
        // dialogs of a fragment that is not in front.
        mModel.getConfiguration().removeObserver(mBeaconConfigObserver);
        mModel.getProductProtocols().removeObserver(mProductProtocolsObserver);
        mModel.getCountryConfigurationOptions().removeObserver(mCountryConfigObserver);
        mModel.getMessage46().removeObserver(mMessage46Observer);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The order matters: the country-options observer calls resetInterface, which reads the
        // configuration and product protocols, so those two observers are attached first.
        mModel.getConfiguration().observe(getViewLifecycleOwner(), mBeaconConfigObserver);
        mModel.getProductProtocols().observe(getViewLifecycleOwner(), mProductProtocolsObserver);
        mModel.getCountryConfigurationOptions().observe(getViewLifecycleOwner(), mCountryConfigObserver);
        // Message46 is observed last because its handler compares against mCountryOptions and may
        // call selectDefault, which needs all the other state.
        mModel.getMessage46().observe(getViewLifecycleOwner(), mMessage46Observer);
    }
    //endregion

    private void selectDefault(boolean forceDefaultIfInvalid) {
        // The list is filtered twice: first by country options, product protocols and product,
        // then by beacon type and product. Each entry has the "protocol;identifier" form that
        // assignDefaultValues splits.
        ArrayList<String> validProtocols = CountryOptions.getValidProtocols(CountryOptions.getValidProtocols(mCountryOptions, mProductProtocols, mCurrentBeaconConfiguration.getProduct()), mCurrentBeaconConfiguration.getBeaconType(), mCurrentBeaconConfiguration.getProduct());

        // The country's preferred protocols, in the order they should be tried for the default.
        ArrayList<String> protocolOrder = CountryOptions.orderProtocols(mCountryOptions.programming.getPreferredProtocols());

        //Select first protocol in preferred order list that is valid.
        String moveTo = null;
        // When not forcing and the current protocol label is not in the valid list, the current
        // pair is only checked and reported through onMessageTypeSelected(-1) instead of being
        // replaced. In all other cases a default is chosen.
        if(!forceDefaultIfInvalid && !validProtocols.contains(mSpinnerLocProtocol.getSelectedItem().toString())) {
            onMessageTypeSelected(-1);
        } else {
            // The first preferred entry found in the valid list wins. For example, with
            // preferences [A, B] and valid entries [B, C], B is chosen.
            if (!protocolOrder.isEmpty()) {
                for (String protocol : protocolOrder) {
                    if (validProtocols.contains(protocol)) {
                        moveTo = protocol;
                        break;
                    }
                }
            }

            //If no preferred protocol is valid, select the first valid one.
            if (moveTo == null && !validProtocols.isEmpty()) {
                moveTo = validProtocols.get(0);
            }

            // Only when the valid list is empty is there nothing to select. The user is then sent
            // out of the whole flow by popping the back stack up to and including the
            // "BEACONCONFIG" entry.
            if (moveTo != null) {
                assignDefaultValues(moveTo);
            } else if (mDialog == null) {
                mDialog = DialogHelpers.createDialogWithPositiveListener(
                        getContext(),
                        R.string.error,
                        getString(R.string.no_valid_protocols_or_identifers),
                        view -> {
                            mDialog = null;
                            getActivity().getSupportFragmentManager().popBackStackImmediate("BEACONCONFIG", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        });

                mDialog.show();

            }
        }
    }

    /**
     * Expects a "protocol;identifier" string with at least one ';', otherwise indexing IDENTIFIER
     * fails. Nothing happens if the protocol label is not in the current protocol adapter.
     */
    public void assignDefaultValues(String moveTo) {
        String[] protocols = moveTo.split(";");


        // The cast holds because populateProtocolData always installs an ArrayAdapter<String> on
        // this spinner.
        int selectedPosition = ((ArrayAdapter<String>)mSpinnerLocProtocol.getAdapter()).getPosition(protocols[PROTOCOL]);

        if (selectedPosition != AdapterView.INVALID_POSITION) {

            // The identifier cannot be selected yet, because the identifier adapter is only
            // rebuilt once the protocol selection callback runs onProtocolSelected.
            final String finalIdentifierType = protocols[IDENTIFIER];

            //Temporary listener that selects the identifier once the protocol is applied,
            //then restores this fragment as the listener.
            mSpinnerLocProtocol.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Rebuilds the identifier list for the newly applied protocol before searching
                    // it for the wanted identifier.
                    onProtocolSelected(position);
                    int pos = ((ArrayAdapter<String>)mSpinnerIdentifierType.getAdapter()).getPosition(finalIdentifierType);
                    mSpinnerIdentifierType.setSelection(pos);

                    // Restores the normal listener so that later user choices follow the usual
                    // onItemSelected path.
                    mSpinnerLocProtocol.setOnItemSelectedListener(BeaconConfigProtocolFragment.this);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            mSpinnerLocProtocol.setSelection(selectedPosition);

        }
    }

    //region UI Element Event Handlers
    private void selectMessageProtocol(int messageProtocol) {
        // Maps the protocol value reported by the beacon to spinner labels. identifierType starts
        // as "Aircraft Operator", and the air-operator cases keep that value because they never
        // assign one.
        OceanProtocolIdentifier oceanProtocolIdentifier = OceanProtocolIdentifier.fromValue(messageProtocol);

        int locSelection = -1;
        String identifierType = "Aircraft Operator";
        switch (oceanProtocolIdentifier) {
            case UNKNOWN:
                // An unknown protocol rebuilds the UI and forces a default. locSelection stays -1,
                // so the warning dialog below is still shown.
                resetInterface();
                selectDefault(true);
                locSelection = -1;
                identifierType = null;
                break;
            case STD_LOC_MMSI:
            case STD_LOC_MMSI_BEACON_NO:
                locSelection = ((ArrayAdapter<String>)mSpinnerLocProtocol.getAdapter()).getPosition("Standard");
                identifierType = "MMSI";
                break;
            case STD_LOC_AIR_OPERATOR:
                // A PLB product carrying an aviation protocol is shown as an ELT. Checking the
                // button fires onCheckedChanged, which loads the ELT protocol list before the
                // position lookup below searches it.
                if (mCurrentBeaconConfiguration.getProduct() == Product.PLB) {
                    radioButtonELT.setChecked(true);
                }
                locSelection = ((ArrayAdapter<String>)mSpinnerLocProtocol.getAdapter()).getPosition("Standard");
                break;
            case STD_LOC_AIR_ADDRESS:
                if (mCurrentBeaconConfiguration.getProduct() == Product.PLB) {
                    radioButtonELT.setChecked(true);
                }
                locSelection = ((ArrayAdapter<String>)mSpinnerLocProtocol.getAdapter()).getPosition("Standard");
                identifierType = "Aircraft Address";
                break;
            case STD_LOC_ELT_SERIAL:
                if (mCurrentBeaconConfiguration.getProduct() == Product.PLB) {
                    radioButtonELT.setChecked(true);
                }
                locSelection = ((ArrayAdapter<String>)mSpinnerLocProtocol.getAdapter()).getPosition("Standard");
                identifierType = "Serial Number";
                break;
            case STD_LOC_PLB_SERIAL:
            case STD_LOC_EPIRB_SERIAL:
                locSelection = ((ArrayAdapter<String>)mSpinnerLocProtocol.getAdapter()).getPosition("Standard");
                identifierType = "Serial Number";
                break;
            case RLS_LOC_EPIRB_MMSI:
            case RLS_LOC_2ND_EPIRB_MMSI:
                // A PLB product carrying an EPIRB RLS protocol is shown as an EPIRB, so the EPIRB
                // protocol list is loaded first.
                if (mCurrentBeaconConfiguration.getProduct() == Product.PLB) {
                    radioButtonEPIRB.setChecked(true);
                }
                locSelection = ((ArrayAdapter<String>)mSpinnerLocProtocol.getAdapter()).getPosition("RLS");
                identifierType = "MMSI";
                break;
            case RLS_LOC_PLB_MMSI:
                locSelection = ((ArrayAdapter<String>)mSpinnerLocProtocol.getAdapter()).getPosition("RLS");
                identifierType = "MMSI";
                break;
            case RLS_LOC_EPIRB_SERIAL:
            case RLS_LOC_PLB_SERIAL:
            case RLS_LOC_ELT_SERIAL:
                locSelection = ((ArrayAdapter<String>)mSpinnerLocProtocol.getAdapter()).getPosition("RLS");
                identifierType = "Serial Number";
                break;
            case RLS_LOC_EPIRB_NRN_SERIAL:
            case RLS_LOC_PLB_NRN_SERIAL:
                locSelection = ((ArrayAdapter<String>)mSpinnerLocProtocol.getAdapter()).getPosition("RLS");
                identifierType = "NRN";
                // For NRN the interface is reset and a default is forced, and afterwards the
                // RLS/NRN pair computed above is still applied through the temporary listener.
                resetInterface();
                selectDefault(true);
                break;
            case USER_LOC_EPIRB_FLOAT_FREE:
            case USER_EPIRB_FLOAT_FREE:
            case USER_EPIRB_NON_FLOAT_FREE:
            case USER_LOC_ELT_SERIAL:
            case USER_ELT_SERIAL:
            case USER_LOC_PLB_SERIAL:
            case USER_PLB_SERIAL:
                locSelection = ((ArrayAdapter<String>) mSpinnerLocProtocol.getAdapter()).getPosition("User");
                identifierType = "Serial Number";
                break;
            case USER_LOC_EPIRB_NON_FLOAT_FREE:
                locSelection = ((ArrayAdapter<String>) mSpinnerLocProtocol.getAdapter()).getPosition("User");
                // With a null identifier the adapter lookup inside the temporary listener gives
                // -1, so no particular identifier is matched.
                identifierType = null;
                break;
            case USER_LOC_MARITIME_MMSI:
            case USER_MARITIME_MMSI:
                locSelection = ((ArrayAdapter<String>) mSpinnerLocProtocol.getAdapter()).getPosition("User");
                identifierType = "MMSI";
                break;
            case USER_LOC_CALLSIGN:
            case USER_LOC_MARITIME_CALLSIGN:
            case USER_MARITIME_CALLSIGN:
            case USER_CALLSIGN:
                locSelection = ((ArrayAdapter<String>) mSpinnerLocProtocol.getAdapter()).getPosition("User");
                identifierType = "Callsign";
                break;
            case USER_LOC_ELT_AIR_OPERATOR:
            case USER_ELT_AIR_OPERATOR:
                locSelection = ((ArrayAdapter<String>) mSpinnerLocProtocol.getAdapter()).getPosition("User");
                break;
            case USER_AVIATION:
            case USER_LOC_AVIATION:
                locSelection = ((ArrayAdapter<String>) mSpinnerLocProtocol.getAdapter()).getPosition("User");
                identifierType = "Aircraft Registration Marking";
                break;
            case USER_ELT_AIR_ADDRESS:
            case USER_LOC_ELT_AIR_ADDRESS:
                locSelection = ((ArrayAdapter<String>) mSpinnerLocProtocol.getAdapter()).getPosition("User");
                identifierType = "Aircraft Address";
                break;
            case NAT_LOC_EPIRB:
            case NAT_LOC_PLB:
            case NAT_LOC_ELT:
                locSelection = ((ArrayAdapter<String>) mSpinnerLocProtocol.getAdapter()).getPosition("National");
                identifierType = "National ID";
                break;
            // Any value not listed above behaves like UNKNOWN: the UI is reset, a default is
            // forced, and the warning is shown.
            default:
                locSelection = -1;
                identifierType = null;
                resetInterface();
                selectDefault(true);
                break;
        }

        // locSelection is also -1 when the label (for example "RLS") is missing from the adapter
        // for the checked beacon type. In that case the beacon's state cannot be shown and the
        // warning dialog appears.
        if(locSelection != -1 ) {

            final String finalIdentifierType = identifierType;
            //Temporary listener that selects the identifier once the protocol is applied,
            //then restores this fragment as the listener.
            mSpinnerLocProtocol.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    onProtocolSelected(position);
                    int pos = ((ArrayAdapter<String>)mSpinnerIdentifierType.getAdapter()).getPosition(finalIdentifierType);
                    mSpinnerIdentifierType.setSelection(pos);

                    mSpinnerLocProtocol.setOnItemSelectedListener(BeaconConfigProtocolFragment.this);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            mSpinnerLocProtocol.setSelection(locSelection);
        }
        else if (mDialog == null) {
            // The first handler resets the UI and forces a default; the second only closes the
            // dialog, which leaves the spinners where they are.
            mDialog = DialogHelpers.createMessageDialog(
                    getContext(),
                    R.string.warning,
                    getString(R.string.cant_setup_ui_to_state_of_beacon),
                    view -> {
                        mDialog = null;
                        resetInterface();
                        selectDefault(true);
                    },
                    view -> mDialog = null);

            mDialog.show();
        }
    }

    private String getWarningForConfiguration(String mLocProtocol, String mIdentifier) {
        // The protocol and identifier fill the template's placeholders in that order.
        String warning = getResources().getString(R.string.warning_template) ;
        return String.format(warning, mLocProtocol, mIdentifier);
    }

    private void resetInterface() {
        // splitProtocols needs mCountryOptions, mProductProtocols and mCurrentBeaconConfiguration
        // to be non-null, which the observer order in onResume provides.
        splitProtocols();

        // Before any adapter is installed, both selected items are null, so nothing is reported.
        if(mSpinnerLocProtocol.getSelectedItem() != null && mSpinnerIdentifierType.getSelectedItem() != null) {
            mListener.onSetIdentifier(CountryOptions.mapMessageTypeSelectionToEnumeration(mSpinnerIdentifierType.getSelectedItem().toString()));
            mListener.onSetLocationProtocol(CountryOptions.mapLocationProtocolSelectionToEnumeration(mSpinnerLocProtocol.getSelectedItem().toString()));
        }
    }
    //endregion

    //region Helper Methods
    private void splitProtocols() {
        // Only the country and product filter is applied here; filtering by beacon type happens
        // later in selectDefault.
        ArrayList<String> validProtocols = CountryOptions.getValidProtocols(mCountryOptions, mProductProtocols, mCurrentBeaconConfiguration.getProduct());
        mProtocolManager = new ProtocolManager(validProtocols, mCurrentBeaconConfiguration.getProduct());

        radioButtonEPIRB.setEnabled(false);
        radioButtonELT.setEnabled(false);
        radioButtonPLB.setEnabled(false);

        radioButtonEPIRB.setEnabled(!mProtocolManager.getEPIRBProtocols().isEmpty());
        radioButtonELT.setEnabled(!mProtocolManager.getELTProtocols().isEmpty());
        radioButtonPLB.setEnabled(!mProtocolManager.getPLBProtocols().isEmpty());

        // Counts the enabled beacon types so that a single available type can be checked without
        // any product preference.
        int totalProtocols = 0;
        if(radioButtonEPIRB.isEnabled()){
            totalProtocols++;
        }

        if(radioButtonELT.isEnabled()){
            totalProtocols++;
        }

        if(radioButtonPLB.isEnabled()) {
            totalProtocols++;
        }

        // With no type available, the dialog cannot be cancelled, and its only action hands
        // control to mListener with onFragmentButtonPressed(6).
        if (!radioButtonEPIRB.isEnabled() && !radioButtonELT.isEnabled() && !radioButtonPLB.isEnabled()) {
            if (mDialog == null) {
                mDialog = DialogHelpers.createDialogWithPositiveListener(
                        getContext(),
                        R.string.error,
                        getString(R.string.no_valid_product_protocols),
                        view -> {
                            mDialog = null;
                            mListener.onFragmentButtonPressed(6);
                        });

                mDialog.setCancelable(false);
                mDialog.show();

            }
        } else if(totalProtocols == 1){
            if(radioButtonEPIRB.isEnabled()){
                mUnitsControl.check(R.id.epirbswitch);
            } else if(radioButtonELT.isEnabled()){
                mUnitsControl.check(R.id.eltswitch);
            } else {
                mUnitsControl.check(R.id.plbswitch);
            }
        }else if(mCurrentBeaconConfiguration.getProduct() == Product.PLB){
            if(radioButtonPLB.isEnabled()){
                mUnitsControl.check(R.id.plbswitch);
            } else if(radioButtonEPIRB.isEnabled()){
                mUnitsControl.check(R.id.epirbswitch);
            } else {
                mUnitsControl.check(R.id.eltswitch);
            }
        } else if(mCurrentBeaconConfiguration.getProduct() == Product.EPIRB){
            if(radioButtonEPIRB.isEnabled()){
                mUnitsControl.check(R.id.epirbswitch);
            } else if(radioButtonPLB.isEnabled()){
                mUnitsControl.check(R.id.plbswitch);
            } else {
                mUnitsControl.check(R.id.eltswitch);
            }
        } else if(mCurrentBeaconConfiguration.getProduct() == Product.ELT){
            if(radioButtonELT.isEnabled()){
                mUnitsControl.check(R.id.eltswitch);
            } else if(radioButtonPLB.isEnabled()){
                mUnitsControl.check(R.id.plbswitch);
            } else {
                mUnitsControl.check(R.id.epirbswitch);
            }
        }
    }

    private void onProtocolSelected(int view) {
        // The position argument is ignored; the label is read from the spinner itself.
        mListener.onSetLocationProtocol(CountryOptions.mapLocationProtocolSelectionToEnumeration(mSpinnerLocProtocol.getSelectedItem().toString()));
        // Passes false, so selectDefault only validates the current pair and does not replace the
        // user's protocol.
        populateIdentifierData(mUnitsControl.getCheckedRadioButtonId(),false);
    }

    private void onMessageTypeSelected(int view) {
        // An invalid pair shows a warning that offers a reset, but the identifier below is
        // reported to mListener either way.
        if(!mCountryOptions.isConfigurationValid(mSpinnerLocProtocol.getSelectedItem().toString(), mSpinnerIdentifierType.getSelectedItem().toString())) {
            String warning = getWarningForConfiguration(mSpinnerLocProtocol.getSelectedItem().toString(), mSpinnerIdentifierType.getSelectedItem().toString());
            if(mDialog == null) {
                mDialog = DialogHelpers.createMessageDialog(
                        getContext(),
                        R.string.warning,
                        warning,
                        view1 -> {
                            mDialog = null;
                            resetInterface();
                            selectDefault(true);
                        },
                        view1 -> mDialog = null);

                mDialog.show();
            }
        }
        mListener.onSetIdentifier(CountryOptions.mapMessageTypeSelectionToEnumeration(mSpinnerIdentifierType.getSelectedItem().toString()));
    }
    //endregion

    //region StepProceeder Interface Implementation
    @Override
    public boolean canProceed() {
        // This step never blocks moving on.
        return true;
    }
    //endregion

    //region AdapterView.OnItemSelectedListener Interface Implementation
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Both spinners share this listener, so the source is told apart by view id.
        if (parent.getId() == mSpinnerLocProtocol.getId()) {
            onProtocolSelected(position);
        } else if (parent.getId() == mSpinnerIdentifierType.getId()) {
            onMessageTypeSelected(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    //endregion

    //region RadioGroup.OnCheckedChange Interface Implementation
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A checked button that is disabled leaves the lists alone. Either way, the
        // configuration's current beacon type is still reported below.
        if(checkedId == R.id.plbswitch && radioButtonPLB.isEnabled()) {
            mFilterBeaconProtocolsText.setText(String.format(getResources().getString(R.string.treat_beacon_as), getResources().getString(R.string.plb)));
            // Changes the shared configuration object in place, and this also changes the filter
            // that selectDefault applies next.
            mCurrentBeaconConfiguration.setBeaconType(BeaconTypeEnum.PLB);
            // Passes true, so a default protocol and identifier pair is forced for the new beacon
            // type.
            populateProtocolData(checkedId, true);
        } else if(checkedId == R.id.epirbswitch && radioButtonEPIRB.isEnabled()) {
            mFilterBeaconProtocolsText.setText(String.format(getResources().getString(R.string.treat_beacon_as), getResources().getString(R.string.epirb)));
            mCurrentBeaconConfiguration.setBeaconType(BeaconTypeEnum.EPIRB);
            populateProtocolData(checkedId, true);
        } else if(checkedId == R.id.eltswitch && radioButtonELT.isEnabled()) {
            mFilterBeaconProtocolsText.setText(String.format(getResources().getString(R.string.treat_beacon_as), getResources().getString(R.string.elt)));
            mCurrentBeaconConfiguration.setBeaconType(BeaconTypeEnum.ELT);
            populateProtocolData(checkedId, true);
        }
        mListener.onSetBeaconType(mCurrentBeaconConfiguration.getBeaconType());
    }

    private void populateProtocolData(int checkedId, boolean shouldAutoSelect){
        // Keys go through a HashSet, and building the ArrayList from it gives no fixed order, so
        // spinner order is not sorted.
        Set<String> locationProtocols = new HashSet<>();

        if(checkedId == R.id.plbswitch){
            locationProtocols.addAll(mProtocolManager.getPLBProtocols().keySet());
            ArrayAdapter<String> locProtocolAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item_large, new ArrayList<String>(locationProtocols));
            mSpinnerLocProtocol.setAdapter(locProtocolAdapter);
        } else if(checkedId == R.id.epirbswitch){
            locationProtocols.addAll(mProtocolManager.getEPIRBProtocols().keySet());
            ArrayAdapter<String> locProtocolAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item_large, new ArrayList<String>(locationProtocols));
            mSpinnerLocProtocol.setAdapter(locProtocolAdapter);
        } else if (checkedId == R.id.eltswitch){
            locationProtocols.addAll(mProtocolManager.getELTProtocols().keySet());
            ArrayAdapter<String> locProtocolAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item_large, new ArrayList<String>(locationProtocols));
            mSpinnerLocProtocol.setAdapter(locProtocolAdapter);
        }

        // The identifier listener is detached while the protocol is reset to position 0, so that
        // getSelectedItem returns an item from the new list before any identifier callback runs.
        mSpinnerIdentifierType.setOnItemSelectedListener(null);
        mSpinnerLocProtocol.setSelection(0,false);
        mSpinnerIdentifierType.setOnItemSelectedListener(this);

        // Reads the protocol selected just above, so the identifier list must be built after
        // setSelection(0,false).
        populateIdentifierData(checkedId, shouldAutoSelect);
    }

    private void populateIdentifierData(int checkedId, boolean shouldAutoSelect){
        Set<String> identifierTypes = new HashSet<>();

        if(checkedId == R.id.plbswitch){
            // The selected protocol always comes from this map's own key set, so get finds an
            // entry. An unchecked control leaves the list empty.
            identifierTypes.addAll(mProtocolManager.getPLBProtocols().get(mSpinnerLocProtocol.getSelectedItem().toString()));
        } else if(checkedId == R.id.epirbswitch){
            identifierTypes.addAll(mProtocolManager.getEPIRBProtocols().get(mSpinnerLocProtocol.getSelectedItem().toString()));
        } else if(checkedId == R.id.eltswitch){
            identifierTypes.addAll(mProtocolManager.getELTProtocols().get(mSpinnerLocProtocol.getSelectedItem().toString()));
        }

        ArrayAdapter<String> locIdentifierAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item_large, new ArrayList<>(identifierTypes));
        mSpinnerIdentifierType.setAdapter(locIdentifierAdapter);

        // Selecting the first identifier without the listener attached avoids a validity warning
        // for a pair that selectDefault is about to replace.
        mSpinnerIdentifierType.setOnItemSelectedListener(null);
        mSpinnerIdentifierType.setSelection(0,false);
        mSpinnerIdentifierType.setOnItemSelectedListener(BeaconConfigProtocolFragment.this);

        // Runs last, because selectDefault reads both spinners and the protocol manager that were
        // just rebuilt.
        selectDefault(shouldAutoSelect);
    }
    //endregion

    private final Observer<GeneralBeaconConfiguration> mBeaconConfigObserver = new Observer<GeneralBeaconConfiguration>() {
        @Override
        public void onChanged(GeneralBeaconConfiguration generalBeaconConfiguration) {
            // Only stored here; the lists are rebuilt later, when country options arrive.
            mCurrentBeaconConfiguration = generalBeaconConfiguration;

            // EPIRB3 devices hide the beacon-type control and its label, so the user cannot change
            // the type on them.
            if(mCurrentBeaconConfiguration.getProductGeneration() == BeaconConfiguration.Model.EPIRB3){
                mUnitsControl.setVisibility(View.GONE);
                mFilterBeaconProtocolsLayout.setVisibility(View.GONE);
            }else{
                mUnitsControl.setVisibility(View.VISIBLE);
                mFilterBeaconProtocolsLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    private final Observer<ArrayList<String>> mProductProtocolsObserver = new Observer<ArrayList<String>>() {
        @Override
        public void onChanged(ArrayList<String> productProtocols) {
            // Stored without rebuilding; splitProtocols uses it on the next resetInterface.
            mProductProtocols = productProtocols;
        }
    };

    private final Observer<CountryOptions> mCountryConfigObserver = new Observer<CountryOptions>() {
        @Override
        public void onChanged(CountryOptions countryOptions) {
            // The arrival of country options is what triggers a full rebuild of the beacon types,
            // protocols and identifiers.
            mCountryOptions = countryOptions;
            resetInterface();
        }
    };

    private final Observer<Message46> mMessage46Observer = new Observer<Message46>() {
        @Override
        public void onChanged(Message46 message46) {
            // getMid() must parse as an integer. A beacon from another country is not mirrored; a
            // default is forced instead.
            if(message46.getMID() == Integer.parseInt(mCountryOptions.getMid())){
                selectMessageProtocol(message46.getMessageProtocol());
            } else {
                selectDefault(true);
            }
        }
    };
}
