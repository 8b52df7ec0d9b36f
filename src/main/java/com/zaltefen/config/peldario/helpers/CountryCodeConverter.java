/*
 * Turns two-letter country codes into display names. getCountryNameByCode builds the whole table
 * on every call, looks up the code and returns an empty string for any code not in the table.
 * Labels are returned exactly as written, including short forms and "&" abbreviations.
 */
package com.zaltefen.config.peldario.helpers;

import java.util.HashMap;
import java.util.Map;

public class CountryCodeConverter {
    /**
     * Returns a fresh, mutable HashMap on each call, so a caller that changes it affects no other
     * lookup. Keys are uppercase two-letter codes and must match exactly. The region comments only
     * group the source: a HashMap keeps no order, and lookup goes by key alone.
     */
    private static Map<String, String> getCountryMapping() {
        Map<String, String> countryMapping = new HashMap<>();

        // Europe
        countryMapping.put("AL", "Albania");
        countryMapping.put("AD", "Andorra");
        countryMapping.put("AT", "Austria");
        countryMapping.put("BE", "Belgium");
        countryMapping.put("BY", "Belarus");
        countryMapping.put("BG", "Bulgaria");
        countryMapping.put("VA", "Vatican City");
        countryMapping.put("CY", "Cyprus");
        countryMapping.put("DE", "Germany");
        countryMapping.put("GE", "Georgia");
        countryMapping.put("MD", "Moldova");
        countryMapping.put("MT", "Malta");
        countryMapping.put("AM", "Armenia");
        countryMapping.put("DK", "Denmark");
        countryMapping.put("ES", "Spain");
        countryMapping.put("FR", "France");
        countryMapping.put("FI", "Finland");
        countryMapping.put("FO", "Faroe Islands");
        // "GB" yields the short label "UK", not a full name.
        countryMapping.put("GB", "UK");
        countryMapping.put("GI", "Gibraltar");
        countryMapping.put("GR", "Greece");
        countryMapping.put("HR", "Croatia");
        countryMapping.put("MA", "Morocco");
        countryMapping.put("HU", "Hungary");
        countryMapping.put("NL", "Netherlands");
        countryMapping.put("IT", "Italy");
        countryMapping.put("IE", "Ireland");
        countryMapping.put("IS", "Iceland");
        countryMapping.put("LI", "Liechtenstein");
        countryMapping.put("LU", "Luxembourg");
        countryMapping.put("MC", "Monaco");
        countryMapping.put("NO", "Norway");
        countryMapping.put("PL", "Poland");
        countryMapping.put("ME", "Montenegro");
        countryMapping.put("PT", "Portugal");
        countryMapping.put("RO", "Romania");
        countryMapping.put("SE", "Sweden");
        // Some labels use a long form, such as "Slovak Republic" and "Czech Republic", while most
        // use a short one.
        countryMapping.put("SK", "Slovak Republic");
        countryMapping.put("SM", "San Marino");
        countryMapping.put("CH", "Switzerland");
        countryMapping.put("CZ", "Czech Republic");
        countryMapping.put("TR", "Turkey");
        countryMapping.put("UA", "Ukraine");
        countryMapping.put("RU", "Russia");
        // The parenthesised qualifier is part of the label and is returned with it.
        countryMapping.put("MK", "Macedonia (TFYR)");
        countryMapping.put("LV", "Latvia");
        countryMapping.put("EE", "Estonia");
        countryMapping.put("LT", "Lithuania");
        countryMapping.put("SI", "Slovenia");
        countryMapping.put("RS", "Serbia");

        // North America
        countryMapping.put("AI", "Anguilla");
        // Several labels in this group are shortened, with "&" in place of "and" and no spaces
        // around it, as in "Antigua&Barbuda". Callers that compare or display names get these
        // exact strings.
        countryMapping.put("AG", "Antigua&Barbuda");
        countryMapping.put("AN", "Neth. Antilles");
        countryMapping.put("AW", "Aruba");
        countryMapping.put("BS", "Bahamas");
        countryMapping.put("BM", "Bermuda");
        countryMapping.put("BZ", "Belize");
        countryMapping.put("BB", "Barbados");
        // The "CA" label carries a trailing number after the name. It is returned verbatim, like
        // every other label.
        countryMapping.put("CA", "Canada 316");
        countryMapping.put("KY", "Cayman Islands");
        countryMapping.put("CR", "Costa Rica");
        countryMapping.put("CU", "Cuba");
        countryMapping.put("DM", "Dominica");
        countryMapping.put("DO", "Dominican Rep.");
        countryMapping.put("GP", "Guadeloupe");
        countryMapping.put("GD", "Grenada");
        countryMapping.put("GL", "Greenland");
        countryMapping.put("GT", "Guatemala");
        countryMapping.put("HN", "Honduras");
        countryMapping.put("HT", "Haiti");
        // "US" gets the full long-form label rather than an abbreviation.
        countryMapping.put("US", "United States of America");
        countryMapping.put("JM", "Jamaica");
        countryMapping.put("KN", "St Kitts&Nevis");
        countryMapping.put("LC", "Saint Lucia");
        countryMapping.put("MX", "Mexico");
        countryMapping.put("MQ", "Martinique");
        countryMapping.put("MS", "Montserrat");
        countryMapping.put("NI", "Nicaragua");
        countryMapping.put("PA", "Panama");
        countryMapping.put("PR", "Puerto Rico");
        countryMapping.put("SV", "El Salvador");
        countryMapping.put("PM", "StPierre&Mique.");
        countryMapping.put("TT", "Trinidad&Tobago");
        countryMapping.put("TC", "Turks&Caicos");
        countryMapping.put("VC", "StVinc.&Grenad.");
        countryMapping.put("VG", "Br. Virgin Is.");
        countryMapping.put("VI", "Virgin Is. (US)");

        // Asia
        countryMapping.put("AF", "Afghanistan");
        // "SA" maps to Saudi Arabia; South Africa is "ZA".
        countryMapping.put("SA", "Saudi Arabia");
        countryMapping.put("BD", "Bangladesh");
        countryMapping.put("BH", "Bahrain");
        countryMapping.put("BT", "Bhutan");
        countryMapping.put("CN", "China");
        countryMapping.put("TW", "Taiwan");
        countryMapping.put("LK", "Sri Lanka");
        countryMapping.put("IN", "India");
        countryMapping.put("IR", "Iran");
        countryMapping.put("AZ", "Azerbaijan");
        countryMapping.put("IQ", "Iraq");
        countryMapping.put("IL", "Israel");
        countryMapping.put("JP", "Japan");
        countryMapping.put("TM", "Turkmenistan");
        countryMapping.put("KZ", "Kazakhstan");
        countryMapping.put("UZ", "Uzbekistan");
        countryMapping.put("JO", "Jordan");
        // "KR" and "KP" both start with "Korea" and differ only in the bracketed qualifier, so
        // matching on a label prefix cannot tell them apart.
        countryMapping.put("KR", "Korea (Rep. of)");
        countryMapping.put("PS", "Palestine");
        countryMapping.put("KP", "Korea (DPR)");
        countryMapping.put("KW", "Kuwait");
        countryMapping.put("LB", "Lebanon");
        countryMapping.put("KG", "Kyrgyz Republic");
        countryMapping.put("MO", "Macao");
        countryMapping.put("MV", "Maldives");
        countryMapping.put("MN", "Mongolia");
        countryMapping.put("NP", "Nepal");
        countryMapping.put("OM", "Oman");
        countryMapping.put("PK", "Pakistan");
        countryMapping.put("QA", "Qatar");
        countryMapping.put("SY", "Syria");
        // "AE" yields the abbreviation "UAE" rather than a full name.
        countryMapping.put("AE", "UAE");
        countryMapping.put("TJ", "Tajikistan");
        countryMapping.put("YE", "Yemen");
        countryMapping.put("HK", "Hong Kong");
        countryMapping.put("BA", "Bosnia&Herz.");

// Oceania
        countryMapping.put("AU", "Australia");
        countryMapping.put("MM", "Myanmar");
        countryMapping.put("BN", "Brunei");
        countryMapping.put("FM", "Micronesia");
        countryMapping.put("PW", "Palau");
        countryMapping.put("NZ", "New Zealand");
        countryMapping.put("KH", "Cambodia");
        countryMapping.put("CX", "Christmas Is.");
        countryMapping.put("CK", "Cook Islands");
        countryMapping.put("FJ", "Fiji");
        countryMapping.put("CC", "Cocos Is.");
        countryMapping.put("ID", "Indonesia");
        countryMapping.put("KI", "Kiribati");
        countryMapping.put("LA", "Laos");
        countryMapping.put("MY", "Malaysia");
        countryMapping.put("MP", "N Mariana Is.");
        countryMapping.put("MH", "Marshall Is.");
        countryMapping.put("NC", "New Caledonia");
        countryMapping.put("NU", "Niue");
        countryMapping.put("NR", "Nauru");
        countryMapping.put("PF", "Fr. Polynesia");
        countryMapping.put("PH", "Philippines");
        countryMapping.put("PG", "Papua N Guinea");
        countryMapping.put("PN", "Pitcairn Is.");
        countryMapping.put("SB", "Solomon Is.");
        countryMapping.put("AS", "American Samoa");
        countryMapping.put("WS", "Samoa");
        countryMapping.put("SG", "Singapore");
        countryMapping.put("TH", "Thailand");
        countryMapping.put("TV", "Tuvalu");
        countryMapping.put("VN", "Vietnam");
        countryMapping.put("VU", "Vanuatu");
        countryMapping.put("WF", "Wallis&Futuna");

// Africa
        countryMapping.put("ZA", "South Africa");
        countryMapping.put("AO", "Angola");
        countryMapping.put("DZ", "Algeria");
        // Codes for territories, such as "AC" here or "FK" and "GF" below, map to labels just like
        // country codes do.
        countryMapping.put("AC", "Ascension Is.");
        countryMapping.put("BI", "Burundi");
        countryMapping.put("BJ", "Benin");
        countryMapping.put("BW", "Botswana");
        countryMapping.put("CF", "C. African Rep.");
        countryMapping.put("CM", "Cameroon");
        countryMapping.put("CG", "Congo");
        countryMapping.put("KM", "Comoros");
        countryMapping.put("CV", "Cape Verde");
        // This label holds a non-ASCII "ô", so the source must be compiled as UTF-8 for the
        // returned string to come out right.
        countryMapping.put("CI", "Côte d'Ivoire");
        countryMapping.put("DJ", "Djibouti");
        countryMapping.put("EG", "Egypt");
        countryMapping.put("ET", "Ethiopia");
        countryMapping.put("ER", "Eritrea");
        countryMapping.put("GA", "Gabon");
        countryMapping.put("GH", "Ghana");
        countryMapping.put("GM", "Gambia");
        countryMapping.put("GW", "Guinea-Bissau");
        countryMapping.put("GQ", "Equ. Guinea");
        countryMapping.put("GN", "Guinea");
        countryMapping.put("BF", "Burkina Faso");
        countryMapping.put("KE", "Kenya");
        countryMapping.put("LR", "Liberia");
        countryMapping.put("SS", "South Sudan");
        countryMapping.put("LY", "Libya");
        countryMapping.put("LS", "Lesotho");
        countryMapping.put("MU", "Mauritius");
        countryMapping.put("MG", "Madagascar");
        countryMapping.put("ML", "Mali");
        countryMapping.put("MZ", "Mozambique");
        countryMapping.put("MR", "Mauritania");
        countryMapping.put("MW", "Malawi");
        countryMapping.put("NE", "Niger");
        countryMapping.put("NG", "Nigeria");
        countryMapping.put("NA", "Namibia");
        countryMapping.put("RE", "Reunion");
        countryMapping.put("RW", "Rwanda");
        countryMapping.put("SD", "Sudan");
        countryMapping.put("SN", "Senegal");
        countryMapping.put("SC", "Seychelles");
        countryMapping.put("SH", "Saint Helena");
        countryMapping.put("SO", "Somalia");
        countryMapping.put("SL", "Sierra Leone");
        countryMapping.put("ST", "Sao Tome & Principe");
        countryMapping.put("SZ", "Swaziland");
        countryMapping.put("TD", "Chad");
        // "TG" maps to the adjectival form "Togolese Republic" rather than a short name.
        countryMapping.put("TG", "Togolese Republic");
        countryMapping.put("TN", "Tunisia");
        countryMapping.put("TZ", "Tanzania");
        countryMapping.put("UG", "Uganda");
        countryMapping.put("CD", "DR Congo");
        countryMapping.put("ZM", "Zambia");
        countryMapping.put("ZW", "Zimbabwe");

// South America
        countryMapping.put("AR", "Argentina");
        countryMapping.put("BR", "Brazil");
        countryMapping.put("BO", "Bolivia");
        countryMapping.put("CL", "Chile");
        countryMapping.put("CO", "Colombia");
        countryMapping.put("EC", "Ecuador");
        countryMapping.put("FK", "Falkland Islands");
        countryMapping.put("GF", "French Guiana");
        countryMapping.put("GY", "Guyana");
        countryMapping.put("PY", "Paraguay");
        countryMapping.put("PE", "Peru");
        countryMapping.put("SR", "Suriname");
        countryMapping.put("UY", "Uruguay");
        countryMapping.put("VE", "Venezuela");

        // The table is rebuilt from scratch for every lookup. HashMap.put keeps only the last
        // value written for a key, so an entry added later for an existing code would replace the
        // earlier one.
        return countryMapping;
    }

    /**
     * Looks up countryCode as given, with no trimming or case change. "GB" gives "UK", while "gb",
     * " GB" or an unknown code gives "". A miss is signalled by an empty string, never by null, so
     * callers test isEmpty().
     */
    public static String getCountryNameByCode(String countryCode) {
        Map<String, String> countryMapping = CountryCodeConverter.getCountryMapping();
        // HashMap accepts a null key, so a null code finds no entry and returns "" instead of
        // throwing.
        return countryMapping.getOrDefault(countryCode, "");
    }

}
