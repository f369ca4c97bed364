/*
 * Holds one question of a questionnaire as an ORMLite row in the CuestionarioPregunta table, with
 * Gson filling the same fields from the keys named in SerializedName. Fields are plain values with
 * matching getters and setters and no validation, so any combination of ranges, flags and codes
 * can be stored. JSON keys that are absent leave ints at 0, doubles at 0.0, booleans false and
 * strings null. Unlike Cuestionario, it overrides neither equals nor hashCode, so instances
 * compare by reference.
 */
package com.welrevex.iforms.database.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Id is generatedId, so the database assigns it on insert and ORMLite writes the new value back
 * into the field.
 */
@DatabaseTable(tableName = "CuestionarioPregunta")
public class CuestionarioPregunta implements Serializable {

    /**
     * Id.
     */
    @DatabaseField(columnName = "Id", dataType = DataType.INTEGER, generatedId = true)
    @SerializedName("Id")
    private int id;

    /**
     * Cuestionario al cual la pregunta pertenece.
     */
    @DatabaseField(columnName = "CuestionarioId", dataType = DataType.INTEGER)
    @SerializedName("CuestionarioId")
    private int cuestionarioId;

    /**
     * Id de línea de la pregunta.
     */
    @DatabaseField(columnName = "LineaId", dataType = DataType.INTEGER)
    @SerializedName("LineaId")
    private int lineaId;

    /**
     * Orden de aparición de la pregunta.
     */
    @DatabaseField(columnName = "Orden", dataType = DataType.INTEGER)
    @SerializedName("Orden")
    private int orden;

    /**
     * Respuesta obligatoria.
     */
    @DatabaseField(columnName = "Obligatoria", dataType = DataType.BOOLEAN)
    @SerializedName("Obligatoria")
    private boolean obligatoria;

    /**
     * La respuesta admite una sola foto.
     */
    @DatabaseField(columnName = "SoloUnaFoto", dataType = DataType.BOOLEAN)
    @SerializedName("SoloUnaFoto")
    private boolean soloUnaFoto;

    /**
     * La respuesta puede tener múltiples opciones.
     */
    @DatabaseField(columnName = "SeleccionMultiple", dataType = DataType.BOOLEAN)
    @SerializedName("SeleccionMultiple")
    private boolean seleccionMultiple;

    /**
     * Texto de la pregunta.
     */
    @DatabaseField(columnName = "Pregunta", dataType = DataType.STRING, width = 500)
    @SerializedName("Pregunta")
    private String pregunta;

    /**
     * Información adicional de la pregunta.
     */
    @DatabaseField(columnName = "Informacion", dataType = DataType.STRING, width = 500)
    @SerializedName("Informacion")
    private String informacion;

    /**
     * Respuestas posibles de la pregunta.
     */
    @DatabaseField(columnName = "RespuestasPosibles", dataType = DataType.STRING, width = 500)
    @SerializedName("RespuestasPosibles")
    private String respuestasPosibles;

    /**
     * Página de la pregunta.
     */
    @DatabaseField(columnName = "Pagina", dataType = DataType.INTEGER)
    @SerializedName("Pagina")
    private int pagina;

    /**
     * Tipo de pregunta.
     */
    @DatabaseField(columnName = "TipoPregunta", dataType = DataType.INTEGER)
    @SerializedName("TipoPregunta")
    private int tipoPregunta;

    /**
     * Rango mínimo.
     */
    @DatabaseField(columnName = "RangoMinimo", dataType = DataType.DOUBLE)
    @SerializedName("RangoMinimo")
    private double rangoMinimo;

    /**
     * Rango máximo.
     */
    @DatabaseField(columnName = "RangoMaximo", dataType = DataType.DOUBLE)
    @SerializedName("RangoMaximo")
    private double rangoMaximo;

    /**
     * Es una pregunta condicionada.
     */
    @DatabaseField(columnName = "Condicionada", dataType = DataType.BOOLEAN)
    @SerializedName("Condicionada")
    private boolean condicionada;

    /**
     * Id de línea de la pregunta de la cual depende.
     */
    @DatabaseField(columnName = "CondicionadaLineaId", dataType = DataType.INTEGER)
    @SerializedName("CondicionadaLineaId")
    private int condicionadaLineaId;

    /**
     * Condición sobre la respuesta de la pregunta de la cual depende.
     */
    @DatabaseField(columnName = "CondicionadaCondicion", dataType = DataType.STRING)
    @SerializedName("CondicionadaCondicion")
    private String condicionadaCondicion;

    /**
     * Operación de la condición.
     */
    @DatabaseField(columnName = "CondicionadaOperacion", dataType = DataType.INTEGER)
    @SerializedName("CondicionadaOperacion")
    private int condicionadaOperacion;

    /**
     * Archivo id
     */
    @DatabaseField(columnName = "ArchivoId", dataType = DataType.LONG)
    @SerializedName("ArchivoId")
    private long archivoId;

    /**
     * Cantidad de decimales para las preguntas númerica
     */
    @DatabaseField(columnName = "CantidadDecimales", dataType = DataType.INTEGER)
    @SerializedName("CantidadDecimales")
    private int cantidadDecimales;

    /**
     * Stored as an INTEGER column and read from the TipoCodigoBarras key; nothing here limits its
     * values.
     */
    @DatabaseField(columnName = "TipoCodigoBarras", dataType = DataType.INTEGER)
    @SerializedName("TipoCodigoBarras")
    private int tipoCodigoBarras;

    /**
     * A BOOLEAN column that stays false when the EsPorcentaje key is missing from the JSON.
     */
    @DatabaseField(columnName = "EsPorcentaje", dataType = DataType.BOOLEAN)
    @SerializedName("EsPorcentaje")
    private boolean esPorcentaje;

