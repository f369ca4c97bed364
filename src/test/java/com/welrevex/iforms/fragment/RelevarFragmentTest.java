/*
 * Runs whole surveys through RelevarFragment using questionnaires from servidor. abrirCuestionario
 * goes from home through CuestionariosPopupActivity, hands the popup result back to MainActivity
 * and waits for the question views; finalizar then presses finish and confirms. Results are
 * checked in the JSON posted to "relevamiento", whose Respuestas entries are found by LineaId.
 * Drafts, pending surveys and sync state are checked through RelevamientoDAO. Questionnaire 0
 * shows three views (a yes/no, a conditional question and a price), and questionnaire 1 shows two
 * sections with 20 question views, reached by LineaId through the preguntas map.
 */
package com.welrevex.iforms.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.client.android.Intents;
import com.welrevex.iforms.PruebaApp;
import com.welrevex.iforms.R;
import com.welrevex.iforms.activity.CameraActivity;
import com.welrevex.iforms.activity.CuestionariosPopupActivity;
import com.welrevex.iforms.activity.FirmaActivity;
import com.welrevex.iforms.activity.ImagenZoomActivity;
import com.welrevex.iforms.activity.MainActivity;
import com.welrevex.iforms.database.dao.RelevamientoDAO;
import com.welrevex.iforms.database.dao.RelevamientoRespuestaDAO;
import com.welrevex.iforms.database.model.Relevamiento;
import com.welrevex.iforms.database.model.RelevamientoRespuesta;
import com.welrevex.iforms.util.SharedPreferencesManager;
import com.welrevex.iforms.views.DateQuestionView;
import com.welrevex.iforms.views.EditTextQuestionView;
import com.welrevex.iforms.views.HourQuestionView;
import com.welrevex.iforms.views.ImageQuestionView;
import com.welrevex.iforms.views.MultiSpinner;
import com.welrevex.iforms.views.MultipleChoiceQuestionView;
import com.welrevex.iforms.views.NumeroQuestionView;
import com.welrevex.iforms.views.PrecioQuestionView;
import com.welrevex.iforms.views.PreguntaView;
import com.welrevex.iforms.views.SINOQuestionView;
import com.welrevex.iforms.views.SingleSpinner;
import com.welrevex.iforms.views.TitleQuestionView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RelevarFragmentTest extends PruebaApp {

    /**
     * Puts the user in branch 101 before opening home, since the survey button needs a branch.
     */
    private MainActivity entrarEnCentro() throws Exception {
        SharedPreferencesManager.setSucursalID(app, 101);
        SharedPreferencesManager.setSucursal(app, "SUPERMERCADOS NORTE - Centro");
        return abrirInicio();
    }

    /**
     * Starts a survey from home: picks questionnaire and day in the popup, awaits the questions.
     */
    private LinearLayout abrirCuestionario(MainActivity main, int cuestionario, int cantidadPreguntas) throws Exception {
        main.findViewById(R.id.inicio_relevar).performClick();
        // The clock is advanced 1100 ms before the popup request is read.
        avanzar(1100);
        ShadowActivity.IntentForResult pedido = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CuestionariosPopupActivity.class.getName(), pedido.intent.getComponent().getClassName());
        CuestionariosPopupActivity popup = Robolectric.buildActivity(CuestionariosPopupActivity.class, pedido.intent).setup().get();
        Spinner cuestionarios = popup.findViewById(R.id.cuestionarios_popup_spinner_cuestionarios);
        Spinner dias = popup.findViewById(R.id.cuestionarios_popup_spinner_dia);
        assertEquals(2, cuestionarios.getAdapter().getCount());
        // The replace turns an English MONDAY into LUNES, so the check holds whichever language
        // the weekday name comes in.
        assertEquals("LUNES 14/12/2026", dias.getAdapter().getItem(0).toString().replace("MONDAY", "LUNES"));
        cuestionarios.setSelection(cuestionario);
        popup.findViewById(R.id.cuestionarios_popup_btn_aceptar).performClick();
        // The popup's own result intent is delivered back to MainActivity by hand.
        shadowOf(main).receiveResult(pedido.intent, Activity.RESULT_OK, shadowOf(popup).getResultIntent());
        LinearLayout contenedor = main.findViewById(R.id.relevar_item_container);
        // The survey is ready when it shows the expected number of views and a visible finish
        // button.
        esperar(() -> contenedor.getChildCount() == cantidadPreguntas && main.findViewById(R.id.relevar_btn).getVisibility() == View.VISIBLE);
        avanzar(100);
        return contenedor;
    }

    private void finalizar(MainActivity main) {
        main.findViewById(R.id.relevar_btn).performClick();
        assertEquals(texto(R.string.relevamiento_finalizar_pregunta), mensaje(ultimoDialogo()));
        pulsar(ultimoDialogo(), DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Each tap on the yes/no text moves its answer on: one tap gives the answer sent as "0", and
     * two taps give the one that reveals the conditional question.
     */
    private static void responderSiNo(LinearLayout contenedor, int posicion, int toques) {
        for (int i = 0; i < toques; i++)
            contenedor.getChildAt(posicion).findViewById(R.id.tv_question_sino).performClick();
    }

    /**
     * Walks the view tree depth first and indexes every PreguntaView by its LineaId, looking
     * inside question views too; a later view with the same id replaces an earlier one.
     */
    private static void preguntas(View vista, Map<Integer, PreguntaView> resultado) {
        if (vista instanceof PreguntaView)
            resultado.put(((PreguntaView) vista).getQuestion().getLineaId(), (PreguntaView) vista);
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++)
                preguntas(((ViewGroup) vista).getChildAt(i), resultado);
        }
    }

    /**
     * Scans the posted answers for the first entry with that LineaId and returns its text, or null
     * when none matches, so a missing answer fails assertEquals instead of throwing.
     */
    private static String respuesta(JsonArray respuestas, int lineaId) {
        for (int i = 0; i < respuestas.size(); i++) {
            if (respuestas.get(i).getAsJsonObject().get("LineaId").getAsInt() == lineaId)
                return respuestas.get(i).getAsJsonObject().get("Respuesta").getAsString();
        }
        return null;
    }

    /**
     * Writes a real 40x20 blue JPEG so that code which decodes or uploads the file gets valid
     * image data.
     */
    private static void escribirJpeg(File archivo) throws Exception {
        Bitmap imagen = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        imagen.eraseColor(Color.BLUE);
        try (FileOutputStream salida = new FileOutputStream(archivo)) {
            imagen.compress(Bitmap.CompressFormat.JPEG, 90, salida);
        }
    }

    @Test
    public void cadaTipoDePreguntaSeRespondeYSeEnviaConSusImagenes() throws Exception {
        // Location permission and an enabled GPS provider are needed for the coordinates question.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = entrarEnCentro();
        LinearLayout contenedor = abrirCuestionario(main, 1, 2);
        Map<Integer, PreguntaView> p = new HashMap<>();
        preguntas(contenedor, p);
        // There are 20 question views across the two sections.
        assertEquals(20, p.size());

        // Sections: opening the first one shows its questions.
        View seccion = contenedor.getChildAt(0);
        // Sections start collapsed; after the title tap and 600 ms, the inner layout is visible.
        assertEquals(View.GONE, seccion.findViewById(R.id.tv_question_layout).getVisibility());
        seccion.findViewById(R.id.tv_question_question).performClick();
        avanzar(600);
        assertEquals(View.VISIBLE, seccion.findViewById(R.id.tv_question_layout).getVisibility());

        ((EditText) p.get(22).findViewById(R.id.tv_question_text_answer)).setText("Carlos");
        EditText email = p.get(23).findViewById(R.id.tv_question_text_answer);
        // The email question sets the email input type on its field.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, email.getInputType());
        email.setText("carlos@centro.com");
        ((EditText) p.get(24).findViewById(R.id.item_question_precio_edit)).setText("12");
        EditText metros = p.get(25).findViewById(R.id.item_question_precio_edit);
        metros.setText("3.25");
        // 3.25 has more decimals than this question allows, so it is dropped and the field is left
        // empty; 3.5 is kept and sent as "3.5".
        assertEquals("", metros.getText().toString());
        metros.setText("3.5");
        ((EditText) p.get(26).findViewById(R.id.item_question_precio_edit)).setText("40");
        ((EditText) p.get(27).findViewById(R.id.item_question_precio_edit)).setText("7");
        // A single tap on the yes/no gives the answer "0".
        p.get(28).findViewById(R.id.tv_question_sino).performClick();
        ((SingleSpinner) p.get(29).findViewById(R.id.tv_question_simple_spinner)).setSelectedItemIndex(1);
        ((MultiSpinner) p.get(30).findViewById(R.id.tv_question_multiple_spinner)).setSelectedMultiSpinner(new boolean[]{true, false, true});

        // Photo (with the camera roll enabled it asks: camera or gallery).
        p.get(33).findViewById(R.id.btn_survey_take_photo).performClick();
        // The positive button picks the camera; the gallery test uses the negative one.
        pulsar(ultimoDialogo(), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult camara = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camara.intent.getComponent().getClassName());
        // The photo is written to the path the camera intent asked for, then OK is delivered with
        // a 90 rotation, as CameraActivity returns.
        escribirJpeg(new File(((Uri) camara.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(main).receiveResult(camara.intent, Activity.RESULT_OK, new Intent(camara.intent).putExtra("PARAM_FOTO_ORIENTATION", 90f));
        assertTrue(p.get(33).isAnswered());

        // Server image: it is downloaded and a tap opens the zoom.
        File imagen = new File(app.getFilesDir(), "FormsImagen_5.jpg");
        // The image question downloads file 5, and tapping it starts the zoom screen with the same
        // id.
        esperar(imagen::exists);
        p.get(34).findViewById(R.id.tv_question_image).performClick();
        Intent zoom = shadowOf(main).getNextStartedActivity();
        assertEquals(5L, zoom.getLongExtra(ImagenZoomActivity.PARAM_ARCHIVO_ID, 0));

        // Signature.
        p.get(35).findViewById(R.id.btn_survey_registrar_firma).performClick();
        ShadowActivity.IntentForResult firma = shadowOf(main).getNextStartedActivityForResult();
        // The signature screen itself is not run: a JPEG is written to the path it was given and
        // OK is delivered with no data.
        escribirJpeg(new File(firma.intent.getStringExtra(FirmaActivity.PARAM_ARCHIVO_PATH)));
        shadowOf(main).receiveResult(firma.intent, Activity.RESULT_OK, null);

        // Barcode: the zxing scanner returns the code.
        p.get(36).findViewById(R.id.tv_question_text_answer).performClick();
        ShadowActivity.IntentForResult lector = shadowOf(main).getNextStartedActivityForResult();
        // The barcode question starts the zxing scan action and takes the code from
        // Intents.Scan.RESULT.
        assertEquals(Intents.Scan.ACTION, lector.intent.getAction());
        shadowOf(main).receiveResult(lector.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "7791234567890").putExtra(Intents.Scan.RESULT_FORMAT, "EAN_13"));

        // Coordinates from the GPS.
        p.get(37).findViewById(R.id.btn_survey_coordinates).performClick();
        Location posicion = new Location(LocationManager.GPS_PROVIDER);
        posicion.setLatitude(-34.6037);
        posicion.setLongitude(-58.3816);
        shadowOf(lm).simulateLocation(posicion);
        // The coordinates question is answered by the next GPS fix and sends latitude|longitude.
        avanzar(100);
        assertTrue(p.get(37).isAnswered());

        p.get(38).findViewById(R.id.tv_question_text_answer).performClick();
        DatePickerDialog fecha = (DatePickerDialog) ultimoDialogo();
        // DatePicker months start at 0, so month 2 becomes 03 in the dd/MM/yyyy answer.
        fecha.updateDate(2027, 2, 5);
        pulsar(fecha, DialogInterface.BUTTON_POSITIVE);
        p.get(39).findViewById(R.id.tv_question_text_answer).performClick();
        TimePickerDialog hora = (TimePickerDialog) ultimoDialogo();
        // Hour 9 and minute 5 are zero-padded to HH:mm.
        hora.updateTime(9, 5);
        pulsar(hora, DialogInterface.BUTTON_POSITIVE);
        ((EditText) p.get(40).findViewById(R.id.item_question_precio_edit)).setText("250");

        finalizar(main);
        esperar(() -> servidor.recibidos("relevamiento").size() == 1);
        JsonArray r = servidor.recibidos("relevamiento").get(0).getAsJsonArray("Respuestas");
        assertEquals("Carlos", respuesta(r, 22));
        assertEquals("3.5", respuesta(r, 25));
        assertEquals("0", respuesta(r, 28));
        // The single spinner sends the selected index.
        assertEquals("1", respuesta(r, 29));
        // A multiple choice sends the chosen indexes separated by comma and space, so
        // true,false,true gives "0, 2".
        assertEquals("0, 2", respuesta(r, 30));
        assertEquals("7791234567890", respuesta(r, 36));
        assertEquals("-34.6037|-58.3816", respuesta(r, 37));
        assertEquals("05/03/2027", respuesta(r, 38));
        assertEquals("09:05", respuesta(r, 39));
        // The photo and signature answers name files under target/servidor-registro, which shows
        // that both images were uploaded.
        assertTrue(new File("target/servidor-registro", respuesta(r, 33)).isFile());
        assertTrue(new File("target/servidor-registro", respuesta(r, 35)).isFile());
    }

    @Test
    public void relevamientoCompletoSeEnviaYQuedaSincronizado() throws Exception {
        MainActivity main = entrarEnCentro();
        LinearLayout contenedor = abrirCuestionario(main, 0, 3);
        // The conditional question starts hidden.
        assertEquals(View.GONE, contenedor.getChildAt(1).getVisibility());

        finalizar(main);
        // Finishing with a required answer missing shows the complete-data error.
        assertEquals(texto(R.string.relevamiento_error_completar_datos), mensaje(ultimoDialogo()));

        // One tap answers the yes/no without revealing the conditional question.
        responderSiNo(contenedor, 0, 1);
        ((EditText) contenedor.getChildAt(2).findViewById(R.id.item_question_precio_edit)).setText("150");
        finalizar(main);
        esperar(() -> servidor.recibidos("relevamiento").size() == 1);
        JsonObject enviado = servidor.recibidos("relevamiento").get(0);
        assertEquals(1, enviado.get("CuestionarioId").getAsInt());
        // FechaTarea is the day picked in the popup, in dd/MM/yyyy.
        assertEquals("14/12/2026", enviado.get("FechaTarea").getAsString());
        JsonArray respuestas = enviado.getAsJsonArray("Respuestas");
        assertEquals("0", respuestas.get(0).getAsJsonObject().get("Respuesta").getAsString());
        // The price 150 is sent in decimal form as "150.0".
        assertEquals("150.0", respuestas.get(2).getAsJsonObject().get("Respuesta").getAsString());

        // The survey is marked as synced locally after the send, and its ServerId matches the one
        // in the recorded request.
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
        // Two taps reveal child 1 and make it required; one more tap hides it and removes the
        // requirement.
        responderSiNo(contenedor, 0, 2);
        assertEquals(View.VISIBLE, condicionada.getVisibility());
        assertTrue(condicionada.isObligatoria());
        responderSiNo(contenedor, 0, 1);
        assertEquals(View.GONE, condicionada.getVisibility());
        assertFalse(condicionada.isObligatoria());

        responderSiNo(contenedor, 0, 1);
        EditText precio = contenedor.getChildAt(2).findViewById(R.id.item_question_precio_edit);
        // 5 lies below this price range of 10 to 500, so finishing fails and the field shows the
        // range error with two decimals.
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
        // On the finish question, the negative button saves a draft instead of sending it and
        // returns home.
        pulsar(ultimoDialogo(), DialogInterface.BUTTON_NEGATIVE);
        esperar(() -> pantalla(main) instanceof InicioFragment);
        // Drafts are looked up by questionnaire 1, branch 101 and employee 10.
        List<Relevamiento> borradores = RelevamientoDAO.getBorrador(main.getHelper(), 1, 101, 10);
        assertEquals(1, borradores.size());
        assertTrue(servidor.recibidos("relevamiento").isEmpty());

        main.findViewById(R.id.inicio_relevar).performClick();
        avanzar(1100);
        ShadowActivity.IntentForResult pedido = shadowOf(main).getNextStartedActivityForResult();
        // The popup is not run; its result is built from the questionnaire id and day extras.
        Intent eleccion = new Intent(pedido.intent).putExtra("PARAM_CUESTIONARIO_ID", 1).putExtra("PARAM_DIA_SEMANA", "14/12/2026");
        shadowOf(main).receiveResult(pedido.intent, Activity.RESULT_OK, eleccion);
        esperar(() -> ultimoDialogo() != null && mensaje(ultimoDialogo()).equals(texto(R.string.relevamiento_borrador_pregunta)));
        // On the draft question the negative button continues the draft, which restores "99".
        pulsar(ultimoDialogo(), DialogInterface.BUTTON_NEGATIVE);
        LinearLayout recargado = main.findViewById(R.id.relevar_item_container);
        esperar(() -> recargado.getChildCount() == 3);
        assertEquals("99", ((EditText) recargado.getChildAt(2).findViewById(R.id.item_question_precio_edit)).getText().toString());
    }

    @Test
    public void salirDeLaAppGuardaUnBorradorAutomaticoYLaPapeleraLoBorra() throws Exception {
        MainActivity main = entrarEnCentro();
        LinearLayout contenedor = abrirCuestionario(main, 0, 3);
        ((EditText) contenedor.getChildAt(2).findViewById(R.id.item_question_precio_edit)).setText("80");
        // Leaving mid-survey stores an automatic draft whose hash is
        // CODIGO_GUARDADO_AUTOMATICAMENTE.
        salirYVolver(main);
        List<Relevamiento> borradores = RelevamientoDAO.getBorrador(main.getHelper(), 1, 101, 10);
        assertEquals(1, borradores.size());
        assertEquals("CODIGO_GUARDADO_AUTOMATICAMENTE", borradores.get(0).getCodigoHash());

        // The delete button asks relevamiento_borrar; confirming removes the draft and returns
        // home.
        main.findViewById(R.id.relevar_btn_borrar).performClick();
        assertEquals(texto(R.string.relevamiento_borrar), mensaje(ultimoDialogo()));
        pulsar(ultimoDialogo(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(RelevamientoDAO.getBorrador(main.getHelper(), 1, 101, 10).isEmpty());
        assertTrue(pantalla(main) instanceof InicioFragment);
    }

    @Test
    public void sinRedElRelevamientoQuedaPendienteYSeProgramaElEnvio() throws Exception {
        MainActivity main = entrarEnCentro();
        LinearLayout contenedor = abrirCuestionario(main, 0, 3);
        responderSiNo(contenedor, 0, 1);
        ((EditText) contenedor.getChildAt(2).findViewById(R.id.item_question_precio_edit)).setText("150");
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Jobs are cleared first, so a pending job found later can only come from this submit.
        jobs.cancelAll();
        sinRed();
        finalizar(main);
        esperar(() -> pantalla(main) instanceof InicioFragment);
        assertEquals(1, RelevamientoDAO.getAllNoSincronizados(main.getHelper(), 10).size());
        // A job with id 100 is scheduled for the later send.
        assertNotNull(jobs.getPendingJob(100));
        assertTrue(servidor.recibidos("relevamiento").isEmpty());
    }

    @Test
    public void unRechazoDelServidorOfreceEnviarElReporteDeError() throws Exception {
        MainActivity main = entrarEnCentro();
        LinearLayout contenedor = abrirCuestionario(main, 0, 3);
        responderSiNo(contenedor, 0, 1);
        ((EditText) contenedor.getChildAt(2).findViewById(R.id.item_question_precio_edit)).setText("150");
        // An earlier pending survey, with a photo and a signature, is refused with it.
        Relevamiento conImagenes = relevamientoPendiente(main.getHelper());
        // Each pair holds a LineaId and a stored path; the same number also serves as question
        // type, and the text after "&X&" is dropped to get the file name.
        for (String[] imagen : new String[][]{{"8", "rechazo-foto.jpg&X&90.0"}, {"17", "rechazo-firma.jpg"}}) {
            RelevamientoRespuesta respuesta = new RelevamientoRespuesta();
            respuesta.setRelevamientoId(conImagenes.getId());
            respuesta.setLineaId(Integer.parseInt(imagen[0]));
            respuesta.setTipoPregunta(Integer.parseInt(imagen[0]));
            respuesta.setPathFotografia(imagen[1]);
            RelevamientoRespuestaDAO.insert(main.getHelper(), respuesta);
            escribirJpeg(new File(app.getFilesDir(), imagen[1].split("&X&")[0]));
        }
        // The questionnaire was withdrawn on the server after the download.
        servidor.datos().getAsJsonObject("Empresas").getAsJsonObject("1").getAsJsonArray("Cuestionarios").remove(0);
        finalizar(main);
        // With the questionnaire removed, servidor refuses the send with a "Cuestionario
        // inexistente" message; accepting that dialog sends the error report.
        esperar(() -> ultimoDialogo() != null && mensaje(ultimoDialogo()).contains("Cuestionario inexistente"));
        pulsar(ultimoDialogo(), DialogInterface.BUTTON_POSITIVE);
        esperar(() -> servidor.recibidos("relevamientoError").size() == 1);
        JsonArray reportados = servidor.recibidos("relevamientoError").get(0).getAsJsonArray("Relevamientos");
        // The first reported survey belongs to questionnaire 1.
        assertEquals(1, reportados.get(0).getAsJsonObject().get("CuestionarioId").getAsInt());
        // After the report, no survey for employee 10 is left unsynced.
        esperar(() -> RelevamientoDAO.getAllNoSincronizados(main.getHelper(), 10).isEmpty());
        // The photo reaches the public folder and the signature travels as an image.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "iFormsData/rechazo-foto.jpg").isFile());
        String firma = null;
        // Takes the signature answer from the first reported survey that has LineaId 17.
        for (JsonElement reportado : reportados) {
            if (firma == null)
                firma = respuesta(reportado.getAsJsonObject().getAsJsonArray("Respuestas"), 17);
        }
        // The reported signature was uploaded as an image, so its answer names a file under
        // target/servidor-registro.
        assertTrue(new File("target/servidor-registro", firma).isFile());
    }

    @Test
    public void laDuracionCuentaSoloElTiempoEnPantallaAunqueSeSalgaYSeVuelva() throws Exception {
        MainActivity main = entrarEnCentro();
        LinearLayout contenedor = abrirCuestionario(main, 0, 3);
        // 20 s on screen, a leave and return, then 10 s more; the Duracion sent, in seconds, must
        // fall between 30 and 40.
        avanzar(20000);
        // Leaving saves a draft with the time so far; the time after coming back counts too.
        salirYVolver(main);
        avanzar(10000);
        responderSiNo(contenedor, 0, 1);
        ((EditText) contenedor.getChildAt(2).findViewById(R.id.item_question_precio_edit)).setText("150");
        finalizar(main);
        esperar(() -> servidor.recibidos("relevamiento").size() == 1);
        long duracion = servidor.recibidos("relevamiento").get(0).get("Duracion").getAsLong();
        assertTrue("Duracion " + duracion, duracion >= 30 && duracion <= 40);
    }

    @Test
    public void laImagenDeLaGaleriaSeLeeDeSuProveedor() throws Exception {
        MainActivity main = entrarEnCentro();
        LinearLayout contenedor = abrirCuestionario(main, 1, 2);
        Map<Integer, PreguntaView> p = new HashMap<>();
        preguntas(contenedor, p);
        p.get(33).findViewById(R.id.btn_survey_take_photo).performClick();
        // The negative button picks the gallery, which starts ACTION_PICK.
        pulsar(ultimoDialogo(), DialogInterface.BUTTON_NEGATIVE);
        ShadowActivity.IntentForResult galeria = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, galeria.intent.getAction());
        // A documents provider gives no file path, only the content.
        Uri elegida = Uri.parse("content://com.android.providers.media.documents/document/image%3A12");
        // The content URI has only a three-byte stream behind it, so the answer must be a copy of
        // those bytes in the files dir.
        shadowOf(main.getContentResolver()).registerInputStream(elegida, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(main).receiveResult(galeria.intent, Activity.RESULT_OK, new Intent().setData(elegida));
        assertTrue(p.get(33).isAnswered());
        // The file name of the first stored photo is the part before "&X&".
        String archivo = ((List<?>) p.get(33).getAnswer()).get(0).toString().split("&X&")[0];
        assertEquals(3, new File(app.getFilesDir(), archivo).length());
    }

    @Test
    public void cadaPreguntaSeValidaSegunSuTipo() throws Exception {
        // servidor's question data is edited before the download, so the downloaded questions
        // carry these settings.
        for (JsonElement elemento : servidor.datos().getAsJsonObject("Empresas").getAsJsonObject("1").getAsJsonArray("Preguntas")) {
            JsonObject pregunta = elemento.getAsJsonObject();
            int lineaId = pregunta.get("LineaId").getAsInt();
            // LineaId 25 gets no decimals, 30 becomes required and 33 accepts more than one photo.
            if (lineaId == 25)
                pregunta.addProperty("CantidadDecimales", 0);
            if (lineaId == 30)
                pregunta.addProperty("Obligatoria", true);
            if (lineaId == 33)
                pregunta.addProperty("SoloUnaFoto", false);
        }
        MainActivity main = entrarEnCentro();
        LinearLayout contenedor = abrirCuestionario(main, 1, 2);
        Map<Integer, PreguntaView> p = new HashMap<>();
        preguntas(contenedor, p);
        // With no decimals the number may be negative.
        ((EditText) p.get(25).findViewById(R.id.item_question_precio_edit)).setText("-5");
        assertTrue(p.get(25).isAnswered());
        // A required multiple choice with nothing chosen is unanswered.
        assertFalse(p.get(30).isAnswered());
        // Clearing the photos also hides their counter.
        TextView contador = p.get(33).findViewById(R.id.tv_question_cant_fotos);
        // The counter shows how many photos the answer holds, 2 here, and an empty list hides it.
        p.get(33).setAnswer(new ArrayList<>(Arrays.asList("a.jpg", "b.jpg")));
        assertEquals("2", contador.getText().toString());
        p.get(33).setAnswer(new ArrayList<String>());
        assertEquals(View.GONE, contador.getVisibility());
        // Inflated from a layout, a question view is built before it has its question.
        AttributeSet xml = null;
        // Each two-argument constructor runs without a question set; the test requires only that
        // none of them throws.
        new DateQuestionView(main, xml);
        new EditTextQuestionView(main, xml);
        new HourQuestionView(main, xml);
        new ImageQuestionView(main, xml);
        new MultipleChoiceQuestionView(main, xml);
        new NumeroQuestionView(main, xml);
        new PrecioQuestionView(main, xml);
        new SINOQuestionView(main, xml);
        new TitleQuestionView(main, xml);
    }
}
