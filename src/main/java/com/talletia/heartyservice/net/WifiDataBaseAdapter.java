/*
 * Stores a per-package integer flag and uid in a local SQLite table and answers whether a
 * package's flag is 1. A lazily created single instance opens the writable database once through
 * the nested helper, and every insert, query, update and delete then runs on that shared handle.
 * isWlanOpen wraps fetchData and closes the cursor itself, while the other fetch methods hand
 * their cursors to the caller, who must close them.
 */
package com.talletia.heartyservice.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.talletia.heartyservice.main.HeartyServiceApp;

public class WifiDataBaseAdapter {
    private static final String TAG = "WifiNumberDataBase";
    
    public static final String KEY_ID = "_id";   
    public static final String KEY_PACKAGENAME = "packagename"; 
    public static final String KEY_NUM = "num";
    public static final String KEY_UID = "uid";
    
    /**
     * Column names here must stay in step with the KEY_ constants, since the queries build their
     * SQL from those names; _id is an INTEGER PRIMARY KEY, so SQLite assigns it on insert.
     */
    private static final String DB_CREATE = "CREATE TABLE  IF NOT EXISTS table1 (_id INTEGER PRIMARY KEY,packagename TEXT ,num INTERGER ,uid INTEGER )";
    private static final String DB_NAME = "localwifi.db";
    private static final String DB_TABLE = "table1";
    /**
     * Raising this makes onUpgrade drop table1 and recreate it empty, so every stored row is
     * discarded rather than migrated.
     */
    private static final int DB_VERSION = 1;

    private Context mContext = null;
    private SQLiteDatabase mSQLiteDatabase = null;
    private static WifiDataBaseAdapter instance = null;
    private DatabaseHelper mDatabaseHelper = null;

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
            db.execSQL("DROP TABLE IF EXISTS table1");
            onCreate(db);
        }
    }

    private WifiDataBaseAdapter(Context context) {
        this.mContext=context;
        mDatabaseHelper = new DatabaseHelper(mContext);
        // The database is opened, and created on first run, as soon as the instance is built, so
        // the first getInstance call does disk work.
        mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
    }

    /**
     * Builds the single instance from the application context on the first call; later calls
     * return the same object and its already open database.
     */
    public static WifiDataBaseAdapter getInstance() {
        if(instance == null) {
            instance = new WifiDataBaseAdapter(HeartyServiceApp.getDefault());
        }
        return instance;
    }

    /**
     * Insert a single data record
     */
    public long insertData(String packageName, int num,int uid) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_PACKAGENAME, packageName);
        initialValues.put(KEY_NUM, num);
        initialValues.put(KEY_UID, uid);
        Log.e("tomlee","insertData packageName="+packageName);
        Log.e("tomlee","insertData num="+num);
        Log.e("tomlee","insertData uid="+uid);
        // Returns the new row id, or -1 if the insert fails; KEY_ID is passed as the null-column
        // hack, which is used only when the values would be empty.
        return mSQLiteDatabase.insert(DB_TABLE, KEY_ID, initialValues);
    }
    /**
     * Remove a single data,according to the  packageName
     */
    public void deleteData(String packageName) {
        Log.e("maxxx","deleteData packageName="+packageName);
        // Removes every row with that package name, not just one; String.valueOf turns a null name
        // into the text "null", so a null argument matches only rows stored with that literal
        // text.
        mSQLiteDatabase.execSQL("delete from "+DB_TABLE+ " where "+KEY_PACKAGENAME+"=?",
                                new Object[] { String.valueOf(packageName) });
    }
    
    /**
     * Query all data records
     */
    public Cursor fetchAllData() {
        // The projection leaves out uid, rows come back in no set order, and the caller must close
        // the cursor.
        return mSQLiteDatabase.query(DB_TABLE, new String[] { KEY_ID,KEY_PACKAGENAME, KEY_NUM }, null, null, null, null,null);
    }

    /**
     * Query a single data,according to the packageName
     */
    public Cursor fetchData( String packagename) throws SQLException {
        Log.d(TAG,"fetchData packagename = [" + packagename +"]");
        Cursor mCursor ;
        // Uses select *, so uid is included; the cursor is moved to its first row before being
        // returned, so a caller can read it directly whenever getCount() is above zero.
        mCursor = mSQLiteDatabase.rawQuery("select * from "+DB_TABLE+ " where "+KEY_PACKAGENAME+"=?",
                                           new String[] { String.valueOf(packagename) });
        if (mCursor != null) {
            mCursor.moveToFirst();
            Log.d(TAG," fetchData ==============" +mCursor.getCount());
        }
        return mCursor;
    }
    
    /**
     * Query disabled data records
     */
    public Cursor fetchDisabledData( int number )throws SQLException {
        Log.d(TAG,"fetchData number = [" + number +"]");
        Cursor mCursor ;
        // Selects rows whose num equals number; for example, number 0 returns every row whose num
        // is 0.
        mCursor = mSQLiteDatabase.rawQuery("select * from "+DB_TABLE+ " where "+KEY_NUM+"="
                                           +"'"+number+"'", null);
        if (mCursor != null) {
            mCursor.moveToFirst();
            Log.d(TAG," fetchDisabledData ==============" +mCursor.getCount());
        }
        return mCursor;
    }

    /**
     * Update data content ,according to the  packageName and num
     */
    public void updateMarkedData(String packageName, int number) {
        Log.d(TAG,"updateMarkedData =====xx==" + packageName + number);
        // Changes num on every row with that package name; if no row exists nothing is written, so
        // a package must have been inserted before it can be marked.
        mSQLiteDatabase.execSQL("update "+DB_TABLE+" set "+KEY_NUM+"="+"'"+ number+"' "
                                +"where "+KEY_PACKAGENAME+"=?", new Object[] { String.valueOf(packageName) });
    }
    
    /**
     * Defaults to true: a package with no row is reported open, a row with num 1 gives true, and
     * any other num, such as 0, gives false; only the first matching row is read.
     */
    public static boolean isWlanOpen(String packageName) {
        WifiDataBaseAdapter mDBHelper = WifiDataBaseAdapter.getInstance();
        Cursor cur = null;
        boolean ret = true;
        try {
            cur = mDBHelper.fetchData(packageName);
            if (cur.moveToFirst()) {
                if (cur.getInt(cur.getColumnIndex(KEY_NUM)) == 1) {
                    ret = true;
                } else {
                    ret = false;
                }
            }
        } finally {
            // Closed in finally so the cursor is released even when reading the column throws.
            if (cur != null) {
                cur.close();
            }
        }
        return ret;
    }
}
