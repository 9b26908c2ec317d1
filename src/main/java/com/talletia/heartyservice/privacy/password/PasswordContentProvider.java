/*
 * Exposes the per-package autofill state table to other components through content URIs under one
 * authority. Every operation goes through the AutofillDao from AbstractAutofillDatabase. Query
 * returns a cursor over all rows or over one package's row, insert adds a row, update changes a
 * package's state or creates the row if it is absent, and delete removes a package's row. Each
 * operation first rejects a URI with an empty path and then dispatches on the UriMatcher code; an
 * unmatched URI yields null or 0. The state written here is the value MyAutofillService compares
 * against zero to block autofill for a package.
 */
package com.talletia.heartyservice.privacy.password;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.privacy.password.data.source.local.dao.AutofillDao;
import com.talletia.heartyservice.privacy.password.data.source.local.db.AbstractAutofillDatabase;
import com.talletia.heartyservice.privacy.password.model.PackageNameSet;

/**
 * cursor = getContentResolver().query(Uri.parse("content://com.talletia.heartyservice.autofill.provider/package/query"), null, null, null, null);
 */
public class PasswordContentProvider extends ContentProvider {

    /**
     * Keys that insert and update read from the ContentValues.
     */
    public static final String COLUMN_PACKAGE_NAME = "packageName";
    public static final String COLUMN_STATE = "state";
    public static final String AUTHORITY_PRIVACY = "com.talletia.heartyservice.autofill.provider";
    /**
     * Full URI strings for callers; each path corresponds to a matcher entry in the static block
     * below.
     */
    public static final String URI_PACKAGE_STATE_QUERY_ALL = "content://" + AUTHORITY_PRIVACY + "/package/query/all";
    public static final String URI_PACKAGE_STATE_QUERY_BY_NAME = "content://" + AUTHORITY_PRIVACY + "/package/query";
    public static final String URI_PACKAGE_STATE_INSERT = "content://" + AUTHORITY_PRIVACY + "/package/insert";
    public static final String URI_PACKAGE_STATE_UPDATE = "content://" + AUTHORITY_PRIVACY + "/package/update";
    public static final String URI_PACKAGE_STATE_DELETE = "content://" + AUTHORITY_PRIVACY + "/package/delete";
    private static final String TAG = "Autofill-UI";
    /**
     * Matcher codes. Insert, update and delete each handle only their own code and return null or
     * 0 for any other.
     */
    private static final int PACKAGE_STATE_QUERY_ALL = 1;
    private static final int PACKAGE_STATE_QUERY_BY_NAME = 2;
    private static final int PACKAGE_STATE_INSERT = 3;
    private static final int PACKAGE_STATE_UPDATE = 4;
    private static final int PACKAGE_STATE_DELETE = 5;
    private static final UriMatcher S_URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Both "package/query" and "package/query/all" return every row, while
        // "package/query/<name>" matches the wildcard and returns one package. Insert and update
        // use fixed paths with the data carried in ContentValues; delete takes the package name as
        // the last segment.
        S_URI_MATCHER.addURI(AUTHORITY_PRIVACY, "package/query", PACKAGE_STATE_QUERY_ALL);
        S_URI_MATCHER.addURI(AUTHORITY_PRIVACY, "package/query/all", PACKAGE_STATE_QUERY_ALL);
        S_URI_MATCHER.addURI(AUTHORITY_PRIVACY, "package/query/*", PACKAGE_STATE_QUERY_BY_NAME);
        S_URI_MATCHER.addURI(AUTHORITY_PRIVACY, "package/insert", PACKAGE_STATE_INSERT);
        S_URI_MATCHER.addURI(AUTHORITY_PRIVACY, "package/update", PACKAGE_STATE_UPDATE);
        S_URI_MATCHER.addURI(AUTHORITY_PRIVACY, "package/delete/*", PACKAGE_STATE_DELETE);
    }

    @Override
    public boolean onCreate() {
        // The provider keeps no state of its own; each call fetches the DAO from the database
        // singleton.
        HeartyServiceApp.checkInServiceProcess();
        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        Log.d(TAG, "autofill query ...  uri = " + uri);
        Cursor cursor = null;
        // An empty path cannot match any entry, so null is returned without touching the database.
        if (!StringUtils.hasText(uri.getPath())) {
            return cursor;
        }
        Log.d(TAG, "getType uri=" + uri.getPath() + " sUriMatcher.match(uri)=" + S_URI_MATCHER.match(uri));
        // Strip spaces and dashes from the path before matching
        final Uri tmp_uri = Uri.parse("content://" + uri.getAuthority() + uri.getPath().replaceAll(" |-", ""));
        // Matching uses the rebuilt URI, so the package name read later is the stripped last
        // segment, not the raw one.
        int uriId = S_URI_MATCHER.match(tmp_uri);
        Log.d(TAG, "getType uri=" + tmp_uri.getPath() + " sUriMatcher.match(uri)=" + uriId);
        AutofillDao autofillDao = AbstractAutofillDatabase.getInstance().autofillDao();
        switch (S_URI_MATCHER.match(tmp_uri)) {
            case PACKAGE_STATE_QUERY_ALL: {
                cursor = autofillDao.getPackageNameSetCursor();
                Log.e(TAG, "query: getPackageNameSetCursor 00 cursor = " + cursor);
                break;
            }
            case PACKAGE_STATE_QUERY_BY_NAME: {
                // For "package/query/com.example.app", the last segment "com.example.app" is the
                // package name.
                String packageName = tmp_uri.getLastPathSegment();
                Log.d(TAG, "autofill query ... packageName = " + packageName);
                if (StringUtils.hasText(packageName)) {
                    cursor = autofillDao.getPackageNameSetCursorByName(packageName);
                    Log.e(TAG, "query: getPackageNameSetCursorByName cursor = " + cursor);
                    // If the lookup by name yields no cursor, the cursor over all rows is returned
                    // instead, and the caller must find its package in that result.
                    if (cursor == null) {
                        cursor = autofillDao.getPackageNameSetCursor();
                        Log.e(TAG, "query: getPackageNameSetCursor cursor = " + cursor);
                    }
                }
                break;
            }
        }
        // Unmatched URIs fall through the switch and return null.
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {

        Log.d(TAG, "autofill insert ... ");
        Uri result = null;
        if (!StringUtils.hasText(uri.getPath())) {
            return result;
        }
        // Insert, update and delete match the URI as given, without the space and dash stripping
        // done in query.
        int uriId = S_URI_MATCHER.match(uri);
        Log.d(TAG, "getType uri=" + uri.getPath() + " values=" + values + " sUriMatcher.match(uri)=" + uriId);
        switch (uriId) {
            case PACKAGE_STATE_INSERT: {
                String packageName = values.getAsString(COLUMN_PACKAGE_NAME);
                Integer state = values.getAsInteger(COLUMN_STATE);
                Log.d(TAG, "autofill insert packageName =" + packageName + ", state = " + state);
                // Both a package name and an integer state are required; if either is missing, the
                // result stays null.
                if (StringUtils.hasText(packageName) && state != null) {
                    AutofillDao autofillDao = AbstractAutofillDatabase.getInstance().autofillDao();
                    PackageNameSet packageNameSet = new PackageNameSet(packageName, state, 0);
                    long rowId = autofillDao.insertPackageNameSet(packageNameSet);
                    // A positive row id is appended to the request URI, so row 7 gives
                    // ".../package/insert/7"; otherwise null is returned.
                    if (rowId > 0) result = ContentUris.withAppendedId(uri, rowId);
                    Log.d(TAG, "autofill insert result =" + result);
                }
                break;
            }
            default:
                break;
        }
        return result;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        int result = 0;
        if (!StringUtils.hasText(uri.getPath())) {
            return result;
        }
        switch (S_URI_MATCHER.match(uri)) {
            case PACKAGE_STATE_DELETE: {
                try {
                    // For "package/delete/com.example.app" the last segment is the package name,
                    // and the DAO's deleted-row count is returned.
                    String packageName = uri.getLastPathSegment();
                    if (StringUtils.hasText(packageName)) {
                        AutofillDao autofillDao = AbstractAutofillDatabase.getInstance().autofillDao();
                        result = autofillDao.deletePackageNameSetByName(packageName);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            }
            default:
                break;
        }
        return result;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {

        Log.d(TAG, "autofill update ... ");
        int result = 0;
        if (!StringUtils.hasText(uri.getPath())) {
            return result;
        }
        int uriId = S_URI_MATCHER.match(uri);
        Log.d(TAG, "getType uri=" + uri.getPath() + " values=" + values + " sUriMatcher.match(uri)=" + uriId);
        switch (uriId) {
            case PACKAGE_STATE_UPDATE: {
                String packageName = values.getAsString(COLUMN_PACKAGE_NAME);
                Integer state = values.getAsInteger(COLUMN_STATE);
                Log.d(TAG, "autofill update packageName =" + packageName + ", state = " + state);
                // The state must be zero or more: zero lets MyAutofillService fill the package and
                // any value above zero blocks it. A negative value is ignored and returns 0.
                if (StringUtils.hasText(packageName) && state != null && state > -1) {
                    AutofillDao autofillDao = AbstractAutofillDatabase.getInstance().autofillDao();
                    PackageNameSet packageNameSet = autofillDao.getPackageNameSetByName(packageName);
                    Log.d(TAG, "autofill update packageNameSet =" + packageNameSet);
                    // If no row exists yet, the package is inserted with the given state and 1 is
                    // reported as the count; otherwise the DAO's update count is returned.
                    if (packageNameSet == null) {
                        long resultId = autofillDao.insertPackageNameSet(new PackageNameSet(packageName, state, 0));
                        if (resultId > 0) result = 1;
                    } else {
                        result = autofillDao.updatePackageNameSet(packageName, state);
                    }
                    Log.d(TAG, "autofill update result =" + result);
                }
                break;
            }
            default:
                break;
        }
        return result;
    }
}
