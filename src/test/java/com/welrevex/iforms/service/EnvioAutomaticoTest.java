/*
 * Checks the two background paths that send pending surveys without the sync screen:
 * NetworkChangeJobService started directly, and NetworkChangeReceiver given a connectivity
 * broadcast while an active Wi-Fi network is set. Both tests start with one pending survey and
 * watch the server's received list together with the running flag in shared preferences.
 */
package com.welrevex.iforms.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welrevex.iforms.PruebaApp;
import com.welrevex.iforms.activity.MainActivity;
import com.welrevex.iforms.database.dao.RelevamientoDAO;
import com.welrevex.iforms.util.SharedPreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Sending pending surveys with no screen open: the scheduled job and the network change.
 */
public class EnvioAutomaticoTest extends PruebaApp {

    @Test
    public void elJobProgramadoEnviaLosPendientes() throws Exception {
        MainActivity main = abrirInicio();
        relevamientoPendiente(main.getHelper());
        NetworkChangeJobService job = Robolectric.setupService(NetworkChangeJobService.class);
        // The job stays running while the send goes on in the background.
        assertTrue(job.onStartJob(null));
        esperar(() -> servidor.recibidos("relevamiento").size() == 1);
        // The job counts as done only when no unsent survey is left and the running flag is clear;
        // by then the shadow must report the job finished.
        esperar(() -> RelevamientoDAO.getAllNoSincronizados(main.getHelper(), 10).isEmpty()
                && !SharedPreferencesManager.isSincronizacionEjecutandose(app));
        assertTrue(shadowOf(job).getIsJobFinished());
    }

    @Test
    public void elCambioDeRedEnviaLosPendientesUnaVezPorTipoDeRed() throws Exception {
        MainActivity main = abrirInicio();
        relevamientoPendiente(main.getHelper());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The reflected type name makes the active network report WIFI, and that network stays the
        // same for both broadcasts.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
        NetworkChangeReceiver receptor = new NetworkChangeReceiver();
        receptor.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        esperar(() -> servidor.recibidos("relevamiento").size() == 1 && !SharedPreferencesManager.isSincronizacionEjecutandose(app));
        relevamientoPendiente(main.getHelper());
        // A second broadcast on the same WIFI network arrives with a new pending survey; after
        // avanzar(500) the server still holds one survey, so a repeat for the same network type
        // sends nothing.
        receptor.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        avanzar(500);
        assertEquals(1, servidor.recibidos("relevamiento").size());
    }
}
