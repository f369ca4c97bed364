/*
 * Stores one answer, tied to a survey by RelevamientoId and to a question line by LineaId, as an
 * ORMLite row in RelevamientoRespuesta, while Gson reads and writes the same fields. id and
 * RelevamientoId have no SerializedName, so Gson uses the field names id and RelevamientoId as
 * their JSON keys.
 */
package com.welrevex.iforms.database.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Declares no equals or hashCode, so two answers with the same RelevamientoId and LineaId are
 * still distinct objects.
 */
@DatabaseTable(tableName = "RelevamientoRespuesta")
public class RelevamientoRespuesta implements Serializable {

    /**
     * Id.
     */
    @DatabaseField(columnName = "Id", dataType = DataType.INTEGER, generatedId = true)
    private int id;

    /**
     *  Id del Relevamiento.
     */
    @DatabaseField(columnName = "RelevamientoId", dataType = DataType.INTEGER)
    private int RelevamientoId;

    /**
     *  Id de la linea de la pregunta.
     */
    @DatabaseField(columnName = "LineaId", dataType = DataType.INTEGER)
    @SerializedName("LineaId")
    private int LineaId;

    /**
     *  Respuesta.
     */
    @SerializedName("Respuesta")
    @DatabaseField(columnName = "Respuesta", dataType = DataType.STRING, width = 100)
    private String Respuesta;

    /**
     * pathFotografia and tipoPregunta carry Expose with both directions off; Gson skips them only
     * when built to honor Expose, while ORMLite stores them either way.
     */
    @Expose( serialize = false, deserialize = false )
    @DatabaseField(columnName = "PathFotografia", dataType = DataType.STRING, width = 100)
    private String pathFotografia;

    @Expose( serialize = false, deserialize = false )
    @DatabaseField(columnName = "TipoPregunta", dataType = DataType.INTEGER)
    private int tipoPregunta;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRelevamientoId() {
        return RelevamientoId;
    }

    public void setRelevamientoId(int relevamientoId) {
        RelevamientoId = relevamientoId;
    }

    public int getLineaId() {
        return LineaId;
    }

    public void setLineaId(int lineaId) {
        LineaId = lineaId;
    }

    public String getRespuesta() {
        return Respuesta;
    }

    /**
     * The Respuesta column is declared 100 wide; the setter stores longer text unchanged.
     */
    public void setRespuesta(String respuesta) {
        Respuesta = respuesta;
    }

    public String getPathFotografia() {
        return pathFotografia;
    }

    public void setPathFotografia(String pathFotografia) {
        this.pathFotografia = pathFotografia;
    }

    public int getTipoPregunta() {
        return tipoPregunta;
    }

    public void setTipoPregunta(int tipoPregunta) {
        this.tipoPregunta = tipoPregunta;
    }
}
