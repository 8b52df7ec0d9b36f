/*
 * Holds beacon configuration state in one ViewModel so fragments of the same activity can share
 * it. Each of the seven MutableLiveData slots has a put method that calls setValue and a getter
 * that hands the slot out as read-only LiveData. BasicBeaconInfoFragment gets the instance through
 * ViewModelProvider with the activity as owner, and observes the Message00, Message46 and
 * Message10 slots. Since setValue is used, every put must run on the main thread, and observers
 * get nothing from a slot before its first put.
 */
package com.zaltefen.config.peldario.beacon.config;

import EvmeMex.beacon.configuration.CountryOptions;
import EvmeMex.datastructures.beacon.BeaconRegistrationDetails;
import EvmeMex.oceanprotocol.configurations.GeneralBeaconConfiguration;
import EvmeMex.oceanprotocol.parser.messages.Message00;
import EvmeMex.oceanprotocol.parser.messages.Message10;
import EvmeMex.oceanprotocol.parser.messages.Message46;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

public class SharedBeaconConfigViewModel extends ViewModel {

    /**
     * The slots are final, so an observer attached through a getter keeps receiving every later
     * put.
     */
    private final MutableLiveData<CountryOptions> mCountryConfiguration = new MutableLiveData<>();
    private final MutableLiveData<GeneralBeaconConfiguration> mConfiguration = new MutableLiveData<>();
    private final MutableLiveData<Message00> mMessage00Parser = new MutableLiveData<>();
    private final MutableLiveData<Message46> mMessage46Parser = new MutableLiveData<>();
    private final MutableLiveData<BeaconRegistrationDetails> mBeaconRegistrationDetails = new MutableLiveData<>();
    private final MutableLiveData<Message10> mMessage10ParserProductCode = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<String>> mProductProtocols = new MutableLiveData<>();


    /**
     * setValue notifies active observers at once. Inactive observers see only the newest value
     * when they become active, so quick successive puts can skip values.
     */
    public void putMessage00(Message00 message00){
        mMessage00Parser.setValue(message00);
    }
    public LiveData<Message00> getMessage00(){
        return mMessage00Parser;
    }


    public void putConfiguration(GeneralBeaconConfiguration config){
        mConfiguration.setValue(config);
    }
    public LiveData<GeneralBeaconConfiguration> getConfiguration(){
        return mConfiguration;
    }


    public void putCountryConfiguration(CountryOptions config) {
        mCountryConfiguration.setValue(config);
    }
    public LiveData<CountryOptions> getCountryConfigurationOptions(){
        return mCountryConfiguration;
    }

    public void putMessage46(Message46 message46){
        mMessage46Parser.setValue(message46);
    }
    public LiveData<Message46> getMessage46(){
        return mMessage46Parser;
    }

    public void putBeaconRegistrationDetails(BeaconRegistrationDetails details) {
        mBeaconRegistrationDetails.setValue(details);
    }

    public LiveData<BeaconRegistrationDetails> getBeaconRegistrationDetails() {
        return mBeaconRegistrationDetails;
    }

    public void putMessage10ProductCode(Message10 message10) {
        mMessage10ParserProductCode.setValue(message10);
    }

    public LiveData<Message10> getMessage10ProductCode() {
        return mMessage10ParserProductCode;
    }

    /**
     * The list is kept by reference, so changing it afterwards notifies no one until it is put
     * again.
     */
    public void putProductProtocols(ArrayList<String> productProtocols) {
        mProductProtocols.setValue(productProtocols);
    }

    public LiveData<ArrayList<String>> getProductProtocols() {
        return mProductProtocols;
    }
}
