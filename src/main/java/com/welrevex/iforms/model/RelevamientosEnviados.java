package com.welrevex.iforms.model;

import com.google.gson.annotations.SerializedName;

/**
 * The server's result for a sent survey: the local id echoed, the new server id, whether it was
 * accepted and the message when not.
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
