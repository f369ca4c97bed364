package com.google.android.gms.location;

/**
 * Stand-in for the Play services location settings answer: whether GPS and network location
 * are on.
 */
public class LocationSettingsResponse {
    private final String states;

    LocationSettingsResponse(boolean gps, boolean red) {
        this.states = "gps=" + gps + ", network=" + red;
    }

    public Object getLocationSettingsStates() {
        return states;
    }
}
