/*
 * Holds a beacon's settings: flags, GPS fitting, location protocol, identifier, reset flag,
 * product and type, plus the model and full product name. This constructor sets only the model and
 * name; the other fields keep Java defaults here until a subclass or the setters assign them.
 * getProductType and getProduct derive values from a Model argument and neither read nor change
 * the stored beaconTypeEnum and product fields.
 */
package EvmeMex.oceanprotocol.configurations;

import EvmeMex.oceanprotocol.parser.helpers.BeaconTypeEnum;
import EvmeMex.oceanprotocol.parser.helpers.Product;

public abstract class BeaconConfiguration {

    /**
     * The ConfigurationFlags object containing an arrangement of boolean readable flags
     */
    protected ConfigurationFlags configurationFlags;

    /**
     * Whether the beacon has GPS fitted
     */
    protected boolean gpsFitted;

    /**
     * Beacons message location protocol
     */
    protected LocationProtocol locationProtocol;

    /**
     * Beacons message identifier
     */
    protected Identifier identifier;

    protected boolean resetCounters;

    /**
     * Generation Code
     */
    protected Model model;
    protected String fullProductName;

    protected Product product;
    protected BeaconTypeEnum beaconTypeEnum;


    /**
     * Both setters it calls are private, so outside code cannot change the model or full product
     * name after construction.
     */
    public BeaconConfiguration(Model inModel, String inFullProductName) {
        setFullProductName(inFullProductName);
        setProductGeneration(inModel);
    }

    private void setFullProductName(String inFullProductName) {
        fullProductName = inFullProductName;
    }

    private String getFullProductName() {
        return fullProductName;
    }

    /**
     * PLB1 and PLB2 fall to the default and map to PLB, like PLB3; only EPIRB3 gives EPIRB.
     */
    public BeaconTypeEnum getProductType(Model inModel) {
        switch (inModel) {
            case EPIRB3:
                return BeaconTypeEnum.EPIRB;
            case PLB3:
                return BeaconTypeEnum.PLB;
            default:
                return BeaconTypeEnum.PLB;
        }
    }

    /**
     * Same mapping as getProductType but to Product; it ignores the stored product field, which
     * the no-argument getProduct returns.
     */
    public Product getProduct(Model inModel){
        switch (inModel) {
            case EPIRB3:
                return Product.EPIRB;
            case PLB3:
                return Product.PLB;
            default:
                return Product.PLB;
        }
    }

    private void setProductGeneration(Model inModel) {
        model = inModel;
    }

    public Model getProductGeneration() {
        return model;
    }

    /**
     * Subclasses override this to load defaults for their Model
     */
    public void loadDefaults() {
        // Calling this on a class that does not override it throws UnsupportedOperationException.
        throw new UnsupportedOperationException("Method must be called from subclass");
    }

    public ConfigurationFlags getConfigurationFlags() {
        return configurationFlags;
    }

    public void setConfigurationFlags(ConfigurationFlags configurationFlags) {
        this.configurationFlags = configurationFlags;
    }

    public boolean isGpsFitted() {
        return gpsFitted;
    }

    public void setGpsFitted(boolean gpsFitted) {
        this.gpsFitted = gpsFitted;
    }

    public LocationProtocol getLocationProtocol() {
        return locationProtocol;
    }

    public void setLocationProtocol(LocationProtocol locationProtocol) {
        this.locationProtocol = locationProtocol;
    }

    public Identifier getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Identifier identifier) {
        this.identifier = identifier;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    /**
     * Returns the stored field and is not derived from the model; use getProductType for the
     * model-based value.
     */
    public BeaconTypeEnum getBeaconType() {
        return beaconTypeEnum;
    }

    public void setBeaconType(BeaconTypeEnum inBeaconTypeEnum) {
        beaconTypeEnum = inBeaconTypeEnum;
    }

    public boolean isResetCounters() {
        return resetCounters;
    }

    public void setResetCounters(boolean resetCounters) {
        this.resetCounters = resetCounters;
    }

    /**
     * Model drives getProductType, getProduct and the ConfigurationFlags(Model) defaults.
     */
    public enum Model {PLB1, PLB2, PLB3, EPIRB3}

    public enum LocationProtocol {STANDARD, USER, NATIONAL, RLS, NONE}

    public enum Identifier {NONE, SERIAL, MMSI, CALL, AIRCRAFTADDRESS, AIROP, AIRREG, NATIONAL_ID, NRN}


}
