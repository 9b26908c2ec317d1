/*
 * Keeps one SQLite table behind a content provider. The public constructor fixes the database,
 * table and create statement, and the protected one lets a subclass reuse all of the query,
 * insert, update and delete logic for another table. Every operation goes through mOpenHelper,
 * which is created in onCreate, and through where, which turns a trailing id in the uri into an
 * _id filter. Writes that change rows notify observers of the uri unless its notify parameter is
 * false, and query cursors watch that same uri.
 */
package com.talletia.heartyservice.strategy;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The user's own strategy for each app (table userapps, columns in UserStrategyProviderSettings):
 * content://com.talletia.heartyservice.user_strategy/userapps[/id][?notify=false].
 */
public class UserStrategyProvider extends ContentProvider {
    private final String mDbName;
    private final String mTable;
    private final String mCreateSql;
    private SQLiteOpenHelper mOpenHelper;

    public UserStrategyProvider() {
        this("user_strategy.db", "userapps", "CREATE TABLE userapps (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " pkg_name TEXT, is_key_app INTEGER DEFAULT 0, is_modify INTEGER DEFAULT 0,"
                + " app_type_id INTEGER DEFAULT 255, allow_self_start INTEGER DEFAULT -1,"
                + " allow_killed INTEGER DEFAULT -1, allow_deep_sleep INTEGER DEFAULT -1,"
                + " allow_timing_wakeup INTEGER DEFAULT -1, xhhx INTEGER DEFAULT -1)");
    }

    protected UserStrategyProvider(String dbName, String table, String createSql) {
        mDbName = dbName;
        mTable = table;
        mCreateSql = createSql;
    }

    @Override
    public boolean onCreate() {
        // Schema version 1 with an empty onUpgrade: the table is created once, when the database
        // file doesn't exist, and is never altered afterwards.
        mOpenHelper = new SQLiteOpenHelper(getContext(), mDbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(mCreateSql);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** A uri ending in an id narrows the selection to that row. */
    private String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        // ContentUris.parseId reads the last path segment, so userapps/7 with selection pkg_name=?
        // becomes _id=7 AND (pkg_name=?); a non-numeric last segment throws NumberFormatException.
        String idWhere = "_id=" + ContentUris.parseId(uri);
        return TextUtils.isEmpty(selection) ? idWhere : idWhere + " AND (" + selection + ")";
    }

    private void notifyChange(Uri uri) {
        if (!"false".equals(uri.getQueryParameter("notify"))) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor cursor = mOpenHelper.getReadableDatabase().query(mTable, projection,
                where(uri, selection), selectionArgs, null, null, sortOrder);
        // Lets the cursor reload when notifyChange later fires for this uri.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mOpenHelper.getWritableDatabase().insert(mTable, null, values);
        // SQLiteDatabase.insert returns -1 on failure, and no notification is sent then.
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        // The path is reset to the table and the query is dropped, so a uri of
        // userapps?notify=false with new row 12 gives userapps/12.
        return ContentUris.withAppendedId(uri.buildUpon().path(mTable).clearQuery().build(), id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mOpenHelper.getWritableDatabase().delete(mTable, where(uri, selection), selectionArgs);
        // Observers are told only when at least one row changed.
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mOpenHelper.getWritableDatabase().update(mTable, values, where(uri, selection),
                selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }
}
