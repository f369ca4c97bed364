/*
 * Static helpers that pick the base service URLs and attach the shared credentials to outgoing
 * requests. R.bool.version_testing chooses between the testing and production string resources for
 * each URL. The credentials go either into HTTP headers on an unconnected HttpURLConnection or
 * into the fields of a BaseHttpRequest body. PostSeguimientoService uses getURL for its endpoint
 * and setupCommonsParams for its body.
 */
package com.welrevex.iforms.service;

import android.content.Context;

import com.welrevex.iforms.R;
import com.welrevex.iforms.service.model.BaseHttpRequest;
import com.welrevex.iforms.util.SharedPreferencesManager;
import com.welrevex.iforms.util.Tools;

import java.net.HttpURLConnection;

class ServiceManager {
    public static final String TAG = "IFORMS_SERVICES";

    /**
     * When version_testing is true the service_testing string is used, otherwise service_url.
     */
    public static String getURL(Context context){
        boolean versionTesting = context.getResources().getBoolean(R.bool.version_testing);
        return versionTesting ?
                context.getString(R.string.service_testing)
                :
               context.getString(R.string.service_url);
    }
    /**
     * Same flag as getURL, choosing between a separate pair of URL resources.
     */
    public static String getServerAppnobisURL(Context context){
        boolean versionTesting = context.getResources().getBoolean(R.bool.version_testing);
        return versionTesting ?
                context.getString(R.string.service_appnobis_testing)
                :
                context.getString(R.string.service_appnobis_url);
    }

    /**
     * Request properties can only be set before the connection connects, so this must run before
     * any stream is opened; it returns the same connection so calls can be chained.
     */
    public static HttpURLConnection setupCommonsHeaders(HttpURLConnection httpURLConnection, Context context, String username, String password) {
        // Uses the configuration locale's toString form, such as "es_AR" for Spanish in Argentina.
        httpURLConnection.setRequestProperty("Accept-Language", context.getResources().getConfiguration().locale.toString());
        //Configuración de las cabeceras
        httpURLConnection.setRequestProperty("ServiceUser", context.getString(R.string.cms_service_user));
        httpURLConnection.setRequestProperty("ServicePassword", context.getString(R.string.cms_service_password));
        httpURLConnection.setRequestProperty("DispositivoGuid", Tools.getIMEI(context));
        httpURLConnection.setRequestProperty("Username", username);
        httpURLConnection.setRequestProperty("Password", password);
        return httpURLConnection;
    }

    /**
     * Sends the same headers as the overload above, except that the user and password are read
     * from SharedPreferencesManager instead of being passed in.
     */
    public static HttpURLConnection setupCommonsHeaders(HttpURLConnection httpURLConnection, Context context) {
        httpURLConnection.setRequestProperty("Accept-Language", context.getResources().getConfiguration().locale.toString());
        //Configuración de las cabeceras
        httpURLConnection.setRequestProperty("ServiceUser", context.getString(R.string.cms_service_user));
        httpURLConnection.setRequestProperty("ServicePassword", context.getString(R.string.cms_service_password));
        httpURLConnection.setRequestProperty("DispositivoGuid", Tools.getIMEI(context));
        httpURLConnection.setRequestProperty("Username", SharedPreferencesManager.getUser(context));
        httpURLConnection.setRequestProperty("Password", SharedPreferencesManager.getPass(context));
        return httpURLConnection;
    }


    /**
     * Returns the same object it fills in, so callers can cast the result back to their own
     * request subtype.
     */
    public static BaseHttpRequest setupCommonsParams(BaseHttpRequest baseRequest, Context context) {
        baseRequest.setDispositivoGuid(Tools.getIMEI(context));
        baseRequest.setUsername(SharedPreferencesManager.getUser(context));
        baseRequest.setPassword(SharedPreferencesManager.getPass(context));
        baseRequest.setServiceUser(context.getString(R.string.cms_service_user));
        baseRequest.setServicePassword(context.getString(R.string.cms_service_password));
        return baseRequest;
    }

}
