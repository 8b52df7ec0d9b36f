/*
 * Collects the identifier values a beacon needs (MMSI, callsign, national or NRN serial, aircraft
 * fields, beacon number, float-free choice) and programs them over NFC. Observers on the shared
 * view model supply the configuration, country options, a read Message 46, registration details
 * and the Message 10 product code. ProcessBeaconConfiguration shows the inputs the identifier
 * needs, and setUpInterface pre-fills them. Pressing program hands the entries to mListener,
 * builds the hex IDs and the Message 45 text, then sends Message 00. Only a 00 reply matching the
 * stored serial queues the product code setter, configuration and Message 32; the 32 reply sets
 * the flag canProceed reads.
 */
package com.zaltefen.config.peldario.beacon.config.fragments;

import EvmeMex.beacon.configuration.CountryOptions;
import EvmeMex.datastructures.beacon.BeaconRegistrationDetails;
import EvmeMex.datastructures.beacon.UpdateNFCMemoryResponse;
import EvmeMex.datastructures.beacon.databasemappings.NfcMemoryUpdaterHelper;
import EvmeMex.oceanprotocol.configurations.BeaconConfiguration;
import EvmeMex.oceanprotocol.configurations.BeaconIdentifier;
import EvmeMex.oceanprotocol.configurations.GeneralBeaconConfiguration;
import EvmeMex.oceanprotocol.factories.Message00Factory;
import EvmeMex.oceanprotocol.factories.Message10Factory;
import EvmeMex.oceanprotocol.factories.Message32Factory;
import EvmeMex.oceanprotocol.factories.Message45Factory;
import EvmeMex.oceanprotocol.factories.OceanProtocolIdentifier;
import EvmeMex.oceanprotocol.parser.MessageParser;
import EvmeMex.oceanprotocol.parser.helpers.BeaconTypeEnum;
import EvmeMex.oceanprotocol.parser.helpers.Product;
import EvmeMex.oceanprotocol.parser.messages.Message10;
import EvmeMex.oceanprotocol.parser.messages.Message46;
import EvmeMex.oceanprotocol.parser.parsers.Message00Parser;
import EvmeMex.oceanprotocol.parser.parsers.MessageGeneralResponseParser;
import EvmeMex.oceanprotocol.parser.structures.MessageTemplate10StandardLocationMMSI;
import EvmeMex.oceanprotocol.parser.structures.MessageTemplate11And15Parser;
import EvmeMex.oceanprotocol.parser.structures.MessageTemplate14StandardLocationAirCraftAddress;
import EvmeMex.oceanprotocol.parser.structures.MessageTemplate16StandardLocationELTAndAirCraftOperatorDesignator;
import EvmeMex.oceanprotocol.parser.structures.MessageTemplate20And21NationalLocationSerial;
import EvmeMex.oceanprotocol.parser.structures.MessageTemplate30Or31Or33UserLocationAndMMSIOrCallsignAndBeaconNumber;
import EvmeMex.oceanprotocol.parser.structures.MessageTemplate32And35UserLocationSerial;
import EvmeMex.oceanprotocol.parser.structures.MessageTemplate34UserLocationAviationAndAircraftRegistrationMarking;
import EvmeMex.oceanprotocol.parser.structures.MessageTemplate36BeaconNumberAndAirAddress;
import EvmeMex.oceanprotocol.parser.structures.MessageTemplate37UserLocationAircraftOperatorDesignator;
import EvmeMex.oceanprotocol.parser.structures.MessageTemplate40UserMMSI;
import EvmeMex.oceanprotocol.parser.structures.MessageTemplate41UserCallsign;
import EvmeMex.oceanprotocol.parser.structures.MessageTemplate42UserSerial;
import EvmeMex.oceanprotocol.parser.structures.MessageTemplate43UserLongCallsign;
import EvmeMex.oceanprotocol.parser.structures.MessageTemplate50RLSMMSI;
import EvmeMex.oceanprotocol.parser.structures.MessageTemplate51RLSSerial;
import EvmeMex.oceanprotocol.parser.structures.MessageTemplateParser;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.beacon.config.NewNfcMessage;
import com.zaltefen.config.peldario.beacon.config.SharedBeaconConfigViewModel;
import com.zaltefen.config.peldario.beacon.config.StepProceeder;
import com.zaltefen.config.peldario.beacon.config.StepProceederResolver;
import com.zaltefen.config.peldario.helpers.DialogHelpers;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fragment allowing configurable user values like mmsi to be filled in and programmed
 *
 * @see BaseBeaconConfigFragment
 * @see StepProceeder
 * @see NewNfcMessage
 */
public class BeaconConfigUserEntryFragment extends BaseBeaconConfigFragment implements StepProceeder, View.OnClickListener, AdapterView.OnItemSelectedListener, NewNfcMessage, CompoundButton.OnCheckedChangeListener {

    //Beacon
    private GeneralBeaconConfiguration mGeneralBeaconConfiguration;
    /**
     * Country options from the view model. They supply the MID for the leading MMSI digits and for
     * the hex and Message 45 builders, and the programming flags for Morse P and TAC. onClick and
     * the NRN branch of ProcessBeaconConfiguration read this field, so it must be set before
     * either runs.
     */
    private CountryOptions mCountryConfigurationOptions;
    /**
     * Message 45 text built in onClick and held here until the beacon answers Message 00 with a
     * matching product name and serial. Only then does onNewNfcMessages queue it for sending.
     */
    private String mConfigurationMessage;
    /**
     * Set when the beacon answers Message 32 and cleared by canProceed, which reads it once. A
     * second call returns false until another 32 reply arrives.
     */
    private boolean mHasBeaconConfigurationBeenWritten;
    /**
     * Registration details from the view model. The hex IDs, product code and category are written
     * into this same object. Its product name and serial are what the Message 00 reply is checked
     * against.
     */
    private BeaconRegistrationDetails mBeaconRegistrationDetails;
    /**
     * Product code as first read from Message 10. The float-free switch maps from this value and
     * not from the last mapped one, so toggling twice returns to it.
     */
    private String mInitialProductCode;
    /**
     * Product code to program. It starts equal to mInitialProductCode and differs only after the
     * switch maps it, and that difference decides whether a Product Code setter is queued.
     */
    private String mNewProductCode;

    //View
    private TextView mProtocolSelectionTitle;
    /**
     * Shows the country MID ahead of the MMSI entry.
     */
    private TextView mMmsiLeading;
    /**
     * Text set by countryConfigObserver to read Morse P enabled or disabled, for PLB products
     * only.
     */
    private TextView mMorsepEnable;
    private EditText mEntryMMSI;
    private EditText mEntryNationalSerial;
    private EditText mEntryCallsign;
    private TextView mTitleMMSI;
    private TextView mTitleCallSign;
    private TextView mTitleNationalSerial;
    private TextView mTitleBeaconNumber;
    private TextView mTitleAdvanced;
    private TextView mTitleMorse;
    private LinearLayout mCallsignLayout;
    private LinearLayout mMmsiLayout;
    private LinearLayout mNationalSerialLayout;
    /**
     * Layout around the beacon number spinner. The number itself is always read from
     * mBeaconNumberSpinner.
     */
    private LinearLayout mBeaconNumber;
    /**
     * Every item is a numeric string, because onItemSelected and onClick both pass the selected
     * item to Integer.parseInt.
     */
    private Spinner mBeaconNumberSpinner;
    private LinearLayout mAdvancedLayout;
    private Button mButtonProgram;

