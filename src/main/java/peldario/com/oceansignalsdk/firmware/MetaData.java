/*
 * Holds descriptive data for a firmware build (product, version, release flag, timestamp, source
 * control tag and hash, notes, source and output paths) through plain getters and setters. The
 * output path also serves as an options string: setOutputPath passes it to a FirmwareWriteOptions
 * object that this class creates once and keeps. As a result, the chunk, exclude and firmware
 * sizes read through getWriteOptions combine the defaults with every path set so far.
 */
package peldario.com.oceansignalsdk.firmware;

import java.util.Date;

public class MetaData {
    String ProductName;
    String FirmwareVersion;
    boolean released;
    Date dateTime;
    String gitTag;
    String gitHash;
    String shortComment;
    String details;
    String knownIssues;
    String sourcePath;
    /**
     * These fields are package-private, so same-package code that assigns this field directly
     * skips setOutputPath and leaves the write options unparsed.
     */
    String outputPath;

    // Firmware write options
    private FirmwareWriteOptions writeOptions = new FirmwareWriteOptions();

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public String getFirmwareVersion() {
        return FirmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        FirmwareVersion = firmwareVersion;
    }

    public boolean isReleased() {
        return released;
    }

    public void setReleased(boolean released) {
        this.released = released;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public String getGitTag() {
        return gitTag;
    }

    public void setGitTag(String gitTag) {
        this.gitTag = gitTag;
    }

    public String getGitHash() {
        return gitHash;
    }

    public void setGitHash(String gitHash) {
        this.gitHash = gitHash;
    }

    public String getShortComment() {
        return shortComment;
    }

    public void setShortComment(String shortComment) {
        this.shortComment = shortComment;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getKnownIssues() {
        return knownIssues;
    }

    public void setKnownIssues(String knownIssues) {
        this.knownIssues = knownIssues;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getOutputPath() {
        return outputPath;
    }

    /**
     * Set the output path and automatically parse firmware write options
     */
    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
        // Automatically parse options when output path is set
        if (writeOptions != null) {
            // Only comma-separated entries with exactly one '=' are used. For example,
            // "ChunkSize=256, ExcludeSize=0" sets those two values and leaves FirmwareSize at
            // 180224, while a plain file path with no '=' changes nothing. Parsing merges into the
            // existing map, so keys from an earlier path remain. A null path returns early without
            // parsing.
            writeOptions.parseFromString(outputPath);
        }
    }

    /**
     * Get the firmware write options parsed from the output path
     */
    public FirmwareWriteOptions getWriteOptions() {
        // Returns the held instance rather than a copy, so setters called on it change this
        // object's options.
        return writeOptions;
    }

}
