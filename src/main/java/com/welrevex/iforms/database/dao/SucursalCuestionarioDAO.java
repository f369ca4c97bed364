/*
 * Static ORMLite access for the branch-to-questionnaire link table. Links are read by id or branch
 * and created in bulk from an array of questionnaire ids. They are deleted per branch one row at a
 * time. SucursalDAO calls the per-branch delete and then the insert to replace a branch's links.
 * Errors are logged and the method returns null, an empty list or false.
 */
package com.welrevex.iforms.database.dao;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.Dao;
import com.welrevex.iforms.database.DatabaseHelper;
import com.welrevex.iforms.database.model.SucursalCuestionario;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SucursalCuestionarioDAO {

    /**
     * Primary-key lookup of one link. Returns null if absent or on error.
     */
    public static SucursalCuestionario getForId(DatabaseHelper db, int id) {

        SucursalCuestionario sucursalCuestionario = null;

        try {
            Dao<SucursalCuestionario, Integer> sucursalCuestionarioDao = db.getSucursalCuestionarioDao();
            sucursalCuestionario = sucursalCuestionarioDao.queryForId(id);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }

        return sucursalCuestionario;
    }

    /**
     * Despite its name, this returns only the links for the given sucursalId, via queryForEq.
     */
    public static List<SucursalCuestionario> getAll(DatabaseHelper db, int sucursalId) {

        List<SucursalCuestionario> sucursalCuestionarios = new ArrayList<SucursalCuestionario>();

        try {
            Dao<SucursalCuestionario, Integer> sucursalCuestionarioDao = db.getSucursalCuestionarioDao();

            sucursalCuestionarios = sucursalCuestionarioDao.queryForEq("sucursalId", sucursalId);

        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }

        return sucursalCuestionarios;
    }

    /**
     * Builds one link per questionnaire id in the array. Returns true if any create inserted one
     * row. An empty array creates nothing and returns false.
     */
    public static boolean insertAll(DatabaseHelper db, int sucursalId, int[] cuestionariosId) {

        boolean result = false;

        try {
            Dao<SucursalCuestionario, Integer> sucursalCuestionarioDao = db.getSucursalCuestionarioDao();
            for(int cuestionarioId : cuestionariosId) {
                SucursalCuestionario relacion = new SucursalCuestionario();
                relacion.setCuestionarioId(cuestionarioId);
                relacion.setSucursalId(sucursalId);
                try {
                    if(sucursalCuestionarioDao.create(relacion) == 1) {
                        result = true;
                    }
                } catch (SQLException e) {
                    // A failing insert is only logged, not sent to Crashlytics, and the loop
                    // continues with the next id.
                    Log.e("database_error", e.toString());
                }
            }

        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }

        return result;
    }

    /**
     * Loads this branch's links and deletes them one at a time. An exception stops the loop,
     * leaving the later links in place.
     */
    public static void deletePorSucursal(DatabaseHelper db, int sucursalId) {

        try {
            Dao<SucursalCuestionario, Integer> sucursalCuestionarioDao = db.getSucursalCuestionarioDao();

            List <SucursalCuestionario> relaciones =  sucursalCuestionarioDao.queryForEq("sucursalId", sucursalId);

            for(SucursalCuestionario relacion : relaciones) {
                sucursalCuestionarioDao.delete(relacion);
            }

        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }
    }
}