    private LinearLayout mAirOpDesLayout;
    private TextView mTitleAirOpDesSerial;
    private EditText mEntryAirOpDes;

    private LinearLayout mAirCraftAddressLayout;
    private TextView mTitleAirCraftAddress;
    private EditText mEntryAirCraftAddress;

    private LinearLayout mAirSerialLayout;
    private EditText mEntryAirSerial;

    private LinearLayout mAirRegMarkingsLayout;
    private EditText mEntryAirRegMarkings;

    private LinearLayout mNrnLayout;
    private EditText mEntryNrnNumber;
    private EditText mEntryNrnSerialNumber;
    /**
     * Hidden together with mEntryNrnNumber when the country uses TAC; the number field is then
     * filled from the configuration.
     */
    private LinearLayout mNrnNumberLayout;

    private ImageView mHelpIconMmsi;
    private ImageView mHelpIconCallsign;
    private ImageView mHelpIconNationalSerial;
    private ImageView mHelpIconNrn;
    private ImageView mHelpIconNrnNumber;
    private ImageView mHelpIconAirOpDesLayout;
    private ImageView mHelpIconSerialCraftAddress;
    private ImageView mHelpIconAirCraftAddress;
    private ImageView mHelpIconAirCraftRegistration;
    private ImageView mHelpIconBeaconNumber;

    //ViewHolders
    private ArrayAdapter<String> mBeaconNumberListAdapter;
    /**
     * Its listener is attached only after productCodeObserver has applied the initial state, so
     * that first setChecked does not reach onCheckedChanged through the listener.
     */
    private Switch mFloatFreeSwitch;
    /**
     * Visible only for product codes 43, 44, 46 and 47. onNewNfcMessages checks this visibility
     * before queuing a Product Code setter.
     */
    private LinearLayout mFloatFreeLayout;
    private TextView mTitleNrnNumber;



    /**
     * A shared beacon config model
     */
    private SharedBeaconConfigViewModel mModel;


    /**
     * Create a new instance of this fragment
     * @return instance of fragment
     */
    public static BeaconConfigUserEntryFragment newInstance() {
        // Takes no arguments. All data arrives later through the shared view model.
        return new BeaconConfigUserEntryFragment();
    }

