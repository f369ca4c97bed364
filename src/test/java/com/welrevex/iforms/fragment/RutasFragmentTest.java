/*
 * Exercises the routes flow in a Spanish locale, from the home button to a list of days, then a
 * day's stops, then actions on a stop. The helpers chain together. abrirRutas waits 1500 ms before
 * returning the day list. abrirDetalle clicks the first day and polls until the detail fragment is
 * on screen. mapa obtains the GoogleMap through its async callback. From a stop, the tests open
 * the branch dialog, enter or switch branches, start a survey carrying the route date, and open
 * MapaActivity for all stops or a single one. Counts, ids 101 and 102, and coordinates depend on
 * the route data the tests run against.
 */
package com.welrevex.iforms.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.welrevex.iforms.PruebaApp;
import com.welrevex.iforms.R;
import com.welrevex.iforms.activity.MainActivity;
import com.welrevex.iforms.activity.MapaActivity;
import com.welrevex.iforms.model.ItemRutas;
import com.welrevex.iforms.util.SharedPreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The es qualifier makes the asserted Spanish texts, such as the day name in "LUNES 14/12", match
 * the resources in use.
 */
@Config(qualifiers = "es")
public class RutasFragmentTest extends PruebaApp {

    private ListView abrirRutas(MainActivity main) {
        main.findViewById(R.id.inicio_rutas).performClick();
        pantalla(main);
        // The day list is read only after advancing 1500 ms, so its rows are already filled.
        avanzar(1500);
        return main.findViewById(R.id.rutas_listview);
    }

    private ListView abrirDetalle(MainActivity main) throws Exception {
        return abrirDetalle(main, abrirRutas(main));
    }

    private ListView abrirDetalle(MainActivity main, ListView dias) throws Exception {
        // Clicks the first laid-out row view itself, which needs the list to have built its
        // children already.
        dias.getChildAt(0).performClick();
        esperar(() -> pantalla(main) instanceof RutasDetalleFragment);
        return main.findViewById(R.id.rutas_detalle_listview);
    }

