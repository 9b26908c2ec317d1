/*
 * Exposes the usage table through a ContentProvider with a single URI path. Queries, inserts,
 * deletes and updates are each passed to the AppsUsageSQLiteOpenHelper singleton.
 */
package com.talletia.heartyservice.screenonmanager;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/**
 * content://com.talletia.heartyservice.screenonmanager.provider/table_usage: the screen-time
 * ranking that AppsUsageSQLiteOpenHelper keeps, for the home card.
 */
public class AppsUsageProvider extends ContentProvider {
    public static final String AUTHORITY = "com.talletia.heartyservice.screenonmanager.provider";
    private static final int TABLE_USAGE = 1;
    /**
     * Maps only the table_usage path to code 1. Every other URI under this authority matches
     * NO_MATCH.
     */
    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sMatcher.addURI(AUTHORITY, "table_usage", TABLE_USAGE);
    }

    @Override
    public boolean onCreate() {
        // Returns true without touching the database; the helper is fetched on each call instead.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // An unknown URI yields a null cursor rather than an exception.
        if (sMatcher.match(uri) != TABLE_USAGE) {
            return null;
        }
        // The provider forwards projection, selection and arguments, but not sortOrder.
        return AppsUsageSQLiteOpenHelper.getInstance().query(projection, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Returning null gives no MIME type for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (sMatcher.match(uri) != TABLE_USAGE) {
            return null;
        }
        long id = AppsUsageSQLiteOpenHelper.getInstance().insert(values);
        // A negative id from the helper becomes null. For id 7 the result is .../table_usage/7.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (sMatcher.match(uri) != TABLE_USAGE) {
            // delete and update report 0 rows for unknown URIs, the same as for a selection that
            // matches nothing.
            return 0;
        }
        return AppsUsageSQLiteOpenHelper.getInstance().delete(selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (sMatcher.match(uri) != TABLE_USAGE) {
            return 0;
        }
        return AppsUsageSQLiteOpenHelper.getInstance().update(values, selection, selectionArgs);
    }
}
