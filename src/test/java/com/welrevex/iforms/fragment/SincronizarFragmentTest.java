/*
 * Exercises MainActivity's sync screen under Robolectric against the test server. It covers
 * sending pending surveys and reverting one to unsent with a long press, and cancelling both a
 * send and the error report offered after a refusal. It also checks the toasts shown when there is
 * nothing to send or no network, a data download refused for a changed password, and the cleanup
 * that runs when LoginActivity opens. Every test starts from abrirInicio, and tests that need data
 * create pending surveys with relevamientoPendiente. Background work is awaited through conditions
 * on the server's received lists, shared preferences and whether the sync buttons are enabled
 * again.
 */
package com.welrevex.iforms.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;

import com.welrevex.iforms.PruebaApp;
import com.welrevex.iforms.R;
import com.welrevex.iforms.activity.LoginActivity;
import com.welrevex.iforms.activity.MainActivity;
import com.welrevex.iforms.database.dao.EnvioAvisosDAO;
import com.welrevex.iforms.database.dao.RelevamientoDAO;
import com.welrevex.iforms.database.model.EnvioAvisos;
import com.welrevex.iforms.database.model.Relevamiento;
import com.welrevex.iforms.model.ItemSync;
import com.welrevex.iforms.util.SharedPreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SincronizarFragmentTest extends PruebaApp {

    /**
     * Clicks the home tile that opens sync and lets pantalla run on the activity, then returns the
     * list the screen fills; callers read ItemSync rows from its adapter.
     */
    private ListView abrirSincronizar(MainActivity main) {
        main.findViewById(R.id.inicio_sincronizar).performClick();
        pantalla(main);
        return main.findViewById(R.id.sync_listview);
    }

    @Test
    public void sincronizarEnviaLosRelevamientosPendientesYMuestraSuEstado() throws Exception {
        MainActivity main = abrirInicio();
        Relevamiento pendiente = relevamientoPendiente(main.getHelper());
        ListView lista = abrirSincronizar(main);
        // The single pending survey must produce a single row that is still unsent, showing its
        // branch name.
        assertEquals(1, lista.getAdapter().getCount());
        assertFalse(((ItemSync) lista.getAdapter().getItem(0)).isSincronizado());
        assertEquals("Centro", ((ItemSync) lista.getAdapter().getItem(0)).getSucursal());

        main.findViewById(R.id.sync_btn_sync).performClick();
        // The enabled button is part of the condition, so the check below runs only after the send
        // has finished and the screen is usable again, not merely once the server has the survey.
        esperar(() -> servidor.recibidos("relevamiento").size() == 1 && main.findViewById(R.id.sync_btn_sync).isEnabled());
        assertTrue(((ItemSync) lista.getAdapter().getItem(0)).isSincronizado());

        // A long press on a sent one marks it as unsent again.
        shadowOf(lista).populateItems();
        // populateItems above is there to create the row views; without it, getChildAt(0) would
        // have no row to long-press.
        lista.getChildAt(0).performLongClick();
        // Confirming the dialog is what reverts the flag; both the database row and the adapter
        // item are checked, so the list must be refreshed as well as the row updated.
        pulsar(ultimoDialogo(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(RelevamientoDAO.getForId(main.getHelper(), pendiente.getId()).isSincronizado());
        assertFalse(((ItemSync) lista.getAdapter().getItem(0)).isSincronizado());
    }

    @Test
    public void cancelarLosEnviosDejaSincronizarDeNuevo() throws Exception {
        MainActivity main = abrirInicio();
        relevamientoPendiente(main.getHelper());
        // The server refuses it, so it stays pending for the second try.
        servidor.datos().getAsJsonObject("Empresas").getAsJsonObject("1").getAsJsonArray("Cuestionarios").remove(0);
        abrirSincronizar(main);
        // Holding the server keeps each send waiting until its dialog is cancelled.
        synchronized (servidor) {
            main.findViewById(R.id.sync_btn_sync).performClick();
            // The progress dialog is cancelled, and avanzar(100) runs, while the request is still
            // held, so the send cannot complete before the cancel path is taken.
            ShadowDialog.getLatestDialog().cancel();
            avanzar(100);
        }
        esperar(() -> main.findViewById(R.id.sync_btn_sync).isEnabled());
        // A cancelled run must still leave the running flag in preferences false, or a later sync
        // would find one in progress.
        assertFalse(SharedPreferencesManager.isSincronizacionEjecutandose(app));

        // The error report offered after the refusal is cancelled too.
        main.findViewById(R.id.sync_btn_sync).performClick();
        // On this second try the server refuses the survey, and the dialog carrying that message
        // is the one whose positive button offers the error report.
        esperar(() -> ultimoDialogo() != null && mensaje(ultimoDialogo()).contains("Cuestionario inexistente"));
        synchronized (servidor) {
            // The positive button starts the report while the server is held, so the dialog
            // cancelled next belongs to the report's send.
            pulsar(ultimoDialogo(), DialogInterface.BUTTON_POSITIVE);
            ShadowDialog.getLatestDialog().cancel();
            avanzar(100);
        }
        // Passing this wait shows that cancelling the report also re-enabled the button.
        esperar(() -> main.findViewById(R.id.sync_btn_sync).isEnabled());
    }

    @Test
    public void sinPendientesOSinRedSoloSeAvisa() throws Exception {
        MainActivity main = abrirInicio();
        abrirSincronizar(main);
        main.findViewById(R.id.sync_btn_sync).performClick();
        // With no pending surveys the click only shows a toast, and the button stays enabled
        // because nothing was started.
        assertEquals(texto(R.string.sincronizar_error_no_data_to_sync), ShadowToast.getTextOfLatestToast());
        assertTrue(main.findViewById(R.id.sync_btn_sync).isEnabled());
        // Once sinRed has run, both sync and update stop at the network check with the same toast.
        sinRed();
        main.findViewById(R.id.sync_btn_sync).performClick();
        assertEquals(texto(R.string.network_conection_failed), ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.sync_btn_actualizar).performClick();
        assertEquals(texto(R.string.network_conection_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void actualizarDescargaLosDatosYMuestraElRechazoDelServidor() throws Exception {
        MainActivity main = abrirInicio();
        abrirSincronizar(main);
        // A last sync time of 1 sets a known floor: a finished update must store a later value,
        // which the wait below checks.
        SharedPreferencesManager.setUltimaFechaSync(app, 1);
        main.findViewById(R.id.sync_btn_actualizar).performClick();
        esperar(() -> SharedPreferencesManager.getUltimaFechaSync(app) > 1 && main.findViewById(R.id.sync_btn_actualizar).isEnabled());

        // The password changed on the server: the update is refused with its message.
        SharedPreferencesManager.setPass(app, "vieja");
        // With the stored password replaced, the server finds no matching user and answers Code 1
        // with that message, which the screen must show in a dialog.
        main.findViewById(R.id.sync_btn_actualizar).performClick();
        esperar(() -> ultimoDialogo() != null);
        assertEquals("Credenciales inválidas", mensaje(ultimoDialogo()));
    }

    @Test
    public void abrirElLoginLimpiaLosEnviadosViejosYLosReportesEnviados() throws Exception {
        MainActivity main = abrirInicio();
        Relevamiento viejo = relevamientoPendiente(main.getHelper());
        viejo.setSincronizado(true);
        // Forty days back in milliseconds; 40L keeps the product a long, since 40·24·3600·1000 =
        // 3,456,000,000 would overflow an int. The cleanup must drop this sent survey but keep the
        // recent one.
        viejo.setFechaMilisegundos(System.currentTimeMillis() - 40L * 24 * 3600 * 1000);
        RelevamientoDAO.update(main.getHelper(), viejo);
        Relevamiento reciente = relevamientoPendiente(main.getHelper());
        reciente.setSincronizado(true);
        RelevamientoDAO.update(main.getHelper(), reciente);
        EnvioAvisos reporte = new EnvioAvisos();
        // A report of type 2 already marked sent, which the cleanup is expected to delete.
        reporte.setTipoAvisoId(2);
        reporte.setSincronizado(true);
        EnvioAvisosDAO.insert(main.getHelper(), reporte);

        // Setting up LoginActivity is the only step that runs the cleanup checked below;
        // MainActivity stays open and its helper is reused to read the tables.
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals(null, RelevamientoDAO.getForId(main.getHelper(), viejo.getId()));
        assertEquals(reciente.getId(), RelevamientoDAO.getForId(main.getHelper(), reciente.getId()).getId());
        assertTrue(EnvioAvisosDAO.getAll(main.getHelper()).isEmpty());
        // Deleting a report that is already gone does nothing.
        EnvioAvisosDAO.deleteById(main.getHelper(), reporte.getId());
    }
}
