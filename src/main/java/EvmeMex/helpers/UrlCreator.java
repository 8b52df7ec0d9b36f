/*
 * Builds a fixed-length contact URL payload from a format template and parses such a URL back into
 * key/value pairs. create URL-encodes four fields into the template and pads the result to exactly
 * MAX_URL_PAYLOAD_LENGTH bytes. parseURL and isContactInformationStored both read
 * mAutoStartAndContactInformationUrl, which only the three-argument constructor or direct
 * assignment sets, so it must be non-null before either is called.
 */
package EvmeMex.helpers;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class UrlCreator {

    public static int MAX_URL_PAYLOAD_LENGTH = 111;

    private final String mDefaulturl;
    private final String mTemplate;
    /**
     * Number of characters isContactInformationStored reads after "nfc?name="; 23 underscores
     * there means no name was stored.
     */
    private final int NAMEPLACEHOLDERLENGTH = 23;

    public String mAutoStartAndContactInformationUrl;

    public UrlCreator(String inUrl, String inTemplate) {
        mDefaulturl = inUrl;
        mTemplate = inTemplate;
    }

    public UrlCreator(String mAutoStartAndContactInformationUrl, String mDefaulturl, String mTemplate) {
        this.mAutoStartAndContactInformationUrl = mAutoStartAndContactInformationUrl;
        this.mDefaulturl = mDefaulturl;
        this.mTemplate = mTemplate;
    }

    public String create(String name, String shipType, String phone, String age) throws Exception {
        // Trim the string and then encode the string to url friendly
        String trimmedName = name.trim();
        String trimmedType = shipType.trim();
        String trimmedPhone = phone.trim();
        String trimmedAge = age.trim();

        // Encode the string to make url friendly.
        String encodedName = URLEncoder.encode(trimmedName, StandardCharsets.UTF_8.toString()).replace("+", "%20");
        // URLEncoder writes spaces as "+" and a literal "+" as "%2B", so the replace only turns
        // spaces into "%20".
        String encodedType = URLEncoder.encode(trimmedType, StandardCharsets.UTF_8.toString()).replace("+", "%20");
        String encodedAge = URLEncoder.encode(trimmedAge, StandardCharsets.UTF_8.toString()).replace("+", "%20");
        String encodedphone = URLEncoder.encode(trimmedPhone, StandardCharsets.UTF_8.toString()).replace("+", "%20");

        // Arguments go in the order name, type, phone, age, so the template's placeholders must
        // follow that order.
        String result = String.format(mTemplate, encodedName, encodedType, encodedphone, encodedAge);

        // Guard for too long data being injected
        byte[] resultBytes = result.getBytes(StandardCharsets.UTF_8);
        if (resultBytes.length > MAX_URL_PAYLOAD_LENGTH)
            throw new Exception("Length of data entered is too long (exceeds 111 bytes)");

        // Add "_" to end of url to make the size fixed
        if (resultBytes.length < MAX_URL_PAYLOAD_LENGTH) {
            // Padding counts bytes but appends one-byte '_' characters, so the result ends at
            // exactly 111 bytes; for example a 100-byte result gets 11 underscores.
            int numberOfPlaceHolders = MAX_URL_PAYLOAD_LENGTH - resultBytes.length;

            StringBuilder sb = new StringBuilder(result);
            for (int i = 0; i < numberOfPlaceHolders; i++) {
                sb.append('_');
            }

            result = sb.toString();
        }
        return result;
    }

    public String getDefault() {
        return mDefaulturl;
    }

    public HashMap<String, String> parseURL() {
        String checkURl = mAutoStartAndContactInformationUrl;

        HashMap<String, String> resultMap = new HashMap<>();

        String queryKey = "nfc?";
        String value = checkURl.substring(checkURl.indexOf(queryKey) + queryKey.length());


        // Only these three escapes are decoded; any other percent escape stays as written.
        value = value.replaceAll("%20", " ");
        value = value.replaceAll("%40", "@");
        value = value.replaceAll("%2B", "+");

        // Strip the trailing placeholder characters

        StringBuilder cleaning = new StringBuilder(value);
        // Removes the '_' padding that create appends.
        while (cleaning.charAt(cleaning.length() - 1) == '_') {
            cleaning.deleteCharAt(cleaning.length() - 1);
        }


        String[] components = cleaning.toString().split("&");

        for (String componet : components) {
            // Limit 2 keeps any later '=' inside the value; a component with no '=' makes
            // keyValue[1] throw ArrayIndexOutOfBoundsException, and a repeated key keeps its last
            // value.
            String[] keyValue = componet.split("=", 2);
            resultMap.put(keyValue[0], keyValue[1]);

        }

        return resultMap;
    }

    public boolean isContactInformationStored() {
        String key = "nfc?name=";
        int findOfKey = mAutoStartAndContactInformationUrl.indexOf(key);

        int startOfName = findOfKey + key.length();
        int endOfName = startOfName + NAMEPLACEHOLDERLENGTH;
        // Throws StringIndexOutOfBoundsException if fewer than 23 characters follow the key.
        String grabname = mAutoStartAndContactInformationUrl.substring(startOfName, endOfName);

        // Only the untouched placeholder counts as empty; any other 23 characters, even partly
        // underscores, count as stored.
        if (grabname.equals("_______________________"))
            return false;
        else
            return true;
    }
}
