/*
 * Holds one row of the ORMLite table "ruta" and, through Gson's SerializedName keys, the matching
 * JSON object, so one instance can be read from JSON and stored locally. Most fields carry both
 * annotations. timeStamp is stored but has no SerializedName, so Gson uses its field name as the
 * key. cantidadRelevados has no DatabaseField, so it is never written to the table and exists only
 * in memory.
 */
package com.welrevex.iforms.database.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "ruta")
public class Ruta implements Serializable {
    /**
     * Primary key supplied by the caller rather than generated (id = true), so it must be set
     * before the row is stored and must be unique across rows.
     */
    @DatabaseField(columnName = "id", id = true, dataType = DataType.STRING)
    @SerializedName("Id")
    private String id;
    @DatabaseField(columnName = "fecha", dataType = DataType.STRING)
    @SerializedName("Fecha")
    private String fecha;
    /**
     * Neither constructor sets this, so it stays 0 until setTimeStamp is called.
     */
    @DatabaseField(columnName = "timeStamp", dataType = DataType.LONG)
    private long timeStamp;
    @DatabaseField(columnName = "sucursalId", dataType = DataType.INTEGER)
    @SerializedName("SucursalId")
    private int sucursalId;
    /**
     * Declares a column width of 100 for this string column.
     */
    @DatabaseField(columnName = "horario", width = 100, dataType = DataType.STRING)
    @SerializedName("Horario")
    private String horario;
    @DatabaseField(columnName = "observacion", dataType = DataType.STRING)
    @SerializedName("Observacion")
    private String observacion;
    /**
     * Not persisted: a Ruta read back from the table always has 0 here, whatever was set before
     * saving.
     */
    private long cantidadRelevados;
    @SerializedName("TextoOpcional1")
    @DatabaseField(columnName = "textoOpcional1", dataType = DataType.STRING)
    private String textoOpcional1;
    @SerializedName("TextoOpcional2")
    @DatabaseField(columnName = "textoOpcional2", dataType = DataType.STRING)
    private String textoOpcional2;

    /**
     * ORMLite needs a no-argument constructor to build the objects it reads, then fills the fields
     * by reflection.
     */
    public Ruta(){

    }

    /**
     * Leaves timeStamp, cantidadRelevados and both optional texts at their defaults (0 or null).
     */
    public Ruta(String id, String fecha, int sucursalId, String horario, String observacion) {
        this.id = id;
        this.fecha = fecha;
        this.sucursalId = sucursalId;
        this.horario = horario;
        this.observacion = observacion;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getSucursalId() {
        return sucursalId;
    }

    public void setSucursalId(int sucursalId) {
        this.sucursalId = sucursalId;
    }

    public String getHorario() {
        return horario;
    }

    public void setHorario(String horario) {
        this.horario = horario;
    }

    public String getObservacion() {
        return observacion;
    }

    public void setObservacion(String observacion) {
        this.observacion = observacion;
    }

    public long getCantidadRelevados() {
        return cantidadRelevados;
    }

    public void setCantidadRelevados(long cantidadRelevados) {
        this.cantidadRelevados = cantidadRelevados;
    }

    public String getTextoOpcional1() {
        return textoOpcional1;
    }

    public void setTextoOpcional1(String textoOpcional1) {
        this.textoOpcional1 = textoOpcional1;
    }

    public String getTextoOpcional2() {
        return textoOpcional2;
    }

    public void setTextoOpcional2(String textoOpcional2) {
        this.textoOpcional2 = textoOpcional2;
    }

}
