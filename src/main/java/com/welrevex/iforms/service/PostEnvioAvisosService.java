/*
 * An AsyncTask that reads the pending avisos from the local database, posts them to the server and
 * then settles them on the main thread. onPreExecute can show a cancellable progress dialog,
 * doInBackground builds and sends the request, and onPostExecute reads the reply and updates the
 * database. The avisos field carries the rows read in the background step over to onPostExecute,
 * and AsyncTask runs doInBackground before onPostExecute. The reply tells the caller's fragment
 * what happens next.
 */
package com.welrevex.iforms.service;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;
import com.welrevex.iforms.R;
import com.welrevex.iforms.activity.MainActivity;
import com.welrevex.iforms.database.dao.EnvioAvisosDAO;
import com.welrevex.iforms.database.model.EnvioAvisos;
import com.welrevex.iforms.fragment.ReportarFragment;
import com.welrevex.iforms.fragment.SincronizarFragment;
import com.welrevex.iforms.service.model.BaseHttpResponse;
import com.welrevex.iforms.service.model.EnvioAvisosRequest;
import com.welrevex.iforms.util.DialogManager;
import com.welrevex.iforms.util.Tools;
import com.welrevex.iforms.views.ProgressMessageDialogApp;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends every unsynchronised aviso to the server in one POST. On code 0 it marks the avisos it sent
 * as synchronised and deletes their photo files. A null result means no usable reply arrived.
 */
public class PostEnvioAvisosService extends AsyncTask<Void, Void, BaseHttpResponse> {

	/**
	 * Appended to the base URL from ServiceManager; no query parameters follow the trailing "?".
	 */
	private static final String serviceName = "iFormsAviso?";
	private final String URL;
	private final MainActivity activity;
	private final Object object;
	/**
	 * Compared with the reply's code; any other value, negative ones included, is treated as a
	 * server error.
	 */
	private final static int RESULT_OK = 0;
	private final ProgressMessageDialogApp progressDialog;
	/**
	 * Controls only the progress dialog: error dialogs in onPostExecute appear whether this is
	 * true or false.
	 */
	private boolean showMessages = false;
	private static final String TAG = "EnvioAviso";
	/**
	 * The avisos read for this send. Only these are marked as synchronised on code 0, so one
	 * stored while the request was in flight stays pending.
	 */
	private List<EnvioAvisos> avisos = new ArrayList<>();
	
	
	/**
	 * The URL is fixed when the task is built, and the dialog is created even when it will never
	 * be shown.
	 */
	public PostEnvioAvisosService(MainActivity activity, Object object, boolean showMessages){
		this.URL = ServiceManager.getURL(activity) + serviceName;
		this.activity = activity;
		this.showMessages = showMessages;
		this.object = object;
		progressDialog = new ProgressMessageDialogApp(activity);
	}
	
