/*
 * Owns the app's SQLite database through ORMLite: it creates every table on first install,
 * rebuilds or migrates them when the schema version rises, and hands out one cached DAO per
 * entity. On creation it also deletes image files left in external and internal storage. onUpgrade
 * drops and recreates the catalogue tables, but changes the relevamiento, seguimiento and related
 * tables in place. For those in-place changes it runs SQL scripts from string-array resources via
 * ScriptUpdate, which picks a DAO from the entity class. close() clears the DAO cache so the
 * getters fetch fresh DAOs afterwards.
 */
package com.welrevex.iforms.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.welrevex.iforms.R;
import com.welrevex.iforms.database.model.Cadena;
import com.welrevex.iforms.database.model.Cuestionario;
import com.welrevex.iforms.database.model.CuestionarioPregunta;
import com.welrevex.iforms.database.model.EnvioAvisos;
import com.welrevex.iforms.database.model.Notificacion;
import com.welrevex.iforms.database.model.Relevamiento;
import com.welrevex.iforms.database.model.RelevamientoRespuesta;
import com.welrevex.iforms.database.model.Ruta;
import com.welrevex.iforms.database.model.Seguimiento;
import com.welrevex.iforms.database.model.SeguimientoRelevamiento;
import com.welrevex.iforms.database.model.Sucursal;
import com.welrevex.iforms.database.model.SucursalCuestionario;
import com.welrevex.iforms.database.model.TipoAviso;
import com.welrevex.iforms.database.model.TipoPDV;

