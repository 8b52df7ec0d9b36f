/*
 * Shows a scrollable list of purchasable products and reports the chosen one to its parent.
 * onCreateView reads the product list from the fragment arguments and hands it to an
 * InAppPurchaseAdapter, with this fragment as the click listener. onPurchaseClick puts the tapped
 * item's product ID into a bundle under ARG_PRODUCT_ID and publishes it as a fragment result under
 * key "3" on the parent fragment manager.
 */
package com.zaltefen.config.peldario.billing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltefen.config.peldario.R;

import java.util.ArrayList;
import java.util.List;

public class InAppPurchaseFragment extends Fragment implements OnPurchaseClickListener {
    private RecyclerView itemList;
    private InAppPurchaseAdapter adapter;
    public static final String ARG_PRODUCT_ID = "product_id";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.in_app_purchase_fragment, container, false);
        itemList = view.findViewById(R.id.item_list);

        Bundle args = getArguments();
        // Starts as an empty list so the adapter still has a list when the fragment was created
        // without arguments.
        List<InAppPurchaseItem> productList = new ArrayList<>();
        if (args != null) {
            productList = args.getParcelableArrayList("product_details_list");
        }
        adapter = new InAppPurchaseAdapter(getContext(), productList, this);
        itemList.setAdapter(adapter);
        itemList.setLayoutManager(new LinearLayoutManager(getContext()));

        return view;
    }

    @Override
    public void onPurchaseClick(InAppPurchaseItem item) {
        // Pass the selected product ID back through the parent fragment manager
        Bundle bundle = new Bundle();
        bundle.putString(InAppPurchaseFragment.ARG_PRODUCT_ID, item.getProductId());

        // The receiving side must register for this same key "3" and read ARG_PRODUCT_ID from the
        // result bundle.
        getParentFragmentManager().setFragmentResult("3", bundle);
    }
}
