/*
 * Lazily creates one SQLiteOpenHelper over zte_net.db with the application context, and runs each
 * query, insert, delete and update under one static lock. Callers get the object through
 * getInstance and pass table names, values and clauses through unchanged. Rows of
 * ignore_data_usage_table pair a package name with a subscription; ignore_data_usage defaults to 0
 * and sub_id to -1.
 */
package com.talletia.heartyservice.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talletia.heartyservice.main.HeartyServiceApp;

/**
 * Process-wide wrapper around the database of ZTENetProvider. ignore_data_usage_table holds one
 * row per package and subscription whose data use is not counted.
 */
public final class ZTENetDBHelper {

    private static final String DB_NAME = "zte_net.db";

    private static final int DB_VERSION = 1;

    private static final String IGNORE_DATA_USAGE_CREATE = "CREATE TABLE IF NOT EXISTS ignore_data_usage_table"
            + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "package_name TEXT,"
            + "ignore_data_usage INTEGER DEFAULT(0),"
            + "sub_id INTEGER DEFAULT(-1))";

    private static ZTENetDBHelper mInstance = null;

    /**
     * A single static lock serializes all four data methods, including the opening of the database
     * inside them.
     */
    private static final Object mDBLock = new Object();

    private SQLiteOpenHelper mDatabase;

    private ZTENetDBHelper(Context ctx) {
        // The helper only records name and version; the file is opened or created on the first
        // getReadableDatabase or getWritableDatabase call.
        mDatabase = new SQLiteOpenHelper(ctx, DB_NAME, null, DB_VERSION) {

            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(IGNORE_DATA_USAGE_CREATE);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Re-running CREATE TABLE IF NOT EXISTS keeps existing rows and only adds the
                // table if it is missing.
                db.execSQL(IGNORE_DATA_USAGE_CREATE);
            }
        };
    }

    /**
     * Synchronized on the class, so two threads cannot both create the instance.
     */
    public synchronized static ZTENetDBHelper getInstance() {
        if (mInstance == null) {
            mInstance = new ZTENetDBHelper(HeartyServiceApp.getContext());
        }
        return mInstance;
    }

    public SQLiteOpenHelper getDatabase() {
        // Work done directly on the returned helper does not take mDBLock.
        return mDatabase;
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        synchronized (mDBLock) {
            // The lock covers only the query call; the returned cursor is read by the caller after
            // the lock is released.
            return mDatabase.getReadableDatabase().query(table, columns, selection, selectionArgs,
                    groupBy, having, orderBy);
        }
    }

    public long insert(String table, ContentValues values) {
        synchronized (mDBLock) {
            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
            return mDatabase.getWritableDatabase().insert(table, null, values);
        }
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        synchronized (mDBLock) {
            // Returns the number of rows deleted; update below likewise returns the number of rows
            // changed.
            return mDatabase.getWritableDatabase().delete(table, whereClause, whereArgs);
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        synchronized (mDBLock) {
            return mDatabase.getWritableDatabase().update(table, values, whereClause, whereArgs);
        }
    }
}
