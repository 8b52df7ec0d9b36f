/*
 * Starts USB configuration of an AIS device from a caller's Context. configureUSBMode first checks
 * that the platform can act as a USB host. If it can, it builds an Intent for
 * UsbConnectionActivity carrying the product name and, when a device structure is given, that
 * structure's settings as string and boolean extras, then launches it for a result under
 * MainActivity.CONNECT_USB_CONFIG; otherwise it shows an error dialog. The launch happens only
 * when the held Context is an Activity.
 */
package com.zaltefen.config.peldario.usb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.home.MainActivity;
import com.zaltefen.config.peldario.home.UsbConnectionActivity;

import peldario.com.oceansignalsdk.datastructures.ais.AISDeviceDataStructure;
import peldario.com.oceansignalsdk.nmea.encoders.NMEASSDEncoder;

public class USBConfigManager {

    /**
     * Used for the package manager, for string resources and the dialog, and, when it is an
     * Activity, to start the USB screen.
     */
    private final Context context;

    public USBConfigManager(Context context) {
        this.context = context;
    }

    public void configureUSBMode(String productName, AISDeviceDataStructure aisDeviceDataStructure, Uri ConfigFileUri) {
        if (isUsbHostSupported()) {
            Intent usbConfigIntent = createUSBConfigIntent(productName, aisDeviceDataStructure);
            startUSBConfigActivity(usbConfigIntent, ConfigFileUri);
        } else {
            showNoUsbSupportDialog();
        }
    }

    /**
     * Both conditions must hold: the device must report the USB host feature and run API level 19
     * (KITKAT) or later; if either is missing, configureUSBMode shows the dialog instead.
     */
    private boolean isUsbHostSupported() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST) &&
                android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    private Intent createUSBConfigIntent(String productName, AISDeviceDataStructure aisDeviceDataStructure) {
        Intent usbConfigIntent = new Intent(context, UsbConnectionActivity.class);
        // This is set before the device extras are merged, so when a device structure is present
        // its own PRODUCT_NAME extra replaces this argument value in the Intent.
        usbConfigIntent.putExtra("PRODUCT_NAME", productName);
        // With null device data the Intent carries only the product name.
        if (aisDeviceDataStructure != null) {
            usbConfigIntent.putExtras(createDeviceExtrasBundle(aisDeviceDataStructure));
        }
        return usbConfigIntent;
    }

    private Bundle createDeviceExtrasBundle(AISDeviceDataStructure aisDeviceDataStructure) {
        Bundle deviceExtras = new Bundle();
        deviceExtras.putString("SERIAL_NUMBER", aisDeviceDataStructure.getSerialNumber());
        deviceExtras.putString("MODEL_NUMBER", aisDeviceDataStructure.getModelNumber());
        deviceExtras.putString("MANUFACTURER_ID", aisDeviceDataStructure.getManufacturerID());
        deviceExtras.putString("PRODUCT_NAME", aisDeviceDataStructure.getProductName());
        deviceExtras.putString("AIS_MMSI", aisDeviceDataStructure.getMMSI());
        deviceExtras.putString("AIS_VESSEL_NAME", aisDeviceDataStructure.getVesselName());
        deviceExtras.putString("AIS_VESSEL_CALLSIGN", aisDeviceDataStructure.getCallSign());
        deviceExtras.putString("AIS_VESSELTYPE", aisDeviceDataStructure.getVesselType());
        deviceExtras.putString("AIS_WIFI_PASSPHRASE", aisDeviceDataStructure.getWiFiPassPhrase());
        deviceExtras.putString("AIS_WIFI_SSID", aisDeviceDataStructure.getWiFiSSID());
        deviceExtras.putBoolean("SILENT_MODE", aisDeviceDataStructure.getIsSilentModeEnabled());
        deviceExtras.putBoolean("OPTION_MSG27_ENABLED", aisDeviceDataStructure.getIsLongRangeModeEnabled());
        deviceExtras.putString("AIS_PORT_1_NMEA_FLAGS", aisDeviceDataStructure.getPort1SentenceSetting());
        deviceExtras.putString("AIS_PORT_2_NMEA_FLAGS", aisDeviceDataStructure.getPort2SentenceSetting());
        // The dimension strings are parsed as integers.
        deviceExtras.putString("AIS_INTERNAL_DIMENSIONS", encodeDimensions(aisDeviceDataStructure, false));
        // The Ext getters are read only for the Class A product name, so every other product sends
        // "0" for the external dimensions.
        deviceExtras.putString("AIS_EXTERNAL_DIMENSIONS", encodeDimensions(aisDeviceDataStructure, true));
        return deviceExtras;
    }

    private String encodeDimensions(AISDeviceDataStructure aisDeviceDataStructure, boolean isExternal) {
        // A Class B device has no external antenna position (its getters give ""); the device
        // reports that dimension as 0.
        if (isExternal && !AISDeviceDataStructure.CLASS_A_PRODUCT_NAME.equals(aisDeviceDataStructure.getProductName())) {
            return "0";
        }
        // Empty or non-numeric dimension text makes Integer.parseInt throw NumberFormatException,
        // which is not caught here, so every dimension reaching this point must hold digits.
        int dimA = Integer.parseInt(isExternal ? aisDeviceDataStructure.getDimensionExtA() : aisDeviceDataStructure.getDimensionIntA());
        int dimB = Integer.parseInt(isExternal ? aisDeviceDataStructure.getDimensionExtB() : aisDeviceDataStructure.getDimensionIntB());
        int dimC = Integer.parseInt(isExternal ? aisDeviceDataStructure.getDimensionExtC() : aisDeviceDataStructure.getDimensionIntC());
        int dimD = Integer.parseInt(isExternal ? aisDeviceDataStructure.getDimensionExtD() : aisDeviceDataStructure.getDimensionIntD());
        // String.valueOf calls the encoder's toString, so the extra holds whatever text that
        // encoder renders from the four values and the external flag.
        return String.valueOf(new NMEASSDEncoder(dimA, dimB, dimC, dimD, isExternal));
    }

    private void startUSBConfigActivity(Intent usbConfigIntent, Uri ConfigFileUri) {
        // If the Context is not an Activity, nothing is started and no dialog is shown;
        // startActivityForResult returns the outcome to that Activity under the CONNECT_USB_CONFIG
        // request code.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(usbConfigIntent, MainActivity.CONNECT_USB_CONFIG);
        }
    }

    private void showNoUsbSupportDialog() {
        // Uses the app's dialog style; the OK button only dismisses the dialog, so the user stays
        // on the current screen.
        new AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
                .setTitle(context.getString(R.string.DialogError))
                .setMessage(context.getString(R.string.noUsbHostSupport))
                .setPositiveButton(context.getString(R.string.buttonOk), (dialog, which) -> dialog.dismiss())
                .show();
    }
}
