/*
 * Drives the forms step of a beacon set-up flow, where the user completes the owner, vessel,
 * emergency contact and registration authority fields and then prints or emails the registration
 * certificate, the programming certificate and the beacon labels. Three observers on an
 * activity-scoped SharedBeaconConfigViewModel fill the registration details, the general
 * configuration and the country options. saveData copies the text fields back into the shared
 * registration details before each print, email or step change. Registration pages are chosen by
 * the country's mid in getDocumentation. Bluetooth label printing runs from
 * scanForBluetoothPrinter through permission checks, PrintHelper.checkPaired, optional discovery
 * and bonding, and ends in pairedDeviceFound, which reads mLabelToPrint to pick the label set.
 * canProceed lets the flow continue only once all three printed flags are set.
 */
package com.zaltefen.config.peldario.beacon.config.fragments;

import EvmeMex.beacon.configuration.CountryOptions;
import EvmeMex.datastructures.beacon.BeaconRegistrationDetails;
import EvmeMex.datastructures.documentation.markup.Boxes;
import EvmeMex.datastructures.documentation.markup.CheckBox;
import EvmeMex.datastructures.documentation.markup.DocumentationMarkup;
import EvmeMex.datastructures.documentation.markup.FormFieldType;
import EvmeMex.datastructures.documentation.markup.MultiBoxes;
import EvmeMex.datastructures.documentation.markup.MultiLinePosition;
import EvmeMex.datastructures.documentation.markup.MultiText;
import EvmeMex.datastructures.documentation.markup.Position;
import EvmeMex.datastructures.documentation.markup.SingleText;
import EvmeMex.datastructures.documentation.markup.WhiteOut;
import EvmeMex.oceanprotocol.configurations.BeaconConfiguration;
import EvmeMex.oceanprotocol.configurations.GeneralBeaconConfiguration;
import EvmeMex.oceanprotocol.parser.helpers.BeaconTypeEnum;
import EvmeMex.oceanprotocol.parser.helpers.Product;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.print.PrintManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import cl.jesualex.stooltip.Tooltip;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.beacon.config.LabelHelper;
import com.zaltefen.config.peldario.beacon.config.PrintDocumentAdapterHelper;
import com.zaltefen.config.peldario.beacon.config.PrintLabelsDocumentAdapterHelper;
import com.zaltefen.config.peldario.beacon.config.SharedBeaconConfigViewModel;
import com.zaltefen.config.peldario.beacon.config.StepProceederResolver;
import com.zaltefen.config.peldario.helpers.DialogHelpers;
import com.zaltefen.config.peldario.home.MainActivity;
import com.zaltefen.config.peldario.home.SelectBeaconDeviceFragment;
import com.zaltefen.config.peldario.vendor.Vendor;
import com.google.firebase.auth.MultiFactorResolver;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import peldario.com.oceansignalsdk.bluetooth.BluetoothDiscovery;
import peldario.com.oceansignalsdk.bluetooth.BluetoothHelper;
import peldario.com.oceansignalsdk.datastructures.account.AccountInformation;
import peldario.com.oceansignalsdk.datastructures.documentation.document.Document;
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory;
import peldario.com.oceansignalsdk.networking.external.OnAuthStateChanged;
import peldario.com.oceansignalsdk.networking.external.OnProgrammingStateChanged;
import peldario.com.oceansignalsdk.networking.external.ServerCommsHelper;
import peldario.com.oceansignalsdk.printing.PrintCallback;
import peldario.com.oceansignalsdk.printing.PrintHelper;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

/**
 * The print, Bluetooth discovery and permission callbacks carry the label printing flow; the
 * account sign-in callbacks implemented at the end all have empty bodies.
 */
public class BeaconConfigFormsFragment extends BaseBeaconConfigFragment implements View.OnClickListener, PrintCallback, BluetoothDiscovery, PermissionCallback, OnAuthStateChanged {
    /**
     * Request code passed to startActivityForResult when asking the user to turn Bluetooth on;
     * onActivityResult matches it to pick out that result.
     */
    public static final int REQUEST_ENABLE_BT = 4631;
    /**
     * Sent to mListener.onFragmentButtonPressed from printingStarted; PRINTING_FINISHED is sent
     * from both printCompleted and printFailed, so the host is told the job has ended either way.
     */
    public static final int PRINTING_STARTED = 332;
    public static final int PRINTING_FINISHED = 333;

    /**
     * Values for mLabelToPrint. The label choice has to outlast the asynchronous printer search,
     * so it is stored here and read back in pairedDeviceFound.
     */
    private static final int PRINT_BEACON_LABELS = 0;
    private static final int PRINT_SBM_LABEL = 1;

    private ServerCommsHelper mServerCommsHelper;
    private  GeneralBeaconConfiguration mGeneralBeaconConfiguration;
    /**
     * Set to SELF_CONFIGURATION in onCreate for the labels-only path. It is read in onCreateView
     * to hide options, in onResume, and by the labels button to choose the system print dialog
     * over a Bluetooth printer.
     */
    public MainActivity.ConfigurationMode mConfigurationMode;
    private BeaconRegistrationDetails mBeaconRegistrationDetails;
    private CountryOptions mCountryConfigurationOptions;
    private PrintHelper mPrintHelper;
    private LabelHelper mLabelHelper;
    /**
     * Comes from the fragment arguments. When true, every entry field is disabled and the labels
     * button skips saving the configuration to the server.
     */
    private boolean PRINT_LABELS_ONLY;

    /**
     * These three flags gate canProceed. Each is set when its print job or email is started, not
     * when the job finishes, and the dialog in showReasonAndResolve can force all three to true.
     */
    private boolean mHasPrintedRegistrationForm = false;
    private boolean mHasPrintedProgrammingForm = false;
    private boolean mHasPrintedLabelsForm = false;

    /**
     * -1 means no label has been chosen yet; pairedDeviceFound matches no case for it, so its
     * document list stays null and the user sees the cant_find_label dialog.
     */
    private int mLabelToPrint = -1;

    private RadioButton mContact1;
    private RadioButton mContact2;
    private SegmentedGroup mSegmentedControl;

    private Button mButtonPrintRegCert;
    private Button mButtonPrintProgCert;
    private Button mButtonPrintLabels;
    private Button mButtonBatchMode;
    private Button mButtonEmailRegCert;
    private Button mButtonEmailProgCert;
    private View mButtonPrintSbm;

    private LinearLayout mContentLayout;
    private LinearLayout mLoadingLayout;
    private TextView mLoadingLabel;

    private ImageView mImage;
    private TextView mBeaconConfig;
    private LinearLayout mVesselNameLayout;
    private TextView mTitleVessel;
    private EditText mEntryVessel;
    private LinearLayout mOwnersNameLayout;
    private TextView mTitleName;
    private EditText mEntryName;

    private LinearLayout mOwnersAddressLayout;
    private TextView mTitleOwnersAddress;
    private EditText mEntryOwnersAddress;

    private LinearLayout mOwnersPhoneNumberLayout;
    private TextView mTitlePhoneNumber;
    private EditText mEntryPhoneNumber;

    private LinearLayout mOwnersMobileNumberLayout;
    private TextView mTitleMobileNumberLayout;
    private EditText mEntryMobileNumber;

    private LinearLayout mOwnersEmailLayout;
    private TextView mTitleEmailLayout;
    private EditText mEntryEmail;

    private TextView mTitleEmergencyContactDetails;

    private LinearLayout mOwnersNameemergencyContactLayout;
    private TextView mTitleEmergencyContactname;
    private EditText mEntryEmergencyContactName;

    private LinearLayout mEmergencyContactNumberLayout;
    private TextView mTitleEmergencyContactMobileNumberLayout;
    private EditText mEntryEmergencyContactMobileNumber;

