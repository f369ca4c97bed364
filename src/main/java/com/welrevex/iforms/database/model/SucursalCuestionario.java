/*
 * One row per branch–questionnaire pair. It is keyed by a locally generated id because the server
 * sends the pairs only inside Sucursal.cuestionariosId, and it has no Gson names.
 */
package com.welrevex.iforms.database.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Link between a branch and the questionnaires that can be surveyed in it.
 */
@DatabaseTable(tableName = "sucursal_cuestionario")
public class SucursalCuestionario implements Serializable {
    /**
     * generatedId lets the database assign the id on insert, so nothing in this class stops the
     * same pair from being stored twice.
     */
    @DatabaseField(columnName = "id", generatedId = true, dataType = DataType.INTEGER)
    private int id;
    /**
     * Both ids are plain integers, not ORMLite foreign fields, so keeping them consistent with the
     * other tables is the caller's job.
     */
    @DatabaseField(columnName = "sucursalId", dataType = DataType.INTEGER)
    private int sucursalId;
    @DatabaseField(columnName = "cuestionarioId", dataType = DataType.INTEGER)
    private int cuestionarioId;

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

    public int getCuestionarioId() {
        return cuestionarioId;
    }

    public void setCuestionarioId(int cuestionarioId) {
        this.cuestionarioId = cuestionarioId;
    }
}
