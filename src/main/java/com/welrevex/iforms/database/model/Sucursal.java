/*
 * Maps a branch to the sucursal table through ORMLite and to the server JSON through Gson. The
 * chain is referenced by a plain cadenaId integer, not an ORMLite foreign field. cuestionariosId
 * is read from JSON but has no DatabaseField, so a branch read back from the database carries an
 * empty questionnaire array. getCuestionariosId also returns an empty array when the JSON sent
 * null.
 */
package com.welrevex.iforms.database.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Branch (point of sale). The server assigns the id; latitud and longitud at 0 mean it has no
 * coordinates. The questionnaires come only in the JSON and are stored in SucursalCuestionario.
 */
@DatabaseTable(tableName = "sucursal")
public class Sucursal implements Serializable {
    @DatabaseField(columnName = "id", id = true, dataType = DataType.INTEGER)
    @SerializedName("Id")
    private int id;
    @DatabaseField(columnName = "nombre", width = 100, dataType = DataType.STRING)
    @SerializedName("Nombre")
    private String nombre;
    @DatabaseField(columnName = "direccion", dataType = DataType.STRING)
    @SerializedName("Direccion")
    private String direccion;
    /**
     * A Latitud or Longitud missing from the JSON also reads as 0, so that branch counts as having
     * no coordinates.
     */
    @DatabaseField(columnName = "latitud", dataType = DataType.DOUBLE)
    @SerializedName("Latitud")
    private double latitud;
    @DatabaseField(columnName = "longitud", dataType = DataType.DOUBLE)
    @SerializedName("Longitud")
    private double longitud;
    /**
     * A plain integer rather than a foreign key: callers fetch the Cadena themselves, as
     * SucursalesPopUp does with CadenaDAO, and may find no row for it.
     */
    @DatabaseField(columnName = "cadenaId", dataType = DataType.INTEGER)
    @SerializedName("CadenaId")
    private int cadenaId;
    /**
     * Contacto, Email, Telefono, Localidad and Observaciones are stored as given, with no column
     * width set here, unlike nombre.
     */
    @DatabaseField(columnName = "contacto", dataType = DataType.STRING)
    @SerializedName("Contacto")
    private String contacto;
    @DatabaseField(columnName = "email", dataType = DataType.STRING)
    @SerializedName("Email")
    private String email;
    @DatabaseField(columnName = "telefono", dataType = DataType.STRING)
    @SerializedName("Telefono")
    private String telefono;
    @DatabaseField(columnName = "localidad", dataType = DataType.STRING)
    @SerializedName("Localidad")
    private String localidad;
    @DatabaseField(columnName = "observaciones", dataType = DataType.STRING)
    @SerializedName("Observaciones")
    private String observaciones;
    /**
     * With no DatabaseField this array is never written to the sucursal table. The initializer
     * covers a missing key, while an explicit JSON null replaces it with null.
     */
    @SerializedName("CuestionariosId")
    private int[] cuestionariosId = new int[0];

    /**
     * Returns the held array itself, not a copy, so a caller's changes reach this object. A null
     * field gives a fresh empty array on each call.
     */
    public int[] getCuestionariosId() {
        return cuestionariosId != null ? cuestionariosId : new int[0];
    }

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

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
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

    public int getCadenaId() {
        return cadenaId;
    }

    public void setCadenaId(int cadenaId) {
        this.cadenaId = cadenaId;
    }

    public String getContacto() {
        return contacto;
    }

    public void setContacto(String contacto) {
        this.contacto = contacto;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getLocalidad() {
        return localidad;
    }

    public void setLocalidad(String localidad) {
        this.localidad = localidad;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }
}