    private LinearLayout mEmergencyContactPhoneNumberLayout;
    private TextView mTitleEmergencyContactPhoneNumber;
    private EditText mEntryEmergencyContactPhoneNumber;

    private TextView mTitleRegistrationAuthDetails;

    private LinearLayout mRegistrationAddressLayout;
    private TextView mTitleRegistrationAuthAddress;
    private EditText mEntryRegAuthAddress;

    private LinearLayout mMmsiLayout;
    private TextView mTitleMmsi;
    private EditText mEntryMmsi;

    private LinearLayout mCallsignLayout;
    private TextView mTitleCallsign;
    private EditText mEntryCallsign;

    private LinearLayout mTitleAuthEmailLayout;
    private TextView mTitleAuthEmail;
    private EditText mEntryAuthEmail;

    private LinearLayout mTitleAuthWebLayout;
    private TextView mTitleWebAddress;
    private EditText mEntryWebAddress;

    private Tooltip mTooltip;
    public AccountInformation mAccountInformation;
    /**
     * Set while the code itself writes into the emergency contact fields, so the shared
     * TextWatcher does not copy those writes back into the registration details.
     */
    private boolean mIsProgrammaticUpdate = false;

    public static BeaconConfigFormsFragment newInstance() {
        return new BeaconConfigFormsFragment();
    }

