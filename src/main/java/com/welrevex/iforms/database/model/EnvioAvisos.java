/*
 * Describes an aviso as an ORMLite row in the envio_avisos table, with Gson mapping the keys named
 * in SerializedName. sincronizado and fecha carry Expose with both directions turned off, which
 * Gson applies only when it is built to honor Expose annotations.
 */
package com.welrevex.iforms.database.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Has no equals or hashCode override, so instances compare by reference.
 */
@DatabaseTable(tableName = "envio_avisos")
public class EnvioAvisos implements Serializable {

    /**
     * Tipo de Aviso id.
     */
    @DatabaseField(columnName = "TipoAvisoId", dataType = DataType.INTEGER)
    @SerializedName("TipoAvisoId")
    private int tipoAvisoId;

    /**
     * Sucursal id.
     */
    @DatabaseField(columnName = "SucursalId", dataType = DataType.INTEGER)
    @SerializedName("SucursalId")
    private int sucursalId;

    /**
     * Detalle del aviso.
     */
    @DatabaseField(columnName = "Detalle", dataType = DataType.STRING)
    @SerializedName("Detalle")
    private String detalle;

    /**
     * Fotografía del aviso.
     */
    @DatabaseField(columnName = "Fotografia", dataType = DataType.STRING)
    @SerializedName("Fotografia")
    private String fotografia;

    /**
     * Generated primary key: the database assigns it on insert and ORMLite writes it back into
     * this field, so a newly constructed aviso holds 0 until it is created.
     */
    @DatabaseField(columnName = "Id", dataType = DataType.INTEGER, generatedId = true)
    @SerializedName("Id")
    private int id;

    /**
     * Sincronizado con el servidor.
     */
    @Expose(serialize = false, deserialize = false)
    @DatabaseField(columnName = "Sincronizado", dataType = DataType.BOOLEAN)
    @SerializedName("Sincronizado")
    private boolean sincronizado = false;

    /**
     * Fecha del aviso.
     */
    @DatabaseField(columnName = "Fecha", dataType = DataType.STRING, width = 50)
    @SerializedName("Fecha")
    @Expose(serialize = false, deserialize = false)
    private String fecha;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTipoAvisoId() {
        return tipoAvisoId;
    }

    public void setTipoAvisoId(int tipoAvisoId) {
        this.tipoAvisoId = tipoAvisoId;
    }

    public int getSucursalId() {
        return sucursalId;
    }

    public void setSucursalId(int sucursalId) {
        this.sucursalId = sucursalId;
    }

    public String getDetalle() {
        return detalle;
    }

    public void setDetalle(String detalle) {
        this.detalle = detalle;
    }

    /**
     * A STRING column with no width, so ORMLite's default width applies.
     */
    public String getFotografia() {
        return fotografia;
    }

    public void setFotografia(String fotografia) {
        this.fotografia = fotografia;
    }

    /**
     * Starts false on every new instance through the field initializer and changes only through
     * setSincronizado.
     */
    public boolean isSincronizado() {
        return sincronizado;
    }

    public void setSincronizado(boolean sincronizado) {
        this.sincronizado = sincronizado;
    }

    /**
     * Kept as text in a STRING column 50 wide; no date format is parsed or checked here.
     */
    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }
}
