/*
 * ORMLite table and Gson shape for a point-of-sale type, made of a server id and a name.
 */
package com.welrevex.iforms.database.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Point-of-sale type.
 */
@DatabaseTable(tableName = "tipo_pdv")
public class TipoPDV implements Serializable {
    /**
     * The server's Id is the primary key; no id is generated locally.
     */
    @DatabaseField(columnName = "id", id = true, dataType = DataType.INTEGER)
    @SerializedName("Id")
    private int id;
    /**
     * width 100 is the column size declared for the name.
     */
    @DatabaseField(columnName = "nombre", width = 100, dataType = DataType.STRING)
    @SerializedName("Nombre")
    private String nombre;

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
}
