/*
 * Static ORMLite access for route entries. Rows are read per branch, per day string or grouped by
 * date. They are written in bulk after each row's fecha text is converted into a numeric
 * timeStamp, which the grouped reads order by. Every SQLException is sent to Crashlytics and
 * logged, and the method then returns an empty list or false. deleteAll empties the whole table.
 */
package com.welrevex.iforms.database.dao;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.welrevex.iforms.database.DatabaseHelper;
import com.welrevex.iforms.database.model.Ruta;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class RutaDAO {

    /**
     * Filters on sucursalId and collapses rows sharing the same fecha into one, ordered ascending
     * by timeStamp. That ordering depends on insertAll having filled timeStamp.
     */
    public static List<Ruta> queryforSucursal(DatabaseHelper db, int id) {

        List<Ruta> rutas = new ArrayList<Ruta>();

        try {
            Dao<Ruta, Integer> rutaDao = db.getRutaDao();

            QueryBuilder<Ruta, Integer> queryBuilder = rutaDao.queryBuilder();
            queryBuilder.where().eq("sucursalId", id);
            // groupBy yields one row per distinct date, so this lists the dates a branch has
            // routes on rather than every route.
            queryBuilder.groupBy("fecha").orderBy("timeStamp",true);

            PreparedQuery<Ruta> preparedQuery = queryBuilder.prepare();
            rutas = rutaDao.query(preparedQuery);

        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }

        return rutas;
    }

    /**
     * Compares fecha as an exact string, so the argument must use the same text format stored by
     * insertAll. Results come back sorted by horario ascending.
     */
    public static List<Ruta> queryforDia(DatabaseHelper db, String fecha) {

        List<Ruta> rutas = new ArrayList<Ruta>();

        try {
            Dao<Ruta, Integer> rutaDao = db.getRutaDao();

            QueryBuilder<Ruta, Integer> queryBuilder = rutaDao.queryBuilder();
            queryBuilder.where().eq("fecha", fecha);
            queryBuilder.orderBy("horario", true);

            PreparedQuery<Ruta> preparedQuery = queryBuilder.prepare();
            rutas = rutaDao.query(preparedQuery);

        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }

        return rutas;
    }

    /**
     * Same grouping as queryforSucursal but across all branches: one row per date, oldest
     * first.
     */
    public static List<Ruta> getFechas(DatabaseHelper db) {

        List<Ruta> rutas = new ArrayList<Ruta>();

        try {
            Dao<Ruta, Integer> rutaDao = db.getRutaDao();

            QueryBuilder<Ruta, Integer> queryBuilder = rutaDao.queryBuilder();
            queryBuilder.groupBy("fecha").orderBy("timeStamp",true);

            PreparedQuery<Ruta> preparedQuery = queryBuilder.prepare();
            rutas = rutaDao.query(preparedQuery);

        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }

        return rutas;
    }

    public static List<Ruta> getAll(DatabaseHelper db) {

        List<Ruta> rutas = new ArrayList<Ruta>();

        try {
            Dao<Ruta, Integer> rutaDao = db.getRutaDao();
            rutas = rutaDao.queryForAll();
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }

        return rutas;
    }

    /**
     * Returns true if at least one create reports one row. A failing row is logged and skipped,
     * and later rows are still inserted.
     */
    public static boolean insertAll(DatabaseHelper db, List<Ruta> rutas) {

        boolean result = false;

        try {
            Dao<Ruta, Integer> rutaDao = db.getRutaDao();
            for (Ruta ruta : rutas) {
                // Parses fecha as day/month/year using the device's configured locale. A new
                // formatter is built for each row.
                SimpleDateFormat formatoLargo = new SimpleDateFormat("dd/MM/yyyy", db.getContext().getResources().getConfiguration().locale);
                GregorianCalendar cal = new GregorianCalendar();
                try {
                    // new GregorianCalendar() starts at the current moment, so when parsing fails
                    // the row is stamped with the insertion time instead of its fecha.
                    cal.setTime(formatoLargo.parse(ruta.getFecha()));
                } catch (Exception e)
                {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.e("CAST FECHA", e.toString());
                }

                // The timestamp must be set before create, because the grouped queries order by
                // this column.
                ruta.setTimeStamp(cal.getTimeInMillis());
                try {
                    if (rutaDao.create(ruta) == 1) {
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
     * clearTable removes all Ruta rows in one statement rather than loading them first.
     */
    public static void deleteAll(DatabaseHelper db) {
        try {
            TableUtils.clearTable(db.getConnectionSource(), Ruta.class);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }
    }
}
