package com.welrevex.iforms.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.welrevex.iforms.database.DatabaseHelper;
import com.welrevex.iforms.util.SharedPreferencesManager;

/**
 * Esta clase trata de hacer un envio automatico de tareas al pasarse de WIFI a Datos
 *
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "NetworkChangeReceiver";
    private static String oldNetworkType = "";
    private DatabaseHelper databaseHelper = null;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.i(LOG_TAG, "Conexión Internet Cambio");

        // Solo continuamos si el usuario no esta Deslogueado
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if ((connMgr != null) && SharedPreferencesManager.isUserLoged(context)) {
            final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

            if ((networkInfo != null) && networkInfo.isConnectedOrConnecting()) {

                // Solo ejecutamos si no hay otras tareas de sincronizacion automática o manual en ejecución
                if (!SharedPreferencesManager.isSincronizacionEjecutandose(context)) {

                    // Y solo si cambia a una red del tipo diferente a la anterior
                    if (!oldNetworkType.equals(networkInfo.getTypeName())) {

                        SharedPreferencesManager.setSincronizacionEjecutandose(context, true);

                        oldNetworkType = networkInfo.getTypeName();
                        Log.i(LOG_TAG, "Sincronizando automaticamente por " + oldNetworkType);

                        PostEnvioRelevamientosService task = new PostEnvioRelevamientosService(context,
                                getHelper(context), null, false);
                        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    }
                }
            } else {
                // Si no hay netwoking
                oldNetworkType = "";
                Log.i(LOG_TAG, "Desconectado");
            }
        } else {
            // Si no corresponde hacer sincronización automática
            oldNetworkType = "";
            Log.i(LOG_TAG, "Desconectado");
        }
    }

    private DatabaseHelper getHelper(Context context) {
        if (databaseHelper == null) {
            databaseHelper =
                    OpenHelperManager.getHelper(context, DatabaseHelper.class);
        }
        return databaseHelper;
    }

}
