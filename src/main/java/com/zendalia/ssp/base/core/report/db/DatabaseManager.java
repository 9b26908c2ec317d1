/*
 * Process-wide singleton that shares one writable database among its callers by counting opens and
 * closes; each openDatabase call must be paired with exactly one closeDatabase call.
 */
package com.zendalia.ssp.base.core.report.db;

import android.database.sqlite.SQLiteDatabase;

import com.zendalia.ssp.base.utils.Utils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 数据库管理：多个使用者共用一个连接，按引用计数打开和关闭。
 */
public class DatabaseManager {

    private static DatabaseManager sInstance;
    private final AtomicInteger mOpenCounter = new AtomicInteger();
    private final AdSQLHelper mHelper;
    private SQLiteDatabase mDatabase;

    private DatabaseManager() {
        mHelper = new AdSQLHelper(Utils.getContext());
    }

    public static synchronized DatabaseManager getInstance() {
        if (sInstance == null) {
            sInstance = new DatabaseManager();
        }
        return sInstance;
    }

    /**
     * The first open of a round opens the database; later opens share it.
     */
    public synchronized SQLiteDatabase openDatabase() {
        // The count rises on every call; the handle is fetched again when the count reaches 1 or
        // when it is missing or closed, e.g. open, open leaves the count at 2 sharing one handle.
        if (mOpenCounter.incrementAndGet() == 1 || mDatabase == null || !mDatabase.isOpen()) {
            mDatabase = mHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    /**
     * The database closes when the last user closes it.
     */
    public synchronized void closeDatabase() {
        // The >0 check stops an extra close from pushing the count negative; with two opens, the
        // second close brings the count to 0 and closes the handle.
        if (mOpenCounter.get() > 0 && mOpenCounter.decrementAndGet() == 0 && mDatabase != null) {
            mDatabase.close();
        }
    }
}
