/*
 * Lists saved AIS device configurations taken from the fragment arguments and lets the user start
 * a connection to one of them. onCreateView reads the configurations and the requested mode from
 * the arguments, keeps one entry per serial number, and hands the result to an inner adapter that
 * binds each row. Each row's buttons build a result Bundle and post it through the parent fragment
 * manager's fragment result API under key "0" or "1". Depending on the mode and the entry, that
 * Bundle carries Wi-Fi details, an entered infrastructure IP address or a USB configuration.
 * Refusals and failures are reported with alert dialogs whose message is centred.
 */
package com.zaltefen.config.peldario.home;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.zaltefen.config.peldario.R;
import com.yarolegovich.lovelydialog.LovelyTextInputDialog;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import peldario.com.oceansignalsdk.datastructures.ais.AISDeviceDataStructure;

public class SelectAisDeviceFragment extends Fragment {
    /**
     * Keys placed in the result Bundles posted by the row buttons.
     */
    public static String WIFI_SSID = "WIFI_SSID";
    public static String WIFI_PASSWORD = "WIFI_PASSWORD";
    public static String INFRASTRUCTURE_IP = "INFRASTRUCTURE_IP";

    /**
     * Values stored under CONNECT_MODE: START_USB on the USB path and START_WIFI on the Wi-Fi
     * path.
     */
    public static String START_USB = "6";
    public static String START_WIFI = "5";
    public static String PRODUCT_NAME = "PRODUCT_NAME";
    public static String PRODUCT_CONFIG = "PRODUCT_CONFIG";

    /**
     * Key whose value is START_WIFI or START_USB; it appears only in results posted under request
     * key "0".
     */
    public static String CONNECT_MODE = "8";

    private ListView mListView;
    /**
     * After onCreateView runs, holds only the deduplicated entries, with the newest first.
     */
    private ArrayList<AISDeviceDataStructure> mUserConfigurations;
    /**
     * Requested mode from the arguments; the connect button acts only when it is "1" or "0", and
     * any other value makes a click do nothing.
     */
    private String MODE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        View view = inflater.inflate(R.layout.fragment_select_device, parent, false);

        Bundle arguments = this.getArguments();
        if (arguments != null) {
            mUserConfigurations = arguments.getParcelableArrayList(MainActivity.USER_CONFIGS);

            // This ensures that we only show unique Serial Numbers
            ArrayList<AISDeviceDataStructure> temp = new ArrayList<>();
            // Tracks the serial numbers already kept; the kept entries themselves are collected in
            // temp.
            Set<String> serialNumbers = new LinkedHashSet<>();

            // Start from the last index so later entries take priority
            for (int i = mUserConfigurations.size() - 1; i >= 0; --i) {
                // The first occurrence met while walking backwards wins, so temp ends up in
                // reverse order. Example: [A s1, B s2, C s1] gives [C, B], and A is dropped.
                if (!serialNumbers.contains(mUserConfigurations.get(i).getSerialNumber())) {
                    serialNumbers.add(mUserConfigurations.get(i).getSerialNumber());
                    temp.add(mUserConfigurations.get(i));
                }
            }
            mUserConfigurations = temp;

            // Bundle.getString returns null when this key is absent.
            MODE = arguments.getString(MainActivity.MODE_REQUESTED);
        }

        // The adapter is built from the deduplicated list, so row positions refer to that list and
        // not to the original arguments list.
        mListView = view.findViewById(R.id.list);

        // Define a new Adapter
        // First parameter - Context
        // Second parameter - Layout for the row
        // Third parameter - the List of data
        // Fourth - the requested mode
        SimpleArrayAdapter adapter = new SimpleArrayAdapter(
                getContext(), R.layout.list_item_company_product_, mUserConfigurations, MODE);

