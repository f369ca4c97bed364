/*
 * Holds one row of the ORMLite table "tipo_aviso". Each column name matches the Gson
 * SerializedName key, so JSON data and stored rows share one naming. The id comes from the data
 * rather than being generated. The remaining fields are a name, five boolean flags and an
 * empresaId, each with a plain getter and setter.
 */
package com.welrevex.iforms.database.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tipo_aviso")
public class TipoAviso implements Serializable {
    /**
     * Primary key taken from the JSON "Id"; it is not generated, so two objects with the same
     * value map to the same row.
     */
    @DatabaseField(columnName = "Id", id = true, dataType = DataType.INTEGER)
    @SerializedName("Id")
    private int id;
    /**
     * Declares a column width of 100 for the name.
     */
    @DatabaseField(columnName = "Nombre", width = 100, dataType = DataType.STRING)
    @SerializedName("Nombre")
    private String nombre;
    /**
     * Gson uses the implicit no-argument constructor, so this and the other flags stay false when
     * their key is missing from the JSON.
     */
    @SerializedName("SeAsociaPDV")
    @DatabaseField(columnName = "SeAsociaPDV", dataType = DataType.BOOLEAN)
    private boolean seAsociaPDV;
    @SerializedName("NotificarSupervisor")
    @DatabaseField(columnName = "NotificarSupervisor", dataType = DataType.BOOLEAN)
    private boolean notificarSupervisor;
    @SerializedName("PermiteFotografia")
    @DatabaseField(columnName = "PermiteFotografia", dataType = DataType.BOOLEAN)
    private boolean permiteFotografia;
    @SerializedName("PermiteObservaciones")
    @DatabaseField(columnName = "PermiteObservaciones", dataType = DataType.BOOLEAN)
    private boolean permiteObservaciones;
    @SerializedName("Activo")
    @DatabaseField(columnName = "Activo", dataType = DataType.BOOLEAN)
    private boolean activo;
    /**
     * Stays 0 when the "EmpresaId" key is missing from the JSON.
     */
    @SerializedName("EmpresaId")
    @DatabaseField(columnName = "EmpresaId", dataType = DataType.INTEGER)
    private int empresaId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public boolean isSeAsociaPDV() {
        return seAsociaPDV;
    }

    public void setSeAsociaPDV(boolean seAsociaPDV) {
        this.seAsociaPDV = seAsociaPDV;
    }

    public boolean isNotificarSupervisor() {
        return notificarSupervisor;
    }

    public void setNotificarSupervisor(boolean notificarSupervisor) {
        this.notificarSupervisor = notificarSupervisor;
    }

    public boolean isPermiteFotografia() {
        return permiteFotografia;
    }

    public void setPermiteFotografia(boolean permiteFotografia) {
        this.permiteFotografia = permiteFotografia;
    }

    public boolean isPermiteObservaciones() {
        return permiteObservaciones;
    }

    public void setPermiteObservaciones(boolean permiteObservaciones) {
        this.permiteObservaciones = permiteObservaciones;
    }

    public boolean isActivo() {
        return activo;
    }

    public void setActivo(boolean activo) {
        this.activo = activo;
    }

    public int getEmpresaId() {
        return empresaId;
    }

    public void setEmpresaId(int empresaId) {
        this.empresaId = empresaId;
    }
}
