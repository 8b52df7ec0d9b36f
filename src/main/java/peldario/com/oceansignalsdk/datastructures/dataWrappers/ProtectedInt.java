/*
 * Holds an int for one field, with access decided by Permissions when constructed. getIntValue
 * throws SecurityException when that access is DENIED and otherwise returns the value for both
 * READ and WRITE.
 */
package peldario.com.oceansignalsdk.datastructures.dataWrappers;

import peldario.com.oceansignalsdk.accesscontrol.Access;
import peldario.com.oceansignalsdk.accesscontrol.UserLevel;

public class ProtectedInt extends ProtectedField {
    final private int mValue;

    public ProtectedInt(String fieldName, int value, UserLevel user) {
        super(fieldName, Permissions.getPermissionForLevel(fieldName, user));
        this.mValue = value;
    }

    public int getIntValue() {
        if(getUserAccess() == Access.DENIED) {
            throw new SecurityException(String.format("Access level for this field is (%s)", getUserAccess()));
        }
        return this.mValue;
    }
}
