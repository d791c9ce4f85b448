/*
 * Opens cozzia.db at version 1 through OrmLite and creates the CustomProgram table from that class
 * when the database file is first made. A single helper is kept per process on the application
 * context.
 */
package com.brinevan.cozzia.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.brinevan.cozzia.bean.CustomProgram;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's one database, holding the CustomProgram table. Every ProgramDao shares the helper
 * returned by getHelper.
 */
public class DbHelper extends OrmLiteSqliteOpenHelper {
    private static final String DB_NAME = "cozzia.db";
    private static final int DB_VERSION = 1;
    /**
     * getHelper is synchronized, so two callers racing on the first call still get the same
     * helper.
     */
    private static DbHelper instance;

    private DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized DbHelper getHelper(Context context) {
        if (instance == null) {
            // The application context keeps the long-lived helper from holding on to an activity.
            instance = new DbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // onCreate runs only when the database file does not yet exist, not on every open.
            TableUtils.createTable(connectionSource, CustomProgram.class);
        } catch (SQLException e) {
            // A failed create is only printed; onCreate still returns normally.
            e.printStackTrace();
        }
    }

    /**
     * Only version 1 exists, so there is nothing to migrate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
