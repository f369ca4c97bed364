/*
 * Manages Relevamiento rows, which are either drafts (Borrador true) or finished, and finished
 * ones are later marked Sincronizado. Their answers are handled through RelevamientoRespuestaDAO
 * and are deleted before the parent row in each delete path here. Queries return an employee's
 * drafts, finished rows newest first, unsynchronized rows, and a count matched on SucursalId and
 * RutaFecha. deleteSaveAuto resolves rows tagged with the auto-save code, and CleanAll removes
 * synchronized rows more than 31 days old plus synchronized EnvioAvisos.
 */
package com.welrevex.iforms.database.dao;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.welrevex.iforms.database.DatabaseHelper;
import com.welrevex.iforms.database.model.EnvioAvisos;
import com.welrevex.iforms.database.model.Relevamiento;
import com.welrevex.iforms.util.Tools;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;

public class RelevamientoDAO {
    /**
     * Value written into CodigoHash to tag an auto-saved relevamiento; deleteSaveAuto finds tagged
     * rows by exact match on it.
     */
    public final static String CODIGO_GUARDADO_AUTOMATICAMENTE = "CODIGO_GUARDADO_AUTOMATICAMENTE";

    public static Relevamiento getForId(DatabaseHelper databaseHelper, int id)
    {
        Relevamiento relevamiento = null;
        try {
            Dao<Relevamiento, Integer> dao = databaseHelper.getRelevamientoDao();
            relevamiento = dao.queryForId(id);

        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }
        return relevamiento;
    }

    /**
     * Always filters on Borrador true and the given EmpleadoId.
     */
    public static List<Relevamiento> getBorrador(DatabaseHelper databaseHelper, int cuestionarioId, int sucursalId, int empleadoId) {
        List<Relevamiento> relevamientoList = new ArrayList<>();
        try {
            Dao<Relevamiento, Integer> relevamientoDAO = databaseHelper.getRelevamientoDao();

            QueryBuilder<Relevamiento, Integer> queryBuilder = relevamientoDAO.queryBuilder();
            Where<Relevamiento, Integer> where = queryBuilder.where();

            where.eq("Borrador", true)
                    .and()
                    .eq("EmpleadoId", empleadoId);

            // Both extra conditions depend on cuestionarioId being positive, so passing 0 returns
            // every draft of the employee whatever sucursalId holds.
            if (cuestionarioId > 0) {
                where.and().eq("SucursalId", sucursalId);
            }

            if (cuestionarioId > 0) {
                where.and().eq("CuestionarioId", cuestionarioId);
            }

            relevamientoList = relevamientoDAO.query(queryBuilder.prepare());

        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }
        return relevamientoList;
    }

    /**
     * Private full read used only by CleanAll; a failed query yields an empty list, and CleanAll
     * then removes no Relevamiento rows.
     */
    private static List<Relevamiento> getAll(DatabaseHelper databaseHelper) {
        List<Relevamiento> relevamientoList = new ArrayList<>();
        try {
            Dao<Relevamiento, Integer> relevamientoDAO = databaseHelper.getRelevamientoDao();
            relevamientoList = relevamientoDAO.queryForAll();

        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }
        return relevamientoList;
    }

    /**
     * Returns the employee's finished rows, synced or not.
     */
    public static List<Relevamiento> getForSincronizarFragment(DatabaseHelper databaseHelper, int empleadoId) {
        List<Relevamiento> relevamientoList = new ArrayList<>();
        try {
            Dao<Relevamiento, Integer> relevamientoDAO = databaseHelper.getRelevamientoDao();

            QueryBuilder<Relevamiento, Integer> queryBuilder = relevamientoDAO.queryBuilder();

            Where<Relevamiento, Integer> where = queryBuilder.where();
            where.eq("Borrador", false)
                    .and()
                    .eq("EmpleadoId", empleadoId);

            // Newest FechaMilisegundos first; among rows with the same time the higher Id comes
            // first.
            queryBuilder.orderBy("FechaMilisegundos", false).orderBy("Id", false);

            relevamientoList = relevamientoDAO.query(queryBuilder.prepare());

        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }
        return relevamientoList;
    }

    /**
     * Counts finished rows for one employee, SucursalId and RutaFecha, where RutaFecha must match
     * the stored string exactly.
     */
    public static long getVisitado(DatabaseHelper databaseHelper, int empleadoId, int sucursalId, String rutaFecha)
    {
        long cantidad = 0;
        try {
            Dao<Relevamiento, Integer> relevamientoDAO = databaseHelper.getRelevamientoDao();

            QueryBuilder<Relevamiento, Integer> queryBuilder = relevamientoDAO.queryBuilder();
            queryBuilder.where()
                    .eq("Borrador", false)
                    .and()
                    .eq("EmpleadoId", empleadoId)
                    .and()
                    .eq("SucursalId", sucursalId)
                    .and()
                    .eq("RutaFecha", rutaFecha);

            // countOf runs a COUNT query without loading rows; the result stays 0 on failure, the
            // same as no visit.
            cantidad = queryBuilder.countOf();

        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }
        return cantidad;
    }

