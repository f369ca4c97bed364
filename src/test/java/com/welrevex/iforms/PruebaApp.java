package com.welrevex.iforms;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.welrevex.iforms.activity.MainActivity;
import com.welrevex.iforms.database.DatabaseHelper;
import com.welrevex.iforms.database.dao.RelevamientoDAO;
import com.welrevex.iforms.database.dao.RelevamientoRespuestaDAO;
import com.welrevex.iforms.database.model.Relevamiento;
import com.welrevex.iforms.database.model.RelevamientoRespuesta;
import com.welrevex.iforms.util.SharedPreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import servidor.ServidorIForms;

/**
 * Base of the tests: the replacement server running and empty, the app online, and helpers to
 * wait for the background tasks and to read the dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaApp {
    protected ServidorIForms servidor;
    protected Application app;
    private final List<ActivityController<MainActivity>> abiertas = new ArrayList<>();

    @Before
    public void prepararServidor() throws Exception {
        servidor = ServidorIForms.iniciar();
        servidor.reiniciar();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void soltarBaseDeDatos() {
        // Open screens are closed: they stop receiving LocalBroadcastManager broadcasts.
        for (ActivityController<MainActivity> abierta : abiertas) {
            abierta.pause().stop().destroy();
        }
        // Each test has its own app: the ORMLite helper must not carry over to the next one.
        OpenHelperManager.getHelper(app, DatabaseHelper.class).close();
        OpenHelperManager.setHelper(null);
    }

    /**
     * Runs the main looper until the condition holds (the background tasks finish on other
     * threads).
     */
    public static void esperar(Callable<Boolean> condicion) throws Exception {
        long limite = System.currentTimeMillis() + 15000;
        while (!condicion.call()) {
            if (System.currentTimeMillis() > limite)
                throw new AssertionError("La condicion no se cumplio a tiempo");
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    public static void avanzar(long milisegundos) {
        shadowOf(Looper.getMainLooper()).idleFor(milisegundos, TimeUnit.MILLISECONDS);
    }

    /**
     * The last AlertDialog shown that is not a progress dialog, or null.
     */
    public static AlertDialog ultimoDialogo() {
        List<Dialog> dialogos = ShadowDialog.getShownDialogs();
        for (int i = dialogos.size() - 1; i >= 0; i--) {
            if (dialogos.get(i) instanceof AlertDialog && !(dialogos.get(i) instanceof ProgressDialog))
                return (AlertDialog) dialogos.get(i);
        }
        return null;
    }

    public static void pulsar(AlertDialog dialogo, int boton) {
        dialogo.getButton(boton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String mensaje(AlertDialog dialogo) {
        return shadowOf(dialogo).getMessage().toString();
    }

    protected void sinRed() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * Leaves a server user stored and logged in, as after a login.
     */
    protected void usuarioLogueado(String usuario, String clave, int empleadoId) {
        SharedPreferencesManager.setUser(app, usuario);
        SharedPreferencesManager.setPass(app, clave);
        SharedPreferencesManager.setLoginParams(app, empleadoId, true, false, 1, 7);
        SharedPreferencesManager.setUserLoged(app, true);
    }

    /**
     * MainActivity with the user jperez logged in and the master data already downloaded by the
     * home screen.
     */
    protected MainActivity abrirInicio() throws Exception {
        usuarioLogueado("jperez", "clave123", 10);
        MainActivity main = abrirMain();
        avanzar(600);
        esperar(() -> SharedPreferencesManager.getUltimaFechaSync(app) != 0);
        esperar(() -> !ultimoDialogoDeProgresoVisible());
        return main;
    }

    protected MainActivity abrirMain() {
        ActivityController<MainActivity> controlador = Robolectric.buildActivity(MainActivity.class).setup();
        abiertas.add(controlador);
        return controlador.get();
    }

    /**
     * Sends the screen to the background (the user leaves the app) and brings it back.
     */
    protected void salirYVolver(MainActivity main) {
        for (ActivityController<MainActivity> abierta : abiertas) {
            if (abierta.get() == main) {
                abierta.pause().stop();
                abierta.start().resume();
            }
        }
    }

    private static boolean ultimoDialogoDeProgresoVisible() {
        for (Dialog dialogo : ShadowDialog.getShownDialogs()) {
            if (dialogo instanceof ProgressDialog && dialogo.isShowing())
                return true;
        }
        return false;
    }

    protected static Fragment pantalla(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * A finished, unsent survey of questionnaire 1 at branch 101, as RelevarFragment leaves it.
     */
    protected Relevamiento relevamientoPendiente(DatabaseHelper helper) {
        Relevamiento relevamiento = new Relevamiento();
        relevamiento.setSucursalId(101);
        relevamiento.setCuestionarioId(1);
        relevamiento.setEmpleadoId(10);
        relevamiento.setRutaFecha("14/12/2026");
        relevamiento.setCodigoHash(UUID.randomUUID().toString());
        relevamiento.setFecha("14/12/2026 12:00:00");
        relevamiento.setFechaMilisegundos(System.currentTimeMillis());
        RelevamientoDAO.insert(helper, relevamiento);
        for (int[] linea : new int[][]{{11, 7}, {13, 3}}) {
            RelevamientoRespuesta respuesta = new RelevamientoRespuesta();
            respuesta.setRelevamientoId(relevamiento.getId());
            respuesta.setLineaId(linea[0]);
            respuesta.setTipoPregunta(linea[1]);
            respuesta.setRespuesta(linea[1] == 7 ? "0" : "120");
            RelevamientoRespuestaDAO.insert(helper, respuesta);
        }
        return relevamiento;
    }

    protected String texto(int id) {
        return app.getString(id);
    }
}
