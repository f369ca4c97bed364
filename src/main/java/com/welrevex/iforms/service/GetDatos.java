/*
 * Refreshes the app's local reference data from the server in the background. A GET to the
 * iFormsDatos? endpoint with no parameters returns JSON that is parsed into a DatosResponse. When
 * its code is 0, six local tables are each emptied and refilled from the response. Image loads
 * start for questions that reference a file, and the sucursal-sin-locacion id and the current time
 * are stored in preferences. On the main thread, an optional progress dialog is dismissed and the
 * calling fragment is notified.
 */
package com.welrevex.iforms.service;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;
import com.welrevex.iforms.BaseActivity;
import com.welrevex.iforms.R;
import com.welrevex.iforms.database.dao.CadenaDAO;
import com.welrevex.iforms.database.dao.CuestionarioDAO;
import com.welrevex.iforms.database.dao.CuestionarioPreguntaDAO;
import com.welrevex.iforms.database.dao.RutaDAO;
import com.welrevex.iforms.database.dao.SucursalDAO;
import com.welrevex.iforms.database.dao.TipoAvisoDAO;
import com.welrevex.iforms.database.model.CuestionarioPregunta;
import com.welrevex.iforms.fragment.InicioFragment;
import com.welrevex.iforms.fragment.SincronizarFragment;
import com.welrevex.iforms.service.model.BaseHttpResponse;
import com.welrevex.iforms.service.model.DatosResponse;
import com.welrevex.iforms.util.SharedPreferencesManager;
import com.welrevex.iforms.util.Tools;
import com.welrevex.iforms.views.ProgressMessageDialogApp;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.GregorianCalendar;

public class GetDatos extends AsyncTask<Void, Void, BaseHttpResponse> {

    private static final String TAG = "GetDatosService";
    private static final String serviceName = "iFormsDatos?";

    private final BaseActivity activity;
    /**
     * Kept as Object so either fragment type can be passed. Any other type, or null, gets no
     * callback at all.
     */
    private final Object object;

    private final String URL;

    private final ProgressMessageDialogApp progressDialog;
    /**
     * When false, no dialog is shown. Unlike GetContacto, no error dialog appears either way, so
     * failures reach the user only through the fragment callback.
     */
    private boolean showMessages;

    public GetDatos(BaseActivity activity, boolean showMessages, Object obj) {
        // No parameters are appended, so the request goes to this URL exactly, ending in ?.
        URL = ServiceManager.getURL(activity) + serviceName;
        this.showMessages = showMessages;
        this.activity = activity;
        this.object = obj;

        progressDialog = new ProgressMessageDialogApp(activity);
    }

    @Override
    protected void onPreExecute() {
        if (showMessages) {
            progressDialog.setMessage(activity.getText(R.string.sincronizar_actualizando_cadenas));
            progressDialog.show();
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // AsyncTask skips onPostExecute for a cancelled task, so neither fragment is
                    // notified.
                    GetDatos.this.cancel(true);
                }
            });
        }
    }

    @Override
    protected BaseHttpResponse doInBackground(Void... params) {
        HttpURLConnection urlConnection = null;
        DatosResponse obj = null;

        try {
            URL url = new URL(URL);

            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            urlConnection.setRequestMethod("GET");
            // The two-argument helper is used here, and its return value is not kept.
            ServiceManager.setupCommonsHeaders(urlConnection, activity);

            String answer = Tools.streamToString(urlConnection.getInputStream());
            Gson gson = new Gson();
            obj = gson.fromJson(answer, DatosResponse.class);

            // Local data is touched only when the server reports code 0. Any other code is
            // returned to the caller and leaves the tables as they were.
            if (obj.getCode() == 0) {
                // Reemplaza los datos locales con los recibidos del servidor.
                CadenaDAO.deleteAll(activity.getHelper());
                // Each deleteAll runs just before its insertAll. An exception at any step skips
                // every later step, including the timestamp write, so the last sync date advances
                // only after all six tables and the image loop finish.
                CadenaDAO.insertAll(activity.getHelper(), obj.getCadenas());

                SucursalDAO.deleteAll(activity.getHelper());
                SucursalDAO.insertAll(activity.getHelper(), obj.getSucursales());

                RutaDAO.deleteAll(activity.getHelper());
                RutaDAO.insertAll(activity.getHelper(), obj.getRutas());

                TipoAvisoDAO.deleteAll(activity.getHelper());
                TipoAvisoDAO.insertAll(activity.getHelper(), obj.getTipoAvisos());

                CuestionarioDAO.deleteAll(activity.getHelper());
                CuestionarioDAO.insertAll(activity.getHelper(), obj.getCuestionarios());

                CuestionarioPreguntaDAO.deleteAll(activity.getHelper());
                CuestionarioPreguntaDAO.insertAll(activity.getHelper(), obj.getPreguntas());

                for (CuestionarioPregunta pregunta : obj.getPreguntas()) {
                    // An ArchivoId of 0 or below means no image. Both view arguments are null, so
                    // the file is only fetched here and not shown, and the call runs on this
                    // background thread.
                    if (pregunta.getArchivoId() > 0) {
                        Tools.loadImage(pregunta.getArchivoId(), "FormsImagen_", null, null, activity);
                    }
                }

                // A new calendar holds the current time, so getTimeInMillis gives the moment of
                // this sync in epoch milliseconds.
                GregorianCalendar gc = new GregorianCalendar();

                SharedPreferencesManager.setSinLocacionSucursalId(activity, obj.getSucursalSinLocacionId());
                SharedPreferencesManager.setUltimaFechaSync(activity, gc.getTimeInMillis());
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // obj is null only if the failure came before parsing finished. A failure in a later
        // database or preference step still returns the parsed response.
        return obj;
    }

    @Override
    protected void onPostExecute(final BaseHttpResponse finalResult) {
        // A failure while dismissing is only logged, so the fragment callbacks below still run.
        try {
            if (showMessages) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        // SincronizarFragment gets the raw result, which may be null or carry a nonzero code.
        // InicioFragment only refreshes its shown date, whether or not the sync succeeded.
        if (object instanceof SincronizarFragment) {
            ((SincronizarFragment) object).serviceResponse(finalResult);
        }

        if (object instanceof InicioFragment) {
            ((InicioFragment) object).updateFechaSincronizacion();
        }
    }

}
