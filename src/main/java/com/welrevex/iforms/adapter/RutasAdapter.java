/*
 * Lists route days, each row showing its description and a visited/total count of branches that is
 * queried from the database when the row is drawn. Tapping a row saves its position in shared
 * preferences and grows its hidden panel to nearly screen height. When that animation ends, the
 * row stores the day's date and title, scrolls, and switches MainActivity to the route detail
 * option. If the list is drawn again while preferences mark the saved position as maximized, that
 * row's panel starts at full height, shrinks back, and the flag is cleared.
 */
package com.welrevex.iforms.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrevex.iforms.R;
import com.welrevex.iforms.activity.MainActivity;
import com.welrevex.iforms.database.dao.RelevamientoDAO;
import com.welrevex.iforms.database.dao.RutaDAO;
import com.welrevex.iforms.database.model.Ruta;
import com.welrevex.iforms.model.ItemRutas;
import com.welrevex.iforms.util.SharedPreferencesManager;

import java.util.ArrayList;

public class RutasAdapter extends BaseAdapter {

    private final MainActivity activity;
    private final ListView listView;
    private final ArrayList<ItemRutas> list;
    /**
     * Hold the most recent expand and collapse animations; each is replaced whenever a new one is
     * started.
     */
    private Animation animMin, animMax;
    /**
     * Duration in milliseconds of both panel animations and of the scroll run after expanding.
     */
    public static final int DELAY_ANIMACION = 500;

    public RutasAdapter(MainActivity activity, ArrayList<ItemRutas> list, ListView view) {
        this.activity = activity;
        this.list = list;
        this.listView = view;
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

    public View getView(final int pos, View convert, final ViewGroup parent) {
        View view = convert;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_rutas, parent, false);
        }
        ItemRutas item = list.get(pos);
        TextView descrip, total;
        descrip = view.findViewById(R.id.item_rutas_descrip);
        total = view.findViewById(R.id.item_rutas_total);
        RelativeLayout layoutInferior = view.findViewById(R.id.item_rutas_hide);
        descrip.setText(item.getDescripcion());
        descrip.setTypeface(activity.getFontRegular());
        // Runs the route and survey queries for this date on every bind, including each time a
        // recycled view is rebound.
        total.setText(getTotalByDate(list.get(pos).getFecha()));
        // Collapse the previously expanded item when returning to the list
        if (SharedPreferencesManager.isMaximizado(activity) && SharedPreferencesManager.getNumeroOblea(activity) == pos) {
            // Sets the panel to full height first, so the collapse begins from the expanded size
            // before its first frame.
            layoutInferior.getLayoutParams().height = altoOblea();
            listView.smoothScrollToPositionFromTop(pos, 2);
            listView.invalidateViews();
            animMin = new Animacion(view.findViewById(R.id.item_rutas_hide), false);
            view.findViewById(R.id.item_rutas_hide).startAnimation(animMin);
            listView.invalidateViews();
            // Clearing the flag stops the collapse from replaying on later redraws of the same
            // row.
            SharedPreferencesManager.setMaximizado(activity, false);
        }
        // Replacing the listener on each bind keeps a recycled view tied to its current position,
        // which the click handler captures.
        view.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                SharedPreferencesManager.setNumeroOblea(activity, pos);
                animMax = new Animacion(v.findViewById(R.id.item_rutas_hide), true);
                animMax.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The date and title are saved only after the expand finishes, just before
                        // the activity switches to the detail option.
                        SharedPreferencesManager.setDiaRuta(activity, list.get(pos).getFecha());
                        SharedPreferencesManager.setDiaRutaTitulo(activity, list.get(pos).getDescripcion());
                        listView.smoothScrollToPositionFromTop(pos, 0, DELAY_ANIMACION);
                        activity.setOpcionSeleccionada(MainActivity.DETALLE_RUTAS);
                        activity.animationEndTimer();
                    }
                });
                v.findViewById(R.id.item_rutas_hide).startAnimation(animMax);
                listView.invalidateViews();
            }
        });
        return view;
    }

    /**
     * Animates a panel's height between 0 and altoOblea(). For a target of 1730 px at interpolated
     * time 0.25, expanding gives 432 and collapsing gives 1730 - 432 = 1298.
     */
    private class Animacion extends Animation {
        final int targetHeight;
        final View view;
        final boolean expand;

        Animacion(View v, boolean expand) {
            this.view = v;
            targetHeight = altoOblea();
            this.expand = expand;
            setDuration(DELAY_ANIMACION);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            if (expand) {
                view.getLayoutParams().height = (int) (targetHeight * interpolatedTime);
            } else {
                view.getLayoutParams().height = targetHeight - (int) (targetHeight * interpolatedTime);
            }
            // Changing LayoutParams alone does not resize the view; requestLayout makes the new
            // height take effect on each frame.
            view.requestLayout();
        }

        @Override
        public boolean willChangeBounds() {
            // Declares that this animation changes the view's bounds rather than only drawing the
            // view transformed.
            return true;
        }
    }

    // Height of the expanded panel: screen height minus a fixed margin
    private int altoOblea() {
        // The height goes from pixels to dp using xdpi and back to pixels using the density. With
        // 1920 px, xdpi 480 and density 3, 1920 / (480 / 160) = 640 dp, and 640 * 3 = 1920 px;
        // minus 190 this gives 1730. When xdpi differs from the density, the round trip does not
        // return the original pixel count.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int dpHeight = pxToDp(height);
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpHeight, activity.getResources().getDisplayMetrics()) - 180 - 10;
    }

    private int pxToDp(int px) {

        // DENSITY_DEFAULT is 160, so xdpi / 160 is the horizontal pixels per dp; Math.round on the
        // float quotient gives the nearest whole dp.
        return Math.round(px / (activity.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    private String getTotalByDate(String fecha) {
        long total = 0,
                visitados = 0;
        // Only routes with a positive branch id count. For three routes on the day, one with id 0
        // and one of the other two with surveys, the result is 1/2; a day with no routes gives
        // 0/0.
        for (Ruta r : RutaDAO.queryforDia(activity.getHelper(), fecha)) {
            if (r.getSucursalId() > 0) {
                // Stores the survey count for this employee, branch and date on the route object;
                // any count above zero marks the branch as visited.
                r.setCantidadRelevados(RelevamientoDAO.getVisitado(activity.getHelper(), SharedPreferencesManager.getEmpleadoId(activity), r.getSucursalId(), r.getFecha()));
                if (r.getCantidadRelevados() > 0)
                    visitados++;
                total++;
            }

        }
        return String.valueOf(visitados) + "/" + String.valueOf(total);
    }
}
