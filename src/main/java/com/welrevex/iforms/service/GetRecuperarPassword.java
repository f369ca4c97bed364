/*
 * Asks the server to restore a user's password. The user goes only through the common headers, and
 * the query holds a single Area parameter. The request runs in the background behind an optional
 * cancellable progress dialog. Afterwards a fixed confirmation dialog is shown whatever the server
 * answered.
 */
package com.welrevex.iforms.service;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;
import com.welrevex.iforms.BaseActivity;
import com.welrevex.iforms.R;
import com.welrevex.iforms.service.model.BaseHttpResponse;
import com.welrevex.iforms.service.model.LoginResponse;
import com.welrevex.iforms.util.DialogManager;
import com.welrevex.iforms.util.Tools;
import com.welrevex.iforms.views.ProgressMessageDialogApp;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Envia el codigo del funcionario para recuperar la contraseña
 *
 */
public class GetRecuperarPassword extends AsyncTask<Void, Void, BaseHttpResponse> {
    private final static String serviceName = "RestaurarPassword?";
    private static final String TAG = "GetLoginService";
    private final ProgressMessageDialogApp progressDialog;
    private final BaseActivity activity;
    private final String URL;
    private final String usuario;
    /**
     * The constructor always overwrites this default.
     */
    private boolean showMessages = false;

    public GetRecuperarPassword(BaseActivity activity, boolean showMessages, String usuario) {
        // The base URL comes from getServerAppnobisURL, not the getURL used by the login request.
        this.URL = ServiceManager.getServerAppnobisURL(activity) + serviceName;
        this.showMessages = showMessages;
        this.activity = activity;
        this.usuario = usuario;
        this.progressDialog = new ProgressMessageDialogApp(activity);
    }

    @Override
    protected void onPreExecute() {
        if (showMessages) {
            progressDialog.setMessage(activity.getString(R.string.contacto_msg_enviando));
            progressDialog.show();
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface arg0) {
                    // Cancelling skips onPostExecute, so the confirmation dialog is not shown.
                    cancel(true);
                }
            });
        }
    }

    @Override
    protected BaseHttpResponse doInBackground(Void... params) {
        LoginResponse loginResponse = null;
        ContentValues retrieveLogin = new ContentValues();
        HttpURLConnection urlConnection = null;

        retrieveLogin.put("Area", 1);

        String queryString = Tools.URLEncode(retrieveLogin);

        try {


            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument
                    (new URL(URL + queryString).openConnection());
            urlConnection.setRequestMethod("GET");
            // The password is sent empty, because only the user identifies the account here.
            urlConnection = ServiceManager.setupCommonsHeaders(urlConnection, activity,
                    this.usuario, "");

            String response = Tools.streamToString(urlConnection.getInputStream());

            Gson gson = new Gson();
            // The parsed LoginResponse becomes the task result but is not inspected in
            // onPostExecute.
            loginResponse = gson.fromJson(response, LoginResponse.class);

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return loginResponse;
    }

    @Override
    protected void onPostExecute(BaseHttpResponse result) {
        try {
            if (showMessages && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The same message is shown for a successful answer, an error code or a null result.
            DialogManager.showDialog(activity, null, "",
                    activity.getString(R.string.login_recuperar_contrasenia_respuesta),
                    activity.getString(R.string.aceptar));
        } catch (Exception ex) {
            Log.e(this.getClass().getName(), ex.toString());
        }

    }

}
