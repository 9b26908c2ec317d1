/*
 * Keeps a log of permission access events in one SQLite table, with static helpers that write,
 * purge and query it through one lazily created helper. Inserts and deletes run as tasks on
 * FunctionUtils.SMALL_POOL_EXECUTOR, so callers return before the change lands. getAllLogs and
 * getLogsByPacAndType query on the caller's thread and return a Cursor ordered newest first.
 * Expiry is driven by inserts: LAST_DELETE_TIME holds the last purge, and an insert more than 30
 * days after it queues a purge of rows older than 30 days.
 */
package com.talletia.heartyservice.permission;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.talletia.heartyservice.common.utils.FunctionUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.permission.refactor.ZTEPermissionSettingUtils;

public class PermissionLogsDBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "permission.db";
    private static final int DATABASE_VERSION = 1;

    // Database table
    private static final String TB_EVENT_LOG = "eventlog";

    // Event Log Table Columns names
    private static final String KEY_ID = "_id";
    static final String COLUMN_PACKAGE = "pkg";
    static final String COLUMN_PERMISSION = "perm";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_DATE = "date";

    /**
     * pkg and perm are NOT NULL, so an insert with a null package or permission fails in the
     * database; SQLiteDatabase.insert reports that by returning -1 rather than throwing, so it
     * never reaches the catch in insertPermissionLog.
     */
    private static final String TB_EVENT_LOG_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TB_EVENT_LOG + " (" +
                    KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_PACKAGE + " TEXT NOT NULL, " +
                    COLUMN_PERMISSION + " TEXT NOT NULL, " +
                    COLUMN_TYPE + " INTEGER, " +
                    COLUMN_DATE + " LONG" +
                    ");";

    /**
     * 30 * 24 * 60 * 60 = 2,592,000 seconds, and times 1000L gives 2,592,000,000 ms; the L makes
     * that last step long, since the result is above Integer.MAX_VALUE (2,147,483,647).
     */
    private static final long MAX_PERMISSION_TIMES = 30 * 24 * 60 * 60 * 1000L; //A month

    private static final String TAG = "HS_PERM_TAG";

    private static PermissionLogsDBHelper sInstance = null;
    /**
     * Wall-clock time of the last finished purge; 0 until the first one, so the first insert in a
     * process sees a gap far above 30 days and queues a purge.
     */
    private static long LAST_DELETE_TIME = 0;

    /**
     * Synchronized so concurrent executor tasks and query callers share a single instance built on
     * the application context.
     */
    private static synchronized PermissionLogsDBHelper getInstance() {
        if (sInstance == null) {
            sInstance = new PermissionLogsDBHelper();
        }
        return sInstance;
    }

    private PermissionLogsDBHelper() {
        super(HeartyServiceApp.getApplication(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Builds a separate helper over the same permission.db file; the static methods never use it.
     */
    public PermissionLogsDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Newest first, read through this helper on the caller's thread. The caller closes the Cursor.
     */
    public Cursor getAllLogRecords() {
        return getReadableDatabase().query(TB_EVENT_LOG, null, null, null, null, null, COLUMN_DATE + " DESC");
    }

    /**
     * Deletes every event at once, so a list reloaded right after it is empty.
     */
    public void deleteAllLogRecords() {
        // Runs on the caller's thread, unlike the static deleteAllLogs, which only queues the same
        // delete.
        getWritableDatabase().delete(TB_EVENT_LOG, null, null);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TB_EVENT_LOG_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DATABASE_VERSION therefore discards every stored event instead of migrating it.
        db.execSQL("DROP TABLE IF EXISTS " + TB_EVENT_LOG);
        onCreate(db);
    }


    public static void insertPermissionLog(final String pkg, final String perm, final int type) {

        // The setting is read on the caller's thread at call time; turning it off later does not
        // cancel a task already queued.
        boolean isEnablePermAccessLogChecked = ZTEPermissionSettingUtils.getInstance()
                .getEnablePermAccessLog();
        if (!isEnablePermAccessLogChecked) {
            Log.d(TAG, "insertPermissionLog: perm access log is closed, so no longer recorded");
        } else {
            HeartyServiceApp.checkInServiceProcess();
            FunctionUtils.SMALL_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        PermissionLogsDBHelper dbHelper = PermissionLogsDBHelper.getInstance();
                        SQLiteDatabase db = dbHelper.getWritableDatabase();

                        ContentValues values = new ContentValues();
                        values.put(COLUMN_PACKAGE, pkg);
                        values.put(COLUMN_PERMISSION, perm);
                        values.put(COLUMN_TYPE, type);
                        // Stamped when the task runs, not when insertPermissionLog was called, so
                        // a queued backlog gets later times.
                        values.put(COLUMN_DATE, System.currentTimeMillis());

                        db.insert(TB_EVENT_LOG, null, values);
                        // Example: with LAST_DELETE_TIME at 0 the difference is the whole current
                        // epoch time, far above 2,592,000,000, so a purge is queued; after it
                        // finishes, inserts skip this until 30 more days pass.
                        if (System.currentTimeMillis() - LAST_DELETE_TIME > MAX_PERMISSION_TIMES) {
                            // Queues another executor task, so LAST_DELETE_TIME changes only once
                            // that purge finishes; inserts handled before then still see the old
                            // value and may queue their own purge.
                            deleteExpiredLogs();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "insertPermissionLog = " + e.getMessage());
                    }

                }
            });
        }

    }

    public static void deletePackagePermissionLogs(final String pkg) {
        HeartyServiceApp.checkInServiceProcess();
        FunctionUtils.SMALL_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    PermissionLogsDBHelper dbHelper = PermissionLogsDBHelper.getInstance();
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    db.delete(TB_EVENT_LOG, COLUMN_PACKAGE + "=?", new String[]{pkg});
                } catch (Exception e) {
                    Log.e(TAG, "deletePackagePermissionLogs = " + e.getMessage());
                }

            }
        });
    }

    public static void deleteAllLogs() {
        HeartyServiceApp.checkInServiceProcess();
        FunctionUtils.SMALL_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    PermissionLogsDBHelper dbHelper = PermissionLogsDBHelper.getInstance();
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    db.delete(TB_EVENT_LOG, null, null);
                } catch (Exception e) {
                    Log.e(TAG, "deleteAllLogs = " + e.getMessage());
                }

            }
        });
    }

    private static void deleteExpiredLogs() {
        HeartyServiceApp.checkInServiceProcess();
        FunctionUtils.SMALL_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    PermissionLogsDBHelper dbHelper = PermissionLogsDBHelper.getInstance();
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    // Example: now = 3,000,000,000 gives 3,000,000,000 - 2,592,000,000 =
                    // 408,000,000; the strict < keeps an event stamped exactly at the cutoff.
                    long timeTap = System.currentTimeMillis() - MAX_PERMISSION_TIMES;
                    long deleteSize = db.delete(TB_EVENT_LOG, COLUMN_DATE + "<?",
                            new String[]{timeTap + ""});
                    Log.d(TAG, "deleteSize = " + deleteSize + " timeTap=" + timeTap + " last time="
                            + LAST_DELETE_TIME);
                    // Reached only after a successful delete; if the delete throws, the old value
                    // stays and the next insert queues another attempt.
                    LAST_DELETE_TIME = System.currentTimeMillis();
                } catch (Exception e) {
                    Log.e(TAG, "deleteExpiredLogs = " + e.getMessage());
                }
            }
        });
    }

    /**
     * If opening or querying throws, the error is logged and null is returned, so callers must
     * check for null before using and closing the Cursor.
     */
    public static Cursor getAllLogs() {
        Cursor cursor = null;
        try {
            PermissionLogsDBHelper dbHelper = getInstance();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query(TB_EVENT_LOG, null, null,
                    null, null, null, COLUMN_DATE + " DESC", null);
        } catch (Exception e) {
            Log.e(TAG, "getAllLogs = " + e.getMessage());
        }

        return cursor;
    }

    /**
     * All three filters must match exactly; type is bound as its decimal string, e.g. 2 becomes
     * "2". Returns null on failure, like getAllLogs.
     */
    public static Cursor getLogsByPacAndType(String packageName, String permName, int type) {
        Cursor cursor = null;
        try {
            PermissionLogsDBHelper dbHelper = getInstance();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query(TB_EVENT_LOG, null, COLUMN_PACKAGE + "=? and "
                            + COLUMN_PERMISSION + "=? and "
                            + COLUMN_TYPE + "=?",
                    new String[]{packageName, permName, type + ""},
                    null, null, COLUMN_DATE + " DESC", null);
        } catch (Exception e) {
            Log.e(TAG, "getAllLogs = " + e.getMessage());
        }

        return cursor;
    }
}
