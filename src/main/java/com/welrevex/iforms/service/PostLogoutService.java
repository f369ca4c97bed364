/*
 * Opens a POST to the iFormsLogin endpoint with the common headers, sends no body, and parses the
 * reply as a BaseHttpResponse. onPreExecute and onPostExecute are empty, so the task shows no UI
 * and does nothing with the result; a failure is recorded and logged, and the task returns null.
 */
package com.welrevex.iforms.service;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;
import com.welrevex.iforms.activity.MainActivity;
import com.welrevex.iforms.service.model.BaseHttpResponse;
import com.welrevex.iforms.util.Tools;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class PostLogoutService extends AsyncTask<Void, Void, BaseHttpResponse> {

	/**
	 * Appended to the base URL from ServiceManager; nothing follows the "?".
	 */
	private static final String serviceName = "iFormsLogin?";
	private final String URL;
	private final MainActivity activity;
	private static final String TAG = "Logout";
	
	
	public PostLogoutService(MainActivity activity){
		this.URL = ServiceManager.getURL(activity) + serviceName;
		this.activity = activity;
	}
	
	@Override
	protected void onPreExecute() {

	}

	
	@Override
	protected BaseHttpResponse doInBackground(Void... params) {
		Gson gson = new Gson();
		BaseHttpResponse baseHttpResponse = null;

		InputStream inputStream = null;
		OutputStreamWriter outputStream = null;

    	HttpURLConnection connection = null;
    	String json = "";

		try 
		{

			// Llama al servicio
    		
			URL url = new URL(URL);
			connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json");
			// The return value is not kept; the headers are applied to this same connection
			// object.
			ServiceManager.setupCommonsHeaders(connection, activity);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			// The writer is flushed without writing anything, so the POST body is empty.
			outputStream = new OutputStreamWriter(connection.getOutputStream());
			outputStream.flush();
			
		
			// recibir la respuesta
			inputStream = connection.getInputStream();
			json = Tools.streamToString(inputStream);
			
			baseHttpResponse = gson.fromJson(json, BaseHttpResponse.class);									
		} 
	    catch (Exception e) {
	    	FirebaseCrashlytics.getInstance().recordException(e);
	    	Log.e(TAG, e.toString());  
    	} finally {
    		if (connection != null) {
    			connection.disconnect();
    		}
    	}
		return baseHttpResponse;
	}

	/**
	 * The reply, or null after a failure, is discarded here.
	 */
	@Override
	protected void onPostExecute(BaseHttpResponse result) {
	}

}
