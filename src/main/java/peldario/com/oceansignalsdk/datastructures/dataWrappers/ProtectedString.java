/*
 * Holds a string for one field. Because access is computed in the constructor, an instance keeps
 * the answer it got then, and getStringValue throws SecurityException only when that answer is
 * DENIED.
 */
package peldario.com.oceansignalsdk.datastructures.dataWrappers;

import peldario.com.oceansignalsdk.accesscontrol.Access;
import peldario.com.oceansignalsdk.accesscontrol.UserLevel;

public class ProtectedString extends ProtectedField {
    final private String mValue;

    public ProtectedString(String fieldName, String value, UserLevel user) {
        super(fieldName, Permissions.getPermissionForLevel(fieldName, user));
        this.mValue = value;
    }

    public String getStringValue() {
        if(getUserAccess() == Access.DENIED) {
            throw new SecurityException(String.format("Access level for this field is (%s)", getUserAccess()));
        }
        return this.mValue;
    }
}
