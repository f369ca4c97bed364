package com.google.android.gms.location;

/**
 * Stand-in for the Play services location settings status codes.
 */
public final class LocationSettingsStatusCodes {
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;
}
