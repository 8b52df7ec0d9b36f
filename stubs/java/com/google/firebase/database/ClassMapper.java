// Part of the stand-in for Firebase Realtime Database (firebase-database is not served here): maps
// Java objects to the JSON tree and back by the Firebase rules. Properties are public getters
// (get/is prefix, leading capitals lower-cased), public fields and setters; @PropertyName renames,
// @Exclude hides; private fields and setters are used for properties a public getter or field
// names. Enums are stored by name; numbers are converted to the target type (int out of range,
// chars, shorts, bytes and arrays are refused as Firebase refuses them). Reading a class needs a
// no-argument constructor. Unknown keys are logged and skipped. Getters that a framework interface
// supplies (Parcelable.getStability) are not properties of the app's classes and are left out.
package com.google.firebase.database;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Recurses through serialize and deserialize, building one property table per class and caching it
 * in BEANS. Errors are plain RuntimeExceptions, where Firebase's mapper throws DatabaseException,
 * a RuntimeException subclass.
 */
class ClassMapper {
    private static final String TAG = "ClassMapper";
    private static final Map<Class<?>, Bean> BEANS = new ConcurrentHashMap<>();

    /** Object to tree value: null, Boolean, Long, Double, String, Map<String,Object> or List<Object>. */
    static Object serialize(Object o) {
        if (o == null) {
            return null;
        } else if (o instanceof Number) {
            if (o instanceof Long || o instanceof Integer) {
                return ((Number) o).longValue();
            } else if (o instanceof Double || o instanceof Float) {
                return ((Number) o).doubleValue();
            }
            throw new RuntimeException("Numbers of type " + o.getClass().getSimpleName()
                    + " are not supported, please use an int, long, float or double");
        } else if (o instanceof String || o instanceof Boolean) {
            return o;
        } else if (o instanceof Character) {
            throw new RuntimeException("Characters are not supported, please use Strings");
        } else if (o instanceof Map) {
            Map<String, Object> result = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) o).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new RuntimeException("Maps with non-string keys are not supported");
                }
                result.put((String) entry.getKey(), serialize(entry.getValue()));
            }
            return result;
        } else if (o instanceof Collection) {
            if (!(o instanceof List)) {
                throw new RuntimeException("Serializing Collections is not supported, please use Lists instead");
            }
            List<Object> result = new ArrayList<>();
            for (Object item : (List<?>) o) {
                result.add(serialize(item));
            }
            return result;
        } else if (o.getClass().isArray()) {
            throw new RuntimeException("Serializing Arrays is not supported, please use Lists instead");
        } else if (o instanceof Enum) {
            return ((Enum<?>) o).name();
        }
        return bean(o.getClass()).serialize(o);
    }

    @SuppressWarnings("unchecked")
    static <T> T convert(Object o, Class<T> clazz) {
        return (T) deserialize(o, clazz);
    }

    static Object deserialize(Object o, Type type) {
        if (o == null) {
            return null;
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) type;
            Class<?> raw = (Class<?>) p.getRawType();
            if (List.class.isAssignableFrom(raw)) {
                if (!(o instanceof List)) {
                    throw new RuntimeException("Expected a List while deserializing, but got a " + o.getClass());
                }
                List<Object> result = new ArrayList<>();
                for (Object item : (List<?>) o) {
                    result.add(deserialize(item, p.getActualTypeArguments()[0]));
                }
                return result;
            } else if (Map.class.isAssignableFrom(raw)) {
                // Firebase checks the key type argument and refuses Maps whose keys are not
                // String; here that argument is never read and keys pass through as stored.
                Map<String, Object> result = new HashMap<>();
                for (Map.Entry<String, Object> entry : expectMap(o).entrySet()) {
                    result.put(entry.getKey(), deserialize(entry.getValue(), p.getActualTypeArguments()[1]));
                }
                return result;
            }
            // The type arguments are dropped here, so a bean field typed by a class type variable
            // falls back to that variable's bound. Firebase resolves such variables from the
            // arguments.
            return bean(raw).deserialize(expectMap(o));
        } else if (type instanceof WildcardType) {
            // Firebase rejects wildcards that have lower bounds; this uses the first upper bound
            // without checking.
            return deserialize(o, ((WildcardType) type).getUpperBounds()[0]);
        } else if (type instanceof TypeVariable) {
            return deserialize(o, ((TypeVariable<?>) type).getBounds()[0]);
        } else if (type instanceof GenericArrayType) {
            throw new RuntimeException("Generic Arrays are not supported, please use Lists instead");
        }
        Class<?> clazz = (Class<?>) type;
        if (clazz == Object.class) {
            return o;
        } else if (clazz.isPrimitive() || Number.class.isAssignableFrom(clazz) || clazz == Boolean.class
                || clazz == Character.class) {
            return toPrimitive(o, clazz);
        } else if (clazz == String.class) {
            if (o instanceof String) {
                return o;
            }
            throw new RuntimeException("Failed to convert value of type " + o.getClass().getName() + " to String");
        } else if (clazz.isArray()) {
            throw new RuntimeException("Converting to Arrays is not supported, please use Lists instead");
        } else if (clazz.isEnum()) {
            if (!(o instanceof String)) {
                throw new RuntimeException("Expected a String while deserializing to enum " + clazz + " but got a " + o.getClass());
            }
            for (Object constant : clazz.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(o)) {
                    return constant;
                }
            }
            throw new RuntimeException("Could not find enum value of " + clazz.getName() + " for value \"" + o + "\"");
        } else if (List.class.isAssignableFrom(clazz) || Map.class.isAssignableFrom(clazz)) {
            // A raw List or Map: the plain tree values are what it holds.
            if (List.class.isAssignableFrom(clazz) && !(o instanceof List)) {
                throw new RuntimeException("Expected a List while deserializing, but got a " + o.getClass());
            }
            if (Map.class.isAssignableFrom(clazz)) {
                return new HashMap<>(expectMap(o));
            }
            return o;
        } else if (clazz.getTypeParameters().length > 0) {
            throw new RuntimeException("Class " + clazz.getName()
                    + " has generic type parameters, please use GenericTypeIndicator instead");
        }
        return bean(clazz).deserialize(expectMap(o));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> expectMap(Object o) {
        if (o instanceof Map) {
            return (Map<String, Object>) o;
        }
        throw new RuntimeException("Expected a Map while deserializing, but got a " + o.getClass());
    }

    private static Object toPrimitive(Object o, Class<?> clazz) {
        if (clazz == Integer.class || clazz == int.class) {
            if (o instanceof Integer) {
                return o;
            } else if (o instanceof Long || o instanceof Double) {
                double d = ((Number) o).doubleValue();
                if (d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) {
                    return ((Number) o).intValue();
                }
                throw new RuntimeException("Numeric value out of 32-bit integer range: " + d
                        + ". Did you mean to use a long or double instead of an int?");
            }
        } else if (clazz == Long.class || clazz == long.class) {
            if (o instanceof Integer || o instanceof Long) {
                return ((Number) o).longValue();
            } else if (o instanceof Double) {
                double d = (Double) o;
                if (d >= Long.MIN_VALUE && d <= Long.MAX_VALUE) {
                    return (long) d;
                }
                throw new RuntimeException("Numeric value out of 64-bit long range: " + d
                        + ". Did you mean to use a double instead of a long?");
            }
        } else if (clazz == Double.class || clazz == double.class) {
            if (o instanceof Number) {
                return ((Number) o).doubleValue();
            }
        } else if (clazz == Float.class || clazz == float.class) {
            if (o instanceof Number) {
                return ((Number) o).floatValue();
            }
        } else if (clazz == Boolean.class || clazz == boolean.class) {
            if (o instanceof Boolean) {
                return o;
            }
        } else {
            throw new RuntimeException("Deserializing values to " + clazz.getSimpleName() + " is not supported");
        }
        throw new RuntimeException("Failed to convert a value of type " + o.getClass().getName() + " to " + clazz.getSimpleName());
    }

    private static Bean bean(Class<?> clazz) {
        Bean b = BEANS.get(clazz);
        if (b == null) {
            b = new Bean(clazz);
            BEANS.put(clazz, b);
        }
        return b;
    }

    /** Property table of one class, built as the Firebase bean mapper builds it. */
    private static class Bean {
        private final Class<?> clazz;
        private final Constructor<?> constructor;
        /** lower-case name -> name */
        private final Map<String, String> properties = new HashMap<>();
        private final Map<String, Method> getters = new HashMap<>();
        private final Map<String, Method> setters = new HashMap<>();
        private final Map<String, Field> fields = new HashMap<>();

        Bean(Class<?> clazz) {
            this.clazz = clazz;
            Constructor<?> c;
            try {
                c = clazz.getDeclaredConstructor();
                c.setAccessible(true);
            } catch (NoSuchMethodException e) {
                c = null;
            }
            constructor = c;

            for (Method method : clazz.getMethods()) {
                if (isGetter(method)) {
                    String name = propertyName(method);
                    addProperty(name);
                    method.setAccessible(true);
                    if (getters.containsKey(name)) {
                        throw new RuntimeException("Found conflicting getters for name: " + method.getName() + " on class " + clazz.getName());
                    }
                    getters.put(name, method);
                }
            }
            for (Field field : clazz.getFields()) {
                if (field.getDeclaringClass() != Object.class && !Modifier.isStatic(field.getModifiers())
                        && !Modifier.isTransient(field.getModifiers()) && !field.isAnnotationPresent(Exclude.class)) {
                    addProperty(propertyName(field));
                }
            }
            Class<?> current = clazz;
            do {
                for (Method method : current.getDeclaredMethods()) {
                    if (isSetter(method)) {
                        String name = propertyName(method);
                        String existing = properties.get(name.toLowerCase(Locale.US));
                        // A setter whose name matches a property only when case is ignored is
                        // skipped silently here; Firebase throws for such a setter.
                        if (existing != null && existing.equals(name) && !setters.containsKey(name)) {
                            method.setAccessible(true);
                            setters.put(name, method);
                        }
                    }
                }
                for (Field field : current.getDeclaredFields()) {
                    String name = propertyName(field);
                    if (!Modifier.isStatic(field.getModifiers()) && !field.isAnnotationPresent(Exclude.class)
                            && properties.containsKey(name.toLowerCase(Locale.US)) && !fields.containsKey(name)) {
                        field.setAccessible(true);
                        fields.put(name, field);
                    }
                }
                current = current.getSuperclass();
            } while (current != null && current != Object.class);

            if (properties.isEmpty()) {
                throw new RuntimeException("No properties to serialize found on class " + clazz.getName());
            }
        }

        private void addProperty(String name) {
            String old = properties.put(name.toLowerCase(Locale.US), name);
            if (old != null && !old.equals(name)) {
                throw new RuntimeException("Found two getters or fields with conflicting case sensitivity for property: "
                        + name.toLowerCase(Locale.US));
            }
        }

        private static boolean isGetter(Method m) {
            String n = m.getName();
            return (n.startsWith("get") || n.startsWith("is")) && m.getDeclaringClass() != Object.class
                    && Modifier.isPublic(m.getModifiers()) && !Modifier.isStatic(m.getModifiers())
                    && m.getReturnType() != Void.TYPE && m.getParameterTypes().length == 0
                    && !m.isBridge() && !m.isAnnotationPresent(Exclude.class)
                    && !(m.getDeclaringClass().isInterface() && m.getDeclaringClass().getName().startsWith("android."));
        }

        private static boolean isSetter(Method m) {
            return m.getName().startsWith("set") && m.getDeclaringClass() != Object.class
                    && !Modifier.isStatic(m.getModifiers()) && m.getReturnType() == Void.TYPE
                    && m.getParameterTypes().length == 1 && !m.isBridge() && !m.isAnnotationPresent(Exclude.class);
        }

        private static String propertyName(Method m) {
            PropertyName p = m.getAnnotation(PropertyName.class);
            if (p != null) {
                return p.value();
            }
            String n = m.getName();
            String stripped = n.startsWith("is") ? n.substring(2) : n.substring(3);
            char[] chars = stripped.toCharArray();
            for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
                chars[i] = Character.toLowerCase(chars[i]);
            }
            return new String(chars);
        }

        private static String propertyName(Field f) {
            PropertyName p = f.getAnnotation(PropertyName.class);
            return p != null ? p.value() : f.getName();
        }

        Map<String, Object> serialize(Object o) {
            Map<String, Object> result = new HashMap<>();
            for (String name : properties.values()) {
                Object value;
                try {
                    if (getters.containsKey(name)) {
                        value = getters.get(name).invoke(o);
                    } else {
                        Field field = fields.get(name);
                        if (field == null) {
                            throw new IllegalStateException("Bean property without field or getter: " + name);
                        }
                        value = field.get(o);
                    }
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
                result.put(name, ClassMapper.serialize(value));
            }
            return result;
        }

        Object deserialize(Map<String, Object> values) {
            if (constructor == null) {
                throw new RuntimeException("Class " + clazz.getName() + " does not define a no-argument constructor.");
            }
            try {
                Object instance = constructor.newInstance();
                for (Map.Entry<String, Object> entry : values.entrySet()) {
                    String name = entry.getKey();
                    if (setters.containsKey(name)) {
                        Method setter = setters.get(name);
                        setter.invoke(instance, ClassMapper.deserialize(entry.getValue(), setter.getGenericParameterTypes()[0]));
                    } else if (fields.containsKey(name)) {
                        Field field = fields.get(name);
                        field.set(instance, ClassMapper.deserialize(entry.getValue(), field.getGenericType()));
                    } else {
                        // Firebase honours @IgnoreExtraProperties, which silences this case, and
                        // @ThrowOnExtraProperties, which makes it fail. This stub reads neither
                        // annotation, so every unknown key only logs a warning.
                        Log.w(TAG, "No setter/field for " + name + " found on class " + clazz.getName());
                    }
                }
                return instance;
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
