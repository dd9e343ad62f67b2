// Stand-in for Firebase Instance ID (not served by any registry here; push messaging is a service, not rebuilt).
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** This install's id, made once per process. */
    public String getToken() {
        // Never null in this stub, unlike Firebase, which returns null until a token has been
        // generated.
        return token;
    }
}
