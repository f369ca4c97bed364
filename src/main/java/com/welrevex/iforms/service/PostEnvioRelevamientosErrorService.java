/*
 * An AsyncTask that gathers every unsynchronised relevamiento for the employee stored in
 * preferences, along with its answers, and posts them as a JSON string wrapped inside a second
 * request. Photo and signature answers have their stored path replaced by the Base64 image before
 * sending. The relevamientos field links the two steps: doInBackground fills it, and onPostExecute
 * uses its ids to reload each row, mark it as synchronised and copy its photos to the public
 * folder. Once that is done, or if the task is cancelled from its dialog, a SincronizarFragment
 * caller is called back with "EnvioRelevamientoError".
 */
package com.welrevex.iforms.service;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;
import com.welrevex.iforms.BaseActivity;
import com.welrevex.iforms.R;
import com.welrevex.iforms.database.dao.RelevamientoDAO;
import com.welrevex.iforms.database.dao.RelevamientoRespuestaDAO;
import com.welrevex.iforms.database.model.Relevamiento;
import com.welrevex.iforms.database.model.RelevamientoRespuesta;
import com.welrevex.iforms.fragment.SincronizarFragment;
import com.welrevex.iforms.model.RelevamientoRequest;
import com.welrevex.iforms.service.model.BaseHttpResponse;
import com.welrevex.iforms.service.model.EnvioRelevamientoErrorRequest;
import com.welrevex.iforms.service.model.EnvioRelevamientoRequest;
import com.welrevex.iforms.util.DialogManager;
import com.welrevex.iforms.util.SharedPreferencesManager;
import com.welrevex.iforms.util.Tools;
import com.welrevex.iforms.views.ProgressMessageDialogApp;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

class PostEnvioRelevamientosErrorService extends AsyncTask<Void, Void, BaseHttpResponse> {

	/**
	 * Appended to the base URL from ServiceManager; nothing follows the "?".
	 */
	private static final String serviceName = "iFormsRelevamientoError?";
	private final String URL;
	private final BaseActivity activity;
	private final Object object;
	private final static int RESULT_OK = 0;
	private final ProgressMessageDialogApp progressDialog;
	private boolean showMessages = false;
	/**
	 * Holds request objects, not database rows, so onPostExecute looks each one up again by id.
	 */
	private List<RelevamientoRequest> relevamientos = new ArrayList<>();
	private static final String TAG = "EnvioRelevamientoError";

	PostEnvioRelevamientosErrorService(BaseActivity activity, Object object, boolean showMessages){
		this.URL = ServiceManager.getURL(activity) + serviceName;
		this.activity = activity;
		this.showMessages = showMessages;
		this.object = object;
		// The dialog message is set here, so onPreExecute only shows it.
		progressDialog = new ProgressMessageDialogApp(activity, activity.getString(R.string.sincronizar_enviando_relevamientos));
	}
	
