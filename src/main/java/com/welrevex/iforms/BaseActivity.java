package com.welrevex.iforms;

import android.graphics.Typeface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.squareup.picasso.Picasso;
import com.welrevex.iforms.database.DatabaseHelper;

/**
 * Base de las pantallas de la app: arma las vistas en injectViews despues de super.onCreate y da
 * acceso a la base de datos y a las fuentes.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private static boolean picassoConfigurado = false;
    private DatabaseHelper databaseHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Picasso se configura una sola vez, con el contexto de la aplicacion.
        if (!picassoConfigurado) {
            try {
                Picasso.setSingletonInstance(new Picasso.Builder(getApplicationContext()).build());
            } catch (IllegalStateException e) {
                // Ya estaba configurado.
            }
            picassoConfigurado = true;
        }
        injectViews(savedInstanceState);
    }

    public abstract void injectViews(Bundle savedInstanceState);

    /**
     * El helper se pide una sola vez y se libera en onDestroy. Se usa tambien desde otros hilos.
     */
    public synchronized DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        synchronized (this) {
            if (databaseHelper != null) {
                OpenHelperManager.releaseHelper();
                databaseHelper = null;
            }
        }
    }

    public Typeface getFontRegular() {
        return Typeface.DEFAULT;
    }

    public Typeface getFontBold() {
        return Typeface.DEFAULT_BOLD;
    }
}
