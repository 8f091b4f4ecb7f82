// Stands in for the Firebase Realtime Database (com.google.firebase.database), whose servers are
// not here: it keeps each value set, by its path.
package com.google.firebase.database;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseDatabase {

    public static final Map<String, Object> values = new ConcurrentHashMap<>();

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
