package com.google.firebase.perf.network;

/**
 * Stand-in for Firebase Performance Monitoring, whose network traces go to a Firebase project.
 * The connection is returned as it is, unmeasured.
 */
public class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) {
        return connection;
    }
}
