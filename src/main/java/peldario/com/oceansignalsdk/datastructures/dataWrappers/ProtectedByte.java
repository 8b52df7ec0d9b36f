/*
 * Holds a byte value for one field, boxed as Byte on read. The Access comes from Permissions once
 * at construction, and the getter throws SecurityException only for DENIED, so READ and WRITE both
 * return the value.
 */
package peldario.com.oceansignalsdk.datastructures.dataWrappers;

import peldario.com.oceansignalsdk.accesscontrol.Access;
import peldario.com.oceansignalsdk.accesscontrol.UserLevel;

public class ProtectedByte extends ProtectedField {
    final private Byte mValue;

    public ProtectedByte(String fieldName, byte value, UserLevel user) {
        super(fieldName, Permissions.getPermissionForLevel(fieldName, user));
        this.mValue = value;
    }

    public Byte getByteValue() {
        if(getUserAccess() == Access.DENIED) {
            throw new SecurityException(String.format("Access level for this field is (%s)", getUserAccess()));
        }
        return this.mValue;
    }
}
