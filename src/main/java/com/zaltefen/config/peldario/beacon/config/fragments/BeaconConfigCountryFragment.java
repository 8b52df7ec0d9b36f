/*
 * A configuration wizard step in which the user picks the beacon's country from a spinner, either
 * by hand or automatically from the device location. The spinner lists entries from the listener,
 * ordered by MID or by name according to the radio group, and each selection is reported through
 * onCountrySelectionChanged. An activity-scoped shared view model pushes the stored country
 * options, and the observer either selects the matching entry or reports the first one. The
 * auto-select button checks or requests location permission through Nammu and then starts location
 * updates. The location helper calls back with a reverse-geocoded address, which is mapped to a
 * country option and selected in the spinner.
 */
package com.zaltefen.config.peldario.beacon.config.fragments;

import EvmeMex.beacon.configuration.CountryOptions;

import android.Manifest;
import android.location.Address;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import cl.jesualex.stooltip.Tooltip;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.beacon.config.SharedBeaconConfigViewModel;
import com.zaltefen.config.peldario.helpers.AnimationFactory;
import com.zaltefen.config.peldario.helpers.CountryCodeConverter;
import com.zaltefen.config.peldario.helpers.DialogHelpers;
import com.zaltefen.config.peldario.helpers.LocationHelper;
import com.zaltefen.config.peldario.helpers.LocationManagerCallback;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

/**
 * Handles selecting a country used for configuration and displaying further information.
 */
