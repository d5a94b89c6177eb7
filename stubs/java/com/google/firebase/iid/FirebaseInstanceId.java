// Stands in for Firebase Cloud Messaging's token source (FirebaseInstanceId), which can't be had here.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    // One token per process
    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * Never null here, unlike Firebase, which returns null until a token has been generated.
     */
    public String getToken() {
        return token;
    }
}
