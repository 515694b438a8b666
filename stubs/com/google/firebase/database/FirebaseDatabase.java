/*
 * Stand-in for Firebase Realtime Database, which can't be had here: one in-process database with
 * only the members the app calls. It starts from leaderboard.json beside it and keeps what is
 * written for the rest of the run; nothing is sent to a server.
 */
package com.google.firebase.database;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    /** Every leaf value by its full path, such as "highscore/rank01/name". */
    final Map<String, Object> values = new HashMap<>();
    /** Each listener with the reference it watches. */
    final Map<ValueEventListener, DatabaseReference> listeners = new LinkedHashMap<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            try (InputStream in = FirebaseDatabase.class.getResourceAsStream("leaderboard.json")) {
                instance.load("", new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            } catch (Exception e) {
                throw new IllegalStateException("leaderboard.json can't be read", e);
            }
        }
        return instance;
    }

    private void load(String prefix, JSONObject node) throws Exception {
        for (Iterator<String> keys = node.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = node.get(key);
            if (value instanceof JSONObject) {
                load(prefix + key + "/", (JSONObject) value);
            } else {
                values.put(prefix + key, value);
            }
        }
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }
}
