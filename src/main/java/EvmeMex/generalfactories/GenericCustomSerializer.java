package EvmeMex.generalfactories;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Method;
import java.lang.reflect.Type;

/**
 * Usage example - gson.registerTypeAdapter(RawDataMessage.class, new GenericCustomSerializer());
 */
public class GenericCustomSerializer implements JsonSerializer<Object> {
    @Override
    public JsonElement serialize(Object object, Type type, JsonSerializationContext jsonSerializationContext) {
        JsonObject jsonObject = new JsonObject();
        // object must be non-null, because getClass() is called on it.
        serializeClass(object, object.getClass(), jsonObject, jsonSerializationContext);
        return jsonObject;
    }

    /**
     * Adds the getters declared on clazz, then repeats for each superclass up to but not including
     * Object, so getClass() is never serialized.
     */
    private void serializeClass(Object object, Class<?> clazz, JsonObject jsonObject, JsonSerializationContext context) {
        // Get all declared methods of this class
        Method[] methods = clazz.getDeclaredMethods();

        // Loop through all methods and filter for "get" methods
        for (Method method : methods) {
            String methodName = method.getName();
            // Only zero-argument methods whose names start with "get" are used; "is" getters are
            // left out. A method named just "get" leaves an empty name, so charAt throws and the
            // catch below skips it.
            if (methodName.startsWith("get") && method.getParameterTypes().length == 0) {
                try {
                    // Extract the field name from the method name
                    String fieldName = methodName.substring(3);
                    // For example, "getSerialNumber" becomes "serialNumber".
                    fieldName = Character.toLowerCase(fieldName.charAt(0)) + fieldName.substring(1);

                    // Invoke the getter to get the field's value
                    Object fieldValue = method.invoke(object);

                    // Add the field name and value to the JsonObject
                    jsonObject.add(fieldName, context.serialize(fieldValue));
                } catch (Exception e) {
                    // Getters that fail are skipped
                }
            }
        }

        // After serializing fields of the current class, check if it has a superclass
        Class<?> superClass = clazz.getSuperclass();
        if (superClass != null && !superClass.equals(Object.class)) {
            // Subclass entries are added first. A superclass getter with the same name writes to
            // the same key later.
            serializeClass(object, superClass, jsonObject, context);
        }
    }
}
