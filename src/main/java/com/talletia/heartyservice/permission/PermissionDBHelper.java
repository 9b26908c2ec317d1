/*
 * Builds permission_setting.db. MidLevel and HighLevel share one schema generated from
 * PERMISSION_COLUMNS: an auto-increment id, a non-null package name, and one integer per
 * permission defaulting to -1. The Level table is created holding a single row with level 0. Any
 * version change drops all three tables and rebuilds them empty, so the settings stored before the
 * upgrade do not survive it.
 */
package com.talletia.heartyservice.permission;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The permission provider's database: the MidLevel and HighLevel tables of per-package permission
 * settings (one integer column per PermissionDB permission, -1 when unset) and the one-row Level table.
 */
public class PermissionDBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "permission_setting.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Twenty-six permission columns, created in this order in both tables. Because onCreate runs
     * only when the file is first made, a name added here reaches existing databases only after
     * DATABASE_VERSION is raised.
     */
    private static final String[] PERMISSION_COLUMNS = {
            PermissionDB.COLUMN_SENDSMS, PermissionDB.COLUMN_CALLPHONE, PermissionDB.COLUMN_WCONTACT,
            PermissionDB.COLUMN_RCONTACT, PermissionDB.COLUMN_RSMS, PermissionDB.COLUMN_WSMS,
            PermissionDB.COLUMN_RESMS, PermissionDB.COLUMN_REMMS, PermissionDB.COLUMN_REWAP,
            PermissionDB.COLUMN_RPHONESTATE, PermissionDB.COLUMN_FLOCATION, PermissionDB.COLUMN_CLOCATION,
            PermissionDB.COLUMN_INTERNET, PermissionDB.COLUMN_RCALENDAR, PermissionDB.COLUMN_WCALENDAR,
            PermissionDB.COLUMN_RCALLLOG, PermissionDB.COLUMN_WCALLLOG, PermissionDB.COLUMN_RECORD,
            PermissionDB.COLUMN_BLUETOOTH, PermissionDB.COLUMN_CHANGENET, PermissionDB.COLUMN_CHANGEWIFI,
            PermissionDB.COLUMN_CAMERA, PermissionDB.COLUMN_SENDMMS, PermissionDB.COLUMN_REEXSTORAGE,
            PermissionDB.COLUMN_WREXSTORAGE, PermissionDB.COLUMN_BODYSENSORS
    };

    public PermissionDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    private static String createPermissionTable(String table) {
        // Produces "CREATE TABLE IF NOT EXISTS <table> (<id> INTEGER PRIMARY KEY AUTOINCREMENT,
        // <package> TEXT NOT NULL, <column> INTEGER DEFAULT -1, ...);" with one such clause per
        // permission.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " ("
                + PermissionDB._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + PermissionDB.COLUMN_PKGNAME + " TEXT NOT NULL");
        for (String column : PERMISSION_COLUMNS) {
            sql.append(", ").append(column).append(" INTEGER DEFAULT -1");
        }
        return sql.append(");").toString();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createPermissionTable(PermissionDB.MidLevel.TABLE_NAME));
        // Built from the same generator, so the HighLevel table always has exactly the same
        // columns as MidLevel.
        db.execSQL(createPermissionTable(PermissionDB.HighLevel.TABLE_NAME));
        db.execSQL("CREATE TABLE IF NOT EXISTS " + PermissionDB.Level.TABLE_NAME + " ("
                + PermissionDB.Level._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + PermissionDB.Level.COLUMN_LEVEL + " INTEGER);");
        // Seeds the single Level row so a reader finds a level from the start; the value starts at
        // 0.
        db.execSQL("INSERT INTO " + PermissionDB.Level.TABLE_NAME + " (" + PermissionDB.Level.COLUMN_LEVEL + ") VALUES (0);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + PermissionDB.MidLevel.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + PermissionDB.HighLevel.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + PermissionDB.Level.TABLE_NAME);
        // Rebuilding with onCreate also re-seeds the Level row at 0.
        onCreate(db);
    }
}
