/*
 * Minimal sign-in listener: success with an anonymity flag and claims map, failure with an Error
 * and details, or a token sign-in failure reason.
 */
package peldario.com.oceansignalsdk.networking.external;

import java.util.Map;

public interface OnSimpleAuthStateChanged {
    void signInComplete(boolean isAnonymous, Map<String, Object> claims);
    void signInFailed(OnProgrammingStateChanged.Error error, String SIGN_IN_ERROR, String CODE, String email);
    void signInWithTokenFailed(String reason);
}
