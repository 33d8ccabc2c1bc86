/* Stand-in for Firebase Instance ID, which no registry serves here: the registration token is made
   locally (random) once per process instead of by the messaging server. */
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID() + ":" + UUID.randomUUID();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** This install's registration token; the same on every call. */
    public String getToken() {
        return token;
    }
}
