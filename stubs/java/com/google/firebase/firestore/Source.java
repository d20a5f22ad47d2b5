/* Stand-in for Cloud Firestore (not served): where a read comes from. */
package com.google.firebase.firestore;

public enum Source {
    DEFAULT,
    CACHE
}
