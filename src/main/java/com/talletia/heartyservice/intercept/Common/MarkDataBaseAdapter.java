package com.talletia.heartyservice.intercept.Common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Local store of marked numbers, one row per mark. info is 0 until the mark has been submitted and
 * 1 after. open() must be called before any other method, because mSQLiteDatabase is null until
 * then.
 */
public class MarkDataBaseAdapter {

    public static final String KEY_DATA = "data";
    public static final String KEY_ID = "_id";
    public static final String KEY_NUM = "num";
    public static final String KEY_INFO = "info";

    private static final String TAG = "MarkNumberDataBase";
    private Context mContext = null;
    private SQLiteDatabase mSQLiteDatabase = null;
    private DatabaseHelper mDatabaseHelper = null;

    private static final String DB_NAME = "localmark.db";
    private static final String DB_TABLE = "table1";
    private static final int DB_VERSION = 1;

    private static final String DB_CREATE =
            "CREATE TABLE " + DB_TABLE + " (" +
                    KEY_ID + " INTEGER PRIMARY KEY," +
                    KEY_NUM + " INTERGER," +
                    KEY_INFO + " INTERGER," +
                    KEY_DATA + " TEXT)";

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DB_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS notes");
            onCreate(db);
        }
    }

    public MarkDataBaseAdapter(Context context) {
        mContext = context;
    }

    public void open() throws SQLException {
        mDatabaseHelper = new DatabaseHelper(mContext);
        mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
    }

    public void close() {
        mDatabaseHelper.close();
    }

    /**
     * isSubmit goes into the info column; pass 0 so fetchNoupdateData picks the row up. Returns
     * the new row id, or -1 if the insert fails.
     */
    public long insertData(int num, String data, int isSubmit) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NUM, num);
        initialValues.put(KEY_DATA, data);
        initialValues.put(KEY_INFO, isSubmit);

        return mSQLiteDatabase.insert(DB_TABLE, KEY_ID, initialValues);
    }

    /**
     * Returns true only if at least one row with that id was removed.
     */
    public boolean deleteData(long rowId) {
        return mSQLiteDatabase.delete(DB_TABLE, KEY_ID + "=" + rowId, null) > 0;
    }

    public Cursor fetchAllData() {
        return mSQLiteDatabase.query(DB_TABLE, new String[] {
                KEY_ID, KEY_NUM, KEY_DATA, KEY_INFO
        }, null, null, null, null, null);
    }

    /**
     * The cursor is already moved to its first row. When no row matches, moveToFirst leaves it
     * with count 0, so check getCount before reading.
     */
    public Cursor fetchData(long rowId) throws SQLException {

        Cursor mCursor =
                mSQLiteDatabase.query(true, DB_TABLE, new String[] {
                        KEY_ID, KEY_NUM, KEY_DATA, KEY_INFO
                }, KEY_ID + "=" + rowId, null, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Matches the data column exactly. A null number becomes the text "null" through
     * String.valueOf, so it matches only rows storing that literal.
     */
    public void deleteData(String number) {
        String sql = "delete from " + DB_TABLE + " where " + KEY_DATA + "=?";
        mSQLiteDatabase.execSQL(sql, new Object[] { String.valueOf(number) });
    }

    public Cursor fetchData(String number) throws SQLException {
        Cursor mCursor = null;
        Log.d(TAG, "fetchData yyy = [" + number + "]");

        String sql = "select * from " + DB_TABLE + " where " + KEY_DATA + "=?";
        mCursor = mSQLiteDatabase.rawQuery(sql, new String[] { String.valueOf(number) });

        if (mCursor != null) {
            mCursor.moveToFirst();
            Log.d(TAG, " fetchData ==============" + mCursor.getCount());
        }
        return mCursor;
    }

    /**
     * Rows whose info is 0, that is, marks not yet submitted. The cursor is positioned at its
     * first row, or empty.
     */
    public Cursor fetchNoupdateData() throws SQLException {
        Cursor mCursor = null;
        Log.d(TAG, "fetchNoupdateData======");
        String sql = "select * from " + DB_TABLE + " where " + KEY_INFO + "=" + "0";
        mCursor = mSQLiteDatabase.rawQuery(sql, null);

        if (mCursor != null) {
            mCursor.moveToFirst();
            Log.d(TAG, " fetchNoupdateData" +
                            "  ===" + mCursor.getCount());
        }
        return mCursor;
    }

    /**
     * Sets info to 1 on every row with this data, so duplicates of a number are all marked
     * submitted together.
     */
    public void updateMarkedData(String data) {
        String sql = "update " + DB_TABLE + " set " + KEY_INFO + "=" + 1 + " where "
                + KEY_DATA + "=?";
        Log.d(TAG, "updateMarkedData =====xx==" + data);
        mSQLiteDatabase.execSQL(sql, new Object[] { String.valueOf(data) });
    }

    public boolean updateData(long rowId, int num, String data, int isSubmit) {
        ContentValues args = new ContentValues();
        args.put(KEY_NUM, num);
        args.put(KEY_DATA, data);
        args.put(KEY_INFO, isSubmit);

        return mSQLiteDatabase.update(DB_TABLE, args, KEY_ID + "=" + rowId, null) > 0;
    }
}
