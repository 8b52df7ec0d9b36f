/*
 * Holds an arbitrary object for one field, so callers must cast the result. Access is looked up
 * once at construction, and getObjectValue throws SecurityException when it is DENIED.
 */
package peldario.com.oceansignalsdk.datastructures.dataWrappers;

import peldario.com.oceansignalsdk.accesscontrol.Access;
import peldario.com.oceansignalsdk.accesscontrol.UserLevel;

public class ProtectedObject extends ProtectedField {
    final private Object mValue;

    public ProtectedObject(String fieldName, Object value, UserLevel user) {
        super(fieldName, Permissions.getPermissionForLevel(fieldName, user));
        this.mValue = value;
    }

    public Object getObjectValue() {
        if(getUserAccess() == Access.DENIED) {
            throw new SecurityException(String.format("Access level for this field is (%s)", getUserAccess()));
        }
        return this.mValue;
    }
}
