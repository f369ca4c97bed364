package com.welrevex.iforms.model;

import com.google.gson.annotations.SerializedName;

/**
 * Resultado del servidor para un relevamiento enviado: el id local devuelto, el id nuevo del
 * servidor, si se acepto y el mensaje cuando no.
 */
public class RelevamientosEnviados {
    @SerializedName("Id")
    private int id;
    @SerializedName("ServerId")
    private long serverId;
    @SerializedName("Enviado")
    private boolean enviado;
    @SerializedName("Mensaje")
    private String mensaje;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public boolean isEnviado() {
        return enviado;
    }

    public void setEnviado(boolean enviado) {
        this.enviado = enviado;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }
}
