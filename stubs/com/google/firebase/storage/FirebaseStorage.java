// Stands in for Firebase Storage (com.google.firebase.storage), whose servers are not here: it
// keeps the bytes of each upload, by its path.
package com.google.firebase.storage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseStorage {

    public static final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference(String path) {
        return new StorageReference(path);
    }
}