    /**
     * Reads the labels-only flag before onCreateView runs, because onCreateView decides which
     * controls to hide and disable from the configuration mode.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null) {
            PRINT_LABELS_ONLY = getArguments().getBoolean(SelectBeaconDeviceFragment.PRINT_LABELS_ONLY);
            // Labels-only always means self configuration, so the batch, SBM and other-option
            // controls get hidden as well.
            if (PRINT_LABELS_ONLY) mConfigurationMode = MainActivity.ConfigurationMode.SELF_CONFIGURATION;
        }
    }

    /**
     * Looks up every view, attaches the listeners and observers, and applies the mode-specific
     * visibility. The observers fill the fields later, as the shared view model publishes values.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_configure_beacon_forms, container, false);

        // The helper is given this fragment as its auth-state callback and is started each time
        // the view is built; it is later used by the labels button to save the configuration.
        mServerCommsHelper = new ServerCommsHelper(this);
        mServerCommsHelper.start();

        mContentLayout = view.findViewById(R.id.contentLayout);
        mLoadingLayout = view.findViewById(R.id.loadingLayout);
        // The label is found inside the loading layout; the Bluetooth callbacks rewrite its text
        // to show discovery and pairing progress.
        mLoadingLabel = mLoadingLayout.findViewById(R.id.loadingLabel);

        mBeaconConfig = view.findViewById(R.id.beacon_config);
        mVesselNameLayout = view.findViewById(R.id.VesselNameLayout);
        mTitleVessel = view.findViewById(R.id.Title_Vessel);
        mEntryVessel = view.findViewById(R.id.Entry_Vessel);

        mOwnersNameLayout = view.findViewById(R.id.OwnersNameLayout);
        mTitleName = view.findViewById(R.id.Title_name);
        mEntryName = view.findViewById(R.id.Entry_Name);

        mOwnersAddressLayout = view.findViewById(R.id.OwnersAddressLayout);
        mTitleOwnersAddress = view.findViewById(R.id.Title_ownersAddress);
        mEntryOwnersAddress = view.findViewById(R.id.Entry_ownersAddress);

        mOwnersPhoneNumberLayout = view.findViewById(R.id.OwnersPhoneNumberLayout);
        mTitlePhoneNumber = view.findViewById(R.id.Title_PhoneNumber);
        mEntryPhoneNumber = view.findViewById(R.id.Entry_PhoneNumber);

        mOwnersMobileNumberLayout = view.findViewById(R.id.OwnersMobileNumberLayout);
        mTitleMobileNumberLayout = view.findViewById(R.id.Title_MobileNumberLayout);
        mEntryMobileNumber = view.findViewById(R.id.Entry_MobileNumber);

        mOwnersEmailLayout = view.findViewById(R.id.OwnersEmailLayout);
        mTitleEmailLayout = view.findViewById(R.id.Title_EmailLayout);
        mEntryEmail = view.findViewById(R.id.Entry_EmailLayout);

        mTitleEmergencyContactDetails = view.findViewById(R.id.Title_EmergencyContactDetails);

        mSegmentedControl = view.findViewById(R.id.SegmentedControl);
        mContact1 = view.findViewById(R.id.contact1);
        mContact2 = view.findViewById(R.id.contact2);

        mOwnersNameemergencyContactLayout = view.findViewById(R.id.OwnersNameemergencyContactLayout);
        mTitleEmergencyContactname = view.findViewById(R.id.Title_emergencyContactname);
        mEntryEmergencyContactName = view.findViewById(R.id.Entry_emergencyContactName);

        mEmergencyContactNumberLayout = view.findViewById(R.id.emergencyContactNumberLayout);
        mTitleEmergencyContactMobileNumberLayout = view.findViewById(R.id.Title_emergencyContactMobileNumberLayout);
        mEntryEmergencyContactMobileNumber = view.findViewById(R.id.Entry_emergencyContactMobileNumberLayout);

        mEmergencyContactPhoneNumberLayout = view.findViewById(R.id.emergencyContactPhoneNumberLayout);
        mTitleEmergencyContactPhoneNumber = view.findViewById(R.id.Title_emergencyContactPhoneNumber);
        mEntryEmergencyContactPhoneNumber = view.findViewById(R.id.Entry_emergencyContactPhoneNumber);

        mTitleRegistrationAuthDetails = view.findViewById(R.id.Title_RegistrationAuthDetails);

        mRegistrationAddressLayout = view.findViewById(R.id.RegistrationAddressLayout);
        mTitleRegistrationAuthAddress = view.findViewById(R.id.TitleRegistrationAuthAddress);
        mEntryRegAuthAddress = view.findViewById(R.id.entry_regAuthAddress);

        mTitleAuthEmailLayout = view.findViewById(R.id.TitleAuthEmailLayout);
        mTitleAuthEmail = view.findViewById(R.id.TitleAuthEmail);
        mEntryAuthEmail = view.findViewById(R.id.entry_AuthEmail);

        mTitleAuthWebLayout = view.findViewById(R.id.TitleAuthWebLayout);
        mTitleWebAddress = view.findViewById(R.id.TitleWebAddress);
        mEntryWebAddress = view.findViewById(R.id.entry_WebAddress);

        mButtonPrintRegCert = view.findViewById(R.id.button_print_reg_cert);
        mButtonPrintProgCert = view.findViewById(R.id.button_print_prog_cert);
        mButtonPrintLabels = view.findViewById(R.id.button_print_reg_labels);
        mButtonBatchMode = view.findViewById(R.id.button_start_batch_mode);
        mButtonEmailRegCert = view.findViewById(R.id.button_email_reg_cert);
        mButtonEmailProgCert = view.findViewById(R.id.button_email_prog_cert);
        mButtonPrintSbm = view.findViewById(R.id.button_print_sbm_label);

        mMmsiLayout = view.findViewById(R.id.mmsiLayout);
        mTitleMmsi = view.findViewById(R.id.Title_mmsi);
        mEntryMmsi = view.findViewById(R.id.Entry_mmsi);

        mCallsignLayout = view.findViewById(R.id.callsignLayout);
        mTitleCallsign = view.findViewById(R.id.Title_callsign);
        mEntryCallsign = view.findViewById(R.id.Entry_callsign);

        // Checks the MMSI as it is typed and only warns with a toast; the text is never changed or
        // rejected. Text set by code, such as the MMSI filled in by the configuration observer,
        // passes through the same checks.
        mEntryMmsi.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only lengths 3 and 9 are checked, so a warning can appear once after the first
                // three digits and again when the full nine digits are in.
                String string = s.toString();

                if (string.length() == 3) {
                    int mid = Integer.parseInt(string);

                    // Only 201 through 999 pass silently. For example, "200" or "099" warns, while
                    // "232" does not.
                    if (mid <= 200 || mid >= 1000) {
                        Toast.makeText(getContext(), getText(R.string.mmsiValidationWarning), Toast.LENGTH_LONG).show();
                    }
                }
                else if (string.length() == 9) {
                    // Warn about placeholder-looking MMSI suffixes (repeated or sequential digits)
                    Pattern pattern = Pattern.compile("^(?:1{6}|2{6}|3{6}|4{6}|5{6}|6{6}|7{6}|8{6}|9{6}|0{6}|123456|654321)$");
                    // Matches three pairs of repeated digits, for example "112233"; the first
                    // pattern covers six identical digits and the two straight runs, and pattern3
                    // covers two triples such as "111222".
                    Pattern pattern2 = Pattern.compile("^(\\d)\\1(\\d)\\2(\\d)\\3$");
                    Pattern pattern3 = Pattern.compile("^(\\d)\\1{2}(\\d)\\2{2}$");
                    // Only the six digits after the first three are tested. For example,
                    // "232111222" gives "111222", which matches pattern3 and shows the warning.
                    Matcher matcher = pattern.matcher(string.substring(3));
                    Matcher matcher2 = pattern2.matcher(string.substring(3));
                    Matcher matcher3 = pattern3.matcher(string.substring(3));

                    if (matcher.matches() || matcher2.matches() || matcher3.matches()) {
                        Toast.makeText(getContext(), getText(R.string.mmsiValidationWarning), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Clicks on the contact buttons go through onClick, but loading the contact into the
        // fields is done by the segmented group's checked-change listener below.
        mContact1.setOnClickListener(this);
        mContact2.setOnClickListener(this);

        mButtonPrintRegCert.setOnClickListener(this);
        mButtonPrintProgCert.setOnClickListener(this);
        mButtonPrintLabels.setOnClickListener(this);
        mButtonBatchMode.setOnClickListener(this);
        mButtonEmailRegCert.setOnClickListener(this);
        mButtonEmailProgCert.setOnClickListener(this);
        mButtonPrintSbm.setOnClickListener(this);

        // Scoped to the activity, so every fragment of the flow shares the same registration
        // details, configuration and country objects, and setters called here change those shared
        // objects.
        SharedBeaconConfigViewModel model = new ViewModelProvider(requireActivity()).get(SharedBeaconConfigViewModel.class);
        model.getBeaconRegistrationDetails().observe(getViewLifecycleOwner(), new Observer<BeaconRegistrationDetails>() {
            // Keeps a reference to the shared object. The later observers, the contact listener
            // and saveData all dereference it, so it must have arrived before they run.
            @Override
            public void onChanged(BeaconRegistrationDetails beaconRegistrationDetails) {
                mBeaconRegistrationDetails = beaconRegistrationDetails;
            }
        });

        // The first contact is checked before the listener is attached, so this initial selection
        // does not trigger a load into the fields.
        mSegmentedControl.check(R.id.contact1);
        mSegmentedControl.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int selectedId) {
                // Without this flag, switching from contact 1 to contact 2 would let the watcher
                // fire after the name is set. It would then write contact 2's name together with
                // contact 1's phone and mobile, still in the fields, into contact 2, overwriting
                // its numbers.
                mIsProgrammaticUpdate = true;
                
                if (selectedId == R.id.contact1) {
                    // Index 0 belongs to the first button and index 1 to any other selection, so
                    // the emergency contact array needs at least two entries.
                    mEntryEmergencyContactName.setText(mBeaconRegistrationDetails.getBeaconEmergencyContact()[0].getName());
                    mEntryEmergencyContactPhoneNumber.setText(mBeaconRegistrationDetails.getBeaconEmergencyContact()[0].getPhoneNumber());
                    mEntryEmergencyContactMobileNumber.setText(mBeaconRegistrationDetails.getBeaconEmergencyContact()[0].getMobileNumber());
                } else {
                    mEntryEmergencyContactName.setText(mBeaconRegistrationDetails.getBeaconEmergencyContact()[1].getName());
                    mEntryEmergencyContactPhoneNumber.setText(mBeaconRegistrationDetails.getBeaconEmergencyContact()[1].getPhoneNumber());
                    mEntryEmergencyContactMobileNumber.setText(mBeaconRegistrationDetails.getBeaconEmergencyContact()[1].getMobileNumber());
                }
                
                mIsProgrammaticUpdate = false;
            }
        });

        // One watcher serves all three emergency contact fields. Any user edit to one of them
        // rewrites name, phone and mobile of the selected contact from the current field values.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!mIsProgrammaticUpdate) {
                    int radioButtonID = mSegmentedControl.getCheckedRadioButtonId();
                    
                    // The checked button decides the slot: contact1 maps to index 0, and anything
                    // else, including no selection, maps to index 1.
                    updateContactInformation(radioButtonID == R.id.contact1 ? 0 : 1);
                }
            }
        };

        mEntryEmergencyContactName.addTextChangedListener(watcher);
        mEntryEmergencyContactPhoneNumber.addTextChangedListener(watcher);
        mEntryEmergencyContactMobileNumber.addTextChangedListener(watcher);

        // Shows and fills the vessel, callsign and MMSI rows to match the product and the
        // identifier type. It then saves, so the shared registration details pick up the values
        // just written.
        model.getConfiguration().observe(getViewLifecycleOwner(), new Observer<GeneralBeaconConfiguration>() {
            @Override
            public void onChanged(GeneralBeaconConfiguration generalBeaconConfiguration) {
                mGeneralBeaconConfiguration = generalBeaconConfiguration;

                // EPIRB shows all three identity rows. A field that matches the configured
                // identifier is filled and locked; the other is cleared and left editable.
                if (mGeneralBeaconConfiguration.getProduct() == Product.EPIRB) {
                    mVesselNameLayout.setVisibility(View.VISIBLE);
                    mCallsignLayout.setVisibility(View.VISIBLE);
                    mMmsiLayout.setVisibility(View.VISIBLE);

                    if (mGeneralBeaconConfiguration.getIdentifier() == BeaconConfiguration.Identifier.MMSI) {
                        // "%s%06d" puts the mid string before the MMSI number padded with zeros to
                        // six digits. For example, mid "232" and MMSI 1234 give "232001234", nine
                        // characters, which also runs the nine-digit warning checks in the
                        // watcher.
                        mEntryMmsi.setText(String.format(Locale.UK, "%s%06d", mBeaconRegistrationDetails.getMid(), mGeneralBeaconConfiguration.getMmsi()));
                        mEntryMmsi.setEnabled(false);
                    } else {
                        mEntryMmsi.setText("");
                        mEntryMmsi.setEnabled(true);
                    }
                    if (mGeneralBeaconConfiguration.getIdentifier() == BeaconConfiguration.Identifier.CALL) {
                        mEntryCallsign.setText(mGeneralBeaconConfiguration.getCallsign());
                        mEntryCallsign.setEnabled(false);
                    } else {
                        mEntryCallsign.setText("");
                        mEntryCallsign.setEnabled(true);
                    }
                }

                // PLB never shows the callsign row. With an MMSI identifier the MMSI is filled and
                // locked; otherwise the MMSI and vessel rows are hidden. This branch never makes a
                // row visible, so visibility otherwise stays as it was.
                if (mGeneralBeaconConfiguration.getProduct() == Product.PLB) {
                    mCallsignLayout.setVisibility(View.GONE);
                    if (mGeneralBeaconConfiguration.getIdentifier() == BeaconConfiguration.Identifier.MMSI) {
                        mEntryMmsi.setText(String.format(Locale.UK, "%s%06d", mBeaconRegistrationDetails.getMid(), mGeneralBeaconConfiguration.getMmsi()));
                        mEntryMmsi.setEnabled(false);
                    } else {
                        mEntryMmsi.setText("");
                        mEntryMmsi.setEnabled(true);
                        mMmsiLayout.setVisibility(View.GONE);
                        mVesselNameLayout.setVisibility(View.GONE);
                    }
                }

                // The fields set just above are copied into the shared registration details right
                // away, so a print started without further edits uses them.
                saveData();
            }
        });

        // Fills the registration authority fields from the chosen country and copies the
        // authority's contact data straight into the registration details.
        model.getCountryConfigurationOptions().observe(getViewLifecycleOwner(), new Observer<CountryOptions>() {
            @Override
            public void onChanged(CountryOptions countryOptions) {
                mCountryConfigurationOptions = countryOptions;

                mEntryAuthEmail.setText(mCountryConfigurationOptions.getEmail());
                mEntryWebAddress.setText(mCountryConfigurationOptions.getRegistrationCard());

                // The address is rebuilt from empty as six newline-separated parts: authority,
                // three address lines, town and mailing country. An empty part still leaves its
                // line, so the text always has six lines.
                mEntryRegAuthAddress.setText("");
                mEntryRegAuthAddress.append(mCountryConfigurationOptions.getRegistrationAuthority());
                mEntryRegAuthAddress.append("\n");
                mEntryRegAuthAddress.append(mCountryConfigurationOptions.getAddressLine1());
                mEntryRegAuthAddress.append("\n");
                mEntryRegAuthAddress.append(mCountryConfigurationOptions.getAddressLine2());
                mEntryRegAuthAddress.append("\n");
                mEntryRegAuthAddress.append(mCountryConfigurationOptions.getAddressLine3());
                mEntryRegAuthAddress.append("\n");
                mEntryRegAuthAddress.append(mCountryConfigurationOptions.getTownCity());
                mEntryRegAuthAddress.append("\n");
                mEntryRegAuthAddress.append(mCountryConfigurationOptions.getMailingCountry());

                // Fax and phone have no field on this screen and are set only here. saveData reads
                // back only the authority address field, so the email and web values also come
                // from the country options, not from their fields.
                mBeaconRegistrationDetails.setAuthorityFaxNumber(mCountryConfigurationOptions.getFax());
                mBeaconRegistrationDetails.setAuthorityPhoneNumber(mCountryConfigurationOptions.getPhone());
                mBeaconRegistrationDetails.setAuthorityEmailAddress(mCountryConfigurationOptions.getEmail());
                mBeaconRegistrationDetails.setAuthorityWebAddress(mCountryConfigurationOptions.getRegistrationCard());
                mBeaconRegistrationDetails.setCountry(mCountryConfigurationOptions.getCountry());

                // The email button is shown only when the country allows authority email and has a
                // non-empty address; that address is the recipient used by the email handler.
                if (mCountryConfigurationOptions.registration.getAllowAuthorityEmail()
                        && mCountryConfigurationOptions.registration.getEmail().length() != 0) {
                    mButtonEmailRegCert.setVisibility(View.VISIBLE);
                }
                else {
                    mButtonEmailRegCert.setVisibility(View.GONE);
                }
            }
        });

        // Nammu has to be initialised before scanForBluetoothPrinter uses it to check or request
        // permissions.
        Nammu.init(getContext());

        // This fragment is passed as the print callback, so checkPaired and printOverBluetooth
        // report back through pairedDeviceFound, noPairedDevicesFound and the print result
        // methods.
        mPrintHelper = new PrintHelper(this);
        mLabelHelper = new LabelHelper(getContext());

        // In self configuration the batch, SBM and other-option controls are hidden, and the
        // labels button uses the system print dialog rather than Bluetooth.
        if (mConfigurationMode == MainActivity.ConfigurationMode.SELF_CONFIGURATION) {
            view.findViewById(R.id.otherOptions).setVisibility(View.GONE);
            view.findViewById(R.id.button_start_batch_mode).setVisibility(View.GONE);
            view.findViewById(R.id.button_print_sbm_label).setVisibility(View.GONE);

            // In labels-only mode every entry field is locked, so the shared details can only be
            // printed, not edited, on this screen.
            if (PRINT_LABELS_ONLY) {
                mEntryVessel.setEnabled(false);
                mEntryName.setEnabled(false);
                mEntryOwnersAddress.setEnabled(false);
                mEntryPhoneNumber.setEnabled(false);
                mEntryMobileNumber.setEnabled(false);
                mEntryEmail.setEnabled(false);
                mEntryEmergencyContactName.setEnabled(false);
                mEntryEmergencyContactMobileNumber.setEnabled(false);
                mEntryEmergencyContactPhoneNumber.setEnabled(false);
                mEntryRegAuthAddress.setEnabled(false);
                mEntryAuthEmail.setEnabled(false);
                mEntryWebAddress.setEnabled(false);
                mEntryMmsi.setEnabled(false);
                mEntryCallsign.setEnabled(false);
            }
        }

        return view;
    }

    /**
     * In self configuration the listener is told the beacon counts as programmed each time the
     * fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mConfigurationMode == MainActivity.ConfigurationMode.SELF_CONFIGURATION) {
            mUserBeaconProgrammingListener.userBeaconProgrammed(true);
        }
    }

    /**
     * Copies the three emergency contact fields into the given slot, 0 or 1, of the shared contact
     * array.
     */
    private void updateContactInformation(int index) {
        mIsProgrammaticUpdate = true;
        
        if (index == 0) {
            mBeaconRegistrationDetails.getBeaconEmergencyContact()[0].setName(mEntryEmergencyContactName.getText().toString());
            mBeaconRegistrationDetails.getBeaconEmergencyContact()[0].setPhoneNumber(mEntryEmergencyContactPhoneNumber.getText().toString());
            mBeaconRegistrationDetails.getBeaconEmergencyContact()[0].setMobileNumber(mEntryEmergencyContactMobileNumber.getText().toString());
        }
        else {
            mBeaconRegistrationDetails.getBeaconEmergencyContact()[1].setName(mEntryEmergencyContactName.getText().toString());
            mBeaconRegistrationDetails.getBeaconEmergencyContact()[1].setPhoneNumber(mEntryEmergencyContactPhoneNumber.getText().toString());
            mBeaconRegistrationDetails.getBeaconEmergencyContact()[1].setMobileNumber(mEntryEmergencyContactMobileNumber.getText().toString());
        }
        
        mIsProgrammaticUpdate = false;
    }

