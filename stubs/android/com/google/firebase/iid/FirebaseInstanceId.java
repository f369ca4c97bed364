package com.google.firebase.iid;

/**
 * Stand-in for Firebase Instance ID, which takes push tokens from Google's servers. Without
 * that service there is no token.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
