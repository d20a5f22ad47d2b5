/*
 * Stand-in for Cloud Firestore (not served). Documents live in memory, one store per project id;
 * each client also keeps a cache of the documents it has read or written.
 */
package com.google.firebase.firestore;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static final Map<String, Map<String, Map<String, Object>>> projects = new HashMap<>();
    private static final Map<String, FirebaseFirestore> clients = new HashMap<>();

    final Map<String, Map<String, Object>> documents;
    final Map<String, Map<String, Object>> cache = new HashMap<>();

    private FirebaseFirestore(String projectId) {
        documents = projects.computeIfAbsent(projectId, id -> new HashMap<>());
    }

    public static FirebaseFirestore getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static synchronized FirebaseFirestore getInstance(FirebaseApp app) {
        String projectId = app.getOptions().getProjectId();
        return clients.computeIfAbsent(app.getName() + "/" + projectId, key -> new FirebaseFirestore(projectId));
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(this, name);
    }
}
