/*
 * Decides where the app starts. injectViews shows a full-screen background image, then asks for
 * location and camera permissions if any one of them is missing. continuar runs either directly or
 * from the permission callback, whatever the user chose. With a stored user name flagged as logged
 * in, it starts GetLogin, whose answer comes back through serviceResponse. Otherwise, or when that
 * answer rejects the login, abrir moves to the login screen and closes this one.
 */
package com.welrevex.iforms.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.welrevex.iforms.BaseActivity;
import com.welrevex.iforms.R;
import com.welrevex.iforms.service.GetLogin;
import com.welrevex.iforms.service.model.BaseHttpResponse;
import com.welrevex.iforms.util.SharedPreferencesManager;

/**
 * Start screen: asks for the permissions that the app uses and, with a stored, logged-in user,
 * checks the credentials again before entering. Otherwise it opens the login.
 */
public class SplashNobisActivity extends BaseActivity {
    private static final int PETICION_PERMISOS = 1;
    private static final String[] PERMISOS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA};

    @Override
    public void injectViews(Bundle savedInstanceState) {
        ImageView fondo = new ImageView(this);
        fondo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        fondo.setImageResource(R.drawable.splash_fondo);
        setContentView(fondo);

        // One missing permission is enough to ask for all three again in a single request; the
        // return leaves continuar to onRequestPermissionsResult.
        for (String permiso : PERMISOS) {
            if (ContextCompat.checkSelfPermission(this, permiso) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISOS, PETICION_PERMISOS);
                return;
            }
        }
        continuar();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Continues whether or not the permissions were granted, and without checking requestCode.
        continuar();
    }

    private void continuar() {
        String usuario = SharedPreferencesManager.getUser(this);
        // An empty stored name and a cleared logged-in flag both lead to the login screen.
        if (usuario.length() > 0 && SharedPreferencesManager.isUserLoged(this)) {
            new GetLogin(this, false, usuario, SharedPreferencesManager.getPass(this)).execute();
        } else {
            abrir(LoginActivity.class);
        }
    }

    /**
     * GetLogin's answer: with no answer (no network) the user already logged in enters.
     */
    public void serviceResponse(Object object) {
        BaseHttpResponse response = (BaseHttpResponse) object;
        // Example: a null response with the flag still set opens MainActivity. A response with
        // Code 3 clears the flag and opens login, so the next start also goes straight to login
        // through continuar.
        if ((response == null && SharedPreferencesManager.isUserLoged(this))
                || (response != null && response.getCode() == 0)) {
            abrir(MainActivity.class);
        } else {
            SharedPreferencesManager.setUserLoged(this, false);
            abrir(LoginActivity.class);
        }
    }

    private void abrir(Class<?> pantalla) {
        startActivity(new Intent(this, pantalla));
        overridePendingTransition(R.anim.open_next, R.anim.close_main);
        // finish removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }
}
