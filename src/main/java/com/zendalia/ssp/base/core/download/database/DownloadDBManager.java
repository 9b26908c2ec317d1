/*
 * Stores download records and a per-app count of install failures in SQLite, with every method
 * sharing one connection through a reference count. Each public method calls openDatabase first
 * and closeDatabase in a finally block, so the connection is opened by the first concurrent user
 * and closed when the last one finishes. Download rows are matched by download URL in update,
 * delete and deleteTracker. query first deletes expired rows and then returns the rest as
 * DownloadItem objects. getInstallFailedInfo turns the failure table into a JSON report and then
 * empties the table.
 */
package com.zendalia.ssp.base.core.download.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zendalia.ssp.base.core.download.bean.DownloadItem;
import com.zendalia.ssp.base.utils.FileUtils;
import com.zendalia.ssp.base.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 数据库操作类
 */
public class DownloadDBManager {

    /**
     * Counts callers currently holding the shared connection; openDatabase raises it and
     * closeDatabase lowers it, so each open must be paired with exactly one close.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();
    /**
     * Single instance created lazily by getInstance; the Context passed on the first call builds
     * the helper, and contexts passed on later calls are ignored.
     */
    private static DownloadDBManager mInstance;
    private SQLiteOpenHelper mDatabaseHelper;
    /**
     * Shared connection, replaced only when the counter goes from 0 to 1 and closed when it
     * returns to 0.
     */
    private SQLiteDatabase mDatabase;

    private DownloadDBManager(Context context) {
        mDatabaseHelper = new DownloadDBHelper(context);
    }

