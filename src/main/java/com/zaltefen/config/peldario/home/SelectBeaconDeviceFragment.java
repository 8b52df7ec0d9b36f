/*
 * Shows the user's beacons, taken from the fragment arguments, as a list in which each row has a
 * stats button and an options button. The stats button opens an information screen for that entry,
 * and the options button opens a dialog whose callbacks, handled by the adapter, rename, delete or
 * reprint labels for the row at a given position. Rename edits the entry in place and reports it
 * through the listener given to setListener. Delete asks the server first and removes the row only
 * on a completed reply. Reprint loads the saved data for the beacon into an activity-scoped view
 * model before opening a form fragment in labels-only mode.
 */
package com.zaltefen.config.peldario.home;

import EvmeMex.beacon.configuration.BeaconCountryConfiguration;
import EvmeMex.datastructures.beacon.BeaconRegistrationDetails;
import EvmeMex.oceanprotocol.configurations.GeneralBeaconConfiguration;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.beacon.config.SharedBeaconConfigViewModel;
import com.zaltefen.config.peldario.beacon.config.UserBeaconProgrammingListener;
import com.zaltefen.config.peldario.beacon.config.fragments.BeaconConfigFormsFragment;
import com.zaltefen.config.peldario.beacon.info.BeaconInformationFragment;
import com.zaltefen.config.peldario.helpers.DialogHelpers;
import com.zaltefen.config.peldario.helpers.BeaconDatabaseUpdater;
import com.yarolegovich.lovelydialog.LovelyTextInputDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import peldario.com.oceansignalsdk.datastructures.beacon.BeaconBasicInformation;
import peldario.com.oceansignalsdk.networking.external.DeleteBeaconTask;
import peldario.com.oceansignalsdk.networking.external.ServerCommsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectBeaconDeviceFragment extends Fragment {

    private ArrayList<BeaconBasicInformation> mUserBeacons;
    private ListView mListView;
    private BeaconMetaDataChanged mListener;
    /**
     * Two levels of lookup: product name, then tac-and-serial string, then a per-beacon map that
     * reprintLabels reads by the keys "beaconRegistrationDetails" and
     * "generalBeaconConfiguration". Nothing in this class sets it, so while it is null or empty
     * every options dialog is given no saved configuration.
     */
    public Map<String, Map<String, Object>> mPreviouslyConfiguredBeacons;

    /**
     * Argument keys: this one carries the clicked entry to BeaconInformationFragment, and
     * PRINT_LABELS_ONLY is set true for BeaconConfigFormsFragment.
     */
    public static String BASIC_BEACON_INFO = "BASIC_BEACON_INFO";
    public static String PRINT_LABELS_ONLY = "PRINT_LABELS_ONLY";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_select_device, container, false);

        Bundle args = getArguments();
        if (args != null) {
            // The list stays null when no arguments were given, and the adapter below is still
            // built from it.
            mUserBeacons = args.getParcelableArrayList(MainActivity.USER_BEACONS);
        }

        mListView = rootView.findViewById(R.id.list);

        SimpleArrayAdapter arrayAdapter = new SimpleArrayAdapter(getContext(), R.layout.list_item_company_product_beacon, mUserBeacons);
        mListView.setAdapter(arrayAdapter);

        return rootView;
    }

    public void setListener(BeaconMetaDataChanged listener) {
        mListener = listener;
    }

    // Custom Array Adapter
    private class SimpleArrayAdapter extends ArrayAdapter<BeaconBasicInformation> implements CustomDialog.BeaconOptionsClickListener {

        /**
         * Row count kept apart from the adapter's own list. It starts at the list size and drops
         * by one after each confirmed delete, so it must change in step with every removal or
         * getView would be asked for a position past the end.
         */
        int mCount;

        private SharedBeaconConfigViewModel mSharedBeaconConfigViewModel;

        public SimpleArrayAdapter(Context context, int textViewResourceId, List<BeaconBasicInformation> objects) {
            super(context, textViewResourceId, objects);
            mCount = objects.size();
        }

        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps the old text and listeners, so every label, both click
            // listeners and the visibility of description2 are set again below on each call.
            View v = convertView;

            if (v == null) {
                LayoutInflater vi;
                vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_item_company_product_beacon, parent, false);
            }

            ((TextView) v.findViewById(R.id.buttonConnect)).setText(getResources().getString(R.string.viewStats));

            // Nested onClick listener
            v.findViewById(R.id.buttonConnect).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle args = new Bundle();
                    args.putParcelable(BASIC_BEACON_INFO, getItem(position));
                    BeaconInformationFragment fragment = new BeaconInformationFragment();
                    fragment.setArguments(args);

                    // The new screen is added over the list instead of replacing it, and the back
                    // stack entry lets a back press return to the list.
                    getActivity().getSupportFragmentManager().beginTransaction().setReorderingAllowed(true).addToBackStack(null)
                            .add(R.id.fragment_container_view, fragment, "ee").commit();
                }
            });

            // Options
            v.findViewById(R.id.buttonOptions).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, Object> beaconSpecificConfig = null;
                    // Example: an entry with product name P and tac-and-serial T finds its saved
                    // map only if the outer map has key P and the inner map has key T; a miss at
                    // either level leaves the value null.
                    if(mPreviouslyConfiguredBeacons != null && mPreviouslyConfiguredBeacons.size() > 0) {
                        //Check if ProductName exists before extracting data
                        String productName = getItem(position).getProductName();
                        if (mPreviouslyConfiguredBeacons.containsKey(productName)) {

                            Map<String, Object> productLevelMap = mPreviouslyConfiguredBeacons.get(productName);
                            String tacAndSerialNumber = getItem(position).getTacAndSerial();
                            if (productLevelMap.containsKey(tacAndSerialNumber)) {
                                beaconSpecificConfig = (Map<String, Object>) productLevelMap.get(tacAndSerialNumber);
                            }
                        }
                    }

                    //Pass in data to the custom dialog, to enable re-printing
                    CustomDialog dialog = new CustomDialog(position, getItem(position), beaconSpecificConfig, SimpleArrayAdapter.this);
                    dialog.show(getChildFragmentManager(), "customDialog");
                }
            });

            // Serials longer than 8 characters drop their first 3 characters and take the product
            // code in front, so serial "ABC123456" with code "X1" shows "X1123456". Shorter
            // serials show the code, or nothing when it is null, followed by the whole serial.
            if(getItem(position).getSerialNumber().length() > 8) {
                ((TextView) v.findViewById(R.id.description1)).setText(String.format("%s: %s%s", getResources().getString(R.string.serialNumber), getItem(position).getProductCode(), getItem(position).getSerialNumber().substring(3)));
            } else {
                ((TextView) v.findViewById(R.id.description1)).setText(String.format("%s: %s%s", getResources().getString(R.string.serialNumber),
                        (getItem(position).getProductCode() == null) ? "" : getItem(position).getProductCode(), getItem(position).getSerialNumber()));
            }

            // With no friendly name the product name is the title and the second line is hidden;
            // otherwise the friendly name is the title and the product name moves to the second
            // line under the test type label.
            if(getItem(position).getFriendlyName() == null){
                ((TextView) v.findViewById(R.id.list_content)).setText(String.format("%s", getItem(position).getProductName()));
                v.findViewById(R.id.description2).setVisibility(View.GONE);
            } else {
                ((TextView) v.findViewById(R.id.list_content)).setText(String.format("%s", getItem(position).getFriendlyName()));
                v.findViewById(R.id.description2).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.description2)).setText(String.format("%s: %s", getResources().getString(R.string.test_type), getItem(position).getProductName()));
            }

            return v;
        }


        @Override
        public void onRenameClicked(int position) {
            new LovelyTextInputDialog(getContext(), R.style.AppTheme)
                    .setTopColorRes(R.color.controlBackground)
                    .setTitle(R.string.rename)
                    .setMessage(R.string.rename_prompt)
                    .setIcon(R.drawable.ic_baseline_account_circle_50)
                    .setConfirmButton(android.R.string.ok, new LovelyTextInputDialog.OnTextInputConfirmListener() {
                        @Override
                        public void onTextInputConfirmed(String text) {
                            // An empty or null entry is ignored. A new name changes the entry
                            // itself, redraws the list and then tells the listener which entry
                            // changed.
                            if (text != null && text.length() > 0) {
                                getItem(position).setFriendlyName(text);
                                notifyDataSetChanged();
                                mListener.onBeaconMetaDataChanged(getItem(position));
                            }
                        }
                    })
                    .show();
        }


        @Override
        public void onDeleteClicked(int position) {
            String  formattedSerialNumber = "";
            // Same rule as the row label, but the short case shows the serial alone, without the
            // product code; the result is used only in the confirmation and error messages.
            if(getItem(position).getSerialNumber().length() > 8) {
                formattedSerialNumber = String.format("%s%s", getItem(position).getProductCode(), getItem(position).getSerialNumber().substring(3));
            } else {
                formattedSerialNumber = String.format("%s", getItem(position).getSerialNumber());
            }

            String confirmMessage = String.format(getResources().getString(R.string.deleteBeaconConfirm), formattedSerialNumber);
            // Copy into a local that is never reassigned so the anonymous classes below can read
            // it.
            String finalFormattedSerialNumber = formattedSerialNumber;
            DialogHelpers.createMessageDialog(getContext(), R.string.warning, confirmMessage, null, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The server request is built from the raw tac, serial, product name and
                    // product code of the entry, not from the formatted serial shown to the user.
                    new DeleteBeaconTask(ServerCommsHelper.class, getItem(position).getTac(), getItem(position).getSerialNumber(), getItem(position).getProductName(), getItem(position).getProductCode()) {
                        @Override
                        protected void onPostExecute(JSONObject rxData) {
                            try {

                                // An "errorMessage" key wins and only shows a warning with the
                                // serial and the server text. Otherwise "completed" decides, and a
                                // reply that has neither key makes getBoolean throw, which becomes
                                // the RuntimeException below.
                                if(rxData.has("errorMessage")) {
                                    String errorMessage = rxData.getString("errorMessage");
                                    String failedToDeleteTitle = getResources().getString(R.string.deleteBeaconError);
                                    String dialogMessage = String.format(failedToDeleteTitle, finalFormattedSerialNumber, errorMessage );
                                    DialogHelpers.showConfirmationDialog(SelectBeaconDeviceFragment.this.getContext(), R.string.warning, dialogMessage);
                                } else if (rxData.getBoolean("completed")) {
                                    // The entry is removed first, then the count is lowered to
                                    // match, and only then is the list redrawn, so getCount never
                                    // reports more rows than the list holds.
                                    SimpleArrayAdapter.this.remove(SimpleArrayAdapter.this.getItem(position));
                                    mCount--;
                                    SimpleArrayAdapter.this.notifyDataSetChanged();
                                }

                            } catch (JSONException e) {
                                //We shouldn't get here, but if we do, we need to raise an exception and crash app
                                throw new RuntimeException(e);
                            }
                        }
                    }.execute();
                }
            }).show();
        }

        @Override
        public void reprintLabels(Map<String, Object> beaconSpecificConfig) {

            // Scoped to the activity, so any fragment in the same activity that asks for this view
            // model class gets this same instance with the values put below.
            mSharedBeaconConfigViewModel = new ViewModelProvider(getActivity()).get(SharedBeaconConfigViewModel.class);

            //Pass previous data to re-print labels
            BeaconRegistrationDetails beaconRegistrationDetails = (BeaconRegistrationDetails) beaconSpecificConfig.get("beaconRegistrationDetails");
            mSharedBeaconConfigViewModel.putBeaconRegistrationDetails(beaconRegistrationDetails);
            GeneralBeaconConfiguration generalBeaconConfiguration = (GeneralBeaconConfiguration) beaconSpecificConfig.get("generalBeaconConfiguration");
            mSharedBeaconConfigViewModel.putConfiguration(generalBeaconConfiguration);

            // A configuration file in the app's internal storage takes priority.
            BeaconCountryConfiguration beaconCountryConfiguration = BeaconDatabaseUpdater.readBeaconConfiguration(getContext());

            // Country settings are chosen by the MID held in the saved registration details, from
            // the configuration read just above.
            mSharedBeaconConfigViewModel.putCountryConfiguration(beaconCountryConfiguration.getConfigurationByMID(beaconRegistrationDetails.getMid()));

            Bundle args = new Bundle();

            BeaconConfigFormsFragment fragment = new BeaconConfigFormsFragment();
            // Every programming and printing result is received and ignored, so nothing on this
            // screen changes after the reprint.
            fragment.mUserBeaconProgrammingListener = new UserBeaconProgrammingListener() {
                @Override
                public void beaconLabelsPrinted(boolean success) { }

                @Override public void userBeaconProgrammed(boolean success) { }

                @Override public void beaconProgrammingCertPrinted(boolean success) { }

                @Override public void beaconRegistrationFormPrinted(boolean success) { }

                @Override public void beaconAutomaticallyRegistered(boolean success) { }
            };
            args.putBoolean(PRINT_LABELS_ONLY, true);
            fragment.setArguments(args);

            // Opened the same way as the stats screen: added over the list with a back stack entry
            // and tag "ee".
            getActivity().getSupportFragmentManager().beginTransaction().setReorderingAllowed(true).addToBackStack(null)
                    .add(R.id.fragment_container_view, fragment, "ee").commit();
        }

    }
}
