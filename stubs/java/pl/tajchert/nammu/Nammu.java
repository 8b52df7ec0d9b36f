// Stand-in for Nammu (not served here): runtime permission checks and requests over
// ContextCompat / ActivityCompat / Fragment.requestPermissions. Each request gets its own request
// code; when the activity or fragment forwards onRequestPermissionsResult, the request's callback
// hears permissionGranted if every permission was granted, permissionRefused otherwise.
package pl.tajchert.nammu;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Callbacks wait in sPending under their request code until a result arrives. This stub asks the
 * system even when a permission is already held. Codes run from 0x4E00 to 0x4EFF in turn, so the
 * 257th request reuses the first code.
 */
public class Nammu {

    // Codes stay within the lower 16 bits, which Fragment.requestPermissions requires.
    private static final int FIRST_REQUEST_CODE = 0x4E00;
    private static final int LAST_REQUEST_CODE = 0x4EFF;

    private static Context sContext;
    private static int sNextRequestCode = FIRST_REQUEST_CODE;
    private static final Map<Integer, PermissionCallback> sPending = new HashMap<>();

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(sContext, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public static boolean shouldShowRequestPermissionRationale(Fragment fragment, String permission) {
        return fragment.shouldShowRequestPermissionRationale(permission);
    }

    public static void askForPermission(Activity activity, String permission, PermissionCallback callback) {
        askForPermission(activity, new String[]{permission}, callback);
    }

    public static void askForPermission(Activity activity, String[] permissions, PermissionCallback callback) {
        ActivityCompat.requestPermissions(activity, permissions, register(callback));
    }

    public static void askForPermission(Fragment fragment, String permission, PermissionCallback callback) {
        askForPermission(fragment, new String[]{permission}, callback);
    }

    @SuppressWarnings("deprecation")
    public static void askForPermission(Fragment fragment, String[] permissions, PermissionCallback callback) {
        fragment.requestPermissions(permissions, register(callback));
    }

    private static synchronized int register(PermissionCallback callback) {
        int requestCode = sNextRequestCode;
        sNextRequestCode = requestCode == LAST_REQUEST_CODE ? FIRST_REQUEST_CODE : requestCode + 1;
        sPending.put(requestCode, callback);
        return requestCode;
    }

    /** Results for codes Nammu did not hand out (or already answered) are ignored. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback;
        synchronized (Nammu.class) {
            callback = sPending.remove(requestCode);
        }
        if (callback == null) {
            return;
        }
        // An empty grantResults, as Android reports for a cancelled request, counts as refused.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            callback.permissionGranted();
        } else {
            callback.permissionRefused();
        }
    }
}
