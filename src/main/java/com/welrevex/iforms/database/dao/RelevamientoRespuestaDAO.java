/*
 * Data-access helpers for survey answers stored through ORMLite, all static and all taking the
 * shared DatabaseHelper that supplies the DAO and the app context. Reads filter by the
 * RelevamientoId and LineaId columns. Writes are single-row creates, and deletes go row by row.
 * Each method catches SQLException, reports it to Crashlytics and logs it under "database_error".
 * After an error it returns its default: null, an empty list or false. deleteAllByIdRelevamiento
 * chains the id lookup, optional photo-file removal and per-row deletion.
 */
package com.welrevex.iforms.database.dao;

import android.os.Environment;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.welrevex.iforms.database.DatabaseHelper;
import com.welrevex.iforms.database.model.RelevamientoRespuesta;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RelevamientoRespuestaDAO {

    /**
     * Builds a WHERE RelevamientoId = ? AND LineaId = ? query and takes only the first match. The
     * result is null both when no row matches and when the query fails, so callers cannot tell the
     * two apart.
     */
    public static RelevamientoRespuesta get(DatabaseHelper db, int idRelevamiento, int idLinea) {

        RelevamientoRespuesta respuesta = null;
        try {
            Dao<RelevamientoRespuesta, Integer> respuestaDao = db.getRespuestaDao();
            QueryBuilder<RelevamientoRespuesta, Integer> queryBuilder = respuestaDao.queryBuilder();
            queryBuilder.where().eq("RelevamientoId", idRelevamiento).and().eq("LineaId", idLinea);
            PreparedQuery<RelevamientoRespuesta> preparedQuery = queryBuilder.prepare();
            respuesta = respuestaDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }

        return respuesta;
    }

    /**
     * Same filter as get, but returns every matching row. Callers get the preset empty ArrayList
     * if the DAO lookup or the query throws.
     */
    public static List<RelevamientoRespuesta> getRespuestas(DatabaseHelper db, int idRelevamiento, int idLinea) {

        List<RelevamientoRespuesta>  respuesta = new ArrayList<RelevamientoRespuesta>();
        try {
            Dao<RelevamientoRespuesta, Integer> respuestaDao = db.getRespuestaDao();
            QueryBuilder<RelevamientoRespuesta, Integer> queryBuilder = respuestaDao.queryBuilder();
            queryBuilder.where().eq("RelevamientoId", idRelevamiento).and().eq("LineaId", idLinea);
            PreparedQuery<RelevamientoRespuesta> preparedQuery = queryBuilder.prepare();
            respuesta = respuestaDao.query(preparedQuery);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }

        return respuesta;
    }

    public static List<RelevamientoRespuesta> getAll(DatabaseHelper db) {

        List<RelevamientoRespuesta> respuestas = new ArrayList<RelevamientoRespuesta>();

        try {
            Dao<RelevamientoRespuesta, Integer> respuestaDao = db.getRespuestaDao();
            respuestas = respuestaDao.queryForAll();
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }

        return respuestas;
    }

    /**
     * Returns every answer of one survey regardless of line. deleteAllByIdRelevamiento uses it to
     * find what to remove.
     */
    public static List<RelevamientoRespuesta> getForIdRelevamiento(DatabaseHelper db, int idRelevamiento) {

        List<RelevamientoRespuesta> respuestas = new ArrayList<RelevamientoRespuesta>();

        try {
            Dao<RelevamientoRespuesta, Integer> respuestaDao = db.getRespuestaDao();

            QueryBuilder<RelevamientoRespuesta, Integer> queryBuilder = respuestaDao.queryBuilder();
            queryBuilder.where().eq("RelevamientoId", idRelevamiento);
            PreparedQuery<RelevamientoRespuesta> preparedQuery = queryBuilder.prepare();

            respuestas = respuestaDao.query(preparedQuery);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }

        return respuestas;
    }

    /**
     * Returns true only when create reports exactly one inserted row. The outer catch covers
     * failure to obtain the DAO; the inner one covers the insert itself. Both leave result false.
     */
    public static boolean insert(DatabaseHelper db, RelevamientoRespuesta respuesta) {

        boolean result = false;
        try {
            Dao<RelevamientoRespuesta, Integer> respuestaDao = db.getRespuestaDao();
            try {
                if(respuestaDao.create(respuesta) == 1) {
                    result = true;
                }
            } catch(SQLException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("database_error", e.toString());
            }
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }
        return result;
    }

    /**
     * Deletes by primary key and ignores the affected-row count, so a missing id passes silently.
     */
    private static void deleteForId(DatabaseHelper db, int id) {
        try {
            Dao<RelevamientoRespuesta, Integer> respuestaDao = db.getRespuestaDao();
            respuestaDao.deleteById(id);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }
    }

    /**
     * Each answer's row is deleted one at a time after its files are handled. A failing row delete
     * is caught inside deleteForId and does not stop the loop.
     */
    public static void deleteAllByIdRelevamiento(DatabaseHelper db, int idRelevamiento, boolean borrarFotos) {
        List<RelevamientoRespuesta> respuestas = getForIdRelevamiento(db, idRelevamiento);
        for (RelevamientoRespuesta respuesta : respuestas) {
            // Only answers whose question type is 8 or 17 have their stored photo path removed,
            // and only when the caller asks for it.
            if (borrarFotos && (respuesta.getTipoPregunta() == 8 || respuesta.getTipoPregunta() == 17)) {
                // The same relative path is tried under the app's internal files directory and
                // then under iFormsData on external storage, so a copy in either place is removed.
                // The boolean returned by delete is ignored.
                String path = db.getContext().getFilesDir().getAbsolutePath() + "/" + respuesta.getPathFotografia();
                File image = new File(path);
                if (image.exists()) {
                    image.delete();
                }

                path = Environment.getExternalStorageDirectory() + "/iFormsData/" + respuesta.getPathFotografia();
                image = new File(path);
                if (image.exists()) {
                    image.delete();
                }
            }
            // The row is deleted whether or not borrarFotos is set and whether or not any file
            // existed.
            deleteForId(db, respuesta.getId());
        }
    }

    /**
     * Loads all rows and deletes them individually. An exception mid-loop jumps to the catch, so
     * rows after the failing one stay in the table.
     */
    public static void deleteAll(DatabaseHelper db) {
        try {
            Dao<RelevamientoRespuesta, Integer> respuestaDao = db.getRespuestaDao();
            List<RelevamientoRespuesta> respuestas = respuestaDao.queryForAll();

            for(RelevamientoRespuesta respuesta : respuestas) {
                respuestaDao.delete(respuesta);
            }

        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }
    }
}
