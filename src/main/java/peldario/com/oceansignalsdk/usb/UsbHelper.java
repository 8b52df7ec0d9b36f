package peldario.com.oceansignalsdk.usb;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Watches for a USB disk (UsbManager device and storage events) and reports it to the listener,
 * asks the user through the Storage Access Framework where the configuration file goes, and checks
 * that the chosen document can be written.
 */
public class UsbHelper {
    private final String TAG = UsbHelper.class.getName();

    private static final String ACTION_USB_PERMISSION = "peldario.com.oceansignalsdk.usb.USB_PERMISSION";
    // The chosen document comes back to the activity's onActivityResult under this request code.
    public static final int REQUEST_FILE_LOCATION = 20;

    private final Activity mActivity;
    private final UsbStatusInterface mListener;
    private final String mConfigFilename;
    private final UsbManager mUsbManager;
    // Last state reported, null until the first report. The UsbManager and the storage events
    // both tell of the same disk; each change reaches the listener once.
    private Boolean mDiskConnected;
    private BroadcastReceiver mUsbReceiver;

    public UsbHelper(Activity activity, UsbStatusInterface listener, String configFilename) {
        mActivity = activity;
        mListener = listener;
        mConfigFilename = configFilename;
        mUsbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
    }

    /**
     * Starts listening for disks being plugged in or out and for the answer to a permission request.
     */
    public void init() {
        mUsbReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                Log.d(TAG, "onReceive: " + action);
                if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                    if (isMassStorage(device))
                        requestAccess(device);
                } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                    if (isMassStorage(device))
                        diskDisconnected();
                } else if (ACTION_USB_PERMISSION.equals(action)) {
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
                        diskConnected();
                    else
                        mListener.permissionDenied();
                } else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
                    diskConnected();
                } else {
                    // ACTION_MEDIA_UNMOUNTED, ACTION_MEDIA_REMOVED, ACTION_MEDIA_BAD_REMOVAL
                    diskDisconnected();
                }
            }
        };

        IntentFilter usbFilter = new IntentFilter();
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        usbFilter.addAction(ACTION_USB_PERMISSION);

        // Storage events carry the volume path as a file: URI, so they need their own filter.
        IntentFilter storageFilter = new IntentFilter();
        storageFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        storageFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        storageFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        storageFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        storageFilter.addDataScheme("file");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mActivity.registerReceiver(mUsbReceiver, usbFilter, Context.RECEIVER_NOT_EXPORTED);
            mActivity.registerReceiver(mUsbReceiver, storageFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mActivity.registerReceiver(mUsbReceiver, usbFilter);
            mActivity.registerReceiver(mUsbReceiver, storageFilter);
        }
    }

    /**
     * Reports a disk that was plugged in before init, as if it had just been plugged in.
     */
    public void checkAlreadyPlugged() {
        for (UsbDevice device : mUsbManager.getDeviceList().values()) {
            if (isMassStorage(device)) {
                requestAccess(device);
                return;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StorageManager storageManager = (StorageManager) mActivity.getSystemService(Context.STORAGE_SERVICE);
            for (StorageVolume volume : storageManager.getStorageVolumes()) {
                if (volume.isRemovable() && Environment.MEDIA_MOUNTED.equals(volume.getState())) {
                    diskConnected();
                    return;
                }
            }
        }
    }

    /**
     * Opens the system file browser so the user creates the configuration file on the disk, or
     * picks the one already there. The answer goes to onActivityResult with request code 20.
     */
    public void getFileLocation() {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/octet-stream");
        intent.putExtra(Intent.EXTRA_TITLE, mConfigFilename);
        mActivity.startActivityForResult(intent, REQUEST_FILE_LOCATION);
    }

    /**
     * Opens the chosen document for writing and closes it again; false when it cannot be written.
     */
    public boolean testFileWrite(Uri fileLocation) {
        try {
            OutputStream outputStream = mActivity.getContentResolver().openOutputStream(fileLocation, "w");
            if (outputStream == null)
                return false;
            outputStream.flush();
            outputStream.close();
            return true;
        } catch (IOException | SecurityException e) {
            Log.d(TAG, "testFileWrite: " + e);
            return false;
        }
    }

    /**
     * Stops listening; call once the screen that called init goes away.
     */
    public void cleanup() {
        if (mUsbReceiver != null) {
            mActivity.unregisterReceiver(mUsbReceiver);
            mUsbReceiver = null;
        }
    }

    private void requestAccess(UsbDevice device) {
        if (mUsbManager.hasPermission(device)) {
            diskConnected();
        } else {
            // The system answers with ACTION_USB_PERMISSION, EXTRA_PERMISSION_GRANTED filled in.
            Intent permissionIntent = new Intent(ACTION_USB_PERMISSION).setPackage(mActivity.getPackageName());
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
            mUsbManager.requestPermission(device, PendingIntent.getBroadcast(mActivity, 0, permissionIntent, flags));
        }
    }

    private void diskConnected() {
        if (!Boolean.TRUE.equals(mDiskConnected)) {
            mDiskConnected = true;
            mListener.USBDiskConnected();
        }
    }

    private void diskDisconnected() {
        if (!Boolean.FALSE.equals(mDiskConnected)) {
            mDiskConnected = false;
            mListener.USBDiskDisconnected();
        }
    }

    private static boolean isMassStorage(UsbDevice device) {
        if (device == null)
            return false;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_MASS_STORAGE)
                return true;
        }
        return false;
    }
}
