// Stands in for a Firebase Storage location (com.google.firebase.storage), whose servers are not
// here: putBytes keeps the bytes in FirebaseStorage.files.
package com.google.firebase.storage;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public void putBytes(byte[] bytes) {
        FirebaseStorage.files.put(path, bytes);
    }
}
