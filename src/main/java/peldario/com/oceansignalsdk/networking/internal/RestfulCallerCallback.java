/*
 * Callback for a REST call: success with the parsed JSON body, or failure with the error text.
 */
package peldario.com.oceansignalsdk.networking.internal;

import org.json.JSONObject;

public interface RestfulCallerCallback {
    void success(JSONObject response);
    void failure(String errorResponse);
}
