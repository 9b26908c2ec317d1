/*
 * Serves usage records from one SQLite database through a content provider: the UriMatcher turns
 * each path into a code, and that code indexes TABLES to pick the table or view behind query,
 * insert, update and delete. The helper creates the three tables and the app_day view on first
 * open, and on a version change it drops them all and builds them again, so recorded rows do not
 * survive an upgrade. Queries and inserts first check the system property and return null when it
 * is not 1, but delete and update do not check it. Every write notifies observers of the URI it
 * was given, and table queries register for those notifications.
 */
package com.talletia.heartyservice.appaction;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;

/**
 * The app-usage provider (content://com.talletia.heartyservice.appaction.provider). app_time,
 * screen_action and long_idle_time hold the recorded rows; app_day (per package: launch_count,
 * first_date, last_date) and top_third_app (the most launched third-party packages) are read from
 * app_time. It answers only where persist.sys.appaction is 1, so elsewhere the app-action
 * features see no provider.
 */
public class AppActionProvider extends ContentProvider {
    public static final String AUTHORITY = "com.talletia.heartyservice.appaction.provider";
    private static final String DATABASE_NAME = "app_action.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Upper bound on rows in the top_third_app cursor; packages that are not third-party are
     * skipped and do not count toward it.
     */
    private static final int TOP_THIRD_APP_COUNT = 5;

    public static final String TB_SCREEN_ACTION = "screen_action";
    public static final String TB_LONG_IDLE_TIME = "long_idle_time";
    private static final String VIEW_APP_DAY = "app_day";

    private static final int APP_TIME = 1;
    private static final int APP_DAY = 2;
    private static final int TOP_THIRD_APP = 3;
    private static final int SCREEN_ACTION = 4;
    private static final int LONG_IDLE_TIME = 5;
    /**
     * Indexed by the match codes below, so slots and codes must stay aligned: index 0 has no code,
     * and index 3 is null because top_third_app is built in memory rather than read from a table.
     */
    private static final String[] TABLES = {null, AppActionDBHelper.TB_APP_TIME_ACTION, VIEW_APP_DAY, null,
            TB_SCREEN_ACTION, TB_LONG_IDLE_TIME};

    /**
     * URIs that match no pattern give NO_MATCH (-1), which falls outside the
     * APP_TIME..LONG_IDLE_TIME range checked in query and getWritableTable.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sUriMatcher.addURI(AUTHORITY, "app_time", APP_TIME);
        sUriMatcher.addURI(AUTHORITY, "app_day", APP_DAY);
        sUriMatcher.addURI(AUTHORITY, "top_third_app", TOP_THIRD_APP);
        sUriMatcher.addURI(AUTHORITY, "screen_action", SCREEN_ACTION);
        sUriMatcher.addURI(AUTHORITY, "long_idle_time", LONG_IDLE_TIME);
    }

    private SQLiteOpenHelper mDBHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + AppActionDBHelper.TB_APP_TIME_ACTION
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, pkgname TEXT, begintime LONG, endtime LONG, endtimestr TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_SCREEN_ACTION
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, screenType INTEGER, beginTime LONG, screenDuration LONG);");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_LONG_IDLE_TIME
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, first_date LONG, last_date LONG);");
            // The view is computed from app_time when it is read, so it tracks the current rows.
            // For example, rows (a, begin 10, end 20) and (a, begin 30, end 40) give a with
            // launch_count 2, first_date 10 and last_date 40.
            db.execSQL("CREATE VIEW IF NOT EXISTS " + VIEW_APP_DAY + " AS SELECT pkgname, COUNT(*) AS launch_count,"
                    + " MIN(begintime) AS first_date, MAX(endtime) AS last_date FROM "
                    + AppActionDBHelper.TB_APP_TIME_ACTION + " GROUP BY pkgname;");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The view is dropped before the table it reads from, and onCreate then rebuilds
            // everything empty.
            db.execSQL("DROP VIEW IF EXISTS " + VIEW_APP_DAY);
            for (String table : new String[]{AppActionDBHelper.TB_APP_TIME_ACTION, TB_SCREEN_ACTION, TB_LONG_IDLE_TIME}) {
                db.execSQL("DROP TABLE IF EXISTS " + table);
            }
            onCreate(db);
        }
    }

    @Override
    public boolean onCreate() {
        // The database is opened lazily by the first getReadableDatabase or getWritableDatabase
        // call, not here. Returning true reports the provider as loaded even where the property
        // turns it off.
        mDBHelper = new DatabaseHelper(getContext());
        return true;
    }

    private static boolean isAppActionSupported() {
        // The property is read on every call, so a change takes effect without a restart; when it
        // is unset, the default 0 counts as unsupported.
        return SpeedupSettingUtils.getSystemPropertiesInteger(AppActionDBHelper.prop_key, 0) == 1;
    }

    /** The table written through uri; app_day and top_third_app are read-only. */
    private static String getWritableTable(Uri uri) {
        // Only the three recorded tables accept writes; app_day, top_third_app and unknown URIs
        // throw IllegalArgumentException.
        int match = sUriMatcher.match(uri);
        if (match == APP_TIME || match == SCREEN_ACTION || match == LONG_IDLE_TIME) {
            return TABLES[match];
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!isAppActionSupported()) {
            return null;
        }
        int match = sUriMatcher.match(uri);
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        // Walks app_day in descending launch count and keeps only installed third-party packages.
        // For example, counts a:9 (not third-party), b:7 and c:4 yield b then c. Tied counts keep
        // the order in which SQLite returns them.
        if (match == TOP_THIRD_APP) {
            MatrixCursor top = new MatrixCursor(new String[]{"pkgname", "launch_count"});
            Cursor cur = db.query(VIEW_APP_DAY, new String[]{"pkgname", "launch_count"}, null, null, null, null,
                    "launch_count DESC");
            try {
                // The count check stops the scan once five rows are kept, so the rest of the view
                // is not examined.
                while (cur.moveToNext() && top.getCount() < TOP_THIRD_APP_COUNT) {
                    if (InstalledPackages.getInstance().getThirdPartPackages().containsKey(cur.getString(0))) {
                        top.addRow(new Object[]{cur.getString(0), cur.getInt(1)});
                    }
                }
            } finally {
                cur.close();
            }
            return top;
        }
        // By this point top_third_app has been handled, so any code in 1..5 has a non-null TABLES
        // slot; -1 and every other code throw.
        if (match < APP_TIME || match > LONG_IDLE_TIME) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Cursor cursor = db.query(TABLES[match], projection, selection, selectionArgs, null, null, sortOrder);
        // Ties the cursor to this URI, so notifyChange calls from insert, delete and update on the
        // same URI reach its observers.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!isAppActionSupported()) {
            return null;
        }
        long rowId = mDBHelper.getWritableDatabase().insert(getWritableTable(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure; the caller then gets null and no
        // notification is sent.
        if (rowId < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Observers are notified even when the count is zero.
        int count = mDBHelper.getWritableDatabase().delete(getWritableTable(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mDBHelper.getWritableDatabase().update(getWritableTable(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // The type is built from the last path segment without matching the URI, so any URI gets a
        // type string.
        return "vnd.android.cursor.dir/vnd.talletia.appaction." + uri.getLastPathSegment();
    }
}
