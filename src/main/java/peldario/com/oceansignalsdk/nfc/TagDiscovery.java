/*
 * doInBackground asks the ST25 SDK which product the tag is and builds an ST25DVTag only for the
 * three ST25DV product ids. It leaves the tag, the product id and any error in fields that
 * onPostExecute hands to the listener in a single call. The product id stays PRODUCT_UNKNOWN if
 * identification throws.
 */
package peldario.com.oceansignalsdk.nfc;

import android.nfc.Tag;
import android.os.AsyncTask;
import android.util.Log;

import com.st.st25sdk.NFCTag;
import com.st.st25sdk.ReaderInterface;
import com.st.st25sdk.STException;
import com.st.st25sdk.TagHelper;
import com.st.st25sdk.type5.st25dv.ST25DVTag;

/**
 * Identifies the tag Android delivered, in the background, and reports it to the listener on the
 * main thread: an ST25DVTag for an ST25DV tag, otherwise a null tag and the exception that says
 * why.
 */
public class TagDiscovery extends AsyncTask<Tag, Void, Void> {
    private static final String TAG = "TagDiscovery";

    public interface onTagDiscoveryCompletedListener {
        void onTagDiscoveryCompleted(NFCTag nfcTag, TagHelper.ProductID productId, STException error);
    }

    private final onTagDiscoveryCompletedListener mListener;
    private NFCTag mNfcTag;
    private TagHelper.ProductID mProductId = TagHelper.ProductID.PRODUCT_UNKNOWN;
    private STException mError;

    public TagDiscovery(onTagDiscoveryCompletedListener listener) {
        mListener = listener;
    }

    @Override
    protected Void doInBackground(Tag... tags) {
        // Only the first tag passed to execute is read.
        Tag androidTag = tags[0];
        byte[] uid = androidTag.getId();
        ReaderInterface readerInterface = new ReaderInterface(androidTag);
        try {
            mProductId = TagHelper.identifyProduct(readerInterface, uid);
            switch (mProductId) {
                case PRODUCT_ST_ST25DV04K_I:
                case PRODUCT_ST_ST25DV16K_I:
                case PRODUCT_ST_ST25DV64K_I:
                    mNfcTag = new ST25DVTag(readerInterface, uid);
                    break;
                // Any other identified product yields NOT_SUPPORTED while its product id is still
                // reported, so the listener can tell which tag it was.
                default:
                    mError = new STException(STException.STExceptionCode.NOT_SUPPORTED);
                    break;
            }
        } catch (STException e) {
            Log.v(TAG, "tag discovery failed: " + e.getError());
            mError = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        // Exactly one of the tag and the error is non-null on every path.
        mListener.onTagDiscoveryCompleted(mNfcTag, mProductId, mError);
    }
}
