/*
 * Lets the user pick one stored branch, shown with its chain's name, and filter the list by typed
 * text. A tap stores the branch id and a display label through SharedPreferencesManager and ends
 * with RESULT_OK. Back ends with RESULT_CANCELED and stores nothing.
 */
package com.welrevex.iforms.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.welrevex.iforms.BaseActivity;
import com.welrevex.iforms.R;
import com.welrevex.iforms.adapter.SucursalesAdapter;
import com.welrevex.iforms.database.dao.CadenaDAO;
import com.welrevex.iforms.database.dao.SucursalDAO;
import com.welrevex.iforms.database.model.Cadena;
import com.welrevex.iforms.database.model.Sucursal;
import com.welrevex.iforms.model.ItemSucursales;
import com.welrevex.iforms.util.SharedPreferencesManager;

import java.util.ArrayList;

/**
 * Picker of the branch being entered. Stores the chosen one and returns RESULT_OK.
 */
public class SucursalesPopUp extends BaseActivity implements AdapterView.OnItemClickListener {
    private SucursalesAdapter adapter;

    @Override
    public void injectViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sucursales_popup);

        ArrayList<ItemSucursales> items = new ArrayList<>();
        // One CadenaDAO lookup per branch. A branch whose chain is not stored gets a null chain
        // name, which onItemClick later turns into an empty string.
        for (Sucursal sucursal : SucursalDAO.getAll(getHelper())) {
            Cadena cadena = CadenaDAO.getForId(getHelper(), sucursal.getCadenaId());
            items.add(new ItemSucursales(sucursal.getId(), cadena != null ? cadena.getNombre() : null,
                    sucursal.getNombre(), sucursal.getDireccion()));
        }
        adapter = new SucursalesAdapter(this, items);
        ListView lista = findViewById(R.id.sucursales_popup_lista);
        lista.setAdapter(adapter);
        lista.setOnItemClickListener(this);

        EditText buscar = findViewById(R.id.sucursales_popup_buscar);
        buscar.setTypeface(getFontRegular());
        buscar.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Each edit reapplies the adapter's filter with the whole current text, not just the
            // changed characters.
            public void afterTextChanged(Editable s) {
                adapter.getFilter().filter(s.toString());
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ItemSucursales item = (ItemSucursales) adapter.getItem(position);
        String nombreCadena = item.getCadena() != null ? item.getCadena() : "";
        SharedPreferencesManager.setSucursalID(this, item.getSucursalId());
        // Example: chain " norte " and branch "Plaza 5 " give "NORTE - Plaza 5". Only the chain is
        // upper-cased. With a null chain the label starts with " - ".
        SharedPreferencesManager.setSucursal(this, nombreCadena.trim().toUpperCase() + " - " + item.getSucursal().trim());
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
