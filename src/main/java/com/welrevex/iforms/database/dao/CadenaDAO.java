/*
 * Static helpers around the ORMLite DAO for Cadena rows, taken from DatabaseHelper: read one row
 * by id, read every row, insert a list, or empty the table. Each method catches SQLException
 * itself and only logs it under the "database_error" tag. Callers therefore never see an exception
 * and get null, an empty list or false instead.
 */
package com.welrevex.iforms.database.dao;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.welrevex.iforms.database.DatabaseHelper;
import com.welrevex.iforms.database.model.Cadena;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CadenaDAO {

    /**
     * Returns null both when no row has this id and when the query throws, so callers cannot tell
     * the two apart.
     */
    public static Cadena getForId(DatabaseHelper databaseHelper, int id)
    {
        Cadena cadena = null;
        try {
            Dao<Cadena, Integer> dao = databaseHelper.getCadenaDao();
            cadena = dao.queryForId(id);
        } catch (SQLException e) {
            Log.e("database_error", e.toString());
        }
        return cadena;
    }

    public static List<Cadena> getAll(DatabaseHelper databaseHelper)
    {
        // Starts as an empty list so a failed query still hands back a usable, empty result.
        List<Cadena> cadenas = new ArrayList<>();
        try {
            Dao<Cadena, Integer> cadenaDAO = databaseHelper.getCadenaDao();

            cadenas = cadenaDAO.queryForAll();
        } catch (SQLException e) {
            Log.e("database_error", e.toString());
        }
        return cadenas;
    }

    public static boolean insertAll(DatabaseHelper databaseHelper, List<Cadena> cadenas)
    {
        boolean insertar = false;
        try {
            Dao<Cadena, Integer> cadenaDao = databaseHelper.getCadenaDao();
            // Each row is inserted in its own try, so a failing row is logged and the loop goes on
            // to the next.
            for (Cadena cadena : cadenas) {
                try {
                    if (cadenaDao.create(cadena) == 1)
                    {
                        // The result is true once any create reports one row; for three rows where
                        // only the second succeeds the method still returns true, and an empty
                        // list returns false.
                        insertar = true;
                    }
                } catch (SQLException e)
                {
                    Log.e("database_error", e.toString());
                }
            }
        } catch (SQLException e) {
            Log.e("database_error", e.toString());
        }
        return insertar;
    }

    public static void deleteAll(DatabaseHelper databaseHelper)
    {
        try {
            // clearTable removes every row but keeps the table itself.
            TableUtils.clearTable(databaseHelper.getConnectionSource(), Cadena.class);
        } catch (SQLException e) {
            Log.e("database_error", e.toString());
        }
    }
}
