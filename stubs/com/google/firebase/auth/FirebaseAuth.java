/* Stand-in for Firebase Auth, which no registry serves here: a custom token is an unsigned JWT
   (base64url header "." base64url {"uid":"..."} "."), read locally instead of by the auth server. */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAuth {

    private static final String TAG = "FirebaseAuth";
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private volatile FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth);
    }

    private FirebaseAuth() {
    }

    /** One instance per process. */
    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Signs in the uid the token names; a token that can't be read fails and signs nobody in. */
    public Task<AuthResult> signInWithCustomToken(String token) {
        String uid;
        try {
            String[] parts = token.split("\\.", -1);
            if (parts.length != 3) {
                throw new IllegalArgumentException("not a JWT");
            }
            uid = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getString("uid");
            if (uid.isEmpty()) {
                throw new IllegalArgumentException("empty uid");
            }
        } catch (Exception e) {
            Log.w(TAG, "signInWithCustomToken: unreadable custom token", e);
            return new Task<>(null, new IllegalArgumentException("Unreadable custom token", e));
        }
        FirebaseUser user = new FirebaseUser(uid);
        currentUser = user;
        Log.i(TAG, "signed in " + uid);
        notifyListeners();
        return new Task<>(new AuthResult(user), null);
    }

    public void signOut() {
        currentUser = null;
        Log.i(TAG, "signed out");
        notifyListeners();
    }

    /** The listener is called now (on the main looper) and on each later sign-in or sign-out. */
    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        post(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (AuthStateListener listener : listeners) {
            post(listener);
        }
    }

    private void post(AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
    }
}
