/*
 * Keeps two SQLite tables of package names behind one lazily built helper: frozen_info holds
 * temporary-unfreeze records with a time string, and frozen_app_list holds frozen entries with a
 * status and a time. Every static method gets the shared helper through getInstance, opens the
 * writable database and runs one query, insert or delete keyed by package_name. deleteFrozenApp
 * clears a package from both tables, while deleteFrozenAppNoTemp and deleteTempFrozenApp each
 * clear one. bulkInsert replaces the whole frozen list inside a transaction.
 */
package com.talletia.heartyservice.apksmanager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;
import java.util.List;

public class AppFrozenDBHelper extends SQLiteOpenHelper {

    private static final String TAG = "AppFrozenDBHelper";

    /**
     * Created lazily by getInstance; every static method goes through this one helper, so they all
     * use the same open database.
     */
    private static AppFrozenDBHelper instance;

    private static final String DATABASE_NAME = "app_frozen.db";//冻结数据库的名字
    private static final String TB_NAME = "frozen_info";//解冻时表名
    private static final String TB_FROZEN_APP = "frozen_app_list";//冻结时表名
    /**
     * At version 2 onUpgrade creates frozen_app_list, so installs made at version 1 gain that
     * table on upgrade.
     */
    private static final int DATABASE_VERSION = 2;

    private static String TB_CREATE = "CREATE TABLE IF NOT EXISTS " + TB_NAME + " ( " +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "package_name TEXT," +
            "unfrozen_time TEXT ) ";

    private static String TB_FROZEN_APP_CREATE = "CREATE TABLE IF NOT EXISTS " + TB_FROZEN_APP + " ( " +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "package_name TEXT," +
            "frozen_status INTEGER," +
            "unfrozen_time TEXT ) ";

    /**
     * Taken only by bulkInsert, so two bulk rewrites cannot interleave their delete and insert
     * steps; the single-row methods do not take it.
     */
    private static final Object dbLock = new Object();

    /**
     * Synchronized so that concurrent first callers still build only one helper, which is opened
     * with the application object from HeartyServiceApp.
     */
    public static synchronized AppFrozenDBHelper getInstance() {
        if (instance == null) {
            instance = new AppFrozenDBHelper();
        }
        return instance;
    }

