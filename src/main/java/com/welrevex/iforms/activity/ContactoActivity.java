/*
 * Hosts ContactoFragment full screen with the action bar hidden, and closes itself when a service
 * response reaches serviceResponse.
 */
package com.welrevex.iforms.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.welrevex.iforms.BaseActivity;
import com.welrevex.iforms.R;
import com.welrevex.iforms.fragment.ContactoFragment;

public class ContactoActivity extends BaseActivity {
    @Override
    public void injectViews(Bundle savedInstanceState) {



        setContentView(R.layout.activity_contacto);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = new ContactoFragment();
        // The fragment replaces whatever fills fragment_container, so only one copy is shown.
        fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit();

    }



    /**
     * The response object itself is not used; any call simply closes the screen.
     */
    public void serviceResponse(Object object) {
        finish();
    }
}
