/*
 * Looks up the four row views once, when the holder is created, so the adapter can fill a recycled
 * row without searching the view tree again. Each field is null if the row layout lacks that id.
 */
package com.zaltefen.config.peldario.billing;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltefen.config.peldario.R;

/**
 * Holds the views of one in_app_purchase_item row; InAppPurchaseAdapter fills them.
 */
public class InAppPurchaseViewHolder extends RecyclerView.ViewHolder {
    public TextView itemName;
    public TextView itemDescription;
    public TextView itemPrice;
    public Button purchaseButton;

    public InAppPurchaseViewHolder(View view) {
        super(view);
        itemName = view.findViewById(R.id.item_name);
        itemDescription = view.findViewById(R.id.item_description);
        itemPrice = view.findViewById(R.id.item_price);
        purchaseButton = view.findViewById(R.id.purchase_button);
    }
}
