/*
 * Stand-in for Firebase Realtime Database (not served). It reads the JSON tree from where the app's
 * database URL points: a file: URL on this machine (relative to the working folder or absolute).
 */
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private final String url;

    private FirebaseDatabase(String url) {
        this.url = url;
    }

    public static FirebaseDatabase getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static FirebaseDatabase getInstance(FirebaseApp app) {
        return new FirebaseDatabase(app.getOptions().getDatabaseUrl());
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    String getUrl() {
        return url;
    }

    /** The whole tree: maps (keys in order), lists, Long, Double, String, Boolean. */
    Object readTree() throws IOException {
        if (url == null || !url.startsWith("file:")) throw new IOException("Database not reachable: " + url);
        String text = new String(Files.readAllBytes(Paths.get(url.substring(5))), StandardCharsets.UTF_8);
        try {
            return convert(new JSONObject(text));
        } catch (Exception e) {
            throw new IOException("Database not readable: " + e.getMessage());
        }
    }

    private static Object convert(Object json) throws Exception {
        if (json instanceof JSONObject) {
            // Keys sort as plain strings here, so "10" comes before "2"; the library orders
            // integer-like keys numerically, ahead of the others.
            Map<String, Object> map = new TreeMap<>();
            JSONObject object = (JSONObject) json;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, convert(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(convert(((JSONArray) json).get(i)));
            return list;
        }
        if (json instanceof Integer) return ((Integer) json).longValue();
        // A null keeps its key here, so it still shows as a child; the library has no node there.
        return json == JSONObject.NULL ? null : json;
    }
}
