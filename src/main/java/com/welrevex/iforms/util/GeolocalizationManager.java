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
 * Obtiene una posicion del GPS para una pregunta de coordenadas y la guarda.
 */
public class GeolocalizationManager {
    private final BaseActivity activity;
    private double latitud;
    private double longitud;

    public GeolocalizationManager(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Pide una posicion al GPS; al llegar se guarda y se avisa a la vista. Sin permiso o con el
     * GPS apagado se detiene la espera de la vista.
     */
    public void getCoordinates(final CoordinatesQuestionView view) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            view.stopGetCoordinates();
            return;
        }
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
