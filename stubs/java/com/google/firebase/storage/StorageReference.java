// Stands in for the Firebase Storage SDK, written for this app: a place in the storage bucket, kept by its url.
package com.google.firebase.storage;

public class StorageReference {
    private final String url;

    StorageReference(String url) {
        this.url = url;
    }
}
