/*
 * Shows a beacon's product information and, for two product types, fills in a country MID worked
 * out from the device's location. Basic info, user roles and the beacon database come from a view
 * model scoped to the activity. When the database arrives, a binder is chosen by its type and, for
 * Mob2 databases, by product name. The MOB2 and M200 binders can ask for a location; the fragment
 * then asks for fine-location permission through Nammu and starts location updates. The
 * reverse-geocoded address is matched to a country configuration, and its MID, or an empty string,
 * goes back to the binder through mLocationCallback.
 */
package com.zaltefen.config.peldario.beacon.info.fragments.productInfo;

import EvmeMex.beacon.configuration.BeaconCountryConfiguration;
import EvmeMex.beacon.configuration.CountryOptions;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.beacon.info.WriteNFCDataInterface;
import com.zaltefen.config.peldario.beacon.info.fragments.SharedBeaconInfoViewModel;
import com.zaltefen.config.peldario.beacon.info.fragments.productInfo.binders.BaseViewBinder;
import com.zaltefen.config.peldario.beacon.info.fragments.productInfo.binders.BasicInformationViewBinder;
import com.zaltefen.config.peldario.beacon.info.fragments.productInfo.binders.LocationCallback;
import com.zaltefen.config.peldario.beacon.info.fragments.productInfo.binders.M200ViewBinder;
import com.zaltefen.config.peldario.beacon.info.fragments.productInfo.binders.Mob2ViewBinder;
import com.zaltefen.config.peldario.beacon.info.fragments.productInfo.binders.Plb3ViewBinder;
import com.zaltefen.config.peldario.beacon.info.fragments.productInfo.binders.SartViewBinder;
import com.zaltefen.config.peldario.helpers.CountryCodeConverter;
import com.zaltefen.config.peldario.helpers.DialogHelpers;
import com.zaltefen.config.peldario.helpers.LocationHelper;
import com.zaltefen.config.peldario.helpers.LocationManagerCallback;
import com.zaltefen.config.peldario.helpers.BeaconDatabaseUpdater;

import java.util.ArrayList;

import peldario.com.oceansignalsdk.accesscontrol.UserLevel;
import peldario.com.oceansignalsdk.beacon.database.BeaconDatabaseInterface;
import peldario.com.oceansignalsdk.beacon.database.Mob2BeaconDatabase;
import peldario.com.oceansignalsdk.beacon.database.Plb3BeaconDatabase;
import peldario.com.oceansignalsdk.beacon.database.SartBeaconDatabase;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

public class BeaconProductInfoFragment extends Fragment implements LocationManagerCallback, PermissionCallback {


  private static final String BEACON_INFO = "BEACON_INFO";

  /**
   * Binder for the latest database; the back callback asks it first. It stays null until a
   * database of a handled type has been bound. A Mob2 database with any other product name leaves
   * the earlier binder in place.
   */
  BaseViewBinder mCurrentViewBinder;

  /**
   * Passed only to the MOB2 and M200 binders.
   */
  private WriteNFCDataInterface mWriteNFCDataListener;

  /**
   * This layout and mLoadingLayout switch places: loading is shown while a location lookup runs,
   * and the fields come back on success, failure or refused permission.
   */
  private View mFieldsLayout;
  private View mLoadingLayout;
  /**
   * Set only for MOB2 and M200. Both reverse-geocode callbacks call it without a null check, so a
   * lookup must only start from one of those binders.
   */
  private LocationCallback mLocationCallback = null;

  /**
   * A new helper is made on each setupLocationListener call; permissionGranted uses the newest
   * one.
   */
  private LocationHelper mLocationHelper;
  private OnBackPressedCallback mBackCallback;
  private BeaconDatabaseInterface mBeaconDatabase;
  /**
   * Holds whatever the view model last sent. It is only read when a binder is created, so a later
   * role update does not reach an existing binder, and it may still be null if the database
   * arrives first.
   */
  ArrayList<UserLevel> mUserRoles;

