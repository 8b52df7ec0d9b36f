/*
 * Mutable bean holding a country's programming options, with public fields and matching getters
 * and setters; CountryOptions reads its two protocol collections when it checks or filters
 * protocols.
 */
package EvmeMex.beacon.configuration;

import java.util.ArrayList;
import java.util.Map;

public class Programming {
    public boolean clearPlb;
    public boolean clearEpirb;
    public int morseAllowed;
    public boolean useTac;
    /**
     * Matched exactly by CountryOptions.isConfigurationValid; null or empty places no restriction.
     */
    public ArrayList<String> preferredProtocols;
    /**
     * Keyed by product name as given by Product.name(); getValidProtocols removes each listed
     * string from its copy of the technologies and needs an entry for the product it is called
     * with.
     */
    public Map<String, ArrayList<String>> forbiddenProtocols;

    public Programming() {
    }

    public boolean isClearPlb() {
        return clearPlb;
    }

    public void setClearPlb(boolean clearPlb) {
        this.clearPlb = clearPlb;
    }

    public boolean isClearEpirb() {
        return clearEpirb;
    }

    public void setClearEpirb(boolean clearEpirb) {
        this.clearEpirb = clearEpirb;
    }

    public int getMorseAllowed() {
        return morseAllowed;
    }

    public void setMorseAllowed(int morseAllowed) {
        this.morseAllowed = morseAllowed;
    }

    public boolean isUseTac() {
        return useTac;
    }

    public void setUseTac(boolean useTac) {
        this.useTac = useTac;
    }

    public ArrayList<String> getPreferredProtocols() {
        return preferredProtocols;
    }

    public void setPreferredProtocols(ArrayList<String> preferredProtocols) {
        this.preferredProtocols = preferredProtocols;
    }

    public Map<String, ArrayList<String>> getForbiddenProtocols() {
        return forbiddenProtocols;
    }

    public void setForbiddenProtocols(Map<String, ArrayList<String>> forbiddenProtocols) {
        this.forbiddenProtocols = forbiddenProtocols;
    }
}
