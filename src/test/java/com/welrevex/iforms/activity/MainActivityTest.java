/*
 * Covers leaving MainActivity and how it listens for location. Both the drawer logout and a back
 * press ask desea_salir. Yes clears the session, starts the login screen and sends "logout" to
 * servidor; no keeps the session and the screen. The GPS test checks that asking for updates twice
 * leaves a single listener and that destroying the screen removes it.
 */
package com.welrevex.iforms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.ListView;

import com.welrevex.iforms.PruebaApp;
import com.welrevex.iforms.R;
import com.welrevex.iforms.util.SharedPreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends PruebaApp {

    private MainActivity abrir() {
        usuarioLogueado("jperez", "clave123", 10);
        return abrirMain();
    }

    @Test
    public void cerrarSesionDesdeElMenuAvisaAlServidorYVuelveAlLogin() throws Exception {
        MainActivity main = abrir();
        ListView menu = main.findViewById(R.id.lista_drawer);
        // Position 3 of the drawer is the logout entry.
        menu.performItemClick(null, 3, 0);
        assertEquals(texto(R.string.desea_salir), mensaje(ultimoDialogo()));
        pulsar(ultimoDialogo(), DialogInterface.BUTTON_POSITIVE);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(SharedPreferencesManager.isUserLoged(app));
        // The logout request is awaited after the local session is already cleared and the login
        // screen started.
        esperar(() -> servidor.recibidos("logout").size() == 1);
    }

    @Test
    public void noAlSalirMantieneLaSesion() {
        MainActivity main = abrir();
        main.onBackPressed();
        assertEquals(texto(R.string.desea_salir), mensaje(ultimoDialogo()));
        pulsar(ultimoDialogo(), DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(SharedPreferencesManager.isUserLoged(app));
        assertFalse(main.isFinishing());
    }

    @Test
    public void elGpsSeEscuchaConUnSoloReceptorHastaCerrarLaPantalla() {
        // Grants fine location and enables the GPS provider so the screen can request updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        usuarioLogueado("jperez", "clave123", 10);
        SharedPreferencesManager.setUltimaFechaSync(app, System.currentTimeMillis());
        ActivityController<MainActivity> pantalla = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            avanzar(100);
            // Each screen that needs the position asks for it again.
            pantalla.get().habilitarActualizaciones();
            avanzar(100);
            // Calling habilitarActualizaciones on a screen that already listens must not add a
            // second listener.
            assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
        } finally {
            // The finally block destroys the screen even when an assertion inside fails.
            pantalla.pause().stop().destroy();
        }
        // Once the screen is destroyed no listener remains.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }
}
