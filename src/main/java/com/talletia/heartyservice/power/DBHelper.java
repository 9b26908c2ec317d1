/*
 * Creates and upgrades the SQLite file that holds the mode table, taking its column names from
 * Modes.ModeColumns.
 */
package com.talletia.heartyservice.power;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

    public static final String MODE_TABLE_NAME = "modelist";

    private static final String DATABASE_NAME = "mode.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored and new numbers on the
     * next open.
     */
    private static final int DATABASE_VERSION = 2;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Fresh installs get all fourteen columns, including rotate and intelligent, with no
        // defaults.
        db.execSQL("CREATE TABLE " + MODE_TABLE_NAME + " ("
                + Modes.ModeColumns._ID + " INTEGER PRIMARY KEY,"
                + Modes.ModeColumns.Name + " TEXT,"
                + Modes.ModeColumns.BaseNet + " TEXT,"
                + Modes.ModeColumns.NetData + " TEXT,"
                + Modes.ModeColumns.Wifi + " TEXT,"
                + Modes.ModeColumns.GPS + " TEXT,"
                + Modes.ModeColumns.BrightnessAutomatic + " TEXT,"
                + Modes.ModeColumns.Brightness + " INTEGER,"
                + Modes.ModeColumns.Timeout + " INTEGER,"
                + Modes.ModeColumns.Feedback + " TEXT,"
                + Modes.ModeColumns.Bluetooth + " TEXT,"
                + Modes.ModeColumns.Sync + " TEXT,"
                + Modes.ModeColumns.Rotate + " INTEGER,"
                + Modes.ModeColumns.Intelligent + " INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e("DBHelper", "Upgrade database from version " + oldVersion + " to "
                + newVersion);

        // From version 1, the two missing columns are added with defaults 0 and 1 and the rows are
        // kept, and oldVersion becomes 2, matching newVersion.
        switch (oldVersion) {
        case 1:
            db.execSQL("ALTER TABLE " + MODE_TABLE_NAME + " ADD "
                    + Modes.ModeColumns.Rotate + " INTEGER DEFAULT 0;");
            db.execSQL("ALTER TABLE " + MODE_TABLE_NAME + " ADD "
                    + Modes.ModeColumns.Intelligent + " INTEGER DEFAULT 1;");
            oldVersion++;
            break;
        }

        // Any other starting version, or one the switch does not bring up to newVersion, drops the
        // table and recreates it, so its rows are lost.
        if (oldVersion != newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + MODE_TABLE_NAME);

            onCreate(db);
        }

    }
}
