/*
 * Mutable holder for one item's id, its fecha, cadena and sucursal strings, and the sincronizado
 * and isRelevamiento flags. The id is fixed at construction, and every other field has its own
 * setter.
 */
package com.welrevex.iforms.model;

public class ItemSync {

    /**
     * Final and without a setter, so an item's id cannot change after it is built.
     */
    private final int id;
    private String fecha;
    private String cadena;
    private String sucursal;
    private boolean sincronizado;
    private boolean isRelevamiento;

    /**
     * No defaults are applied: each field, including both flags, takes exactly the value passed
     * in, and null strings are stored as they are.
     */
    public ItemSync(int id, String fecha, String cadena, String sucursal, boolean sincronizado,
                    boolean isRelevamiento) {
        this.id = id;
        this.fecha = fecha;
        this.cadena = cadena;
        this.sucursal = sucursal;
        this.sincronizado = sincronizado;
        this.isRelevamiento = isRelevamiento;
    }

    /**
     * The setter keeps the Is prefix, while the getter is plain isRelevamiento().
     */
    public void setIsRelevamiento(boolean isRelevamiento) {
        this.isRelevamiento = isRelevamiento;
    }

    public boolean isRelevamiento() {
        return isRelevamiento;
    }

    public int getId() {
        return id;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getCadena() {
        return cadena;
    }

    public void setCadena(String cadena) {
        this.cadena = cadena;
    }

    public String getSucursal() {
        return sucursal;
    }

    public void setSucursal(String sucursal) {
        this.sucursal = sucursal;
    }

    public boolean isSincronizado() {
        return sincronizado;
    }

    public void setSincronizado(boolean sincronizado) {
        this.sincronizado = sincronizado;
    }

}