	@Override
	protected void onPreExecute() {
		// Cancelling the dialog calls cancel(true), so AsyncTask skips onPostExecute and no aviso
		// is marked as synchronised.
		if(showMessages){
			progressDialog.setMessage(activity.getString(R.string.enviando_datos));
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
		EnvioAvisosRequest envioAvisosRequest = null;

		InputStream inputStream = null;
		OutputStreamWriter outputStream = null;

		HttpURLConnection connection = null;
		String json = "";

		List<EnvioAvisos> envioAvisos = new ArrayList<EnvioAvisos>();

		// Construimos Request
		envioAvisosRequest = new EnvioAvisosRequest();
		envioAvisosRequest = (EnvioAvisosRequest) ServiceManager
				.setupCommonsParams(envioAvisosRequest, activity);

		// Replaces the field so that onPostExecute works on exactly the rows read here.
		avisos = EnvioAvisosDAO.getAllNoSincronizados(activity.getHelper());


		for (EnvioAvisos avi : avisos) {
			// Rows already flagged as synchronised are skipped even if the DAO returns them.
			if (!avi.isSincronizado()) {
				// A copy is sent rather than the stored row, so the Base64 photo goes only into
				// the request and the stored row keeps the file name onPostExecute needs to delete
				// the file.
				EnvioAvisos avisoActual = new EnvioAvisos();
				avisoActual.setId(avi.getId());
				avisoActual.setTipoAvisoId(avi.getTipoAvisoId());
				avisoActual.setSucursalId(avi.getSucursalId());
				avisoActual.setDetalle(avi.getDetalle());

				// A name of zero or one character counts as no photo, so that aviso is sent
				// without a photo field.
				if (avi.getFotografia() != null && avi.getFotografia().length() > 1) {
					// The photo is read from the iFormsData folder on external storage, with 0
					// passed as the second argument.
					avisoActual.setFotografia(Tools.codificarBase64(Environment
							.getExternalStorageDirectory()
							+ "/iFormsData/"
							+ avi.getFotografia(), 0));
				}
				envioAvisos.add(avisoActual);

			}
		}
		// With nothing pending, the request still goes out with an empty list.
		envioAvisosRequest.setAvisos(envioAvisos);

		try {

			// Codifica JSON en string
			json = gson.toJson(envioAvisosRequest);
			// Special-character replacement runs over the whole serialised text, keys included.
			json = Tools.reemplazaCaracteresEspeciales(json);

			// Llama al servicio

			URL url = new URL(URL);
			connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json");

			connection.setDoInput(true);
			connection.setDoOutput(true);
			outputStream = new OutputStreamWriter(
					connection.getOutputStream());
			outputStream.write(json);
			outputStream.flush();

			// recibir la respuesta

			inputStream = connection.getInputStream();
			json = Tools.streamToString(inputStream);

			baseHttpResponse = gson.fromJson(json, BaseHttpResponse.class);

		} catch (Exception e) {
			// Any failure from serialising onwards is recorded and logged, and the task returns
			// null.
			FirebaseCrashlytics.getInstance().recordException(e);
			Log.e(TAG, e.toString());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		return baseHttpResponse;
	}
	
	@Override
	protected void onPostExecute(BaseHttpResponse result) {
		try {
			// An error from dismissing is only recorded, so the result handling below still runs.
			if (showMessages && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch(Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			Log.e(TAG, e.toString());
		}

		if (result == null) {
			showError("Sin respuesta del servidor");
		} else {
			if (result.getCode() != RESULT_OK) {
				showError(result.getMessage());
			}
			else {

				// Every aviso read in doInBackground is flagged and saved, including ones sent
				// without a photo.
				for (EnvioAvisos avisosActual : avisos) {
					avisosActual.setSincronizado(true);
					// Elimina la foto original
					if (avisosActual.getFotografia() != null && avisosActual.getFotografia().length() > 1) {
						String imgPath = Environment.getExternalStorageDirectory() + "/iFormsData/" + avisosActual.getFotografia();
						File fdelete = new File(imgPath);
						// The result of delete is ignored, so a missing file does not stop the
						// database update.
						fdelete.delete();
					}

					EnvioAvisosDAO.update(activity.getHelper(), avisosActual);
				}

				// The type of the caller object picks the follow-up; any other type gets nothing
				// further after the update.
				if(object instanceof SincronizarFragment) {
					((SincronizarFragment) object).serviceResponse("EnvioAviso");
				} else if (object instanceof ReportarFragment) {
					// A ReportarFragment caller gets a fragment switch to home instead of a
					// callback.
					activity.updateFragment(MainActivity.INICIO);
				}
			}
		}
	}

	/**
	 * Shows a dialog whose body is the relevamiento service error text plus the given message; its
	 * button does nothing beyond closing it.
	 */
	private void showError(String msgError){
		DialogManager.showDialog(activity, null, activity.getString(R.string.error), activity.getResources().getString(
				R.string.error_service_relevamiento)+"\n Error: "+msgError, activity.getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});				
	}
}
