/*
 * Gson base body for POST requests, holding the device GUID, the user credentials and the service
 * credentials. Request types such as SeguimientoRequest extend it, so these keys sit beside the
 * subclass's own keys at the top level of one JSON object.
 */
package com.welrevex.iforms.service.model;

import com.google.gson.annotations.SerializedName;

/**
 * Common credentials sent in the body of every POST request.
 */
public class BaseHttpRequest {
    /**
     * Each key comes from its annotation. A field left null is omitted from the JSON under Gson's
     * default settings, so the server then gets no such key.
     */
    @SerializedName("DispositivoGuid")
    private String dispositivoGuid;
    @SerializedName("Username")
    private String username;
    @SerializedName("Password")
    private String password;
    @SerializedName("ServiceUser")
    private String serviceUser;
    @SerializedName("ServicePassword")
    private String servicePassword;

    public String getDispositivoGuid() {
        return dispositivoGuid;
    }

    public void setDispositivoGuid(String dispositivoGuid) {
        this.dispositivoGuid = dispositivoGuid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getServiceUser() {
        return serviceUser;
    }

    public void setServiceUser(String serviceUser) {
        this.serviceUser = serviceUser;
    }

    public String getServicePassword() {
        return servicePassword;
    }

    public void setServicePassword(String servicePassword) {
        this.servicePassword = servicePassword;
    }
}
