/*
 * Static ORMLite access for follow-up visits (Seguimiento) and their child survey links
 * (SeguimientoRelevamiento). An open visit is marked by the literal "SEGUIMIENTO_SIN_EGRESO" in
 * fechaEgreso, which both the lookup of a branch's open visit and the sync selection test. Saves
 * use createOrUpdate, so one call both inserts and updates. delete removes child links before the
 * parent row. Each SQLException is recorded in Crashlytics and logged, and the method falls back
 * to null, an empty list or a no-op.
 */
package com.welrevex.iforms.database.dao;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.welrevex.iforms.database.DatabaseHelper;
import com.welrevex.iforms.database.model.Seguimiento;
import com.welrevex.iforms.database.model.SeguimientoRelevamiento;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SeguimientoDAO {

    /**
     * Primary-key lookup. Returns null when the id is absent or the query throws.
     */
    public static Seguimiento getForId(DatabaseHelper db, int id) {

        Seguimiento seguimiento = null;

        try {
            Dao<Seguimiento, Integer> seguimientoDao = db.getSeguimientoDao();
            seguimiento = seguimientoDao.queryForId(id);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }

        return seguimiento;
    }

    /**
     * Returns the first link whose relevamientoId matches. If several links point to the same
     * survey, only one is returned.
     */
    public static SeguimientoRelevamiento getForRelevamientoId(DatabaseHelper db, int id) {

        SeguimientoRelevamiento seguimiento = null;

        try {
            Dao<SeguimientoRelevamiento, Integer> srDao = db.getSeguimientoRelevamientoDao();
            QueryBuilder<SeguimientoRelevamiento, Integer> queryBuilder = srDao.queryBuilder();
                queryBuilder.where().eq("relevamientoId", id);
            PreparedQuery<SeguimientoRelevamiento> preparedQuery = queryBuilder.prepare();
            seguimiento = srDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }

        return seguimiento;
    }

    /**
     * Lists all survey links of one visit via the seguimientoId column. The result is empty on no
     * match or on error.
     */
    public static List<SeguimientoRelevamiento> getForSeguimientoId(DatabaseHelper db, int id) {

        List<SeguimientoRelevamiento> relevamientos = new ArrayList<SeguimientoRelevamiento>();

        try {
            Dao<SeguimientoRelevamiento, Integer> srDao = db.getSeguimientoRelevamientoDao();
            QueryBuilder<SeguimientoRelevamiento, Integer> queryBuilder = srDao.queryBuilder();
                queryBuilder.where().eq("seguimientoId", id);
            PreparedQuery<SeguimientoRelevamiento> preparedQuery = queryBuilder.prepare();
            relevamientos = srDao.query(preparedQuery);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }

        return relevamientos;
    }

    /**
     * Finds a branch's visit that has no exit recorded, identified by the sentinel string in
     * fechaEgreso. If several exist, the first returned by the database wins.
     */
    public static Seguimiento getForSucursalSinEgreso(DatabaseHelper db, int id) {

        Seguimiento seguimiento = null;

        try {
            Dao<Seguimiento, Integer> seguimientoDao = db.getSeguimientoDao();
            QueryBuilder<Seguimiento, Integer> queryBuilder = seguimientoDao.queryBuilder();
            queryBuilder.where().eq("sucursalId", id).and().eq("fechaEgreso", "SEGUIMIENTO_SIN_EGRESO");
            PreparedQuery<Seguimiento> preparedQuery = queryBuilder.prepare();
            seguimiento = seguimientoDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }

        return seguimiento;
    }

    /**
     * Starts from this employee's visits with enviando false, then keeps closed visits and only
     * those open visits whose entry has not yet been sent.
     */
    public static List<Seguimiento> getAllToSync(DatabaseHelper db, int userId) {

        List<Seguimiento> seguimientos = new ArrayList<Seguimiento>();

        try {
            Dao<Seguimiento, Integer> seguimientoDao = db.getSeguimientoDao();
            QueryBuilder<Seguimiento, Integer> queryBuilder = seguimientoDao.queryBuilder();

            queryBuilder.where().eq("empleadoId", userId).and().eq("enviando", false);
            PreparedQuery<Seguimiento> preparedQuery = queryBuilder.prepare();
            List<Seguimiento> allSeguimientos = seguimientoDao.query(preparedQuery);

            for (Seguimiento seguimiento : allSeguimientos) {
                // For example, a visit with a real fechaEgreso is kept. A visit with the sentinel
                // and ingresoEnviado true is dropped. A visit with the sentinel and ingresoEnviado
                // false is kept.
                if (!seguimiento.getFechaEgreso().equals("SEGUIMIENTO_SIN_EGRESO")) {
                    seguimientos.add(seguimiento);
                } else {
                    if (!seguimiento.isIngresoEnviado()) {
                        seguimientos.add(seguimiento);
                    }
                }
            }
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }

        return seguimientos;
    }

    /**
     * createOrUpdate inserts or updates by id. The same object is returned even when saving fails,
     * so the return value does not signal success.
     */
    public static Seguimiento save(DatabaseHelper db, Seguimiento seguimiento) {

        try {
            Dao<Seguimiento, Integer> seguimientoDao = db.getSeguimientoDao();
            seguimientoDao.createOrUpdate(seguimiento);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }

        return seguimiento;
    }

    public static void saveRelevamiento(DatabaseHelper db, SeguimientoRelevamiento relevamiento) {

        try {
            Dao<SeguimientoRelevamiento, Integer> relevamientoDao = db.getSeguimientoRelevamientoDao();
            relevamientoDao.createOrUpdate(relevamiento);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }
    }

    /**
     * Clears only the Seguimiento table. SeguimientoRelevamiento rows are not touched here.
     */
    public static void deleteAll(DatabaseHelper db) {
        try {
            TableUtils.clearTable(db.getConnectionSource(), Seguimiento.class);
        } catch (SQLException e) {
            Log.e("database_error", e.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Child links are deleted first, then the visit itself. An exception while deleting a link
     * skips the rest, including the parent delete.
     */
    public static void delete(DatabaseHelper db, Seguimiento seguimiento) {
        try {
            Dao<SeguimientoRelevamiento, Integer> relevamientoDao = db.getSeguimientoRelevamientoDao();
            List<SeguimientoRelevamiento> relevamientos = relevamientoDao.queryForEq("seguimientoId", seguimiento.getId());

            for (SeguimientoRelevamiento relevamiento : relevamientos) {
                relevamientoDao.delete(relevamiento);
            }

            Dao<Seguimiento, Integer> seguimientoDao = db.getSeguimientoDao();
            seguimientoDao.delete(seguimiento);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }
    }

    /**
     * Removes a single link row without touching its parent visit.
     */
    public static void deleteRelevamiento(DatabaseHelper db, SeguimientoRelevamiento relevamiento) {
        try {
            Dao<SeguimientoRelevamiento, Integer> relevamientoDao = db.getSeguimientoRelevamientoDao();
            relevamientoDao.delete(relevamiento);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }
    }
}
