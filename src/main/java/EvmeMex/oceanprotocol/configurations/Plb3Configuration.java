/*
 * Configuration for the PLB3 model, built on the general beacon checks; both feature lists return
 * null.
 */
package EvmeMex.oceanprotocol.configurations;

import java.util.List;

public class Plb3Configuration extends GeneralBeaconConfiguration implements BeaconFeatures {
    public Plb3Configuration(String name) {
        super(Model.PLB3, name);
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