    /**
     * Finished but not yet synchronized rows of one employee; drafts are never included.
     */
    public static List<Relevamiento> getAllNoSincronizados(DatabaseHelper databaseHelper, int empleadoId) {
        List<Relevamiento> relevamientoList = new ArrayList<>();
        try {
            Dao<Relevamiento, Integer> relevamientoDAO = databaseHelper.getRelevamientoDao();

            QueryBuilder<Relevamiento, Integer> queryBuilder = relevamientoDAO.queryBuilder();
            queryBuilder.where()
                    .eq("Borrador", false)
                    .and()
                    .eq("Sincronizado", false)
                    .and()
                    .eq("EmpleadoId", empleadoId);

            relevamientoList = relevamientoDAO.query(queryBuilder.prepare());

        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }
        return relevamientoList;
    }

    /**
     * Same filter as getAllNoSincronizados, but only counts, which avoids loading rows when a
     * yes/no answer is enough.
     */
    public static boolean tieneNoSincronizados(DatabaseHelper databaseHelper, int empleadoId)
    {
        boolean tiene = false;
        try {
            Dao<Relevamiento, Integer> relevamientoDAO = databaseHelper.getRelevamientoDao();

            QueryBuilder<Relevamiento, Integer> queryBuilder = relevamientoDAO.queryBuilder();
            queryBuilder.where()
                    .eq("Borrador", false)
                    .and()
                    .eq("Sincronizado", false)
                    .and()
                    .eq("EmpleadoId", empleadoId);

            if (queryBuilder.countOf() > 0)
            {
                tiene = true;
            }
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }
        return tiene;
    }

    /**
     * True only when create reports exactly one new row; both nested catches lead to false.
     */
    public static boolean insert(DatabaseHelper databaseHelper, Relevamiento relevamiento) {
        boolean insertado = false;
        try {
            Dao<Relevamiento, Integer> relevamientoDAO = databaseHelper.getRelevamientoDao();
                try {
                    if (relevamientoDAO.create(relevamiento) == 1)
                    {
                        insertado = true;
                    }
                } catch (SQLException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.e("database_error", e.toString());
                }
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }
        return insertado;
    }

    public static void update(DatabaseHelper databaseHelper, Relevamiento relevamiento)
    {
        try {
            // Updates the row with the entity's id; errors are only reported.
            databaseHelper.getRelevamientoDao().update(relevamiento);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }
    }

    public static void deleteById(DatabaseHelper databaseHelper, int id)
    {
        try {
            // Answers are removed before the relevamiento so none remain tied to a deleted id; if
            // the row deletion then fails, the answers are already gone.
            RelevamientoRespuestaDAO.deleteAllByIdRelevamiento(databaseHelper, id, true);
            databaseHelper.getRelevamientoDao().deleteById(id);

        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }
    }

    //#############################
    //## GUARDADO AUTOMATICAMENTE #
    //#############################
    public static void deleteSaveAuto(DatabaseHelper databaseHelper)
    {
        // Deals with every row tagged with the auto-save code.
        try {
            Dao<Relevamiento, Integer> relevamientoDAO = databaseHelper.getRelevamientoDao();
            List<Relevamiento> relevamientos = relevamientoDAO.queryForEq("CodigoHash", CODIGO_GUARDADO_AUTOMATICAMENTE);
            for (Relevamiento relevamiento :relevamientos) {
                // A tagged draft is deleted together with its answers.
                if (relevamiento.isBorrador()) {
                    RelevamientoRespuestaDAO.deleteAllByIdRelevamiento(databaseHelper, relevamiento.getId(), true);
                    relevamientoDAO.delete(relevamiento);
                } else {
                    // A tagged row that is no longer a draft is kept, but gets a random UUID as
                    // CodigoHash so it stops matching the marker and later calls leave it alone.
                    relevamiento.setCodigoHash(UUID.randomUUID().toString());
                    relevamientoDAO.update(relevamiento);
                }
            }
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }
    }

    //##########################
    //### LIMPIEZA AUTOMATICA ##
    //##########################
    public static void CleanAll(DatabaseHelper databaseHelper)
    {
        // Only synchronized rows are candidates. A row is removed once the current time, from
        // Tools.getFechaMilisegundos, is past its FechaMilisegundos plus 31 days, so a row saved
        // at time T goes on the first call after T plus 31 days.
        List<Relevamiento> relevamientos = getAll(databaseHelper);
        for (Relevamiento relevamiento : relevamientos)
        {
            if (relevamiento.isSincronizado()) {
                GregorianCalendar calendar = new GregorianCalendar();
                calendar.setTimeInMillis(relevamiento.getFechaMilisegundos());
                // Adding to DAY_OF_MONTH carries into later months and years, so this is 31
                // calendar days whatever the month length.
                calendar.add(Calendar.DAY_OF_MONTH, 31);

                if (calendar.getTimeInMillis() < Tools.getFechaMilisegundos()) {
                    RelevamientoRespuestaDAO.deleteAllByIdRelevamiento(databaseHelper, relevamiento.getId(), true);
                    RelevamientoDAO.deleteById(databaseHelper, relevamiento.getId());
                }
            }
        }

        // Synchronized EnvioAvisos rows are deleted whatever their age, each through deleteById so
        // its photo file is removed too; unsynchronized ones are kept.
        List<EnvioAvisos> avisos = EnvioAvisosDAO.getAll(databaseHelper);
        for (EnvioAvisos aviso : avisos) {
            if (aviso.isSincronizado()) {
                EnvioAvisosDAO.deleteById(databaseHelper, aviso.getId());
            }
        }
    }
}