    /**
     * On Create
     * @param savedInstanceState Saved instance bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Nothing beyond the base setup happens here; views and the model are bound in
        // onCreateView.
        super.onCreate(savedInstanceState);
    }

    /**
     * Set the layout and the initial views
     * @param inflater instance of inflater
     * @param container instance of container
     * @param savedInstanceState Saved instance bundle
     * @return view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_configure_beacon_user_entry, container, false);
        // Each view is kept in a field because ProcessBeaconConfiguration later switches
        // visibility and onClick reads the text back.
        mProtocolSelectionTitle = v.findViewById(R.id.protocolSelectionTitle);
        mMmsiLayout = v.findViewById(R.id.mmsiLayout);
        mTitleMMSI = v.findViewById(R.id.Title_MMSI);
        mEntryMMSI = v.findViewById(R.id.Entry_MMSI);

        mCallsignLayout = v.findViewById(R.id.callsignLayout);
        mTitleCallSign = v.findViewById(R.id.Title_CallSign);
        mEntryCallsign = v.findViewById(R.id.Entry_callsign);

        mNationalSerialLayout = v.findViewById(R.id.nationalSerialLayout);
        mTitleNationalSerial = v.findViewById(R.id.Title_National_Serial);
        mEntryNationalSerial = v.findViewById(R.id.Entry_national_serial);

        mBeaconNumber = v.findViewById(R.id.beacon_number);
        mTitleBeaconNumber = v.findViewById(R.id.title_beacon_number);
        mBeaconNumberSpinner = v.findViewById(R.id.spinner2);

        mAdvancedLayout = v.findViewById(R.id.advancedLayout);
        mTitleAdvanced = v.findViewById(R.id.title_advanced);
        mTitleMorse = v.findViewById(R.id.title_morse_p);
        mMorsepEnable = v.findViewById(R.id.morse_p_status);

        mButtonProgram = v.findViewById(R.id.button_program);
        mMmsiLeading = v.findViewById(R.id.mmsiLeading);

        mAirOpDesLayout = v.findViewById(R.id.airOpDesLayout);
        mTitleAirOpDesSerial = v.findViewById(R.id.Title_airOpDes_Serial);
        mEntryAirOpDes = v.findViewById(R.id.Entry_airOpDes);

        mAirCraftAddressLayout = v.findViewById(R.id.airCraftAddressLayout);
        mTitleAirCraftAddress = v.findViewById(R.id.Title_airCraftAddress);
        mEntryAirCraftAddress = v.findViewById(R.id.Entry_airCraftAddress);

        mAirSerialLayout = v.findViewById(R.id.airSerialLayout);
        mEntryAirSerial = v.findViewById(R.id.entry_airSerial);

        mAirRegMarkingsLayout = v.findViewById(R.id.airRegMarkingsLayout);
        mEntryAirRegMarkings = v.findViewById(R.id.Entry_airCraftRegistrationMarkings);

        mNrnLayout = v.findViewById(R.id.nrnLayout);
        mEntryNrnNumber = v.findViewById(R.id.entry_nrn_number);
        mEntryNrnSerialNumber = v.findViewById(R.id.Entry_nrn_serial_number);
        mNrnNumberLayout = v.findViewById(R.id.nrn_number_layout);

        mFloatFreeLayout = v.findViewById(R.id.floatFreeLayout);
        mFloatFreeSwitch = v.findViewById(R.id.floatFreeSwitch);

        // The fragment itself handles the program button, and showReasonAndResolve reuses that
        // same handler for its retry.
        mButtonProgram.setOnClickListener(this);

        mHelpIconMmsi = v.findViewById(R.id.helpIconmmsi);
        mHelpIconCallsign = v.findViewById(R.id.helpIconCallsign);
        mHelpIconNationalSerial = v.findViewById(R.id.helpIconNationalSerial);
        mHelpIconNrn = v.findViewById(R.id.helpIconNrnLayout);
        mHelpIconNrnNumber = v.findViewById(R.id.helpIconNrnNumber);
        mHelpIconAirOpDesLayout = v.findViewById(R.id.helpIconairOpDesLayout);
        mHelpIconSerialCraftAddress = v.findViewById(R.id.helpIconSerialCraftAddress);
        mHelpIconAirCraftAddress = v.findViewById(R.id.helpIconairCraftAddress);
        mHelpIconAirCraftRegistration = v.findViewById(R.id.helpIconairCraftRegistration);
        mHelpIconBeaconNumber = v.findViewById(R.id.helpIconBeaconNumber);

        mEntryMMSI.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // The check runs only at exactly six characters, and it only warns. The text stays
                // as typed, and onClick still sends it.
                if(text.length() == 6){
                    // Matches six identical digits or the two straight runs, for example 555555 or
                    // 654321.
                    Pattern invalidSequences = Pattern.compile("^(?:1{6}|2{6}|3{6}|4{6}|5{6}|6{6}|7{6}|8{6}|9{6}|0{6}|123456|654321)$");
                    // Matches two runs of three, for example 111222: one digit three times, then a
                    // digit three times.
                    Pattern repeatingPairs = Pattern.compile("^(\\d)\\1{2}(\\d)\\2{2}$");
                    // Matches three doubled digits, for example 112233 or 557799. The groups may
                    // reuse the same digit, so 111111 matches here too.
                    Pattern alternatingPairs = Pattern.compile("^(\\d)\\1(\\d)\\2(\\d)\\3$");

                    Matcher invalidSequencesMatcher = invalidSequences.matcher(text);
                    Matcher repeatingPairsMatcher = repeatingPairs.matcher(text);
                    Matcher alternatingPairsMatcher = alternatingPairs.matcher(text);

                    // Any single match raises a long toast. For 123457 none match and nothing is
                    // shown.
                    if (invalidSequencesMatcher.matches() || repeatingPairsMatcher.matches() || alternatingPairsMatcher.matches()) {
                        Toast.makeText(getContext(), getText(R.string.mmsiValidationWarning), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });


        // Each help icon shows its own text next to the field it explains; the beacon number help
        // aligns with the spinner itself.
        setupHelpClickListener(mHelpIconMmsi, R.string.mmsiHelp, mEntryMMSI);
        setupHelpClickListener(mHelpIconCallsign, R.string.callsignHelp, mEntryCallsign);
        setupHelpClickListener(mHelpIconNationalSerial, R.string.nationalSerialHelp, mEntryNationalSerial);
        setupHelpClickListener(mHelpIconNrn, R.string.nrnHelp, mEntryNrnSerialNumber);
        setupHelpClickListener(mHelpIconNrnNumber, R.string.nrnNumberHelp, mEntryNrnNumber);
        setupHelpClickListener(mHelpIconAirOpDesLayout, R.string.airOpDesLayoutHelp, mEntryAirOpDes);
        setupHelpClickListener(mHelpIconSerialCraftAddress, R.string.serialCraftAddressHelp, mEntryAirSerial);
        setupHelpClickListener(mHelpIconAirCraftAddress, R.string.airCraftAddressHelp, mEntryAirCraftAddress);
        setupHelpClickListener(mHelpIconAirCraftRegistration, R.string.airCraftRegistrationHelp, mEntryAirRegMarkings);
        setupHelpClickListener(mHelpIconBeaconNumber, R.string.beaconNumberHelp, mBeaconNumberSpinner);

        // Starts with the standard beacon number list. ProcessBeaconConfiguration may replace it
        // with the RLS list, so every reader goes through mBeaconNumberListAdapter and never keeps
        // its own copy.
        mBeaconNumberListAdapter = new ArrayAdapter<>(getContext(),
                R.layout.spinner_item, getResources().getStringArray(R.array.beacon_number));
        mBeaconNumberSpinner.setAdapter(mBeaconNumberListAdapter);
        // Set after the adapter so that picks in this list reach mListener.onSetBeaconNumber.
        mBeaconNumberSpinner.setOnItemSelectedListener(this);

        //Get the model to share data
        mModel = new ViewModelProvider(requireActivity()).get(SharedBeaconConfigViewModel.class);

        // Set onTouchListener to every view object
        setTouchListenerToAllViews(v);
        // Touch listeners are added last, once every view has been looked up, so the whole
        // inflated tree is covered.
        return v;

    }
    /**
     * Recursive function to set an OnTouchListener to all views within the layout
     * @param view The view to set the listener on
     */
    private void setTouchListenerToAllViews(View view) {
        // Set the touch listener on the view
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch anywhere in the layout hides any open help text.
                hideHelp();
                // Returning false leaves the event unconsumed, so fields still take focus and
                // buttons still click.
                return false;
            }
        });

        // If the view is a ViewGroup, recursively set the touch listener on its children
        if (view instanceof ViewGroup) {
            // Only children present at this moment are walked; views added to the tree later get
            // no listener.
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setTouchListenerToAllViews(viewGroup.getChildAt(i));
            }
        }
    }

    /**
     * Create observers
     */
    @Override
    public void onResume() {
        // Observers are added here and removed in onPause, so they only run while the fragment is
        // resumed. LiveData gives each newly added observer its latest stored value, so every
        // resume replays the configuration, country options, Message 46, registration details and
        // product code.
        super.onResume();
        //Setup Observers
        mModel.getConfiguration().observe(getViewLifecycleOwner(), beaconConfigObserver);
        // countryConfigObserver reads mGeneralBeaconConfiguration, so a configuration must already
        // have been stored when country options arrive.
        mModel.getCountryConfigurationOptions().observe(getViewLifecycleOwner(), countryConfigObserver);
        mModel.getMessage46().observe(getViewLifecycleOwner(), message46Observer);
        mModel.getBeaconRegistrationDetails().observe(getViewLifecycleOwner(), beaconRegDetailsObserver);
        mModel.getMessage10ProductCode().observe(getViewLifecycleOwner(), productCodeObserver);
    }

    /**
     * Remove observers
     */
    @Override
    public void onPause() {
        // Removal mirrors onResume one for one, so the same observer objects are not added twice
        // on the next resume.
        super.onPause();
        //Remove Observers
        mModel.getConfiguration().removeObserver(beaconConfigObserver);
        mModel.getCountryConfigurationOptions().removeObserver(countryConfigObserver);
        mModel.getMessage46().removeObserver(message46Observer);
        mModel.getBeaconRegistrationDetails().removeObserver(beaconRegDetailsObserver);
        mModel.getMessage10ProductCode().removeObserver(productCodeObserver);
    }

    /**
     * Method that obtains what the user had selected
     */
    private final Observer<GeneralBeaconConfiguration> beaconConfigObserver = new Observer<GeneralBeaconConfiguration>() {
        /**
         * Store the new beacon configuration and update the visible fields
         * @param generalBeaconConfiguration instance of general beacon configuration
         */
        @Override
        public void onChanged(GeneralBeaconConfiguration generalBeaconConfiguration) {
            // Stored before processing because onClick, onNewNfcMessages, setUpInterface and the
            // country observer all read this field later.
            mGeneralBeaconConfiguration = generalBeaconConfiguration;
            ProcessBeaconConfiguration(mGeneralBeaconConfiguration);
            // Checked after the layout update, so the fields already match the new configuration
            // when the dialog appears.
            if (mGeneralBeaconConfiguration.getConfigurationFlags().getConfigurationFlags() == 255) {
                DialogHelpers.showMessageDialog(getContext(), R.string.error, "config flags are 255");
            }
        }
    };

    /**
     * Process beacon configuration
     * @param beaconConfiguration beacon configuration
     */
    private void ProcessBeaconConfiguration(GeneralBeaconConfiguration beaconConfiguration) {
        // With no identifier or no location protocol nothing changes, and the previous layout
        // stays as it was.
        if (beaconConfiguration.getIdentifier() != null && beaconConfiguration.getLocationProtocol() != null) {
            // The advanced block, which holds the Morse P status, is shown only for PLB products.
            if (beaconConfiguration.getProduct() == Product.PLB) {
                mAdvancedLayout.setVisibility(View.VISIBLE);
            } else {
                mAdvancedLayout.setVisibility(View.GONE);
            }

            // The spinner listener is detached while the adapter may be replaced and reattached
            // once the right list is in place.
            mBeaconNumberSpinner.setOnItemSelectedListener(null);
            // EPIRB with RLS uses the RLS beacon number list; every other combination uses the
            // standard list.
            if (beaconConfiguration.getBeaconType() == BeaconTypeEnum.EPIRB && beaconConfiguration.getLocationProtocol() == BeaconConfiguration.LocationProtocol.RLS) {
                // The adapter is rebuilt only when its item count differs from the wanted array's
                // length, so repeated updates with the same list keep the spinner and its
                // selection as they are.
                if (mBeaconNumberListAdapter != null && mBeaconNumberListAdapter.getCount() != getResources().getStringArray(R.array.beacon_number_RLS).length) {
                    mBeaconNumberListAdapter = new ArrayAdapter<>(getContext(),
                            R.layout.spinner_item, getResources().getStringArray(R.array.beacon_number_RLS));
                    mBeaconNumberSpinner.setAdapter(mBeaconNumberListAdapter);
                }
            } else {
                if (mBeaconNumberListAdapter != null && mBeaconNumberListAdapter.getCount() != getResources().getStringArray(R.array.beacon_number).length) {
                    mBeaconNumberListAdapter = new ArrayAdapter<>(getContext(),
                            R.layout.spinner_item, getResources().getStringArray(R.array.beacon_number));
                    mBeaconNumberSpinner.setAdapter(mBeaconNumberListAdapter);
                }
            }
            mBeaconNumberSpinner.setOnItemSelectedListener(this);
            // Each identifier case shows its own inputs and hides the rest. An identifier with no
            // case here leaves visibility unchanged.
            switch (beaconConfiguration.getIdentifier()) {
                case NONE:
                    // Only the MMSI entry is hidden here; the other layouts keep whatever
                    // visibility they had before.
                    mMmsiLayout.setVisibility(View.GONE);
                    break;

                // Serial identifiers take no user entry, so every input layout is hidden.
                case SERIAL:
                    mMmsiLayout.setVisibility(View.GONE);
                    mCallsignLayout.setVisibility(View.GONE);
                    mNationalSerialLayout.setVisibility(View.GONE);
                    mBeaconNumber.setVisibility(View.GONE);
                    mAirOpDesLayout.setVisibility(View.GONE);
                    mAirCraftAddressLayout.setVisibility(View.GONE);
                    mAirSerialLayout.setVisibility(View.GONE);
                    mAirRegMarkingsLayout.setVisibility(View.GONE);
                    mNrnLayout.setVisibility(View.GONE);
                    break;

                case MMSI:
                    mMmsiLayout.setVisibility(View.VISIBLE);
                    // Beacon number is shown for EPIRB with RLS and for every non-RLS protocol,
                    // and hidden only for PLB with RLS.
                    if (beaconConfiguration.getBeaconType() == BeaconTypeEnum.EPIRB && beaconConfiguration.getLocationProtocol() == BeaconConfiguration.LocationProtocol.RLS) {
                        mBeaconNumber.setVisibility(View.VISIBLE);
                    } else {
                        if (beaconConfiguration.getBeaconType() == BeaconTypeEnum.PLB && beaconConfiguration.getLocationProtocol() == BeaconConfiguration.LocationProtocol.RLS) {
                            mBeaconNumber.setVisibility(View.GONE);
                        } else {
                            mBeaconNumber.setVisibility(View.VISIBLE);
                        }
                    }
                    mCallsignLayout.setVisibility(View.GONE);
                    mNationalSerialLayout.setVisibility(View.GONE);
                    mAirOpDesLayout.setVisibility(View.GONE);
                    mAirCraftAddressLayout.setVisibility(View.GONE);
                    mAirSerialLayout.setVisibility(View.GONE);
                    mAirRegMarkingsLayout.setVisibility(View.GONE);
                    mNrnLayout.setVisibility(View.GONE);
                    break;

                // Both the callsign layout and its entry are made visible, because the other cases
                // hide only mEntryCallsign and leave mCallsignLayout as it was.
                case CALL:
                    mMmsiLayout.setVisibility(View.GONE);
                    mNationalSerialLayout.setVisibility(View.GONE);
                    mBeaconNumber.setVisibility(View.GONE);
                    mAirOpDesLayout.setVisibility(View.GONE);
                    mAirCraftAddressLayout.setVisibility(View.GONE);
                    mCallsignLayout.setVisibility(View.VISIBLE);
                    mEntryCallsign.setVisibility(View.VISIBLE);
                    mAirSerialLayout.setVisibility(View.GONE);
                    mAirRegMarkingsLayout.setVisibility(View.GONE);
                    mNrnLayout.setVisibility(View.GONE);
                    break;
                case NATIONAL_ID:
                    // Only the national serial input is shown. The callsign is hidden at entry
                    // level, and mCallsignLayout is left as it was.
                    mNationalSerialLayout.setVisibility(View.VISIBLE);

                    mBeaconNumber.setVisibility(View.GONE);
                    mMmsiLayout.setVisibility(View.GONE);
                    mEntryCallsign.setVisibility(View.GONE);
                    mAirOpDesLayout.setVisibility(View.GONE);
                    mAirCraftAddressLayout.setVisibility(View.GONE);
                    mAirSerialLayout.setVisibility(View.GONE);
                    mAirRegMarkingsLayout.setVisibility(View.GONE);
                    mNrnLayout.setVisibility(View.GONE);
                    break;
                case AIROP:
                    // Under the user protocol only these three layouts change; in other protocols
                    // the remaining inputs are hidden as well.
                    if (beaconConfiguration.getLocationProtocol() == BeaconConfiguration.LocationProtocol.USER) {
                        mAirOpDesLayout.setVisibility(View.VISIBLE);
                        mAirSerialLayout.setVisibility(View.VISIBLE);
                        mNrnLayout.setVisibility(View.GONE);
                    } else {
                        mAirOpDesLayout.setVisibility(View.VISIBLE);
                        mAirSerialLayout.setVisibility(View.VISIBLE);

                        mMmsiLayout.setVisibility(View.GONE);
                        mBeaconNumber.setVisibility(View.GONE);
                        mAirCraftAddressLayout.setVisibility(View.GONE);
                        mEntryCallsign.setVisibility(View.GONE);
                        mAirRegMarkingsLayout.setVisibility(View.GONE);
                        mNrnLayout.setVisibility(View.GONE);
                    }

                    break;

                case AIRCRAFTADDRESS:
                    // The user protocol asks for a beacon number alongside the aircraft address;
                    // other protocols show the address alone.
                    if (beaconConfiguration.getLocationProtocol() == BeaconConfiguration.LocationProtocol.USER) {
                        mMmsiLayout.setVisibility(View.GONE);
                        mAirOpDesLayout.setVisibility(View.GONE);
                        mAirSerialLayout.setVisibility(View.GONE);
                        mEntryCallsign.setVisibility(View.GONE);
                        mAirRegMarkingsLayout.setVisibility(View.GONE);

                        mAirCraftAddressLayout.setVisibility(View.VISIBLE);

                        mBeaconNumber.setVisibility(View.VISIBLE);
                        mNrnLayout.setVisibility(View.GONE);
                    } else {
                        mMmsiLayout.setVisibility(View.GONE);
                        mBeaconNumber.setVisibility(View.GONE);
                        mAirOpDesLayout.setVisibility(View.GONE);
                        mEntryCallsign.setVisibility(View.GONE);
                        mAirSerialLayout.setVisibility(View.GONE);
                        mAirRegMarkingsLayout.setVisibility(View.GONE);

                        mAirCraftAddressLayout.setVisibility(View.VISIBLE);
                        mNrnLayout.setVisibility(View.GONE);
                    }
                    break;
                case AIRREG:
                    // Registration markings are shown together with the aircraft address entry.
                    mMmsiLayout.setVisibility(View.GONE);
                    mBeaconNumber.setVisibility(View.GONE);
                    mEntryCallsign.setVisibility(View.GONE);
                    mAirOpDesLayout.setVisibility(View.GONE);

                    mAirCraftAddressLayout.setVisibility(View.VISIBLE);
                    mAirSerialLayout.setVisibility(View.GONE);
                    mAirRegMarkingsLayout.setVisibility(View.VISIBLE);
                    mNrnLayout.setVisibility(View.GONE);
                    break;

                case NRN:
                    // NRN shows the serial block, and the TAC check below decides whether the
                    // number field joins it.
                    mNrnLayout.setVisibility(View.VISIBLE);
                    mNationalSerialLayout.setVisibility(View.GONE);
                    mEntryCallsign.setVisibility(View.GONE);
                    mBeaconNumber.setVisibility(View.GONE);
                    mMmsiLayout.setVisibility(View.GONE);
                    mAirOpDesLayout.setVisibility(View.GONE);
                    mAirCraftAddressLayout.setVisibility(View.GONE);
                    mAirSerialLayout.setVisibility(View.GONE);
                    mAirRegMarkingsLayout.setVisibility(View.GONE);
                    // The country's TAC flag decides whether the NRN number is typed in or taken
                    // from the configuration. This dereferences mCountryConfigurationOptions, so
                    // country options must already be stored.
                    if (mCountryConfigurationOptions.programming.isUseTac()) {
                        // the TAC number is taken from the configuration instead of being entered
                        mNrnNumberLayout.setVisibility(View.GONE);
                        mEntryNrnNumber.setVisibility(View.GONE);
                        // The hidden field still gets the TAC value because onClick parses
                        // mEntryNrnNumber for the NRN number in both cases.
                        mEntryNrnNumber.setText(String.valueOf(beaconConfiguration.getTacNumber()));

                        // mListener is told at once, so the TAC number is set even if the user
                        // never presses program.
                        mListener.onSetNrnNumber(beaconConfiguration.getTacNumber(), mCountryConfigurationOptions.programming.isUseTac());
                    } else {
                        mNrnNumberLayout.setVisibility(View.VISIBLE);
                        mEntryNrnNumber.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    /**
     * Method that obtains the country Configuration Options
     */
    private final Observer<CountryOptions> countryConfigObserver = new Observer<CountryOptions>() {
        /**
         * Store the country options and update the MID and Morse P settings
         * @param countryOptions instance of country options
         */
        @Override
        public void onChanged(CountryOptions countryOptions) {
            // Stored before use because onClick, the NRN branch and the hex and message builders
            // read it later.
            mCountryConfigurationOptions = countryOptions;
            // The MID is shown as the fixed leading part of the MMSI.
            mMmsiLeading.setText(mCountryConfigurationOptions.getMid());

            // Relies on beaconConfigObserver having stored a configuration. PLB follows the
            // country's Morse allowance: a value of 1 enables Morse P and any other value disables
            // it. EPIRB always gets Morse P off, and other products are left unchanged.
            if (mGeneralBeaconConfiguration.getProduct() == Product.PLB) {
                if (mCountryConfigurationOptions.programming.getMorseAllowed() == 1) {
                    mGeneralBeaconConfiguration.setMorsePEnabled(1);
                    mMorsepEnable.setText(String.format("%s %s", getResources().getString(R.string.morse_p), getResources().getString(R.string.enabled)));
                } else {
                    mGeneralBeaconConfiguration.setMorsePEnabled(0);
                    mMorsepEnable.setText(String.format("%s %s", getResources().getString(R.string.morse_p), getResources().getString(R.string.disabled)));
                }
            } else if (mGeneralBeaconConfiguration.getProduct() == Product.EPIRB) {
                mGeneralBeaconConfiguration.setMorsePEnabled(0);
            }
        }
    };

    /**
     * Method that obtains Message 46
     */
    private final Observer<Message46> message46Observer = new Observer<Message46>() {
        /**
         * Populate the fields from the received Message 46
         * @param message46 instance of Message 46
         */
        @Override
        public void onChanged(Message46 message46) {
            // Any exception from the casts or lookups in setUpInterface, such as a template of
            // another class than its protocol implies, is shown as an error dialog.
            try {
                setUpInterface(message46);
            } catch (Exception exception) {
                DialogHelpers.showMessageDialog(getContext(), R.string.error, exception.toString());
            }
        }
    };

    /**
     * Observe the Beacon Registration Details and update the product category
     */
    private final Observer<BeaconRegistrationDetails> beaconRegDetailsObserver = new Observer<BeaconRegistrationDetails>() {
        /**
         * Store the registration details and update their category
         * @param beaconRegistrationDetails details of beacon registration
         */
        @Override
        public void onChanged(BeaconRegistrationDetails beaconRegistrationDetails) {
            // Stored first because onCheckedChanged, onClick and the Message 00 check all write to
            // or compare against this object.
            mBeaconRegistrationDetails = beaconRegistrationDetails;
            // The category follows the stored internal product code: 43 or 44 give 1, 46 or 47
            // give 2, and other codes leave it unchanged.
            updateProductCategory(mBeaconRegistrationDetails.getInternalProductCode());
        }
    };

    /**
     * Get the full Product Code from the read/connected beacon.
     * This is used to determine if a 43 or 44 beacon is a float free beacon or not.
     */
    private final Observer<Message10> productCodeObserver = new Observer<Message10>() {
        @Override
        public void onChanged(Message10 message) {
            // Initial and new codes start equal, so no Product Code setter is queued unless the
            // switch later maps the code to another one.
            mInitialProductCode = message.getValue();
            mNewProductCode = mInitialProductCode;
            // 43 and 44 start with the switch on, and 46 and 47 start with it off.
            // onCheckedChanged is called directly to apply that state, because the fragment is not
            // yet the switch's listener the first time through. Any other code hides the
            // float-free choice.
            if (mInitialProductCode.equals("43") || mInitialProductCode.equals("44")) {
                mFloatFreeLayout.setVisibility(View.VISIBLE);
                mFloatFreeSwitch.setChecked(true);
                onCheckedChanged(mFloatFreeSwitch, mFloatFreeSwitch.isChecked());

            } else if (mInitialProductCode.equals("46") || mInitialProductCode.equals("47")) {
                mFloatFreeLayout.setVisibility(View.VISIBLE);
                mFloatFreeSwitch.setChecked(false);
                onCheckedChanged(mFloatFreeSwitch, mFloatFreeSwitch.isChecked());
            } else {
                mFloatFreeLayout.setVisibility(View.GONE);
            }
            // Attached after the initial state is applied. On a later product code the listener is
            // already present, so a state change from setChecked also runs onCheckedChanged; both
            // runs map from the same initial code and give the same result.
            mFloatFreeSwitch.setOnCheckedChangeListener(BeaconConfigUserEntryFragment.this);
        }
    };

    /**
     * Setup help clicks
     * @param imageView instance of the imageView
     * @param helpId id of the help
     * @param alignView instance of the aligned view
     */
    private void setupHelpClickListener(ImageView imageView, int helpId, View alignView) {
        // The help string is looked up on each click, not when the listener is set.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp(getResources().getString(helpId), alignView);
            }
        });
    }

    /**
     * Populate fields with data from message46.
     *
     * @param message46 Input message 46.
     */
    private void setUpInterface(Message46 message46) throws Exception {
        // The protocol value picks the case, and each case casts the template to the class for
        // that protocol. A mismatch throws ClassCastException, which message46Observer shows as a
        // dialog.
        MessageTemplateParser localMessageParser = message46.getTemplate();
        OceanProtocolIdentifier localIdentifier = OceanProtocolIdentifier.fromValue(localMessageParser.getProtocol());

        switch (localIdentifier) {
            // Both MMSI variants use the Message 10 template and fill the MMSI and the beacon
            // number.
            case STD_LOC_MMSI:
            case STD_LOC_MMSI_BEACON_NO:
                MessageTemplate10StandardLocationMMSI localMMSIStyle = (MessageTemplate10StandardLocationMMSI) localMessageParser;
                mEntryMMSI.setText(localMMSIStyle.getMMSI());
                setBeaconNumber(localMMSIStyle.getBeaconNumber());
                break;

            case STD_LOC_AIR_OPERATOR:
                MessageTemplate16StandardLocationELTAndAirCraftOperatorDesignator localAirOperatorStyle = (MessageTemplate16StandardLocationELTAndAirCraftOperatorDesignator) localMessageParser;
                mEntryAirOpDes.setText(localAirOperatorStyle.getAirCraftOperatorDesignator());
                mEntryAirSerial.setText(localAirOperatorStyle.getAirCraftSerialNumber());
                break;

            case STD_LOC_AIR_ADDRESS:
                MessageTemplate14StandardLocationAirCraftAddress LocAircraftAddress = (MessageTemplate14StandardLocationAirCraftAddress) localMessageParser;
                mEntryAirCraftAddress.setText(LocAircraftAddress.getAirCraftAddress());
                break;
            // Serial protocols only cast the template; no field on this screen shows their values.
            case STD_LOC_ELT_SERIAL:
            case STD_LOC_EPIRB_SERIAL:
                MessageTemplate11And15Parser localStandSerialStyle = (MessageTemplate11And15Parser) localMessageParser;
                break;
            case NAT_LOC_EPIRB:
            case NAT_LOC_ELT:
                MessageTemplate20And21NationalLocationSerial localNationalStyle = (MessageTemplate20And21NationalLocationSerial) localMessageParser;
                mEntryNationalSerial.setText(localNationalStyle.getNationalSerial());

                break;

            // User-location MMSI fills the MMSI entry and selects the beacon number in the
            // spinner.
            case USER_LOC_MARITIME_MMSI:
                MessageTemplate30Or31Or33UserLocationAndMMSIOrCallsignAndBeaconNumber localUserMMSIStyle = (MessageTemplate30Or31Or33UserLocationAndMMSIOrCallsignAndBeaconNumber) localMessageParser;
                mEntryMMSI.setText(localUserMMSIStyle.getMMSI());
                setBeaconNumber(localUserMMSIStyle.getBeaconNumber());

                break;

            case USER_LOC_ELT_SERIAL:
            case USER_LOC_EPIRB_FLOAT_FREE:
                MessageTemplate32And35UserLocationSerial localSerialStyle = (MessageTemplate32And35UserLocationSerial) localMessageParser;

                break;

            case USER_LOC_MARITIME_CALLSIGN:
                MessageTemplate30Or31Or33UserLocationAndMMSIOrCallsignAndBeaconNumber localUserCallsignStyle = (MessageTemplate30Or31Or33UserLocationAndMMSIOrCallsignAndBeaconNumber) localMessageParser;
                mEntryMMSI.setText(localUserCallsignStyle.getMMSI());
                mEntryCallsign.setText(localUserCallsignStyle.getMMSI());
                setBeaconNumber(localUserCallsignStyle.getBeaconNumber());
                break;

            case USER_LOC_ELT_AIR_OPERATOR:
                MessageTemplate37UserLocationAircraftOperatorDesignator localAirOperatorDesignator = (MessageTemplate37UserLocationAircraftOperatorDesignator) localMessageParser;
                mEntryAirOpDes.setText(localAirOperatorDesignator.getAirOpDesignator());
                break;

            case USER_LOC_AVIATION:
                MessageTemplate34UserLocationAviationAndAircraftRegistrationMarking localUserAviationStyle = (MessageTemplate34UserLocationAviationAndAircraftRegistrationMarking) localMessageParser;
                setBeaconNumber(localUserAviationStyle.getBeaconNumber());
                mEntryAirRegMarkings.setText(localUserAviationStyle.getAirRegistrationMarks());
                break;

            case USER_LOC_ELT_AIR_ADDRESS:
                MessageTemplate36BeaconNumberAndAirAddress localUserAirAddressStyle = (MessageTemplate36BeaconNumberAndAirAddress) localMessageParser;
                mEntryAirCraftAddress.setText(localUserAirAddressStyle.getAirAddress());
                setBeaconNumber(localUserAirAddressStyle.getBeaconNumber());
                break;

            case USER_LOC_CALLSIGN:
                MessageTemplate30Or31Or33UserLocationAndMMSIOrCallsignAndBeaconNumber localUserSerialStyle = (MessageTemplate30Or31Or33UserLocationAndMMSIOrCallsignAndBeaconNumber) localMessageParser;
                mEntryMMSI.setText(localUserSerialStyle.getMMSI());
                mEntryCallsign.setText(localUserSerialStyle.getMMSI());
                setBeaconNumber(localUserSerialStyle.getBeaconNumber());
                break;

            case USER_MARITIME_MMSI:
                MessageTemplate40UserMMSI localUserMMSItyle = (MessageTemplate40UserMMSI) localMessageParser;
                mEntryMMSI.setText(localUserMMSItyle.getMMSI());
                break;

            case USER_MARITIME_CALLSIGN:
                MessageTemplate41UserCallsign localUserCallsignStyle1 = (MessageTemplate41UserCallsign) localMessageParser;
                mEntryCallsign.setText(localUserCallsignStyle1.getCallsign());
                break;

            case USER_EPIRB_FLOAT_FREE:
                MessageTemplate42UserSerial localUserSerialStyle1 = (MessageTemplate42UserSerial) localMessageParser;
                break;

            case USER_CALLSIGN:
                MessageTemplate43UserLongCallsign localUserLongCallsign = (MessageTemplate43UserLongCallsign) localMessageParser;
                mEntryCallsign.setText(localUserLongCallsign.getCallsign());
                break;

            // RLS templates need the product to give the beacon number, so
            // mGeneralBeaconConfiguration must already be set.
            case RLS_LOC_EPIRB_SERIAL:
                MessageTemplate51RLSSerial localLocEpirbSerial = (MessageTemplate51RLSSerial)localMessageParser;
                setBeaconNumber(localLocEpirbSerial.getBeaconNumber(mGeneralBeaconConfiguration.getProduct()));
                break;

            // All three RLS MMSI variants share one template, filling the MMSI and the
            // product-dependent beacon number.
            case RLS_LOC_EPIRB_MMSI:
            case RLS_LOC_2ND_EPIRB_MMSI:
            case RLS_LOC_PLB_MMSI:
                MessageTemplate50RLSMMSI localEpirb2ndMmsi = (MessageTemplate50RLSMMSI)localMessageParser;
                mEntryMMSI.setText(localEpirb2ndMmsi.getMMSI());
                setBeaconNumber(localEpirb2ndMmsi.getBeaconNumber(mGeneralBeaconConfiguration.getProduct()));
                break;

            // Both NRN variants fill the serial and the TAC or NRN number from one template.
            case RLS_LOC_EPIRB_NRN_SERIAL:
            case RLS_LOC_PLB_NRN_SERIAL:
                MessageTemplate51RLSSerial localNrnState = (MessageTemplate51RLSSerial)localMessageParser;
                mEntryNrnSerialNumber.setText(localNrnState.getSerial());
                mEntryNrnNumber.setText(localNrnState.getTacOrNrn());
                break;
            // Other protocols leave every field untouched.
            default:
                break;
        }
    }

    /**
     * Set the correct beacon number
     * @param beaconNum Beacon number
     */
    private void setBeaconNumber(int beaconNum) {
        // ArrayAdapter.getPosition compares the item strings, so beacon number 2 selects the item
        // "2". A number missing from the current list gives position -1.
        mBeaconNumberSpinner.setSelection(mBeaconNumberListAdapter.getPosition(String.valueOf(beaconNum)));
    }

    /**
     * Prevent the fragment from continuing/proceeding
     * @return should proceed
     */
    @Override
    public boolean canProceed() {
        // Read and clear: the flag is reset on every query, so a second call with no new 32 reply
        // returns false.
        boolean hasBeenWritten = mHasBeaconConfigurationBeenWritten;
        mHasBeaconConfigurationBeenWritten = false;
        return hasBeenWritten;
    }

    /**
     * Show a reason for not proceeding and provide a callback for resolving
     * @param proceederResolver Takes a callback for attempting to proceed.
     */
    @Override
    public void showReasonAndResolve(StepProceederResolver proceederResolver) {
        // The resolver is stored in mStepProceederResolver. The dialog's button reruns the same
        // program action as the program button.
        mStepProceederResolver = proceederResolver;
        DialogHelpers.showMessageDialog(getContext(),
                R.string.error,
                getResources().getString(R.string.not_programmed),
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passing mButtonProgram makes the retry identical to pressing the program
                        // button.
                        BeaconConfigUserEntryFragment.this.onClick(mButtonProgram);
                    }
                });
    }

    /**
     * On click store the entered values and start programming the beacon
     * @param v Instance of the view
     */
    @Override
    public void onClick(View v) {
        try {
            // Only the values for the current identifier go to mListener. For MMSI the beacon
            // number is read from the spinner as well, so the number sent matches what the spinner
            // shows when the button is pressed.
            switch (mGeneralBeaconConfiguration.getIdentifier()) {
                case AIRCRAFTADDRESS:
                    mListener.onSetAirCraftAddress(mEntryAirCraftAddress.getText().toString());
                    break;
                case AIROP:
                    mListener.onSetAirOpDesingnator(mEntryAirOpDes.getText().toString());
                    mListener.onSetAirSerial(mEntryAirSerial.getText().toString());
                    break;

                case MMSI:
                    mListener.onSetMmsi(mEntryMMSI.getText().toString());
                    // With no selection the position is -1 and getItem throws; the catch below
                    // turns that into a dialog and nothing is sent.
                    mListener.onSetBeaconNumber(Integer.parseInt(mBeaconNumberListAdapter.getItem(mBeaconNumberSpinner.getSelectedItemPosition())));
                    break;

                case CALL:
                    mListener.onSetCallsign(mEntryCallsign.getText().toString());
                    break;

                case AIRREG:
                    mListener.onSetAirCraftRegistrationMarkings(mEntryAirRegMarkings.getText().toString());
                    break;

                case NATIONAL_ID:
                    // An empty or non-numeric national serial throws NumberFormatException. The
                    // catch below shows it, and no message goes to the beacon.
                    mListener.onSetNationalSerialNumber(Integer.parseInt(mEntryNationalSerial.getText().toString()));
                    break;

                case NRN:
                    // Serial and number are both parsed. In the TAC case the hidden number field
                    // holds the TAC that ProcessBeaconConfiguration placed there.
                    mListener.setNrnSerialNumber(Integer.parseInt(mEntryNrnSerialNumber.getText().toString()));

                    mListener.onSetNrnNumber(Integer.parseInt(mEntryNrnNumber.getText().toString()), mCountryConfigurationOptions.programming.isUseTac());
                    break;
            }
            // The hex IDs and the Message 45 text are built after the entries above have gone to
            // mListener. All three builders parse the same MID, so a non-numeric MID stops the
            // press before anything is sent.
            mBeaconRegistrationDetails.setBeaconHex15(Message45Factory.buildHex15(Integer.parseInt(mCountryConfigurationOptions.getMid()), mGeneralBeaconConfiguration));
            mBeaconRegistrationDetails.setBeaconHex(Message45Factory.buildHex(Integer.parseInt(mCountryConfigurationOptions.getMid()), mGeneralBeaconConfiguration));
            // The updated registration details go back to the shared model for the other steps.
            mModel.putBeaconRegistrationDetails(mBeaconRegistrationDetails);

            // Kept and not sent yet; it is queued only after the beacon's reply to Message 00
            // passes the check.
            mConfigurationMessage = Message45Factory.buildMessage(Integer.parseInt(mCountryConfigurationOptions.getMid()), mGeneralBeaconConfiguration);
            // Message 00 goes out first. Its reply, handled in onNewNfcMessages, carries the
            // product name and serial used for the check.
            mListener.sendMessageToBeacon(Message00Factory.Generate(), true);
        } catch (Exception exception) {
            // Any failure above ends the press with a confirmation dialog showing the exception
            // message. If the failure came before the build, mConfigurationMessage keeps its
            // previous value.
            DialogHelpers.showConfirmationDialog(getActivity(), R.string.error, exception.getMessage());
        }
    }

    /**
     * On Item Selected
     * @param adapterView instance of adapter View
     * @param view instance of view
     * @param i integer reference
     * @param l long reference
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Each pick goes to mListener straight away, so the item must parse as an integer.
        mListener.onSetBeaconNumber(Integer.parseInt(mBeaconNumberListAdapter.getItem(i)));
    }

    /**
     * On nothing selected
     * @param adapterView instance of adapter
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Handle the messages received from the beacon
     * @param messages the parsers for the incoming Nfc messages
     */
    @Override
    public void onNewNfcMessages(ArrayList<MessageParser> messages) {

        // loop through all the messages.
        for (MessageParser parser : messages) {
            // Messages are handled in list order. An error in a 10 or 45 reply returns from the
            // whole method, so later messages in the same list, a 32 reply included, are skipped.
            switch (parser.getMessageId()) {
                case "00":
                    Message00Parser msg00 = (Message00Parser) parser;
                    try {
                        // The product name, after BeaconIdentifier.convertProductName, and the
                        // serial must both match the stored registration details. On a mismatch
                        // the session is stopped by passing null, and both serials are shown.
                        if (mBeaconRegistrationDetails.getInternalProductName().equals(BeaconIdentifier.convertProductName(msg00.getProductName())) &&
                                mBeaconRegistrationDetails.getSerial().equals(msg00.getSerialNumber()))
                        {
                            // the connected beacon matches, build the messages to program it
                            ArrayList<String> messagesToSend = new ArrayList<>();
                            // A Product Code setter goes first, and only when the float-free
                            // choice is shown and the code was changed. The configuration message
                            // and Message 32 follow, in that order.
                            if (mFloatFreeLayout.getVisibility() == View.VISIBLE && !mInitialProductCode.equals(mNewProductCode)) {
                                messagesToSend.add(Message10Factory.createSetterForField("Product Code", mNewProductCode));
                            }
                            messagesToSend.add(mConfigurationMessage);
                            messagesToSend.add(Message32Factory.Generate());
                            mListener.shouldContinueBeaconCommunications(messagesToSend,false);
                        } else {
                            mListener.shouldContinueBeaconCommunications(null, false);
                            DialogHelpers.showConfirmationDialog(getActivity(), R.string.error, String.format(getResources().getString(R.string.beacon_verify_failure), mBeaconRegistrationDetails.getSerial(), msg00.getSerialNumber()));
                        }
                    } catch (Exception e) {
                        // Any exception during the check, for example from null registration
                        // details, shows the verification error. In that path
                        // shouldContinueBeaconCommunications may not be called at all.
                        DialogHelpers.showConfirmationDialog(getActivity(), R.string.error, getResources().getString(R.string.beacon_verify_error));
                    }
                    break;
                case "10":
                    //In the case of a Float free beacon make sure it was programmed.
                    Message10 msg10 = (Message10) parser;
                    // A non-zero error on the 10 reply means the product code write failed; the
                    // flag stays unset.
                    if (msg10.getError() != 0) {
                        DialogHelpers.showConfirmationDialog(getActivity(), R.string.error, getResources().getString(R.string.beacon_program_error));
                        return;
                    }
                    break;
                case "32":
                    // Only the 32 reply marks programming as done, so canProceed returns true
                    // once; the flow then goes on through onFragmentButtonPressed with 5.
                    mHasBeaconConfigurationBeenWritten = true;
                    mListener.onFragmentButtonPressed(5);
                    break;
                case "45":
                    //Check if there was an error with writing the beacon
                    if (((MessageGeneralResponseParser) parser).getError() != 0) {
                        // A non-zero error on the 45 reply means the configuration write failed.
                        // The flag stays unset, so canProceed keeps refusing.
                        DialogHelpers.showConfirmationDialog(getActivity(), R.string.error, getResources().getString(R.string.beacon_program_error));
                        return;
                    }
                    break;
            }
        }
    }

    /**
     * Callback for telling the service that the entire write attempt has finished
     */
    @Override
    public void nfcCommunicationAttemptFinished() {

    }

    /**
     * Callback for when an Ndef message write has been attempted
     *
     * @param wasWritten true if a written was possible.
     */
    @Override
    public void ndefUrlWasWritten(Boolean wasWritten) {

    }

    /**
     * Callback for when a raw (non-ndef) message write and read has completed
     *
     * @param helper the object which performed the Nfc read write.
     * @param response the UpdateNFCMemoryResponse with details about the message write to memory.
     */
    @Override
    public void rawDataWriteReadCompleted(NfcMemoryUpdaterHelper helper, UpdateNFCMemoryResponse response) {

    }

    /**
     * Callback for when writing a raw message to memory failed.
     *
     * @param nfcMemoryUpdaterHelper The object which performed the Nfc read write.
     */
    @Override
    public void rawDataWriteFailure(NfcMemoryUpdaterHelper nfcMemoryUpdaterHelper) {

    }

    /**
     * Handle the change of FloatFree Switch
     *
     * @param compoundButton Instance of the compound button
     * @param isChecked Determine if the switch is checked or not
     */

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Starts from the initial code, so the mapping is always relative to what the beacon
        // reported. For initial 43, switch off gives 46 and category 2, and switch on again gives
        // 43 and category 1. Codes outside 43, 44, 46 and 47 pass through unchanged.
        String fullProductCode = mInitialProductCode;
        if (isChecked) {
            if (fullProductCode.equals("46")) {
                fullProductCode = "43"; // float free
            } else if (fullProductCode.equals("47")) {
                fullProductCode = "44"; // float free
            }
        } else {
            if (fullProductCode.equals("43")) {
                fullProductCode = "46"; // not float free
            } else if (fullProductCode.equals("44")) {
                fullProductCode = "47"; // not float free
            }
        }
        // The registration details, the category and mNewProductCode all change together, so the
        // record and any queued Product Code setter agree.
        mBeaconRegistrationDetails.setInternalProductCode(fullProductCode);
        updateProductCategory(fullProductCode);
        mNewProductCode = fullProductCode;
    }

    /**
     * Method that updates the beacon registration category
     * based on the type of product
     *
     * @param fullProductCode the full product code as determined on the Message 10
     */

    public void updateProductCategory(String fullProductCode) {
        // Codes other than these four leave the category as it was.
        if (fullProductCode.equals("43") || fullProductCode.equals("44")) {
            mBeaconRegistrationDetails.setCategory(1);
        } else if (fullProductCode.equals("46") || fullProductCode.equals("47")) {
            mBeaconRegistrationDetails.setCategory(2);
        }
    }
}
