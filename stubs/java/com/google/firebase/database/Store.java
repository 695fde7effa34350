// Stands in for the Firebase Realtime Database SDK, written for this app: the in-memory data tree and event delivery.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;

/** Nodes are TreeMaps in key order, leaves String/Long/Double/Boolean; a write copies the path, so old trees never change. */
final class Store {
    /** Keys that are 32-bit integers come first in numeric order, then the rest in string order. */
    static final Comparator<String> ORDER = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };

    private static Object root;
    private static final List<Reg> regs = new ArrayList<>();
    private static long lastPush;

    private static final class Reg {
        final String path; final Object listener; final boolean once, child;
        Reg(String path, Object listener, boolean once, boolean child) {
            this.path = path; this.listener = listener; this.once = once; this.child = child;
        }
    }

    private static Integer asInt(String k) {
        try {
            int i = Integer.parseInt(k);
            return String.valueOf(i).equals(k) ? i : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static synchronized void reset() { root = null; regs.clear(); }

    static String[] parts(String path) { return path.isEmpty() ? new String[0] : path.split("/"); }

    static Object get(Object node, String path) {
        for (String k : path.split("/"))
            if (!k.isEmpty()) node = node instanceof Map ? ((Map<?, ?>) node).get(k) : null;
        return node;
    }

    /** Microseconds since 1970, strictly rising, fixed width: string order is creation order. */
    static synchronized String pushKey() {
        // Real push IDs are 20 characters: a timestamp part followed by random characters. These
        // keys are a dash and 16 digits instead, so code that measures or parses keys sees a
        // different shape in this stub.
        lastPush = Math.max(System.currentTimeMillis() * 1000, lastPush + 1);
        return String.format(Locale.US, "-%016d", lastPush);
    }

    static synchronized void set(String path, Object value, Runnable done) {
        Object old = root;
        root = put(old, parts(path), 0, normalize(value));
        // Paths off the written one keep the very same nodes, so only listeners whose node changed hear.
        for (Reg r : regs) if (!r.once) deliver(r, get(old, r.path), get(root, r.path), false);
        post(done);
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] p, int i, Object v) {
        if (i == p.length) return v;
        TreeMap<String, Object> m = node instanceof TreeMap
                ? new TreeMap<>((SortedMap<String, Object>) node) : new TreeMap<>(ORDER);
        Object c = put(m.get(p[i]), p, i + 1, v);
        if (c == null) m.remove(p[i]); else m.put(p[i], c);
        return m.isEmpty() ? null : m;
    }

    private static Object normalize(Object v) {
        if (v instanceof Map) {
            TreeMap<String, Object> m = new TreeMap<>(ORDER);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                Object c = normalize(e.getValue());
                if (c != null) m.put(String.valueOf(e.getKey()), c);
            }
            return m.isEmpty() ? null : m;
        }
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 1e18 ? (Object) (long) d : (Object) d;
        }
        if (v instanceof Number) return ((Number) v).longValue();
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        // The real setValue also takes custom objects, mapping them through their getters and
        // public fields. This stub throws for anything but maps, numbers, strings, booleans and
        // null.
        throw new DatabaseException("Unsupported value type: " + v.getClass().getName());
    }

    /** child: heard as a ChildEventListener (one object may be registered as both kinds). */
    static synchronized void listen(String path, Object listener, boolean once, boolean child) {
        Reg r = new Reg(path, listener, once, child);
        regs.add(r);
        deliver(r, null, get(root, path), true);
    }

    static synchronized void unlisten(String path, Object listener, boolean child) {
        for (Iterator<Reg> it = regs.iterator(); it.hasNext(); ) {
            Reg r = it.next();
            if (r.path.equals(path) && r.listener == listener && r.child == child) it.remove();
        }
    }

    static synchronized int listeners(String path) {
        int n = 0;
        for (Reg r : regs) if (!r.once && r.path.equals(path)) n++;
        return n;
    }

    private static synchronized boolean live(Reg r) {
        return r.once ? regs.remove(r) : regs.contains(r);
    }

    /** Works out the events for one listener now and hands them to the main looper. */
    private static void deliver(Reg r, Object old, Object now, boolean initial) {
        // Only data events are ever produced here, and onCancelled is never called. The real SDK
        // calls onCancelled when a read is refused, for example by security rules.
        if (!initial && Objects.equals(old, now)) return;
        DatabaseReference ref = new DatabaseReference(r.path);
        List<Runnable> events = new ArrayList<>();
        if (!r.child) {
            DataSnapshot s = new DataSnapshot(ref, now);
            events.add(() -> ((ValueEventListener) r.listener).onDataChange(s));
        } else {
            ChildEventListener l = (ChildEventListener) r.listener;
            Map<String, Object> a = children(old), b = children(now);
            for (String k : a.keySet())
                if (!b.containsKey(k)) {
                    DataSnapshot s = new DataSnapshot(ref.child(k), a.get(k));
                    events.add(() -> l.onChildRemoved(s));
                }
            String prev = null;
            for (String k : b.keySet()) {
                DataSnapshot s = new DataSnapshot(ref.child(k), b.get(k));
                String p = prev;
                if (!a.containsKey(k)) events.add(() -> l.onChildAdded(s, p));
                else if (!a.get(k).equals(b.get(k))) events.add(() -> l.onChildChanged(s, p));
                prev = k;
            }
        }
        if (!events.isEmpty()) post(() -> {
            for (Runnable e : events) if (live(r)) e.run();
        });
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> children(Object node) {
        return node instanceof TreeMap ? (Map<String, Object>) node : new TreeMap<>();
    }

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    /** A node as plain Java values: nested maps for nodes (in key order), the leaf itself otherwise. */
    static Object plain(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children(v).entrySet()) m.put(e.getKey(), plain(e.getValue()));
        return m;
    }

    /** Converts a node to t: scalars by text/number, a node onto a class's fields named as its keys. */
    static Object convert(Object v, Class<?> t) {
        if (v == null || (t.isInstance(v) && !(v instanceof Map))) return v;
        if (t == Object.class || t == Map.class) return plain(v);
        if (v instanceof Map) return bean(children(v), t);
        String s = v.toString();
        boolean n = v instanceof Number;
        if (t == String.class) return s;
        // Strings are parsed into numbers here, and any text other than "true" becomes false. Any
        // value also becomes a String target through toString. The real mapper throws when a
        // value's type does not match the target type.
        if (t == long.class || t == Long.class) return n ? ((Number) v).longValue() : Long.parseLong(s.trim());
        if (t == int.class || t == Integer.class) return n ? ((Number) v).intValue() : Integer.parseInt(s.trim());
        if (t == double.class || t == Double.class) return n ? ((Number) v).doubleValue() : Double.parseDouble(s.trim());
        if (t == boolean.class || t == Boolean.class) return Boolean.parseBoolean(s);
        throw new DatabaseException("Can't convert " + v.getClass().getName() + " to " + t.getName());
    }

    private static Object bean(Map<String, Object> node, Class<?> t) {
        try {
            Constructor<?> c = t.getDeclaredConstructor();
            c.setAccessible(true);
            Object o = c.newInstance();
            for (Map.Entry<String, Object> e : node.entrySet()) {
                // Fields are matched by name whatever their access, private ones included. The
                // real mapper works through public fields and getters/setters only.
                Field f = field(t, e.getKey());
                if (f == null) continue;
                f.setAccessible(true);
                Object x = convert(e.getValue(), f.getType());
                if (x != null) f.set(o, x);
            }
            return o;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Can't map a node onto " + t.getName() + ": " + e);
        }
    }

    private static Field field(Class<?> k, String name) {
        for (; k != null; k = k.getSuperclass())
            for (Field f : k.getDeclaredFields())
                if (f.getName().equals(name) && !Modifier.isStatic(f.getModifiers())) return f;
        return null;
    }
}
