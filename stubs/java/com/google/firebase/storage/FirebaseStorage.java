/*
 * Stand-in for Cloud Storage for Firebase (not served). The app's storage bucket option names a
 * folder on this machine (relative to the working folder or absolute) that holds the bucket's files.
 */
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {
    private final File bucket;

    private FirebaseStorage(File bucket) {
        this.bucket = bucket;
    }

    public static FirebaseStorage getInstance(FirebaseApp app) {
        return new FirebaseStorage(new File(app.getOptions().getStorageBucket()));
    }

    public StorageReference getReference() {
        return new StorageReference(bucket, "");
    }
}
