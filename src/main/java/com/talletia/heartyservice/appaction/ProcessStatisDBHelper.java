/*
 * Keeps per-package process statistics, a halving average and a peak for both memory and CPU, in a
 * SQLite table behind one app-wide open helper. Writers call beginWriteDB to get a database inside
 * a transaction, call updateProcessListStatis for each sample, then call endWriteDB, which marks
 * the transaction successful and ends it. Upgrades and downgrades drop the table and recreate it,
 * discarding the stored statistics.
 */
package com.talletia.heartyservice.appaction;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.main.HeartyServiceApp;

public class ProcessStatisDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "ProcessActionDBHelper";
    /** 数据库名称 **/
    private static final String DATABASE_NAME = "process_action.db";
    /** 如果更改表结构，请记得更新数据版本号 **/
    private static final int DATABASE_VERSION = 1;
    
    public static final String TB_PROCESS_LIST = "process_list";
    public static final String TB_PROCESS_CLEAN = "process_clean";
    private static final String TB_PROCESS_LIST_STATIS_CREATE = "CREATE TABLE IF NOT EXISTS "
    + TB_PROCESS_LIST
    + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, pkgname TEXT, average_memory LONG, max_memory LONG, average_cpu REAL, max_cpu REAL);";

    /**
     * Created lazily by getInstance under the class lock, using the application context so the
     * helper holds no activity.
     */
    private static ProcessStatisDBHelper sInstance = null;

    private ProcessStatisDBHelper() {
        super(HeartyServiceApp.getApplication(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized ProcessStatisDBHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ProcessStatisDBHelper();
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TB_PROCESS_LIST_STATIS_CREATE);
    }

    /**
     * 删除所有的表
     * 
     * @param db
     */
    private void dropAllTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TB_PROCESS_LIST);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropAllTable(db);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropAllTable(db);
        onCreate(db);
    }

    /**
     * 清除数据库表中的内容
     * */

    public static void clearTable(SQLiteDatabase db, String tableName) {
        db.execSQL("DELETE FROM " + tableName);
        db.execSQL("update sqlite_sequence set seq=0 where name='" + tableName + "'");
    }

    /**
     * Merges one sample into the stored values for mStatisItem.pkgName and writes them back. Each
     * average is the mean of the old average and the new sample, so older samples lose half their
     * weight each time: old 100 and new 60 give 80, then a new 40 gives 60. A max rises only when
     * the sample exceeds it. Errors are logged, not thrown.
     */
    public static void updateProcessListStatis(SQLiteDatabase db, ProcessStatisItem mStatisItem) {
        Cursor cur = null;
        long average_memory=0;
        long max_memory=0;
        float average_cpu=0;
        float max_cpu=0;
        try {
            cur = db.query(TB_PROCESS_LIST, null, "pkgname in (?)",
                    new String[] { String.valueOf(mStatisItem.pkgName) }, null, null, null);
            // If no row matches, the zero defaults declared above are what gets written below.
            if (cur != null && cur.moveToFirst()) {

                // find the pkg index
                int index_pkg = cur.getColumnIndex("pkgname");
                int index_ave_mem = cur.getColumnIndex("average_memory");
                int index_max_mem = cur.getColumnIndex("max_memory");
                int index_ave_cpu = cur.getColumnIndex("average_cpu");
                int index_max_cpu = cur.getColumnIndex("max_cpu");
                String remoteStr;

                do {
                    remoteStr = cur.getString(index_pkg);
                    average_memory = cur.getLong(index_ave_mem);
                    max_memory = cur.getLong(index_max_mem);
                    average_cpu = cur.getFloat(index_ave_cpu);
                    max_cpu = cur.getFloat(index_max_cpu);
                    // Rows whose package name is empty or no longer installed keep their stored
                    // values unchanged; when several rows match, the last one read decides the
                    // values written.
                    if (!TextUtils.isEmpty(remoteStr)
                            && InstalledPackages.isPackageExist(remoteStr)) {
                        
                         // The memory average uses long division and truncates, e.g. 101 and 100
                         // give 100.
                         average_memory = (mStatisItem.memory + average_memory) / 2;
                         average_cpu = (mStatisItem.cpuRate + average_cpu) / 2;
                         if(max_memory < mStatisItem.memory) {
                             max_memory = mStatisItem.memory;
                         }
                         if (max_cpu < mStatisItem.cpuRate) {
                             max_cpu = mStatisItem.cpuRate;
                         }
                    }
                } while (cur.moveToNext());
            }
            ContentValues cv = new ContentValues();
            cv.put("pkgname", mStatisItem.pkgName);
            cv.put("average_memory", average_memory);
            cv.put("max_memory", max_memory);
            cv.put("average_cpu", average_cpu);
            cv.put("max_cpu", max_cpu);
            db.replace(TB_PROCESS_LIST, "pkgname", cv);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * Must be paired with endWriteDB on the returned handle, because the transaction stays open
     * until then.
     */
    public SQLiteDatabase beginWriteDB() {
        SQLiteDatabase db = getInstance().getWritableDatabase();
        db.beginTransaction();

        return db;
    }
    
    /**
     * Always marks the transaction successful, so everything done since beginWriteDB is committed;
     * an exception from either step is logged, and a null db is ignored.
     */
    public void endWriteDB(SQLiteDatabase db) {
        if (db != null) {
            try {
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
            try {
                db.endTransaction();
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
        }
    }

}
