/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId, which no package registry serves at the
 * version the app calls. There is no registration service here, so no token is ever issued:
 * getToken answers null, as the real one does before registration.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return null;
    }
}
