/*
 * Sends every local relevamiento record that is not yet synced for the current employee to the
 * server in the background, one POST per record, then marks the accepted ones as synced and
 * reports the outcome on the UI thread. The constructor fixes the endpoint and an optional
 * progress dialog. onPreExecute shows that dialog, doInBackground builds each request (embedding
 * photos as Base64) and updates the database, and onPostExecute or onCancelled clears the shared
 * "sync running" flag and notifies the caller. mRequest carries the last built request to
 * onPostExecute so it can tell "nothing to send" apart from a server failure.
 */
package com.welrevex.iforms.service;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;
import com.welrevex.iforms.R;
import com.welrevex.iforms.activity.MainActivity;
import com.welrevex.iforms.database.DatabaseHelper;
import com.welrevex.iforms.database.dao.RelevamientoDAO;
import com.welrevex.iforms.database.dao.RelevamientoRespuestaDAO;
import com.welrevex.iforms.database.dao.SeguimientoDAO;
import com.welrevex.iforms.database.model.Relevamiento;
import com.welrevex.iforms.database.model.RelevamientoRespuesta;
import com.welrevex.iforms.database.model.SeguimientoRelevamiento;
import com.welrevex.iforms.fragment.SincronizarFragment;
import com.welrevex.iforms.model.RelevamientoRequest;
import com.welrevex.iforms.model.RelevamientosEnviados;
import com.welrevex.iforms.service.model.EnvioRelevamientoRequest;
import com.welrevex.iforms.service.model.EnvioRelevamientoResponse;
import com.welrevex.iforms.util.DialogManager;
import com.welrevex.iforms.util.SharedPreferencesManager;
import com.welrevex.iforms.util.Tools;
import com.welrevex.iforms.views.ProgressMessageDialogApp;

import java.io.File;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * An AsyncTask with no input and no progress values whose result is the single response
 * summarising the whole run. Like any AsyncTask, an instance can be executed only once, so each
 * sync needs a new instance.
 */
public class PostEnvioRelevamientosService extends AsyncTask<Void, Void, EnvioRelevamientoResponse> {

    /**
     * The trailing "?" is kept because the base URL from ServiceManager plus this name forms the
     * whole endpoint. No query parameters are appended in this class.
     */
    private static final String serviceName = "iFormsRelevamiento?";
    private static final String TAG = "EnvioRelevamiento";
    /**
     * In new URL(URL) inside doInBackground, the first URL is the java.net class and the second is
     * this field.
     */
    private final String URL;
    private boolean showMessages;
    /**
     * Set only when the context is a MainActivity. When it stays null, onPostExecute shows no
     * dialog and does not notify the caller either.
     */
    private MainActivity activity;
    /**
     * The caller, used only when it is a SincronizarFragment, which gets serviceResponse(TAG). It
     * is also handed on to the retry service.
     */
    private final Object object;
    private final ProgressMessageDialogApp progressDialog;
    private final Context context;
    private final DatabaseHelper databaseHelper;
    /**
     * Written on the background thread and read in onPostExecute. AsyncTask makes results of
     * doInBackground visible to onPostExecute.
     */
    private EnvioRelevamientoRequest mRequest;
    /**
     * A server code of 0 means success. Any other code, or a null reply, is treated as a failure.
     */
    private final static int RESULT_OK = 0;

    public PostEnvioRelevamientosService(Context context, DatabaseHelper databaseHelper,
                                         Object object, boolean showMessages) {
        URL = ServiceManager.getURL(context) + serviceName;
        this.context = context;
        this.databaseHelper = databaseHelper;
        this.showMessages = showMessages;
        this.object = object;
        // Created even when showMessages is false, but only shown and dismissed when it is true.
        progressDialog = new ProgressMessageDialogApp(context);
        if (context instanceof MainActivity) {
            this.activity = (MainActivity) context;
        }
    }

