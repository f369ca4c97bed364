/*
 * POST body that adds the visits list to the shared credential fields.
 */
package com.welrevex.iforms.service.model;

import com.google.gson.annotations.SerializedName;
import com.welrevex.iforms.database.model.Seguimiento;

import java.util.List;

/**
 * Body of the visits upload (branch entries and exits).
 */
public class SeguimientoRequest extends BaseHttpRequest {
    /**
     * No initializer: if left unset the field stays null, and Gson omits it by default.
     */
    @SerializedName("Seguimientos")
    private List<Seguimiento> seguimientos;

    public List<Seguimiento> getSeguimientos() {
        return seguimientos;
    }

    public void setSeguimientos(List<Seguimiento> seguimientos) {
        this.seguimientos = seguimientos;
    }
}
