/*
 * Keeps the app's session and screen state in one private SharedPreferences file, using static
 * getter and setter pairs that are each tied to one of the string keys below. Every method opens
 * the same file from the Context it is given, so values written through one Context are read back
 * through any other Context of the app. Setters write through an Editor and then call apply().
 * Getters return a fixed default for each key when nothing has been stored. Depending on the key,
 * callers must read -1, 0, 1, an empty string or null as "not set". The class keeps no state of
 * its own apart from these constants.
 */
package com.welrevex.iforms.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesManager {

    /**
     * Every method opens this file name. Renaming it would open a new, empty file, and values
     * saved under the old name would no longer be read.
     */
    private static final String PREFS_NAME = "PREFERENCIAS_FORMS_PDV";
    /**
     * MODE_PRIVATE makes the file readable and writable only by the app that created it.
     */
    private static final int MODE = Context.MODE_PRIVATE;

    /**
     * The stored keys are the string values, not the Java constant names. Each key is always
     * written with one type. Reading a key back with a getter of a different type throws
     * ClassCastException.
     */
    private static final String DISPOSITIVO_UUID = "DISPOSITIVO_UUID";

    private static final String MAXIMIZADO = "MAXIMIZADO";
    private static final String ACCEDIO_DESDE_RUTAS = "ACCEDIO_DESDE_RUTAS";

    private static final String USER_LOGED = "USER_LOGED";
    private static final String SYNC_AUTOMATICA_EJECUTANDOSE = "SYNC_AUTOMATICA_EJECUTANDOSE";

    private static final String USERNAME = "USERNAME";
    private static final String PASSWORD = "PASSWORD";

    private static final String EMPLEADO_ID = "EMPLEADO_ID";

    private static final String ES_MERCHAN = "ES_MERCHAN";
    private static final String ES_SUPERVISOR = "ES_SUPERVISOR";

    private static final String CLIENTE_ID = "CLIENTE_ID";
    private static final String EMPRESA_ID = "EMPRESA_ID";

    private static final String SUCURSAL = "SUCURSAL";
    private static final String SUCURSAL_ID = "SUCURSAL_ID";

    private static final String DIA_RUTA_TITULO = "DIA_RUTA_TITULO";
    private static final String DIA_RUTA = "DIA_RUTA";


    private static final String PUSH_TOKEN = "PUSH_TOKEN";
    private static final String PUSH_PENDIENTES = "PUSH_PENDIENTES";

    private static final String SYNC_ULTIMA_FECHA = "SYNC_ULTIMA_FECHA";


    private static final String NUMERO_OBLEA = "NUMERO_OBLEA";
    private static final String NUM_PAG_AVISOS = "NUM_PAG_AVISOS";

    private static final String TUTORIAL_VISTO = "TUTORIAL_VISTO";

    /**
     * The stored key leaves out the _ID suffix that the constant name has. Changing this value
     * would leave any data already saved under it unread.
     */
    private static final String SIN_LOCACION_SUCURSAL_ID = "SIN_LOCACION_SUCURSAL";



    ///////////////////////////////////////////////   CUSTOM METHODS  //////////////////////////////////////////////////


    public static int getNumeroOblea(Context context) {

        // Within a process, getSharedPreferences hands back the same cached instance for the same
        // name, so opening it again in every call does not reload the file.
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, MODE);

        // Returns -1 while no number has been saved.
        int numeroOblea = sharedPref.getInt(NUMERO_OBLEA, -1);

        return numeroOblea;

    }

    public static void setNumeroOblea(Context context, int numero) {

        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, MODE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putInt(NUMERO_OBLEA, numero);
        // apply() returns before the disk write has finished. A get made straight afterwards still
        // sees the new value, because the in-memory copy is updated first.
        editor.apply();

    }

    public static int getAvisosNumPag(Context context){

        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, MODE);

        // Page numbering starts at 1. A missing key and resetAvisosNumPag both give 1.
        int pagina = sharedPref.getInt(NUM_PAG_AVISOS, 1);

        return pagina;

    }

    public static void incAvisosNumPag(Context context){

        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, MODE);

        int pagina = sharedPref.getInt(NUM_PAG_AVISOS, 1);

        // Reads the stored value and writes it back one higher. An unset key reads as 1 and is
        // stored as 2, and 5 becomes 6. At Integer.MAX_VALUE the addition wraps around to
        // Integer.MIN_VALUE.
        int nueva_pagina = (pagina + 1);


        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putInt(NUM_PAG_AVISOS, nueva_pagina);
        editor.apply();

    }

    public static void resetAvisosNumPag(Context context){

        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, MODE).edit();

        // Stores 1 explicitly instead of removing the key. Because the getter's default is also 1,
        // both ways would read the same.
        editor.putInt(NUM_PAG_AVISOS, 1);
        editor.apply();

    }


    public static boolean isMaximizado(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, MODE);

        boolean maximizado = sharedPref.getBoolean(MAXIMIZADO, false);

        return maximizado;

    }

    public static void setMaximizado(Context context, boolean maximizado) {

        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, MODE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putBoolean(MAXIMIZADO, maximizado);
        editor.apply();

    }

    public static boolean accedioDesdeRutas(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, MODE);

        boolean accedio = sharedPref.getBoolean(ACCEDIO_DESDE_RUTAS, false);

        return accedio;

    }

    public static void setAccedioDesdeRutas(Context context, boolean accedio) {

        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, MODE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putBoolean(ACCEDIO_DESDE_RUTAS, accedio);
        editor.apply();

    }

    public static boolean isUserLoged(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, MODE);

        // Reads false until setUserLoged(true) has been applied.
        boolean loged = sharedPref.getBoolean(USER_LOGED, false);

        return loged;

    }

    public static void setUserLoged(Context context, boolean loged) {

        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, MODE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putBoolean(USER_LOGED, loged);
        editor.apply();

    }

    public static boolean isSincronizacionEjecutandose(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, MODE);

        // The flag is stored in the file, so it survives process restarts. If the process ends
        // after it was set to true and before it is set back to false, it still reads true on the
        // next start.
        return sharedPref.getBoolean(SYNC_AUTOMATICA_EJECUTANDOSE, false);

    }

    public static void setSincronizacionEjecutandose(Context context, boolean sync) {

        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, MODE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putBoolean(SYNC_AUTOMATICA_EJECUTANDOSE, sync);
        editor.apply();

    }

    /**
     * This method and setDispositivoUuid are package-private, so only classes in
     * com.welrevex.iforms.util can read or write the identifier. It returns null, not an empty
     * string, when nothing has been stored.
     */
    static String getDispositivoUuid(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, MODE);

        String uuid = sharedPref.getString(DISPOSITIVO_UUID, null);

        return uuid;

    }

    /*package*/ static void setDispositivoUuid(Context context, String uuid) {

        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, MODE);
        SharedPreferences.Editor editor = sharedPref.edit();

        // Passing null to putString removes the key, and getDispositivoUuid then returns null
        // again.
        editor.putString(DISPOSITIVO_UUID, uuid);
        editor.apply();

    }

    public static String getUser(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, MODE);

        // Returns an empty string, not null, when no value has been saved. Every other String
        // getter here uses the same default, except getDispositivoUuid.
        String value = sharedPref.getString(USERNAME, "");

        return value;

    }

    public static void setUser(Context context, String value) {

        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, MODE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString(USERNAME, value);
        editor.apply();

    }

    public static String getPass(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, MODE);

        String value = sharedPref.getString(PASSWORD, "");

        return value;

    }

    public static void setPass(Context context, String value) {

        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, MODE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString(PASSWORD, value);
        editor.apply();

    }

    public static int getEmpleadoId(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, MODE);

        // Returns -1 until setLoginParams has run, which is the only method that writes this key.
        int empleadoId = sharedPref.getInt(EMPLEADO_ID, -1);

        return empleadoId;

    }

    /**
     * Writes five values through one Editor, so a single apply() commits them together. Readers
     * never see some of them updated and the others not.
     */
    public static void setLoginParams(Context context, int empleadoId, boolean esMerchan, boolean esSupervisor, int empresaId, int clienteId) {

        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, MODE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putInt(EMPLEADO_ID, empleadoId);
        editor.putBoolean(ES_MERCHAN, esMerchan);
        editor.putBoolean(ES_SUPERVISOR, esSupervisor);
        editor.putInt(EMPRESA_ID, empresaId);
        editor.putInt(CLIENTE_ID, clienteId);

        editor.apply();

    }

    public static String getSucursal(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, MODE);

        String value = sharedPref.getString(SUCURSAL, "");

        return value;

    }

    public static void setSucursal(Context context, String value) {

        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, MODE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString(SUCURSAL, value);
        editor.apply();

    }

    public static int getSucursalID(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, MODE);

        // Returns -1 when unset, while getSinLocacionSucursalId defaults to 0.
        int sucursalID = sharedPref.getInt(SUCURSAL_ID, -1);

        return sucursalID;

    }

    public static void setSucursalID(Context context, int sucursalID) {

        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, MODE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putInt(SUCURSAL_ID, sucursalID);
        editor.apply();

    }

    public static String getDiaRutaTitulo(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, MODE);

        String value = sharedPref.getString(DIA_RUTA_TITULO, "");

        return value;

    }

    public static void setDiaRutaTitulo(Context context, String value) {

        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, MODE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString(DIA_RUTA_TITULO, value);
        editor.apply();

    }

    public static String getDiaRuta(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, MODE);

        String value = sharedPref.getString(DIA_RUTA, "");

        return value;

    }

    public static void setDiaRuta(Context context, String value) {

        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, MODE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString(DIA_RUTA, value);
        editor.apply();

    }

    public static String getPushToken(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, MODE);

        String value = sharedPref.getString(PUSH_TOKEN, "");

        return value;

    }

    public static void setPushToken(Context context, String value) {

        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, MODE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString(PUSH_TOKEN, value);
        editor.apply();

    }

    public static int getPushPendientes(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, MODE);

        // Defaults to 0. The setter stores whatever count it is given, and unlike NUM_PAG_AVISOS
        // there is no increment helper.
        int pendientes = sharedPref.getInt(PUSH_PENDIENTES, 0);

        return pendientes;

    }

    public static void setPushPendientes(Context context, int pendientes) {

        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, MODE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putInt(PUSH_PENDIENTES, pendientes);
        editor.apply();

    }

    public static long getUltimaFechaSync(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, MODE);

        // Returns 0 when no time has been stored. The long is kept exactly as given, and no unit
        // or clock is enforced here.
        long time = sharedPref.getLong(SYNC_ULTIMA_FECHA, 0);

        return time;

    }

    public static void setUltimaFechaSync(Context context, long time) {

        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, MODE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putLong(SYNC_ULTIMA_FECHA, time);
        editor.apply();

    }

    public static int getSinLocacionSucursalId(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, MODE);

        // Returns 0 when unset.
        int sucursalId = sharedPref.getInt(SIN_LOCACION_SUCURSAL_ID, 0);

        return sucursalId;

    }

    public static void setSinLocacionSucursalId(Context context, int sucursalId) {

        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, MODE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putInt(SIN_LOCACION_SUCURSAL_ID, sucursalId);
        editor.apply();

    }

    public static void setTutorialLeido(Context context, boolean visto) {

        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, MODE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putBoolean(TUTORIAL_VISTO, visto);
        editor.apply();

    }

    public static boolean isTutorialLeido(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, MODE);

        // Reads false until setTutorialLeido(true) has been applied.
        boolean visto = sharedPref.getBoolean(TUTORIAL_VISTO, false);

        return visto;

    }

}
