/*
 * doInBackground sends the request and records in mSuccess whether the status was 2xx, and
 * onPostExecute reads that flag to choose between the callback's success and failure. The flag is
 * the only state the two methods share. The string passed between them is the response body, an
 * "HTTP <code>" text when no body stream exists, or the exception text. AsyncTask runs each
 * instance only once.
 */
package peldario.com.oceansignalsdk.networking.internal;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * POSTs a JSON body to a REST endpoint off the main thread and hands the JSON answer to the
 * callback on the main thread. A non-2xx status, a failed connection or an answer that is not a
 * JSON object goes to failure.
 */
public class RestfulCaller extends AsyncTask<RestfulCaller.RestfulCallerParams, Void, String> {

    /**
     * The endpoint and the JSON body to send to it.
     */
    public static class RestfulCallerParams {
        final String mUrl;
        final JSONObject mBody;

        public RestfulCallerParams(String url, JSONObject body) {
            mUrl = url;
            mBody = body;
        }
    }

    private final RestfulCallerCallback mCallback;
    /**
     * Written on the background thread and read in onPostExecute; AsyncTask makes the write
     * visible to the main thread.
     */
    private boolean mSuccess = false;

    public RestfulCaller(RestfulCallerCallback callback) {
        mCallback = callback;
    }

    @Override
    protected String doInBackground(RestfulCallerParams... params) {
        HttpURLConnection connection = null;
        try {
            // Only the first params entry is used.
            connection = (HttpURLConnection) new URL(params[0].mUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setDoOutput(true);

            OutputStream output = connection.getOutputStream();
            output.write(params[0].mBody.toString().getBytes(StandardCharsets.UTF_8));
            output.close();

            int responseCode = connection.getResponseCode();
            // For example, 204 counts as success and 304 or 404 do not; for an error status the
            // error stream is read, so its body can reach failure.
            mSuccess = responseCode >= 200 && responseCode < 300;
            InputStream input = mSuccess ? connection.getInputStream() : connection.getErrorStream();
            // getErrorStream can be null when the server sent no body, so the status code is
            // returned as text instead.
            if (input == null)
                return "HTTP " + responseCode;

            StringBuilder response = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
            String line;
            // Lines are joined without separators, which JSON parsing does not need.
            while ((line = reader.readLine()) != null)
                response.append(line);
            reader.close();
            return response.toString();
        } catch (Exception e) {
            mSuccess = false;
            return e.toString();
        } finally {
            // Disconnecting in finally releases the connection on every path, including after an
            // exception.
            if (connection != null)
                connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (!mSuccess) {
            mCallback.failure(result);
            return;
        }
        try {
            // An empty 2xx body, or one that is not a JSON object, throws here and goes to
            // failure.
            mCallback.success(new JSONObject(result));
        } catch (JSONException e) {
            mCallback.failure(e.toString());
        }
    }
}
