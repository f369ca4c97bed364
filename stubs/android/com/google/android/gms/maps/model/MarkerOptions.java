/*
 * Holds position, title and snippet for Marker; flat is stored only.
 */
package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK's marker options: what a marker shows.
 */
public final class MarkerOptions {
    LatLng position;
    String title;
    String snippet;
    boolean flat;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        this.flat = flat;
        return this;
    }
}
