// Part of the stand-in for Firebase Realtime Database (firebase-database is not served here): the
// server's JSON tree, held in memory for the process, and the listeners registered on it.
//
// Tree values are null (absent), Boolean, Long, Double, String, or a TreeMap of children ordered
// as Firebase orders keys (32-bit integer keys first, numerically, then the rest as strings).
// Lists are stored as children "0", "1", ...; empty objects and null children are not stored.
// At start the tree is loaded from the class-path resource /firebase/database.json (the server's
// static data). Events and completions are posted to the main looper, as Firebase delivers them.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

/**
 * Keeps the database as one in-memory tree guarded by this object's lock. A write through update
 * changes the tree under the lock, then, outside it, posts a delivery to the main looper for each
 * persistent registration on, above or below each written path. Reads and deliveries work on deep
 * copies made by copy.
 */
public class Repo {
    private static final String TAG = "FirebaseDatabase";
    static final String DATA_RESOURCE = "/firebase/database.json";

    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = intKey(a);
            Integer ib = intKey(b);
            if (ia != null && ib != null) {
                return ia.compareTo(ib);
            } else if (ia != null) {
                return -1;
            } else if (ib != null) {
                return 1;
            }
            return a.compareTo(b);
        }
    };

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private TreeMap<String, Object> mRoot = new TreeMap<>(KEY_ORDER);
    private final List<Registration> mRegistrations = new ArrayList<>();

    Repo() {
        loadStaticData();
    }

    static Integer intKey(String key) {
        if (key.isEmpty() || key.length() > 11) {
            return null;
        }
        try {
            int value = Integer.parseInt(key);
            return String.valueOf(value).equals(key) ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Splits on "/" and drops empty segments without validating them, so segments containing ".",
     * "#", "$", "[" or "]" are accepted here, unlike Firebase, which throws a DatabaseException
     * for such paths.
     */
    static List<String> split(String path) {
        List<String> segments = new ArrayList<>();
        if (path == null) {
            return segments;
        }
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                segments.add(s);
            }
        }
        return segments;
    }

    static List<String> join(List<String> base, String relative) {
        List<String> result = new ArrayList<>(base);
        result.addAll(split(relative));
        return result;
    }

    void post(Runnable r) {
        mMain.post(r);
    }

    // ---- reading ----

    synchronized Object get(List<String> path) {
        Object node = mRoot;
        for (String segment : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(segment);
        }
        return copy(node);
    }

    @SuppressWarnings("unchecked")
    static Object copy(Object node) {
        if (node instanceof Map) {
            TreeMap<String, Object> result = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
                result.put(e.getKey(), copy(e.getValue()));
            }
            return result;
        }
        return node;
    }

    // ---- writing ----

    /** Sets several paths (each relative to the root) at once, then raises events. */
    void update(Map<List<String>, Object> writes) {
        synchronized (this) {
            for (Map.Entry<List<String>, Object> w : writes.entrySet()) {
                set(w.getKey(), normalize(w.getValue()));
            }
        }
        for (List<String> path : writes.keySet()) {
            raise(path);
        }
    }

    @SuppressWarnings("unchecked")
    private void set(List<String> path, Object value) {
        if (path.isEmpty()) {
            mRoot = value instanceof TreeMap ? (TreeMap<String, Object>) value : new TreeMap<>(KEY_ORDER);
            return;
        }
        List<TreeMap<String, Object>> chain = new ArrayList<>();
        TreeMap<String, Object> node = mRoot;
        chain.add(node);
        for (int i = 0; i < path.size() - 1; i++) {
            Object child = node.get(path.get(i));
            if (!(child instanceof TreeMap)) {
                if (value == null) {
                    return;
                }
                child = new TreeMap<String, Object>(KEY_ORDER);
                node.put(path.get(i), child);
            }
            node = (TreeMap<String, Object>) child;
            chain.add(node);
        }
        String last = path.get(path.size() - 1);
        if (value == null) {
            node.remove(last);
        } else {
            node.put(last, value);
        }
        // Parents left with no children no longer exist.
        for (int i = chain.size() - 1; i > 0; i--) {
            if (chain.get(i).isEmpty()) {
                chain.get(i - 1).remove(path.get(i - 1));
            }
        }
    }

    /** Plain Java value (already serialized by ClassMapper) to a tree value. */
    static Object normalize(Object value) {
        if (value instanceof Map) {
            TreeMap<String, Object> result = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(e.getValue());
                if (child != null) {
                    result.put(String.valueOf(e.getKey()), child);
                }
            }
            return result.isEmpty() ? null : result;
        } else if (value instanceof List) {
            TreeMap<String, Object> result = new TreeMap<>(KEY_ORDER);
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = normalize(list.get(i));
                if (child != null) {
                    result.put(String.valueOf(i), child);
                }
            }
            return result.isEmpty() ? null : result;
        } else if (value instanceof Integer) {
            return ((Integer) value).longValue();
        } else if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        return value;
    }

    // ---- listeners ----

    static class Registration {
        final List<String> path;
        final QuerySpec spec;
        final ValueEventListener listener;
        final boolean once;
        boolean active = true;
        boolean delivered;
        Object last;

        Registration(List<String> path, QuerySpec spec, ValueEventListener listener, boolean once) {
            this.path = path;
            this.spec = spec;
            this.listener = listener;
            this.once = once;
        }
    }

    /** orderByChild(..).equalTo(..) */
    static class QuerySpec {
        final String orderByChild;
        final Object equalTo;

        QuerySpec(String orderByChild, Object equalTo) {
            this.orderByChild = orderByChild;
            this.equalTo = equalTo;
        }
    }

    void addListener(List<String> path, QuerySpec spec, ValueEventListener listener, boolean once) {
        final Registration reg = new Registration(path, spec, listener, once);
        if (!once) {
            synchronized (this) {
                mRegistrations.add(reg);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                deliver(reg);
            }
        });
    }

    synchronized void removeListener(List<String> path, ValueEventListener listener) {
        Iterator<Registration> it = mRegistrations.iterator();
        while (it.hasNext()) {
            Registration reg = it.next();
            if (reg.listener == listener && reg.path.equals(path)) {
                reg.active = false;
                it.remove();
            }
        }
    }

    private void raise(List<String> changed) {
        List<Registration> affected = new ArrayList<>();
        synchronized (this) {
            for (Registration reg : mRegistrations) {
                if (isPrefix(reg.path, changed) || isPrefix(changed, reg.path)) {
                    affected.add(reg);
                }
            }
        }
        for (final Registration reg : affected) {
            post(new Runnable() {
                @Override
                public void run() {
                    deliver(reg);
                }
            });
        }
    }

    private static boolean isPrefix(List<String> prefix, List<String> path) {
        return prefix.size() <= path.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    private void deliver(Registration reg) {
        if (!reg.active) {
            return;
        }
        Object value = view(reg.path, reg.spec);
        if (!reg.once) {
            // A persistent listener hears only changes after its first delivery.
            if (reg.delivered && Objects.equals(reg.last, value)) {
                return;
            }
            reg.delivered = true;
            reg.last = value;
        } else {
            reg.active = false;
        }
        String key = reg.path.isEmpty() ? null : reg.path.get(reg.path.size() - 1);
        reg.listener.onDataChange(new DataSnapshot(key, reg.path, value));
    }

    @SuppressWarnings("unchecked")
    Object view(List<String> path, QuerySpec spec) {
        Object value = get(path);
        if (spec == null || !(value instanceof Map)) {
            return spec == null ? value : null;
        }
        TreeMap<String, Object> filtered = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
            Object child = e.getValue() instanceof Map ? ((Map<String, Object>) e.getValue()).get(spec.orderByChild) : null;
            if (spec.equalTo == null ? child == null : Objects.equals(normalize(spec.equalTo), child)) {
                filtered.put(e.getKey(), e.getValue());
            }
        }
        return filtered.isEmpty() ? null : filtered;
    }

    // ---- push keys ----

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private final Random mRandom = new Random();
    private long mLastPushTime;
    private final int[] mLastRandom = new int[12];

    /** 20 characters: 8 of time, 12 random, increasing within one millisecond, so keys sort by creation. */
    synchronized String pushKey() {
        long now = System.currentTimeMillis();
        boolean same = now == mLastPushTime;
        mLastPushTime = now;
        char[] time = new char[8];
        for (int i = 7; i >= 0; i--) {
            time[i] = PUSH_CHARS.charAt((int) (now % 64));
            now = now / 64;
        }
        if (!same) {
            for (int i = 0; i < 12; i++) {
                mLastRandom[i] = mRandom.nextInt(64);
            }
        } else {
            int i = 11;
            while (i >= 0 && mLastRandom[i] == 63) {
                mLastRandom[i] = 0;
                i--;
            }
            if (i >= 0) {
                mLastRandom[i]++;
            }
        }
        StringBuilder sb = new StringBuilder(new String(time));
        for (int r : mLastRandom) {
            sb.append(PUSH_CHARS.charAt(r));
        }
        return sb.toString();
    }

    // ---- static data ----

    private void loadStaticData() {
        try (InputStream in = Repo.class.getResourceAsStream(DATA_RESOURCE)) {
            if (in == null) {
                Log.w(TAG, DATA_RESOURCE + " is not on the class path: the database starts empty");
                return;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            Object json = new JSONTokener(new String(out.toByteArray(), StandardCharsets.UTF_8)).nextValue();
            Object tree = normalize(fromJson(json));
            if (tree instanceof TreeMap) {
                synchronized (this) {
                    mRoot = (TreeMap<String, Object>) tree;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not load " + DATA_RESOURCE, e);
        }
    }

    /** org.json value to plain Java (Map, List, Long, Double, Boolean, String). */
    public static Object fromJson(Object json) throws org.json.JSONException {
        if (json instanceof JSONObject) {
            JSONObject o = (JSONObject) json;
            Map<String, Object> map = new TreeMap<>(KEY_ORDER);
            Iterator<String> keys = o.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                map.put(k, fromJson(o.get(k)));
            }
            return map;
        } else if (json instanceof JSONArray) {
            JSONArray a = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                list.add(fromJson(a.get(i)));
            }
            return list;
        } else if (json instanceof Integer || json instanceof Long) {
            return ((Number) json).longValue();
        } else if (json instanceof Number) {
            return ((Number) json).doubleValue();
        } else if (json == JSONObject.NULL) {
            return null;
        }
        return json;
    }
}
