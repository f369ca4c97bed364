/*
 * Logs a user in against the iForms service in the background and stores the resulting session on
 * the device. The constructor fixes the endpoint and credentials. onPreExecute optionally shows a
 * cancellable progress dialog. doInBackground sends a GET carrying device data, parses a
 * LoginResponse and, on code 0, updates shared preferences and local tables. onPostExecute closes
 * the dialog and hands the response, or null after a failure, to the calling LoginActivity or
 * SplashNobisActivity.
 */
package com.welrevex.iforms.service;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;
import com.welrevex.iforms.BaseActivity;
import com.welrevex.iforms.R;
import com.welrevex.iforms.activity.LoginActivity;
import com.welrevex.iforms.activity.SplashNobisActivity;
import com.welrevex.iforms.database.dao.CadenaDAO;
import com.welrevex.iforms.database.dao.CuestionarioDAO;
import com.welrevex.iforms.database.dao.CuestionarioPreguntaDAO;
import com.welrevex.iforms.database.dao.RutaDAO;
import com.welrevex.iforms.database.dao.SucursalDAO;
import com.welrevex.iforms.service.model.BaseHttpResponse;
import com.welrevex.iforms.service.model.LoginResponse;
import com.welrevex.iforms.util.SharedPreferencesManager;
import com.welrevex.iforms.util.Tools;
import com.welrevex.iforms.views.ProgressMessageDialogApp;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Obtiene el login del usuario y contraseña ingresados en el log in y verifica si esta
 * disponible en el servicio de iforms
 *
 */
public class GetLogin extends AsyncTask<Void, Void, BaseHttpResponse> {
    /**
     * The trailing '?' lets the encoded query string be appended directly to the base URL.
     */
    private final static String serviceName = "iFormsLogin?";
    private static final String TAG = "GetLoginService";
    private final ProgressMessageDialogApp progressDialog;
    private final BaseActivity activity;
    private final String URL;
    private final String usuario;
    private final String password;
    /**
     * Gates both showing the dialog in onPreExecute and dismissing it in onPostExecute.
     */
    private boolean showMessages;

    public GetLogin(BaseActivity activity, boolean showMessages, String usuario, String password) {
        this.URL = ServiceManager.getURL(activity) + serviceName;
        this.showMessages = showMessages;
        this.activity = activity;
        this.usuario = usuario;
        this.password = password;
        this.progressDialog = new ProgressMessageDialogApp(activity);
    }

    @Override
    protected void onPreExecute() {
        if (showMessages) {
            progressDialog.setMessage(activity.getString(R.string.login_enviando));
            progressDialog.show();
            // Cancelling the dialog cancels the task, so AsyncTask skips onPostExecute and the
            // activity never gets serviceResponse for this attempt.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface arg0) {
                    cancel(true);
                }
            });
        }
    }

    /**
     * Le envia al servicio el usuario y la contraseña, tambien otros datos
     * del dispositivo
     */
    @Override
    protected BaseHttpResponse doInBackground(Void... params) {
        LoginResponse loginResponse = null;
        ContentValues iFormsLoginRequest = new ContentValues();
        HttpURLConnection urlConnection = null;

        // The current push token is saved first and then read back from preferences for the
        // request.
        String token = FirebaseInstanceId.getInstance().getToken();
        SharedPreferencesManager.setPushToken(activity, token);

        iFormsLoginRequest.put("TipoDispositivo", "1");
        iFormsLoginRequest.put("Token", SharedPreferencesManager.getPushToken(activity));

        // Stays empty if the package lookup fails, so the request still carries a VersionApp
        // value.
        String versionName = "";
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        iFormsLoginRequest.put("VersionApp", versionName);
        iFormsLoginRequest.put("Marca", Tools.getMarca());
        iFormsLoginRequest.put("Modelo", Tools.getModelo());

        String queryString = Tools.URLEncode(iFormsLoginRequest);
        try {
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument
                    (new URL(URL + queryString).openConnection());
            urlConnection.setRequestMethod("GET");
            urlConnection = ServiceManager.setupCommonsHeaders(urlConnection, activity,
                    usuario, password);

            // An error HTTP status makes getInputStream throw, which jumps to the catch with
            // loginResponse still null.
            String response = Tools.streamToString(urlConnection.getInputStream());

            Gson gson = new Gson();
            loginResponse = gson.fromJson(response, LoginResponse.class);

            // Si no hubo un error, seteamos los datos del usuario
            if (loginResponse.getCode() == 0) {

                // A different user name or a different employee id counts as a new account. The
                // five cached tables are wiped and the sync date and branch are reset, so data
                // from the previous account is not kept.
                if (SharedPreferencesManager.getUser(activity).compareTo(usuario) != 0 ||
                        SharedPreferencesManager.getEmpleadoId(activity) !=
                                loginResponse.getEmpleadoId()) {

                    CadenaDAO.deleteAll(activity.getHelper());
                    RutaDAO.deleteAll(activity.getHelper());
                    SucursalDAO.deleteAll(activity.getHelper());
                    CuestionarioDAO.deleteAll(activity.getHelper());
                    CuestionarioPreguntaDAO.deleteAll(activity.getHelper());

                    SharedPreferencesManager.setUltimaFechaSync(activity, 0);
                    SharedPreferencesManager.setSucursal(activity, "");
                    SharedPreferencesManager.setSucursalID(activity, -1);

                }

                // The password is stored alongside the user name so that later requests can reuse
                // these credentials.
                SharedPreferencesManager.setUser(activity, usuario);
                SharedPreferencesManager.setPass(activity, password);

                SharedPreferencesManager.setLoginParams(activity,
                        loginResponse.getEmpleadoId(),
                        loginResponse.isEsMerchan(),
                        loginResponse.isEsSupervisor(),
                        loginResponse.getEmpresaId(),
                        loginResponse.getClienteId());

                FirebaseCrashlytics.getInstance().setUserId(usuario);
                FirebaseCrashlytics.getInstance().setCustomKey("EMPLEADO_ID",
                        loginResponse.getEmpleadoId());

                // A branch id is taken from the response only when none is stored (-1) and the
                // server sends a non-zero id. For example, after a user change the id is reset to
                // -1 and a response id of 12 is stored. An existing stored id of 7 is kept even if
                // the server sends 12.
                if (SharedPreferencesManager.getSucursalID(activity) == -1) {
                    if (loginResponse.getSucursalId() != 0) {
                        SharedPreferencesManager.setSucursalID(activity,
                                loginResponse.getSucursalId());
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is only logged, and the method returns whatever was parsed before it,
            // which is null if parsing never happened.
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
            if (showMessages) {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }

            // Only these two activities receive the result, and any other BaseActivity gets no
            // callback.
            if (activity instanceof LoginActivity) {
                ((LoginActivity) activity).serviceResponse(result);
            }else if (activity instanceof SplashNobisActivity){
                ((SplashNobisActivity) activity).serviceResponse(result);
            }

        } catch (Exception ex) {
            Log.e(this.getClass().getName(), ex.toString());
        }

    }

}
