/*
 * Requests one GPS fix for a coordinates question view and keeps its latitude and longitude in
 * this object. getCoordinates first checks for the location service, the fine-location permission
 * and an enabled GPS provider. If any of these checks fails, it calls the view's
 * stopGetCoordinates straight away. Otherwise a single update is requested, and the view learns of
 * the result through setSavedLocation or stopGetCoordinates. Callers read the position through the
 * getters; until a fix arrives or a setter runs, both values stay at 0.0.
 */
package com.welrevex.iforms.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.welrevex.iforms.BaseActivity;
import com.welrevex.iforms.views.CoordinatesQuestionView;

/**
 * Gets a GPS position for a coordinates question and keeps it.
 */
public class GeolocalizationManager {
    private final BaseActivity activity;
    private double latitud;
    private double longitud;

    public GeolocalizationManager(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Asks the GPS for a position; when it arrives it is kept and the view is told. Without
     * permission or with the GPS off, the view stops waiting.
     */
    public void getCoordinates(final CoordinatesQuestionView view) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            view.stopGetCoordinates();
            return;
        }
        // Passing the main looper makes every callback below run on the UI thread, where the view
        // may be touched.
        lm.requestSingleUpdate(LocationManager.GPS_PROVIDER, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                latitud = location.getLatitude();
                longitud = location.getLongitude();
                view.setSavedLocation();
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
                view.stopGetCoordinates();
            }
        }, Looper.getMainLooper());
    }

    public double getLatitud() {
        return latitud;
    }

    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }
}
