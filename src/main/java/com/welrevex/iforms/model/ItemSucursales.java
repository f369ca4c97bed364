/*
 * Immutable row data for the branch picker, built in SucursalesPopUp from a Sucursal and the name
 * of its Cadena.
 */
package com.welrevex.iforms.model;

/**
 * Row of the branch picker. The chain may be null.
 */
public class ItemSucursales {
    private final int sucursalId;
    /**
     * Null when the branch's chain is not stored; SucursalesPopUp replaces it with an empty string
     * before building the label.
     */
    private final String cadena;
    private final String sucursal;
    private final String direccion;

    public ItemSucursales(int sucursalId, String cadena, String sucursal, String direccion) {
        this.sucursalId = sucursalId;
        this.cadena = cadena;
        this.sucursal = sucursal;
        this.direccion = direccion;
    }

    public int getSucursalId() {
        return sucursalId;
    }

    public String getCadena() {
        return cadena;
    }

    public String getSucursal() {
        return sucursal;
    }

    public String getDireccion() {
        return direccion;
    }
}
