// Stand-in for Nammu's PermissionCallback (Nammu is not served here): told whether a permission
// request made through Nammu.askForPermission was granted in full.
package pl.tajchert.nammu;

public interface PermissionCallback {
    void permissionGranted();

    void permissionRefused();
}
