package EvmeMex.beacon.configuration;

/**
 * Head of the beacon configuration file. The issue tells one release of the file from another; the
 * date is the day that issue was made.
 */
public class MetaData {
    private String issue;
    private String date;

    public String getIssue() {
        return issue;
    }

    public String getDate() {
        return date;
    }
}
