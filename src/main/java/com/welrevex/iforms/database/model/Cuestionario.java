/*
 * Maps a questionnaire to the Cuestionario table through ORMLite and to JSON through Gson's
 * SerializedName keys. No constructor is declared, so the implicit no-arg one serves both
 * libraries. Identity rests on id alone: equals and hashCode compare nothing else.
 */
package com.welrevex.iforms.database.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * id is the primary key but is not generated, so whatever value a setter or the JSON Id key
 * supplies is stored as given.
 */
@DatabaseTable(tableName = "Cuestionario")
public class Cuestionario implements Serializable {

    /**
     * Id.
     */
    @DatabaseField(columnName = "id", dataType = DataType.INTEGER, id = true)
    @SerializedName("Id")
    private int id;

    /**
     * Nombre.
     */
    @DatabaseField(columnName = "nombre", dataType = DataType.STRING, width = 100)
    @SerializedName("Nombre")
    private String nombre;

    /**
     * Nombre del cliente.
     */
    @DatabaseField(columnName = "cliente", dataType = DataType.STRING, width = 100)
    @SerializedName("Cliente")
    private String cliente;

    /**
     * Indica si el cuestionario se geolocaliza.
     */
    @DatabaseField(columnName = "geolocalizar", dataType = DataType.BOOLEAN)
    @SerializedName("Geolocalizar")
    private boolean geolocalizar;

    /**
     * Versión del cuestionario.
     */
    @DatabaseField(columnName = "version", dataType = DataType.INTEGER)
    @SerializedName("Version")
    private int version;

    /**
     * Indica si el cuestionario no requiere locación.
     */
    @DatabaseField(columnName = "sinLocacion", dataType = DataType.BOOLEAN)
    @SerializedName("SinLocacion")
    private boolean sinLocacion;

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

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public boolean isGeolocalizar() {
        return geolocalizar;
    }

    public void setGeolocalizar(boolean geolocalizar) {
        this.geolocalizar = geolocalizar;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isSinLocacion() {
        return sinLocacion;
    }

    public void setSinLocacion(boolean sinLocacion) {
        this.sinLocacion = sinLocacion;
    }

    @Override
    public int hashCode() {
        // Uses only id, matching equals; for id 7 the result is 31 * 1 + 7 = 38.
        final int prime = 31;
        int result = 1;
        result = prime * result + id;
        return result;
    }

    /**
     * Two instances with the same id are equal even if nombre, version or the flags differ.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (object == null)
            return false;
        // The exact class check means a subclass instance never equals a plain Cuestionario, which
        // keeps equals symmetric.
        if (getClass() != object.getClass())
            return false;
        Cuestionario other = (Cuestionario) object;
        if (id != other.id)
            return false;
        return true;
    }

    @Override
    public String toString() {
        // nombre must be set first, since a null nombre throws NullPointerException here; a nombre
        // of "ventas" gives "VENTAS".
        return this.nombre.toUpperCase();
    }
}