import java.io.File;
import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "iforms_pdv.db";
    /**
     * Raising this number makes the platform call onUpgrade with the stored version as oldVersion.
     * Each new migration step needs its own oldVersion check there.
     */
    private static final int DATABASE_VERSION = 27;
    /**
     * Used as the log tag for every message here, including the routine upgrade notice.
     */
    public static final String TAG = "database_error";

    /**
     * Each DAO field stays null until its getter first runs, then holds the DAO until close()
     * resets it.
     */
    private Dao<Cadena, Integer> cadenaDao = null;
    private Dao<Ruta, Integer> rutaDao = null;
    private Dao<Sucursal, Integer> sucursalDao = null;
    private Dao<TipoAviso, Integer> tipoAvisoDao = null;
    private Dao<TipoPDV, Integer> tipoPdvDao = null;
    private Dao<CuestionarioPregunta, Integer> preguntaDao = null;
    private Dao<EnvioAvisos, Integer> envioAvisosDao = null;
    private Dao<Relevamiento, Integer> relevamientoDao = null;
    private Dao<RelevamientoRespuesta, Integer> respuestaDao = null;
    private Dao<Notificacion, Integer> notificacionDao = null;
    private Dao<Cuestionario, Integer> cuestionarioDao = null;
    private Dao<SucursalCuestionario, Integer> sucursalCuestionarioDao = null;
    private Dao<Seguimiento, Integer> seguimientoDao = null;
    private Dao<SeguimientoRelevamiento, Integer> seguimientoRelevamientoDao = null;


    /**
     * Kept so ScriptUpdate can read string-array resources and onCreate can find the internal
     * files directory.
     */
    private final Context context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            // Each call is inside one try, so if one createTable throws, the remaining tables and
            // the image cleanup are skipped and only a log line remains.
            TableUtils.createTable(connectionSource, Cadena.class);
            TableUtils.createTable(connectionSource, Ruta.class);
            TableUtils.createTable(connectionSource, Sucursal.class);
            TableUtils.createTable(connectionSource, TipoAviso.class);
            TableUtils.createTable(connectionSource, TipoPDV.class);
            TableUtils.createTable(connectionSource, CuestionarioPregunta.class);
            TableUtils.createTable(connectionSource, EnvioAvisos.class);
            TableUtils.createTable(connectionSource, Relevamiento.class);
            TableUtils.createTable(connectionSource, RelevamientoRespuesta.class);
            TableUtils.createTable(connectionSource, Notificacion.class);
            TableUtils.createTable(connectionSource, Cuestionario.class);
            TableUtils.createTable(connectionSource, SucursalCuestionario.class);
            TableUtils.createTable(connectionSource, Seguimiento.class);
            TableUtils.createTable(connectionSource, SeguimientoRelevamiento.class);

            //Borro todas las imagenes que había guardadas...
            File imagen = new File(Environment.getExternalStorageDirectory(), "/iFormsData/");
            // Images in the external iFormsData folder are removed on creation, so files from
            // before this database existed do not linger.
            if (imagen.exists()) {
                // A folder is only deleted once it is empty.
                File[] imagenes = imagen.listFiles();
                // The null check covers listFiles returning null, in which case the loop body
                // never runs.
                for (int i = 0; imagenes != null && i < imagenes.length; i++) {
                    imagenes[i].delete();
                }
                // Only files directly in the folder are deleted first; the folder delete then
                // succeeds only if nothing else is left.
                imagen.delete();
            }

            //Borra las imagenes .jpg del almacenamiento interno
            File directorio = new File(getContext().getFilesDir().getAbsolutePath());
            // Internal-storage files are matched by name containment, so both "foto.jpg" and
            // "a.jpg.bak" are deleted, while "foto.JPG" is kept.
            if (directorio.isDirectory()) {
                File[] lista = directorio.listFiles();
                for (File aLista : lista) {
                    if (aLista.getName().contains(".jpg")) {
                        aLista.delete();
                    }
                }
            }
        } catch (SQLException e) {
            // The failure is logged but not rethrown, so the helper goes on as if creation had
            // finished.
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // These catalogue tables are dropped and recreated on every upgrade, losing their
            // rows. The relevamiento, respuesta, envio-avisos, seguimiento and
            // seguimiento-relevamiento tables are not dropped here.
            TableUtils.dropTable(connectionSource, Cadena.class, true);
            TableUtils.dropTable(connectionSource, Ruta.class, true);
            TableUtils.dropTable(connectionSource, Sucursal.class, true);
            TableUtils.dropTable(connectionSource, TipoAviso.class, true);
            TableUtils.dropTable(connectionSource, TipoPDV.class, true);
            TableUtils.dropTable(connectionSource, CuestionarioPregunta.class, true);
            TableUtils.dropTable(connectionSource, Notificacion.class, true);
            TableUtils.dropTable(connectionSource, Cuestionario.class, true);
            TableUtils.dropTable(connectionSource, SucursalCuestionario.class, true);
            TableUtils.createTable(connectionSource, Cadena.class);
            TableUtils.createTable(connectionSource, Ruta.class);
            TableUtils.createTable(connectionSource, Sucursal.class);
            TableUtils.createTable(connectionSource, TipoAviso.class);
            TableUtils.createTable(connectionSource, TipoPDV.class);
            TableUtils.createTable(connectionSource, CuestionarioPregunta.class);
            TableUtils.createTable(connectionSource, Notificacion.class);
            TableUtils.createTable(connectionSource, Cuestionario.class);
            TableUtils.createTable(connectionSource, SucursalCuestionario.class);

            // Databases older than 18 get the data tables created outright and skip every script.
            // From 18 on, each later step runs when oldVersion is below its threshold. For
            // example, upgrading from 20 skips the 19 script, then runs the 21, 25 and 26 scripts
            // and creates SeguimientoRelevamiento.
            if (oldVersion < 18) {
                TableUtils.createTable(connectionSource, EnvioAvisos.class);
                TableUtils.createTable(connectionSource, Seguimiento.class);
                TableUtils.createTable(connectionSource, Relevamiento.class);
                TableUtils.createTable(connectionSource, RelevamientoRespuesta.class);
                TableUtils.createTable(connectionSource, SeguimientoRelevamiento.class);
            } else {
                // The steps are cumulative rather than exclusive, and their order matters: later
                // scripts may assume columns added by earlier ones.
                if (oldVersion < 19) {
                    ScriptUpdate(R.array.database_19_relevamiento, Relevamiento.class);
                }

                if (oldVersion < 21) {
                    ScriptUpdate(R.array.database_21_relevamiento, Relevamiento.class);
                    ScriptUpdate(R.array.database_21_seguimiento, Seguimiento.class);
                }

                if (oldVersion < 25) {
                    ScriptUpdate(R.array.database_25_relevamiento, Relevamiento.class);
                }

                // Version 26 both alters seguimiento and creates the SeguimientoRelevamiento
                // table, which databases between 18 and 25 do not have yet.
                if (oldVersion < 26) {
                    ScriptUpdate(R.array.database_26_seguimiento, Seguimiento.class);
                    TableUtils.createTable(connectionSource, SeguimientoRelevamiento.class);
                }
            }

            // Logs the transition, for example "20-> 27", at error level under the shared tag.
            Log.e(TAG, oldVersion + "-> " + newVersion);
        } catch (SQLException e) {
            // A failure ends the remaining upgrade steps, but the exception is only logged.
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Runs each statement of a string-array resource through the DAO chosen by class. A statement
     * containing "ALTER TABLE" goes to executeRaw and any other to updateRaw. Each statement has
     * its own try, so one failing script is logged and the next still runs.
     */
    private void ScriptUpdate(int id, Class clase) {
        String[] updates = context.getResources().getStringArray(id);
        for (String script : updates) {
            try {
                // Classes are matched by canonical name; a class other than these four runs none
                // of the scripts.
                if (clase.getCanonicalName().equals(Relevamiento.class.getCanonicalName())) {
                    if (script.contains("ALTER TABLE")) {
                        getRelevamientoDao().executeRaw(script);
                    } else {
                        getRelevamientoDao().updateRaw(script);
                    }
                } else if (clase.getCanonicalName().equals(RelevamientoRespuesta.class.getCanonicalName())) {
                    if (script.contains("ALTER TABLE")) {
                        getRespuestaDao().executeRaw(script);
                    } else {
                        getRespuestaDao().updateRaw(script);
                    }
                } else if (clase.getCanonicalName().equals(Seguimiento.class.getCanonicalName())) {
                    if (script.contains("ALTER TABLE")) {
                        getSeguimientoDao().executeRaw(script);
                    } else {
                        getSeguimientoDao().updateRaw(script);
                    }
                } else if (clase.getCanonicalName().equals(EnvioAvisos.class.getCanonicalName())) {
                    if (script.contains("ALTER TABLE")) {
                        getEnvioAvisosDao().executeRaw(script);
                    } else {
                        getEnvioAvisosDao().updateRaw(script);
                    }
                }
            } catch (SQLException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    @Override
    public void close() {
        // The DAO caches are cleared after the parent closes the connection, so a getter called
        // later asks getDao again instead of reusing a DAO bound to the closed source.
        super.close();
        cadenaDao = null;
        rutaDao = null;
        sucursalDao = null;
        tipoAvisoDao = null;
        tipoPdvDao = null;
        preguntaDao = null;

        envioAvisosDao = null;
        relevamientoDao = null;
        respuestaDao = null;
        notificacionDao = null;
        cuestionarioDao = null;
        sucursalCuestionarioDao = null;

        seguimientoDao = null;
        seguimientoRelevamientoDao = null;
    }

    /**
     * Every getter below follows the same lazy pattern: the first call fetches the DAO through
     * getDao and stores it, and later calls return the stored instance until close().
     */
    public Dao<Cadena, Integer> getCadenaDao() throws SQLException {
        if (cadenaDao == null) {
            cadenaDao = getDao(Cadena.class);
        }
        return cadenaDao;
    }

    public Dao<Ruta, Integer> getRutaDao() throws SQLException {
        if (rutaDao == null) {
            rutaDao = getDao(Ruta.class);
        }
        return rutaDao;
    }

    public Dao<Sucursal, Integer> getSucursalDao() throws SQLException {
        if (sucursalDao == null) {
            sucursalDao = getDao(Sucursal.class);
        }
        return sucursalDao;
    }

    public Dao<TipoAviso, Integer> getTipoAvisoDao() throws SQLException {
        if (tipoAvisoDao == null) {
            tipoAvisoDao = getDao(TipoAviso.class);
        }
        return tipoAvisoDao;
    }

    public Dao<TipoPDV, Integer> getTipoPDVDao() throws SQLException {
        if (tipoPdvDao == null) {
            tipoPdvDao = getDao(TipoPDV.class);
        }
        return tipoPdvDao;
    }

    public Dao<CuestionarioPregunta, Integer> getPreguntaDao() throws SQLException {
        if (preguntaDao == null) {
            preguntaDao = getDao(CuestionarioPregunta.class);
        }
        return preguntaDao;
    }

    public Dao<EnvioAvisos, Integer> getEnvioAvisosDao() throws SQLException {
        if (envioAvisosDao == null) {
            envioAvisosDao = getDao(EnvioAvisos.class);
        }
        return envioAvisosDao;
    }

    /**
     * ScriptUpdate also uses this getter to run relevamiento migration scripts during onUpgrade.
     */
    public Dao<Relevamiento, Integer> getRelevamientoDao() throws SQLException {
        if (relevamientoDao == null) {
            relevamientoDao = getDao(Relevamiento.class);
        }
        return relevamientoDao;
    }

    public Dao<RelevamientoRespuesta, Integer> getRespuestaDao() throws SQLException {
        if (respuestaDao == null) {
            respuestaDao = getDao(RelevamientoRespuesta.class);
        }
        return respuestaDao;
    }

    public Dao<Notificacion, Integer> getNotificacionDao() throws SQLException {
        if (notificacionDao == null) {
            notificacionDao = getDao(Notificacion.class);
        }
        return notificacionDao;
    }

    public Dao<Cuestionario, Integer> getCuestionarioDao() throws SQLException {
        if (cuestionarioDao == null) {
            cuestionarioDao = getDao(Cuestionario.class);
        }
        return cuestionarioDao;
    }

    public Dao<SucursalCuestionario, Integer> getSucursalCuestionarioDao() throws SQLException {
        if (sucursalCuestionarioDao == null) {
            sucursalCuestionarioDao = getDao(SucursalCuestionario.class);
        }
        return sucursalCuestionarioDao;
    }

    public Dao<Seguimiento, Integer> getSeguimientoDao() throws SQLException {
        if (seguimientoDao == null) {
            seguimientoDao = getDao(Seguimiento.class);
        }
        return seguimientoDao;
    }

    public Dao<SeguimientoRelevamiento, Integer> getSeguimientoRelevamientoDao() throws SQLException {
        if (seguimientoRelevamientoDao == null) {
            seguimientoRelevamientoDao = getDao(SeguimientoRelevamiento.class);
        }
        return seguimientoRelevamientoDao;
    }
}
