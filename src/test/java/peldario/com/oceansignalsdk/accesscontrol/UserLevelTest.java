/*
 * Checks how UserLevel turns a token's claim map into levels. The claims helper always includes a
 * user id and email and adds the given key/value pairs. parseUserLevel gives STANDARD_CUSTOMER
 * when no role claim is true, and otherwise one level per true claim in a fixed order that does
 * not depend on the order the claims were given. getHighestLevel picks one level from such a set.
 */
package peldario.com.oceansignalsdk.accesscontrol;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The roles read from the account's token claims, which gate the dealer and admin buttons. */
public class UserLevelTest {

    private static Map<String, Object> claims(Object... keysAndValues) {
        Map<String, Object> claims = new HashMap<>();
        claims.put("user_id", "u1");
        claims.put("email", "a@b.com");
        // Takes the arguments as key/value pairs. Keys must be Strings, and an odd count indexes
        // past the end of the array.
        for (int i = 0; i < keysAndValues.length; i += 2) claims.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return claims;
    }

    @Test
    public void parseUserLevelReadsTheRoleClaims() {
        assertEquals(Arrays.asList(UserLevel.STANDARD_CUSTOMER), UserLevel.parseUserLevel(claims()));
        // A false claim and a null claim both count as not set.
        assertEquals(Arrays.asList(UserLevel.STANDARD_CUSTOMER), UserLevel.parseUserLevel(claims("Dealer", false, "Admin", null)));
        assertEquals(Arrays.asList(UserLevel.DEALER), UserLevel.parseUserLevel(claims("Dealer", true)));
        // Admin is given first but OCEAN is expected last, so the list order comes from UserLevel
        // and not from the map.
        assertEquals(Arrays.asList(UserLevel.DEALER, UserLevel.OCEAN), UserLevel.parseUserLevel(claims("Admin", true, "Dealer", true)));
        assertEquals(Arrays.asList(UserLevel.STANDARD_CUSTOMER, UserLevel.BATTERY_REPLACEMENT, UserLevel.PCB_MANUFACTURER),
                UserLevel.parseUserLevel(claims("SBM", true, "Customer", true, "BRC", true)));
        // Dealer and Admin together give OCEAN as the highest level, and SBM with BRC gives
        // BATTERY_REPLACEMENT.
        assertEquals(UserLevel.OCEAN, UserLevel.getHighestLevel(claims("Dealer", true, "Admin", true)));
        assertEquals(UserLevel.BATTERY_REPLACEMENT, UserLevel.getHighestLevel(claims("SBM", true, "BRC", true)));
    }
}
