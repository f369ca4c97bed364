/*
 * Checks where the splash screen sends the user. With no saved user it goes to the login screen. A
 * saved user is revalidated once against servidor and goes to MainActivity, and saved credentials
 * that the server refuses lead back to the login screen with the session cleared.
 */
package com.welrevex.iforms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welrevex.iforms.PruebaApp;
import com.welrevex.iforms.R;
import com.welrevex.iforms.util.SharedPreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashNobisActivityTest extends PruebaApp {

    private Intent arrancar() throws Exception {
        // Grants location and camera permissions, starts the splash screen and returns the first
        // activity it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        SplashNobisActivity splash = Robolectric.buildActivity(SplashNobisActivity.class).setup().get();
        esperar(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void sinUsuarioGuardadoAbreElLogin() throws Exception {
        Intent siguiente = arrancar();
        assertEquals(LoginActivity.class.getName(), siguiente.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, siguiente).setup().get();
        assertNotNull((EditText) login.findViewById(R.id.login_usuario));
        assertNotNull((EditText) login.findViewById(R.id.login_pass));
        assertEquals("Ingresar", ((Button) login.findViewById(R.id.login_btn_ingresar)).getText().toString());
        // The version label has no space between the word and the number, unlike the drawer entry.
        assertEquals("Versión1.0.53", ((TextView) login.findViewById(R.id.login_version)).getText().toString());
    }

    @Test
    public void usuarioGuardadoSeRevalidaYEntra() throws Exception {
        usuarioLogueado("jperez", "clave123", 10);
        assertEquals(MainActivity.class.getName(), arrancar().getComponent().getClassName());
        // Revalidation makes exactly one login request.
        assertEquals(1, servidor.recibidos("login").size());
    }

    @Test
    public void usuarioGuardadoRechazadoVuelveAlLogin() throws Exception {
        // The stored password is one that servidor refuses.
        usuarioLogueado("jperez", "vieja", 10);
        assertEquals(LoginActivity.class.getName(), arrancar().getComponent().getClassName());
        // A refused revalidation also clears the logged-in flag.
        assertFalse(SharedPreferencesManager.isUserLoged(app));
    }
}
