/*
 * Holds one record of the ORMLite table "Seguimiento", also read and written as JSON by Gson. The
 * copy constructor copies every persisted field, including the generated id. equals and hashCode
 * look only at fecha, tipoAccion, sucursalId and empleadoId, so records that differ in id,
 * coordinates or the two send flags still count as equal and share a hash. The getters for
 * sucursalId, the coordinates, empleadoId and gpsEncendido are private, so outside code can set
 * these values but has no public getter for them.
 */
package com.welrevex.iforms.database.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "Seguimiento")
public class Seguimiento implements Serializable {

    /**
     * generatedId makes the database assign this value when the row is created; before that it is
     * 0.
     */
    @SerializedName("Id")
    @DatabaseField(columnName = "id", dataType = DataType.INTEGER, generatedId = true)
    private int id;


    @SerializedName("Fecha")
    @DatabaseField(columnName = "fecha", dataType = DataType.STRING, width = 30)
    private String fecha;

    @SerializedName("FechaEgreso")
    @DatabaseField(columnName = "fechaEgreso", dataType = DataType.STRING, width = 30)
    private String fechaEgreso;

    /**
     * The JSON key and the column name differ ("RelevamientosRealizados" versus
     * "encuestasRealizadas"); each mapping must be changed separately.
     */
    @SerializedName("RelevamientosRealizados")
    @DatabaseField(columnName = "encuestasRealizadas", dataType = DataType.STRING)
    private String relevamientosRealizados;

    @SerializedName("SucursalId")
    @DatabaseField(columnName = "sucursalId", dataType = DataType.INTEGER)
    private int sucursalId;


    /**
     * The field name starts with a capital letter, which is why setLatitud assigns it without
     * "this.".
     */
    @SerializedName("Latitud")
    @DatabaseField(columnName = "latitud", dataType = DataType.DOUBLE)
    private double Latitud;

    @SerializedName("Longitud")
    @DatabaseField(columnName = "longitud", dataType = DataType.DOUBLE)
    private double longitud;

    /**
     * empleadoId and tipoAccion have no SerializedName, so Gson uses the field names as JSON keys;
     * both take part in equals and hashCode.
     */
    @DatabaseField(columnName = "empleadoId", dataType = DataType.INTEGER)
    private int empleadoId;

    @DatabaseField(columnName = "tipoAccion", dataType = DataType.INTEGER)
    private int tipoAccion;

    @SerializedName("GpsEncendido")
    @DatabaseField(columnName = "gpsEncendido", dataType = DataType.BOOLEAN)
    private boolean gpsEncendido;

    /**
     * ingresoEnviado and enviando are stored columns without a SerializedName; Gson still includes
     * them under their field names.
     */
    @DatabaseField(columnName = "ingresoEnviado", dataType = DataType.BOOLEAN)
    private boolean ingresoEnviado;

    @DatabaseField(columnName = "enviando", dataType = DataType.BOOLEAN)
    private boolean enviando;

    public Seguimiento() {
    }

    /**
     * Copies every field, including id, so the copy carries the same id as the source. A null
     * argument throws NullPointerException on the first getter call.
     */
    public Seguimiento(Seguimiento seguimiento){
        this.id = seguimiento.getId();
        this.fecha = seguimiento.getFecha();
        this.fechaEgreso = seguimiento.getFechaEgreso();
        this.relevamientosRealizados = seguimiento.getRelevamientosRealizados();
        this.sucursalId = seguimiento.getSucursalId();
        this.Latitud = seguimiento.getLatitud();
        this.longitud = seguimiento.getLongitud();
        this.empleadoId = seguimiento.getEmpleadoId();
        this.tipoAccion = seguimiento.getTipoAccion();
        this.gpsEncendido = seguimiento.isGpsEncendido();
        this.ingresoEnviado = seguimiento.isIngresoEnviado();
        this.enviando = seguimiento.isEnviando();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getFechaEgreso() {
        return fechaEgreso;
    }

    public void setFechaEgreso(String fechaEgreso) {
        this.fechaEgreso = fechaEgreso;
    }

    public String getRelevamientosRealizados() {
        return relevamientosRealizados;
    }

    public void setRelevamientosRealizados(String relevamientosRealizados) {
        this.relevamientosRealizados = relevamientosRealizados;
    }

    private int getSucursalId() {
        return sucursalId;
    }

    public void setSucursalId(int sucursalId) {
        this.sucursalId = sucursalId;
    }

    private double getLatitud() {
        return Latitud;
    }

    public void setLatitud(double latitud) {
        Latitud = latitud;
    }

    private double getLongitud() {
        return longitud;
    }

    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }

    private int getEmpleadoId() {
        return empleadoId;
    }

    public void setEmpleadoId(int empleadoId) {
        this.empleadoId = empleadoId;
    }

    private boolean isGpsEncendido() {
        return gpsEncendido;
    }

    public void setGpsEncendido(boolean gpsEncendido) {
        this.gpsEncendido = gpsEncendido;
    }

    public boolean isEnviando() {
        return enviando;
    }

    public void setEnviando(boolean enviando) {
        this.enviando = enviando;
    }

    public int getTipoAccion() {
        return tipoAccion;
    }

    public void setTipoAccion(int tipoAccion) {
        this.tipoAccion = tipoAccion;
    }

    public boolean isIngresoEnviado() {
        return ingresoEnviado;
    }

    public void setIngresoEnviado(boolean ingresoEnviado) {
        this.ingresoEnviado = ingresoEnviado;
    }

    @Override
    public boolean equals(Object o) {
        // Equality is class-exact: a subclass instance never equals a Seguimiento.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Seguimiento that = (Seguimiento) o;

        if (tipoAccion != that.tipoAccion) return false;
        if (sucursalId != that.sucursalId) return false;
        if (empleadoId != that.empleadoId) return false;
        // Requires this.fecha to be non-null, otherwise this throws; a null that.fecha simply
        // gives false.
        return fecha.equals(that.fecha);

    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals, so equal records share a hash; fecha must be
        // non-null here too. Example: with fecha hash h, tipoAccion 1, sucursalId 2, empleadoId 3
        // the result is ((h*31+1)*31+2)*31+3 = 29791h + 1026, wrapping on int overflow.
        int result = fecha.hashCode();
        result = 31 * result + tipoAccion;
        result = 31 * result + sucursalId;
        result = 31 * result + empleadoId;
        return result;
    }
}
