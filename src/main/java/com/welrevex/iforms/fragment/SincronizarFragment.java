package com.welrevex.iforms.fragment;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welrevex.iforms.R;
import com.welrevex.iforms.activity.MainActivity;
import com.welrevex.iforms.adapter.SyncAdapter;
import com.welrevex.iforms.database.dao.CadenaDAO;
import com.welrevex.iforms.database.dao.EnvioAvisosDAO;
import com.welrevex.iforms.database.dao.RelevamientoDAO;
import com.welrevex.iforms.database.dao.SucursalDAO;
import com.welrevex.iforms.database.dao.TipoAvisoDAO;
import com.welrevex.iforms.database.model.Cadena;
import com.welrevex.iforms.database.model.EnvioAvisos;
import com.welrevex.iforms.database.model.Relevamiento;
import com.welrevex.iforms.database.model.Sucursal;
import com.welrevex.iforms.database.model.TipoAviso;
import com.welrevex.iforms.model.ItemSync;
import com.welrevex.iforms.service.GetDatos;
import com.welrevex.iforms.service.PostEnvioAvisosService;
import com.welrevex.iforms.service.PostEnvioRelevamientosService;
import com.welrevex.iforms.service.PostSeguimientoService;
import com.welrevex.iforms.service.model.BaseHttpResponse;
import com.welrevex.iforms.util.DialogManager;
import com.welrevex.iforms.util.NetworkConnectionChecker;
import com.welrevex.iforms.util.SharedPreferencesManager;
import com.welrevex.iforms.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists reports and relevamientos with their sync state. It also sends pending data, refreshes
 * routes and follows an automatic sync that is already running.
 */
