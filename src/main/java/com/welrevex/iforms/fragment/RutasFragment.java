/*
 * Lists each distinct route day as a label made of the upper-cased weekday name and the date text
 * without its last slash-separated part. The weekday comes from the route's timestamp, in the
 * resource locale, while the number comes from its fecha string. The adapter is wrapped for
 * swipe-to-dismiss and a bottom swing-in animation before being set on the list.
 */
package com.welrevex.iforms.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissAdapter;
import com.welrevex.iforms.R;
import com.welrevex.iforms.activity.MainActivity;
import com.welrevex.iforms.adapter.RutasAdapter;
import com.welrevex.iforms.database.dao.RutaDAO;
import com.welrevex.iforms.database.model.Ruta;
import com.welrevex.iforms.model.ItemRutas;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class RutasFragment extends Fragment implements View.OnClickListener {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_rutas, container, false);
		MainActivity act = (MainActivity) getActivity();

		TextView header = root.findViewById(R.id.rutas_header);
		ListView listView = root.findViewById(R.id.rutas_listview);
		header.setTypeface(act.getFontRegular());

		ArrayList<ItemRutas> items = new ArrayList<ItemRutas>();

		// Busco todos los dias de ruta
		List<Ruta> rutas = RutaDAO.getFechas(act.getHelper());
		
		for (Ruta ruta : rutas) {
			// Convierto al nombre de dia de la semana
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTimeInMillis(ruta.getTimeStamp());
			String diaSemana = gc.getDisplayName(
					GregorianCalendar.DAY_OF_WEEK, GregorianCalendar.LONG,
					this.getResources().getConfiguration().locale);

			String numeroDia = ruta.getFecha();
			int pos = ruta.getFecha().lastIndexOf("/");

			// With no slash, or only one at the start, the whole fecha is kept; otherwise a value
			// made of three slash-separated parts keeps its first two.
			if (pos > 0) {
				numeroDia = ruta.getFecha().substring(0, pos);
			}
			// The raw fecha is stored next to the label so a row still carries the day key itself.
			items.add(new ItemRutas(ruta.getFecha(), diaSemana.toUpperCase() + " " + numeroDia));
		}

		RutasAdapter adapter = new RutasAdapter(act, items, listView);
		SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(
				new SwipeDismissAdapter(adapter, act));

		swingBottomInAnimationAdapter
				.setAbsListView(listView);
		swingBottomInAnimationAdapter
				.getViewAnimator().setInitialDelayMillis(700);
		listView.setAdapter(swingBottomInAnimationAdapter);

		return root;
	}

	@Override
	public void onClick(View view) {
	}
}
