/*
 * Stores EnvioAvisos rows, each of which can name a photo file kept under iFormsData on external
 * storage. Deleting a row also removes that file. Reads return every row, the unsynchronized ones,
 * or a row count; writes insert or update a single row. SQL errors are recorded in Crashlytics and
 * logged, except in the count, which signals failure by returning -1.
 */
package com.welrevex.iforms.database.dao;

import android.os.Environment;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.welrevex.iforms.database.DatabaseHelper;
import com.welrevex.iforms.database.model.EnvioAvisos;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EnvioAvisosDAO {

    public static List<EnvioAvisos> getAll(DatabaseHelper databaseHelper)
    {
        // The empty list is the result when the query fails.
        List<EnvioAvisos> envioAvisos = new ArrayList<>();
        try {
            Dao<EnvioAvisos, Integer> envioAvisosDAO = databaseHelper.getEnvioAvisosDao();
            envioAvisos = envioAvisosDAO.queryForAll();
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }
        return envioAvisos;
    }

    /**
     * Returns rows whose Sincronizado column is false, in whatever order the database yields them.
     */
    public static List<EnvioAvisos> getAllNoSincronizados(DatabaseHelper databaseHelper)
    {
        List<EnvioAvisos> lista = new ArrayList<>();
        try {
            Dao<EnvioAvisos, Integer> daoLista = databaseHelper.getEnvioAvisosDao();

            QueryBuilder<EnvioAvisos, Integer> queryBuilder = daoLista.queryBuilder();
            // Only the Sincronizado flag is checked, so rows of every kind that are not yet synced
            // are included.
            queryBuilder.where()
                    .eq("Sincronizado", false);

            lista = daoLista.query(queryBuilder.prepare());

        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }
        return lista;
    }

    /**
     * Counts every EnvioAvisos row with a raw SELECT COUNT(*) built by the query builder.
     */
    public static int getCantAvisos(DatabaseHelper databaseHelper)
    {
        try {
            Dao<EnvioAvisos, Integer> envioAvisosDAO = databaseHelper.getEnvioAvisosDao();
            QueryBuilder<EnvioAvisos, Integer> queryBuilder = envioAvisosDAO.queryBuilder();
            queryBuilder.selectRaw("COUNT(*)");

            // Raw results come back as string arrays, so the single count column of the first row
            // is parsed to an int; an empty table gives "0", which parses to 0.
            GenericRawResults<String[]> res = envioAvisosDAO.queryRaw(queryBuilder.prepareStatementString());
            return  Integer.parseInt(res.getFirstResult()[0]);

        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            // -1 marks a failed query, which lets callers tell a failure from an empty table; this
            // branch does not log to the database_error tag.
            return -1;
        }
    }

    /**
     * Returns true only when create reports exactly one new row.
     */
    public static boolean insert(DatabaseHelper databaseHelper, EnvioAvisos envioAvisos) {
        boolean insertado = false;
        try {
            Dao<EnvioAvisos, Integer> envioAvisosDAO = databaseHelper.getEnvioAvisosDao();
                // The inner try handles a failing create; the outer one handles failing to obtain
                // the DAO; both lead to false.
                try {
                    if (envioAvisosDAO.create(envioAvisos) == 1)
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

    public static void update(DatabaseHelper databaseHelper, EnvioAvisos envioAvisos)
    {
        try {
            Dao<EnvioAvisos, Integer> envioAvisosDAO = databaseHelper.getEnvioAvisosDao();
            // Saves the changed fields of an existing row matched by id; errors are only reported.
            envioAvisosDAO.update(envioAvisos);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }
    }

    /**
     * The row is read first because its Fotografia name is needed to build the file path under
     * iFormsData on external storage. The row is deleted before the file. The result of
     * File.delete is ignored, so a missing file does not count as an error. An id with no row
     * does nothing.
     */
    public static void deleteById(DatabaseHelper databaseHelper, int id)
    {
        try {
            Dao<EnvioAvisos, Integer> envioAvisosDAO = databaseHelper.getEnvioAvisosDao();
            EnvioAvisos aviso = envioAvisosDAO.queryForId(id);
            if (aviso == null)
                return;

            String current = Environment.getExternalStorageDirectory() + "/iFormsData/" + aviso.getFotografia();

            envioAvisosDAO.delete(aviso);

            File fDelete = new File(current);
            fDelete.delete();

        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }
    }

    /**
     * Deletes rows one at a time instead of clearing the table, so each photo file can be removed
     * along with its row.
     */
    public static void deleteAll(DatabaseHelper databaseHelper)
    {
        try {
            Dao<EnvioAvisos, Integer> envioAvisosDAO = databaseHelper.getEnvioAvisosDao();
            List<EnvioAvisos> envioAvisos = envioAvisosDAO.queryForAll();

            for (EnvioAvisos av : envioAvisos) {

                // The path is built before the row is deleted, while the entity is still in hand.
                String current = Environment.getExternalStorageDirectory() + "/iFormsData/" + av.getFotografia();
                envioAvisosDAO.delete(av);

                // The file is deleted only when Fotografia is non-null and non-empty, so there is
                // never a delete call on ".../iFormsData/" or ".../iFormsData/null".
                if (av.getFotografia() != null && av.getFotografia().length() > 0) {
                    File fDelete = new File(current);
                    fDelete.delete();
                }
            }
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }
    }
}
