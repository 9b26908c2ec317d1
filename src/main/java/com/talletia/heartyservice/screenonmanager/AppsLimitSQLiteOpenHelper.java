/*
 * Stores per-package usage limit settings in a single table keyed by package name, and offers thin
 * insert, delete, replace, update and query wrappers plus several read helpers. Each row holds 0/1
 * flags for whether a limit is enabled, whether the app is locked and whether it needs locking,
 * along with limit, delay and used-time values. The read helpers filter on these flags and return
 * either package names or rows copied into ContentValues. updateAllLimitedAppsStatus reads every
 * limited row back, clears its delay, usage and lock-need fields, and writes it again. One shared
 * instance comes from getInstance, and its constructor opens the database for writing.
 */
package com.talletia.heartyservice.screenonmanager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.talletia.heartyservice.common.utils.AutoRunUtil;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;
import java.util.List;

public class AppsLimitSQLiteOpenHelper extends SQLiteOpenHelper{

    private static String DATABASE_NAME = "apps_limit.db";
    private static String TABLE_LIMIT_LIST = "table_limit";
    private static int DATABASE_VERSION = 3;

    /**
     * Column names are public so callers can build ContentValues and selections with the same
     * keys.
     */
    public static String PKG_NAME = "pkgName";
    public static String ENABLE_LIMIT = "enableLimit";
    public static String LIMIT_TIME = "limitTime";
    public static String ENABLE_DELAY = "enableDelay";
    public static String DELAY_TYPE = "delayType";
    public static String DELAY_TIME = "delayTime";
    public static String LOCKED_APP = "lockedApp";
    public static String USED_TIME = "USED_TIME";
    public static String NEED_LOCK = "needLock";

    /**
     * pkgName is the primary key, so each package has at most one row; replace relies on this to
     * overwrite an app's row.
     */
    private static String TABLE_LIMIT_CREATE = 
                "CREATE TABLE IF NOT EXISTS " + TABLE_LIMIT_LIST + " (" +
                PKG_NAME + " TEXT PRIMARY KEY," +
                ENABLE_LIMIT + " INTEGER," +
                LIMIT_TIME + " INTEGER," +
                ENABLE_DELAY + " INTEGER," +
                DELAY_TYPE + " INTEGER," +
                DELAY_TIME + " INTEGER," +
                NEED_LOCK + " INTEGER," +
                USED_TIME + " INTEGER," +
                LOCKED_APP + " INTEGER)";

    private static final String TAG = "AppsLimitSQLite"; 
    
    private static AppsLimitSQLiteOpenHelper mInstance = null;
    private SQLiteDatabase mDb = null;

    public static AppsLimitSQLiteOpenHelper getInstance() {
        if (mInstance == null) {
            mInstance = new AppsLimitSQLiteOpenHelper(DATABASE_NAME, DATABASE_VERSION);
        }
        return mInstance;
    }

