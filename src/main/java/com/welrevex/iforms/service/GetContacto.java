/*
 * Sends a contact message in the background and reports the server's answer. The nombre, email,
 * empresa and mensaje values, plus a fixed Area of 1, are placed in the query string of a GET
 * request to the FormsContacto? endpoint. The JSON reply is parsed into a BaseHttpResponse and
 * then shown in a dialog on the main thread. When showMessages is true, a cancellable progress
 * dialog covers the request. After a successful send, the user's OK hands the response to
 * ContactoActivity or MainActivity.
 */
package com.welrevex.iforms.service;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;
import com.welrevex.iforms.BaseActivity;
import com.welrevex.iforms.R;
import com.welrevex.iforms.activity.ContactoActivity;
import com.welrevex.iforms.activity.MainActivity;
import com.welrevex.iforms.service.model.BaseHttpResponse;
import com.welrevex.iforms.util.DialogManager;
import com.welrevex.iforms.util.Tools;
import com.welrevex.iforms.views.ProgressMessageDialogApp;

import java.net.HttpURLConnection;
import java.net.URL;

public class GetContacto extends AsyncTask<Void, Void, BaseHttpResponse> {

    private static final String TAG = "GetContactoService";
    /**
     * The trailing ? lets the encoded parameters be appended directly to form the query string.
     */
    private static final String serviceName = "FormsContacto?";

    private final BaseActivity activity;

    private final String URL;

    private final ProgressMessageDialogApp progressDialog;
    /**
     * Gates only the progress dialog and the generic network-error dialog. A server error message
     * and the success dialog appear even when this is false.
     */
    private boolean showMessages = false;

    private final String nombre;
    private final String email;
    private final String empresa;
    private final String mensaje;

    public GetContacto(BaseActivity activity, boolean showMessages, String nombre, String email,
                       String empresa, String mensaje) {
        URL = ServiceManager.getServerAppnobisURL(activity) + serviceName;
        this.showMessages = showMessages;
        this.activity = activity;

        this.nombre = nombre;
        this.email = email;
        this.empresa = empresa;
        this.mensaje = mensaje;

        // Built even when showMessages is false, so onPostExecute never touches a null dialog. It
        // is shown only when showMessages is true.
        progressDialog = new ProgressMessageDialogApp(activity);
    }

    @Override
    protected void onPreExecute() {
        if (showMessages) {
            progressDialog.setMessage(activity.getString(R.string.contacto_msg_enviando));
            progressDialog.show();
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // cancel(true) makes AsyncTask skip onPostExecute, so a cancelled send shows
                    // no result dialog and calls no activity callback.
                    GetContacto.this.cancel(true);
                }
            });
        }
    }

    @Override
    protected BaseHttpResponse doInBackground(Void... params) {
        ContentValues contentValues = new ContentValues();
        // Every form value goes into the URL rather than a request body, because the request is a
        // GET.
        contentValues.put("Area", 1);
        contentValues.put("Nombre", nombre);
        contentValues.put("Email", email);
        contentValues.put("Empresa", empresa);
        contentValues.put("Mensaje", mensaje);

        String parameters = Tools.URLEncode(contentValues);
        String encodedUrlString = URL + parameters;

        HttpURLConnection urlConnection = null;
        BaseHttpResponse obj = null;

        try {
            URL url = new URL(encodedUrlString);

            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            urlConnection.setRequestMethod("GET");
            // The four-argument helper is used here, and its return value replaces urlConnection,
            // so the read below uses whatever connection it returns.
            urlConnection = ServiceManager.setupCommonsHeaders(urlConnection, activity, "", "");

            // getInputStream sends the request. A network failure or an HTTP error status throws
            // here, so obj stays null.
            String answer = Tools.streamToString(urlConnection.getInputStream());
            Gson gson = new Gson();
            obj = gson.fromJson(answer, BaseHttpResponse.class);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, e.toString());
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // Null means the request, the read or the parse failed. A non-null value may still carry a
        // nonzero code.
        return obj;
    }

    @Override
    protected void onPostExecute(final BaseHttpResponse finalResult) {
        // A failure while dismissing is recorded and swallowed, so the result dialogs below still
        // appear.
        try {
            if (showMessages) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, e.toString());
        }

        // Without showMessages, a failed request is silent to the user and visible only in the log
        // and Crashlytics.
        if (finalResult == null) {
            if (showMessages) {
                DialogManager.showDialog(activity, null,
                        "", activity.getString(R.string.error_service), activity.getString(R.string.aceptar));
            }
        } else {
            // Code 0 means success. Any other code shows the server's own message text.
            if (finalResult.getCode() != 0) {
                DialogManager.showDialog(activity, null, "",
                        finalResult.getMessage(), activity.getString(R.string.aceptar));
            } else {
                String msg = activity.getString(R.string.contacto_enviado_ok);

                DialogManager.showDialog(activity, null, false, "", msg,
                        activity.getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only these two activity types receive the response. Any other
                                // BaseActivity gets just the dialog.
                                if (activity instanceof ContactoActivity) {
                                    ((ContactoActivity) activity).serviceResponse(finalResult);
                                }

                                if (activity instanceof MainActivity) {
                                    ((MainActivity) activity).serviceResponse(finalResult);
                                }
                            }
                        });
            }
        }
    }

}
