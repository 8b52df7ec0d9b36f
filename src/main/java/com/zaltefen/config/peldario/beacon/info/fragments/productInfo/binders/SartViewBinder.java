/*
 * Fills the SART product-information rows from the beacon database, with each row gated by an
 * access level. initializeViews looks up the views once and hides every row this binder owns. Each
 * bind method then fills its row and shows it, or hides the row when access is Access.DENIED.
 * Values are read from mBeaconDatabase, not from the ids passed in. The TAC row is formatted
 * differently when the stored protocol id is an RLS one.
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

public class SartViewBinder extends BaseViewBinder {
    private LinearLayout mHex15Layout;
    private TextView mHex15Content;
    private LinearLayout mTacLayout;
    private TextView mTacContent;
    private LinearLayout mRakonSerialLayout;
    private TextView mRakonOscSerialNumberContent;
    private LinearLayout mPcbSerialNumberLayout;
    private TextView mPcbSerialNumberContent;

    public SartViewBinder(View rootview, BeaconDatabaseInterface beaconDatabase) {
        super(rootview, beaconDatabase);
    }

    @Override
    protected void initializeViews() {
        // These lookups must run before any bind call, because every bind method writes straight
        // into these fields.
        mHex15Layout = rootView.findViewById(R.id.hexLayout);
        mHex15Content = rootView.findViewById(R.id.hex15Content);
        mTacLayout = rootView.findViewById(R.id.tacLayout);
        mTacContent = rootView.findViewById(R.id.tacContent);
        mRakonSerialLayout = rootView.findViewById(R.id.RakonSerialLayout);
        mRakonOscSerialNumberContent = rootView.findViewById(R.id.RakonOscSerialNumberContent);
        mPcbSerialNumberLayout = rootView.findViewById(R.id.PcbNumberLayout);
        mPcbSerialNumberContent = rootView.findViewById(R.id.PcbSerialNumberContent);
        // Rows start hidden, so only the fields later bound with a non-DENIED access level become
        // visible.
        hideAllViews();
    }

    @Override
    public void hideAllViews(){
        // The base class's rows are hidden first, then the four rows this binder owns.
        super.hideAllViews();
        hideView(mHex15Layout);
        hideView(mTacLayout);
        hideView(mRakonSerialLayout);
        hideView(mPcbSerialNumberLayout);
    }
    @Override
    public void bindHex15(int[] hex15ids, Access accessLevel) throws Exception {
        if(accessLevel != Access.DENIED){
            // The hex15ids argument is not read, and the value is rebuilt from the stored hex
            // message on every call. The method does not catch exceptions, so a failure from the
            // database or the factory reaches the caller and the row keeps its earlier visibility.
            HexMessageFactory factory = new HexMessageFactory(mBeaconDatabase.getHexMessage());
            // %s formats the factory result through String.valueOf, so a null result shows as
            // "null".
            mHex15Content.setText(String.format("%s",factory.getHex15()));
            showView(mHex15Layout);
        }else{
            hideView(mHex15Layout);
        }
    }

    @Override
    public void bindTac(int tacId, Access accessLevel) throws Exception {
        if(accessLevel != Access.DENIED){
            // The protocol id picks the TAC format: RLS protocols get a prefix that depends on the
            // beacon type, and all others show the bare number.
            OceanProtocolIdentifier protocolId = OceanProtocolIdentifier.fromValue(mBeaconDatabase.getProtocolId());
            if(protocolId.isRLS(protocolId)) {
                // A failure while resolving the product name or the prefix is only logged. The row
                // then keeps whatever visibility it had, which is hidden after initializeViews
                // unless an earlier bind showed it.
                try{
                    // The stored product name is converted back to its original form before the
                    // beacon type is looked up from it.
                    BeaconTypeEnum beaconType = ProductCodingHelper.getBeaconType(BeaconIdentifier.convertProductNameToOriginal(mBeaconDatabase.getProductName()));
                    mTacContent.setText(String.format("%s%s", ProductCodingHelper.getTacPrePend(beaconType), mBeaconDatabase.getTac()));
                    showView(mTacLayout);
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }else{
                // %d prints the TAC in plain decimal, so 1234 shows as "1234" with no prefix.
                mTacContent.setText(String.format("%d",mBeaconDatabase.getTac()));
                showView(mTacLayout);
            }
        }else{
            hideView(mTacLayout);
        }
    }


    @Override
    public void bindRakonSerial(String rakonSerialString, Access accessLevel) {
        if(accessLevel != Access.DENIED) {
            // The serial string is shown exactly as given, with no formatting.
            mRakonOscSerialNumberContent.setText(rakonSerialString);
            showView(mRakonSerialLayout);
        }else{
            hideView(mRakonSerialLayout);
        }
    }
}
