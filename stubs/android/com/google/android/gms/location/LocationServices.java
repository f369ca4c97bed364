package com.google.android.gms.location;

import android.app.Activity;

/**
 * Stand-in for the Play services location entry point; its clients answer from the device's
 * LocationManager.
 */
public class LocationServices {

    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient(activity);
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
