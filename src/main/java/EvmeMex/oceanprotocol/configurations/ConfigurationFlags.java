/*
 * Wraps one int of beacon configuration bits and gives a boolean getter and setter per flag. Each
 * setter ORs its mask in or ANDs its complement out, leaving the other bits as they were, and
 * getConfigurationFlags returns the packed int. The Morse flag is inverted: bit 64 set means off.
 */
package EvmeMex.oceanprotocol.configurations;

public class ConfigurationFlags {

    /**
     * Keeps the raw value but forces the factory-configured bit on; for example 0 becomes 1 and 6
     * becomes 7.
     */
    public ConfigurationFlags(int config) {
        configurationFlags = config;
        setFactoryConfigured(true);
    }

    /**
     * Field initializers, including P_OFF_GPS and configurationFlags = 0, run before this body, so
     * the switch reads set values and its result is not overwritten. Every listed model gets
     * 0b11000011 (195): factory configured, homer enabled, bit 64 and AIS disabled. A null model
     * throws NullPointerException.
     */
    public ConfigurationFlags(BeaconConfiguration.Model productModel) {
        switch (productModel){
            case PLB1:
                configurationFlags = P_OFF_GPS;
                break;
            case PLB2:
                configurationFlags = P_OFF_NO_GPS;
                break;
            case PLB3:
                configurationFlags = P_OFF_GPS;
                break;
            case EPIRB3:
                configurationFlags = P_OFF_GPS;
                break;
        }
    }

    // Default flag sets per model
    int P_OFF_GPS = 0b11000011;
    int P_OFF_NO_GPS = 0b11000011;

    int MORSE_P_OFF = 0b01000000;
    /**
     * All ones in the low eight bits except bit 64; ANDing with it clears bit 64 and also every
     * bit above the lowest eight.
     */
    int MORSE_P_ON = 0b10111111;

    /**
     * Bit masks of the individual flags within configurationFlags
     */
    private static final int FACTORY_CONFIGURED = 1;
    private static final int HOMER_ENABLED = 2;
    private static final int HOMER_MOD_DISABLED = 4;
    private static final int HOMER_SWEEP_UP = 8;
    private static final int HOMER_ON_IMMEDIATELY = 16;
    private static final int BEACON_DISABLED = 32;
    private static final int AIS_DISABLED = 128;
    /**
     * Same bit as MORSE_P_OFF, so it and getMorsePOn describe one flag.
     */
    private static final int HOMER_MORSE_DISABLED = 64;
    private int configurationFlags = 0;

    public boolean isFactoryConfigured() {
        return (configurationFlags & FACTORY_CONFIGURED) == FACTORY_CONFIGURED;
    }

    public void setFactoryConfigured(boolean factoryConfigured) {
        configurationFlags = factoryConfigured ? configurationFlags | FACTORY_CONFIGURED : configurationFlags & ~FACTORY_CONFIGURED;
    }

    public boolean isHomerEnabled() {
        return (configurationFlags & HOMER_ENABLED) == HOMER_ENABLED;
    }

    public void setHomerEnabled(boolean homerEnabled) {
        configurationFlags = homerEnabled ? configurationFlags | HOMER_ENABLED : configurationFlags & ~HOMER_ENABLED;
    }

    public boolean isHomerModDisabled() {
        return (configurationFlags & HOMER_MOD_DISABLED) == HOMER_MOD_DISABLED;
    }

    public void setHomerModDisabled(boolean homerModDisabled) {
        configurationFlags = homerModDisabled ? configurationFlags | HOMER_MOD_DISABLED : configurationFlags & ~HOMER_MOD_DISABLED;
    }

    public boolean isHomerSweepUp() {
        return (configurationFlags & HOMER_SWEEP_UP) == HOMER_SWEEP_UP;
    }

    public void setHomerSweepUp(boolean homerSweepUp) {
        configurationFlags = homerSweepUp ? configurationFlags | HOMER_SWEEP_UP : configurationFlags & ~HOMER_SWEEP_UP;
    }

    public boolean isHomerOnImmediately() {
        return (configurationFlags & HOMER_ON_IMMEDIATELY) == HOMER_ON_IMMEDIATELY;
    }

    public void setHomerOnImmediately(boolean homerOnImmediately) {
        configurationFlags = homerOnImmediately ? configurationFlags | HOMER_ON_IMMEDIATELY : configurationFlags & ~HOMER_ON_IMMEDIATELY;
    }

    public boolean isBeaconDisabled() {
        return (configurationFlags & BEACON_DISABLED) == BEACON_DISABLED;
    }

    public void setBeaconDisabled(boolean beaconDisabled) {
        configurationFlags = beaconDisabled ? configurationFlags | BEACON_DISABLED : configurationFlags & ~BEACON_DISABLED;
    }

    /**
     * True when bit 64 is clear; the model defaults (195) have it set, so they give false.
     */
    public boolean getMorsePOn() {
        return (configurationFlags & MORSE_P_OFF) != MORSE_P_OFF;
    }

    public void setMorsePOn(boolean morseP_On) {
        // Example: 195 & 0b10111111 = 131, turning Morse on; turning it off ORs 64 back in.
        if (morseP_On) {
            configurationFlags = configurationFlags & MORSE_P_ON;
        } else {
            configurationFlags = configurationFlags | MORSE_P_OFF;
        }
    }

    public boolean isAisDisabled() {
        return (configurationFlags & AIS_DISABLED) == AIS_DISABLED;
    }

    public void setAisDisabled(boolean aisDisabled) {
        this.configurationFlags = aisDisabled ? configurationFlags | AIS_DISABLED : configurationFlags & ~AIS_DISABLED;
    }

    public int getConfigurationFlags() {
        return configurationFlags;
    }

}
