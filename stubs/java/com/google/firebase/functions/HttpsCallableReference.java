// Stand-in for Cloud Functions' HttpsCallableReference (firebase-functions is not served here; see
// FirebaseFunctions).
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;

public class HttpsCallableReference {
    private final String mName;

    HttpsCallableReference(String name) {
        mName = name;
    }

    public Task<HttpsCallableResult> call(Object data) {
        return Callables.call(mName, data);
    }
}
