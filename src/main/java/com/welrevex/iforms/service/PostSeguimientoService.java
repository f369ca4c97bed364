/*
 * Sends locally stored Seguimiento records that are waiting to sync to the server as one JSON
 * POST, then updates or deletes them according to the reply. onPreExecute runs first on the UI
 * thread and may show a progress dialog. doInBackground then builds each record's list of server
 * ids, marks the records it will send as being sent, posts them and clears that mark again.
 * onPostExecute runs last on the UI thread and reads the `list` field that doInBackground filled,
 * so it only ever sees the records that were actually sent.
 */
package com.welrevex.iforms.service;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;
import com.welrevex.iforms.R;
import com.welrevex.iforms.database.DatabaseHelper;
import com.welrevex.iforms.database.dao.RelevamientoDAO;
import com.welrevex.iforms.database.dao.SeguimientoDAO;
import com.welrevex.iforms.database.model.Relevamiento;
import com.welrevex.iforms.database.model.Seguimiento;
import com.welrevex.iforms.database.model.SeguimientoRelevamiento;
import com.welrevex.iforms.service.model.BaseHttpResponse;
import com.welrevex.iforms.service.model.SeguimientoRequest;
import com.welrevex.iforms.util.DialogManager;
import com.welrevex.iforms.util.SharedPreferencesManager;
import com.welrevex.iforms.util.Tools;
import com.welrevex.iforms.views.ProgressMessageDialogApp;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class PostSeguimientoService extends AsyncTask<Void, Void, BaseHttpResponse> {
    private static final String TAG = "PostSeguimientoService";
    /**
     * Filled only in doInBackground with the records that passed the sendable check, and read
     * afterwards in onPostExecute to update or delete those same records.
     */
    private List<Seguimiento> list;
    private static final String serviceName = "iFormsSeguimiento?";
    private final String URL;
    private final Context context;
    private boolean showMessages;
    /**
     * Server code meaning success; any other code in a non-null response is shown as an error.
     */
    private static final int RESULT_OK = 0;
    private final ProgressMessageDialogApp progressDialog;
    private final DatabaseHelper databaseHelper;

    public PostSeguimientoService(Context context, DatabaseHelper databaseHelper, boolean showMessages) {
        // The base URL is read once at construction, so the testing flag in effect at that moment
        // decides the endpoint.
        this.URL = ServiceManager.getURL(context) + serviceName;
        this.context = context;
        this.databaseHelper = databaseHelper;
        this.showMessages = showMessages;
        // Created even when showMessages is false, but only shown and dismissed when it is true.
        this.progressDialog = new ProgressMessageDialogApp(context);
    }

    @Override
    protected void onPreExecute() {
        if (showMessages) {
            this.progressDialog.setMessage(context.getString(R.string.enviando_datos));
            this.progressDialog.show();
        }
    }

    @Override
    protected BaseHttpResponse doInBackground(Void... voids) {
        HttpURLConnection httpURLConnection = null;
        // Stays null when no record is sendable or when the request throws, and onPostExecute then
        // changes no records.
        BaseHttpResponse res = null;

        Gson gson = new Gson();
        // The cast works because setupCommonsParams fills in and returns the same instance it
        // receives.
        SeguimientoRequest request = (SeguimientoRequest) ServiceManager.setupCommonsParams(new SeguimientoRequest(), context);
        List<Seguimiento> seguimientos = SeguimientoDAO.getAllToSync(databaseHelper, SharedPreferencesManager.getEmpleadoId(context));

        request.setSeguimientos(new ArrayList<>());
        list = new ArrayList<>();

        for (Seguimiento seguimiento : seguimientos) {
            // Reset so the id string is rebuilt on every run, one id followed by ";" per usable
            // link; links with server ids 12 and 40 give "12;40;".
            seguimiento.setRelevamientosRealizados("");
            boolean sendable = true;
            List<SeguimientoRelevamiento> relevamientoSeguimiento = SeguimientoDAO.getForSeguimientoId(databaseHelper, seguimiento.getId());
            for (SeguimientoRelevamiento o : relevamientoSeguimiento) {
                // A server id of 0 means the link itself has none yet, so the id comes from the
                // linked local Relevamiento instead.
                if (o.getServerId() == 0) {
                    Relevamiento relevamiento = RelevamientoDAO.getForId(databaseHelper, o.getRelevamientoId());
                    // The linked Relevamiento no longer exists locally, so the dangling link is
                    // removed and the record can still be sent.
                    if (relevamiento == null) {
                        SeguimientoDAO.deleteRelevamiento(databaseHelper, o);
                        continue;
                    }
                    // Synced but without a positive server id: the link is dropped. Not yet
                    // synced: the whole record is held back until a later run. Either way no id is
                    // appended.
                    if (!relevamiento.isSincronizado() || relevamiento.getServerId() <= 0) {
                        if (relevamiento.isSincronizado())
                            SeguimientoDAO.deleteRelevamiento(databaseHelper, o);
                        else
                            sendable = false;

                        continue;
                    }
                    seguimiento.setRelevamientosRealizados(seguimiento.getRelevamientosRealizados() + String.valueOf(relevamiento.getServerId()) + ";");
                } else {
                    seguimiento.setRelevamientosRealizados(seguimiento.getRelevamientosRealizados() + String.valueOf(o.getServerId()) + ";");
                }
            }
            // Saving enviando as true before the request keeps the in-flight state in the database
            // while the POST runs.
            if (sendable) {
                list.add(seguimiento);
                seguimiento.setEnviando(true);
                SeguimientoDAO.save(databaseHelper, seguimiento);
            }

        }
        request.getSeguimientos().addAll(list);
        // With nothing sendable no connection is opened and the result stays null.
        if (request.getSeguimientos().size() > 0) {
            try {
                httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(URL).openConnection());
                String jsonRequest = Tools.reemplazaCaracteresEspeciales(gson.toJson(request));
                //Configuración del modo de petición y de las propiedades generales
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                //Escritura
                OutputStreamWriter os = new OutputStreamWriter(httpURLConnection.getOutputStream());
                os.write(jsonRequest);
                os.flush();
                // getInputStream throws on an HTTP error status, so that case also ends in the
                // catch block with a null result.
                String jsonResponse = Tools.streamToString(httpURLConnection.getInputStream());
                res = gson.fromJson(jsonResponse, BaseHttpResponse.class);
            } catch (Exception e) {
                // Failures are recorded and logged, not rethrown; the null result makes
                // onPostExecute leave the records for a later run.
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e(TAG, e.toString());
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
                // Runs whether the POST succeeded or failed, so no sent record keeps enviando set
                // to true.
                for (Seguimiento item : list) {
                    item.setEnviando(false);
                    SeguimientoDAO.save(databaseHelper, item);
                }
            }
        }


        return res;
    }

    @Override
    protected void onPostExecute(BaseHttpResponse result) {
        // Any exception while dismissing is recorded and swallowed so the result handling below
        // still runs.
        try {
            if (showMessages && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, e.toString());
        }

        // Error path: the server message is formatted into the resource text, and a dialog appears
        // only with messages enabled and an Activity as context.
        if (result != null && result.getCode() != PostSeguimientoService.RESULT_OK) {
            String errorMessage = String.format(context.getResources().getString(R.string.error_service_seguimiento), result.getMessage());
            if (showMessages && context instanceof Activity) {
                DialogManager.showDialog((Activity) context, null, "", errorMessage, context.getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //do dismiss
                    }
                });
            }
        } else if (result != null) {
            // Success path: a record whose egreso date is anything but "SEGUIMIENTO_SIN_EGRESO" is
            // deleted; otherwise it is kept, given the current UTC date if fecha is blank, marked
            // ingresoEnviado and saved.
            for (Seguimiento item : list) {
                if (!item.getFechaEgreso().equals("SEGUIMIENTO_SIN_EGRESO")) {
                    SeguimientoDAO.delete(databaseHelper, item);
                }else{//actualizar fecha
                    if(item.getFecha() == null || item.getFecha().trim().length() == 0){
                        item.setFecha(Tools.getFechaHoraUtc(context));
                    }
                    item.setIngresoEnviado(true);
                    SeguimientoDAO.save(databaseHelper, item);
                }

            }
        }
    }
}
