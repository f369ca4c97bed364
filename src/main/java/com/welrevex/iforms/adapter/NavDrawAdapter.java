/*
 * Builds the navigation drawer rows from ItemNavdraw entries, showing each description and styling
 * the row that matches the activity's selected menu index with selected colours, a marker and a
 * bold font. The selection lives in MainActivity and is read on every getView, so the list must be
 * redrawn after it changes for the highlight to move.
 */
package com.welrevex.iforms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welrevex.iforms.R;
import com.welrevex.iforms.activity.MainActivity;
import com.welrevex.iforms.model.ItemNavdraw;

import java.util.ArrayList;

public class NavDrawAdapter extends BaseAdapter {

    private final MainActivity activity;
    private final ArrayList<ItemNavdraw> list;

    public NavDrawAdapter(MainActivity activity, ArrayList<ItemNavdraw> list) {
        this.activity = activity;
        this.list = list;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int pos) {
        return list.get(pos);
    }

    public long getItemId(int pos) {
        // Every row reports id 0; the highlight is matched by position, not by id.
        return 0;
    }

    public View getView(int pos, View viewCon, ViewGroup contenedor) {
        final View view = viewCon == null ? ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.item_navdraw, contenedor, false) : viewCon;

        final ItemNavdraw item = list.get(pos);

        TextView linea1 = view.findViewById(R.id.item_navdraw_descripcion_linea1);
        linea1.setText(item.getDescripcion());

        // The else branch resets every property the selected branch sets, so a recycled view that
        // was once highlighted is restored when it is reused for another position.
        if (pos == activity.getItemMenuSeleccionado()) {
            linea1.setBackgroundColor(ContextCompat.getColor(activity, R.color.menu_back_btn_select));
            linea1.setTextColor(ContextCompat.getColor(activity, R.color.menu_text_btn_select));
            view.findViewById(R.id.item_navdraw_selected).setBackgroundResource(R.color.menu_text_btn_select);
            linea1.setTypeface(activity.getFontBold());
        } else {
            linea1.setBackgroundColor(ContextCompat.getColor(activity, R.color.menu_back_btn));
            linea1.setTextColor(ContextCompat.getColor(activity, R.color.menu_text_btn));
            view.findViewById(R.id.item_navdraw_selected).setBackgroundResource(R.color.menu_back_btn);
            linea1.setTypeface(activity.getFontRegular());
        }
        view.invalidate();
        return view;
    }
}
