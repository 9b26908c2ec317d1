/*
 * Stores the set of locked app package names in a SQLite database and keeps an in-memory copy for
 * fast lookups. A lazily created singleton opens the writable database and fills the list when it
 * is constructed. Add, remove and clear change only the table, so the list shows them only after
 * initLockedPackages runs again. isPackageLocked and getAllLockedPackages read only that list, and
 * closeAppLockAdapterDB closes the database and drops the instance so the next getter builds a new
 * one.
 */
package com.talletia.heartyservice.privacy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;
import java.util.List;

public class AppLockSettingsAdapter {
    static final String APP_LOCK_NAME = "name";
    private static final String APP_LOCK_ID = "_id";

    private static final String DATABASE_NAME = "app_lock.db";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs; at version 2 that
     * upgrade only adds appLockT, leaving stored lock rows intact.
     */
    private static final int DATABASE_VERSION = 2;

    private List<String> allLockedPkgs = new ArrayList<String>();
    private SQLiteDatabase mDb;
    private DatabaseHelper mDbHelper;
    private static AppLockSettingsAdapter mInstance = null;
    static final String TABLE_APP_LOCK_SETTING = "appLockSetting";

    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper() {
            super(HeartyServiceApp.getDefault(), DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // The name column has no unique constraint, so the same package can be stored in
            // several rows; the index speeds the equality match used by removeLockedPackage.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_APP_LOCK_SETTING + " ( "
                    + APP_LOCK_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + APP_LOCK_NAME
                    + " TEXT NOT NULL );");
            db.execSQL("CREATE INDEX IF NOT EXISTS app_lock_name_index" + " ON "
                    + TABLE_APP_LOCK_SETTING + " (" + APP_LOCK_NAME + ");");
            db.execSQL("CREATE TABLE IF NOT EXISTS appLockT (" + "n"
                        + " TEXT PRIMARY KEY, " + "t" + " INTEGER, t1 INTEGER, t2 INTEGER);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("CREATE TABLE IF NOT EXISTS appLockT (" + "n"
                        + " TEXT PRIMARY KEY, " + "t" + " INTEGER, t1 INTEGER, t2 INTEGER);");
        }
    }

    private AppLockSettingsAdapter() {
        mDbHelper = new DatabaseHelper();
        mDb = mDbHelper.getWritableDatabase();
        initLockedPackages();
    }

    /**
     * Throws a SecurityException when neither the binder caller nor this process holds the
     * management permission, so each write below stops before touching the table.
     */
    private void checkCallerIsValidate() {
        HeartyServiceApp.getDefault().enforceCallingOrSelfPermission(
                "android.permission.ZTE_HEARTYSERVICE_MANAGEMENT", "AppLockService");
    }

    static synchronized AppLockSettingsAdapter getAppLockAdapterInstance() {
        if (mInstance == null) {
            mInstance = new AppLockSettingsAdapter();
        }
        return mInstance;
    }

    SQLiteDatabase getAppLockReadableDB() {
        return mDbHelper.getReadableDatabase();
    }

    public static synchronized void closeAppLockAdapterDB() {
        if (mInstance != null) {
            mInstance.close();
            mInstance = null;
        }
    }

    void addLockedPackage(final String pkg) {
        checkCallerIsValidate();

        Log.i("lockAdapter", "Morgan addLockedPackage pkg = " + pkg);
        ContentValues initialValues = new ContentValues();
        initialValues.put(APP_LOCK_NAME, pkg);
        mDb.insert(TABLE_APP_LOCK_SETTING, null, initialValues);
    }

    void removeLockedPackage(final String pkg) {
        checkCallerIsValidate();
        // Deletes every row with this name, including duplicates; String.valueOf turns a null
        // argument into the text null rather than failing.
        mDb.delete(TABLE_APP_LOCK_SETTING, APP_LOCK_NAME + "= ?", new String[] {
                String.valueOf(pkg)
        });
    }

    void clearAllLockedPackages() {
        checkCallerIsValidate();
        mDb.delete(TABLE_APP_LOCK_SETTING, null, null);
    }

    List<String> initLockedPackages() {
        allLockedPkgs.clear();
        // Rows come back sorted by name in descending order, and packages for which
        // PrivacyFacade.isFileterApp is true are left out of the list even though they stay in the
        // table.
        Cursor mCursor = mDb.query(TABLE_APP_LOCK_SETTING, new String[] {
                APP_LOCK_ID, APP_LOCK_NAME
        }, null, null, null, null, APP_LOCK_NAME + " DESC", null);
        try{
            while (mCursor.moveToNext()) {
            	String pkg = mCursor.getString(mCursor.getColumnIndex(APP_LOCK_NAME));
                if(!PrivacyFacade.isFileterApp(pkg)){
                    allLockedPkgs.add(pkg);
                }
            }
        }finally{
            mCursor.close();
        }
        Log.d("AppLockTag", "initLockedPackages size=" + allLockedPkgs.size());
        // Returns the shared list itself, the same object getAllLockedPackages hands out, so
        // holders of it see later reloads.
        return allLockedPkgs;
    }

    public List<String> getAllLockedPackages() {
        return allLockedPkgs;
    }

    boolean isPackageLocked(String pkg) {
        if(null != pkg && !PrivacyFacade.isFileterApp(pkg) && allLockedPkgs.contains(pkg))
            return true;

        return false;
    }

    public void close() {
        if (mDb != null) {
            mDb.close();
            mDb = null;
        }
    }
}
