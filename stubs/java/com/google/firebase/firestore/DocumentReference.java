/* Stand-in for Cloud Firestore (not served): one document, read and written on the main looper. */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

import standin.MainThread;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public Task<DocumentSnapshot> get() {
        return get(Source.DEFAULT);
    }

    /** From the cache: fails when this client has not read or written the document yet. */
    public Task<DocumentSnapshot> get(Source source) {
        return MainThread.call(() -> {
            if (source == Source.CACHE) {
                if (!db.cache.containsKey(path)) throw new IllegalStateException("Document " + path + " is not in the cache");
                return new DocumentSnapshot(db.cache.get(path));
            }
            Map<String, Object> data = db.documents.get(path);
            db.cache.put(path, data);
            return new DocumentSnapshot(data);
        });
    }

    public Task<Void> set(Map<String, ?> data, SetOptions options) {
        return MainThread.call(() -> {
            Map<String, Object> stored = new HashMap<>();
            // Merging is shallow here: a map field replaces the stored map whole, where the
            // library merges nested fields too.
            if (options.merge && db.documents.containsKey(path)) stored.putAll(db.documents.get(path));
            stored.putAll(data);
            db.documents.put(path, stored);
            db.cache.put(path, stored);
            return null;
        });
    }
}
