/*
 * Stand-in for Firebase Authentication (not served). Anonymous sign-in makes a new uid; e-mail
 * sign-in gives the uid of that e-mail (empty fields fail); a provider gives the uid of that
 * provider on this device.
 */
package com.google.firebase.auth;

import android.app.Activity;
import android.provider.Settings;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import standin.MainThread;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    private Task<AuthResult> signIn(String uid) {
        return MainThread.call(() -> {
            currentUser = new FirebaseUser(uid);
            return new AuthResult(currentUser);
        });
    }

    private static String uidOf(String name) {
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    public Task<AuthResult> signInAnonymously() {
        return signIn(UUID.randomUUID().toString().replace("-", ""));
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            return MainThread.call(() -> {
                throw new IllegalArgumentException("Given String is empty or null");
            });
        }
        // Any password signs in, even for an e-mail with no account; the library checks both with
        // the backend and fails otherwise.
        return signIn(uidOf("email:" + email));
    }

    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // No sign-in screen opens here; the library starts the provider's web flow.
        return signIn(uidOf(provider.providerId + ":" + device));
    }

    public void signOut() {
        currentUser = null;
    }
}
