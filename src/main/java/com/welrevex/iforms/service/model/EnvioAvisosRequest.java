/*
 * Request body that adds a list of EnvioAvisos, serialized under the JSON key "Avisos", to the
 * common BaseHttpRequest fields.
 */
package com.welrevex.iforms.service.model;

import com.google.gson.annotations.SerializedName;
import com.welrevex.iforms.database.model.EnvioAvisos;

import java.util.List;

public class EnvioAvisosRequest extends BaseHttpRequest {

    @SerializedName("Avisos")
    private List<EnvioAvisos> avisos;

    public List<EnvioAvisos> getAvisos() {
        return avisos;
    }

    public void setAvisos(List<EnvioAvisos> avisos) {
        this.avisos = avisos;
    }
}
