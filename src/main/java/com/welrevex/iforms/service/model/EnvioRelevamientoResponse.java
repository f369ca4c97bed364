/*
 * Response from the relevamiento upload, adding a list of RelevamientosEnviados read from the
 * "Relevamientos" key to the common response fields.
 */
package com.welrevex.iforms.service.model;

import com.google.gson.annotations.SerializedName;
import com.welrevex.iforms.model.RelevamientosEnviados;

import java.util.ArrayList;
import java.util.List;

public class EnvioRelevamientoResponse extends BaseHttpResponse {

    @SerializedName("Relevamientos")
    private List<RelevamientosEnviados> relevamientosEnviados;

    /**
     * Gson uses this no-argument constructor, so a reply without a "Relevamientos" key leaves an
     * empty list instead of null.
     */
    public EnvioRelevamientoResponse() {
        super();
        this.relevamientosEnviados = new ArrayList<>();
    }

    public List<RelevamientosEnviados> getRelevamientosEnviados() {
        return relevamientosEnviados;
    }

    public void setRelevamientosEnviados(List<RelevamientosEnviados> relevamientosEnviados) {
        this.relevamientosEnviados = relevamientosEnviados;
    }
}
