/*
 * Callback contract a host implements for fragments that configure a beacon. It extends the simple
 * fragment listener with batch mode control, sending one or several messages to the beacon,
 * country lookups by mid or by name, and setters for identity fields such as serial numbers, MMSI,
 * callsign, product and beacon type.
 */
package com.zaltefen.config.peldario.beacon.config;

import EvmeMex.beacon.configuration.CountryOptions;
import EvmeMex.oceanprotocol.configurations.BeaconConfiguration;
import EvmeMex.oceanprotocol.parser.helpers.BeaconTypeEnum;
import EvmeMex.oceanprotocol.parser.helpers.Product;

import java.util.ArrayList;

public interface BeaconInteractionListener extends SimpleFragmentInteractionListener {

    void startBatchMode();

    /**
     * Read side that goes with startBatchMode.
     */
    boolean getBatchMode();

    void sendMessagesToBeacon(ArrayList<String> messages);

    /**
     * informUserOfResponse is a boxed Boolean, so callers can pass null. How null is treated depends on the
     * implementation.
     */
    void sendMessageToBeacon(String message, Boolean informUserOfResponse);

    /**
     * Takes the same message list type as sendMessagesToBeacon, plus a flag about the back stack.
     */
    void shouldContinueBeaconCommunications(ArrayList<String> messages, boolean doNotPopBackStack);

    void onCountrySelectionChanged(String mid);
    CountryOptions getCountryOptionByMid(String mid);

    void onSetTacNumber(int tacNumber);
    void onSetSerialNumber(int serialNumber);
    void onSetAirCraftAddress(String aircraftAddress);
    void onSetCallsign(String callsign);
    /**
     * isFixed travels with the number here, while setNrnSerialNumber below takes the number alone.
     */
    void onSetNrnNumber(int nrnSerialNumber, boolean isFixed);
    void setNrnSerialNumber(int serialNumber);
    void onSetIdentifier(BeaconConfiguration.Identifier parsedIdentifier);
    void onSetLocationProtocol(BeaconConfiguration.LocationProtocol protocol);
    void onSetNationalSerialNumber(int serialNumber);
    void onSetMmsi(String mmsi);
    void onSetProduct(Product product);
    void onSetAirOpDesingnator(String aircraftModelData);
    void onSetAirSerial(String aircraftModelSerialNumber);
    void onSetAirCraftRegistrationMarkings(String aircraftRegistration);
    void onSetBeaconNumber(int aircraftNumber);
    void onSetBeaconType(BeaconTypeEnum beaconTypeEnum);
    /**
     * Same return type as the lookup by mid, so either key resolves to CountryOptions.
     */
    CountryOptions getCountryOptionByName(String selectedCountry);
    /**
     * forSbm picks which country list is returned.
     */
    ArrayList<String> getBeaconCountriesList(boolean forSbm);
}