    private AppFrozenDBHelper() {
        super(HeartyServiceApp.getApplication(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh install gets both tables here, so onUpgrade is not needed for it.
        db.execSQL(TB_CREATE);
        db.execSQL(TB_FROZEN_APP_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Switches on the target version: reaching 2 creates frozen_app_list, IF NOT EXISTS makes
        // a repeated run harmless, and frozen_info is left as it is.
        switch (newVersion) {
            case 2: {
                db.execSQL(TB_FROZEN_APP_CREATE);
            }

            break;

            default:
                break;
        }
    }

    /**
     * 查询所有临时解冻的App
     */
    public static List<String> listTempUnfrozenAppName() {
        List<String> appName = new ArrayList<>();
        SQLiteDatabase db = getInstance().getWritableDatabase();
        Cursor cursor = null;
        try {
            // Reads every row of frozen_info; a package inserted twice through
            // insertFrozenApp(FrozenApp) appears twice, since nothing here removes duplicates.
            cursor = db.rawQuery("select * from " + TB_NAME, null);
            if (cursor == null) {
                return appName;
            }
            while (cursor.moveToNext()) {
                String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                appName.add(packageName);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return appName;
    }

    public static String getTempUnfrozenTime(String pkgName) {
        String time = "";
        if (pkgName != null) {
            SQLiteDatabase db = getInstance().getWritableDatabase();
            Log.d(TAG, "getTempUnfrozenTime, pkgname=" + pkgName);
            String[] columns = new String[]{"unfrozen_time"};
            String selection = "package_name" + " = ? ";
            String[] selectionArgs = new String[]{pkgName};
            Cursor cursor = null;
            try {
                cursor = db.query(TB_NAME, columns, selection, selectionArgs, null, null, null);
                if (cursor != null) {
                    // With no matching row moveToFirst fails and getString throws; the catch logs
                    // it and the method returns the empty string. With several matches only the
                    // first row's time is used.
                    cursor.moveToFirst();
                    time = cursor.getString(cursor.getColumnIndex("unfrozen_time"));
                }
            } catch (Exception e) {
                Log.e(TAG, "getTempUnfrozenTime: e = " + e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return time;
    }

    /**
     * 查询所有已冻结的App
     */
    public static List<String> listAllFrozenAppName(int type) {
        List<String> appName = new ArrayList<>();
        SQLiteDatabase db = getInstance().getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from " + TB_FROZEN_APP, null);
            if (cursor == null) {
                return appName;
            }
            while (cursor.moveToNext()) {
                String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                // insertFrozenApp(String) writes status 1, so rows with status 1 and 0 give one
                // name for type 1 and two names for type 2.
                int frozen_status = cursor.getInt(cursor.getColumnIndex("frozen_status"));
                // type 2 lists every entry regardless of status
                if (type == frozen_status || type == 2) {
                    appName.add(packageName);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return appName;
    }

    /**
     * Adds one row to frozen_info, the table read by listTempUnfrozenAppName and
     * getTempUnfrozenTime, using the columns from FrozenApp's getContentValues; no earlier row for
     * the package is removed first.
     */
    public static void insertFrozenApp(FrozenApp app) {
        SQLiteDatabase db = getInstance().getWritableDatabase();
        Log.d(TAG, "3, deleteTempFrozenApp, pkgname=" + app.packageName);
        db.insert(TB_NAME, null, app.getContentValues());
    }

    /**
     * 被冻结App API
     */
    public static void insertFrozenApp(String pkg) {
        SQLiteDatabase db = getInstance().getWritableDatabase();
        // Clears the package from both tables first, so frozen_app_list keeps one entry per
        // package and any temporary-unfreeze record is dropped.
        deleteFrozenApp(pkg);
        ContentValues values = new ContentValues();
        values.put("package_name", pkg);
        values.put("frozen_status", 1);
        // The current epoch milliseconds are stored as a decimal string in the TEXT column.
        values.put("unfrozen_time", String.valueOf(System.currentTimeMillis()));
        db.insert(TB_FROZEN_APP, null, values);
    }

    /**
     * 删除临时解冻记录
     */
    public static void deleteTempFrozenApp(String pakcageName) {
        if (pakcageName != null) {
            SQLiteDatabase db = getInstance().getWritableDatabase();
            Log.d(TAG, "2, deleteTempFrozenApp, pkgname=" + pakcageName);
            String[] whereValue = {pakcageName};
            db.delete(TB_NAME, "package_name" + "=?", whereValue);
        }
    }

    /**
     * 删除冻结记录及临时解冻记录
     */
    public static void deleteFrozenApp(String pakcageName) {
        if (pakcageName != null) {
            SQLiteDatabase db = getInstance().getWritableDatabase();
            String[] whereValue = {pakcageName};
            db.delete(TB_FROZEN_APP, "package_name" + "=?", whereValue);
            Log.d(TAG, "1, deleteFrozenApp, pkgname=" + pakcageName);
            String[] whereNoTempValue = {pakcageName};
            db.delete(TB_NAME, "package_name" + "=?", whereNoTempValue);
        }

    }

    /**
     * Removes only the frozen entry and keeps any frozen_info record, unlike deleteFrozenApp.
     */
    public static void deleteFrozenAppNoTemp(String pakcageName) {
        if (pakcageName != null) {
            SQLiteDatabase db = getInstance().getWritableDatabase();
            Log.d(TAG, "4, deleteFrozenApp, pkgname=" + pakcageName);
            String[] whereValue = {pakcageName};
            db.delete(TB_FROZEN_APP, "package_name" + "=?", whereValue);
        }
    }

    /**
     * 添加所有冻结的app
     */
    public static int bulkInsert(ArrayList<ContentValues> table_values) {
        Log.d(TAG, "1 bulkInsert begin");
        int retVal = 0;
        SQLiteDatabase db = getInstance().getWritableDatabase();
        synchronized (dbLock) {
            db.beginTransaction();
            try {
                // The wipe runs inside the transaction: if a replace throws, endTransaction rolls
                // back without setTransactionSuccessful and the old list survives. An empty
                // argument leaves the table empty and returns 0.
                String sql = "delete from " + TB_FROZEN_APP;
                db.execSQL(sql);
                for (ContentValues values : table_values) {
                    // replace returns -1 for a failed row; that row is not counted but does not
                    // abort the transaction, so three rows with one failure return 2.
                    if (db.replace(TB_FROZEN_APP, null, values) != -1) {
                        retVal++;
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            Log.d(TAG, "bulkInsert end");
            return retVal;
        }
    }

}