public class SincronizarFragment extends Fragment implements
		View.OnClickListener {
	private MainActivity activity;
	private Button btnActualizar;
	private Button btnSync;
	private ListView listView;
	/**
	 * Set only in onCreateView. Reports created after the view was built do not raise it until the
	 * view is created again.
	 */
	private boolean flagReporte = false;
	/**
	 * Follows a running automatic sync; cancelled when the view goes.
	 */
	private CountDownTimer timer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_sincronizar, container,
				false);
		this.activity = (MainActivity) getActivity();

		TextView header = root.findViewById(R.id.sync_header);
		btnActualizar = root.findViewById(R.id.sync_btn_actualizar);
		btnSync = root.findViewById(R.id.sync_btn_sync);
		listView = root.findViewById(R.id.sync_listview);
		header.setTypeface(this.activity.getFontRegular());
		btnActualizar.setTypeface(this.activity.getFontRegular());
		btnSync.setTypeface(this.activity.getFontRegular());
		btnActualizar.setOnClickListener(this);
		btnSync.setOnClickListener(this);

		// Si hay algun reporte no sincronizado,
		// se hará el post para enviarlo al sincronizar.
		List<EnvioAvisos> listado = EnvioAvisosDAO.getAll(activity.getHelper());
		for (EnvioAvisos reporte : listado) {
			if (!reporte.isSincronizado()) {
				flagReporte = true;
				break;
			}
		}

		mostrarListado();
		
		// Hace post del seguimiento de estado del empleado
		if (NetworkConnectionChecker.hasInternetConnection(activity)) {
			// On the thread pool executor, so it runs in parallel instead of queuing behind other
			// AsyncTasks on the default serial executor.
			new PostSeguimientoService(activity, activity.getHelper(), false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		// Limpieza de relevamientos en segundo plano
		Thread t = new Thread() {
			public void run() {
				RelevamientoDAO.CleanAll(activity.getHelper());
			}
		};

		t.start();
		
		//Esto corre cuando se ejecuta la sincronizacion automatica
		//y luego cuando finaliza, actualiza el listado
		if (SharedPreferencesManager.isSincronizacionEjecutandose(activity)) {
			// Checks every 2 s, with 20000/2000 giving 10 ticks per round. onFinish restarts the
			// timer, so polling continues for as long as the flag stays set, and a tick cancels it
			// once the flag clears. onDestroyView cancels it with the view.
			int millisTimeout = 20000;
			int millisInterval = 2000;
			timer = new CountDownTimer(millisTimeout, millisInterval) {
			     @Override
			     public void onTick(long millisUntilFinished) {
			    	 if (!SharedPreferencesManager.isSincronizacionEjecutandose(activity)) {
			    		 mostrarListado();
			    		 cancel();
			    	 }
			     }

			     @Override
			     public void onFinish() {
			    	 //Si la sincronizacion sigue ejecutandose, reinicio el contador; si no, muestro el listado
			    	 if (SharedPreferencesManager.isSincronizacionEjecutandose(activity)) {
			    		 start();
			    	 } else {
			    		 mostrarListado();
			    	 }
			     }
			}.start();

		}
		

		return root;
	}

	@Override
	public void onDestroyView() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroyView();
	}

	/**
	 * Muestra listado de reportes y relevamientos con su estado de
	 * sincronizacion.
	 * 
	 * 
	 */
	public void mostrarListado() {
		// Rebuilt from the database on every call. Reports come first, then relevamientos, and the
		// last ItemSync argument tells them apart (false or true).
		ArrayList<ItemSync> itemsSync = new ArrayList<ItemSync>();

		// Busca todos los reportes
		List<EnvioAvisos> listaEnvioAvisos = EnvioAvisosDAO
				.getAll(activity.getHelper());

		for (EnvioAvisos aviso : listaEnvioAvisos) {
			TipoAviso tipoAviso = TipoAvisoDAO.getForId(activity.getHelper(),
					aviso.getTipoAvisoId());

			// A report whose TipoAviso is missing still appears, with an empty name.
			itemsSync.add(new ItemSync(aviso.getId(), aviso.getFecha(),
					"Reporte", tipoAviso != null ? tipoAviso.getNombre()
							.trim() : "", aviso.isSincronizado(), false));
		}

		// Por cada relevamiento, se busca la descripción de la
		// sucursal y la cadena
		List<Relevamiento> listado = RelevamientoDAO.getForSincronizarFragment(
				activity.getHelper(),
				SharedPreferencesManager.getEmpleadoId(activity));
		for (Relevamiento relevamiento : listado) {
			Sucursal sucursal = SucursalDAO.getForId(activity.getHelper(),
					relevamiento.getSucursalId());

			// Relevamiento dates are formatted for the device, while report dates are shown as
			// stored.
			String fecha = Tools.getFechaHoraDevice(activity, relevamiento.getFecha());

			String nombreSucursal = "";
			String nombreCadena = "";

			// A missing sucursal or cadena leaves its name empty instead of dropping the row.
			if (sucursal != null) {
				nombreSucursal = sucursal.getNombre().trim();

				Cadena cadena = CadenaDAO.getForId(activity.getHelper(),
						sucursal.getCadenaId());

				if (cadena != null) {
					nombreCadena = cadena.getNombre().trim();
				}
			}

			itemsSync.add(new ItemSync(relevamiento.getId(), fecha,
					nombreCadena, nombreSucursal, relevamiento
							.isSincronizado(), true));
		}

		SyncAdapter syncAdapter = new SyncAdapter(activity, this, itemsSync);
		listView.setAdapter(syncAdapter);
		listView.invalidateViews();
	}

	/**
	 * Buttons are re-enabled here only when offline. When online, serviceResponse re-enables them
	 * after GetDatos answers.
	 */
	private void actualizarRutas() {
		if (NetworkConnectionChecker.hasInternetConnection(activity)) {
			// Se crea el servicio y se ejecuta en background usando el
			// Asynctask.THREADPOOL
			new GetDatos(activity, true, this)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			// Mensaje de error, no hay red
			DialogManager.showToastLong(btnActualizar,
					activity.getString(R.string.network_conection_failed));
			btnActualizar.setEnabled(true);
			btnSync.setEnabled(true);
		}
	}

	/**
	 * Ejecuta el envio de reportes realizados, seguimiento de estados y envia
	 * los relevamientos persistidos
	 * 
	 * 
	 */
	private void sincronizar() {
		//Si hay internet, envio todos los datos
		if (NetworkConnectionChecker.hasInternetConnection(activity)) {
			
			// Si hay reportes no enviados, los envia
			if (flagReporte) {
				// Only started if an unsent report existed when the view was created.
				new PostEnvioAvisosService(activity, this, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

			// Hace post del seguimiento de estado del empleado
			new PostSeguimientoService(activity, activity.getHelper(), false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			
			//Si se esta ejecutando la sincronizacion automatica, no se ejecuta la manual
			if (!SharedPreferencesManager.isSincronizacionEjecutandose(activity)) {
				//Si hay relevamientos, los envio
				List<Relevamiento> listado = RelevamientoDAO.getAllNoSincronizados(activity.getHelper(), SharedPreferencesManager.getEmpleadoId(activity));
				if (listado != null && !listado.isEmpty()) {
					// Set before the service starts, so this method and the countdown in
					// onCreateView see a sync in progress.
					SharedPreferencesManager.setSincronizacionEjecutandose(activity, true);
					
					// Si hay relevamientos no enviados, los envia
					new PostEnvioRelevamientosService(activity, activity.getHelper(), this, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					// Mensaje de error, no hay datos a sincronizar
					DialogManager.showToastLong(btnActualizar, activity.getResources().getString(R.string.sincronizar_error_no_data_to_sync));
					
					// Every path that starts no relevamiento service re-enables the buttons
					// itself.
					btnActualizar.setEnabled(true);
					btnSync.setEnabled(true);
					
					mostrarListado();
				}
			} else {
				//Mensaje de error, hay sincronizacion automatica corriendo en este momento
				DialogManager.showToastLong(btnActualizar, activity.getResources().getString(R.string.sincronizar_automatico_ejecutandose));
				
				btnActualizar.setEnabled(true);
				btnSync.setEnabled(true);
				
				mostrarListado();
			}
			
			
		} else {
			// Mensaje de error, no hay red
			DialogManager.showToastLong(btnActualizar, activity.getResources().getString(R.string.network_conection_failed));
			btnActualizar.setEnabled(true);
			btnSync.setEnabled(true);
		}
	}
	
	@Override
	public void onClick(View view) {
		// Both buttons are disabled before the work starts, so a double tap cannot launch two
		// runs. Each path re-enables them, either at once or in serviceResponse.
		if (view.getId() == R.id.sync_btn_actualizar) {
			btnActualizar.setEnabled(false);
			btnSync.setEnabled(false);
			actualizarRutas();
		} else if (view.getId() == R.id.sync_btn_sync) {
			btnActualizar.setEnabled(false);
			btnSync.setEnabled(false);
			sincronizar();
		}
	}
	
	/**
	 * Servicio de Actualizar ejecutado, habilitar la nueva sincronizacion
	 * 
	 */
	public void serviceResponse(String urlService) {
		// urlService is not read. Any call refreshes the list and re-enables the buttons.
		mostrarListado();

		btnActualizar.setEnabled(true);
		btnSync.setEnabled(true);
	}

	/**
	 * A null response shows the generic error, and a non-zero code shows the server message. Code
	 * 0 is silent, and the buttons are re-enabled in every case.
	 */
	public void serviceResponse(Object response) {
		// null passes the cast, but any other type throws ClassCastException.
		BaseHttpResponse res = (BaseHttpResponse) response;

		if (res == null) {
			errorService();
		} else {
			if (res.getCode() != 0) {
				// Error devuelto por el servicio
				DialogManager.showDialog(activity, null,
						activity.getString(R.string.error), res.getMessage(),
						activity.getString(R.string.aceptar),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
			}
		}

		btnActualizar.setEnabled(true);
		btnSync.setEnabled(true);
	}

	private void errorService() {
		DialogManager.showDialog(activity, null,
				activity.getString(R.string.error),
				activity.getString(R.string.error_service),
				activity.getString(R.string.aceptar),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
	}
}
