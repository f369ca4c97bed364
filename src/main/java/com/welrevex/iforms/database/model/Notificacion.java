/*
 * Maps one notice both to the notificacion table through ORMLite and to the server JSON through
 * Gson. Every field except timeStamp carries a JSON name. timeStamp is filled by Gson only if the
 * JSON has a key literally named timeStamp; otherwise it stays 0 until setTimeStamp is called.
 */
package com.welrevex.iforms.database.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Notice received from the server. The id is the server's, so a page fetched again inserts no
 * duplicates. Tipo 2 is an alert; TimeStamp is computed from the date, for sorting.
 */
@DatabaseTable(tableName = "notificacion")
public class Notificacion implements Serializable {
    /**
     * The primary key comes from the server rather than from generatedId.
     */
    @DatabaseField(columnName = "id", id = true, dataType = DataType.INTEGER)
    @SerializedName("Id")
    private int id;
    @DatabaseField(columnName = "tipo", dataType = DataType.INTEGER)
    @SerializedName("Tipo")
    private int tipo;
    @DatabaseField(columnName = "mensaje", dataType = DataType.STRING)
    @SerializedName("Mensaje")
    private String mensaje;
    /**
     * Both dates are kept as the server's strings; this class does no parsing.
     */
    @DatabaseField(columnName = "fecha", dataType = DataType.STRING)
    @SerializedName("Fecha")
    private String fecha;
    @DatabaseField(columnName = "fechaCaduca", dataType = DataType.STRING)
    @SerializedName("FechaCaduca")
    private String fechaCaduca;
    /**
     * No SerializedName here, unlike every other field; the value is stored in the TimeStamp
     * column and is meant to be set locally.
     */
    @DatabaseField(columnName = "TimeStamp", dataType = DataType.LONG)
    private long timeStamp;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getFechaCaduca() {
        return fechaCaduca;
    }

    public void setFechaCaduca(String fechaCaduca) {
        this.fechaCaduca = fechaCaduca;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
