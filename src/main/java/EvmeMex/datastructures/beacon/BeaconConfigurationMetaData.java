/*
 * Holds the progress of one beacon's configuration: which of four stages is current, a token, the
 * last remote command with its response, and a set of completion flags. Every field is public and
 * also has a getter and setter, so callers can use either. Nothing here checks that the flags or
 * the stages move in any particular order.
 */
package EvmeMex.datastructures.beacon;

@SuppressWarnings({"unused","WeakerAccess"})
public class BeaconConfigurationMetaData {
    // The constants are declared in the order country, protocol, data entry, forms, and ordinal()
    // follows that order, so reordering them changes their ordinal values.
    public enum ConfigurationState {
        CONFIG_COUNTRY,
        CONFIG_PROTOCOL,
        CONFIG_DATA_ENTRY,
        CONFIG_FORMS
    }

    // Stays null until setState is called, because no default stage is assigned.
    public ConfigurationState state;
    public String token;
    // Null until set; it pairs a command type with the response status it got.
    public RemoteActions remoteAction;

    // optional stages of configuration
    public boolean beaconProgrammed = false;
    public boolean programmingCertPrinted = false;
    public boolean beaconRegistrationFormCompleted = false;
    public boolean beaconAutomaticallyRegistered = false;
    public boolean beaconLabelsPrinted = false;
    // Set independently of the other flags: setting it neither sets nor checks them.
    public boolean hasCompletedConfiguration = false;

    public ConfigurationState getState() { return state; }

    public void setState(ConfigurationState state) { this.state = state; }

    public String getToken() { return token; }

    public void setToken(String token) { this.token = token; }

    public RemoteActions getRemoteAction() { return remoteAction; }

    public void setRemoteAction(RemoteActions remoteAction) { this.remoteAction = remoteAction; }

    // The boolean getters use a get prefix, so bean-style tools that read getX derive property
    // names matching the fields, such as beaconProgrammed.
    public boolean getBeaconProgrammed() {
        return beaconProgrammed;
    }

    public void setBeaconProgrammed(boolean beaconProgrammed) {
        this.beaconProgrammed = beaconProgrammed;
    }

    public boolean getProgrammingCertPrinted() {
        return programmingCertPrinted;
    }

    public void setProgrammingCertPrinted(boolean programmingCertPrinted) {
        this.programmingCertPrinted = programmingCertPrinted;
    }

    public boolean getBeaconRegistrationFormCompleted() {
        return beaconRegistrationFormCompleted;
    }

    public void setBeaconRegistrationFormCompleted(boolean beaconRegistrationFormCompleted) {
        this.beaconRegistrationFormCompleted = beaconRegistrationFormCompleted;
    }

    public boolean getBeaconAutomaticallyRegistered() {
        return beaconAutomaticallyRegistered;
    }

    public void setBeaconAutomaticallyRegistered(boolean beaconAutomaticallyRegistered) {
        this.beaconAutomaticallyRegistered = beaconAutomaticallyRegistered;
    }

    public boolean getBeaconLabelsPrinted() {
        return beaconLabelsPrinted;
    }

    public void setBeaconLabelsPrinted(boolean beaconLabelsPrinted) {
        this.beaconLabelsPrinted = beaconLabelsPrinted;
    }

    public boolean getHasCompletedConfiguration() {
        return hasCompletedConfiguration;
    }

    public void setHasCompletedConfiguration(boolean hasCompletedConfiguration) {
        this.hasCompletedConfiguration = hasCompletedConfiguration;
    }
}
