// Stands in for the Firebase Realtime Database SDK, written for this app: a location to read and write.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class DatabaseReference extends Query {
    DatabaseReference(String path) {
        super(path);
    }

    /** pathString may hold several keys separated by '/'; an empty one names this same location. */
    public DatabaseReference child(String pathString) {
        // Keys go unchecked here, while the SDK's child throws on characters such as '.', '#',
        // '$', '[' or ']'.
        StringBuilder p = new StringBuilder(path);
        for (String k : pathString.split("/"))
            if (!k.isEmpty()) p.append(p.length() == 0 ? "" : "/").append(k);
        return new DatabaseReference(p.toString());
    }

    /** A new child whose key sorts after every key pushed before it. */
    public DatabaseReference push() {
        return child(Store.pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** Writes value here (null removes the node); the task completes after listeners are told. */
    public Task<Void> setValue(Object value) {
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        Store.set(path, value, () -> done.setResult(null));
        return done.getTask();
    }
}
