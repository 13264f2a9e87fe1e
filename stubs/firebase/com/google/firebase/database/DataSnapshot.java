package com.google.firebase.database;

/**
 * Stand-in for the Firebase Realtime Database client, for local runs and tests: an immutable copy
 * of one node of the in-memory tree together with its key.
 */
public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /**
     * Maps the stored node onto the given class through its JSON form; null when the node is empty.
     */
    public <T> T getValue(Class<T> valueType) {
        if (value == null) {
            return null;
        }
        return FirebaseDatabase.GSON.fromJson(FirebaseDatabase.GSON.toJsonTree(value), valueType);
    }
}
