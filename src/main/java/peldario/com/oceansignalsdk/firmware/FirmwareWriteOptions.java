package peldario.com.oceansignalsdk.firmware;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds firmware write settings as string key/value pairs. The three known keys start at their
 * defaults, and any other key parsed from a string is kept as well.
 */
public class FirmwareWriteOptions {

    private static final int DEFAULT_CHUNK_SIZE = 128;
    private static final int DEFAULT_EXCLUDE_SIZE = 8192;
    private static final int DEFAULT_FIRMWARE_SIZE = 180224;

    public static final String KEY_CHUNK_SIZE = "ChunkSize";
    public static final String KEY_EXCLUDE_SIZE = "ExcludeSize";
    public static final String KEY_FIRMWARE_SIZE = "FirmwareSize";
    
    private Map<String, String> options;

    public FirmwareWriteOptions() {
        this.options = new HashMap<>();
        // Set default values
        options.put(KEY_CHUNK_SIZE, String.valueOf(DEFAULT_CHUNK_SIZE));
        options.put(KEY_EXCLUDE_SIZE, String.valueOf(DEFAULT_EXCLUDE_SIZE));
        options.put(KEY_FIRMWARE_SIZE, String.valueOf(DEFAULT_FIRMWARE_SIZE));
    }

    /**
     * Parse commas to create key-value pairs.
     * Currently it doesn't do any validation or checking.
     * Or any escaping for that matter.
     */
    public void parseFromString(String optionsString) {
        if (optionsString == null || optionsString.isEmpty()) {
            return;
        }
        // For input "ChunkSize=256, ExcludeSize=4096", the split on commas gives "ChunkSize=256"
        // and " ExcludeSize=4096", which are stored as ChunkSize→"256" and ExcludeSize→"4096"
        // after trimming.
        String[] payloadArray = optionsString.split(",");
        for (String keyValueString: payloadArray) {
            String[] keyValue = keyValueString.split("=");
            // A piece with no "=" or with more than one "=" is skipped without notice, and so is
            // "Key=" because split drops the trailing empty part. A repeated key overwrites the
            // earlier value.
            if (keyValue.length == 2) {
                options.put(keyValue[0].trim(), keyValue[1].trim());
            }
        }
    }

    public String getOption(String key) {
        return options.get(key);
    }

    /**
     * Get an option value as an integer
     */
    public int getOptionAsInt(String key, int defaultValue) {
        // A missing value or one that is not an int (for example "abc" or "3000000000") returns
        // defaultValue instead of throwing.
        String value = options.get(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Get the firmware size option
     */
    public int getFirmwareSize() {
        return getOptionAsInt(KEY_FIRMWARE_SIZE, DEFAULT_FIRMWARE_SIZE);
    }

    /**
     * Get the exclude size option
     */
    public int getExcludeSize() {
        return getOptionAsInt(KEY_EXCLUDE_SIZE, DEFAULT_EXCLUDE_SIZE);
    }

    /**
     * Get the chunk size option
     */
    public int getChunkSize() {
        return getOptionAsInt(KEY_CHUNK_SIZE, DEFAULT_CHUNK_SIZE);
    }

    /**
     * Set the firmware size option
     */
    public void setFirmwareSize(int size) {
        options.put(KEY_FIRMWARE_SIZE, String.valueOf(size));
    }

    /**
     * Set the exclude size option
     */
    public void setExcludeSize(int size) {
        options.put(KEY_EXCLUDE_SIZE, String.valueOf(size));
    }

    /**
     * Set the chunk size option
     */
    public void setChunkSize(int size) {
        options.put(KEY_CHUNK_SIZE, String.valueOf(size));
    }

    /**
     * Get all options as a copy of the internal map
     */
    public Map<String, String> getAllOptions() {
        // Callers get a copy, so changing the returned map does not change the stored options.
        return new HashMap<>(options);
    }

    /**
     * Reset all options to default values
     */
    public void resetToDefaults() {
        options.clear();
        options.put(KEY_CHUNK_SIZE, String.valueOf(DEFAULT_CHUNK_SIZE));
        options.put(KEY_EXCLUDE_SIZE, String.valueOf(DEFAULT_EXCLUDE_SIZE));
        options.put(KEY_FIRMWARE_SIZE, String.valueOf(DEFAULT_FIRMWARE_SIZE));
    }

    /**
     * Clear all options
     */
    public void clear() {
        // After this no keys remain. getOption returns null, but the typed getters still return
        // the built-in defaults through getOptionAsInt.
        options.clear();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        // The "Key=Value, Key=Value" output can be passed back to parseFromString because pieces
        // are trimmed. Entry order follows HashMap iteration and is not fixed.
        for (Map.Entry<String, String> entry : options.entrySet()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue());
            first = false;
        }
        return sb.toString();
    }

}
