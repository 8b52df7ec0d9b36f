/*
 * Fills the product name and serial number rows from a BeaconBasicInformation object instead of a
 * beacon database, so the base receives a null database. The base constructor runs initializeViews
 * and then this class's hideAllViews, which leaves every row hidden. bindBasicInformation then
 * fills and reveals the product name and serial rows without checking any access level.
 */
package com.zaltefen.config.peldario.beacon.info.fragments.productInfo.binders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltefen.config.peldario.R;

import peldario.com.oceansignalsdk.datastructures.beacon.BeaconBasicInformation;

/**
 *  Binds the basic information of a beacon to the views, without a beacon database.
 */
public class BasicInformationViewBinder extends BaseViewBinder {


    /**
     * The views for the basic information.
     */
    private LinearLayout mProductNameLayout;
    private TextView mProductNameContent;
    private LinearLayout mSerialNumberLayout;
    private TextView mSerialNumberContent;

    //HEX15
    private LinearLayout mHex15Layout;
    private TextView mHex15Content;

    //TAC
    private LinearLayout mTacLayout;
    private TextView mTacContent;

    //Rakon Serial
    private LinearLayout mRakonSerialLayout;
    private TextView mRakonOscSerialNumberContent;

    //PCB Serial Number
    private LinearLayout mPcbSerialNumberLayout;
    private TextView mPcbSerialNumberContent;

    /**
     * The fields are assigned inside super() by initializeViews. They have no initializers, so
     * they keep those values after super() returns; adding an "= null" initializer would wipe them
     * before hideAllViews runs again here.
     */
    public BasicInformationViewBinder(View rootView) {
        super(rootView, null);
        hideAllViews();
    }

    /**
     *  Initializes the views used by this basic information view
     */
    @Override
    protected void initializeViews() {
        mProductNameLayout = rootView.findViewById(R.id.ProductNameLayout);
        mProductNameContent = rootView.findViewById(R.id.ProductNameContent);
        mSerialNumberLayout = rootView.findViewById(R.id.SerialNumberLayout);
        mSerialNumberContent = rootView.findViewById(R.id.SerialNumberContent);
        mHex15Layout = rootView.findViewById(R.id.hexLayout);
        mHex15Content = rootView.findViewById(R.id.hex15Content);
        mTacLayout = rootView.findViewById(R.id.tacLayout);
        mTacContent = rootView.findViewById(R.id.tacContent);
        mRakonSerialLayout = rootView.findViewById(R.id.RakonSerialLayout);
        mRakonOscSerialNumberContent = rootView.findViewById(R.id.RakonOscSerialNumberContent);
        mPcbSerialNumberLayout = rootView.findViewById(R.id.PcbNumberLayout);
        mPcbSerialNumberContent = rootView.findViewById(R.id.PcbSerialNumberContent);
    }


    public void bindBasicInformation(BeaconBasicInformation information) {
        TextView productNameTextView = rootView.findViewById(R.id.ProductNameContent);
        LinearLayout productNameLinearLayout = rootView.findViewById(R.id.ProductNameLayout);

        productNameTextView.setText(information.getProductName());
        showView(productNameLinearLayout);

        // A null serial number throws here, because length() is called without a check. A serial
        // longer than eight characters loses its first three characters and gets the product code
        // in front: code "X" and serial "ABC123456" give "X123456".
        if (information.getSerialNumber().length() > 8) {
            // Long serial numbers drop their first three characters.
            mSerialNumberContent.setText(String.format("%s%s", information.getProductCode(), information.getSerialNumber().substring(3)));
            showView(mSerialNumberLayout);
        } else {
            String formattedSerialNumber = null;
            // For serials of eight characters or fewer, a null product code shows the serial
            // alone. Otherwise the code is prepended, so "X" and "1234" give "X1234".
            if (information.getProductCode() == null) {
                formattedSerialNumber = information.getSerialNumber();
            } else {
                formattedSerialNumber = String.format("%s%s", information.getProductCode(), information.getSerialNumber());
            }
            mSerialNumberContent.setText(formattedSerialNumber);
            showView(mSerialNumberLayout);
        }
    }



    @Override
    protected void hideAllViews() {
        super.hideAllViews();
        //hide the ones specific to this class.
        hideView(mProductNameLayout);
        hideView(mHex15Layout);
        hideView(mTacLayout);
        hideView(mRakonSerialLayout);
        hideView(mPcbSerialNumberLayout);
    }




}
