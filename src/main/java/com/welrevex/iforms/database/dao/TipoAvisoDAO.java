/*
 * Static ORMLite access for notice types. Lookups go by id, over the whole table or over types
 * whose SeAsociaPDV flag is false. Inserts are bulk creates, and deleteAll empties the table with
 * clearTable. Every SQLException is recorded in Crashlytics and logged, after which the method
 * returns null, an empty list or false.
 */
package com.welrevex.iforms.database.dao;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.welrevex.iforms.database.DatabaseHelper;
import com.welrevex.iforms.database.model.TipoAviso;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TipoAvisoDAO {

    /**
     * Returns the type with this primary key, or null when it is absent or the query fails.
     */
    public static TipoAviso getForId(DatabaseHelper db, int id) {

        TipoAviso tipo = null;

        try {
            Dao<TipoAviso, Integer> tipoDao = db.getTipoAvisoDao();

            tipo = tipoDao.queryForId(id);

        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }

        return tipo;
    }

    public static List<TipoAviso> getAll(DatabaseHelper db) {

        List<TipoAviso> tipoAvisos = new ArrayList<TipoAviso>();

        try {
            Dao<TipoAviso, Integer> tipoAvisoDao = db.getTipoAvisoDao();

            tipoAvisos = tipoAvisoDao.queryForAll();

        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }

        return tipoAvisos;
    }

    /**
     * Filters on the SeAsociaPDV column equal to false, so only types not tied to a point of sale
     * are returned. The list is empty on error.
     */
    public static List<TipoAviso> getAllSinPdv(DatabaseHelper db) {

        List<TipoAviso> tipoAvisos = new ArrayList<TipoAviso>();

        try {
            Dao<TipoAviso, Integer> tipoAvisoDao = db.getTipoAvisoDao();

            QueryBuilder<TipoAviso, Integer> queryBuilder = tipoAvisoDao.queryBuilder();
            queryBuilder.where().eq("SeAsociaPDV", false);
            PreparedQuery<TipoAviso> preparedQuery = queryBuilder.prepare();
            tipoAvisos = tipoAvisoDao.query(preparedQuery);

        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }

        return tipoAvisos;
    }

    /**
     * Inserts each type independently. A failing create is logged and the loop continues with the
     * next type.
     */
    public static boolean insertAll(DatabaseHelper db, List<TipoAviso> tipoAvisos) {

        boolean result = false;

        try {
            Dao<TipoAviso, Integer> tipoAvisoDao = db.getTipoAvisoDao();

            for(TipoAviso tipoAviso : tipoAvisos) {
                try {
                    // result becomes true as soon as one create reports a single inserted row, so
                    // true means at least one succeeded, not all. An empty list returns false.
                    if (tipoAvisoDao.create(tipoAviso) == 1) {
                        result = true;
                    }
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
     * clearTable deletes every TipoAviso row in one statement.
     */
    public static void deleteAll(DatabaseHelper db) {
        try {
            TableUtils.clearTable(db.getConnectionSource(), TipoAviso.class);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }
    }
}