    private static GoogleMap mapa(MapaActivity pantalla) throws Exception {
        AtomicReference<GoogleMap> mapa = new AtomicReference<>();
        ((SupportMapFragment) pantalla.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(mapa::set);
        esperar(() -> mapa.get() != null);
        return mapa.get();
    }

    @Test
    public void laListaMuestraCadaDiaConSusVisitasYAbreElDetalle() throws Exception {
        MainActivity main = abrirInicio();
        ListView dias = abrirRutas(main);
        assertEquals(2, dias.getAdapter().getCount());
        assertEquals("LUNES 14/12", ((ItemRutas) dias.getAdapter().getItem(0)).getDescripcion());
        // "0/3" reads as zero of three visits surveyed for the first day.
        assertEquals("0/3", ((TextView) dias.getChildAt(0).findViewById(R.id.item_rutas_total)).getText().toString());

        ListView paradas = abrirDetalle(main, dias);
        // Opening a day stores its full date with year in preferences; the survey popup later
        // receives it as PARAM_DIA_SEMANA.
        assertEquals("14/12/2026", SharedPreferencesManager.getDiaRuta(app));
        // Four rows for three visits: row 1 is a travel row between stops, so the branches
        // asserted below sit at positions 0 and 2.
        assertEquals(4, paradas.getAdapter().getCount());
        assertEquals("0/3", ((TextView) main.findViewById(R.id.rutas_detalle_relevado_total)).getText().toString());
        // populateItems forces the list to create child views so getChildAt works; it is repeated
        // after each action that may rebuild rows.
        shadowOf(paradas).populateItems();
        assertEquals(texto(R.string.ruta_traslado), ((TextView) paradas.getChildAt(1).findViewById(R.id.detalle_ruta_nombre)).getText().toString());
        assertEquals("08:00  Hs", ((TextView) paradas.getChildAt(0).findViewById(R.id.detalle_ruta_hora_ingreso_det)).getText().toString());

        main.onBackPressed();
        assertTrue(pantalla(main) instanceof RutasFragment);
    }

    @Test
    public void desdeUnaParadaSeIngresaSeCambiaDeSucursalYSeRelevaConLaFechaDeLaRuta() throws Exception {
        MainActivity main = abrirInicio();
        ListView paradas = abrirDetalle(main);
        shadowOf(paradas).populateItems();
        // Tapping the stop name opens a branch dialog showing its contact and a second info field.
        paradas.getChildAt(0).findViewById(R.id.detalle_ruta_nombre).performClick();
        avanzar(100);
        AlertDialog ficha = ultimoDialogo();
        assertEquals("Encargado Centro", ((TextView) ficha.findViewById(R.id.dialog_sucursal_text_contacto)).getText().toString());
        assertEquals("Ticket 501", ((TextView) ficha.findViewById(R.id.dialog_sucursal_text_ticket)).getText().toString());
        ficha.findViewById(R.id.dialog_sucursal_btn_cerrar).performClick();

        // With no branch active yet, entering the first stop stores 101 without any question.
        paradas.getChildAt(0).findViewById(R.id.detalle_ruta_btn_ingresar).performClick();
        assertEquals(101, SharedPreferencesManager.getSucursalID(app));
        shadowOf(paradas).populateItems();
        // While in Centro, entering Palermo first asks about leaving.
        paradas.getChildAt(2).findViewById(R.id.detalle_ruta_btn_ingresar).performClick();
        assertEquals("Está en SUPERMERCADOS NORTE - Centro. ¿Desea salir para ingresar a esta sucursal?", mensaje(ultimoDialogo()));
        // Switching takes two confirmations, first to leave Centro and then the generic exit
        // question; only after both does the id become 102.
        pulsar(ultimoDialogo(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(texto(R.string.sucursal_salir_pregunta), mensaje(ultimoDialogo()));
        pulsar(ultimoDialogo(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(102, SharedPreferencesManager.getSucursalID(app));

        shadowOf(paradas).populateItems();
        paradas.getChildAt(2).findViewById(R.id.detalle_ruta_btn_relevar).performClick();
        assertTrue(pantalla(main) instanceof RelevarFragment);
        // After 1100 ms the survey screen has started its popup for result with the route date and
        // branch 102.
        avanzar(1100);
        Intent popup = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("14/12/2026", popup.getStringExtra("PARAM_DIA_SEMANA"));
        assertEquals(102, popup.getIntExtra("PARAM_SUCURSAL_ID", 0));
    }

    @Test
    public void elMapaMarcaLasParadasYDibujaElRecorridoAPie() throws Exception {
        MainActivity main = abrirInicio();
        abrirDetalle(main);
        main.findViewById(R.id.rutas_btn_ver_mapa).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The started intent is replayed into a real MapaActivity, because the shadow only records
        // the start.
        MapaActivity pantalla = Robolectric.buildActivity(MapaActivity.class, intent).setup().get();
        GoogleMap mapa = mapa(pantalla);
        // Waits for both polylines, then expects just two markers, one per branch stop.
        esperar(() -> mapa.getPolylines().size() == 2);
        assertEquals(2, mapa.getMarkers().size());
        assertEquals("Centro", mapa.getMarkers().get(0).getTitle());
        // From the camera's centre to Centro, and from Centro to Palermo: two steps each.
        LatLng fin = mapa.getPolylines().get(1).getPoints().get(3);
        assertEquals(-34.5875, fin.latitude, 1e-9);
        assertEquals(-58.4108, fin.longitude, 1e-9);
        // The second line starts at Centro's latitude, -34.6037, and its point at index 3 is the
        // other stop.
        assertEquals(-34.6037, mapa.getPolylines().get(1).getPoints().get(0).latitude, 1e-9);
    }

    @Test
    public void elPinDeUnaParadaMuestraSoloEsaSucursalYOfreceNavegar() throws Exception {
        MainActivity main = abrirInicio();
        ListView paradas = abrirDetalle(main);
        shadowOf(paradas).populateItems();
        // The location pin is visible for the first stop, and tapping it passes only branch 101 as
        // PARAM_LOCACION, so the map holds a single marker.
        assertEquals(View.VISIBLE, paradas.getChildAt(0).findViewById(R.id.detalle_ruta_btn_localizacion).getVisibility());
        paradas.getChildAt(0).findViewById(R.id.detalle_ruta_btn_localizacion).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(101, intent.getIntExtra(MapaActivity.PARAM_LOCACION, 0));
        MapaActivity pantalla = Robolectric.buildActivity(MapaActivity.class, intent).setup().get();
        GoogleMap mapa = mapa(pantalla);
        esperar(() -> mapa.getMarkers().size() == 1);
        Marker centro = mapa.getMarkers().get(0);

        // With no other navigation app installed, the info-window tap goes straight to the maps
        // package with a geo: Uri at the marker's coordinates.
        pantalla.onInfoWindowClick(centro);
        Intent navegar = shadowOf(pantalla).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", navegar.getPackage());
        assertTrue(navegar.getData().toString().startsWith("geo:-34.6037,-58.3816"));

        // Once com.waze is registered with the shadow package manager, the same tap shows a choice
        // dialog, and the positive button sends a navigate link to those same coordinates.
        PackageInfo waze = new PackageInfo();
        waze.packageName = "com.waze";
        shadowOf(app.getPackageManager()).installPackage(waze);
        pantalla.onInfoWindowClick(centro);
        pulsar(ultimoDialogo(), DialogInterface.BUTTON_POSITIVE);
        navegar = shadowOf(pantalla).getNextStartedActivity();
        assertEquals("com.waze", navegar.getPackage());
        assertEquals("https://waze.com/ul?ll=-34.6037,-58.3816&navigate=yes", navegar.getData().toString());
    }
}
