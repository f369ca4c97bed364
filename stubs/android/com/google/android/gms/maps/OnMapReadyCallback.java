package com.google.android.gms.maps;

/**
 * Stand-in for the Maps SDK's ready callback.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
