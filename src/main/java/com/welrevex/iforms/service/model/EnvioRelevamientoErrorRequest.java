package com.welrevex.iforms.service.model;

import com.google.gson.annotations.SerializedName;

/**
 * Error report: the whole EnvioRelevamientoRequest travels as text in "Json".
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
