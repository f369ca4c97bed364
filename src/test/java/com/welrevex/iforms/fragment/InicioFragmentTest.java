/*
 * Exercises the home fragment inside MainActivity. Opening it downloads master data into the DAOs:
 * chains, branches, questionnaires per branch, notice types and questions. It also shows the last
 * sync date, and its buttons swap the fragment that pantalla returns. Entering a branch goes
 * through SucursalesPopUp, whose result is handed back to the fragment by the test, and stores the
 * branch in SharedPreferencesManager. Once a GPS fix arrives, one visit record is sent to servidor
 * and later completed on exit. A push broadcast replaces the home fragment with a new instance.
 */
package com.welrevex.iforms.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.welrevex.iforms.PruebaApp;
import com.welrevex.iforms.R;
import com.welrevex.iforms.activity.MainActivity;
import com.welrevex.iforms.activity.SucursalesPopUp;
import com.welrevex.iforms.database.dao.CadenaDAO;
import com.welrevex.iforms.database.dao.CuestionarioPreguntaDAO;
import com.welrevex.iforms.database.dao.SucursalCuestionarioDAO;
import com.welrevex.iforms.database.dao.SucursalDAO;
import com.welrevex.iforms.database.dao.TipoAvisoDAO;
import com.welrevex.iforms.util.SharedPreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class InicioFragmentTest extends PruebaApp {

    @Test
    public void elInicioDescargaLosDatosMaestrosYMuestraLaFecha() throws Exception {
        // abrirInicio opens home with the master data already downloaded, as the counts below
        // show.
        MainActivity main = abrirInicio();
        assertEquals(2, CadenaDAO.getAll(main.getHelper()).size());
        assertEquals(5, SucursalDAO.getAll(main.getHelper()).size());
        assertEquals(2, SucursalCuestionarioDAO.getAll(main.getHelper(), 101).size());
        assertEquals(3, TipoAvisoDAO.getAll(main.getHelper()).size());
        assertEquals(3, CuestionarioPreguntaDAO.getAllForIdCuestionario(main.getHelper(), 1).size());
        // The no-location branch id is stored from the same download.
        assertEquals(199, SharedPreferencesManager.getSinLocacionSucursalId(app));
        // The date label is read only after advancing 100 ms.
        avanzar(100);
        String fecha = ((TextView) main.findViewById(R.id.inicio_fecha_sync)).getText().toString();
        // The label is the sincronizar_fecha text, a space, then a date and time in the form
        // dd/MM/yyyy - HH:mm.
        assertTrue(fecha, fecha.startsWith(texto(R.string.sincronizar_fecha) + " ") && fecha.matches(".*\\d\\d/\\d\\d/\\d{4} - \\d\\d:\\d\\d"));
    }

    @Test
    public void relevarFueraDeUnaSucursalPideIngresar() throws Exception {
        usuarioLogueado("jperez", "clave123", 10);
        MainActivity main = abrirMain();
        main.findViewById(R.id.inicio_relevar).performClick();
        // With no branch, the survey button shows the select-branch error and home stays.
        assertEquals(texto(R.string.error_selec_sucursal), mensaje(ultimoDialogo()));
        assertTrue(pantalla(main) instanceof InicioFragment);

        main.findViewById(R.id.inicio_rutas).performClick();
        assertTrue(pantalla(main) instanceof RutasFragment);
        // Back from a section returns to the home fragment.
        main.onBackPressed();
        assertTrue(pantalla(main) instanceof InicioFragment);
        main.findViewById(R.id.inicio_sincronizar).performClick();
        assertTrue(pantalla(main) instanceof SincronizarFragment);
    }

    @Test
    public void losContadoresMuestranPendientesYAvisos() throws Exception {
        usuarioLogueado("jperez", "clave123", 10);
        // Three pending pushes are shown on the notices counter.
        SharedPreferencesManager.setPushPendientes(app, 3);
        MainActivity main = abrirMain();
        TextView avisos = main.findViewById(R.id.inicio_avisos_contador);
        assertEquals(View.VISIBLE, avisos.getVisibility());
        assertEquals("3", avisos.getText().toString());
        // With nothing left to sync, that counter is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.inicio_sincronizar_contador).getVisibility());
    }

    @Test
    public void ingresarYSalirDeUnaSucursalRegistraLaVisitaEnElServidor() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = abrirInicio();
        assertTrue(main.isGpsEncendido());

        main.findViewById(R.id.inicio_ingresar).performClick();
        // The branch picker is started for a result.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SucursalesPopUp.class.getName(), intent.getComponent().getClassName());
        ActivityController<SucursalesPopUp> popup = Robolectric.buildActivity(SucursalesPopUp.class, intent).setup();
        ((EditText) popup.get().findViewById(R.id.sucursales_popup_buscar)).setText("farmacias");
        // The filter is applied after 100 ms; "farmacias" matches 2 branches and "cabildo" narrows
        // them to 1.
        avanzar(100);
        ListView lista = popup.get().findViewById(R.id.sucursales_popup_lista);
        assertEquals(2, lista.getAdapter().getCount());
        ((EditText) popup.get().findViewById(R.id.sucursales_popup_buscar)).setText("cabildo");
        avanzar(100);
        assertEquals(1, lista.getAdapter().getCount());
        // Picking the single row returns OK and stores id 103 with its display name.
        lista.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(popup.get()).getResultCode());
        assertEquals(103, SharedPreferencesManager.getSucursalID(app));
        assertEquals("FARMACIAS SOL - Belgrano", SharedPreferencesManager.getSucursal(app));

        // The popup ran as a separate activity, so its result is handed to the fragment directly;
        // null data is enough because the branch is already stored above.
        pantalla(main).onActivityResult(0, Activity.RESULT_OK, null);
        assertEquals(texto(R.string.salir), ((TextView) main.findViewById(R.id.inicio_ingresar_texto)).getText().toString());
        // The visit waits for a GPS position and is sent when it arrives.
        Location posicion = new Location(LocationManager.GPS_PROVIDER);
        posicion.setLatitude(-34.5614);
        posicion.setLongitude(-58.4565);
        shadowOf(lm).simulateLocation(posicion);
        // One visit record is posted once the position arrives.
        esperar(() -> servidor.recibidos("seguimiento").size() == 1);
        JsonObject visita = servidor.recibidos("seguimiento").get(0);
        assertEquals(103, visita.get("SucursalId").getAsInt());
        assertEquals(-34.5614, visita.get("Latitud").getAsDouble(), 1e-6);
        // Until the exit, FechaEgreso holds the SEGUIMIENTO_SIN_EGRESO marker.
        assertEquals("SEGUIMIENTO_SIN_EGRESO", visita.get("FechaEgreso").getAsString());

        main.findViewById(R.id.inicio_ingresar).performClick();
        assertEquals(texto(R.string.sucursal_salir_pregunta), mensaje(ultimoDialogo()));
        pulsar(ultimoDialogo(), DialogInterface.BUTTON_POSITIVE);
        // Confirming the exit resets the branch id to -1 and the button text to ingresar.
        assertEquals(-1, SharedPreferencesManager.getSucursalID(app));
        assertEquals(texto(R.string.ingresar), ((TextView) main.findViewById(R.id.inicio_ingresar_texto)).getText().toString());
        // The exit replaces the marker in the same record, and the count staying at 1 shows that
        // no second visit was posted.
        esperar(() -> !servidor.recibidos("seguimiento").get(0).get("FechaEgreso").getAsString().equals("SEGUIMIENTO_SIN_EGRESO"));
        assertEquals(1, servidor.recibidos("seguimiento").size());
    }

    @Test
    public void cancelarLaSalidaMantieneLaSucursal() throws Exception {
        SharedPreferencesManager.setSucursalID(app, 101);
        SharedPreferencesManager.setSucursal(app, "SUPERMERCADOS NORTE - Centro");
        usuarioLogueado("jperez", "clave123", 10);
        MainActivity main = abrirMain();
        assertEquals("SUPERMERCADOS NORTE - Centro", ((TextView) main.findViewById(R.id.inicio_ingresar_locacion)).getText().toString());
        main.findViewById(R.id.inicio_ingresar).performClick();
        // Declining the exit keeps branch 101, so the survey button opens RelevarFragment.
        pulsar(ultimoDialogo(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(101, SharedPreferencesManager.getSucursalID(app));
        main.findViewById(R.id.inicio_relevar).performClick();
        assertTrue(pantalla(main) instanceof RelevarFragment);
    }

    @Test
    public void unAvisoPushReconstruyeElInicio() throws Exception {
        usuarioLogueado("jperez", "clave123", 10);
        MainActivity main = abrirMain();
        Object antes = pantalla(main);
        SharedPreferencesManager.setPushPendientes(app, 2);
        // A local broadcast with this action triggers the rebuild.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("FirebaseMessaging"));
        Object despues = pantalla(main);
        assertTrue(despues instanceof InicioFragment);
        // The identity check proves that a new fragment instance was created, not that the old one
        // was refreshed.
        assertFalse(antes == despues);
        assertEquals("2", ((TextView) main.findViewById(R.id.inicio_avisos_contador)).getText().toString());
    }
}
