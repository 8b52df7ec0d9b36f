/*
 * Callback through which a purchase row reports the tapped item to its owner.
 */
package com.zaltefen.config.peldario.billing;

public interface OnPurchaseClickListener {
    void onPurchaseClick(InAppPurchaseItem item);
}
