/*
 * Static ORMLite access for branches. Reads fetch one branch or all of them. The bulk insert also
 * rebuilds each branch's questionnaire links through SucursalCuestionarioDAO by deleting and then
 * recreating them. deleteAll clears only the branch table. Errors are reported to Crashlytics and
 * logged, with null, an empty list or false as the fallback.
 */
package com.welrevex.iforms.database.dao;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.welrevex.iforms.database.DatabaseHelper;
import com.welrevex.iforms.database.model.Sucursal;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SucursalDAO {

    public static Sucursal getForId(DatabaseHelper db, int id) {

        Sucursal sucursal = null;

        try {
            Dao<Sucursal, Integer> sucursalDao = db.getSucursalDao();
            sucursal = sucursalDao.queryForId(id);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }

        return sucursal;
    }

    public static List<Sucursal> getAll(DatabaseHelper db) {

        List<Sucursal> sucursales = new ArrayList<Sucursal>();

        try {
            Dao<Sucursal, Integer> sucursalDao = db.getSucursalDao();
            sucursales = sucursalDao.queryForAll();
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }

        return sucursales;
    }

    /**
     * Returns true if any branch create reports one row. A branch whose create throws skips its
     * link refresh, and the loop goes on.
     */
    public static boolean insertAll(DatabaseHelper db, List<Sucursal> sucursales) {

        boolean result = false;

        try {
            Dao<Sucursal, Integer> sucursalDao = db.getSucursalDao();
            for(Sucursal sucursal : sucursales) {
                try {
                    if(sucursalDao.create(sucursal) == 1) {
                        result = true;
                    }

                    // Links are cleared before reinsertion so repeated imports do not leave
                    // earlier questionnaire links behind for the same branch id. This runs even
                    // when create returned a count other than 1.
                    SucursalCuestionarioDAO.deletePorSucursal(db, sucursal.getId());
                    SucursalCuestionarioDAO.insertAll(db, sucursal.getId(), sucursal.getCuestionariosId());

                } catch (SQLException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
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
     * Clears only the Sucursal table. Rows in the link table managed by SucursalCuestionarioDAO
     * remain.
     */
    public static void deleteAll(DatabaseHelper db) {
        try {
            TableUtils.clearTable(db.getConnectionSource(), Sucursal.class);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }
    }
}
