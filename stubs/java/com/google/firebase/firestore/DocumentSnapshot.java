/* Stand-in for Cloud Firestore (not served): a document's fields as read. */
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class DocumentSnapshot {
    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data == null ? null : new HashMap<>(data);
    }

    public boolean exists() {
        return data != null;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public Long getLong(String field) {
        Object value = data == null ? null : data.get(field);
        // A value that is not a number gives null here; the library throws for it.
        return value instanceof Number ? ((Number) value).longValue() : null;
    }
}
