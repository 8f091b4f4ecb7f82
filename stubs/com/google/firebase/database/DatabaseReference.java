// Stands in for a Firebase Realtime Database location (com.google.firebase.database), whose
// servers are not here: setValue keeps the value in FirebaseDatabase.values.
package com.google.firebase.database;

public class DatabaseReference {

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public void setValue(Object value) {
        // A null value throws NullPointerException in this map, whereas Firebase's setValue(null)
        // deletes the location.
        FirebaseDatabase.values.put(path, value);
    }
}
