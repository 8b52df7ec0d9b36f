/*
 * Holds a byte array for one field, with access fixed by Permissions at construction. The array is
 * stored and returned as the same reference, so changes made through the returned array show in
 * later reads. A DENIED level makes the getter throw SecurityException.
 */
package peldario.com.oceansignalsdk.datastructures.dataWrappers;

import peldario.com.oceansignalsdk.accesscontrol.Access;
import peldario.com.oceansignalsdk.accesscontrol.UserLevel;

public class ProtectedByteArray extends ProtectedField {
    final private byte[] mValue;

    public ProtectedByteArray(String fieldName, byte[] value, UserLevel user) {
        super(fieldName, Permissions.getPermissionForLevel(fieldName, user));
        this.mValue = value;
    }

    public byte[] getByteArrayValue() {
        if(getUserAccess() == Access.DENIED) {
            throw new SecurityException(String.format("Access level for this field is (%s)", getUserAccess()));
        }
        return this.mValue;
    }
}
