/*
 * Request body carrying a list of RelevamientoRequest items under "Relevamientos", together with
 * the app version string under "VersionApp", on top of the common BaseHttpRequest fields.
 */
package com.welrevex.iforms.service.model;

import com.google.gson.annotations.SerializedName;
import com.welrevex.iforms.model.RelevamientoRequest;

import java.util.List;

public class EnvioRelevamientoRequest extends BaseHttpRequest {
    @SerializedName("Relevamientos")
    private List<RelevamientoRequest> relevamientos;

    /**
     * Sent exactly as it is set, because nothing in this class fills it in.
     */
    @SerializedName("VersionApp")
    private String versionApp;

    public List<RelevamientoRequest> getRelevamientos() {
        return relevamientos;
    }

    public void setRelevamientos(List<RelevamientoRequest> relevamientos) {
        this.relevamientos = relevamientos;
    }

    public String getVersionApp() {
        return versionApp;
    }

    public void setVersionApp(String versionApp) {
        this.versionApp = versionApp;
    }
}
