/*
 * Searchable list of branches whose rows show the chain and branch name plus the address. The list
 * given to the constructor is kept as listOriginal and never replaced, while list holds what is
 * shown. ItemFilter rebuilds list from listOriginal on each query, and notifyDataSetChanged
 * redraws the rows, so widening a search brings items back.
 */
package com.welrevex.iforms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.welrevex.iforms.BaseActivity;
import com.welrevex.iforms.R;
import com.welrevex.iforms.model.ItemSucursales;

import java.util.ArrayList;

public class SucursalesAdapter extends BaseAdapter implements Filterable {

    private final BaseActivity activity;
    /**
     * Every query filters this full list, never the current result.
     */
    private final ArrayList<ItemSucursales> listOriginal;
    /**
     * Starts as the same object as listOriginal and is replaced by each filter result.
     */
    private ArrayList<ItemSucursales> list;
    private final ItemFilter filter = new ItemFilter();

    public SucursalesAdapter(BaseActivity activity, ArrayList<ItemSucursales> list) {
        this.activity = activity;
        this.listOriginal = list;
        this.list = listOriginal;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater
                    .inflate(R.layout.item_sucursales, parent, false);
        }
        ItemSucursales itemSucursal = list.get(position);
        TextView textNombre = view
                .findViewById(R.id.item_sucursal_cadena);
        TextView textDireccion = view
                .findViewById(R.id.item_sucursal_direccion);

        // A chain that is null or blank is left out, giving just the trimmed branch name;
        // otherwise the row reads "Chain - Branch".
        if(itemSucursal.getCadena() != null && itemSucursal.getCadena().trim().length() > 0)
            textNombre.setText(itemSucursal.getCadena().trim() + " - " + itemSucursal.getSucursal().trim());
        else
            textNombre.setText(itemSucursal.getSucursal().trim());
        textDireccion.setText(itemSucursal.getDireccion());
        return view;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Matching is a case-insensitive substring test against chain, branch and address,
            // with null fields read as empty. An empty query matches every item, because every
            // string contains the empty string. This runs on the Filter's worker thread, so it
            // only reads listOriginal and builds a new list.
            String busqueda = constraint.toString().toLowerCase();

            FilterResults result = new FilterResults();

            ArrayList<ItemSucursales> lista = new ArrayList<>();

            for (ItemSucursales itemSucursales : listOriginal){
                String cadena = itemSucursales.getCadena() != null ? itemSucursales.getCadena() : "";
                String sucursal = itemSucursales.getSucursal() != null ? itemSucursales.getSucursal() : "";
                String direccion = itemSucursales.getDireccion() != null ? itemSucursales.getDireccion() : "";

                if (cadena.toLowerCase().contains(busqueda) ||
                        sucursal.toLowerCase().contains(busqueda) ||
                        direccion.toLowerCase().contains(busqueda))
                    lista.add(itemSucursales);
            }

            result.values = lista;
            result.count = lista.size();
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Runs on the UI thread; swapping the reference and then notifying makes getCount and
            // getView use the new results.
            list = (ArrayList<ItemSucursales>) results.values;
            notifyDataSetChanged();
        }

    }
}
