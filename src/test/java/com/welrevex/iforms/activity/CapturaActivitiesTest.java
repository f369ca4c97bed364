/*
 * Drives the three capture screens with Robolectric. The camera screen writes a photo to the file
 * given in EXTRA_OUTPUT and returns its rotation. The signature screen saves the drawn canvas to
 * PARAM_ARCHIVO_PATH, and the zoom screen downloads a server image by its id. The signature tests
 * always call abrirFirma and then firmar, so save is pressed on a canvas that is attached, laid
 * out and already drawn on.
 */
package com.welrevex.iforms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.welrevex.iforms.PruebaApp;
import com.welrevex.iforms.R;
import com.welrevex.iforms.views.CanvasView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

/**
 * Screens that capture for a question: camera, signature and zoomed image.
 */
public class CapturaActivitiesTest extends PruebaApp {

    @Test
    public void laCamaraTomaLaFotoYDevuelveLaRotacion() throws Exception {
        File foto = new File(app.getFilesDir(), "foto.jpg");
        Intent intent = new Intent(app, CameraActivity.class).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(foto));
        CameraActivity camara = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        // Before any capture the layout holds exactly one child and the button bar is hidden.
        assertEquals(1, ((android.view.ViewGroup) camara.findViewById(R.id.layout)).getChildCount());
        assertEquals(View.GONE, camara.findViewById(R.id.camera_layout_botones).getVisibility());

        camara.findViewById(R.id.btnCapture).performClick();
        // Accept is pressed only after the photo file exists and the button bar is shown.
        esperar(() -> foto.exists() && camara.findViewById(R.id.camera_layout_botones).getVisibility() == View.VISIBLE);
        camara.findViewById(R.id.camera_btn_aceptar).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(camara).getResultCode());
        // The rotation comes back as a float extra whose default here is 0, so reading 90 proves
        // the extra was set.
        assertEquals(90f, shadowOf(camara).getResultIntent().getFloatExtra("PARAM_FOTO_ORIENTATION", 0), 0);
    }

    private FirmaActivity abrirFirma(File archivo) {
        Intent intent = new Intent(app, FirmaActivity.class).putExtra(FirmaActivity.PARAM_ARCHIVO_PATH, archivo.getPath())
                .putExtra(FirmaActivity.PARAM_TITULO, "Firma del encargado");
        // visible() attaches the window so the canvas can be laid out and receive touch events.
        return Robolectric.buildActivity(FirmaActivity.class, intent).setup().visible().get();
    }

    private static CanvasView firmar(FirmaActivity firma) {
        CanvasView lienzo = firma.findViewById(R.id.firma_canvas_view);
        // An explicit layout gives the canvas a 300x200 size, and the saved bitmap is later
        // compared with that width.
        lienzo.layout(0, 0, 300, 200);
        long t = SystemClock.uptimeMillis();
        // One down, move and up gesture, from (10,10) through (120,80) to (200,90) at 10 ms steps,
        // is the drawing that the screen accepts as a signature.
        lienzo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        lienzo.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 80, 0));
        lienzo.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 90, 0));
        firma.findViewById(R.id.firma_btn_guardar).performClick();
        return lienzo;
    }

    @Test
    public void laFirmaVaciaSeRechazaYLaDibujadaSeGuarda() {
        File archivo = new File(app.getFilesDir(), "firma.jpg");
        FirmaActivity firma = abrirFirma(archivo);
        firma.findViewById(R.id.firma_btn_guardar).performClick();
        // Saving with no strokes shows the empty-signature dialog and writes no file.
        assertEquals(texto(R.string.firma_error_vacia), mensaje(ultimoDialogo()));
        assertTrue(!archivo.exists());

        CanvasView lienzo = firmar(firma);
        assertEquals(Activity.RESULT_OK, shadowOf(firma).getResultCode());
        // The saved JPEG decodes to the canvas width, 300 here.
        assertEquals(lienzo.getWidth(), BitmapFactory.decodeFile(archivo.getPath()).getWidth());
    }

    @Test
    public void unaFirmaQueNoSePuedeEscribirNoSeDevuelve() {
        // The folder sin-carpeta is never created, so the file cannot be written.
        FirmaActivity firma = abrirFirma(new File(app.getFilesDir(), "sin-carpeta/firma.jpg"));
        firmar(firma);
        // RESULT_CANCELED is the Activity default, so this shows that no RESULT_OK was set after
        // the failed write.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(firma).getResultCode());
    }

    @Test
    public void laImagenAmpliadaSeDescargaYUnToqueLaCierra() throws Exception {
        // A logged-in session is set up before the image download.
        usuarioLogueado("jperez", "clave123", 10);
        Intent intent = new Intent(app, ImagenZoomActivity.class).putExtra(ImagenZoomActivity.PARAM_ARCHIVO_ID, 5L);
        ImagenZoomActivity zoom = Robolectric.buildActivity(ImagenZoomActivity.class, intent).setup().get();
        ImageView imagen = zoom.findViewById(R.id.imagen_zoom_image_view);
        esperar(() -> imagen.getVisibility() == View.VISIBLE);
        // The download is stored in the files dir as FormsImagen_<id>.jpg, with id 5 here.
        assertTrue(new File(app.getFilesDir(), "FormsImagen_5.jpg").exists());
        zoom.findViewById(R.id.imagen_zoom_button_close).performClick();
        assertTrue(zoom.isFinishing());
    }
}
