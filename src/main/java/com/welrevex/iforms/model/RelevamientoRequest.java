/*
 * Gson body for one survey upload. It carries the branch, the questionnaire and its version, the
 * employee, the position, the duration, a hash string and the answers list. It is a plain holder
 * with no logic: each field is set through its setter and serialized under the JSON name in its
 * annotation.
 */
package com.welrevex.iforms.model;

import com.google.gson.annotations.SerializedName;
import com.welrevex.iforms.database.model.RelevamientoRespuesta;

import java.util.List;

/**
 * A survey as it is sent to the server, with its answers.
 */
public class RelevamientoRequest {
    /**
     * Sent with the survey; RelevamientosEnviados returns this value as Id, which lets each server
     * result be matched to its survey.
     */
    @SerializedName("Id")
    private int id;
    @SerializedName("SucursalId")
    private int sucursalId;
    /**
     * Fecha and FechaTarea are plain strings, sent in whatever format the caller sets.
     */
    @SerializedName("Fecha")
    private String fecha;
    @SerializedName("FechaTarea")
    private String fechaTarea;
    /**
     * Gson writes this field under CuestionarioId, taken from the annotation, so the Java field
     * name has no effect on the JSON.
     */
    @SerializedName("CuestionarioId")
    private int custionarioId;
    @SerializedName("EmpleadoId")
    private int empleadoId;
    /**
     * The doubles default to 0 when never set and are then sent as 0.
     */
    @SerializedName("Latitud")
    private double latitud;
    @SerializedName("Longitud")
    private double longitud;
    /**
     * Sent as a JSON number exactly as set; nothing in this class fixes its unit.
     */
    @SerializedName("Duracion")
    private long duracion;
    @SerializedName("CodigoHash")
    private String codigoHash;
    @SerializedName("CuestionarioVersion")
    private int cuestionarioVersion;
    /**
     * Each RelevamientoRespuesta is serialized with its own Gson names. A null list is left out of
     * the JSON under Gson's default settings.
     */
    @SerializedName("Respuestas")
    private List<RelevamientoRespuesta> respuestas;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSucursalId() {
        return sucursalId;
    }

    public void setSucursalId(int sucursalId) {
        this.sucursalId = sucursalId;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getFechaTarea() {
        return fechaTarea;
    }

    public void setFechaTarea(String fechaTarea) {
        this.fechaTarea = fechaTarea;
    }

    public int getCustionarioId() {
        return custionarioId;
    }

    public void setCustionarioId(int custionarioId) {
        this.custionarioId = custionarioId;
    }

    public int getEmpleadoId() {
        return empleadoId;
    }

    public void setEmpleadoId(int empleadoId) {
        this.empleadoId = empleadoId;
    }

    public double getLatitud() {
        return latitud;
    }

    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }

    public long getDuracion() {
        return duracion;
    }

    public void setDuracion(long duracion) {
        this.duracion = duracion;
    }

    public String getCodigoHash() {
        return codigoHash;
    }

    public void setCodigoHash(String codigoHash) {
        this.codigoHash = codigoHash;
    }

    public int getCuestionarioVersion() {
        return cuestionarioVersion;
    }

    public void setCuestionarioVersion(int cuestionarioVersion) {
        this.cuestionarioVersion = cuestionarioVersion;
    }

    public List<RelevamientoRespuesta> getRespuestas() {
        return respuestas;
    }

    public void setRespuestas(List<RelevamientoRespuesta> respuestas) {
        this.respuestas = respuestas;
    }
}
