/*
 * Login reply parsed by Gson, adding to the common response fields the user's name, the employee,
 * company, client and branch ids, and two role flags.
 */
package com.welrevex.iforms.service.model;

import com.google.gson.annotations.SerializedName;

public class LoginResponse extends BaseHttpResponse {

    @SerializedName("Nombre")
    private String nombre;

    /**
     * Gson leaves int fields at 0 and boolean fields at false when their keys are missing, so a 0
     * here can mean the server sent no value.
     */
    @SerializedName("EmpleadoId")
    private int empleadoId;

    /**
     * The JSON key is "EsMerchan"; changing this annotation breaks parsing.
     */
    @SerializedName("EsMerchan")
    private boolean esMerchan;

    /**
     * Read independently of esMerchan; nothing in this class stops both flags from being true or
     * both false.
     */
    @SerializedName("EsSupervisor")
    private boolean esSupervisor;

    @SerializedName("EmpresaId")
    private int empresaId;

    @SerializedName("ClienteId")
    private int clienteId;

    @SerializedName("SucursalId")
    private int sucursalId;

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public int getEmpleadoId() {
        return empleadoId;
    }

    public void setEmpleadoId(int empleadoId) {
        this.empleadoId = empleadoId;
    }

    public boolean isEsMerchan() {
        return esMerchan;
    }

    public void setEsMerchan(boolean esMerchan) {
        this.esMerchan = esMerchan;
    }

    public boolean isEsSupervisor() {
        return esSupervisor;
    }

    public void setEsSupervisor(boolean esSupervisor) {
        this.esSupervisor = esSupervisor;
    }

    public int getEmpresaId() {
        return empresaId;
    }

    public void setEmpresaId(int empresaId) {
        this.empresaId = empresaId;
    }

    public int getClienteId() {
        return clienteId;
    }

    public void setClienteId(int clienteId) {
        this.clienteId = clienteId;
    }

    public int getSucursalId() {
        return sucursalId;
    }

    public void setSucursalId(int sucursalId) {
        this.sucursalId = sucursalId;
    }
}
