/*
 * Renders notifications in a list, one row per Notificacion, choosing an alert or notice icon and
 * background by type and showing the message and its date. While a row is built, its expiry date
 * is parsed and, if it falls before the moment the adapter was created, the notification is
 * deleted through NotificacionDAO. The item stays in the list held here, so the row is still drawn
 * during that pass.
 */
package com.welrevex.iforms.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welrevex.iforms.BaseActivity;
import com.welrevex.iforms.R;
import com.welrevex.iforms.database.dao.NotificacionDAO;
import com.welrevex.iforms.database.model.Notificacion;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class AvisosAdapter extends BaseAdapter {

    private final BaseActivity activity;
    private final List<Notificacion> list;
    /**
     * Captured once when the adapter is built, so every expiry check compares against that moment
     * rather than the time each row is drawn.
     */
    private final GregorianCalendar calendarFechaActual = new GregorianCalendar();

    public AvisosAdapter(BaseActivity activity, List<Notificacion> lista) {
        this.activity = activity;
        this.list = lista;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int pos) {
        return list.get(pos);
    }

    public long getItemId(int pos) {
        return 0;
    }

    public View getView(int pos, View viewCon, ViewGroup parent) {
        // Reuses the recycled row when the list passes one; only a null view inflates item_avisos,
        // and it is not attached to the parent here.
        final View view = viewCon == null ? ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.item_avisos, parent, false) : viewCon;
        final Notificacion item = list.get(pos);

        ImageView icono = view.findViewById(R.id.item_avisos_icono);
        FrameLayout contenedorview = view.findViewById(R.id.item_avisos_contenedor_icono);

        TextView mensaje = view.findViewById(R.id.item_avisos_msg);
        TextView subtitulo = view.findViewById(R.id.item_avisos_fecha);
        // Type 2 gets the alert icon and colour, and any other type value gets the notice style.
        // Both branches set the icon and the background, so a recycled row never keeps the
        // previous item's look.
        if (item.getTipo() == 2) {
            icono.setBackgroundResource(R.drawable.iforms_avisos_icon_alerta);
            contenedorview.setBackgroundColor(ContextCompat.getColor(activity, R.color.alerta_alerta_background));
        } else {
            icono.setBackgroundResource(R.drawable.iforms_avisos_icon_avisos);
            contenedorview.setBackgroundColor(ContextCompat.getColor(activity, R.color.alerta_aviso_background));
        }
        mensaje.setText(item.getMensaje());
        subtitulo.setText(item.getFecha());
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", activity.getResources().getConfiguration().locale);
        GregorianCalendar calendarFecha = new GregorianCalendar();
        try {
            // Expired notifications are removed from the database
            Date fechaCaduca = dateFormat.parse(item.getFechaCaduca());
            calendarFecha.setTime(fechaCaduca);
            if (calendarFecha.getTimeInMillis() < calendarFechaActual.getTimeInMillis()) {
                NotificacionDAO.delete(activity.getHelper(), item);
            }
        } catch (Exception e) {
            Log.e("CAST FECHA", e.toString());
        }
        return view;
    }
}
