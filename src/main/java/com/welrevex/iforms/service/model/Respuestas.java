/*
 * Package-private pair that maps a line id under "LineaId" to its answer text under "Respuesta".
 */
package com.welrevex.iforms.service.model;

import com.google.gson.annotations.SerializedName;

class Respuestas {

    @SerializedName("LineaId")
    private int LineaId;

    @SerializedName("Respuesta")
    private String Respuesta;

    public int getLineaId() {
        return LineaId;
    }

    public void setLineaId(int lineaId) {
        LineaId = lineaId;
    }

    public String getRespuesta() {
        return Respuesta;
    }

    public void setRespuesta(String respuesta) {
        Respuesta = respuesta;
    }
}
