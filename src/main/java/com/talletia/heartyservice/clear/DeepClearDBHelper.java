/*
 * Stores deep-scan results in a singleton SQLite database with tables for big files, videos,
 * radio, similar photos and their groups, and app caches with their paths and per-package totals.
 * Its static helpers read sizes and counts back from those tables: some open the singleton's
 * readable database themselves, others work on a database the caller passes in. Any schema version
 * change, up or down, drops every table, resets the stored deep-scan times and recreates empty
 * tables, so no scan data survives it. getCrashTotalSize also writes: it deletes rows whose files
 * no longer exist.
 */
package com.talletia.heartyservice.clear;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class DeepClearDBHelper extends SQLiteOpenHelper {

    private static final String TAG = "DeepClearDBHelper";

    private static final String DATABASE_NAME = "deep_clear.db";

    /**
     * Changing this value sends every existing install through onUpgrade or onDowngrade, which
     * wipes all scan data rather than migrating it.
     */
    private static final int DATABASE_VERSION = 5;

    /**
     * Created lazily and guarded only by the synchronized getInstance, so every caller shares one
     * helper and one underlying connection.
     */
    private static DeepClearDBHelper sInstance = null;

    public static final String TB_BIG_FILE = "big_file";

    public static final String TB_VIDEO = "video";

    public static final String TB_RADIO = "radio";

    public static final String TB_SIMILAR_PHOTO = "similar_photo";

    public static final String TB_SIMILAR_PHOTO_GROUP = "similar_photo_group";

    public static final String TB_APP_CACHE = "app_cache";

    public static final String TB_APP_CACHE_PATH = "app_cache_path";

    public static final String TB_APP_CACHE_TOTAL_SIZE = "app_cache_total_size";

    /**
     * LONG is not a SQLite type name, so the size columns get NUMERIC affinity; integer byte
     * counts are still stored and read back as integers.
     */
    private static final String TB_BIG_FILE_CREATE = "CREATE TABLE IF NOT EXISTS " + TB_BIG_FILE
            + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, size LONG, description TEXT, path TEXT);";

    private static final String TB_VIDEO_CREATE = "CREATE TABLE IF NOT EXISTS " + TB_VIDEO
            + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, size LONG, description TEXT, path TEXT);";

    private static final String TB_RADIO_CREATE = "CREATE TABLE IF NOT EXISTS " + TB_RADIO
            + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, size LONG, description TEXT, path TEXT);";

    /**
     * group_id is a plain column with no foreign key constraint, so nothing ties it to rows in
     * similar_photo_group.
     */
    private static final String TB_SIMILAR_PHOTO_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TB_SIMILAR_PHOTO
                    + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, size LONG, is_best INTEGER, group_id LONG, path TEXT);";

    private static final String TB_SIMILAR_PHOTO_GROUP_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TB_SIMILAR_PHOTO_GROUP
                    + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT);";

    private static final String TB_APP_CACHE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + TB_APP_CACHE
            + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, type INTEGER, file_type INTEGER, size LONG, pkg TEXT, groupids TEXT);";

    private static final String TB_APP_CACHE_PATH_CREATE = "CREATE TABLE IF NOT EXISTS "
            + TB_APP_CACHE_PATH
            + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, cache_id INTEGER, size LONG, description TEXT, path TEXT);";

    /**
     * pkg is the primary key, so this table holds at most one total per package, which
     * setAppCacheTotalSize relies on.
     */
    private static final String TB_APP_CACHE_TOTAL_SIZE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + TB_APP_CACHE_TOTAL_SIZE + " ( pkg TEXT PRIMARY KEY, size LONG);";

    /**
     * Uses the application context so the long-lived singleton never holds on to an activity.
     */
    private DeepClearDBHelper() {
        super(HeartyServiceApp.getApplication(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DeepClearDBHelper getInstance() {
        if (sInstance == null) {
            sInstance = new DeepClearDBHelper();
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TB_BIG_FILE_CREATE);
        db.execSQL(TB_VIDEO_CREATE);
        db.execSQL(TB_RADIO_CREATE);
        db.execSQL(TB_SIMILAR_PHOTO_CREATE);
        db.execSQL(TB_SIMILAR_PHOTO_GROUP_CREATE);
        db.execSQL(TB_APP_CACHE_CREATE);
        db.execSQL(TB_APP_CACHE_PATH_CREATE);
        db.execSQL(TB_APP_CACHE_TOTAL_SIZE_CREATE);
    }

    /**
     * Also drops wechat_file, which onCreate never creates, so a database that still has that
     * table loses it on any version change.
     */
    private void dropAllTable(SQLiteDatabase db) {
        // reset the stored deep scan times so that a fresh scan is triggered
        SharedPreferences sp = SettingUtils.getSharedPreferences("clear_info");
        // Only scan types 0, 4, 5 and 6 are reset here; other types keep their stored times.
        SettingUtils.putLongSetting(sp, "deep_scan_success_time_type_0", -1L);
        SettingUtils.putLongSetting(sp, "deep_scan_success_time_type_4", -1L);
        SettingUtils.putLongSetting(sp, "deep_scan_success_time_type_5", -1L);
        SettingUtils.putLongSetting(sp, "deep_scan_success_time_type_6", -1L);

        db.execSQL("DROP TABLE IF EXISTS " + TB_BIG_FILE);
        db.execSQL("DROP TABLE IF EXISTS " + TB_VIDEO);
        db.execSQL("DROP TABLE IF EXISTS " + TB_RADIO);
        db.execSQL("DROP TABLE IF EXISTS " + TB_SIMILAR_PHOTO);
        db.execSQL("DROP TABLE IF EXISTS " + TB_SIMILAR_PHOTO_GROUP);
        db.execSQL("DROP TABLE IF EXISTS " + "wechat_file");
        db.execSQL("DROP TABLE IF EXISTS " + TB_APP_CACHE);
        db.execSQL("DROP TABLE IF EXISTS " + TB_APP_CACHE_PATH);
        db.execSQL("DROP TABLE IF EXISTS " + TB_APP_CACHE_TOTAL_SIZE);
    }

    /**
     * No per-version migration: dropping and recreating covers every oldVersion.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade oldVersion:" + oldVersion + " newVersion:" + newVersion);
        dropAllTable(db);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropAllTable(db);
        onCreate(db);
    }

    /**
     * Deletes all rows and then zeroes the table's sqlite_sequence entry, so AUTOINCREMENT ids
     * start again at 1; for a table without AUTOINCREMENT the update matches no row. dbName is
     * concatenated into the SQL, so it must be one of the table constants.
     */
    public static void clearTable(SQLiteDatabase db, String dbName) {
        db.execSQL("DELETE FROM " + dbName);
        db.execSQL("update sqlite_sequence set seq=0 where name=?", new Object[]{dbName});
    }

    public static void setAppCacheTotalSize(SQLiteDatabase db, String pkg, long size) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("size", size);
            cv.put("pkg", pkg);
            // replace deletes any existing row with the same pkg before inserting, so repeated
            // calls overwrite the total instead of adding to it. Failures are only logged.
            db.replace(TB_APP_CACHE_TOTAL_SIZE, "pkg", cv);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Returns 0 both when the package has no row and when the query fails, so callers cannot tell
     * the two apart.
     */
    public static long getAppSize(String pkg) {
        long size = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DeepClearDBHelper.getInstance().getReadableDatabase();
            cursor = db.query(TB_APP_CACHE_TOTAL_SIZE, null, "pkg=?", new String[]{pkg},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                size = cursor.getLong(cursor.getColumnIndex("size"));
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return size;
    }

    /**
     * Builds a map of packages whose size reaches 1 GiB. Cached totals, minus the two excluded
     * packages, are walked largest first, and each gets ClearUtils.getAppSize elements 1 and 2
     * added. For example, 800 MiB cached plus 300 MiB live gives 1100 MiB and is recorded. The
     * loop stops at the first package whose combined size is below the threshold. The second loop
     * then tests the remaining installed third-party packages on their live size alone. It runs
     * only when the cache table returned at least one row.
     */
    public static HashMap<String, Long> getAppSizeExcludeWeiXinAndQQ() {
        Cursor cursor = null;
        String SELECTION_EXCLUDE_WEIXIN_AND_QQ = "pkg NOT IN ('com.tencent.mm','com.tencent.mobileqq')";
        HashMap<String, Long> pkgSizes = new HashMap<>();
        // This is a key-set view, so the removals below also remove entries from the map that
        // getThirdPartPackages returned.
        Set<String> pkgs = InstalledPackages.getInstance().getThirdPartPackages().keySet();
        try {
            SQLiteDatabase db = DeepClearDBHelper.getInstance().getReadableDatabase();
            cursor = db.query(TB_APP_CACHE_TOTAL_SIZE, null,
                    SELECTION_EXCLUDE_WEIXIN_AND_QQ, null, null, null, "size DESC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long size = cursor.getLong(cursor.getColumnIndex("size"));
                    String pkg = cursor.getString(cursor.getColumnIndex("pkg"));
                    long[] appSize = ClearUtils.getAppSize(pkg);
                    long tempSize = appSize[1] + appSize[2];
                    size = size + tempSize;
                    // 1 GB threshold
                    if (size >= 1073741824L) {
                        Log.d(TAG, "getAppSizeExcludeWeiXinAndQQ,size = " + size);
                        pkgSizes.put(pkg, size);
                        pkgs.remove(pkg);
                    } else {
                        break;
                    }
                } while (cursor.moveToNext());
                for (String pkg : pkgs) {
                    long[] appSize = ClearUtils.getAppSize(pkg);
                    long tempSize = appSize[1] + appSize[2];
                    if (tempSize >= 1073741824L) {
                        pkgSizes.put(pkg, tempSize);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pkgSizes;
    }

    /**
     * Sums the stored size of rows whose path still exists on disk, not the file's current length.
     * Unlike getCrashTotalSize, it leaves rows for missing files in place.
     */
    public static long getBigfileSize() {
        long totalSize = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DeepClearDBHelper.getInstance().getReadableDatabase();
            cursor = db.query(DeepClearDBHelper.TB_BIG_FILE, null, null, null, null, null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(cursor.getColumnIndex("path"));
                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        if (file.exists()) {
                            totalSize += cursor.getLong(cursor.getColumnIndex("size"));
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.d(TAG, "getBigfileSize, totalSize = " + totalSize);
        return totalSize;
    }

    /**
     * pkg is the total-size table's primary key, so the list holds each package at most once, in
     * no guaranteed order.
     */
    public static List<String> getAppPkgList(SQLiteDatabase db) {
        List<String> pkgs = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.query(DeepClearDBHelper.TB_APP_CACHE_TOTAL_SIZE, null, null,
                    null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("pkg");
                do {
                    pkgs.add(cursor.getString(index));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pkgs;
    }

    /**
     * Adds up the stored size of rows whose file exists and collects the paths of missing files,
     * then deletes those rows. db must therefore be writable. Rows with an empty path are neither
     * counted nor deleted.
     */
    public static long getCrashTotalSize(SQLiteDatabase db, String TB_Name) {
        Cursor cursor = null;
        long totalSize = 0;
        ArrayList<String> pathsList = new ArrayList<>();
        try {
            cursor = db.query(TB_Name, null, null, null, null, null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(cursor.getColumnIndex("path"));
                    long size = cursor.getLong(cursor.getColumnIndex("size"));
                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        if (!file.exists()) {
                            pathsList.add(path);
                        } else {
                            totalSize += size;
                        }
                    }
                } while (cursor.moveToNext());
            }
            deleteNotExistFiles(db, TB_Name, pathsList);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return totalSize;
    }


    /**
     * Read-only counterpart of getCrashTotalSize: it counts existing files but deletes nothing.
     */
    public static int getCrashTotalCount(SQLiteDatabase db, String TB_Name) {
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = db.query(TB_Name, null, null, null, null, null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(cursor.getColumnIndex("path"));
                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        if (file.exists()) { //only count exist files
                            count++;
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Deletes one path at a time with no transaction, removing every row with that path. An
     * exception stops the remaining deletions, and rows already deleted stay deleted.
     */
    public static void deleteNotExistFiles(SQLiteDatabase db, String TB_Name, ArrayList<String> notExistFilePathsList) {
        try {
            for (String path : notExistFilePathsList) {
                String whereClause = "path=?";
                String[] whereArgs = {path};
                int deleteCount = db.delete(TB_Name, whereClause, whereArgs);
                Log.e(TAG, "delete path-->" + path);
                Log.e(TAG, "delete-->" + deleteCount);
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * The inner query yields one row per package, so the outer count(*) is the number of distinct
     * packages in app_cache other than the two excluded ones.
     */
    public static int getAppCount(SQLiteDatabase db) {
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = db.rawQuery("select count(*) from " +
                    "(select count(size) from " +
                    "app_cache where pkg not in ('com.tencent.mm','com.tencent.mobileqq') group by pkg) ", null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Counts packages whose summed cache size is strictly greater than size. For example, package
     * A with rows of 300 and 400 and package B with 200, against size 500, gives 1. The inner
     * ORDER BY does not affect the count.
     */
    public static int getAppCountGreater(SQLiteDatabase db, long size) {
        Cursor c = null;
        int count = 0;
        try {
            c = db.rawQuery("select count(*) from " +
                    "(select sum(size) as pkg_size,pkg from app_cache " +
                    " where pkg not in ('com.tencent.mm','com.tencent.mobileqq') " +
                    " group by pkg order by pkg_size desc) " +
                    " where  pkg_size>" + size + ";", null);
            if (c != null && c.moveToFirst()) {
                count = c.getInt(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }

    /**
     * Sums every app_cache row outside the two excluded packages, across all packages.
     */
    public static long getAppTotalSize(SQLiteDatabase db) {
        Cursor cursor = null;
        long totalcount = 0;
        try {
            cursor = db.rawQuery("select sum(size) from " +
                    "app_cache where pkg not in ('com.tencent.mm','com.tencent.mobileqq');", null);
            if (cursor != null && cursor.moveToFirst()) {
                totalcount = cursor.getLong(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return totalcount;
    }
}
