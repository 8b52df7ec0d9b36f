package peldario.com.oceansignalsdk.networking.external;

import java.util.Map;

public interface OnSimpleAuthStateChanged {
    void signInComplete(boolean success, Map<String, Object> userInfo);
    /**
     * Arguments are matched by position. Implementers rename them (the push service uses error,
     * code, email, custom_error), so callers must keep this order.
     */
    void signInFailed(OnProgrammingStateChanged.Error error, String SIGN_IN_ERROR, String CODE, String email);
    void signInWithTokenFailed(String reason);
}
