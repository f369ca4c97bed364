/*
 * Reads and writes CuestionarioPregunta rows through the DAO from getPreguntaDao. The main reads
 * give the questions of one questionnaire in page-then-order sequence and the distinct line ids
 * that conditioned questions refer to. There are also plain fetch-all, bulk insert, single update
 * and table clear. SQL errors go to Crashlytics and the log, and each method then returns what it
 * holds at that point: an empty list, false, or nothing.
 */
package com.welrevex.iforms.database.dao;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.welrevex.iforms.database.DatabaseHelper;
import com.welrevex.iforms.database.model.CuestionarioPregunta;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CuestionarioPreguntaDAO {

    /**
     * Filters on the CuestionarioId column; an id with no questions simply yields an empty list.
     */
    public static List<CuestionarioPregunta> getAllForIdCuestionario(DatabaseHelper databaseHelper, int idCuestionario) {
        List<CuestionarioPregunta> cuestionarioPreguntas = new ArrayList<>();
        try {
            Dao<CuestionarioPregunta, Integer> cuestionarioPreguntaDao = databaseHelper.getPreguntaDao();

            QueryBuilder<CuestionarioPregunta, Integer> queryBuilder = cuestionarioPreguntaDao.queryBuilder();
            queryBuilder.where()
                    .eq("CuestionarioId", idCuestionario);

            // Sorts by Pagina, then by Orden inside each page; rows (page 2, order 1), (page 1,
            // order 3), (page 1, order 1) come back as (1,1), (1,3), (2,1).
            cuestionarioPreguntas = cuestionarioPreguntaDao.query(
                    queryBuilder.orderBy("Pagina", true)
                    .orderBy("Orden", true)
                    .prepare());
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }
        return cuestionarioPreguntas;
    }

    /**
     * Collects, for one questionnaire, the CondicionadaLineaId of every question whose
     * Condicionada flag is true, each id once.
     */
    public static List<Integer> getAllCondicionantesForIdCuestionario(DatabaseHelper databaseHelper, int idCuestionario) {
        List<Integer> condicionantes = new ArrayList<>();
        try {
            Dao<CuestionarioPregunta, Integer> cuestionarioPreguntaDAO = databaseHelper.getPreguntaDao();

            QueryBuilder<CuestionarioPregunta, Integer> queryBuilder = cuestionarioPreguntaDAO.queryBuilder();
            queryBuilder.where()
                    .eq("CuestionarioId", idCuestionario)
                    .and()
                    .eq("Condicionada",true);

            // Ordering by Orden fixes the order of the returned ids, which follow the first
            // question that mentions each one.
            List<CuestionarioPregunta> cuestionarioPreguntas = cuestionarioPreguntaDAO.query(queryBuilder
                                                                .orderBy("Orden", true)
                                                                .prepare());
            for(CuestionarioPregunta cuestionarioPregunta : cuestionarioPreguntas) {
                // contains skips ids already collected; condition ids 7, 4, 7 over three questions
                // give [7, 4].
                if (!condicionantes.contains(cuestionarioPregunta.getCondicionadaLineaId()))
                    condicionantes.add(cuestionarioPregunta.getCondicionadaLineaId());
            }
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }
        return condicionantes;
    }

    public static List<CuestionarioPregunta> getAll(DatabaseHelper databaseHelper)
    {
        // An empty list is returned if reading all rows fails.
        List<CuestionarioPregunta> cuestionarioPreguntas = new ArrayList<>();
        try {
            Dao<CuestionarioPregunta, Integer> cuestionarioPreguntaDAO = databaseHelper.getPreguntaDao();
            cuestionarioPreguntas = cuestionarioPreguntaDAO.queryForAll();
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }
        return cuestionarioPreguntas;
    }

    public static boolean insertAll(DatabaseHelper databaseHelper, List<CuestionarioPregunta> cuestionarioPreguntas) {
        boolean insertar = false;
        try {
            Dao<CuestionarioPregunta, Integer> cuestionarioPreguntaDAO = databaseHelper.getPreguntaDao();
            // A failing row is reported and skipped, and the loop continues with the next one.
            for (CuestionarioPregunta cuestionarioPregunta : cuestionarioPreguntas) {
                try {

                    if (cuestionarioPreguntaDAO.create(cuestionarioPregunta) == 1)
                    {
                        // The flag turns true on the first successful create and stays true, so it
                        // only says something was inserted.
                        insertar = true;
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
        return insertar;
    }

    public static void update(DatabaseHelper databaseHelper, CuestionarioPregunta cuestionarioPregunta)
    {
        try {
            // Update matches by the entity's id; a failure leaves the stored row unchanged and the
            // caller is not told.
            databaseHelper.getPreguntaDao().update(cuestionarioPregunta);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }
    }

    public static void deleteAll(DatabaseHelper databaseHelper)
    {
        try {
            // Empties the table via the helper's connection source, keeping its schema.
            TableUtils.clearTable(databaseHelper.getConnectionSource(), CuestionarioPregunta.class);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }
    }
}
