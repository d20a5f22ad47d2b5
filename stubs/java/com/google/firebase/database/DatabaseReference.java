/* Stand-in for Firebase Realtime Database (not served): a path in the JSON tree. */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.Map;

import standin.MainThread;
import standin.StorePaths;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String childPath) {
        return new DatabaseReference(database, StorePaths.join(path, childPath));
    }

    private DataSnapshot read() throws IOException {
        String key = path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
        if (path.equals(".info/connected")) {
            boolean connected;
            try {
                database.readTree();
                connected = true;
            } catch (IOException e) {
                connected = false;
            }
            return new DataSnapshot(key, connected);
        }
        Object value = database.readTree();
        for (String segment : path.isEmpty() ? new String[0] : path.split("/")) {
            // A list on the path ends the lookup with null here; the library reaches list items
            // with their index as the key.
            value = value instanceof Map ? ((Map<?, ?>) value).get(segment) : null;
        }
        return new DataSnapshot(key, value);
    }

    public Task<DataSnapshot> get() {
        return MainThread.call(this::read);
    }

    /** Reports the value once, as a live listener does when it attaches. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        MainThread.post(() -> {
            try {
                listener.onDataChange(read());
            } catch (IOException e) {
                listener.onCancelled(new DatabaseError(e.getMessage()));
            }
        });
        return listener;
    }

    @Override
    public String toString() {
        return database.getUrl() + (path.isEmpty() ? "" : "/" + path);
    }
}
