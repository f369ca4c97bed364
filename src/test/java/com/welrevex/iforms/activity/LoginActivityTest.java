/*
 * Exercises the login screen against servidor. A correct password stores the session and the
 * employee id and leads to MainActivity and its drawer menu. A wrong one shows the server's own
 * message and clears the password, and blank fields fail before any request. With no network, only
 * the credentials saved in SharedPreferencesManager let the user in. In forgot-password mode the
 * login button sends a recovery request and then gets back its normal label.
 */
package com.welrevex.iforms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.welrevex.iforms.PruebaApp;
import com.welrevex.iforms.R;
import com.welrevex.iforms.model.ItemNavdraw;
import com.welrevex.iforms.util.SharedPreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends PruebaApp {

    private LoginActivity abrirLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void ingresar(LoginActivity login, String usuario, String clave) {
        ((EditText) login.findViewById(R.id.login_usuario)).setText(usuario);
        ((EditText) login.findViewById(R.id.login_pass)).setText(clave);
        login.findViewById(R.id.login_btn_ingresar).performClick();
    }

    @Test
    public void loginCorrectoAbreElInicioConElMenu() throws Exception {
        LoginActivity login = abrirLogin();
        ingresar(login, "jperez", "clave123");
        // Success is detected either by a started activity or by the login screen finishing.
        esperar(() -> shadowOf(login).getNextStartedActivity() != null || login.isFinishing());
        assertTrue(SharedPreferencesManager.isUserLoged(app));
        // Employee id 10 is stored as a result of the login.
        assertEquals(10, SharedPreferencesManager.getEmpleadoId(app));
        assertEquals(1, servidor.recibidos("login").size());

        MainActivity main = abrirMain();
        ListView menu = main.findViewById(R.id.lista_drawer);
        // The drawer order is fixed; index 3, the logout entry, is the position MainActivityTest
        // clicks.
        String[] esperado = {"Inicio", "Reportar", "Versión 1.0.53", "Cerrar sesión"};
        assertEquals(esperado.length, menu.getAdapter().getCount());
        for (int i = 0; i < esperado.length; i++)
            assertEquals(esperado[i], ((ItemNavdraw) menu.getAdapter().getItem(i)).getDescripcion());
    }

    @Test
    public void claveIncorrectaMuestraElMensajeDelServidorYBorraLaClave() throws Exception {
        LoginActivity login = abrirLogin();
        ingresar(login, "jperez", "otra");
        esperar(() -> ultimoDialogo() != null);
        AlertDialog dialogo = ultimoDialogo();
        // The dialog shows the text returned by the server, not a local string resource.
        assertEquals("Usuario o contraseña incorrectos", mensaje(dialogo));
        pulsar(dialogo, DialogInterface.BUTTON_POSITIVE);
        // Accepting the error empties the password field.
        assertEquals("", ((EditText) login.findViewById(R.id.login_pass)).getText().toString());
        assertFalse(SharedPreferencesManager.isUserLoged(app));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void camposVaciosMuestranSuError() {
        LoginActivity login = abrirLogin();
        // A user name made of one space counts as blank.
        ingresar(login, " ", "x");
        assertEquals(texto(R.string.login_error_usuario), mensaje(ultimoDialogo()));
        ingresar(login, "jperez", "");
        assertEquals(texto(R.string.login_error_password), mensaje(ultimoDialogo()));
        assertTrue(servidor.recibidos("login").isEmpty());
    }

    @Test
    public void sinRedEntraSoloConElUsuarioGuardado() {
        // Offline, these stored credentials are the only thing the typed ones can be checked
        // against.
        SharedPreferencesManager.setUser(app, "jperez");
        SharedPreferencesManager.setPass(app, "clave123");
        sinRed();
        LoginActivity login = abrirLogin();
        // Offline with a wrong password, the screen reports the network failure and starts
        // nothing.
        ingresar(login, "jperez", "mal");
        assertEquals(texto(R.string.network_conection_failed), mensaje(ultimoDialogo()));
        assertNull(shadowOf(login).getNextStartedActivity());

        // Offline with the stored password, MainActivity starts at once and the session is marked
        // logged in, with no login request sent.
        ingresar(login, "jperez", "clave123");
        Intent siguiente = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), siguiente.getComponent().getClassName());
        assertTrue(SharedPreferencesManager.isUserLoged(app));
        assertTrue(servidor.recibidos("login").isEmpty());
    }

    @Test
    public void recuperarClaveEnviaElPedidoYVuelveAlLogin() throws Exception {
        LoginActivity login = abrirLogin();
        login.findViewById(R.id.login_btn_olvide_contrasenia).performClick();
        // After switching to recovery mode and advancing 1000 ms, the login button shows the
        // request-password label.
        avanzar(1000);
        assertEquals(texto(R.string.login_btn_solicitar_contrasenia),
                ((android.widget.Button) login.findViewById(R.id.login_btn_ingresar)).getText().toString());

        login.findViewById(R.id.login_btn_ingresar).performClick();
        // In recovery mode an empty user name gets the same error as at login.
        assertEquals(texto(R.string.login_error_usuario), mensaje(ultimoDialogo()));

        ((EditText) login.findViewById(R.id.login_usuario)).setText("mgomez");
        login.findViewById(R.id.login_btn_ingresar).performClick();
        // The wait ends only when one recovery request has arrived and the confirmation dialog is
        // showing.
        esperar(() -> servidor.recibidos("recupero").size() == 1 && mensaje(ultimoDialogo()).equals(texto(R.string.login_recuperar_contrasenia_respuesta)));
        assertEquals("mgomez", servidor.recibidos("recupero").get(0).get("Username").getAsString());
        // After the request the button is back to the normal login label.
        assertEquals(texto(R.string.ingresar), ((android.widget.Button) login.findViewById(R.id.login_btn_ingresar)).getText().toString());
    }
}
