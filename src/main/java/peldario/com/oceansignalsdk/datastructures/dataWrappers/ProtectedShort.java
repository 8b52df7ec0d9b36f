/*
 * Holds a short for one field. An unknown field name or unlisted user level fails in the
 * constructor with IllegalStateException, and a DENIED level fails later in getShortValue with
 * SecurityException.
 */
package peldario.com.oceansignalsdk.datastructures.dataWrappers;

import peldario.com.oceansignalsdk.accesscontrol.Access;
import peldario.com.oceansignalsdk.accesscontrol.UserLevel;

public class ProtectedShort extends ProtectedField {
    final private short mValue;

    public ProtectedShort(String fieldName, short value, UserLevel user) {
        super(fieldName, Permissions.getPermissionForLevel(fieldName, user));
        this.mValue = value;
    }

    public short getShortValue() {
        if(getUserAccess() == Access.DENIED) {
            throw new SecurityException(String.format("Access level for this field is (%s)", getUserAccess()));
        }
        return this.mValue;
    }
}