	@Override
	protected void onPreExecute() {
		// Cancelling the dialog calls cancel(true), which routes the task to onCancelled instead
		// of onPostExecute.
		if(showMessages){
			progressDialog.show();
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialogInterface) {
					cancel(true);
				}
			});
		}
	}

	
	@Override
	protected BaseHttpResponse doInBackground(Void... params) {
		Gson gson = new Gson();
		BaseHttpResponse baseHttpResponse = null;
		
		// Two requests are built: the inner one carries the relevamientos, and the outer one
		// carries the inner one as a JSON string.
		EnvioRelevamientoErrorRequest errorRequest = new EnvioRelevamientoErrorRequest();

		EnvioRelevamientoRequest relevamientosRequest = new EnvioRelevamientoRequest();
		
		RelevamientoRequest envioRelevamiento;
    	List<RelevamientoRespuesta> listaRelevamientoRespuesta;

    	InputStream inputStream = null;
		OutputStreamWriter outputStream = null;

    	HttpURLConnection connection = null;
    	String json = "";

		// Reset before filling, so the field holds only what this run sends.
		relevamientos = new ArrayList<>();
		
		// Construimos Request
		errorRequest = (EnvioRelevamientoErrorRequest) ServiceManager.setupCommonsParams(errorRequest, activity);
		relevamientosRequest = (EnvioRelevamientoRequest) ServiceManager.setupCommonsParams(relevamientosRequest, activity);
			
		// Recorremos todos los relevamientos
		List<Relevamiento> relevamientoList = RelevamientoDAO.getAllNoSincronizados(activity.getHelper(), SharedPreferencesManager.getEmpleadoId(activity));

		for(Relevamiento relevamiento : relevamientoList)
		{
			envioRelevamiento = new RelevamientoRequest();
			// Construimos JSON
			envioRelevamiento.setId(relevamiento.getId());
			envioRelevamiento.setSucursalId(relevamiento.getSucursalId());
			envioRelevamiento.setFecha(relevamiento.getFecha());
			envioRelevamiento.setCustionarioId(relevamiento.getCuestionarioId());
			envioRelevamiento.setEmpleadoId(relevamiento.getEmpleadoId());

			// Recorremos las respuesta del relevamiento
			listaRelevamientoRespuesta = new ArrayList<RelevamientoRespuesta>();
	    	List<RelevamientoRespuesta> relevamientoRespuesta =
	    			RelevamientoRespuestaDAO.getForIdRelevamiento(activity.getHelper(), relevamiento.getId());
	    	// Answers of any type other than 8 or 17 are sent as stored.
	    	for(RelevamientoRespuesta relRes : relevamientoRespuesta) {

				// tipo de pregunta 8: fotografia, 17: firma
				if (relRes.getTipoPregunta() != 8 && relRes.getTipoPregunta() != 17) {
					listaRelevamientoRespuesta.add(relRes);
				} else {
					// The stored path has the form name&X&rotation, so "a.jpg&X&180" gives path
					// "a.jpg" and rotation 180. With no suffix, more than one separator or a
					// number that fails to parse, the rotation stays at 90.
					String[] parts = relRes.getPathFotografia().split("&X&");
					String imgPath = parts[0];
					float imgRotation = 90F;
					if (parts.length == 2) {
						try {
							imgRotation = Float.parseFloat(parts[1]);
						} catch (Exception e) {
							Log.e("ROTACION-ERROR", e.toString());
						}
					}

					// The internal files folder is tried first, and the external iFormsData folder
					// is used when the file is not there; the fallback path is not checked for
					// existence.
					File file = new File(activity.getFilesDir().getAbsolutePath() + "/" + imgPath);
					String foto = activity.getFilesDir().getAbsolutePath() + "/" + imgPath;

					if (!file.exists()) {
						foto = Environment.getExternalStorageDirectory() + "/iFormsData/" + imgPath;
					}

					// Photos are encoded with the parsed rotation, while signatures get 0.
					if (relRes.getTipoPregunta() == 8) {
						// This changes the answer object loaded from the DAO; it is not written
						// back to the database here.
						relRes.setRespuesta(Tools.codificarBase64(foto, imgRotation));
					} else {
						relRes.setRespuesta(Tools.codificarBase64(foto, 0));
					}
					listaRelevamientoRespuesta.add(relRes);
				}
			}

			envioRelevamiento.setRespuestas(listaRelevamientoRespuesta);
	    	relevamientos.add(envioRelevamiento);
		}

		relevamientosRequest.setRelevamientos(relevamientos);
		
		// Codifica JSON en string
		errorRequest.setJson(gson.toJson(relevamientosRequest));
		
		// Llama al servicio
		try
		{
			// Because the inner request is already a string, its JSON appears escaped inside the
			// outer JSON. The replacement runs over the outer text.
			json = Tools.reemplazaCaracteresEspeciales(gson.toJson(errorRequest));
			URL url = new URL(URL);
			connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json");
			// Common headers are added before output is enabled and the body is written.
			connection = ServiceManager.setupCommonsHeaders(connection, activity);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			outputStream = new OutputStreamWriter(connection.getOutputStream());
			outputStream.write(json);
			outputStream.flush();
		
			// recibir la respuesta
			inputStream = connection.getInputStream();
			// Error statuses make getInputStream throw, so the catch below leaves the result null.
			json = Tools.streamToString(inputStream);
			
			baseHttpResponse = gson.fromJson(json, BaseHttpResponse.class);									
		} 
	    catch (Exception e) {
	    	// Failures are only logged; the null result then makes onPostExecute show the server
	    	// error dialog.
	    	Log.e(TAG, e.toString());  
    	} finally {
    		if (connection != null) {
    			connection.disconnect();
    		}
    	}
		return baseHttpResponse;
	}

	/**
	 * A send cancelled from its dialog still lets the sync screen run again.
	 */
	@Override
	protected void onCancelled(BaseHttpResponse result) {
		if(object instanceof SincronizarFragment) {
			((SincronizarFragment)object).serviceResponse("EnvioRelevamientoError");
		}
	}

	@Override
	protected void onPostExecute(BaseHttpResponse result) {
		try {
			if (showMessages && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch(Exception e) {
			Log.e(TAG, e.toString());
		}

		// On a null or failed reply, nothing is marked and the fragment is not called back.
		if(result == null) {
			DialogManager.showDialog(activity, null, "", activity.getString(R.string
					.sincronizar_error_servidro), activity.getResources().getString(R
					.string.aceptar), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {}
			});
		} else {
			if(result.getCode() != RESULT_OK) {
				DialogManager.showDialog(activity, null, "", result.getMessage(), activity.getResources().getString(R
						.string.aceptar), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
			}
			else {
				// si el servicio devolvio resultado OK marca todos los relevamientos como sincronizados
				for(RelevamientoRequest envioRelevamiento : relevamientos) {
					// A relevamiento deleted while the request was in flight returns null and is
					// skipped.
					Relevamiento relevamiento = RelevamientoDAO.getForId(activity.getHelper(), envioRelevamiento.getId());
					if (relevamiento != null){
						relevamiento.setSincronizado(true);
						RelevamientoDAO.update(activity.getHelper(), relevamiento);

						// recorro todas las preguntas, copio las fotos de la carpeta interna a carpeta publica.
						List<RelevamientoRespuesta> respuestas = RelevamientoRespuestaDAO
								.getForIdRelevamiento(activity.getHelper(), relevamiento.getId());

						for (RelevamientoRespuesta relRes : respuestas) {
							// Only type 8 answers are copied; signatures stay in internal storage.
							if (relRes.getTipoPregunta() == 8) {

								// Photos are copied to the public folder only after a successful
								// sync. The stored path carries the "&X&rotation" suffix, which is
								// not part of the file name. The gallery is refreshed only when the
								// copy reports success.
								String nombre = relRes.getPathFotografia().split("&X&")[0];
								File in = new File(activity.getFilesDir().getAbsolutePath() + "/" + nombre);
								File out = new File(Environment.getExternalStorageDirectory() + "/iFormsData/" + nombre);
								// Creates the iFormsData folder, and any subfolder in the name, so
								// that the copy has a place to land.
								out.getParentFile().mkdirs();

								if (Tools.copyFile(in, out, true)) {
									Tools.refreshGalery(activity, out);
								}
							}
						}
					}
				}

				// The sincronizar_relevamientos_pendientes dialog is shown before the fragment
				// callback.
				DialogManager.showDialog(activity, null, "", activity.getResources().getString(
						R.string.sincronizar_relevamientos_pendientes),
						activity.getResources().getString(R.string.aceptar));

				if(object instanceof SincronizarFragment) {
					((SincronizarFragment)object).serviceResponse("EnvioRelevamientoError");
				}
			}
		}
	}
}