    /**
     * Saves first, so the current edits are kept even when the step is blocked. The step is
     * allowed only when all three printed flags are true.
     */
    @Override
    public boolean canProceed() {
        saveData();

        return (mHasPrintedRegistrationForm && mHasPrintedProgrammingForm && mHasPrintedLabelsForm);
    }

    /**
     * Keeps the resolver and shows a not-printed error. Its button marks all three outputs as
     * printed and resolves, so the next canProceed returns true.
     */
    @Override
    public void showReasonAndResolve(final StepProceederResolver stepProceederResolver) {
        mStepProceederResolver = stepProceederResolver;
         DialogHelpers.showMessageDialog(getContext(), R.string.error, getResources().getString(R.string.not_printed), null, new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 mHasPrintedRegistrationForm = true;
                 mHasPrintedProgrammingForm = true;
                 mHasPrintedLabelsForm = true;

                 mStepProceederResolver.resolved();
             }
         });
    }

    /**
     * Handles every button, each starting with saveData so the documents use what is on screen.
     * The print and email handlers set the printed flags when they start a job, whether or not it
     * later completes.
     */
    @Override
    public void onClick(View v) {
        if (v == mButtonPrintRegCert) {
            saveData();
            // The mid is parsed from the country options and selects the form pages; a null result
            // means a page failed to load, and nothing is printed.
            ArrayList<Document> documentation =  getDocumentation(Integer.parseInt(mCountryConfigurationOptions.getMid()));

            if (documentation != null) {
                // Font size and typeface are set through static setters just before generating, so
                // they apply to the text drawn onto the form images.
                DocumentationGenerator.setDefaultFontSize(48);
                DocumentationGenerator.setDefaultTypeFace(Typeface.DEFAULT);
                try {
                    documentation = DocumentationGenerator.createDocumentation(documentation, mBeaconRegistrationDetails,false);
                } catch (Exception e) {
                    DialogHelpers.showConfirmationDialog(getContext(), R.string.error, String.format(getResources().getString(R.string.regCertError), e.toString()));
                    return;
                }

                // Landscape pages are rotated by -90 degrees so every page reaches the print
                // adapter upright; the email path does the same inside createPdfDocument.
                for (Document document : documentation) {
                    if (DocumentationGenerator.isLandscape(document.getDocument())) {
                        document.setDocument(DocumentationGenerator.rotate(document.getDocument(),-90));
                    }
                }

                PrintManager manager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
                // The flag and listener are updated before the job is queued, so cancelling the
                // system print dialog still counts as printed.
                mHasPrintedRegistrationForm = true;
                mUserBeaconProgrammingListener.beaconRegistrationFormPrinted(mHasPrintedRegistrationForm);
                manager.print("Registration Certificate",new PrintDocumentAdapterHelper(getContext(),documentation),null);
            }
        }
        else if (v == mButtonPrintProgCert) {
            saveData();
            createProgrammingCertificate();
        }
        else if (v == mButtonPrintLabels) {
            // Saves to the server before printing, except in labels-only mode. A save failure
            // shows an error and stops, so no labels print for an unsaved configuration.
            saveData();

            try {

                if (!PRINT_LABELS_ONLY) {
                    mServerCommsHelper.saveBeaconConfiguration(mBeaconRegistrationDetails, mGeneralBeaconConfiguration);
                }
            }
            catch (Exception e) {
                DialogHelpers.showConfirmationDialog(getContext(), R.string.error, String.format(getResources().getString(R.string.saveDetailsError), e.toString()));
                return;
            }

            // Set before either path, so a Bluetooth printer found later prints beacon labels
            // rather than an SBM label.
            mLabelToPrint = PRINT_BEACON_LABELS;

            // Self configuration prints through the system print dialog and sets the labels flag
            // right away. Otherwise the Bluetooth path sets it only in printCompleted.
            if (mConfigurationMode == MainActivity.ConfigurationMode.SELF_CONFIGURATION) {
                ArrayList<Document> labels = getLabels();
                if (labels == null) {
                    return;
                }
                PrintManager manager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
                manager.print("User Labels", new PrintLabelsDocumentAdapterHelper(getContext(), labels), null);

                mHasPrintedLabelsForm = true;
                mUserBeaconProgrammingListener.beaconLabelsPrinted(mHasPrintedLabelsForm);
            }
            else {
                scanForBluetoothPrinter();
            }
        }
        else if (v == mContact1) {
            mSegmentedControl.getCheckedRadioButtonId();
        }
        else if (v == mContact2) {
            mSegmentedControl.getCheckedRadioButtonId();
        }
        else if (v == mButtonBatchMode) {
            // When batch mode is already on, it starts at once; otherwise a warning dialog asks
            // first, its first button does nothing and its second starts batch mode.
            if (mListener.getBatchMode()) {
                mListener.startBatchMode();
            }
            else {
                DialogHelpers.createMessageDialog(getContext(), R.string.start_batch, String.format(getResources().getString(R.string.start_batch_warning)), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.startBatchMode();
                    }
                }).show();
            }
        }
        else if (v == mButtonEmailRegCert) {
            // Builds the registration pages as a PDF in app storage and offers it to an email app,
            // addressed to the country's registration email. This path does not set any printed
            // flag.
            saveData();

            Intent email = new Intent(Intent.ACTION_SEND_MULTIPLE);
            email.putExtra(Intent.EXTRA_EMAIL,new String[]{mCountryConfigurationOptions.registration.getEmail()});
            email.putExtra(Intent.EXTRA_SUBJECT, "Beacon Registration");
            email.putExtra(Intent.EXTRA_TEXT,"Hello, please find attached the documentation for a beacon registration");
            email.setType("message/rfc822");
            ArrayList<Document> documentation = getDocumentation(Integer.parseInt(mCountryConfigurationOptions.getMid()));
            // A page load failure returns here without any message, unlike the generation and
            // write failures below, which show regDocsError.
            if (documentation == null) {
                return;
            }
            String filename = "beacon_registration.pdf";
            // A fixed name in the app's files directory, so each send overwrites the previous PDF.
            String filelocation = getContext().getFilesDir().getPath() + "/" + filename;
            File file = new File(filelocation);

            if (documentation != null) {
                DocumentationGenerator.setDefaultFontSize(48);
                DocumentationGenerator.setDefaultTypeFace(Typeface.DEFAULT);
                try {
                    documentation = DocumentationGenerator.createDocumentation(documentation, mBeaconRegistrationDetails,false);
                } catch (Exception e) {

                    DialogHelpers.showConfirmationDialog(getContext(), R.string.error, String.format(getResources().getString(R.string.regDocsError), e.toString()));
                    return;
                }

                // Passing true makes createPdfDocument rotate landscape pages, as the print path
                // does.
                PdfDocument pdfDocument = createPdfDocument(documentation, true);

                // try-with-resources closes the file stream, and the finally block closes the
                // PdfDocument even when the write fails and the method returns.
                try (FileOutputStream outputStream = new FileOutputStream(file)) {
                    pdfDocument.writeTo(outputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                    DialogHelpers.showConfirmationDialog(getContext(), R.string.error, String.format(getResources().getString(R.string.regDocsError), e.toString()));
                    return;
                } finally {
                    pdfDocument.close();
                }
            }

            // The authority is the package name plus a suffix string resource; FileProvider
            // resolves it only if it matches a provider declared for this app.
            String authority = getActivity().getApplicationContext().getPackageName() + getString(R.string.file_provider_authority_suffix);
            Uri uri = FileProvider.getUriForFile(getContext(), authority, file);

            ArrayList<Uri> uris = new ArrayList<>();
            uris.add(uri);

            email.putParcelableArrayListExtra(Intent.EXTRA_STREAM,uris);
            // Lets the app picked in the chooser read the content URI of the private file.
            email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(email,"Send Via..."));
        }
        else if (v == mButtonEmailProgCert) {
            // Emails the programming certificate as a PDF. It has no recipient set, and it marks
            // the programming certificate as printed before the chooser opens.
            saveData();

            DocumentationGenerator.setDefaultFontSize(48);
            DocumentationGenerator.setDefaultTypeFace(Typeface.DEFAULT);

            ArrayList<Document> progCert = DocumentationGenerator.createProgrammingCertificate(mBeaconRegistrationDetails, mCountryConfigurationOptions, mGeneralBeaconConfiguration, mAccountInformation, getContext());
            mHasPrintedProgrammingForm = true;
            mUserBeaconProgrammingListener.beaconProgrammingCertPrinted(mHasPrintedProgrammingForm);

            Intent email = new Intent(Intent.ACTION_SEND_MULTIPLE);
            email.putExtra(Intent.EXTRA_SUBJECT, "Your Beacon Programming Certificate");
            email.putExtra(Intent.EXTRA_TEXT,"Hello, please find attached the programming certificate for your " + mBeaconRegistrationDetails.getInternalProductName());
            email.setType("message/rfc822");

            // Create the PDF file for the existing documents.
            PdfDocument pdfDocument = createPdfDocument(progCert, false);
            // Passing false to createPdfDocument skips rotation, so certificate pages keep their
            // generated orientation.
            String filename = "beacon_programming.pdf";
            String filelocation = getContext().getFilesDir().getPath() + "/" + filename;
            File file = new File(filelocation);

            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                pdfDocument.writeTo(outputStream);
            } catch (IOException e) {
                e.printStackTrace();
                DialogHelpers.showConfirmationDialog(getContext(), R.string.error, e.toString());
                return;
            } finally {
                pdfDocument.close();
            }

            String authority = getActivity().getApplicationContext().getPackageName() + getString(R.string.file_provider_authority_suffix);
            Uri uri = FileProvider.getUriForFile(getContext(), authority, file);

            ArrayList<Uri> uris = new ArrayList<>();
            uris.add(uri);

            email.putParcelableArrayListExtra(Intent.EXTRA_STREAM,uris);
            email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(email,"Send Via..."));
        } else if (v == mButtonPrintSbm) {
            saveData();

            Calendar today = Calendar.getInstance();
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext());
            mBuilder.setTitle("Select the month and year for the next shore based maintenance (SBM) date");

            LinearLayout numberPickerLayout = new LinearLayout(getContext());
            numberPickerLayout.setOrientation(LinearLayout.HORIZONTAL);
            numberPickerLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            final NumberPicker monthPicker = new NumberPicker(getContext());
            final NumberPicker yearPicker = new NumberPicker(getContext());

            monthPicker.setMinValue(1);
            monthPicker.setMaxValue(12);
            // Calendar.MONTH is zero-based, so +1 maps it into the picker's 1 to 12 range. For
            // example, March is 2 and shows as 3.
            monthPicker.setValue(today.get(Calendar.MONTH) + 1);

            int currentYear = today.get(Calendar.YEAR);

            // Only this year and the next ten can be picked, for example 2030 through 2040 when
            // the current year is 2030.
            yearPicker.setMinValue(currentYear);
            yearPicker.setMaxValue(currentYear + 10);
            yearPicker.setValue(currentYear);

            numberPickerLayout.addView(monthPicker);
            numberPickerLayout.addView(yearPicker);

            mBuilder.setView(numberPickerLayout);

            mBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Label choice and date are stored only on OK. Cancel leaves mLabelToPrint and
                    // the stored date as they were.
                    mLabelToPrint = PRINT_SBM_LABEL;
                    mBeaconRegistrationDetails.setShoreBasedMaintenanceMonth(monthPicker.getValue());
                    mBeaconRegistrationDetails.setShoreBasedMaintenanceYear(yearPicker.getValue());

                    scanForBluetoothPrinter();
                }
            });

            mBuilder.setNegativeButton("CANCEL",null);
            mBuilder.show();
        }
    }

    /**
     * Makes one PDF page per document. The caller writes the result and must close it. With
     * isRegDoc true, landscape bitmaps are first rotated and stored back into their documents.
     */
    private PdfDocument createPdfDocument(ArrayList<Document> documents, boolean isRegDoc) {
        PdfDocument pdfDocument = new PdfDocument();
        PdfDocument.Page page;

        for (Document document : documents) {
            if (isRegDoc) {
                if (DocumentationGenerator.isLandscape(document.getDocument())) {
                    document.setDocument(DocumentationGenerator.rotate(document.getDocument(), -90));
                }
            }

            // The page size equals the bitmap's pixel size, and source and destination rectangles
            // are identical, so each bitmap is drawn 1:1 to fill its page. Every page is given
            // page number 1.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(document.getDocument().getWidth(),document.getDocument().getHeight(),1).create();
            page = pdfDocument.startPage(pageInfo);
            Canvas canvas = page.getCanvas();
            Rect source = new Rect(0, 0, document.getDocument().getWidth(), document.getDocument().getHeight());
            Rect destination = new Rect(0, 0,document.getDocument().getWidth(),document.getDocument().getHeight());
            canvas.drawBitmap(document.getDocument(), source, destination, null);
            pdfDocument.finishPage(page);
        }

        return pdfDocument;
    }

    /**
     * Sends the generated programming certificate straight to the system print dialog. It sets the
     * programming flag but, unlike the email path, does not notify mUserBeaconProgrammingListener.
     */
    private void createProgrammingCertificate() {
        PrintManager manager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
        DocumentationGenerator.setDefaultFontSize(48);
        DocumentationGenerator.setDefaultTypeFace(Typeface.DEFAULT);
        mHasPrintedProgrammingForm = true;
        manager.print("Programming Certificate",new PrintDocumentAdapterHelper(getContext(),DocumentationGenerator.createProgrammingCertificate(mBeaconRegistrationDetails, mCountryConfigurationOptions, mGeneralBeaconConfiguration, mAccountInformation, getContext())),null);
    }

    /**
     * Continues to PrintHelper.checkPaired only when location, Bluetooth connect and Bluetooth
     * scan are all granted. Otherwise it asks for all three, after an explanation dialog if Nammu
     * reports a rationale is needed for location. A grant then arrives in permissionGranted.
     */
    private void scanForBluetoothPrinter() {
        String[] permissions = { Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION };

        if (Nammu.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)  && Nammu.checkPermission(Manifest.permission.BLUETOOTH_CONNECT) && Nammu.checkPermission(Manifest.permission.BLUETOOTH_SCAN)) {

            // We have permission, so we can use the callback method.
            mPrintHelper.checkPaired();
        }
        else if (Nammu.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {

            DialogHelpers.showDialogWithPositiveListener(getContext(), R.string.permissions_error_title, getResources().getString(R.string.permissions_error_message_bluetooth), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Nammu.askForPermission(BeaconConfigFormsFragment.this, permissions, BeaconConfigFormsFragment.this);
                }
            });
        }
        else {

            // Permission has not been granted and is not explained, therefore, it is requested.
            Nammu.askForPermission(this, permissions, this);
        }
    }

    /**
     * Decodes the bitmap from the stream's current position, which consumes the stream.
     */
    public Bitmap getImage(InputStream stream) {
        return BitmapFactory.decodeStream(stream);
    }

    /**
     * Builds a document from the stream's bitmap and markup, then closes the stream.
     */
    private Document loadDocument(InputStream stream, Gson gson) throws IOException {
        try {
            // The image is decoded first. getDocumentationMarkup then rewinds the same stream with
            // reset to read the EXIF header, so the stream must support reset.
            return new Document(getImage(stream), getDocumentationMarkup(stream, gson));
        } finally {
            stream.close();
        }
    }

    /**
     * The field layout for a form image is stored as JSON in the image's EXIF description. It
     * returns null when there is no description or reading fails, and the Gson passed in must know
     * the polymorphic field and position types.
     */
    public DocumentationMarkup getDocumentationMarkup(InputStream stream, Gson gson) {
        try {
            stream.reset();
            ExifInterface exif = new ExifInterface(stream);
            String description = exif.getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION);

            if (description != null) {
                DocumentationMarkup markup = gson.fromJson(description, DocumentationMarkup.class);
                return markup;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Loads the registration form pages for the given mid, each as an image plus its markup. It
     * returns null when any page throws, and an empty list when a mid branch matches no beacon
     * type.
     */
    private ArrayList<Document> getDocumentation(int mid) {
        ArrayList<Document> documents = new ArrayList<>();

        // Lets Gson rebuild abstract FormFieldType and Position entries as their concrete
        // subclasses, using a type discriminator field in the JSON.
        RuntimeTypeAdapterFactory<FormFieldType> formFieldTypeFactory = RuntimeTypeAdapterFactory.of(FormFieldType.class).
                registerSubtype(SingleText.class).
                registerSubtype(Boxes.class).
                registerSubtype(CheckBox.class).
                registerSubtype(MultiText.class).
                registerSubtype(MultiBoxes.class).
                registerSubtype(WhiteOut.class);

        RuntimeTypeAdapterFactory<Position> positionFactory = RuntimeTypeAdapterFactory.of(Position.class).
                registerSubtype(MultiLinePosition.class);

        Gson gson = new GsonBuilder().
                registerTypeAdapterFactory(formFieldTypeFactory).
                registerTypeAdapterFactory(positionFactory).
                create();

        try {
            // Several mids map to one country's forms. For Cyprus, the US and Canada the page set
            // also depends on whether the beacon type is PLB or EPIRB.
            switch (mid){
                case 503: // Australia
                    InputStream stream = getResources().openRawResource(R.raw.australian_912s_01341_iss_02_01_australian_registration_form_page_001);
                    documents.add(loadDocument(stream, gson));

                    stream = getResources().openRawResource(R.raw.australian_912s_01341_iss_02_01_australian_registration_form_page_002);
                    documents.add(loadDocument(stream, gson));
                    break;
                case 212: // Cyprus
                case 209: // Cyprus
                case 210: // Cyprus
                    // A Cyprus EPIRB uses the same two generic pages as the default branch.
                    if (mGeneralBeaconConfiguration.getBeaconType() == BeaconTypeEnum.PLB) {
                        stream = getResources().openRawResource(R.raw.cyprus_912s_03013_issue_01_00_cyprus_plb_registration_form_page_001);
                        documents.add(loadDocument(stream, gson));

                        stream = getResources().openRawResource(R.raw.cyprus_912s_03013_issue_01_00_cyprus_plb_registration_form_page_002);
                        documents.add(loadDocument(stream, gson));

                        break;
                    }
                    else if (mGeneralBeaconConfiguration.getBeaconType() == BeaconTypeEnum.EPIRB) {
                        stream = getResources().openRawResource(R.raw.cs_registration_form_page_1_300dpi);
                        documents.add(loadDocument(stream, gson));

                        stream = getResources().openRawResource(R.raw.cs_registration_form_page_2_300dpi);
                        documents.add(loadDocument(stream, gson));

                        break;
                    }
                    // Other beacon types fall through to the UK form
                case 232: // UK
                // The UK branch loads a single page.
                case 233: // UK
                case 234: // UK
                case 235: // UK
                    stream = getResources().openRawResource(R.raw.uk_912s_01360_iss_01_00_mca_registration_form_page_001);
                    documents.add(loadDocument(stream, gson));
                    break;
                case 303: // US
                case 338: // US
                case 358: // US
                case 379: // US
                case 366: // US
                case 367: // US
                case 368: // US
                case 369: // US
                case 536: // US
                case 559: // US
                    // A US beacon that is neither PLB nor EPIRB adds no pages, so an empty list is
                    // returned.
                    if (mGeneralBeaconConfiguration.getBeaconType() == BeaconTypeEnum.PLB) {
                        stream = getResources().openRawResource(R.raw.us_912s_01359_iss_01_03_noaa_plb_registration_form_page_001);
                        documents.add(loadDocument(stream, gson));

                        stream = getResources().openRawResource(R.raw.us_912s_01359_iss_01_03_noaa_plb_registration_form_page_002);
                        documents.add(loadDocument(stream, gson));

                        stream = getResources().openRawResource(R.raw.us_912s_01359_iss_01_03_noaa_plb_registration_form_page_003);
                        documents.add(loadDocument(stream, gson));
                    }

                    else if (mGeneralBeaconConfiguration.getBeaconType() == BeaconTypeEnum.EPIRB) {
                        stream = getResources().openRawResource(R.raw.us_912s_01358_iss_01_03_noaa_epirb_registration_form_page_001);
                        documents.add(loadDocument(stream, gson));

                        stream = getResources().openRawResource(R.raw.us_912s_01358_iss_01_03_noaa_epirb_registration_form_page_002);
                        documents.add(loadDocument(stream, gson));

                        stream = getResources().openRawResource(R.raw.us_912s_01358_iss_01_03_noaa_epirb_registration_form_page_003);
                        documents.add(loadDocument(stream, gson));
                    }
                    break;
                case 316: //Canada
                    // Canada loads one English page and its French counterpart for either type;
                    // other beacon types get no pages.
                    if (mGeneralBeaconConfiguration.getBeaconType() == BeaconTypeEnum.PLB) {
                        stream = getResources().openRawResource(R.raw.canada_912s_01363_iss_01_00_canada_plb_registration_form_page_001);
                        documents.add(loadDocument(stream, gson));

                        stream = getResources().openRawResource(R.raw.canada_912s_01363_iss_01_00_canada_plb_registration_form_page_001_fr);
                        documents.add(loadDocument(stream, gson));
                    }
                    else if (mGeneralBeaconConfiguration.getBeaconType() == BeaconTypeEnum.EPIRB) {
                        stream = getResources().openRawResource(R.raw.canada_912s_01362_iss_01_00_canada_epirb_registration_form_page_001);
                        documents.add(loadDocument(stream, gson));

                        stream = getResources().openRawResource(R.raw.canada_912s_01362_iss_01_00_canada_epirb_registration_form_page_001_fr);
                        documents.add(loadDocument(stream, gson));
                    }
                    break;
                case 512: //New Zealand
                    stream = getResources().openRawResource(R.raw.nz_912s_01361_iss_01_02_pg1);
                    documents.add(loadDocument(stream, gson));

                    stream = getResources().openRawResource(R.raw.nz_912s_01361_iss_01_02_pg2);
                    documents.add(loadDocument(stream, gson));
                    break;
                // Any mid not listed gets the two generic pages.
                default:
                    stream = getResources().openRawResource(R.raw.cs_registration_form_page_1_300dpi);
                    documents.add(loadDocument(stream, gson));

                    stream = getResources().openRawResource(R.raw.cs_registration_form_page_2_300dpi);
                    documents.add(loadDocument(stream, gson));
            }
        } catch (Exception e) {
            // Any failure, including a resource or bitmap error from loadDocument, discards the
            // pages already loaded. Callers treat null as abort.
            return null;
        }



        return documents;
    }

    /**
     * Returns the type approval labels for the product and mid, or null after showing labelError
     * when building them throws.
     */
    public ArrayList<Document> getLabels() {
        ArrayList<Document> labels = null;

        try {
            labels = mLabelHelper.getTypeApprovalLabel(mBeaconRegistrationDetails.getInternalProductName(), Integer.parseInt(mCountryConfigurationOptions.getMid()), mBeaconRegistrationDetails);
        }
        catch (Exception e) {
            DialogHelpers.showConfirmationDialog(getContext(), R.string.error, String.format(getResources().getString(R.string.labelError), e.toString()));
        }

        return labels;
    }

    /**
     * Restores the form, tells the host printing ended and marks labels as printed. This also runs
     * after an SBM label, so an SBM print can satisfy the labels flag.
     */
    @Override
    public void printCompleted() {
        mLoadingLayout.setVisibility(View.GONE);
        mContentLayout.setVisibility(View.VISIBLE);
        mListener.onFragmentButtonPressed(PRINTING_FINISHED);
        mHasPrintedLabelsForm = true;
    }

    /**
     * Shows the failing printer's name in an error dialog and tells the host printing ended; the
     * labels flag is left unchanged, so the step stays blocked.
     */
    @Override
    public void printFailed(String printerName) {
        mLoadingLayout.setVisibility(View.GONE);
        mContentLayout.setVisibility(View.VISIBLE);

        DialogHelpers.showConfirmationDialog(getContext(), R.string.error_printing, String.format(getResources().getString(R.string.printing_error_template), printerName));
        mListener.onFragmentButtonPressed(PRINTING_FINISHED);
    }

    @Override
    public void bluetoothNotSupported() {
        DialogHelpers.showMessageDialog(getContext(), R.string.error, R.string.no_bluetooth_error);
    }

    /**
     * Asks the user to enable Bluetooth; the answer comes to onActivityResult, which checks for a
     * paired printer again on success.
     */
    @Override
    public void bluetoothNotEnabled() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }

    /**
     * Builds the label selected by mLabelToPrint, scales each bitmap and sends them to the paired
     * printer at deviceAddress.
     */
    @Override
    public void pairedDeviceFound(String deviceAddress) {
        ArrayList<Document> documents = null;

        switch (mLabelToPrint) {
            case PRINT_BEACON_LABELS:
                try {
                    // On failure here, documents stays null, so the user sees labelError and then
                    // cant_find_label; the SBM case instead returns after its single dialog.
                    documents = mLabelHelper.getTypeApprovalLabel(mBeaconRegistrationDetails.getInternalProductName(), Integer.parseInt(mCountryConfigurationOptions.getMid()), mBeaconRegistrationDetails);
                }
                catch (Exception e) {
                    DialogHelpers.showConfirmationDialog(getContext(), R.string.error, String.format(getResources().getString(R.string.labelError), e.toString()));
                }

                break;
            case PRINT_SBM_LABEL:
                try {
                    documents = mLabelHelper.getSbmLabel(mBeaconRegistrationDetails);
                }
                catch (Exception e) {
                    DialogHelpers.showConfirmationDialog(getContext(), R.string.error, String.format(getResources().getString(R.string.labelError), e.toString()));
                    return;
                }
        }

        ArrayList<Bitmap> labels = new ArrayList<>();

        if (documents != null) {
            for (Document document : documents) {
                labels.add(LabelHelper.scaleLabel(document.getDocument()));
            }

            mPrintHelper.printOverBluetooth(getContext(), labels, deviceAddress);
        }
        else {
            DialogHelpers.showConfirmationDialog(getContext(), R.string.error, getResources().getString(R.string.cant_find_label));
        }
    }

    @Override
    public void noPairedDevicesFound() {
        // Shows the loading screen while BluetoothHelper looks for and pairs with a printer; the
        // bonding callbacks update mLoadingLabel as it goes.
        mLoadingLayout.setVisibility(View.VISIBLE);
        mContentLayout.setVisibility(View.GONE);
        mLoadingLabel.setText(R.string.bluestart_start_disc);

        BluetoothHelper helper = new BluetoothHelper(this, getContext());
        helper.start();
    }

    @Override
    public void printingStarted() {
        mListener.onFragmentButtonPressed(PRINTING_STARTED);
    }

    /**
     * Copies the owner, vessel, callsign, MMSI and authority address fields into the shared
     * registration details and sets the manufacturer from Vendor.VendorNameFull. Emergency
     * contacts are written by the watcher instead, and authority email and web come from the
     * country observer.
     */
    public void saveData() {
        mBeaconRegistrationDetails.getBeaconOwner().setName(mEntryName.getText().toString());
        mBeaconRegistrationDetails.getBeaconOwner().setAddress(mEntryOwnersAddress.getText().toString());
        mBeaconRegistrationDetails.getBeaconOwner().setPhoneNumber(mEntryPhoneNumber.getText().toString());
        mBeaconRegistrationDetails.getBeaconOwner().setMobileNumber(mEntryMobileNumber.getText().toString());
        mBeaconRegistrationDetails.getBeaconOwner().setEmailAddress(mEntryEmail.getText().toString());
        mBeaconRegistrationDetails.setVesselName(mEntryVessel.getText().toString());
        mBeaconRegistrationDetails.setManufacturer(Vendor.VendorNameFull);
        mBeaconRegistrationDetails.setCallsign(mEntryCallsign.getText().toString());
        mBeaconRegistrationDetails.setMmsi(mEntryMmsi.getText().toString());
        mBeaconRegistrationDetails.setAuthorityAddress(mEntryRegAuthAddress.getText().toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of enabling Bluetooth.
        if (requestCode == REQUEST_ENABLE_BT) {

            // Only an OK result continues to the paired-printer check; refusing to enable
            // Bluetooth ends the flow with an error dialog.
            if (resultCode == Activity.RESULT_OK) {
                mPrintHelper.checkPaired();
            }
            else {
                DialogHelpers.showMessageDialog(getContext(), R.string.error, R.string.bluetooth_disabled_error);
            }
        }
    }

    @Override
    public void deviceBonding() {
        mLoadingLabel.setText(R.string.bluetooth_pairing_progress);
    }

    @Override
    public void bondingFailed() {
        // The dialog's button starts a new discovery with a fresh BluetoothHelper, so the user can
        // try pairing again.
        DialogHelpers.showMessageDialog(getContext(), R.string.error, getResources().getString(R.string.bluetooth_pairing_failed), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BluetoothHelper helper = new BluetoothHelper(BeaconConfigFormsFragment.this, getContext());
                helper.start();
            }
        });
    }

    @Override
    public void bondingStarted() {
        mLoadingLabel.setText(R.string.bluetooth_pairing_started);
    }

    /**
     * Checks paired devices again, so the printer just bonded is found and printing goes on
     * through pairedDeviceFound, then hides the loading screen.
     */
    @Override
    public void deviceBonded(String deviceAddress) {
        mPrintHelper.checkPaired();
        mLoadingLayout.setVisibility(View.GONE);
        mContentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Called by Nammu once all requested permissions are granted; it resumes the flow that
     * scanForBluetoothPrinter would have started.
     */
    @Override
    public void permissionGranted() {
        mPrintHelper.checkPaired();
    }

    @Override
    public void permissionRefused() {
        DialogHelpers.showMessageDialog(getContext(), R.string.error, R.string.bluetooth_permission_disabled);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passing the result to Nammu is what makes it call permissionGranted or permissionRefused
        // on this fragment.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * This and the account callbacks that follow come with the auth-state interface needed by the
     * ServerCommsHelper created in onCreateView; here they all have empty bodies.
     */
    @Override
    public void signInComplete(boolean isAnonymous, Map<String, Object> userDetails) {

    }

    @Override
    public void signInWithTokenFailed(String errorString) {

    }

    @Override
    public void signInFailed(OnProgrammingStateChanged.Error error, String type, String authMessage, String errorMessage) {

    }

    @Override
    public void signInSecondFactorChallenge(MultiFactorResolver resolver) {

    }

    @Override
    public void passwordResetComplete() {

    }

    @Override
    public void passwordResetFailed(String error) {

    }

    @Override
    public void multiFactorAuthRequestEnrolled() {

    }

    @Override
    public void multiFactorAuthRequestFailed(String errorMessage) {

    }

    @Override
    public void multiFactorAuthRequestSent() {

    }

    @Override
    public void onMultiFactorChallengeAutoVerified(PhoneAuthCredential credential) {

    }

    @Override
    public void onUserVerificationEmailHasBeenSent(boolean success) {

    }

    @Override
    public void onUserEmailIsVerified(boolean isVerified) {

    }

    @Override
    public void onMultiFactorUnenRollComplete(boolean success, String errorMessage) {

    }

    @Override
    public void accountsLinked(Bundle userDetail) {

    }

    @Override
    public void accountsLinkedError(String errorMessage) {

    }
}
