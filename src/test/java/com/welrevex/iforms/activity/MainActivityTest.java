package com.welrevex.iforms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.welrevex.iforms.PruebaApp;
import com.welrevex.iforms.R;
import com.welrevex.iforms.util.SharedPreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends PruebaApp {

    private MainActivity abrir() {
        usuarioLogueado("jperez", "clave123", 10);
        return abrirMain();
    }

    @Test
    public void cerrarSesionDesdeElMenuAvisaAlServidorYVuelveAlLogin() throws Exception {
        MainActivity main = abrir();
        ListView menu = main.findViewById(R.id.lista_drawer);
        menu.performItemClick(null, 3, 0);
        assertEquals(texto(R.string.desea_salir), mensaje(ultimoDialogo()));
        pulsar(ultimoDialogo(), DialogInterface.BUTTON_POSITIVE);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(SharedPreferencesManager.isUserLoged(app));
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
}
