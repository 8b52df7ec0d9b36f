/*
 * Wraps the beacon's country list, product options and product protocol map, and answers lookups
 * over them. It gives lists of "mid country" strings, either in array order or sorted by country
 * name, a single CountryOptions found by MID or by country name, and an HVIN found by product
 * name. The country methods all iterate countryOptions, so it must be set before any of them is
 * called.
 */
package EvmeMex.beacon.configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class BeaconCountryConfiguration {
    public HashMap<String, ArrayList<String>> productProtocols;
    public ProductOptions[] productOptions;
    public CountryOptions[] countryOptions;
    public MetaData metaData;

    //returns the country names in order as defined by the BeaconCountryConfiguration List
    public ArrayList<String> getCountryAndMidListOrderedByMid() {
        ArrayList<String> list = new ArrayList<String>();

            for(CountryOptions c : countryOptions) {
                if(c.getCountry() != null && c.getCountry().length() != 0) {
                    // Entries with a null or empty country are skipped; a MID of "123" and the
                    // country "Chile" yield "123 Chile".
                    list.add(String.format("%s %s", c.getMid(), c.getCountry()));
                }
            }

        return list;
    }

    public ArrayList<String> getCountryAndMidListOrderedByCountry() {
        ArrayList list = new ArrayList<CountryOptions>();

        for (CountryOptions c : countryOptions) {
            if (c.getCountry() != null && c.getCountry().length() != 0)
                list.add(c);
        }

        // Sorts through CountryOptions.compareTo, that is by country name; the filter above keeps
        // any null country out of that comparison.
        Collections.sort(list);

        ArrayList<String> output = new ArrayList<String>();
        for (CountryOptions c : (ArrayList<CountryOptions>)list)
            output.add(String.format("%s %s", c.getMid(), c.getCountry()));

        return output;
    }

    //return the CountryConfiguration itself in case the whole configuration is required
    public CountryOptions getConfigurationByMID(String mid) {
        for (CountryOptions entry : countryOptions) {
            // Returns the first entry whose MID matches, or null when none does; a null mid never
            // matches.
            if (entry.getMid() != null && entry.getMid().equals(mid)) {
                return entry;
            }
        }
        return null;
    }

    public CountryOptions getConfigurationByName(String country){
        for(CountryOptions cO : countryOptions){
            if(cO.getCountry() != null && cO.getCountry().equals(country)) return cO;
        }
        return null;
    }


    public HashMap<String, ArrayList<String>> getProductProtocols() {
        return productProtocols;
    }

    public String getHvinByRawProductName (String product){
        if(productOptions != null) {
            for (ProductOptions productOption : this.productOptions) {
                // The first product whose name equals product wins; a null productOptions array or
                // no match gives null.
                if (productOption.getProductName().equals(product)) {
                    return productOption.getHvin();
                }
            }
        }
        return null;
    }
}
