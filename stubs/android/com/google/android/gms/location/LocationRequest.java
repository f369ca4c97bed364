package com.google.android.gms.location;

/**
 * Stand-in for the Play services location request. Updates come from the device's
 * LocationManager, so the values set here are not used.
 */
public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    public LocationRequest setInterval(long interval) {
        return this;
    }

    public LocationRequest setFastestInterval(long fastestInterval) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
