package com.welrevex.iforms.model;

/**
 * Un dia de ruta: la fecha como clave y la descripcion que se muestra.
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
     * Lo muestra el ArrayAdapter del selector de dias.
     */
    @Override
    public String toString() {
        return descripcion;
    }
}