  public static BeaconProductInfoFragment newInstance(WriteNFCDataInterface writeNfcDataListener) {
    BeaconProductInfoFragment fragment = new BeaconProductInfoFragment();
    // An instance made any other way takes the parent fragment as its listener when attached.
    fragment.mWriteNFCDataListener = writeNfcDataListener;
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Only fills the listener when newInstance did not, and only if the parent fragment implements
    // the interface.
    if (mWriteNFCDataListener == null && getParentFragment() instanceof WriteNFCDataInterface) {
      mWriteNFCDataListener = (WriteNFCDataInterface) getParentFragment();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The binder gets the first chance to handle back. If it does not, the callback turns itself
    // off before calling onBackPressed again; otherwise the dispatcher would route the press
    // straight back here in a loop. Once off, it stays off.
    mBackCallback = new OnBackPressedCallback(true /* enabled by default */) {
      @Override
      public void handleOnBackPressed() {
        if (mCurrentViewBinder == null || !mCurrentViewBinder.handleBackPressed()) {
          // Disable this callback
          setEnabled(false);
          requireActivity().onBackPressed();
        }
      }
    };

    // Tied to this fragment's lifecycle, so the dispatcher drops the callback when the fragment is
    // destroyed.
    requireActivity().getOnBackPressedDispatcher().addCallback(this, mBackCallback);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {

    // Inflate the layout for this fragment
    View rootView = inflater.inflate(R.layout.fragment_beacon_info_summary, container, false);

    mFieldsLayout = rootView.findViewById(R.id.fieldsLayout);
    mLoadingLayout = rootView.findViewById(R.id.loadingLayout);

    // Scoped to the activity, so this fragment shares one view model instance with the activity's
    // other fragments.
    SharedBeaconInfoViewModel model = new ViewModelProvider(requireActivity()).get(SharedBeaconInfoViewModel.class);

    model.getBeaconBasicInformation().observe(getViewLifecycleOwner(), basicInformation -> {
      // A new binder is made on the same root view for each emission.
      new BasicInformationViewBinder(rootView).bindBasicInformation(basicInformation);
    });

    model.getUserRoles().observe(getViewLifecycleOwner(), userRoles -> {
      this.mUserRoles = userRoles;
    });

    model.getBeaconDatabase().observe(getViewLifecycleOwner(), beaconDatabase -> {
      this.mBeaconDatabase = beaconDatabase;
      // An exception from any getter or bind call shows an error dialog with the exception text
      // instead of crashing. mCurrentViewBinder is only replaced after every bind succeeds, so a
      // failure keeps the previous binder.
      try {

        // PLB3 also shows the TAC, the Rakon oscillator serial and the hex message, each gated by
        // its own access level.
        if (beaconDatabase instanceof Plb3BeaconDatabase) {
          BaseViewBinder baseViewBinder = new Plb3ViewBinder(rootView, mBeaconDatabase);
          baseViewBinder.setUserRoles(mUserRoles);
          baseViewBinder.bindProductName(mBeaconDatabase.getProductNameAccessLevel());
          baseViewBinder.bindBootloader(mBeaconDatabase.getBootloaderVersionNumberAccessLevel());
          baseViewBinder.bindSoftwareVersion(mBeaconDatabase.getSoftwareVersionNumberAccessLevel());
          baseViewBinder.bindBattery(mBeaconDatabase.getBatteryMonthAccessLevel());
          baseViewBinder.bindUniqueId(mBeaconDatabase.getUniqueIdAccessLevel());
          baseViewBinder.bindTac(mBeaconDatabase.getTac(), mBeaconDatabase.getTacAccessLevel());
          baseViewBinder.bindSerialNumber(mBeaconDatabase.getSerialNumberAccessLevel());
          baseViewBinder.bindRakonSerial(mBeaconDatabase.getRakonOscSerialNumber(), mBeaconDatabase.getRakonOscSerialNumberAccessLevel());
          baseViewBinder.bindPcbSerialNumber(mBeaconDatabase.getPcbSerialNumberAccessLevel());
          baseViewBinder.bindHex15(mBeaconDatabase.getHexMessage(), mBeaconDatabase.getHexMessageAccessLevel());

          mCurrentViewBinder = baseViewBinder;
        } else if (beaconDatabase instanceof SartBeaconDatabase) {
          BaseViewBinder baseViewBinder = new SartViewBinder(rootView, mBeaconDatabase);
          baseViewBinder.setUserRoles(mUserRoles);
          baseViewBinder.bindProductName(mBeaconDatabase.getProductNameAccessLevel());
          baseViewBinder.bindBootloader(mBeaconDatabase.getBootloaderVersionNumberAccessLevel());
          baseViewBinder.bindSoftwareVersion(mBeaconDatabase.getSoftwareVersionNumberAccessLevel());
          baseViewBinder.bindBattery(mBeaconDatabase.getBatteryMonthAccessLevel());
          baseViewBinder.bindUniqueId(mBeaconDatabase.getUniqueIdAccessLevel());
          baseViewBinder.bindSerialNumber(mBeaconDatabase.getSerialNumberAccessLevel());
          baseViewBinder.bindPcbSerialNumber(mBeaconDatabase.getPcbSerialNumberAccessLevel());
          mCurrentViewBinder = baseViewBinder;
        } else if (beaconDatabase instanceof Mob2BeaconDatabase) {
          // Both MOB2 and M200 use Mob2BeaconDatabase, so the product name string chooses the
          // binder.
          if (mBeaconDatabase.getProductName().equals("MOB2")) {
            // The binder calls getLocation to start a lookup. This callback's onCountryMID stays
            // empty, because results reach the binder itself through mLocationCallback.
            Mob2ViewBinder baseViewBinder = new Mob2ViewBinder(rootView, mBeaconDatabase, mWriteNFCDataListener, new LocationCallback() {
              @Override
              public void getLocation() {
                mLoadingLayout.setVisibility(View.VISIBLE);
                mFieldsLayout.setVisibility(View.GONE);
                setupLocationListener();
              }

              @Override
              public void onCountryMID(String countryMid) {

              }
            });
            baseViewBinder.setUserRoles(mUserRoles);
            baseViewBinder.bindProductName(mBeaconDatabase.getProductNameAccessLevel());
            baseViewBinder.bindBootloader(mBeaconDatabase.getBootloaderVersionNumberAccessLevel());
            baseViewBinder.bindSoftwareVersion(mBeaconDatabase.getSoftwareVersionNumberAccessLevel());
            baseViewBinder.bindBattery(mBeaconDatabase.getBatteryMonthAccessLevel());
            baseViewBinder.bindUniqueId(mBeaconDatabase.getUniqueIdAccessLevel());
            baseViewBinder.bindSerialNumber(mBeaconDatabase.getSerialNumberAccessLevel());
            baseViewBinder.bindPcbSerialNumber(mBeaconDatabase.getPcbSerialNumberAccessLevel());
            baseViewBinder.bindMMSI(mBeaconDatabase.getMmsiAccessLevel());
            // Group MMSI is gated by the same access level as MMSI.
            baseViewBinder.bindGroupMMSI(mBeaconDatabase.getMmsiAccessLevel());
            // Listeners are attached only after every field is bound.
            baseViewBinder.attachListeners();

            mCurrentViewBinder = baseViewBinder;
            mLocationCallback = baseViewBinder;

          } else if (mBeaconDatabase.getProductName().equals("M200")) {
            M200ViewBinder baseViewBinder = new M200ViewBinder(rootView, mBeaconDatabase, mWriteNFCDataListener, new LocationCallback() {
              @Override
              public void getLocation() {
                mLoadingLayout.setVisibility(View.VISIBLE);
                mFieldsLayout.setVisibility(View.GONE);
                setupLocationListener();
              }

              @Override
              public void onCountryMID(String countryMid) {

              }
            });
            baseViewBinder.setUserRoles(mUserRoles);
            baseViewBinder.bindProductName(mBeaconDatabase.getProductNameAccessLevel());
            baseViewBinder.bindBootloader(mBeaconDatabase.getBootloaderVersionNumberAccessLevel());
            baseViewBinder.bindSoftwareVersion(mBeaconDatabase.getSoftwareVersionNumberAccessLevel());
            baseViewBinder.bindBattery(mBeaconDatabase.getBatteryMonthAccessLevel());
            baseViewBinder.bindUniqueId(mBeaconDatabase.getUniqueIdAccessLevel());
            baseViewBinder.bindSerialNumber(mBeaconDatabase.getSerialNumberAccessLevel());
            baseViewBinder.bindPcbSerialNumber(mBeaconDatabase.getPcbSerialNumberAccessLevel());
            baseViewBinder.bindMMSI(mBeaconDatabase.getMmsiAccessLevel());
            baseViewBinder.bindGroupMMSI(mBeaconDatabase.getMmsiAccessLevel());
            // M200 also binds the Homer setting, gated by the standard config flags' access level.
            baseViewBinder.bindHomer(mBeaconDatabase.getConfFlagsStdAccessLevel());
            baseViewBinder.attachListeners();

            mCurrentViewBinder = baseViewBinder;
            mLocationCallback = baseViewBinder;
          }
        }
      } catch (Exception e) {
        DialogHelpers.showConfirmationDialog(getContext(), R.string.error, String.format("%s %s", getResources().getString(R.string.error_occured), e.toString()));
      }
    });

    return rootView;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Nammu matches the result to the pending request and then calls permissionGranted or
    // permissionRefused on this fragment.
    Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  public void permissionGranted() {
    // Reached only after setupLocationListener, which creates mLocationHelper before asking for
    // permission.
    mLocationHelper.startLocationUpdates();
  }

  @Override
  public void permissionRefused() {
    // No MID is sent to the binder here; only the field layout is restored.
    DialogHelpers.showMessageDialog(getContext(), R.string.error, R.string.location_access_auto_country);
    mLoadingLayout.setVisibility(View.GONE);
    mFieldsLayout.setVisibility(View.VISIBLE);
  }


  /**
   * There are three paths. If permission is already granted, updates start at once. If Android
   * says a rationale should be shown, the request waits until the user taps the dialog's positive
   * button. Otherwise the request is made directly.
   */
  public void setupLocationListener() {

    mLocationHelper = new LocationHelper(getContext(), this);

    // Nammu must be initialised before checking permission.
    Nammu.init(getContext());

    if (Nammu.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
      mLocationHelper.startLocationUpdates();
    } else if (Nammu.shouldShowRequestPermissionRationale(BeaconProductInfoFragment.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
      DialogHelpers.showDialogWithPositiveListener(getContext(), R.string.permissions_error_title, getResources().getString(R.string.location_access_auto_country),
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Nammu.askForPermission(BeaconProductInfoFragment.this, Manifest.permission.ACCESS_FINE_LOCATION, BeaconProductInfoFragment.this);

            }
          });
    } else {
      Nammu.askForPermission(BeaconProductInfoFragment.this, Manifest.permission.ACCESS_FINE_LOCATION, BeaconProductInfoFragment.this);
    }
  }


  @Override
  public void reverseGeocodeSuccessful(Address address) {
    mLoadingLayout.setVisibility(View.GONE);
    mFieldsLayout.setVisibility(View.VISIBLE);
    CountryOptions countryOptions;
    // The file in app-private storage wins over the bundled default.
    BeaconCountryConfiguration countryConfig = BeaconDatabaseUpdater.readBeaconConfiguration(getContext());

    String countryCode = address.getCountryCode();
    // A missing admin area becomes "" so the equals checks below cannot throw.
    String admin = address.getAdminArea() == null ? "" : address.getAdminArea();
    String country;
    // Some regions are told apart by admin area and get a region name for the lookup by name. For
    // example, code "PT" with admin area "Azores" gives "Azores", and code "FR" falls through to
    // CountryCodeConverter's name for "FR".
    if (countryCode.equals("PT") && admin.equals("Madeira")) {
      country = "Madeira";
    } else if (countryCode.equals("PT") && admin.equals("Azores")) {
      country = "Azores";
    } else if (countryCode.equals("PT") && admin.equals("Portugal")) {
      country = "Portugal";
    } else if (countryCode.equals("US") && admin.equals("Alaska")) {
      country = "Alaska";
    } else if (countryCode.equals("TF") && admin.equals("Crozet Archipelago")) {
      country = "Crozet";
    } else if (countryCode.equals("TF") && admin.equals("Kerguelen Islands")) {
      country = "Kerguelen";
    } else if (countryCode.equals("TF") && admin.equals("Adelie Land")) {
      country = "Adelie Land";
    } else {
      country = CountryCodeConverter.getCountryNameByCode(countryCode);
    }
    // For US and GB the options are fetched by a fixed MID, "366" or "232", not by the name worked
    // out above.
    if (countryCode.equals("US")) {
      countryOptions = countryConfig.getConfigurationByMID("366");
    } else if (countryCode.equals("GB")) {
      countryOptions = countryConfig.getConfigurationByMID("232");
    } else {
      countryOptions = countryConfig.getConfigurationByName(country);
    }
    // A null result, meaning no configuration has that name or MID, goes down the failure path.
    // That path restores the layout and sends an empty MID.
    if (countryOptions != null) {
      mLocationCallback.onCountryMID(countryOptions.getMid());
    } else {
      reverseGeocodeFailed("Unable to map the detected country to a valid country configuration");
    }
  }

  @Override
  public void reverseGeocodeFailed(String bestAddress) {
    // The geo_code_error string is formatted with the best address text, or with the mapping
    // message from reverseGeocodeSuccessful.
    DialogHelpers.showConfirmationDialog(getContext(), R.string.error, String.format(getResources().getString(R.string.geo_code_error), bestAddress));
    mLoadingLayout.setVisibility(View.GONE);
    mFieldsLayout.setVisibility(View.VISIBLE);
    // The binder always gets an answer; an empty string means no country was found.
    mLocationCallback.onCountryMID("");
  }

  @Override
  public void onResume() {
    super.onResume();
  }

}
