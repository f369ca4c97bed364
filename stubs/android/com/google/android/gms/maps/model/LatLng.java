package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK's LatLng (the map is Google's renderer, which is not available
 * here): a latitude and longitude pair.
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
