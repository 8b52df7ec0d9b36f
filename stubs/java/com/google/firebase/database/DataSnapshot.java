// Stand-in for Firebase Realtime Database's DataSnapshot (firebase-database is not served here): an
// immutable copy of the data at one location of the in-memory tree (see Repo).
package com.google.firebase.database;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String mKey;
    private final List<String> mPath;
    /** Tree value: null, Boolean, Long, Double, String or an ordered Map of children. */
    private final Object mValue;

    DataSnapshot(String key, List<String> path, Object value) {
        mKey = key;
        mPath = path;
        mValue = value;
    }

    public boolean exists() {
        return mValue != null;
    }

    public String getKey() {
        return mKey;
    }

    public DataSnapshot child(String path) {
        Object node = mValue;
        List<String> segments = Repo.split(path);
        for (String segment : segments) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        String key = segments.isEmpty() ? mKey : segments.get(segments.size() - 1);
        return new DataSnapshot(key, Repo.join(mPath, path), node);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (mValue instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) mValue).entrySet()) {
                String key = (String) e.getKey();
                children.add(new DataSnapshot(key, Repo.join(mPath, key), e.getValue()));
            }
        }
        return children;
    }

    /**
     * Map for an object, List for an object whose keys are all integers with the largest below
     * twice the count (missing indexes are null), else Long, Double, Boolean or String.
     */
    public Object getValue() {
        return toPlain(mValue);
    }

    public <T> T getValue(Class<T> valueType) {
        return ClassMapper.convert(toPlain(mValue), valueType);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(GenericTypeIndicator<T> t) {
        Type superclass = t.getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)
                || ((ParameterizedType) superclass).getRawType() != GenericTypeIndicator.class) {
            throw new RuntimeException("Not a direct subclass of GenericTypeIndicator: " + superclass);
        }
        return (T) ClassMapper.deserialize(toPlain(mValue), ((ParameterizedType) superclass).getActualTypeArguments()[0]);
    }

    static Object toPlain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<?, ?> children = (Map<?, ?>) node;
        boolean allInts = true;
        int max = 0;
        for (Object k : children.keySet()) {
            Integer i = Repo.intKey((String) k);
            if (i == null || i < 0) {
                allInts = false;
                break;
            }
            max = Math.max(max, i);
        }
        if (allInts && max < 2 * children.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) {
                list.add(toPlain(children.get(String.valueOf(i))));
            }
            return list;
        }
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> e : children.entrySet()) {
            map.put((String) e.getKey(), toPlain(e.getValue()));
        }
        return map;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + mKey + ", value = " + toPlain(mValue) + " }";
    }
}
