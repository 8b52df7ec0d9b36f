/*
 * EPIRB3-model configuration that adds the BeaconFeatures lists; both methods return null rather
 * than an empty list, so callers must check for null before iterating.
 */
package EvmeMex.oceanprotocol.configurations;

import java.util.List;

public class Epirb3Configuration extends GeneralBeaconConfiguration implements BeaconFeatures{

    public Epirb3Configuration(String inFullProductName) {
        super(BeaconConfiguration.Model.EPIRB3, inFullProductName);
    }

    @Override
    public List<String> getInvalidIdentifiersForNonIntrinsicType() {
        return null;
    }

    @Override
    public List<String> getInvalidProtocolsForNonIntrinsicType() {
        return null;
    }
}
