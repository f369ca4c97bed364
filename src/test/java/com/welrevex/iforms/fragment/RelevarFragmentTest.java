package com.welrevex.iforms.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welrevex.iforms.PruebaApp;
import com.welrevex.iforms.R;
import com.welrevex.iforms.activity.CuestionariosPopupActivity;
import com.welrevex.iforms.activity.MainActivity;
import com.welrevex.iforms.database.dao.RelevamientoDAO;
import com.welrevex.iforms.database.model.Relevamiento;
import com.welrevex.iforms.util.SharedPreferencesManager;
import com.welrevex.iforms.views.PreguntaView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

public class RelevarFragmentTest extends PruebaApp {

    private MainActivity entrarEnCentro() throws Exception {
        SharedPreferencesManager.setSucursalID(app, 101);
        SharedPreferencesManager.setSucursal(app, "SUPERMERCADOS NORTE - Centro");
        return abrirInicio();
    }

    /**
     * Relevar desde el inicio, elige el cuestionario y el dia en el popup y espera las preguntas.
     */
    private LinearLayout abrirCuestionario(MainActivity main, int cuestionario, int cantidadPreguntas) throws Exception {
        main.findViewById(R.id.inicio_relevar).performClick();
        avanzar(1100);
        ShadowActivity.IntentForResult pedido = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CuestionariosPopupActivity.class.getName(), pedido.intent.getComponent().getClassName());
        CuestionariosPopupActivity popup = Robolectric.buildActivity(CuestionariosPopupActivity.class, pedido.intent).setup().get();
        Spinner cuestionarios = popup.findViewById(R.id.cuestionarios_popup_spinner_cuestionarios);
        Spinner dias = popup.findViewById(R.id.cuestionarios_popup_spinner_dia);
        assertEquals(2, cuestionarios.getAdapter().getCount());
        assertEquals("LUNES 14/12/2026", dias.getAdapter().getItem(0).toString().replace("MONDAY", "LUNES"));
        cuestionarios.setSelection(cuestionario);
        popup.findViewById(R.id.cuestionarios_popup_btn_aceptar).performClick();
        shadowOf(main).receiveResult(pedido.intent, Activity.RESULT_OK, shadowOf(popup).getResultIntent());
        LinearLayout contenedor = main.findViewById(R.id.relevar_item_container);
        esperar(() -> contenedor.getChildCount() == cantidadPreguntas && main.findViewById(R.id.relevar_btn).getVisibility() == View.VISIBLE);
        avanzar(100);
        return contenedor;
    }

    private void finalizar(MainActivity main) {
        main.findViewById(R.id.relevar_btn).performClick();
        assertEquals(texto(R.string.relevamiento_finalizar_pregunta), mensaje(ultimoDialogo()));
        pulsar(ultimoDialogo(), DialogInterface.BUTTON_POSITIVE);
    }

    private static void responderSiNo(LinearLayout contenedor, int posicion, int toques) {
        for (int i = 0; i < toques; i++)
            contenedor.getChildAt(posicion).findViewById(R.id.tv_question_sino).performClick();
    }

    @Test
    public void relevamientoCompletoSeEnviaYQuedaSincronizado() throws Exception {
        MainActivity main = entrarEnCentro();
        LinearLayout contenedor = abrirCuestionario(main, 0, 3);
        assertEquals(View.GONE, contenedor.getChildAt(1).getVisibility());

        finalizar(main);
        assertEquals(texto(R.string.relevamiento_error_completar_datos), mensaje(ultimoDialogo()));

        responderSiNo(contenedor, 0, 1);
        ((EditText) contenedor.getChildAt(2).findViewById(R.id.item_question_precio_edit)).setText("150");
        finalizar(main);
        esperar(() -> servidor.recibidos("relevamiento").size() == 1);
        JsonObject enviado = servidor.recibidos("relevamiento").get(0);
        assertEquals(1, enviado.get("CuestionarioId").getAsInt());
        assertEquals("14/12/2026", enviado.get("FechaTarea").getAsString());
        JsonArray respuestas = enviado.getAsJsonArray("Respuestas");
        assertEquals("0", respuestas.get(0).getAsJsonObject().get("Respuesta").getAsString());
        assertEquals("150.0", respuestas.get(2).getAsJsonObject().get("Respuesta").getAsString());

        esperar(() -> RelevamientoDAO.getForSincronizarFragment(main.getHelper(), 10).get(0).isSincronizado());
        Relevamiento local = RelevamientoDAO.getForSincronizarFragment(main.getHelper(), 10).get(0);
        assertEquals(enviado.get("ServerId").getAsLong(), local.getServerId());
        assertTrue(pantalla(main) instanceof InicioFragment);
    }

    @Test
    public void laPreguntaCondicionadaApareceYSeExigeSoloConLaRespuestaQueLaActiva() throws Exception {
        MainActivity main = entrarEnCentro();
        LinearLayout contenedor = abrirCuestionario(main, 0, 3);
        PreguntaView condicionada = (PreguntaView) contenedor.getChildAt(1);
        responderSiNo(contenedor, 0, 2);
        assertEquals(View.VISIBLE, condicionada.getVisibility());
        assertTrue(condicionada.isObligatoria());
        responderSiNo(contenedor, 0, 1);
        assertEquals(View.GONE, condicionada.getVisibility());
        assertFalse(condicionada.isObligatoria());

        responderSiNo(contenedor, 0, 1);
        EditText precio = contenedor.getChildAt(2).findViewById(R.id.item_question_precio_edit);
        precio.setText("5");
        finalizar(main);
        assertEquals(texto(R.string.relevamiento_error_completar_datos), mensaje(ultimoDialogo()));
        assertEquals("El valor debe estar entre 10.00 y 500.00.", precio.getError().toString());
        assertTrue(servidor.recibidos("relevamiento").isEmpty());
    }

    @Test
    public void elBorradorSeGuardaYSeOfreceContinuarlo() throws Exception {
        MainActivity main = entrarEnCentro();
        LinearLayout contenedor = abrirCuestionario(main, 0, 3);
        ((EditText) contenedor.getChildAt(2).findViewById(R.id.item_question_precio_edit)).setText("99");
        main.findViewById(R.id.relevar_btn).performClick();
        pulsar(ultimoDialogo(), DialogInterface.BUTTON_NEGATIVE);
        esperar(() -> pantalla(main) instanceof InicioFragment);
        List<Relevamiento> borradores = RelevamientoDAO.getBorrador(main.getHelper(), 1, 101, 10);
        assertEquals(1, borradores.size());
        assertTrue(servidor.recibidos("relevamiento").isEmpty());

        main.findViewById(R.id.inicio_relevar).performClick();
        avanzar(1100);
        ShadowActivity.IntentForResult pedido = shadowOf(main).getNextStartedActivityForResult();
        Intent eleccion = new Intent(pedido.intent).putExtra("PARAM_CUESTIONARIO_ID", 1).putExtra("PARAM_DIA_SEMANA", "14/12/2026");
        shadowOf(main).receiveResult(pedido.intent, Activity.RESULT_OK, eleccion);
        esperar(() -> ultimoDialogo() != null && mensaje(ultimoDialogo()).equals(texto(R.string.relevamiento_borrador_pregunta)));
        pulsar(ultimoDialogo(), DialogInterface.BUTTON_NEGATIVE);
        LinearLayout recargado = main.findViewById(R.id.relevar_item_container);
        esperar(() -> recargado.getChildCount() == 3);
        assertEquals("99", ((EditText) recargado.getChildAt(2).findViewById(R.id.item_question_precio_edit)).getText().toString());
    }

    @Test
    public void sinRedElRelevamientoQuedaPendienteYSeProgramaElEnvio() throws Exception {
        MainActivity main = entrarEnCentro();
        LinearLayout contenedor = abrirCuestionario(main, 0, 3);
        responderSiNo(contenedor, 0, 1);
        ((EditText) contenedor.getChildAt(2).findViewById(R.id.item_question_precio_edit)).setText("150");
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobs.cancelAll();
        sinRed();
        finalizar(main);
        esperar(() -> pantalla(main) instanceof InicioFragment);
        assertEquals(1, RelevamientoDAO.getAllNoSincronizados(main.getHelper(), 10).size());
        assertNotNull(jobs.getPendingJob(100));
        assertTrue(servidor.recibidos("relevamiento").isEmpty());
    }

    @Test
    public void unRechazoDelServidorOfreceEnviarElReporteDeError() throws Exception {
        MainActivity main = entrarEnCentro();
        LinearLayout contenedor = abrirCuestionario(main, 0, 3);
        responderSiNo(contenedor, 0, 1);
        ((EditText) contenedor.getChildAt(2).findViewById(R.id.item_question_precio_edit)).setText("150");
        // El cuestionario se dio de baja en el servidor despues de la descarga.
        servidor.datos().getAsJsonObject("Empresas").getAsJsonObject("1").getAsJsonArray("Cuestionarios").remove(0);
        finalizar(main);
        esperar(() -> ultimoDialogo() != null && mensaje(ultimoDialogo()).contains("Cuestionario inexistente"));
        pulsar(ultimoDialogo(), DialogInterface.BUTTON_POSITIVE);
        esperar(() -> servidor.recibidos("relevamientoError").size() == 1);
        JsonArray reportados = servidor.recibidos("relevamientoError").get(0).getAsJsonArray("Relevamientos");
        assertEquals(1, reportados.get(0).getAsJsonObject().get("CuestionarioId").getAsInt());
        esperar(() -> RelevamientoDAO.getAllNoSincronizados(main.getHelper(), 10).isEmpty());
    }
}
