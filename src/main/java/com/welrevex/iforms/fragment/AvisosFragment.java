/*
 * Shows the notices stored in the local database as an animated list inside a pull-to-refresh
 * layout, and asks GetNotificacionesService for more. onCreateView fills the list from the
 * database first, sets the pending-push counter to zero, then starts the service with this
 * fragment. serviceResponse rereads the database when it gets a non-null result. Pulling down from
 * the top resets the notice page number kept by SharedPreferencesManager, and pulling up from the
 * bottom increments it, before the same service is started again.
 */
package com.welrevex.iforms.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nhaarman.listviewanimations.appearance.simple.SwingRightInAnimationAdapter;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.welrevex.iforms.R;
import com.welrevex.iforms.activity.MainActivity;
import com.welrevex.iforms.adapter.AvisosAdapter;
import com.welrevex.iforms.database.dao.NotificacionDAO;
import com.welrevex.iforms.database.model.Notificacion;
import com.welrevex.iforms.service.GetNotificacionesService;
import com.welrevex.iforms.util.DialogManager;
import com.welrevex.iforms.util.NetworkConnectionChecker;
import com.welrevex.iforms.util.SharedPreferencesManager;

import java.util.List;

public class AvisosFragment extends Fragment implements View.OnClickListener, SwipyRefreshLayout.OnRefreshListener {
	
	//activity
	private MainActivity activity;
	
	//views
	private ListView lista;
	private SwipyRefreshLayout swipeList;
	private TextView sinAvisos;

	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_avisos, container, false);
		// The cast ties this fragment to MainActivity, whose fonts and database helper are used
		// below; any other host fails here with ClassCastException.
		this.activity = (MainActivity) getActivity();
		//header
		TextView headerLabel = view.findViewById(R.id.avisos_header);
		
		//sin avisos
		this.sinAvisos = view.findViewById(R.id.avisos_sin_avisos);
		
		//fonts
		headerLabel.setTypeface(this.activity.getFontRegular());
		sinAvisos.setTypeface(this.activity.getFontRegular());

		//objeto SwipyRefresh
		this.swipeList = view.findViewById(R.id.list_swipy);
		// BOTH lets onRefresh receive TOP as well as BOTTOM pulls, which it maps to reset-page and
		// next-page.
		this.swipeList.setDirection(SwipyRefreshLayoutDirection.BOTH);
		this.swipeList.setOnRefreshListener(this);
		
		this.lista = view.findViewById(R.id.avisos_listview);
		
		// Shows whatever is already stored before any network result, so the screen is filled even
		// without connection.
		this.cargaListView();

		//pongo a cero las push pendientes
		SharedPreferencesManager.setPushPendientes(this.activity, 0);
		
		//obtengo datos y recargo la lista de la bd
		GetNotificacionesService task = new GetNotificacionesService(this.activity, this);
		// The first fetch is queued on SERIAL_EXECUTOR, whereas pull refreshes below use
		// THREAD_POOL_EXECUTOR and may run alongside other tasks.
		task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		
		return view;
	}

	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * A null result only stops the spinner and keeps the current list; any non-null result rereads
	 * the database, and cargaListView stops the spinner itself.
	 */
	public void serviceResponse(Object object){
		if (object!=null)
			this.cargaListView();
		else{
			this.swipeList.setRefreshing(false);
		}
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// With no connection the page number is left unchanged and no task starts, so the spinner
		// must be stopped here by hand.
		if(NetworkConnectionChecker.hasInternetConnection(this.activity)){
			if(SwipyRefreshLayoutDirection.BOTTOM == direction){ //al fondo => pido siguiente pagina
				//incremento el numero de página de avisos
				SharedPreferencesManager.incAvisosNumPag(activity);
			
				//obtengo datos y recargo la lista de la bd
				GetNotificacionesService task = new GetNotificacionesService(this.activity, this);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				
			}
			else if(SwipyRefreshLayoutDirection.TOP == direction){ //al TOP => reinicio la página y recargo los datos mas actuales
				SharedPreferencesManager.resetAvisosNumPag(activity);
				
				GetNotificacionesService task = new GetNotificacionesService(this.activity, this);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
		else{
			this.swipeList.setRefreshing(false);
			DialogManager.showToastShort(this.swipeList, this.activity.getResources().getString(R.string.sin_conexion));
		}
	}
	
	
	/**
	 * Rebuilds the adapter from a full database query each time instead of appending rows; an
	 * empty result hides the list and shows the no-notices label instead.
	 */
	private void cargaListView(){
		//cargar los datos de avisos de la bd.
		final List<Notificacion> listaAvisos = NotificacionDAO.getForList(this.activity.getHelper());
		
		//si NO hay ningun aviso
		if(listaAvisos.size()==0){
			this.sinAvisos.setVisibility(View.VISIBLE);
			this.lista.setVisibility(View.GONE);
		}
		else{
			this.sinAvisos.setVisibility(View.GONE);
			this.lista.setVisibility(View.VISIBLE);
		}
		
		final AvisosAdapter adapter = new AvisosAdapter(this.activity, listaAvisos);
		SwingRightInAnimationAdapter animationAdapter = new SwingRightInAnimationAdapter(adapter);
		// The animation wrapper is given the ListView before being set as its adapter; items then
		// swing in after a 600 ms initial delay.
		animationAdapter.setAbsListView(this.lista);
		animationAdapter.getViewAnimator().setInitialDelayMillis(600);
		this.lista.setAdapter(animationAdapter);
		this.swipeList.setRefreshing(false);
	}
}
