/*
 * Builds random strings from 35 characters, the letters A to Z and the digits 1 to 9, drawn with
 * SecureRandom.
 */
package peldario.com.oceansignalsdk.generalfactories;

import java.security.SecureRandom;
import java.util.Random;

public class PasswordFactory {
    private static final String characters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ123456789";

    /**
     * @param stringLength - size of the string to create
     */
    public static String generateRandom(int stringLength) {
        Random rng = new SecureRandom();
        // Zero or negative lengths throw an exception. A length of 8 gives eight independent
        // picks, each uniform over the 35 characters.
        if (stringLength <= 0) {
            throw new IllegalArgumentException("String length must be a positive integer");
        }
        StringBuilder stringBuilder = new StringBuilder(stringLength);
        for (int i = 0; i < stringLength; i++) {
            stringBuilder.append(characters.charAt(rng.nextInt(characters.length())));
        }
        return stringBuilder.toString();
    }
}
