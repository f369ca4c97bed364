/*
 * Fetches a walking route between two locations from the Google Maps Directions API and draws it
 * on a map. doInBackground calls the static getRoute with the default colour, and getRoute builds
 * a PolylineOptions from the first route's first leg. onPostExecute adds the line to the map only
 * when one was produced, so a failed lookup leaves the map unchanged. Other code can call getRoute
 * directly with its own colour.
 */
package com.welrevex.iforms.service;

import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;
import com.welrevex.iforms.service.model.ResponseGoogleRoute;
import com.welrevex.iforms.util.Tools;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Obtiene una ruta de un punto a otro, consulta el servicio de google maps
 *
 */
public class GetRouteService extends AsyncTask<String, Void, PolylineOptions> {

    private static final String TAG = "ServiceRoute";
    private final Location newLocation;
    private final Location currentLocation;
    private final GoogleMap map;
    private final String key;

    public GetRouteService(GoogleMap map, Location currentLocation, Location newLocation, String key) {
        this.key = key;
        this.map = map;
        this.currentLocation = currentLocation;
        this.newLocation = newLocation;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected PolylineOptions doInBackground(String... params) {
        // Passing 0 selects the default colour inside getRoute.
        return getRoute(currentLocation, newLocation, 0, key);
    }

    protected void onPostExecute(PolylineOptions polyline) {
        if (polyline != null) {
            map.addPolyline(polyline);
        }

    }

    /**
     * Se conecta por GET a la API de direcciones de Google Maps para obtener la linea
     * marcando la ruta a pie entre dos puntos. Si color es 0 se usa el color por defecto
     */
    public static PolylineOptions getRoute(Location startLocation, Location endLocation, int color, String key) {

        String URL = "https://maps.googleapis.com/maps/api/directions/json?" + "origin=" +
                startLocation.getLatitude() + "," + startLocation.getLongitude() + "&destination="
                + endLocation.getLatitude() + "," + endLocation.getLongitude() + "&sensor=false" +
                "&mode=walking&key=" + key;

        ResponseGoogleRoute itemParser = null;
        try {
            HttpURLConnection conn;
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument
                    (new URL(URL).openConnection());
            conn.setRequestMethod("GET");
            Gson gson = new Gson();
            // Any status other than 200 leaves itemParser null, and getRoute then returns null.
            if (conn.getResponseCode() == 200) {
                String response = Tools.streamToString(conn.getInputStream());
                itemParser = gson.fromJson(response, ResponseGoogleRoute.class);
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, e.toString());
        }


        PolylineOptions polyline = null;
        if (itemParser != null) {
            // A status other than OK, or an empty route list, leaves polyline null, so null is
            // returned here as well.
            if (itemParser.getStatus().equalsIgnoreCase("OK")) {
                if (itemParser.getRoutes() != null && itemParser.getRoutes().size() != 0) {
                    polyline = new PolylineOptions();
                    if (color == 0)
                        color = Color.rgb(219, 68, 54);
                    polyline.color(color);

                    // Only route 0 and leg 0 are used. Each step adds its start and end points, so
                    // a leg of 3 steps adds 6 points, in step order.
                    for (ResponseGoogleRoute.ResponseGoogleRouteStep step : itemParser.getRoutes().get(0).getLegs().
                            get(0).getSteps()) {
                        polyline.add(new LatLng(step.getStartLocation().getLat(),
                                step.getStartLocation().getLng()), new LatLng(step.getEndLocation().
                                getLat(), step.getEndLocation().getLng()));

                    }

                }
            }

            return polyline;
        } else
            return null;
    }

}
