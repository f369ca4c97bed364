/*
 * Gson target for the master-data reply. It holds Code and Message from BaseHttpResponse plus
 * lists of chains, branches, routes, notice types, questionnaires and questions, and one branch
 * id. Every list getter returns a list rather than null, so callers can iterate over it without
 * checks.
 */
package com.welrevex.iforms.service.model;

import com.google.gson.annotations.SerializedName;
import com.welrevex.iforms.database.model.Cadena;
import com.welrevex.iforms.database.model.Cuestionario;
import com.welrevex.iforms.database.model.CuestionarioPregunta;
import com.welrevex.iforms.database.model.Ruta;
import com.welrevex.iforms.database.model.Sucursal;
import com.welrevex.iforms.database.model.TipoAviso;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's master data. A list missing from the JSON stays empty, never null.
 */
public class DatosResponse extends BaseHttpResponse {
    /**
     * The initializers cover keys missing from the JSON, because Gson keeps the value set by the
     * no-argument constructor. An explicit JSON null still overwrites the field with null, which
     * the getters then handle.
     */
    @SerializedName("Cadenas")
    private List<Cadena> cadenas = new ArrayList<>();
    @SerializedName("Sucursales")
    private List<Sucursal> sucursales = new ArrayList<>();
    @SerializedName("Rutas")
    private List<Ruta> rutas = new ArrayList<>();
    @SerializedName("TipoAvisos")
    private List<TipoAviso> tipoAvisos = new ArrayList<>();
    @SerializedName("Cuestionarios")
    private List<Cuestionario> cuestionarios = new ArrayList<>();
    @SerializedName("Preguntas")
    private List<CuestionarioPregunta> preguntas = new ArrayList<>();
    /**
     * Reads 0 when the key is absent from the JSON.
     */
    @SerializedName("SucursalSinLocacionId")
    private int sucursalSinLocacionId;

    public List<Cadena> getCadenas() {
        // The fallback list is new on each call and is not kept, so anything added to it is lost.
        // When data is present, the field's own list is returned.
        return cadenas != null ? cadenas : new ArrayList<Cadena>();
    }

    public List<Sucursal> getSucursales() {
        return sucursales != null ? sucursales : new ArrayList<Sucursal>();
    }

    public List<Ruta> getRutas() {
        return rutas != null ? rutas : new ArrayList<Ruta>();
    }

    public List<TipoAviso> getTipoAvisos() {
        return tipoAvisos != null ? tipoAvisos : new ArrayList<TipoAviso>();
    }

    public List<Cuestionario> getCuestionarios() {
        return cuestionarios != null ? cuestionarios : new ArrayList<Cuestionario>();
    }

    public List<CuestionarioPregunta> getPreguntas() {
        return preguntas != null ? preguntas : new ArrayList<CuestionarioPregunta>();
    }

    public int getSucursalSinLocacionId() {
        return sucursalSinLocacionId;
    }
}