    /**
     * Follows the same pattern as esPorcentaje: a BOOLEAN column filled from the HabilitarCarrete
     * key and false when that key is absent.
     */
    @DatabaseField(columnName = "HabilitarCarrete", dataType = DataType.BOOLEAN)
    @SerializedName("HabilitarCarrete")
    private boolean habilitarCarrete;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Links to a Cuestionario by id value only, because this is a plain INTEGER column rather than
     * an ORMLite foreign field, so no Cuestionario object is loaded with the question.
     */
    public int getCuestionarioId() {
        return cuestionarioId;
    }

    public void setCuestionarioId(int cuestionarioId) {
        this.cuestionarioId = cuestionarioId;
    }

    /**
     * Unlike id, lineaId comes from the JSON or the setter and is saved unchanged on insert.
     */
    public int getLineaId() {
        return lineaId;
    }

    public void setLineaId(int lineaId) {
        this.lineaId = lineaId;
    }

    /**
     * A sort value only; nothing here keeps orden unique within a questionnaire.
     */
    public int getOrden() {
        return orden;
    }

    public void setOrden(int orden) {
        this.orden = orden;
    }

    public boolean isObligatoria() {
        return obligatoria;
    }

    public void setObligatoria(boolean obligatoria) {
        this.obligatoria = obligatoria;
    }

    public boolean isSoloUnaFoto() {
        return soloUnaFoto;
    }

    public void setSoloUnaFoto(boolean soloUnaFoto) {
        this.soloUnaFoto = soloUnaFoto;
    }

    public boolean isSeleccionMultiple() {
        return seleccionMultiple;
    }

    public void setSeleccionMultiple(boolean seleccionMultiple) {
        this.seleccionMultiple = seleccionMultiple;
    }

    public String getPregunta() {
        return pregunta;
    }

    /**
     * The declared width of 500 sets the column size in the schema; the setter does not shorten
     * longer text.
     */
    public void setPregunta(String pregunta) {
        this.pregunta = pregunta;
    }

    public String getInformacion() {
        return informacion;
    }

    public void setInformacion(String informacion) {
        this.informacion = informacion;
    }

    /**
     * All possible answers are held in one STRING column declared 500 wide; this class does not
     * split or parse them.
     */
    public String getRespuestasPosibles() {
        return respuestasPosibles;
    }

    public void setRespuestasPosibles(String respuestasPosibles) {
        this.respuestasPosibles = respuestasPosibles;
    }

    public int getPagina() {
        return pagina;
    }

    public void setPagina(int pagina) {
        this.pagina = pagina;
    }

    /**
     * Returned as the raw integer code; this class defines no constants for it.
     */
    public int getTipoPregunta() {
        return tipoPregunta;
    }

    public void setTipoPregunta(int tipoPregunta) {
        this.tipoPregunta = tipoPregunta;
    }

    /**
     * Nothing here checks that rangoMinimo does not exceed rangoMaximo.
     */
    public double getRangoMinimo() {
        return rangoMinimo;
    }

    public void setRangoMinimo(double rangoMinimo) {
        this.rangoMinimo = rangoMinimo;
    }

    public double getRangoMaximo() {
        return rangoMaximo;
    }

    public void setRangoMaximo(double rangoMaximo) {
        this.rangoMaximo = rangoMaximo;
    }

    public boolean isCondicionada() {
        return condicionada;
    }

    public void setCondicionada(boolean condicionada) {
        this.condicionada = condicionada;
    }

    /**
     * Declared without a width, so ORMLite's default string width applies to this column.
     */
    public String getCondicionadaCondicion() {
        return condicionadaCondicion;
    }

    public void setCondicionadaCondicion(String condicionadaCondicion) {
        this.condicionadaCondicion = condicionadaCondicion;
    }

    public int getCondicionadaLineaId() {
        return condicionadaLineaId;
    }

    public void setCondicionadaLineaId(int condicionadaLineaId) {
        this.condicionadaLineaId = condicionadaLineaId;
    }

    /**
     * Like condicionadaLineaId and condicionadaCondicion, this value is stored whether
     * condicionada is true or false.
     */
    public int getCondicionadaOperacion() {
        return condicionadaOperacion;
    }

    public void setCondicionadaOperacion(int condicionadaOperacion) {
        this.condicionadaOperacion = condicionadaOperacion;
    }

    /**
     * Held in a LONG column, unlike the other id fields here, which are INTEGER.
     */
    public long getArchivoId() {
        return archivoId;
    }

    public void setArchivoId(long archivoId) {
        this.archivoId = archivoId;
    }

    /**
     * A plain int with no range enforced, so a negative count is stored as given.
     */
    public int getCantidadDecimales() {
        return cantidadDecimales;
    }

    public void setCantidadDecimales(int cantidadDecimales) {
        this.cantidadDecimales = cantidadDecimales;
    }

    public int getTipoCodigoBarras() {
        return tipoCodigoBarras;
    }

    public void setTipoCodigoBarras(int tipoCodigoBarras) {
        this.tipoCodigoBarras = tipoCodigoBarras;
    }

    public boolean isEsPorcentaje() {
        return esPorcentaje;
    }

    public void setEsPorcentaje(boolean esPorcentaje) {
        this.esPorcentaje = esPorcentaje;
    }

    public boolean isHabilitarCarrete() {
        return habilitarCarrete;
    }

    public void setHabilitarCarrete(boolean habilitarCarrete) {
        this.habilitarCarrete = habilitarCarrete;
    }
}
