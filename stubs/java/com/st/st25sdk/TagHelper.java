// Stand-in for the ST25 SDK (com.st.st25sdk), which is not served here. Part of the stand-in for
// the ST25DV tag and the beacon behind its mailbox: tells which product a tag in the field is.
package com.st.st25sdk;

import com.st.st25sdk.type5.st25dv.ST25DVChip;

public class TagHelper {

    /**
     * The ST25DV sizes: 4 kbit (512 bytes), 16 kbit (2048 bytes) and 64 kbit (8192 bytes) of user
     * memory.
     */
    public enum ProductID {
        PRODUCT_ST_ST25DV04K_I,
        PRODUCT_ST_ST25DV16K_I,
        PRODUCT_ST_ST25DV64K_I,
        PRODUCT_UNKNOWN
    }

    /**
     * Asks the tag with this id, over the reader interface, what it is. Throws
     * TAG_NOT_IN_THE_FIELD when no such tag is in the field.
     */
    public static ProductID identifyProduct(ReaderInterface readerInterface, byte[] uid) throws STException {
        ST25DVChip chip = ST25DVChip.inField(uid);
        if (chip == null) {
            throw new STException(STException.STExceptionCode.TAG_NOT_IN_THE_FIELD);
        }
        return chip.getProductId();
    }
}
