/*
 * Wraps one SQLiteOpenHelper over zte_intercept.db, which holds the key word and number segment
 * tables, behind a lazily built singleton. Every query, insert, bulk insert and delete takes the
 * same static lock, so writes from different threads never overlap. The tables are created on
 * first open from the two CREATE statements.
 */
package com.talletia.heartyservice.intercept.Common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talletia.heartyservice.main.HeartyServiceApp;

/**
 * Process-wide store of the key words and number segments behind ZTEInterceptProvider. Calls are
 * serialized on one lock.
 */
public final class ZTEInterceptDBHelper {

    private static final String DB_NAME = "zte_intercept.db";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open.
     */
    private static final int DB_VERSION = 1;

    private static final String KEY_WORD_CREATE = "CREATE TABLE IF NOT EXISTS "
            + KeyWordInfo.TABLE_NAME + " (" + KeyWordInfo.COLUMN_ID + " INTEGER PRIMARY KEY,"
            + KeyWordInfo.COLUMN_KEY_WORD + " TEXT," + KeyWordInfo.COLUMN_SUB_ID + " TEXT,"
            + KeyWordInfo.COLUMN_EXT1 + " TEXT," + KeyWordInfo.COLUMN_EXT2 + " TEXT,"
            + KeyWordInfo.COLUMN_EXT3 + " TEXT," + KeyWordInfo.COLUMN_EXT4 + " TEXT)";

    private static final String NUM_SEGMENT_CREATE = "CREATE TABLE IF NOT EXISTS "
            + NumSectionInfo.TABLE_NAME + " (" + NumSectionInfo.COLUMN_ID + " INTEGER PRIMARY KEY,"
            + NumSectionInfo.COLUMN_NUM_SECTION + " TEXT," + NumSectionInfo.COLUMN_SUB_ID + " TEXT,"
            + NumSectionInfo.COLUMN_TYPE + " INTEGER," + NumSectionInfo.COLUMN_EXT2 + " TEXT,"
            + NumSectionInfo.COLUMN_EXT3 + " TEXT," + NumSectionInfo.COLUMN_EXT4 + " TEXT)";

    /**
     * Built from the application context returned by HeartyServiceApp, so the instance does not
     * hold an activity.
     */
    private static ZTEInterceptDBHelper mInstance = null;

    /**
     * Static, so all callers share one lock.
     */
    private static final Object mDBLock = new Object();

    private SQLiteOpenHelper mDatabase;

    private ZTEInterceptDBHelper(Context ctx) {
        mDatabase = new SQLiteOpenHelper(ctx, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(KEY_WORD_CREATE);
                db.execSQL(NUM_SEGMENT_CREATE);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // The statements use IF NOT EXISTS, so an upgrade only adds missing tables and
                // leaves existing rows and columns as they are.
                onCreate(db);
            }
        };
    }

    public synchronized static ZTEInterceptDBHelper getInstance() {
        if (mInstance == null) {
            mInstance = new ZTEInterceptDBHelper(HeartyServiceApp.getContext());
        }
        return mInstance;
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        synchronized (mDBLock) {
            // The lock covers opening the database and running the query; the caller reads the
            // returned cursor after the lock is released.
            return mDatabase.getReadableDatabase().query(table, columns, selection, selectionArgs,
                    groupBy, having, orderBy);
        }
    }

    public long insert(String table, ContentValues values) {
        synchronized (mDBLock) {
            // Returns the new row id, or -1 when the insert fails.
            return mDatabase.getWritableDatabase().insert(table, null, values);
        }
    }

    /**
     * Inserts all rows in one transaction; returns 0 and keeps none of them when one insert fails.
     */
    public int bulkInsert(String table, ContentValues[] values) {
        synchronized (mDBLock) {
            SQLiteDatabase db = mDatabase.getWritableDatabase();
            db.beginTransaction();
            try {
                for (ContentValues value : values) {
                    // Returning here skips setTransactionSuccessful, so endTransaction in the
                    // finally block rolls back the rows already inserted; with three rows where
                    // the second fails, none are kept and 0 is returned.
                    if (db.insert(table, null, value) < 0) {
                        return 0;
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // An empty array commits an empty transaction and also returns 0.
            return values.length;
        }
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        synchronized (mDBLock) {
            // Returns the number of rows removed; a null whereClause removes every row of the
            // table.
            return mDatabase.getWritableDatabase().delete(table, whereClause, whereArgs);
        }
    }
}
