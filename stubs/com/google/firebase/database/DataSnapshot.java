/* Stand-in for Firebase Realtime Database's DataSnapshot: the data as it was at one moment. */
package com.google.firebase.database;

import java.util.Map;

public class DataSnapshot {

    private final Map<String, Object> values;
    private final String path;

    DataSnapshot(Map<String, Object> values, String path) {
        this.values = values;
        this.path = path;
    }

    public DataSnapshot child(String childPath) {
        return new DataSnapshot(values, path + "/" + childPath);
    }

    /** String.class gives the text; int.class and Integer.class give the number as an int. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        Object value = values.get(path);
        if (value instanceof Number && (type == int.class || type == Integer.class)) {
            return (T) Integer.valueOf(((Number) value).intValue());
        }
        return (T) value;
    }
}
