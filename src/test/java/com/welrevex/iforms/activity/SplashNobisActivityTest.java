package com.welrevex.iforms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welrevex.iforms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashNobisActivityTest {

    @Test
    public void sinUsuarioGuardadoAbreElLogin() {
        ActivityController<SplashNobisActivity> splash = Robolectric.buildActivity(SplashNobisActivity.class).setup();
        splash.get().onRequestPermissionsResult(1, new String[0], new int[0]);
        Intent siguiente = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), siguiente.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, siguiente).setup().get();
        assertNotNull(login.findViewById(R.id.login_usuario));
        assertNotNull((EditText) login.findViewById(R.id.login_pass));
        assertEquals("Ingresar", ((Button) login.findViewById(R.id.login_btn_ingresar)).getText().toString());
        assertEquals("Versión1.0.53", ((TextView) login.findViewById(R.id.login_version)).getText().toString());
    }
}
