package com.welrevex.iforms.model;

/**
 * Row of the side menu: the option code and the text shown.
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
