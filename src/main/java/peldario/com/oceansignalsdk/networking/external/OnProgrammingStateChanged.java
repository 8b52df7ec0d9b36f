/*
 * Listener for beacon programming and MMSI progress, Firebase errors, and a base64-encoded image.
 * The Status and Error enums each carry an Android string resource ID, so listeners get display
 * text through getTextID instead of mapping constants themselves. Error is also the first argument
 * of signInFailed in OnSimpleAuthStateChanged, so sign-in failures reuse these messages.
 */
package peldario.com.oceansignalsdk.networking.external;

import peldario.com.oceansignalsdk.R;

public interface OnProgrammingStateChanged {

    enum Status {
        MMSI_NOT_USED(R.string.PROGRAMMING_STATE_SET_MMSI_RESERVED),
        MMSI_RESERVED(R.string.PROGRAMMING_STATE_SET_MMSI_RESERVED_SUCCESS),
        MMSI_SET(R.string.PROGRAMMING_STATE_SET_MMSI_USED_SUCCESS),
        DATA_SAVED(R.string.PROGRAMMING_STATE_PROGRAMMING_COMPLETE),
        MMSI_REQUEST_CLEAR(R.string.PROGRAMMING_STATE_RELEASE_COMPLETE),
        MMSI_PROGRAM_ABORT(R.string.PROGRAMMING_STATE_PROGRAMMING_ABORT),
        MMSI_RELEASED(R.string.PROGRAMMING_STATE_PROGRAMMING_RELEASED);
        /**
         * Holds a compile-time R.string identifier, which must be resolved through an Android
         * Context to get localized text.
         */
        private final int id;
        private Status(int id) {
            this.id = id;
        }
        public int getTextID() {
            return id;
        }
    }
    enum Error {
        MMSI_ALREADY_SET(R.string.PROGRAMMING_ERROR_MMSI_TAKEN),
        CANT_CONNECT(R.string.PROGRAMMING_ERROR_FIREBASE_SIGN_IN),
        SIGN_IN_ERROR(R.string.AUTH_ERROR_FIREBASE_SIGN_IN),
        SIGN_IN_ERROR_MFA_CODE_INCORRECT(R.string.AUTH_ERROR_FIREBASE_SIGN_IN_MFA_CODE_INCORRECT);

        private final int id;
        /**
         * Each constant binds one resource ID. Adding a constant needs a matching string resource,
         * or the build fails.
         */
        private Error(int id) {
            this.id = id;
        }
        public int getTextID() {
            return id;
        }
    }
    void onStateUpdated(Status state);
    void onFirebaseError(Error error);
    void onMMSIStateUpdated(Status status);
    void base64EncodingReceived(String base64encodedImage);
}
