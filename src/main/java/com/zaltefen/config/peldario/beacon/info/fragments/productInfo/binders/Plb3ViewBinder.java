/*
 * Binds the rows specific to this beacon family: HEX15, TAC, oscillator serial and PCB serial.
 * HEX15 and TAC values are read from the beacon database, the oscillator serial comes from the
 * caller, and DENIED access hides a row. Every row starts hidden, because both initializeViews and
 * the base constructor call hideAllViews.
 */
package com.zaltefen.config.peldario.beacon.info.fragments.productInfo.binders;

import EvmeMex.helpers.ProductCodingHelper;
import EvmeMex.oceanprotocol.configurations.BeaconIdentifier;
import EvmeMex.oceanprotocol.factories.HexMessageFactory;
import EvmeMex.oceanprotocol.factories.OceanProtocolIdentifier;
import EvmeMex.oceanprotocol.parser.helpers.BeaconTypeEnum;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltefen.config.peldario.R;

import peldario.com.oceansignalsdk.accesscontrol.Access;
import peldario.com.oceansignalsdk.beacon.database.BeaconDatabaseInterface;

public class Plb3ViewBinder extends BaseViewBinder {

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


    public Plb3ViewBinder(View rootView, BeaconDatabaseInterface beaconDatabase) {
        super(rootView, beaconDatabase);
    }

    @Override
    protected void initializeViews() {
        mHex15Layout = rootView.findViewById(R.id.hexLayout);
        mHex15Content = rootView.findViewById(R.id.hex15Content);
        mTacLayout = rootView.findViewById(R.id.tacLayout);
        mTacContent = rootView.findViewById(R.id.tacContent);
        mRakonSerialLayout = rootView.findViewById(R.id.RakonSerialLayout);
        mRakonOscSerialNumberContent = rootView.findViewById(R.id.RakonOscSerialNumberContent);
        mPcbSerialNumberLayout = rootView.findViewById(R.id.PcbNumberLayout);
        mPcbSerialNumberContent = rootView.findViewById(R.id.PcbSerialNumberContent);
        // Must stay after the lookups above, because hideAllViews passes these fields to hideView,
        // which throws on a null view.
        hideAllViews();
    }

    @Override
    public void hideAllViews() {
        super.hideAllViews();
        hideView(mHex15Layout);
        hideView(mTacLayout);
        hideView(mRakonSerialLayout);
        // The PCB serial row is only hidden here; the base bindPcbSerialNumber fills and shows it.
        hideView(mPcbSerialNumberLayout);
    }


    @Override
    public void bindHex15(int[] hex15, Access mAccess) throws Exception {
        if (mAccess != Access.DENIED) {
            // There is no try here, so a database or parse failure propagates to the caller and
            // leaves the row as it was.
            HexMessageFactory hexMessageFactory = new HexMessageFactory(mBeaconDatabase.getHexMessage());
            mHex15Content.setText(String.format("%s", hexMessageFactory.getHex15()));
            showView(mHex15Layout);
        } else {
            hideView(mHex15Layout);
        }
    }

    @Override
    public void bindTac(int tac, Access mAccess) throws Exception {
        if (mAccess != Access.DENIED) {
            /*
             * For an RLS protocol id the TAC is prefixed according to the beacon type;
             * otherwise the TAC value is printed as it is.
             */
            OceanProtocolIdentifier oceanProtocolIdentifier = OceanProtocolIdentifier.fromValue(mBeaconDatabase.getProtocolId());
            // If the prefix lookup fails, the error is only logged. The row then keeps its
            // previous visibility, which is hidden unless an earlier bind showed it.
            if (oceanProtocolIdentifier.isRLS(oceanProtocolIdentifier)) {
                try {
                    String beaconIdentifier = BeaconIdentifier.convertProductNameToOriginal(mBeaconDatabase.getProductName());
                    BeaconTypeEnum beaconTypeEnum = ProductCodingHelper.getBeaconType(beaconIdentifier);
                    mTacContent.setText(String.format("%s%s", ProductCodingHelper.getTacPrePend(beaconTypeEnum), mBeaconDatabase.getTac()));
                    showView(mTacLayout);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // "%d" needs an integral TAC value; otherwise the formatting exception propagates
                // from this method.
                mTacContent.setText(String.format("%d", mBeaconDatabase.getTac()));
                showView(mTacLayout);
            }
        } else {
            hideView(mTacLayout);
        }

    }


    @Override
    public void bindRakonSerial(String rakonOCXOSerialNumber, Access mAccess) {
        if (mAccess != Access.DENIED) {
            // Shows the caller's string as given; nothing is read from the database.
            mRakonOscSerialNumberContent.setText(rakonOCXOSerialNumber);
            showView(mRakonSerialLayout);
        } else {
            hideView(mRakonSerialLayout);
        }

    }




}
