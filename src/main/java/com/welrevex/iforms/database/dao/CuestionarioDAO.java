/*
 * Static helpers around the ORMLite DAO for Cuestionario rows: fetch by id, fetch all, insert a
 * list, and clear the table. Every SQLException is both recorded in Firebase Crashlytics and
 * logged under "database_error", then swallowed. Callers get null, an empty list or false in place
 * of an error and must treat those values as possible failures.
 */
package com.welrevex.iforms.database.dao;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.welrevex.iforms.database.DatabaseHelper;
import com.welrevex.iforms.database.model.Cuestionario;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CuestionarioDAO {

    /**
     * Gives null when the id has no row or when the lookup fails.
     */
    public static Cuestionario getForId(DatabaseHelper databaseHelper, int id)
    {
        Cuestionario cuestionario = null;
        try {
            Dao<Cuestionario, Integer> dao = databaseHelper.getCuestionarioDao();
            cuestionario = dao.queryForId(id);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }
        return cuestionario;
    }

    public static List<Cuestionario> getAll(DatabaseHelper databaseHelper)
    {
        // The empty list survives when queryForAll throws, so callers never receive null here.
        List<Cuestionario> cuestionarios = new ArrayList<>();
        try {
            Dao<Cuestionario, Integer> cuestionarioDAO = databaseHelper.getCuestionarioDao();

            cuestionarios = cuestionarioDAO.queryForAll();
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }
        return cuestionarios;
    }

    public static boolean insertAll(DatabaseHelper databaseHelper, List<Cuestionario> cuestionarios)
    {
        boolean insertar = false;
        try {
            Dao<Cuestionario, Integer> cuestionarioDao = databaseHelper.getCuestionarioDao();
            // Rows are created one by one with a try per row, so one duplicate or invalid row does
            // not stop the rest of the list.
            for (Cuestionario cuestionario : cuestionarios) {
                try {
                    if (cuestionarioDao.create(cuestionario) == 1)
                    {
                        // True means at least one create wrote exactly one row, not that every row
                        // was stored; an empty input list yields false.
                        insertar = true;
                    }
                } catch (SQLException e)
                {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.e("database_error", e.toString());
                }
            }
        } catch (SQLException e) {
            // Reached only when the DAO itself cannot be obtained, in which case nothing is
            // inserted.
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }
        return insertar;
    }

    public static void deleteAll(DatabaseHelper databaseHelper)
    {
        try {
            // Deletes all Cuestionario rows without dropping the table; failures are reported and
            // ignored.
            TableUtils.clearTable(databaseHelper.getConnectionSource(), Cuestionario.class);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }
    }
}
