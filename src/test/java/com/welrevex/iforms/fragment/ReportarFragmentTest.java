/*
 * Drives the report screen inside MainActivity under Robolectric, reaching it through the second
 * drawer entry. One test checks which report types the spinner dialog offers when no branch id is
 * set. The other test sends one photo report end to end. It goes through the camera intent, writes
 * a real JPEG where the provider Uri points, submits, and inspects what the fake server received.
 * It then checks which local records remain unsynchronized and that the photo file was removed.
 */
package com.welrevex.iforms.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.welrevex.iforms.PruebaApp;
import com.welrevex.iforms.R;
import com.welrevex.iforms.activity.MainActivity;
import com.welrevex.iforms.database.dao.EnvioAvisosDAO;
import com.welrevex.iforms.database.model.EnvioAvisos;
import com.welrevex.iforms.util.SharedPreferencesManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class ReportarFragmentTest extends PruebaApp {

    /**
     * Position 1 of the drawer list opens the report screen; the cast assumes pantalla then
     * returns that fragment.
     */
    private ReportarFragment abrirReportar(MainActivity main) {
        ((ListView) main.findViewById(R.id.lista_drawer)).performItemClick(null, 1, 0);
        return (ReportarFragment) pantalla(main);
    }

    @Test
    public void fueraDeUnaSucursalSoloSeOfrecenLosTiposSinSucursal() throws Exception {
        // This test sets no branch id, and in that state the type dialog must hold only the
        // general query entry.
        MainActivity main = abrirInicio();
        abrirReportar(main);
        main.findViewById(R.id.reportar_spinner_promo).performClick();
        ListView tipos = ultimoDialogo().getListView();
        assertEquals(1, tipos.getAdapter().getCount());
        assertEquals("Consulta general", tipos.getAdapter().getItem(0));
    }

    @Test
    public void unReporteConFotoSeEnviaYQuedaSincronizado() throws Exception {
        // Branch 101 is stored before the activity starts, which widens the type list to three and
        // is expected back as SucursalId in the sent report.
        SharedPreferencesManager.setSucursalID(app, 101);
        MainActivity main = abrirInicio();
        ReportarFragment reportar = abrirReportar(main);
        main.findViewById(R.id.reportar_spinner_promo).performClick();
        ListView tipos = ultimoDialogo().getListView();
        assertEquals(3, tipos.getAdapter().getCount());
        tipos.performItemClick(null, 0, 0);
        avanzar(100);
        // The selection listener is called by hand with position 0, so the photo button's
        // visibility follows the first type.
        reportar.onItemSelected(null, null, 0, 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.reportar_btn_foto).getVisibility());
        // Submitting before any photo exists must be refused with the photo-required toast.
        main.findViewById(R.id.reportar_btn_reportar).performClick();
        assertEquals(texto(R.string.reportar_error_ingrese_foto), ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.reportar_btn_foto).performClick();
        ShadowActivity.IntentForResult camara = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.intent.getAction());
        Uri destino = camara.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.welrevex.iforms.provider", destino.getAuthority());
        // The file path is rebuilt from the Uri's last segment inside iFormsData on external
        // storage, and a 30x30 green JPEG is written there so a real image exists when the result
        // arrives.
        File foto = new File(new File(Environment.getExternalStorageDirectory(), "iFormsData"), destino.getLastPathSegment());
        Bitmap imagen = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        imagen.eraseColor(Color.GREEN);
        try (FileOutputStream salida = new FileOutputStream(foto)) {
            imagen.compress(Bitmap.CompressFormat.JPEG, 90, salida);
        }
        // The result carries no data intent, so the fragment has to use the path it chose before
        // launching the camera.
        shadowOf(main).receiveResult(camara.intent, Activity.RESULT_OK, null);
        ((EditText) main.findViewById(R.id.reportar_obs)).setText("Faltan 3 productos");
        main.findViewById(R.id.reportar_btn_reportar).performClick();

        // Another report is stored while the request is on its way (the answer is handled only
        // once the main thread runs again).
        while (servidor.recibidos("aviso").isEmpty())
            Thread.sleep(20);
        // This type-2 record must be the only one left unsynchronized, showing that the reply
        // marks just the sent report.
        EnvioAvisos otro = new EnvioAvisos();
        otro.setTipoAvisoId(2);
        EnvioAvisosDAO.insert(main.getHelper(), otro);
        JsonObject recibido = servidor.recibidos("aviso").get(0);
        assertEquals(1, recibido.get("TipoAvisoId").getAsInt());
        assertEquals(101, recibido.get("SucursalId").getAsInt());
        assertEquals("Faltan 3 productos", recibido.get("Detalle").getAsString());
        // Fotografia holds a file name that the fake server saved under target/servidor-registro.
        assertTrue(new File("target/servidor-registro", recibido.get("Fotografia").getAsString()).isFile());
        // Polls until exactly one unsynchronized row remains; the local photo must also have been
        // deleted after the send.
        esperar(() -> EnvioAvisosDAO.getAllNoSincronizados(main.getHelper()).size() == 1);
        assertEquals(otro.getId(), EnvioAvisosDAO.getAllNoSincronizados(main.getHelper()).get(0).getId());
        assertTrue(!foto.exists());
    }
}
