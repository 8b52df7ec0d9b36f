/*
 * Gives a configuration's invalid identifier and protocol names as string lists.
 */
package EvmeMex.oceanprotocol.configurations;

import java.util.List;

public interface BeaconFeatures {

    List<String> getInvalidIdentifiersForNonIntrinsicType();
    List<String> getInvalidProtocolsForNonIntrinsicType();

}
