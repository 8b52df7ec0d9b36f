/*
 * Binds a list of in-app purchase items into RecyclerView rows. onCreateViewHolder inflates one
 * row layout per holder, and onBindViewHolder copies an item's name, description and price into it
 * and wires its purchase button to the shared listener. The adapter keeps a reference to the
 * caller's list, so getItemCount always reflects that list's current size.
 */
package com.zaltefen.config.peldario.billing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltefen.config.peldario.R;

import java.util.List;

public class InAppPurchaseAdapter extends RecyclerView.Adapter<InAppPurchaseViewHolder> {
    private Context context;
    private List<InAppPurchaseItem> items;
    private OnPurchaseClickListener listener;

    public InAppPurchaseAdapter(Context context, List<InAppPurchaseItem> items, OnPurchaseClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public InAppPurchaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.in_app_purchase_item, parent, false);
        return new InAppPurchaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InAppPurchaseViewHolder holder, int position) {
        final InAppPurchaseItem item = items.get(position);
        holder.itemName.setText(item.getName());
        holder.itemDescription.setText(item.getDescription());
        holder.itemPrice.setText(item.getPrice());
        // A new click listener is set on every bind because holders are recycled, and capturing
        // the final item ties each click to the row's current item, not to the first item the
        // holder showed.
        holder.purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPurchaseClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
