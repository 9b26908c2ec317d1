/*
 * Stores per-app usage rows in one SQLite table keyed by rank and exposes insert, delete, replace,
 * update, query and delete-all calls on that table. One shared instance is created lazily by
 * getInstance, and its constructor opens the writable database at once, so the table is created
 * the first time the instance is built. insert, query and deleteAll fetch the database handle
 * again before use, while delete, replace and update reuse the handle held in mDb.
 */
package com.talletia.heartyservice.screenonmanager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talletia.heartyservice.main.HeartyServiceApp;

public class AppsUsageSQLiteOpenHelper extends SQLiteOpenHelper {

    public static  final String USAGE_RANK = "usage_rank";
    public static final String USAGE_APP_TYPE = "usage_app_type";
    public static final String USING_TIME = "using_time";
    public static final String PERCENTAGE_OF_USING = "percentage_of_USING";
    public static final String AVERAGE_FOR_ALL = "average_for_all_apps";
    public static final String DAY_OF_MONTH = "day_of_month";
    public static final String RESULT_OF_COMPARING = "result_of_comparing";
    public static final String RESULT_COLOR = "result_color";
    public static final String TOTAL_TIME_TODAY = "total_time_for_today";


    private static final String TABLE_USAGE = "table_usage";

    /**
     * usage_rank is an INTEGER PRIMARY KEY, so it is the row id; a second row with the same rank
     * clashes with the first.
     */
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " +
            TABLE_USAGE  + " (" +
            USAGE_RANK + " INTEGER PRIMARY KEY," +
            USAGE_APP_TYPE + " TEXT," +
            USING_TIME + " TEXT," +
            PERCENTAGE_OF_USING + " REAL," +
            AVERAGE_FOR_ALL + " INTEGER," +
            DAY_OF_MONTH + " INTEGER," +
            RESULT_OF_COMPARING + " TEXT," +
            RESULT_COLOR + " INTEGER," +
            TOTAL_TIME_TODAY + " INTEGER"+")";

    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "apps_usage.db";

    /**
     * Shared instance, built on the first getInstance call and returned on every later one.
     */
    private static AppsUsageSQLiteOpenHelper mHelper=null;

    private SQLiteDatabase mDb = null;

    /**
     * getWritableDatabase creates or opens the file here, which runs onCreate on first use, so mDb
     * is set before any other method runs.
     */
    public AppsUsageSQLiteOpenHelper(String name, int version) {
        super(HeartyServiceApp.getContext(), name, null, version);
        mDb = getWritableDatabase();
    }

    public static  AppsUsageSQLiteOpenHelper getInstance(){
        if(mHelper == null){
            mHelper = new AppsUsageSQLiteOpenHelper(DATABASE_NAME, DATABASE_VERSION);
        }
        return mHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Raising DATABASE_VERSION drops the table and every stored row before recreating it
        // empty.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_USAGE);
        onCreate(sqLiteDatabase);
    }

    /**
     * Returns the new row id, or -1 if the insert fails.
     */
    public long insert(ContentValues values) {
         mDb = getWritableDatabase();
        return mDb.insert(TABLE_USAGE,null,values);
    }

    public int delete(String where, String[] whereArgs) {
        return mDb.delete(TABLE_USAGE,where,whereArgs);
    }

    /**
     * REPLACE deletes any row with the same usage_rank before inserting, so writing rank 1 again
     * overwrites the old rank-1 row.
     */
    public long replace(ContentValues values){
        return mDb.replace(TABLE_USAGE, null, values);
    }

    public int update(ContentValues values, String where, String[] whereArgs) {
        return mDb.update(TABLE_USAGE,values,where,whereArgs);
    }

    /**
     * No ordering is given; the caller owns the returned cursor and must close it.
     */
    public Cursor query(String[] projections, String selection, String[] selectionArgs) {
        mDb = getReadableDatabase();
        return mDb.query(TABLE_USAGE,projections,selection,selectionArgs,null,null,null);
    }

    /**
     * Removes every row but keeps the table, so later inserts need no onCreate.
     */
    public void deleteAll(){
        mDb = getWritableDatabase();
        mDb.execSQL("DELETE FROM " + TABLE_USAGE);
    }
}
