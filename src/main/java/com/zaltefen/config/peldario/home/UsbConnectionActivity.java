package com.zaltefen.config.peldario.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zaltefen.config.peldario.R;

import peldario.com.oceansignalsdk.usb.UsbHelper;
import peldario.com.oceansignalsdk.usb.UsbStatusInterface;

/**
 * Waits for a USB disk, has the user pick a location through the file browser, tests a write there
 * and returns that location to the caller.
 */
public class UsbConnectionActivity extends AppCompatActivity implements UsbStatusInterface{
    private final String TAG = UsbConnectionActivity.class.getName();

    private TextView mReasonForFailure, mUsbStatus;
    private LinearLayout mRetryLayout, mFailureLayout;
    private ProgressBar mProgressbar;
    private ScrollView mFailureScrollView;
    private Button mButtonRetry;
    private final int mRetryCount = 0;

    private UsbHelper mUsbHelper;
    private Uri mUsbStickFileLocation;
    private String mProductName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usb_config);

        //Need this to prevent the screen going to sleep whilst programming the beacons
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //Get the product name passed in.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mProductName = extras.getString("PRODUCT_NAME");
        }

        mProgressbar = findViewById(R.id.progressBar);
        int colour = getResources().getColor(R.color.textColourSecondary);
        // Alpha is forced to 255, so the tint is fully opaque whatever alpha the colour resource
        // has.
        int newTransparentColour = Color.argb(255, Color.red(colour), Color.green(colour), Color.blue(colour));
        mProgressbar.getIndeterminateDrawable().setColorFilter(newTransparentColour, PorterDuff.Mode.SRC_IN);

        mFailureLayout = findViewById(R.id.FailureLayout);
        mReasonForFailure = findViewById(R.id.TextView_Reason_For_Failure);
        mFailureScrollView = findViewById(R.id.FailureScrollView);
        mUsbStatus = findViewById(R.id.Text_USB_Status);
        mRetryLayout = findViewById(R.id.retryButtonLayout);

        getSupportActionBar().setTitle(R.string.action_bar_USB);

        //Create USB Helper
        String configFilename = (mProductName.equals(getResources().getString(R.string.AIS_HARDWARE_CLASS_A))) ? getResources().getString(R.string.AIS_HARDWARE_CLASS_A_CONFIG_FILE) : getResources().getString(R.string.AIS_HARDWARE_CLASS_B_CONFIG_FILE);
        mUsbHelper = new UsbHelper(this, this, configFilename);
        // init runs before checkAlreadyPlugged so a disk already attached at launch is reported
        // through the same callbacks.
        mUsbHelper.init();
        mUsbHelper.checkAlreadyPlugged();

        //Add onClick Listeners for our retry button
        mButtonRetry = findViewById(R.id.Button_Retry);
        mButtonRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }


    /**
     * Called after the File Browser has returned with the location the user selected
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode ,Intent data) {
        // Only the file browser's request code is handled here; every result still reaches super.
        if (requestCode == UsbHelper.REQUEST_FILE_LOCATION) {
            // The result data contains a URI for the document or directory that the user selected.
            if (resultCode == RESULT_OK) {
                //Handle OK
                mUsbStickFileLocation = data.getData();
                Log.d(TAG, mUsbStickFileLocation.getPath());
                //Test writing to the file
                boolean fileWrittenOK = mUsbHelper.testFileWrite(mUsbStickFileLocation);
                // The location is returned only after a test write succeeds; otherwise the dialog
                // offers to browse again.
                if (fileWrittenOK) {
                    //Start config process
                    startConfig();
                } else {
                    String message = getResources().getString(R.string.usb_write_file_failed);
                    String positiveText = getResources().getString(R.string.buttonYes);
                    String negativeText = getResources().getString(R.string.buttonNo);
                    setUpPermissionDialog(message, positiveText, negativeText);
                }
            } else if (resultCode == RESULT_CANCELED) {
                //Handle Cancelled
                String message = getResources().getString(R.string.usb_no_file_selected);
                String positiveText = getResources().getString(R.string.buttonOk);
                String negativeText = getResources().getString(R.string.buttonNo);
                // After a cancel, OK reopens the browser and No leaves the screen.
                setUpPermissionDialog(message, positiveText, negativeText);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Start the beacon configuration process
     */
    private void startConfig() {
        Intent intent = new Intent();
        // The device's settings that USBConfigManager passed in go back with the chosen file.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        extras.putString("PRODUCT_NAME", mProductName);
        intent.setData(mUsbStickFileLocation);
        // Passes write access to the chosen URI on to the receiver of this intent.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        extras.putString("CONFIGMODE", "USBMODE");
        intent.putExtras(extras);
        // Success returns RESULT_CANCELED with the URI and CONFIGMODE extra, while back and No
        // return RESULT_OK with no data. The caller must tell them apart by the data, not the
        // result code alone.
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Set up a permission dialog with a given message and given positive and negative action text
     * @param message
     * @param positiveActionText
     * @param negativeActionText
     */
    private void setUpPermissionDialog(String message, String positiveActionText, String negativeActionText) {
        //Ask for permission to use the external USB Storage
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle(this.getResources().getString(R.string.usb_dialog_title));
        builder.setMessage(message);
        builder.setPositiveButton(positiveActionText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Bring up Android File Browser for user to navigate to the correct file location
                mUsbHelper.getFileLocation();
                dialog.dismiss();
            }
        });

        // A null negative text means no exit button; with setCancelable(false) the only choice is
        // then to open the browser.
        if(negativeActionText != null) {
            builder.setNegativeButton(negativeActionText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //Exit activity without doing anything
                    Intent intent = new Intent(UsbConnectionActivity.this, MainActivity.class);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
        // The message view exists only after show(), so gravity is set afterwards.
        TextView messageText = dialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
    }

    /**
     * What to do when the Back button is pressed?
     * We should move to Main Activity
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Update the status text box
     * @param status
     */
    private void updateStatusText(String status) {
        Log.d(TAG, "updateStatusText()");
        String s = status;
        mUsbStatus.setText(s);
    }


    @Override
    public void USBDiskConnected() {
        updateStatusText(getResources().getString(R.string.USB_device_detected));
        //Ask For Permission to use the USB Device
        String message = getResources().getString(R.string.USB_file_access);
        String positiveText = getResources().getString(R.string.buttonYes);
        // On connection only Yes is offered, so the user must go to the file browser.
        setUpPermissionDialog(message, positiveText, null);
    }

    @Override
    public void USBDiskDisconnected() {

    }

    @Override
    public void permissionDenied() {
        Log.d(TAG, "permissionDenied()");
        updateStatusText(getResources().getString(R.string.usb_already_connected_but_permission_denied));
        Log.d(TAG, "mUsbStatus updated");
    }



    //**************************************************************************************
    //                                      CLEANUP
    //**************************************************************************************
    @Override
    public void onDestroy() {
        // mUsbHelper is always created in onCreate, so cleanup has an instance to release.
        super.onDestroy();
        //Cleanup
        mUsbHelper.cleanup();
    }
}
