/*
 * Downloads one page of notifications and stores them in the local database. GetNotificaciones is
 * static, so it can run outside this task with any Context and DatabaseHelper. The task simply
 * runs it in the background and passes the outcome to an AvisosFragment when one was given. The
 * page number is read from shared preferences.
 */
package com.welrevex.iforms.service;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;
import com.welrevex.iforms.BaseActivity;
import com.welrevex.iforms.database.DatabaseHelper;
import com.welrevex.iforms.database.dao.NotificacionDAO;
import com.welrevex.iforms.fragment.AvisosFragment;
import com.welrevex.iforms.service.model.BaseHttpResponse;
import com.welrevex.iforms.service.model.NotificacionesResponse;
import com.welrevex.iforms.util.SharedPreferencesManager;
import com.welrevex.iforms.util.Tools;

import java.net.HttpURLConnection;
import java.net.URL;

public class GetNotificacionesService extends AsyncTask<Void, Void, BaseHttpResponse> {

    private final static String serviceName = "iFormsNotificacion?";
    private static final String TAG = "GetNotificacionService";
    private final Context activity;
    private final DatabaseHelper helper;
    /**
     * Stays null with the Context constructor, so onPostExecute then reports to no one.
     */
    private AvisosFragment fragment;

    public GetNotificacionesService(BaseActivity activity, AvisosFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        this.helper = activity.getHelper();
    }

    public GetNotificacionesService(Context activity, DatabaseHelper helper) {
        this.activity = activity;
        this.helper = helper;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected BaseHttpResponse doInBackground(Void... params) {
        return GetNotificaciones(activity, helper);
    }

    @Override
    protected void onPostExecute(BaseHttpResponse result) {
        if (fragment != null)
            fragment.serviceResponse(result);
    }


    /**
     * The method returns null both after a page is stored and after any exception logged here. A
     * non-null result means either a non-zero code or a failed insertAll.
     */
    public static BaseHttpResponse GetNotificaciones(Context context, DatabaseHelper helper) {

        String URL = ServiceManager.getURL(context) + serviceName;

        ContentValues notificacionesRequest = new ContentValues();

        //Esto se le manda para la paginación
        int cantidadRegistros = 5;
        // Page size is fixed at 5, and the page index is the value stored in preferences.
        notificacionesRequest.put("CantidadRegistros", String.valueOf(cantidadRegistros));
        notificacionesRequest.put("Pagina", String.valueOf
                (SharedPreferencesManager.getAvisosNumPag(context)));

        String queryString = Tools.URLEncode(notificacionesRequest);

        HttpURLConnection urlConnection = null;
        NotificacionesResponse result = null;
        try {
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument
                    (new URL(URL + queryString).openConnection());
            urlConnection.setRequestMethod("GET");
            urlConnection = ServiceManager.setupCommonsHeaders(urlConnection, context);

            String response = Tools.streamToString(urlConnection.getInputStream());

            Gson gson = new Gson();
            result = gson.fromJson(response, NotificacionesResponse.class);

            // Si se guardaron las notificaciones no se devuelve respuesta
            if (result.getCode() == 0) {

                // Clearing the result on a successful insert tells the fragment there is no
                // response left to handle.
                if (NotificacionDAO.insertAll(helper, result.getNotificaciones(), context))
                    result = null;
            }


        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {

            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return result;

    }

}