public class BeaconConfigCountryFragment extends BaseBeaconConfigFragment implements
        AdapterView.OnItemSelectedListener,
        RadioGroup.OnCheckedChangeListener,
        View.OnClickListener,
        LocationManagerCallback,
        PermissionCallback {

    private Spinner mSpinnerCountry;
    private ArrayAdapter<String> mCountryListAdapter;
    private RadioGroup mCountrySort;
    private LinearLayout mAutoCountrySelectLayout;
    private Button mAutoSelectButton;
    private LocationHelper mLocationHelper;
    private Tooltip mTooltip;

    /**
     * Last options received from the view model or found by geocoding; its MID and country build
     * the spinner label to select.
     */
    private CountryOptions mCurrentCountryConfigurationOptions;

    public static BeaconConfigCountryFragment newInstance() {
        return new BeaconConfigCountryFragment();
    }

    public BeaconConfigCountryFragment() {
    }

    @Override
    public boolean canProceed() {
        // The step never blocks navigation, because a country is always reported, either by the
        // user or by the observer's first-entry fallback.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_configure_beacon_country, container, false);

        mSpinnerCountry = view.findViewById(R.id.spinner_country);
        mCountrySort = view.findViewById(R.id.countrySort);
        mCountrySort.setOnCheckedChangeListener(this);

        // Passing true requests the MID-ordered list, the same list the MID radio button selects
        // in onCheckedChanged.
        mCountryListAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item_large, mListener.getBeaconCountriesList(true));

        mSpinnerCountry.setAdapter(mCountryListAdapter);

        mSpinnerCountry.setOnItemSelectedListener(this);

        // Create the observer which updates the UI.
        final Observer<CountryOptions> countryConfigurationOptionsObserver = countryConfigurationOptions -> {
            // With nothing stored yet, the first spinner entry is reported so the listener still
            // receives a country.
            if (countryConfigurationOptions == null) {
                mListener.onCountrySelectionChanged(mCountryListAdapter.getItem(0));
            } else {
                mCurrentCountryConfigurationOptions = countryConfigurationOptions;
                // The label must match the list format exactly: an option with MID "232" and
                // country "Foo" is looked up as "232 Foo".
                mSpinnerCountry.setSelection(mCountryListAdapter.getPosition(String.format("%s %s", mCurrentCountryConfigurationOptions.getMid(), mCurrentCountryConfigurationOptions.getCountry())));
            }
        };

        // The view model is scoped to the activity, so other fragments of the same activity see
        // the same instance.
        ViewModelProvider provider = new ViewModelProvider(requireActivity());

        SharedBeaconConfigViewModel mCountryViewModel = provider.get(SharedBeaconConfigViewModel.class);
        // Observing with the view lifecycle owner ties the observer to this view; it is added
        // again on the next onCreateView.
        mCountryViewModel.getCountryConfigurationOptions().observe(getViewLifecycleOwner(), countryConfigurationOptionsObserver);

        mAutoSelectButton = view.findViewById(R.id.button_auto_select_country);
        mAutoSelectButton.setOnClickListener(this);

        mAutoCountrySelectLayout = view.findViewById(R.id.autoSelectionLayout);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnimationFactory.fadeIn(mAutoCountrySelectLayout);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hiding the layout on pause means the fade-in on the next resume starts from an invisible
        // state.
        mAutoCountrySelectLayout.setVisibility(View.GONE);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // The label is captured before the adapter is replaced, and then restored by text, because
        // the same country sits at different positions in the two orderings.
        String selected = (String) mSpinnerCountry.getSelectedItem();
        if (R.id.midRadioButton == i) {
            // sort the list by mid
            mCountryListAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item_large, mListener.getBeaconCountriesList(true));
        } else {
            // sort the list alphabetically
            mCountryListAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item_large, mListener.getBeaconCountriesList(false));
        }
        mSpinnerCountry.setAdapter(mCountryListAdapter);
        if (selected != null) {
            mSpinnerCountry.setSelection(mCountryListAdapter.getPosition(selected));
        }
        mSpinnerCountry.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Only the country spinner's selections are forwarded.
        if (adapterView.getId() == mSpinnerCountry.getId()) {
            mListener.onCountrySelectionChanged(mCountryListAdapter.getItem(i));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // do nothing
    }

    @Override
    public void onClick(View viewClicked) {

        // Nammu is initialised and a fresh LocationHelper is created on each click, before any
        // permission request, so permissionGranted later finds mLocationHelper set.
        Nammu.init(getContext());
        mLocationHelper = new LocationHelper(getContext(), this);

        // determine which country we are in
        // 1. get the location of the device
        // 2. convert the location to a country
        // 3. if able to convert the location, select the approprate country from the list
        // 3a. if not - display and error
        if (Nammu.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            mLocationHelper.startLocationUpdates();
        } else {
            // Location permission is not granted yet, so request it
            if (Nammu.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Explain why the permission is needed before asking again
                android.view.View.OnClickListener listener = v -> Nammu.askForPermission(BeaconConfigCountryFragment.this, Manifest.permission.ACCESS_FINE_LOCATION, BeaconConfigCountryFragment.this);

                // The explanation dialog asks for permission only when its positive button is
                // pressed.
                DialogHelpers.showDialogWithPositiveListener(getContext(), R.string.permissions_error_title,
                        getResources().getString(R.string.location_access_auto_country), listener);
            }else{
                Nammu.askForPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, this);

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets Nammu call permissionGranted or permissionRefused on this
        // fragment.
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void permissionGranted() {
        mLocationHelper.startLocationUpdates();
    }

    @Override
    public void permissionRefused() {
        // Location permission was refused
        // show info for the explanation, why you need the permission
        DialogHelpers.showMessageDialog(getContext(),
                R.string.error,
                R.string.location_access_auto_country);
    }

    @Override
    public void reverseGeocodeSuccessful(Address address) {
        // if successful, locate the appropriate country in the list of CountryOptions
        // if not successful, display appropriate error message
        String countryCode = address.getCountryCode();

        String adminArea = address.getAdminArea();
        // france has dept and no country for its overseas territories
        // handle it here - use the configuration's country name
        String country;
        // Some territories share a country code with another configuration entry, so the admin
        // area selects the configuration's own name. For example, "PT" with "Azores" gives
        // "Azores", while "PT" with any other admin area falls to the converter. The admin area is
        // compared against constants, so a null admin area simply falls through.
        if (countryCode.equals("PT") && "Madeira".equals(adminArea)) {
            country = "Madeira";
        }else if (countryCode.equals("PT") && "Azores".equals(adminArea)) {
            country = "Azores";
        }else if (countryCode.equals("PT") && "Portugal".equals(adminArea)) {
            country = "Portugal";
        }else if (countryCode.equals("US") && "Alaska".equals(adminArea)) {
            country = "Alaska"; //Alaska
        }else if (countryCode.equals("TF") && "Crozet Archipelago".equals(adminArea)) {
            country = "Crozet"; // Crozet
        }else if (countryCode.equals("TF") && "Kerguelen Islands".equals(adminArea)) {
            country = "Kerguelen"; //Kerguelen
        }else if (countryCode.equals("TF") && "Adelie Land".equals(adminArea)) {
            country = "Adelie Land";
        }else {
            country = CountryCodeConverter.getCountryNameByCode(countryCode);
        }

        // hack to handle US and United Kingdom which has multiple mids
        // assume 366 is the US
        if (countryCode.equals("US")) {
            mCurrentCountryConfigurationOptions = mListener.getCountryOptionByMid("366");
        }else if (countryCode.equals("GB")) {
            mCurrentCountryConfigurationOptions = mListener.getCountryOptionByMid("232");
        } else {
            mCurrentCountryConfigurationOptions = mListener.getCountryOptionByName(country);
        }
        // A null result means no configuration matched, and it is reported through the same dialog
        // as a failed geocode.
        if (mCurrentCountryConfigurationOptions != null) {
            mSpinnerCountry.setSelection(mCountryListAdapter.getPosition(String.format("%s %s", mCurrentCountryConfigurationOptions.getMid(), mCurrentCountryConfigurationOptions.getCountry())));
        } else {
            reverseGeocodeFailed("Unable to map the detected country to a valid country configuration");
        }
    }

    @Override
    public void reverseGeocodeFailed(String message) {
        // The message is substituted into the geo_code_error format string.
        DialogHelpers.showConfirmationDialog(getContext(),
                R.string.error,
                String.format(getResources().getString(R.string.geo_code_error), message));
    }
}
