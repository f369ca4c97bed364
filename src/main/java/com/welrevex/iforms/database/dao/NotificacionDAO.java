/*
 * Stores Notificacion rows and lists them newest first by TimeStamp. On insertion, each
 * notification's Fecha text is parsed with the pattern "dd/MM/yyyy HH:mm" in the device locale.
 * The result is saved as epoch milliseconds in TimeStamp, the column that getForList sorts on. SQL
 * and parse errors go to Crashlytics and the log, and the methods then return null, an empty list,
 * false or nothing.
 */
package com.welrevex.iforms.database.dao;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.welrevex.iforms.database.DatabaseHelper;
import com.welrevex.iforms.database.model.Notificacion;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class NotificacionDAO {

    /**
     * Null when no row has this id or the lookup fails.
     */
    public static Notificacion getForId(DatabaseHelper databaseHelper, int id)
    {
        Notificacion notificacion = null;
        try {
            Dao<Notificacion, Integer> dao = databaseHelper.getNotificacionDao();
            notificacion = dao.queryForId(id);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }
        return notificacion;
    }

    public static List<Notificacion> getForList(DatabaseHelper databaseHelper) {
        List<Notificacion> lista = new ArrayList<>();
        try {
            Dao<Notificacion, Integer> daoLista = databaseHelper.getNotificacionDao();

            QueryBuilder<Notificacion, Integer> queryBuilder = daoLista.queryBuilder();
            // Descending TimeStamp puts the most recent notification first; ties come back in
            // database order.
            queryBuilder.orderBy("TimeStamp", false);

            lista = daoLista.query(queryBuilder.prepare());

        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }
        return lista;
    }

    /**
     * The Context is needed only for the locale used to read the Fecha text. The result is true if
     * at least one notification was stored, and false for an empty list.
     */
    public static boolean insertAll(DatabaseHelper databaseHelper, List<Notificacion> notificaciones, Context context) {
        boolean insertar = false;
        for (Notificacion notificacion: notificaciones) {

            // The pattern expects day/month/four-digit year followed by 24-hour time, read with
            // the current configuration locale.
            SimpleDateFormat  simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", context.getResources().getConfiguration().locale);
            // A new GregorianCalendar starts at the current moment, which becomes the fallback
            // when parsing fails.
            GregorianCalendar calendarFecha = new GregorianCalendar();

            try {
                // If Fecha cannot be parsed, or is null, the exception is caught and the calendar
                // keeps the current time, so the notification is stored with "now" as its
                // TimeStamp rather than skipped.
                calendarFecha.setTime(simpleDateFormat.parse(notificacion.getFecha()));
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("CAST FECHA", e.toString());
            }

            // TimeStamp is set on the passed object before insertion, so the caller's instances
            // are changed as well.
            notificacion.setTimeStamp(calendarFecha.getTimeInMillis());

            if (insert(databaseHelper, notificacion))
            {
                insertar = true;
            }
        }
        return insertar;
    }

    /**
     * Inserts one row and reports whether create wrote exactly one; used only by insertAll.
     */
    private static boolean insert(DatabaseHelper databaseHelper, Notificacion notificacion)
    {
        boolean insertado = false;
        try {
            Dao<Notificacion, Integer> notificacionDAO = databaseHelper.getNotificacionDao();

            if (notificacionDAO.create(notificacion) == 1)
            {
                insertado = true;
            }
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }
        return insertado;
    }

    public static void update(DatabaseHelper databaseHelper, Notificacion notificacion)
    {
        try {
            // Writes back a changed notification by id, for example after its state has been
            // edited; failures are only reported.
            databaseHelper.getNotificacionDao().update(notificacion);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }
    }

    public static void delete(DatabaseHelper databaseHelper, Notificacion notificacion) {
        try {
            // Deletes by the entity's id; a notification that is not stored has no effect beyond a
            // zero count.
            databaseHelper.getNotificacionDao().delete(notificacion);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }
    }

    public static void deleteAll(DatabaseHelper databaseHelper)
    {
        try {
            // Clears every notification row at once, keeping the table.
            TableUtils.clearTable(databaseHelper.getConnectionSource(), Notificacion.class);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("database_error", e.toString());
        }
    }
}
