/*
 * Callback for EULA checks: text to show with its version, already accepted, not required, not
 * found, or a Firebase database error.
 */
package peldario.com.oceansignalsdk.networking.external;

import com.google.firebase.database.DatabaseError;

public interface OnEulaStatusCallback {
    void onEulaFetched(int eulaVersion, String eulaText);
    void onEulaAlreadyAccepted(int eulaVersion);
    void onNoEulaRequired();
    void onError(DatabaseError error);
    void onEulaNotFound();
}