    @Override
    protected void onPreExecute() {
        if (showMessages) {
            progressDialog.setMessage(context.getString(R.string.sincronizar_enviando_relevamientos));
            progressDialog.show();
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // After cancel, AsyncTask runs onCancelled instead of onPostExecute, which
                    // resets the flag and notifies the sync fragment.
                    PostEnvioRelevamientosService.this.cancel(true);
                }
            });
        }
    }

    /**
     * Every record goes out in its own request, and processing stops at the first server failure
     * or exception. Records that were not reached stay unsynced for a later run.
     */
    @Override
    protected EnvioRelevamientoResponse doInBackground(Void... params) {
        Gson gson = new Gson();
        EnvioRelevamientoRequest request = new EnvioRelevamientoRequest();
        // Common params are filled once. The same request object is reused for every record, with
        // its list replaced each time, so each POST carries exactly one record.
        ServiceManager.setupCommonsParams(request, context);
        String versionApp;

        try {
            // If the package info cannot be read, the version is sent as an empty string and the
            // send goes on.
            versionApp = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, e.toString());
            versionApp = "";
        }
        request.setVersionApp(versionApp);

        // Returned unchanged when there are no records or every record was accepted.
        EnvioRelevamientoResponse response = new EnvioRelevamientoResponse();
        List<Relevamiento> relevamientos = RelevamientoDAO.getAllNoSincronizados(databaseHelper, SharedPreferencesManager.getEmpleadoId(context));
        // Collects the server's message for each record it reports as not sent. These messages
        // replace the final result after the loop.
        StringBuilder msgCods = new StringBuilder();
        HttpURLConnection conn = null;
        for (Relevamiento relevamiento : relevamientos) {
            EnvioRelevamientoResponse serverResponse = null;
            try {
                // Records whose hash equals CODIGO_GUARDADO_AUTOMATICAMENTE are deleted locally
                // and never sent.
                if (relevamiento.getCodigoHash().equals(RelevamientoDAO.CODIGO_GUARDADO_AUTOMATICAMENTE)) {
                    RelevamientoDAO.deleteById(databaseHelper, relevamiento.getId());
                } else {
                    List<RelevamientoRequest> rs = new ArrayList<>();
                    RelevamientoRequest revRequest = new RelevamientoRequest();
                    revRequest.setId(relevamiento.getId());
                    revRequest.setSucursalId(relevamiento.getSucursalId());
                    revRequest.setFecha(relevamiento.getFecha());
                    revRequest.setFechaTarea(relevamiento.getRutaFecha());
                    revRequest.setCustionarioId(relevamiento.getCuestionarioId());
                    revRequest.setEmpleadoId(relevamiento.getEmpleadoId());
                    revRequest.setLatitud(relevamiento.getLatitud());
                    revRequest.setLongitud(relevamiento.getLongitud());
                    revRequest.setDuracion(relevamiento.getDuracion());
                    revRequest.setCodigoHash(relevamiento.getCodigoHash());
                    revRequest.setCuestionarioVersion(relevamiento.getCuestionarioVersion());
                    List<RelevamientoRespuesta> respuestas = new ArrayList<>();
                    List<RelevamientoRespuesta> respuestasGuardadas = RelevamientoRespuestaDAO.getForIdRelevamiento(databaseHelper, relevamiento.getId());
                    for (RelevamientoRespuesta rr : respuestasGuardadas) {
                        // Las respuestas de tipo 8 y 17 llevan una imagen que se envia en Base64
                        if (rr.getTipoPregunta() == 8 || rr.getTipoPregunta() == 17) {
                            String pathFotografia;
                            float rotacion;
                            // Formato de la ruta: archivo&X&rotacion
                            String nombreArchivo = rr.getPathFotografia().split("&X&")[0];
                            try {
                                if (rr.getPathFotografia().split("&X&").length == 2) {
                                    rotacion = Float.parseFloat(rr.getPathFotografia().split("&X&")[1]);
                                } else {
                                    rotacion = 90;
                                }
                            } catch (Exception ex) {
                                FirebaseCrashlytics.getInstance().recordException(ex);
                                Log.e("ROTACION-ERROR", ex.toString());
                                rotacion = 90;
                            }
                            boolean estaEnCache = false;
                            // The app's internal files folder is checked first. The public
                            // iFormsData folder, where sent photos are copied, is the fallback.
                            pathFotografia = context.getFilesDir().getAbsolutePath() + "/" + nombreArchivo;

                            File file = new File(pathFotografia);
                            if (file.exists()) {
                                estaEnCache = true;
                            }
                            if (estaEnCache) {
                                pathFotografia = context.getFilesDir().getAbsolutePath() + "/" + nombreArchivo;
                            } else {
                                pathFotografia = Environment.getExternalStorageDirectory() + "/iFormsData/" + nombreArchivo;
                            }
                            // Only type 8 photos are encoded with their stored rotation, while
                            // type 17 images are always encoded with rotation 0.
                            if (rr.getTipoPregunta() == 8) {
                                rr.setRespuesta(Tools.codificarBase64(pathFotografia, rotacion));
                            } else {
                                rr.setRespuesta(Tools.codificarBase64(pathFotografia, 0));
                            }
                        }
                        // The Base64 text overwrites the answer only in memory and is not written
                        // back here, so the stored answers keep their file paths.
                        respuestas.add(rr);
                    }

                    revRequest.setRespuestas(respuestas);
                    rs.add(revRequest);
                    request.setRelevamientos(rs);
                    // Remembered so onPostExecute can tell whether anything was actually built for
                    // sending.
                    mRequest = request;
                    String postData = gson.toJson(request);
                    // Wrapped by Firebase Performance so the request is measured. A new connection
                    // is opened for each record.
                    conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(URL).openConnection());
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json");
                    ServiceManager.setupCommonsHeaders(conn, context);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    // OutputStreamWriter uses the platform default charset, which is UTF-8 on
                    // Android.
                    OutputStream out = conn.getOutputStream();
                    OutputStreamWriter outWriter = new OutputStreamWriter(out);
                    outWriter.write(postData);
                    outWriter.flush();

                    // For HTTP error statuses, getInputStream throws, so the outer catch handles
                    // them and leaves the response null.
                    serverResponse = gson.fromJson(Tools.streamToString(conn.getInputStream()), EnvioRelevamientoResponse.class);
                    if (serverResponse != null && serverResponse.getCode() == RESULT_OK) {
                        if (serverResponse.getRelevamientosEnviados() != null) {
                            // The server answers per local id. Each accepted record gets its
                            // serverId, is flagged synced, and passes the same serverId to its
                            // linked seguimiento, if any.
                            for (RelevamientosEnviados enviado : serverResponse.getRelevamientosEnviados()) {
                                if (enviado.isEnviado()) {
                                    Relevamiento rev = RelevamientoDAO.getForId(databaseHelper, enviado.getId());
                                    if (rev != null) {
                                        rev.setSincronizado(true);
                                        rev.setServerId(enviado.getServerId());
                                        RelevamientoDAO.update(databaseHelper, rev);
                                        SeguimientoRelevamiento seg = SeguimientoDAO.getForRelevamientoId(databaseHelper, rev.getId());
                                        if (seg != null) {
                                            seg.setServerId(enviado.getServerId());
                                            SeguimientoDAO.saveRelevamiento(databaseHelper, seg);
                                        }
                                        // Copia las fotografias enviadas a la carpeta publica y actualiza la galeria
                                        for (RelevamientoRespuesta respuesta : RelevamientoRespuestaDAO.getForIdRelevamiento(databaseHelper, rev.getId())) {
                                            if (respuesta.getTipoPregunta() == 8) {
                                                String pathFotografia = respuesta.getPathFotografia();
                                                try {
                                                    // Keeps only the file name before "&X&", which is
                                                    // the same name used when the photo was read for
                                                    // encoding.
                                                    pathFotografia = respuesta.getPathFotografia().split("&X&")[0];
                                                } catch (Exception ex) {
                                                    Log.e(TAG, ex.toString());
                                                }
                                                File origen = new File(context.getFilesDir().getAbsolutePath() + "/" + pathFotografia);
                                                File destino = new File(Environment.getExternalStorageDirectory() + "/iFormsData/" + pathFotografia);
                                                File carpeta = new File(Environment.getExternalStorageDirectory() + "/iFormsData/");
                                                // mkdir creates only the last folder level.
                                                if (!carpeta.exists()) {
                                                    carpeta.mkdir();
                                                }
                                                // The gallery is refreshed only when the copy
                                                // reports success. A failed copy does not undo the
                                                // sync.
                                                if (Tools.copyFile(origen, destino, true)) {
                                                    Tools.refreshGalery(context, destino);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Each rejected record adds its own line, for example two
                                    // rejections give "\nmsgA\nmsgB".
                                    msgCods.append("\n");
                                    msgCods.append(enviado.getMensaje());
                                }
                            }
                        } else {
                            // An OK code without a list marks the run as failed but does not stop
                            // the loop. A later successful record does not reset this result.
                            response = new EnvioRelevamientoResponse();
                            response.setCode(-1);
                            response.setMessage(context.getString(R.string.sincronizar_error_servidro) + "-Code:50");
                        }
                    } else {
                        // A null reply or a non-OK code becomes the result as it is, which can be
                        // null, and stops the loop.
                        response = serverResponse;
                        break;
                    }
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e(TAG, e.toString());
                // serverResponse is null unless the failure happened after the reply was parsed,
                // for example during the database updates. onPostExecute then shows its
                // null-response message.
                response = serverResponse;
                break;
            } catch (Error error) {
                Log.e(TAG, error.toString());
                response = new EnvioRelevamientoResponse();
                response.setCode(-1);
                response.setMessage(error.toString());
                break;
            } finally {
                // Runs on every iteration, including after break, so the connection is closed
                // before leaving the loop.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        // Rejection messages take priority over any earlier result, even one set just before a
        // break.
        if (msgCods.toString().length() > 0) {
            response = new EnvioRelevamientoResponse();
            response.setCode(-1);
            response.setMessage(context.getString(R.string.sincronizar_error_relevamientos_pendientes) + msgCods);
        }
        return response;
    }

    @Override
    protected void onCancelled(EnvioRelevamientoResponse response) {
        SharedPreferencesManager.setSincronizacionEjecutandose(context, false);
        if (object instanceof SincronizarFragment)
            ((SincronizarFragment) object).serviceResponse(PostEnvioRelevamientosService.TAG);
    }

    @Override
    protected void onPostExecute(EnvioRelevamientoResponse response) {
        // Cleared first so that a failure in the UI work below cannot leave the sync marked as
        // running.
        SharedPreferencesManager.setSincronizacionEjecutandose(context, false);
        try {
            // The try covers dismissing a dialog whose window may already be gone.
            if (showMessages && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, e.toString());
        }
        if (activity != null) {
            // A null result is reported as a server error when a request with records was built,
            // and otherwise as "no data to sync".
            if (response == null) {
                if (mRequest != null && mRequest.getRelevamientos() != null && !mRequest.getRelevamientos().isEmpty())
                    DialogManager.showDialog(activity, null, "", context.getString(R.string.sincronizar_error_servidro), context.getResources().getString(R.string.aceptar));
                else
                    DialogManager.showDialog(activity, null, "", context.getString(R.string.sincronizar_error_no_data_to_sync), context.getResources().getString(R.string.aceptar));
            } else if (response.getCode() != RESULT_OK) {
                // The server's message, or the collected rejection lines, is inserted into the
                // error template.
                String msg = String.format(context.getResources().getString(R.string.error_service_relevamiento), response.getMessage());
                DialogManager.showDialog(activity, null, "", msg,
                        activity.getResources().getString(R.string.si),
                        activity.getResources().getString(R.string.no),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    // Yes starts the retry service on the thread pool with the
                                    // same caller object. The fragment is not notified here.
                                    new PostEnvioRelevamientosErrorService(activity, object, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    // No notifies the fragment so its sync flow moves on without a
                                    // retry.
                                    if (object != null && object instanceof SincronizarFragment)
                                        ((SincronizarFragment) object).serviceResponse(PostEnvioRelevamientosService.TAG);
                                }
                            }
                        }

                );
            } else {
                if (object instanceof SincronizarFragment) {
                    // A successful run that built no request still shows "no data to sync", and
                    // the fragment is notified in either case.
                    if (mRequest == null || mRequest.getRelevamientos() == null || mRequest.getRelevamientos().isEmpty())
                        DialogManager.showDialog(activity, null, "", context.getString(R.string.sincronizar_error_no_data_to_sync), context.getResources().getString(R.string.aceptar));
                    ((SincronizarFragment) object).serviceResponse(PostEnvioRelevamientosService.TAG);
                }
                // When the send started from the routes list, only route detail is refreshed. Home
                // receives the response directly. Nothing happens while the activity is finishing.
                if (activity.getOpcionSeleccionada() != -1 && !activity.isFinishing() && SharedPreferencesManager.accedioDesdeRutas(activity)) {
                    // enviar mientras se esta en la lista de rutas
                    if (activity.getOpcionSeleccionada() == MainActivity.DETALLE_RUTAS) {
                        // Refreshes the route detail screen so it shows the new sync state.
                        activity.updateFragment(MainActivity.DETALLE_RUTAS);
                    }
                } else if (activity.getOpcionSeleccionada() != -1 && !activity.isFinishing() && activity.getOpcionSeleccionada() == MainActivity.INICIO) {
                    // The home screen gets the successful response directly.
                    activity.serviceResponse(response);
                }
            }
        }
    }
}
