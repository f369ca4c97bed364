package com.welrevex.iforms.service.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reporte de error: el EnvioRelevamientoRequest completo viaja como texto en "Json".
 */
public class EnvioRelevamientoErrorRequest extends BaseHttpRequest {
    @SerializedName("Json")
    private String json;

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