    public static synchronized DownloadDBManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DownloadDBManager(context);
        }
        return mInstance;
    }

    /**
     * 添加记录
     */
    public synchronized void add(DownloadItem info) throws Exception {
        // Opened before the try, so a failure here reaches the caller without a matching close;
        // SQL errors from execSQL also propagate after the finally closes the database.
        SQLiteDatabase db = openDatabase();
        try {
            // Values are bound positionally to ADD_SQL, so their order must match that statement's
            // placeholders; the current time in milliseconds is bound in fourteenth place.
            db.execSQL(DownloadDBHelper.ADD_SQL, new Object[]{info.getName(), info.getCurrentFileSize(), info.getDescription(), info.getDownLoadUrl(),
                    info.getDownloadedTracker(), info.getInstalledTracker(), info.getOpenTracker(), info.getClickTracker(),
                    info.getDeepLinkTracker(), info.getDeepLink(), info.getSavePath(), info.getCurrentState(), info.getExpirationTime(),
                    System.currentTimeMillis(), info.getNetType(), info.geteTag()});
        } finally {
            closeDatabase();
        }
    }

    /**
     * 查询列表
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    public synchronized ArrayList<DownloadItem> query() {
        SQLiteDatabase db = null;
        //过滤过期
        try {
            db = openDatabase();
            // Expired rows are deleted in a transaction that is committed only if
            // setTransactionSuccessful runs; endTransaction without it rolls back.
            db.beginTransaction();
            // Removes rows where the current time minus the row's start time is greater than its
            // own expiration column; for example now 10000, start 2000 and expiration 5000 gives
            // 8000 > 5000, so the row is deleted.
            db.delete(DownloadDBHelper.TABLE_NAME, " ? - " + DownloadDBHelper.START_TIME + " > "
                    + DownloadDBHelper.DOWNLOAD_EXPIRATION_TIME, new String[]{System.currentTimeMillis() + ""});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                // Checked because beginTransaction may itself have failed, leaving no transaction
                // to end.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                closeDatabase();
            }
        }
        ArrayList<DownloadItem> downloadInfos = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The read phase opens the connection again, so expired rows are already gone from the
            // list it builds.
            db = openDatabase();
            cursor = db.query(DownloadDBHelper.TABLE_NAME, COLUMNS, null,
                    null, null, null, null);
            // An empty table skips the loop and returns an empty list; if an exception occurs
            // mid-loop, it is printed and the items read so far are still returned.
            if (cursor.moveToFirst()) {
                do {
                    DownloadItem info = new DownloadItem();
                    info.setDescription(cursor.getString(cursor.getColumnIndex(DownloadDBHelper.FILE_DESC)));
                    info.setCurrentFileSize(cursor.getInt(cursor.getColumnIndex(DownloadDBHelper.FILE_SIZE)));
                    info.setSavePath(cursor.getString(cursor.getColumnIndex(DownloadDBHelper.FILE_DOWN_PATH)));
                    info.setDownLoadUrl(cursor.getString(cursor.getColumnIndex(DownloadDBHelper.FILE_DOWN_URL)));
                    info.seteTag(cursor.getString(cursor.getColumnIndex(DownloadDBHelper.E_TAG)));
                    info.setCurrentState(cursor.getInt(cursor.getColumnIndex(DownloadDBHelper.FILE_STATE)));
                    // The expiration value is read with getInt, so the stored number is narrowed
                    // to int on the way into the item.
                    info.setExpirationTime(cursor.getInt(cursor.getColumnIndex(DownloadDBHelper.DOWNLOAD_EXPIRATION_TIME)));
                    info.setName(cursor.getString(cursor.getColumnIndex(DownloadDBHelper.FILE_NAME)));
                    info.setDownloadedTracker(cursor.getString(cursor.getColumnIndex(DownloadDBHelper.DOWNLOADED_TRACKER)));
                    info.setOpenTracker(cursor.getString(cursor.getColumnIndex(DownloadDBHelper.OPEN_TRACKER)));
                    info.setDeepLinkTracker(cursor.getString(cursor.getColumnIndex(DownloadDBHelper.DEEP_LINK_TRACKER)));
                    info.setDeepLink(cursor.getString(cursor.getColumnIndex(DownloadDBHelper.DEEP_LINK_PATH)));
                    info.setInstalledTracker(cursor.getString(cursor.getColumnIndex(DownloadDBHelper.INSTALLED_TRACKER)));
                    info.setClickTracker(cursor.getString(cursor.getColumnIndex(DownloadDBHelper.CLICK_TRACKER)));
                    info.setNetType(cursor.getInt(cursor.getColumnIndex(DownloadDBHelper.NET_TYPE)));
                    downloadInfos.add(info);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.close(cursor);
            closeDatabase();
        }
        return downloadInfos;
    }

    /**
     * 删除记录
     */
    public synchronized void delete(DownloadItem info) {
        if (null != info) {
            SQLiteDatabase db = null;
            try {
                db = openDatabase();
                db.beginTransaction();
                // Deletes every row whose download URL equals the item's, or none if no row
                // matches.
                db.delete(DownloadDBHelper.TABLE_NAME, DownloadDBHelper.FILE_DOWN_URL + " = ? ", new String[]{info.getDownLoadUrl()});
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                    closeDatabase();
                }
            }
            // Runs after the database step even when that step threw, so the saved file is removed
            // regardless of whether the row was deleted.
            File file = new File(info.getSavePath());
            if (file.exists()) {
                if (file.delete()) {
                    LogUtils.d("安装包成功删除");
                } else {
                    LogUtils.d("安装包删除失败");
                }
            }
        }
    }

    /**
     * 更新数据库记录
     */
    public synchronized void update(DownloadItem info) {
        if (null != info) {
            SQLiteDatabase db = null;
            try {
                db = openDatabase();
                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put(DownloadDBHelper.DOWNLOADED_TRACKER, info.getDownloadedTracker());
                values.put(DownloadDBHelper.INSTALLED_TRACKER, info.getInstalledTracker());
                values.put(DownloadDBHelper.OPEN_TRACKER, info.getOpenTracker());
                values.put(DownloadDBHelper.DEEP_LINK_TRACKER, info.getDeepLinkTracker());
                values.put(DownloadDBHelper.DEEP_LINK_PATH, info.getDeepLink());
                values.put(DownloadDBHelper.CLICK_TRACKER, info.getClickTracker());
                // only the installed and finished states are written back
                if (info.getCurrentState() == DownloadItem.STATE_INSTALLED
                        || info.getCurrentState() == DownloadItem.STATE_FINISH) {
                    // A row keeps its stored state whenever the item's state is any other value.
                    values.put(DownloadDBHelper.FILE_STATE, info.getCurrentState());
                }
                values.put(DownloadDBHelper.E_TAG, info.geteTag());
                values.put(DownloadDBHelper.FILE_SIZE, info.getCurrentFileSize());
                values.put(DownloadDBHelper.NET_TYPE, info.getNetType());
                // Applies the values to every row with the same download URL; if no row matches,
                // nothing is written and no error is raised.
                db.update(DownloadDBHelper.TABLE_NAME, values, DownloadDBHelper.FILE_DOWN_URL + " = ? ", new String[]{info.getDownLoadUrl()});
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                    closeDatabase();
                }
            }
        }
    }

    /**
     * Clears one tracker both on the item in memory and in its database row; the tracker argument
     * is a column-name constant and is also used directly as the column to blank.
     */
    public void deleteTracker(DownloadItem item, String tracker) {
        if (null != item) {
            int i = -1;
            // A null tracker throws NullPointerException here; a name not listed leaves i at -1,
            // so no field is cleared in memory, but the name is still used as the column in the
            // update below.
            switch (tracker) {
                case DownloadDBHelper.DOWNLOADED_TRACKER:
                    i = 1;
                    break;
                case DownloadDBHelper.INSTALLED_TRACKER:
                    i = 2;
                    break;
                case DownloadDBHelper.OPEN_TRACKER:
                    i = 3;
                    break;
                case DownloadDBHelper.DEEP_LINK_TRACKER:
                    i = 4;
                    break;
                case DownloadDBHelper.CLICK_TRACKER:
                    i = 0;
                    break;
            }
            // Uses the code chosen above to pick the setter that blanks the matching field,
            // keeping the item consistent with the row.
            switch (i) {
                case 0:
                    item.setClickTracker("");
                    break;
                case 1:
                    item.setDownloadedTracker("");
                    break;
                case 2:
                    item.setInstalledTracker("");
                    break;
                case 3:
                    item.setOpenTracker("");
                    break;
                case 4:
                    item.setDeepLinkTracker("");
                    break;
            }
            SQLiteDatabase db = null;
            try {
                db = openDatabase();
                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put(tracker, "");
                db.update(DownloadDBHelper.TABLE_NAME, values, DownloadDBHelper.FILE_DOWN_URL + " = ? ", new String[]{item.getDownLoadUrl()});
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                    closeDatabase();
                }
            }
        }
    }

    /********************************** Install Failed Info DataBase operate **********************************/

    public synchronized void recordInstallFailedInfo(String appName, String appPackageName) throws Exception {
        SQLiteDatabase db = openDatabase();
        try {
            // Binds the name and package twice in the order ADD_INSTALL_FAILED_INFO expects;
            // exceptions from it reach the caller.
            db.execSQL(DownloadDBHelper.ADD_INSTALL_FAILED_INFO, new Object[]{appName, appPackageName, appName, appPackageName});
        } finally {
            closeDatabase();
        }
    }

    /**
     * Returns a JSON report of recorded install failures, null when the table is empty or JSON
     * building fails, and an empty string when the query returns no cursor.
     */
    public synchronized String getInstallFailedInfo() {
        String info = null;
        SQLiteDatabase db = openDatabase();
        Cursor cursor = db.query(DownloadDBHelper.INSTALL_FAILED_TABLE_NAME, INSTALL_FAILED_TABLE_COLUMNS, null,
                null, null, null, null);
        if (null == cursor) {
            info = "";
            return info;
        }
        // count holds the current row's failure count and mCount the running total across all
        // rows.
        int count = 0, mCount = 0;
        JSONStringer js = null;
        try {
            if (cursor.moveToFirst()) {
                js = new JSONStringer();
                js.object();
                // Builds an object whose "apps" array has one entry per row with name, package and
                // count, keyed by the column-name constants.
                js.key("apps").array();
                do {
                    count = cursor.getInt(cursor.getColumnIndex(DownloadDBHelper.COUNT));
                    js.object()
                            .key(DownloadDBHelper.APP_NAME).value(cursor.getString(cursor.getColumnIndex(DownloadDBHelper.APP_NAME)))
                            .key(DownloadDBHelper.APP_PACKAGE_NAME).value(cursor.getString(cursor.getColumnIndex(DownloadDBHelper.APP_PACKAGE_NAME)))
                            .key(DownloadDBHelper.COUNT).value(count)
                            .endObject();
                    // With rows counting 2 and 3, the total written under "count" becomes 5.
                    mCount += count;
                } while (cursor.moveToNext());
                js.endArray();
                js.key("count").value(mCount)
                        .key("ero_code").value(-10L);
                js.endObject();

                //delete after get info
                db.delete(DownloadDBHelper.INSTALL_FAILED_TABLE_NAME, null, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            FileUtils.close(cursor);
            closeDatabase();
        }
        if (null != js) {
            info = js.toString();
        }
        return info;
    }

    /********************************** DataBase Operate **********************************/

    private synchronized SQLiteDatabase openDatabase() {
        // Only the first caller obtains the writable database; callers that overlap it reuse the
        // same object.
        if (mOpenCounter.incrementAndGet() == 1) {
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    private synchronized void closeDatabase() {
        // Closes only when the last holder releases; the null check covers a close with no
        // database ever stored.
        if (mOpenCounter.decrementAndGet() == 0 && mDatabase != null) {
            mDatabase.close();
        }
    }

    /**
     * Columns read back by query; each name used with getColumnIndex there must be listed here, or
     * the index lookup fails.
     */
    private static final String[] COLUMNS = new String[]{
            DownloadDBHelper.FILE_DESC,
            DownloadDBHelper.FILE_SIZE,
            DownloadDBHelper.FILE_DOWN_PATH,
            DownloadDBHelper.FILE_DOWN_URL,
            DownloadDBHelper.E_TAG,
            DownloadDBHelper.FILE_STATE,
            DownloadDBHelper.DOWNLOAD_EXPIRATION_TIME,
            DownloadDBHelper.FILE_NAME,
            DownloadDBHelper.DOWNLOADED_TRACKER,
            DownloadDBHelper.OPEN_TRACKER,
            DownloadDBHelper.INSTALLED_TRACKER,
            DownloadDBHelper.CLICK_TRACKER,
            DownloadDBHelper.DEEP_LINK_TRACKER,
            DownloadDBHelper.DEEP_LINK_PATH,
            DownloadDBHelper.NET_TYPE};

    /**
     * Columns read by getInstallFailedInfo, also used as the JSON keys for each app entry.
     */
    private static final String[] INSTALL_FAILED_TABLE_COLUMNS = new String[]{
            DownloadDBHelper.APP_NAME,
            DownloadDBHelper.APP_PACKAGE_NAME,
            DownloadDBHelper.COUNT};
}
