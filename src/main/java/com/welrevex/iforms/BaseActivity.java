package com.welrevex.iforms;

import android.graphics.Typeface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.squareup.picasso.Picasso;
import com.welrevex.iforms.database.DatabaseHelper;

/**
 * Base of the app's screens: builds the views in injectViews after super.onCreate and gives
 * access to the database and the fonts.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private static boolean picassoConfigurado = false;
    private DatabaseHelper databaseHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Picasso is set up once, with the application context.
        if (!picassoConfigurado) {
            try {
                Picasso.setSingletonInstance(new Picasso.Builder(getApplicationContext()).build());
            } catch (IllegalStateException e) {
                // Already set up.
            }
            picassoConfigurado = true;
        }
        injectViews(savedInstanceState);
    }

    public abstract void injectViews(Bundle savedInstanceState);

    /**
     * The helper is obtained once and released in onDestroy. It is also used from other threads.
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