        // Assign adapter to ListView
        mListView.setAdapter(adapter);
        return view;
    }

    /**
     * Tells the user the device lacks USB host support; it is reached only from the USB branch of
     * the connect button.
     */
    private void setupNoUsbFailureDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyAlertDialogStyle);
        builder.setTitle(getResources().getString(R.string.DialogError));
        builder.setMessage(getResources().getString(R.string.noUsbHostSupport));
        builder.setPositiveButton(getResources().getString(R.string.buttonOk),
                (dialog, which) -> dialog.dismiss());

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // The message view exists only after show() has built the dialog, which is why the
        // centring comes after show().
        TextView textView = alertDialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
    }

    private void showMessage(String title,
                             String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyAlertDialogStyle);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.buttonOk),
                (dialog, which) -> dialog.dismiss());
        // Not cancelable: back presses and outside touches leave it open, so only OK closes it.
        builder.setCancelable(false);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // Centred after show(), for the same reason as in setupNoUsbFailureDialog.
        TextView textView = alertDialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
    }

    /**
     * Binds one row per configuration entry and wires the row's two connect buttons; the requested
     * mode is fixed when the adapter is created.
     */
    private class SimpleArrayAdapter extends ArrayAdapter<AISDeviceDataStructure> {
        int mCount;
        String mRequestedMode;

        public SimpleArrayAdapter(Context context, int resource, List<AISDeviceDataStructure> walls, String mode) {
            super(context, resource, walls);
            this.mRequestedMode = mode;
            // The count is captured once here, and getCount keeps returning this size even if the
            // backing list changes later.
            mCount = walls.size();
        }

        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Checks if current cell is being created or reused
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) SelectAisDeviceFragment.this.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.list_item_company_product_, parent, false);
            }
            // Read once per bind and captured by the click listeners below. The listeners are
            // attached again on every bind, so a reused row never acts on the position it showed
            // before.
            final String serialNumber = getItem(position).getSerialNumber();

            view.findViewById(R.id.buttonConnectInfra).setOnClickListener(new View.OnClickListener() {
                final Intent intent = new Intent();

                @Override
                public void onClick(View v) {
                    // Asks for an IP address; only text that passes the filter reaches the confirm
                    // listener.
                    LovelyTextInputDialog ltid =
                            new LovelyTextInputDialog(SelectAisDeviceFragment.this.getContext(), R.style.DialogTheme);
                    ltid.setTitle(R.string.IPReq)
                            .setMessage(R.string.EnterIP)
                            .setInputFilter(R.string.invalidIP, new LovelyTextInputDialog.TextFilter() {
                                @Override
                                public boolean check(String text) {
                                    return text.matches("\\b\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\b");
                                }
                            })
                            .setConfirmButton(android.R.string.ok, new LovelyTextInputDialog.OnTextInputConfirmListener() {
                                @Override
                                public void onTextInputConfirmed(String text) {
                                    String wifiSSID = getItem(position).getWiFiSSID();
                                    String wifiPassword = getItem(position).getGeneratedWiFiPassword();

                                    // Use Fragment result API to pass the result
                                    Bundle result = new Bundle();
                                    result.putString(WIFI_SSID, wifiSSID);
                                    result.putString(WIFI_PASSWORD, wifiPassword);
                                    result.putString(INFRASTRUCTURE_IP, text);

                                    // Posted under key "1" like the plain mode "1" connect, but
                                    // this result carries INFRASTRUCTURE_IP and no RUN_MODE.
                                    getParentFragmentManager().setFragmentResult("1", result);
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .show();
                }
            });

            view.findViewById(R.id.buttonConnect).setOnClickListener(new View.OnClickListener() {
                final Intent intent = new Intent();

                @Override
                public void onClick(View v) {
                    // Mode "1" posts the Wi-Fi details with RUN_MODE "1" under key "1". Mode
                    // "0" posts under key "0" and chooses Wi-Fi or USB from the manufacturer ID.
                    switch (mRequestedMode) {
                        case "1":
                            // In this mode a "---" serial is refused with an error message instead
                            // of a result being posted.
                            if (!serialNumber.equals("---")) {
                                String wifiSSID = getItem(position).getWiFiSSID();
                                String wifiPassword = getItem(position).getGeneratedWiFiPassword();

                                // Use Fragment result API to pass the result
                                Bundle result = new Bundle();
                                result.putString(WIFI_SSID, wifiSSID);
                                result.putString(WIFI_PASSWORD, wifiPassword);
                                result.putString("RUN_MODE", "1");

                                getParentFragmentManager().setFragmentResult("1", result);
                            } else {
                                showMessage(getResources().getString(R.string.DialogError),
                                        getResources().getString(R.string.CantConnectToUSBOverWiFi));
                            }
                            break;
                        case "0":

                            // Using "---".equals means a null manufacturer ID does not count as
                            // "---", so it takes the Wi-Fi branch.
                            if (!"---".equals(getItem(position).getManufacturerID())) {
                                String wifiSSID;
                                // For an "N/A" serial, both SSID and password must be present, or
                                // an error is shown and nothing is posted. Other serials post
                                // whatever values they hold, null included.
                                if (serialNumber.equals("N/A")) {
                                    if (getItem(position).getWiFiSSID() == null || getItem(position).getGeneratedWiFiPassword() == null) {
                                        showMessage(getResources().getString(R.string.DialogError),
                                                getResources().getString(R.string.DialogNoWiFi));
                                        return;
                                    }

                                    wifiSSID = getItem(position).getWiFiSSID();
                                } else {
                                    wifiSSID = getItem(position).getWiFiSSID();
                                }

                                String wifiPassword = getItem(position).getGeneratedWiFiPassword();

                                // Use Fragment result API to pass the result
                                Bundle result = new Bundle();
                                result.putString(WIFI_SSID, wifiSSID);
                                result.putString(WIFI_PASSWORD, wifiPassword);
                                result.putString(CONNECT_MODE, START_WIFI);

                                // Wi-Fi result under key "0": SSID, password and CONNECT_MODE set
                                // to START_WIFI.
                                getParentFragmentManager().setFragmentResult("0", result);
                            } else {
                                // We have selected a USB AIS Device
                                if (SelectAisDeviceFragment.this.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST)
                                        && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                                    // The USB path requires USB host support and API level 19 or
                                    // higher. It posts the product name and the whole entry as a
                                    // Parcelable, with CONNECT_MODE set to START_USB.
                                    Bundle result = new Bundle();
                                    result.putString(PRODUCT_NAME, getItem(position).getProductName());
                                    result.putParcelable(PRODUCT_CONFIG, getItem(position));
                                    result.putString(CONNECT_MODE, START_USB);
                                    getParentFragmentManager().setFragmentResult("0", result);
                                } else {
                                    // If either requirement fails, only the explanatory dialog
                                    // appears and no result is posted.
                                    setupNoUsbFailureDialog();
                                }
                            }
                            break;
                    }
                }
            });

            // Get data for position
            TextView listItemText = view.findViewById(R.id.list_content);
            // Row text is "product (vessel)"; String.format prints "null" for any value that is
            // missing here and in the lines below.
            listItemText.setText(String.format("%s (%s)",
                    getItem(position).getProductName(), getItem(position).getVesselName()));

            TextView listDescription = view.findViewById(R.id.description1);
            listDescription.setText(String.format("%s: %s", getResources().getString(R.string.WiFiSSIDPassword),
                    getItem(position).getWiFiSSID()));

            TextView listDescription2 = view.findViewById(R.id.description2);
            listDescription2.setText(String.format("%s: %s", getResources().getString(R.string.WiFiAccessPointPassword),
                    getItem(position).getGeneratedWiFiPassword()));

            TextView listDescription3 = view.findViewById(R.id.description3);
            listDescription3.setText(String.format("%s: %s", getResources().getString(R.string.mmsi),
                    getItem(position).getMMSI()));

            TextView listDescription4 = view.findViewById(R.id.description4);
            // Shows the serial read at the start of this bind, the same value the connect buttons
            // check.
            listDescription4.setText(String.format("%s: %s", getResources().getString(R.string.SerialNumber), serialNumber));

            return view;
        }
    }
}
