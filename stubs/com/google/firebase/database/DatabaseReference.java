/* Stand-in for Firebase Realtime Database's DatabaseReference: a path into FirebaseDatabase. */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DatabaseReference {

    private final FirebaseDatabase db;
    private final String path;

    DatabaseReference(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    public DatabaseReference child(String childPath) {
        return new DatabaseReference(db, path + "/" + childPath);
    }

    /** Replaces whatever was at this path, then tells the listeners on it or above it. */
    public void setValue(Object value) {
        db.values.keySet().removeIf(key -> key.startsWith(path + "/"));
        db.values.put(path, value);
        for (Map.Entry<ValueEventListener, DatabaseReference> entry : new ArrayList<>(db.listeners.entrySet())) {
            String watched = entry.getValue().path;
            if (path.equals(watched) || path.startsWith(watched + "/")) {
                entry.getValue().tell(entry.getKey());
            }
        }
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listeners.put(listener, this);
        // This stub calls the listener with the current data before returning, unlike Firebase,
        // which delivers listener events later on the main thread.
        tell(listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.listeners.remove(listener);
    }

    private void tell(ValueEventListener listener) {
        listener.onDataChange(new DataSnapshot(new HashMap<>(db.values), path));
    }
}
