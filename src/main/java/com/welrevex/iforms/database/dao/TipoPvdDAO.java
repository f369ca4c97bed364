/*
 * Reads and writes TipoPDV rows through the ORMLite DAO that DatabaseHelper supplies on each
 * static call. Every SQLException is caught, recorded in Crashlytics and logged under the tag
 * database_error, so callers never see it and must read failure from the return value: null, an
 * empty list or false.
 */
package com.welrevex.iforms.database.dao;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.Dao;
import com.welrevex.iforms.database.DatabaseHelper;
import com.welrevex.iforms.database.model.TipoPDV;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Package-private, so only code in the dao package can call these methods.
 */
@SuppressWarnings({"UnusedDeclaration"})
class TipoPvdDAO {

    public static TipoPDV getForId(DatabaseHelper helper, int id) {
        TipoPDV tipoPDV = null;
        try {
            Dao<TipoPDV, Integer> dao = helper.getTipoPDVDao();
            // ORMLite gives null when no row has this id, so a null result means either not found
            // or a failed query.
            tipoPDV = dao.queryForId(id);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }
        return tipoPDV;
    }

    public static List<TipoPDV> getAll(DatabaseHelper helper) {
        // Starts empty so that a failed query returns an empty list, not null.
        List<TipoPDV> tipos = new ArrayList<>();
        try {
            Dao<TipoPDV, Integer> dao = helper.getTipoPDVDao();
            tipos = dao.queryForAll();
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }
        return tipos;
    }

    public static boolean insertAll(DatabaseHelper helper, List<TipoPDV> tiposPDV) {
        // Turns true once any create reports one row written and is never reset; an empty list
        // gives false.
        boolean respuesta = false;
        try {
            Dao<TipoPDV, Integer> dao = helper.getTipoPDVDao();
            for (TipoPDV tipoPDV : tiposPDV) {
                // The per-row catch keeps the loop going: with three rows where the second fails,
                // the first and third are still stored and the result is true.
                try {
                    if (dao.create(tipoPDV) == 1) respuesta = true;
                } catch (SQLException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.e("database_error", e.toString());
                }
            }
        } catch (SQLException e) {
            // Reached only when getting the DAO fails, since row errors are caught inside the
            // loop.
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }
        return respuesta;
    }

    public static void deleteAll(DatabaseHelper helper) {
        try {
            Dao<TipoPDV, Integer> dao = helper.getTipoPDVDao();
            // Reads every row first, then deletes them one by one; a failed delete jumps to the
            // catch and ends the loop, and rows already deleted stay deleted.
            List<TipoPDV> tipos = dao.queryForAll();
            for (TipoPDV tipoPDV : tipos) {
                dao.delete(tipoPDV);
            }
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }
    }
}