    public AppsLimitSQLiteOpenHelper(String database_name, int version) {
        super(HeartyServiceApp.getDefault().getApplicationContext(), database_name, null, version);
        // Opening the database here runs onCreate or onUpgrade during construction, so the table
        // exists once getInstance returns.
        mDb = getWritableDatabase();
        Log.i(TAG, "Morgan Limit IN");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_LIMIT_CREATE);
        Log.i(TAG, "Morgan Limit onCreate DB");
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table with all its rows and then recreates it empty through
        // onCreate; nothing is migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LIMIT_LIST);
        onCreate(db);
    }

    public long insert(ContentValues values) {
        mDb = getWritableDatabase();
        // Returns the new row id, or -1 when the row was not added, for example when pkgName
        // already exists.
        long insertId = mDb.insert(TABLE_LIMIT_LIST, null, values);
        return insertId;
    }

    public int delete(String whereClause, String[] whereArgs) {
        // Returns the number of rows removed; a null whereClause removes every row.
        int deleteLines = mDb.delete(TABLE_LIMIT_LIST, whereClause, whereArgs);
        return deleteLines;
    }

    public long replace(ContentValues values) {
        // Runs INSERT OR REPLACE on the pkgName key. An existing row is deleted and a new one is
        // written, so any column missing from values ends up NULL instead of keeping its old
        // value.
        return mDb.replace(TABLE_LIMIT_LIST, null, values);
    }

    public int update(ContentValues values, String whereClause, String[] whereArgs) {
        // Unlike replace, this changes only the columns in values, in the rows that match
        // whereClause, and returns the number of rows changed.
        int updateLines = mDb.update(TABLE_LIMIT_LIST, values, whereClause, whereArgs);
        return updateLines;
    }

    public Cursor query(String[] columns, String selection, String[] selectionArgs) {
        mDb = getReadableDatabase();
        return mDb.query(TABLE_LIMIT_LIST, columns, selection, selectionArgs,
                null, null, null);
    }

    /**
     * Lists packages that have a limit enabled and needLock set; on a query error it returns
     * whatever packages were collected so far, possibly none.
     */
    public List<String> getAllNeedLockedApps() {
        List<String> lockedApp = new ArrayList<String>();
        Cursor c = null;
        try {
            c = query(new String[] { PKG_NAME, ENABLE_LIMIT, NEED_LOCK },
                    ENABLE_LIMIT + "=? and " + NEED_LOCK + "=?", new String[] { "1", "1" });
            Log.i(TAG, "Morgan Limit need locked 111 count = " + c.getCount());
            while (c.moveToNext()) {
                String pkg = c.getString(c.getColumnIndex(PKG_NAME));
                Log.i(TAG, "Morgan Limit need locked pkg = " + pkg);
                lockedApp.add(pkg);
            }
        } catch (Exception e) {
            Log.e(TAG, "Morgan getAllNeedLockedApps e = " + e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }    
        }
        return lockedApp;
    }

    public void updateAllLimitedAppsStatus() {
        // getAllLimitedApps returns every column except needLock, so after the puts below each
        // ContentValues covers the full row and replace leaves no column NULL.
        List<ContentValues> allLimtedApps = getAllLimitedApps();
        for (ContentValues value : allLimtedApps) {
            // The limit settings and the locked flag are kept, while the delay state, used time
            // and needLock are reset to 0.
            value.put(ENABLE_DELAY, 0);
            value.put(DELAY_TYPE, 0);
            value.put(DELAY_TIME, 0);
            value.put(USED_TIME, 0);
            value.put(NEED_LOCK, 0);
            Log.i(TAG, "Morgan update Stauts value = " + value);
            replace(value);
        }
        // After the loop no limited row has needLock 1, so getAllNeedLockedApps would return
        // nothing, which matches the empty list handed on here.
        AutoRunUtil.updateAppLimitLockParamToFrame(HeartyServiceApp.getDefault().getApplicationContext(), new ArrayList<>());
    }

    /**
     * Copies every row with the limit enabled into ContentValues keyed by column name; rows read
     * before an error are still returned.
     */
    public List<ContentValues> getAllLimitedApps() {
        List<ContentValues> lockedApp = new ArrayList<ContentValues>();
        Cursor c = null;
        try {
            c = query(new String[] { PKG_NAME, ENABLE_LIMIT, ENABLE_DELAY, LIMIT_TIME, DELAY_TYPE, DELAY_TIME, USED_TIME, LOCKED_APP},
                    ENABLE_LIMIT + "=?", new String[] { "1" });
            Log.i(TAG, "Morgan Limit all count = " + c.getCount());
            while (c.moveToNext()) {                
                String pkg = c.getString(c.getColumnIndex(PKG_NAME));
                int enableLimit = c.getInt(c.getColumnIndex(ENABLE_LIMIT));
                int limitTime = c.getInt(c.getColumnIndex(LIMIT_TIME));
                int locked = c.getInt(c.getColumnIndex(LOCKED_APP));
                int delayTime = c.getInt(c.getColumnIndex(DELAY_TIME));
                int delayType = c.getInt(c.getColumnIndex(DELAY_TYPE));
                int usedTime = c.getInt(c.getColumnIndex(USED_TIME));
                int enableDelay = c.getInt(c.getColumnIndex(ENABLE_DELAY));
                Log.i(TAG, "Morgan Limit enable = " + enableLimit + ", time = " + limitTime);
                ContentValues value = new ContentValues();
                value.put(PKG_NAME, pkg);
                value.put(ENABLE_LIMIT, enableLimit);
                value.put(LIMIT_TIME, limitTime);
                value.put(LOCKED_APP, locked);
                value.put(DELAY_TIME, delayTime);
                value.put(DELAY_TYPE,delayType);
                value.put(USED_TIME, usedTime);
                value.put(ENABLE_DELAY, enableDelay);
                Log.i(TAG, "Morgan limited app = " + pkg);
                lockedApp.add(value);
            }
        } catch (Exception e) {
            Log.i(TAG, "Morgan Limit isLimited app e = " + e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return lockedApp;
    }

    public List<String> getAllLimtedNotLockedApps() {
        List<String> lockedApp = new ArrayList<String>();
        Cursor c = null;
        try {
            c = query(new String[] { PKG_NAME, ENABLE_LIMIT, LOCKED_APP},
                    ENABLE_LIMIT + "=? and " + LOCKED_APP + "=?", new String[] { "1", "0" });
            Log.i(TAG, "Morgan Limited but not locked count = " + c.getCount());
            while (c.moveToNext()) {                
                String pkg = c.getString(c.getColumnIndex(PKG_NAME));
                Log.i(TAG, "Morgan Limited App = " + pkg);
                lockedApp.add(pkg);
            }
        } catch (Exception e) {
            Log.i(TAG, "Morgan Limit isLimited app e = " + e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return lockedApp;
    }

    /**
     * Returns all nine columns of the package's row, or null when no row matches or the query
     * throws before the values are built.
     */
    public ContentValues getLimitedAppInfo(String pkgName) {
        ContentValues value = null;
        Cursor c = null;
        try {
            c = query(new String[] { PKG_NAME, ENABLE_LIMIT, LIMIT_TIME, ENABLE_DELAY, DELAY_TYPE, DELAY_TIME, USED_TIME, LOCKED_APP, NEED_LOCK},
                    PKG_NAME + "=?", new String[] { pkgName });
            Log.i(TAG, "Morgan Limit count = " + c.getCount() + ", pkg = " + pkgName);
            // pkgName is the primary key, so at most one row matches and only the first is read.
            if (c.getCount() > 0) {
                c.moveToFirst();
                int enableLimit = c.getInt(c.getColumnIndex(ENABLE_LIMIT));
                int limitTime = c.getInt(c.getColumnIndex(LIMIT_TIME));
                int lockedApp = c.getInt(c.getColumnIndex(LOCKED_APP));
                int delayTime = c.getInt(c.getColumnIndex(DELAY_TIME));
                int delayType = c.getInt(c.getColumnIndex(DELAY_TYPE));
                int usedTime = c.getInt(c.getColumnIndex(USED_TIME));
                int enableDelay = c.getInt(c.getColumnIndex(ENABLE_DELAY));
                int needLock = c.getInt(c.getColumnIndex(NEED_LOCK));
                Log.i(TAG, "Morgan Limit pkg = " + pkgName + " enable = " + enableLimit + ", limitTime = " + limitTime 
                    + ", delayTime = " + delayTime + ", delayType = " + delayType + ", usedTime = " + usedTime + ", needLock = " + needLock);
                value = new ContentValues();
                value.put(PKG_NAME, pkgName);
                value.put(ENABLE_LIMIT, enableLimit);
                value.put(LIMIT_TIME, limitTime);
                value.put(LOCKED_APP, lockedApp);
                value.put(DELAY_TIME, delayTime);
                value.put(DELAY_TYPE, delayType);
                value.put(USED_TIME, usedTime);
                value.put(ENABLE_DELAY, enableDelay);
                value.put(NEED_LOCK, needLock);
            }
        } catch (Exception e) {
            Log.i(TAG, "Morgan Limit isLimited app e = " + e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return value;

    }
}
