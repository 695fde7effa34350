// Stands in for the Firebase Realtime Database SDK, written for this app: the value at a location at one moment.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lacks exists, hasChild and hasChildren, which the SDK's DataSnapshot offers.
 */
public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    /** Map<String, Object> for a node, String/Long/Double/Boolean for a leaf, null when absent. */
    public Object getValue() {
        return Store.plain(node);
    }

    /** The node mapped onto valueType's fields of the same names (or converted, for String/Long/...). */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Store.convert(node, valueType);
    }

    /** The snapshot at a path below this one ("a" or "a/b"); absent there gives a null value. */
    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), Store.get(node, path));
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> list = new ArrayList<>();
        for (Map.Entry<String, Object> e : Store.children(node).entrySet())
            list.add(new DataSnapshot(ref.child(e.getKey()), e.getValue()));
        return list;
    }

    public long getChildrenCount() {
        return Store.children(node).size();
    }
}
