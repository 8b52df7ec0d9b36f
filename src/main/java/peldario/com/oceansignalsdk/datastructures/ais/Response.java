package peldario.com.oceansignalsdk.datastructures.ais;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import peldario.com.oceansignalsdk.nmea.NMEAParser;
import peldario.com.oceansignalsdk.nmea.NMEASentence;

/**
 * @brief Super class for all response structures
 */
public class Response {
    private static final String TAG = "Response";
    /**
     * Keys are unique, so a later sentence with the same key overwrites the earlier value.
     */
    Map<String, String> mMap;
    boolean mIsValid;
    boolean mIsAck;

    NMEAParser mParser;

    public Response() {
        mMap = new HashMap<>();
        mIsValid = true;
        mIsAck = false;

        mParser = new NMEAParser();
    }

    public void add(String key, String value) {
        mMap.put(key, value);
    }

    public void updateFieldWithData(String field, String data) {
        mMap.put(field, data);
    }

    public void addDataToStructure(NMEASentence sentence) {
        if (sentence == null)
            return;

        // setIsValid returns the latched state. Once one error sentence arrives, this sentence and
        // every later one is skipped.
        if (setIsValid(!sentence.getIsError())) {
            // Can now safely parse sentence.

            Iterator it = sentence.getParsedSentence().getKeyValueMap().entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                Log.d(TAG, pair.getKey() + " = " + pair.getValue());
                add(pair.getKey().toString(), pair.getValue().toString());
                // This also drains the sentence's own map, so passing the same sentence again adds
                // nothing.
                it.remove(); // avoids a ConcurrentModificationException
            }

            // We have added all new data to structure.
        }
    }

    public boolean setIsValid(boolean isValid) {
        //If valid is set to false, you cannot set it to true anymore.
        return mIsValid ? mIsValid = isValid : mIsValid;
    }

    public boolean setIsAck(boolean isAck) {
        mIsAck = isAck;
        return isAck;
    }

    public boolean getIsAck() {
        return mIsAck;
    }

    public boolean getIsValid() {
        return mIsValid;
    }
}
