package com.welrevex.iforms.model;

/**
 * Fila del menu lateral: el codigo de opcion y el texto que se muestra.
 */
public class ItemNavdraw {
    private final int opcion;
    private final String descripcion;

    public ItemNavdraw(int opcion, String descripcion) {
        this.opcion = opcion;
        this.descripcion = descripcion;
    }

    public int getOpcion() {
        return opcion;
    }

    public String getDescripcion() {
        return descripcion;
    }
}
