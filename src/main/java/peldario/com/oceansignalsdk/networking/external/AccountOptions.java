/*
 * Callback for account lookups: no static account data exists, a raw database snapshot of that
 * data arrives, or an existing AccountInformation is returned.
 */
package peldario.com.oceansignalsdk.networking.external;

import com.google.firebase.database.DataSnapshot;

import peldario.com.oceansignalsdk.datastructures.account.AccountInformation;

public interface AccountOptions {
    void onNoAccountStaticInformationAvailable();
    void onAccountStaticInformation(DataSnapshot dataSnapshot);
    void onExistingAccountInformationRetrieved(final AccountInformation accountInformation);
}
