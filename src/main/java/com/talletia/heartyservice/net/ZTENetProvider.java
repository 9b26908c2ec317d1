/*
 * Exposes one table, ignore_data_usage_table, through a content provider with a single URI path,
 * ignore_data_usage. Each insert, query, update and delete call checks the URI against the matcher
 * and forwards the table name and arguments to the database helper obtained in onCreate. A URI
 * that does not match leaves the operation undone. applyBatch wraps the base class's per-operation
 * dispatch in one database transaction.
 */
package com.talletia.heartyservice.net;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.talletia.heartyservice.common.utils.StringUtils;

import java.util.ArrayList;

public class ZTENetProvider extends ContentProvider {
    private static final String TAG = "ZTENetProvider";
    
    public static final String AUTHORITY_ZTE_NET = "com.talletia.heartyservice.ztenetprovider.provider";

    /**
     * Full URI that clients pass to reach the table; it matches the path registered in the static
     * block.
     */
    public static final String URI_IGNORE_DATA_USAGE = "content://"
            + AUTHORITY_ZTE_NET + "/ignore_data_usage";

    private ZTENetDBHelper dbHelper;
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int IGNORE_DATA_USAGE = 1;

    static {
        sUriMatcher.addURI(AUTHORITY_ZTE_NET, "/ignore_data_usage",
                IGNORE_DATA_USAGE);
    }

    @Override
    public boolean onCreate() {
        dbHelper = ZTENetDBHelper.getInstance();
        // Returning false reports a failed start to the platform when no helper instance is
        // available.
        return dbHelper != null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Stays 0 for an unmatched URI, so callers see zero rows deleted.
        int result = 0;
        switch (sUriMatcher.match(uri)) {
        case IGNORE_DATA_USAGE:
            result = dbHelper.delete("ignore_data_usage_table", selection, selectionArgs);
            break;
        }
        Log.i(TAG, "delete uri=" + uri.getPath() + " result=" + result);
        return result;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long result = 0;
        switch (sUriMatcher.match(uri)) {
        case IGNORE_DATA_USAGE:
            result = dbHelper.insert("ignore_data_usage_table", values);
            break;

        }
        Log.i(TAG, "insert uri=" + uri.getPath() + " result=" + result);
        // Appends the new row id to the URI only when it is positive; an unmatched URI, or any
        // result of 0 or below, returns null.
        return result > 0 ? ContentUris.withAppendedId(uri, result) : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        
        Cursor cursor = null;
        // A URI with an empty path is not matched at all; for it, as for any unmatched path, the
        // query returns null rather than an empty cursor.
        if (StringUtils.hasText(uri.getPath())) {
            Log.i(TAG, "query=" + uri.toString());
            switch (sUriMatcher.match(uri)) {

            case IGNORE_DATA_USAGE:
                // groupBy and having are passed as null, so clients can filter and sort the rows
                // but not group them.
                cursor = dbHelper.query("ignore_data_usage_table", projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            }
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int result = 0;
        switch (sUriMatcher.match(uri)) {

        case IGNORE_DATA_USAGE:
            result = dbHelper.update("ignore_data_usage_table", values, selection, selectionArgs);
            break;

        }
        Log.i(TAG, "update uri=" + uri.getPath() + " result=" + result);
        return result;
    }
    
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // The transaction is opened before super.applyBatch runs each operation through this
        // provider's insert, update and delete, so writes made on this database meanwhile commit
        // together; an exception from any operation skips setTransactionSuccessful, and
        // endTransaction then rolls them back.
        final SQLiteDatabase db = dbHelper.getDatabase().getWritableDatabase();
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

}
