// Stand-in for Firebase Auth's GetTokenResult (firebase-auth is not served here; see FirebaseAuth):
// the claims of a freshly issued ID token, custom claims (roles) included.
package com.google.firebase.auth;

import java.util.Map;

public class GetTokenResult {
    private final Map<String, Object> mClaims;

    GetTokenResult(Map<String, Object> claims) {
        mClaims = claims;
    }

    public Map<String, Object> getClaims() {
        return mClaims;
    }
}
