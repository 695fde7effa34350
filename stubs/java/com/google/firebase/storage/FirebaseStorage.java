// Stands in for the Firebase Storage SDK, written for this app: hands out references by url.
package com.google.firebase.storage;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReferenceFromUrl(String fullUrl) {
        // Any string is accepted here. The real call throws IllegalArgumentException for a url it
        // cannot parse.
        return new StorageReference(fullUrl);
    }
}
