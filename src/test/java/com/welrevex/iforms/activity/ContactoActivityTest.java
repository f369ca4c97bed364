/*
 * Checks the contact form that opens from the login screen's request-access button. Valid input is
 * posted to servidor under "contacto", and accepting the confirmation dialog closes the screen.
 * Invalid input shows one error dialog per field and sends nothing.
 */
package com.welrevex.iforms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.welrevex.iforms.PruebaApp;
import com.welrevex.iforms.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ContactoActivityTest extends PruebaApp {

    /**
     * Fills all four fields and presses send in one step, so each call submits the whole form
     * again.
     */
    private void completar(ContactoActivity contacto, String nombre, String email, String empresa, String mensaje) {
        ((EditText) contacto.findViewById(R.id.contacto_nombre)).setText(nombre);
        ((EditText) contacto.findViewById(R.id.contacto_email)).setText(email);
        ((EditText) contacto.findViewById(R.id.contacto_empresa)).setText(empresa);
        ((EditText) contacto.findViewById(R.id.contacto_mensaje)).setText(mensaje);
        contacto.findViewById(R.id.contacto_btn_enviar).performClick();
    }

    @Test
    public void solicitudDeAccesoSeEnviaYCierraLaPantalla() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_btn_solicitar_acceso).performClick();
        // The clock is advanced 1000 ms before the started activity can be read.
        avanzar(1000);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(ContactoActivity.class.getName(), intent.getComponent().getClassName());

        ContactoActivity contacto = Robolectric.buildActivity(ContactoActivity.class, intent).setup().get();
        completar(contacto, "Ana Ruiz", "ana@empresa.com", "Empresa SA", "Quiero acceso");
        esperar(() -> ultimoDialogo() != null);
        assertEquals(texto(R.string.contacto_enviado_ok), mensaje(ultimoDialogo()));
        // The posted JSON carries the email under the key "Email".
        assertEquals("ana@empresa.com", servidor.recibidos("contacto").get(0).get("Email").getAsString());
        // The screen finishes only after the success dialog is accepted.
        pulsar(ultimoDialogo(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(contacto.isFinishing());
    }

    @Test
    public void camposInvalidosMuestranSuError() {
        ContactoActivity contacto = Robolectric.buildActivity(ContactoActivity.class).setup().get();
        // An empty name is reported before any other field is checked.
        completar(contacto, "", "ana@empresa.com", "Empresa SA", "Hola");
        assertEquals(texto(R.string.contacto_error_nombre), mensaje(ultimoDialogo()));
        // A message made of a single space counts as empty.
        completar(contacto, "Ana", "ana@empresa.com", "Empresa SA", " ");
        assertEquals(texto(R.string.contacto_error_mensaje), mensaje(ultimoDialogo()));
        // A value with no @ fails the format check rather than the empty check.
        completar(contacto, "Ana", "ana-empresa", "Empresa SA", "Hola");
        assertEquals(texto(R.string.contacto_error_email_formato), mensaje(ultimoDialogo()));
        // None of the three rejected submissions reached servidor.
        assertTrue(servidor.recibidos("contacto").isEmpty());
    }
}
