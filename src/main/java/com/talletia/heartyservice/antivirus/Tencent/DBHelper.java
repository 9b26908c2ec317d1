/*
 * Wraps one SQLiteOpenHelper for virus_record.db in a lazily built, process-wide instance. Every
 * method is synchronized on that instance, so calls from different threads run one at a time. The
 * table holds one row per scan, with counts of the risks, viruses, ads and other findings it made.
 */
package com.talletia.heartyservice.antivirus.Tencent;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talletia.heartyservice.main.HeartyServiceApp;

/**
 * The scan-report store: the virus_record table, with the calls of intercept/Common/DBHelper that
 * QScanInfoDao and AScanInfoDao make.
 */
public final class DBHelper {
    private static final String DB_NAME = "virus_record.db";
    private static final int DB_VERSION = 1;
    public static final String TB_VIRUS_RECORD = "virus_record";

    /**
     * IF NOT EXISTS lets the same statement serve both onCreate and onUpgrade.
     */
    private static final String VIRUS_RECORD_CREATE = "CREATE TABLE IF NOT EXISTS " + TB_VIRUS_RECORD
            + " (id INTEGER PRIMARY KEY AUTOINCREMENT, scan_mode INTEGER, scanDate TEXT,"
            + " riskFound INTEGER, virusCured INTEGER, virusFound INTEGER, adFound INTEGER,"
            + " notOfficialFound INTEGER, riskPayFound INTEGER, riskStealAccountFound INTEGER,"
            + " TrojanFound INTEGER, waitingDealing INTEGER)";

    private static DBHelper mInstance;
    private final SQLiteOpenHelper mDatabase;

    private DBHelper(Context ctx) {
        // The database itself is opened only on the first getReadableDatabase or
        // getWritableDatabase call.
        mDatabase = new SQLiteOpenHelper(ctx, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(VIRUS_RECORD_CREATE);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // An upgrade only creates the table if it is missing, so existing rows and columns
                // are kept unchanged.
                db.execSQL(VIRUS_RECORD_CREATE);
            }
        };
    }

    public static synchronized DBHelper getInstance() {
        if (mInstance == null) {
            mInstance = new DBHelper(HeartyServiceApp.getContext());
        }
        return mInstance;
    }

    public synchronized Cursor query(String queryStr) {
        // Runs raw SQL without bind arguments. The returned cursor is still open and must be
        // closed by the caller. The lock covers only starting the query, not reading rows from the
        // cursor.
        return mDatabase.getReadableDatabase().rawQuery(queryStr, null);
    }

    public synchronized long insert(String table, String nullColumnHack, ContentValues values) {
        // Returns the new row id, or -1 when the insert fails.
        return mDatabase.getWritableDatabase().insert(table, nullColumnHack, values);
    }

    public synchronized int delete(String table, String whereClause, String[] whereArgs) {
        // Returns the number of rows deleted.
        return mDatabase.getWritableDatabase().delete(table, whereClause, whereArgs);
    }

    public synchronized int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        // Returns the number of rows changed.
        return mDatabase.getWritableDatabase().update(table, values, whereClause, whereArgs);
    }

    public synchronized int deleteTable(String tableName) {
        // A null where clause deletes every row but keeps the table; the result is the number of
        // rows removed.
        return mDatabase.getWritableDatabase().delete(tableName, null, null);
    }

    /**
     * The helper reopens the database on the next call.
     */
    public synchronized void close() {
        mDatabase.close();
    }
}
