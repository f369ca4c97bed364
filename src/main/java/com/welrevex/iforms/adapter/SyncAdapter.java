/*
 * Lists sync entries, one row per ItemSync, showing a date, an optional chain, a branch and a
 * status icon. getView binds each row and resets any state a recycled view carries over. On a
 * synchronized relevamiento row, a long press opens a yes/no dialog. Choosing yes loads that
 * Relevamiento through RelevamientoDAO, marks it unsynchronized, saves it and asks the owning
 * SincronizarFragment to rebuild its list. A pending row swaps its icon for a progress bar while
 * SharedPreferencesManager reports a sync in progress.
 */
package com.welrevex.iforms.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welrevex.iforms.BaseActivity;
import com.welrevex.iforms.R;
import com.welrevex.iforms.database.dao.RelevamientoDAO;
import com.welrevex.iforms.database.model.Relevamiento;
import com.welrevex.iforms.fragment.SincronizarFragment;
import com.welrevex.iforms.model.ItemSync;
import com.welrevex.iforms.util.DialogManager;
import com.welrevex.iforms.util.SharedPreferencesManager;

import java.util.ArrayList;

public class SyncAdapter extends BaseAdapter {

    private final BaseActivity activity;
    private final ArrayList<ItemSync> list;
    private final SincronizarFragment fragment;

    public SyncAdapter(BaseActivity activity, SincronizarFragment fragment, ArrayList<ItemSync> list) {
        this.activity = activity;
        this.list = list;
        this.fragment = fragment;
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
        // Every position reports id 0, so the id does not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A row is inflated only when no recycled view is given; a reused view keeps its old
        // contents until the steps below overwrite them.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (vi != null) {
                convertView = vi.inflate(R.layout.item_sincronizar, parent, false);
            }
        }

        final ItemSync item = list.get(position);

        LinearLayout linearLayout = convertView.findViewById(R.id.item_sync_container);
        TextView fecha = convertView.findViewById(R.id.item_sync_fecha);
        TextView cadena = convertView.findViewById(R.id.item_sync_cadena);
        TextView sucursal = convertView.findViewById(R.id.item_sync_sucursal);
        ImageView icono = convertView.findViewById(R.id.item_sync_icono);
        // The progress bar is hidden and the icon shown on every bind, because a recycled view may
        // come from a row that was showing the progress bar during a sync.
        convertView.findViewById(R.id.item_sync_progressbar).setVisibility(View.GONE);
        icono.setVisibility(View.VISIBLE);

        fecha.setText(item.getFecha());
        // The chain line is hidden when the value is null or only whitespace; for example "  "
        // trims to length 0 and hides the view.
        if (item.getCadena() != null && item.getCadena().trim().length() > 0) {
            cadena.setVisibility(View.VISIBLE);
            cadena.setText(item.getCadena());
        } else {
            cadena.setVisibility(View.GONE);
        }
        sucursal.setText(item.getSucursal());

        // La vista puede venir reciclada con el listener de otro item
        convertView.setOnLongClickListener(null);

        // Only synchronized relevamiento rows get a long-press action; other synchronized rows
        // show just the ok icon.
        if (item.isSincronizado()) {
            icono.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.iforms_sync_icon_ok));

            if (item.isRelevamiento()) {
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        DialogManager.showDialog(activity, null, "", activity.getString(R.string.relevamiento_cambiar_no_sincronizado), activity.getString(R.string.si), activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button acts. The item id is looked up again in
                                // the database, and if no row matches, nothing changes and the
                                // list is not refreshed.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    Relevamiento relevamiento = RelevamientoDAO.getForId(activity.getHelper(), item.getId());
                                    if (relevamiento != null) {
                                        relevamiento.setSincronizado(false);
                                        RelevamientoDAO.update(activity.getHelper(), relevamiento);
                                        fragment.mostrarListado();
                                    }
                                }
                            }
                        });

                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
            }
        } else {
            icono.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.iforms_sync_icon_atencion));

            // The progress bar replaces the attention icon only for pending rows, and only while
            // the shared preference says a sync is running.
            if (SharedPreferencesManager.isSincronizacionEjecutandose(activity)) {
                convertView.findViewById(R.id.item_sync_progressbar).setVisibility(View.VISIBLE);
                icono.setVisibility(View.GONE);
            }
        }

        // Even positions (0, 2, 4…) use the backgroung_item colour and odd positions use white,
        // giving alternating row stripes.
        if (position % 2 == 0) {
            linearLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.backgroung_item));
        } else {
            linearLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.blanco));
        }
        return convertView;
    }
}
