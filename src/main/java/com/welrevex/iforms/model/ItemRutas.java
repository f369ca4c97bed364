package com.welrevex.iforms.model;

/**
 * A route day: the date as key and the description shown.
 */
public class ItemRutas {
    private final String fecha;
    private final String descripcion;

    public ItemRutas(String fecha, String descripcion) {
        this.fecha = fecha;
        this.descripcion = descripcion;
    }

    public String getFecha() {
        return fecha;
    }

    public String getDescripcion() {
        return descripcion;
    }

    /**
     * Shown by the ArrayAdapter of the day picker.
     */
    @Override
    public String toString() {
        return descripcion;
    }
}
