/*
 * Shows the routes for the day saved in shared preferences, with a relevado/total counter of its
 * points of sale and buttons back to the day list or on to a map. loadList marks each route with a
 * branch with the number of recorded surveys by the current employee on that route's date; a route
 * counts as visited once that number is above zero. Rows without a branch are still listed but
 * counted in neither number.
 */
package com.welrevex.iforms.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.welrevex.iforms.R;
import com.welrevex.iforms.activity.MainActivity;
import com.welrevex.iforms.activity.MapaActivity;
import com.welrevex.iforms.adapter.RutasDetalleAdapter;
import com.welrevex.iforms.database.dao.RelevamientoDAO;
import com.welrevex.iforms.database.dao.RutaDAO;
import com.welrevex.iforms.database.model.Ruta;
import com.welrevex.iforms.util.SharedPreferencesManager;

import java.util.List;

public class RutasDetalleFragment extends Fragment implements View.OnClickListener {
	private MainActivity activity;
	private TextView relevadoPdv;
	private ListView listView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_detalle_ruta, container, false);
		this.activity = (MainActivity) getActivity();

		TextView header = root.findViewById(R.id.rutas_detalle_header);
		TextView titulo = root.findViewById(R.id.rutas_detalle_titulo);
		relevadoPdv = root.findViewById(R.id.rutas_detalle_relevado_total);
		listView = root.findViewById(R.id.rutas_detalle_listview);
		FrameLayout btnBack = root.findViewById(R.id.rutas_btn_back);
		Button btnVerMapa = root.findViewById(R.id.rutas_btn_ver_mapa);
		header.setTypeface(this.activity.getFontRegular());
		titulo.setTypeface(this.activity.getFontRegular());
		btnVerMapa.setTypeface(this.activity.getFontRegular());
		btnBack.setOnClickListener(this);
		btnVerMapa.setOnClickListener(this);

		titulo.setText(SharedPreferencesManager.getDiaRutaTitulo(activity));
		// Flags the maximized state in preferences each time this screen is built.
		SharedPreferencesManager.setMaximizado(activity, true);
		
		loadList();

		return root;
	}
	
	private void loadList() {
		List<Ruta> listado = RutaDAO.queryforDia(activity.getHelper(), SharedPreferencesManager.getDiaRuta(activity));
		
		//Por cada  ruta armo el mensaje relevado/total, por ejemplo: 6/10
		long cantidadPdvsRelevados = 0;
		long pdvsEnRuta = 0;
		
		for (Ruta ruta : listado) {
			// Only routes with a positive branch ID are counted and queried.
			if (ruta.getSucursalId() > 0) {
				
				ruta.setCantidadRelevados(RelevamientoDAO.getVisitado(activity.getHelper(), 
						SharedPreferencesManager.getEmpleadoId(activity), ruta.getSucursalId(), 
						ruta.getFecha()));
				if (ruta.getCantidadRelevados() > 0) cantidadPdvsRelevados++;
				pdvsEnRuta++;
			}
		}
		
		relevadoPdv.setText(cantidadPdvsRelevados + "/" + pdvsEnRuta);

		RutasDetalleAdapter adapter = new RutasDetalleAdapter(activity, listado);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.rutas_btn_back) {
			FragmentManager fragmentManager = this.activity.getSupportFragmentManager();
			// Sets the activity's current option to RUTAS before swapping screens by hand.
			activity.opcionSeleccionada = MainActivity.RUTAS;
			RutasFragment fragment = new RutasFragment();

			fragmentManager
			.beginTransaction()
			.setCustomAnimations(R.anim.fadein, R.anim.fadeout)
			.replace(R.id.fragment_container, fragment)
			.commitAllowingStateLoss();
		} else if (view.getId() == R.id.rutas_btn_ver_mapa) {
			Intent intent = new Intent(activity, MapaActivity.class);
			// The map receives the same day key used to load this list.
			intent.putExtra(MapaActivity.PARAM_RUTA, SharedPreferencesManager.getDiaRuta(activity));
			startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		}
	}
}
