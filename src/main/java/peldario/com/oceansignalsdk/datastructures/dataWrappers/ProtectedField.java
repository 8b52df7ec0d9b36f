/*
 * Base for the typed protected values: it stores a field name and the Access decided by the
 * caller, and offers one getter per value type that throws a checked Exception. Each subclass
 * overrides only the getter for its own type and checks for DENIED there. Calling any other
 * getter, such as getIntValue on a string field, still throws.
 */
package peldario.com.oceansignalsdk.datastructures.dataWrappers;

import peldario.com.oceansignalsdk.accesscontrol.Access;

public class ProtectedField {
    final private String mName;
    final private Access mAccess;

    public ProtectedField(String name, Access access) {
        mName = name;
        mAccess = access;
    }

    public ProtectedField(String name, int[] values, Access access) {
        mName = name;
        mAccess = access;
    }

    public ProtectedField(String name, String value, Access access) {
        mName = name;
        mAccess = access;
    }

    public String getName() {
        return mName;
    }

    public Access getUserAccess() {
        return mAccess;
    }

    /* START: Getter methods for specific data type */
    public int getIntValue() throws Exception {
        // The overrides drop the throws clause, so code holding a concrete subclass needs no
        // handler, while code using ProtectedField must catch Exception.
        throw new Exception("Method not overridden, base method called!");
    }
    public short getShortValue() throws Exception {
        throw new Exception("Method not overridden, base method called!");
    }
    public String getStringValue() throws Exception {
        throw new Exception("Method not overridden, base method called!");
    }
    public int[] getIntArrayValue() throws Exception {
        throw new Exception("Method not overridden, base method called!");
    }
    public Object getObjectValue() throws Exception {
        throw new Exception("Method not overridden, base method called!");
    }
    public Byte getByteValue() throws Exception {
        throw new Exception("Method not overridden, base method called!");
    }
    public byte[] getByteArrayValue() throws Exception {
        throw new Exception("Method not overridden, base method called!");
    }
    /* END: Getter methods for specific data type */
}
