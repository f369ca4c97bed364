package com.welrevex.iforms.service.model;

import com.google.gson.annotations.SerializedName;

/**
 * Respuesta comun de los servicios: Code 0 es exito, otro valor trae el error en Message.
 */
public class BaseHttpResponse {
    @SerializedName("Code")
    private int code;
    @SerializedName("Message")
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
