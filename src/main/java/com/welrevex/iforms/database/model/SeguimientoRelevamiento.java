/*
 * Links a seguimiento to a relevamiento in the ORMLite table "SeguimientoRelevamiento". Both
 * references are plain int columns with no foreign key declared, so this class does not check that
 * the referenced rows exist. serverId is the only field with a SerializedName key.
 */
package com.welrevex.iforms.database.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "SeguimientoRelevamiento")
public class SeguimientoRelevamiento implements Serializable {

    /**
     * Generated by the database when the row is created; 0 before that.
     */
    @DatabaseField(columnName = "id", dataType = DataType.INTEGER, generatedId = true)
    private int id;

    @DatabaseField(columnName = "seguimientoId", dataType = DataType.INTEGER)
    private int seguimientoId;

    @DatabaseField(columnName = "relevamientoId", dataType = DataType.INTEGER)
    private int relevamientoId;

    /**
     * Stays 0 until it is set or read from JSON.
     */
    @DatabaseField(columnName = "serverId", dataType = DataType.LONG)
    @SerializedName("ServerId")
    private long serverId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSeguimientoId() {
        return seguimientoId;
    }

    public void setSeguimientoId(int seguimientoId) {
        this.seguimientoId = seguimientoId;
    }

    public int getRelevamientoId() {
        return relevamientoId;
    }

    public void setRelevamientoId(int relevamientoId) {
        this.relevamientoId = relevamientoId;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }
}
