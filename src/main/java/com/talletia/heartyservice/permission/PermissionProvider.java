/*
 * Serves per-package permission rows from three SQLite tables (MidLevel, HighLevel and Level)
 * through content URIs under one authority. The UriMatcher turns each URI into an integer code,
 * and every CRUD method switches on that code to choose the table; for the "/#" forms it also adds
 * an "_id =" clause taken from the second path segment. Inserts must carry a "name", and every
 * permission column they leave out is set to -1. Successful writes notify observers. onCreate must
 * run before any other method, because each one uses the helper it creates; the Level table can
 * only be queried and updated.
 */
package com.talletia.heartyservice.permission;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

public class PermissionProvider extends ContentProvider {
    public static final String TAG = "PermissionProvider";
    /**
     * Codes 1 and 3 address a whole table and 2 and 4 address one row of it; code 5, the Level
     * table, has no single-row form.
     */
    private static final int MID_PERMISSIONS = 1;
    private static final int MID_PERMISSION_ID = 2;
    private static final int HIGH_PERMISSIONS = 3;
    private static final int HIGH_PERMISSION_ID = 4;
    private static final int LEVEL = 5;

    /**
     * Any URI not registered below matches NO_MATCH, and every method turns that into
     * IllegalArgumentException.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);
    /**
     * Shared by MidLevel and HighLevel, so both tables expose the same columns; its keys are also
     * the columns that insert fills with defaults, apart from _id and name.
     */
    private static HashMap<String, String> sPermissionsProjectionMap;
    private static HashMap<String, String> sLevelMap;
    static {
        // "#" only matches a numeric segment, so in every *_ID case path segment 1 is made of
        // digits.
        sUriMatcher.addURI("com.talletia.heartyservice.permission.provider", "mid_permissions",
                MID_PERMISSIONS);
        sUriMatcher.addURI("com.talletia.heartyservice.permission.provider", "mid_permissions/#",
                MID_PERMISSION_ID);
        sUriMatcher.addURI("com.talletia.heartyservice.permission.provider", "high_permissions",
                HIGH_PERMISSIONS);
        sUriMatcher.addURI("com.talletia.heartyservice.permission.provider", "high_permissions/#",
                HIGH_PERMISSION_ID);
        sUriMatcher.addURI("com.talletia.heartyservice.permission.provider", "level", LEVEL);

        sPermissionsProjectionMap = new HashMap<String, String>();
        sPermissionsProjectionMap.put("_id", "_id");
        sPermissionsProjectionMap.put("name", "name");
        sPermissionsProjectionMap.put("send_sms", "send_sms");
        sPermissionsProjectionMap.put("call_phone", "call_phone");
        sPermissionsProjectionMap.put("write_contacts", "write_contacts");
        sPermissionsProjectionMap.put("read_contacts", "read_contacts");
        sPermissionsProjectionMap.put("read_sms", "read_sms");
        sPermissionsProjectionMap.put("write_sms", "write_sms");
        sPermissionsProjectionMap.put("receive_sms", "receive_sms");
        sPermissionsProjectionMap.put("receive_mms", "receive_mms");
        sPermissionsProjectionMap.put("receive_wap_push", "receive_wap_push");
        sPermissionsProjectionMap.put("read_phone_state", "read_phone_state");
        sPermissionsProjectionMap.put("access_fine_location", "access_fine_location");
        sPermissionsProjectionMap.put("access_coarse_location", "access_coarse_location");
        sPermissionsProjectionMap.put("access_internet", "access_internet");
        sPermissionsProjectionMap.put("read_calendar", "read_calendar");
        sPermissionsProjectionMap.put("write_calendar", "write_calendar");
        sPermissionsProjectionMap.put("read_calllog", "read_calllog");
        sPermissionsProjectionMap.put("write_calllog", "write_calllog");
        sPermissionsProjectionMap.put("record_audio", "record_audio");
        sPermissionsProjectionMap.put("bluetooth", "bluetooth");
        sPermissionsProjectionMap.put("change_net_state", "change_net_state");
        sPermissionsProjectionMap.put("change_wifi_state", "change_wifi_state");
        sPermissionsProjectionMap.put("camera", "camera");
        sPermissionsProjectionMap.put("send_mms", "send_mms");
        sPermissionsProjectionMap.put("read_exstorage", "read_exstorage");
        sPermissionsProjectionMap.put("write_exstorage", "write_exstorage");
        sPermissionsProjectionMap.put("body_sensors", "body_sensors");

        // Projection map for the Level table, which holds only an id and a level column.
        sLevelMap = new HashMap<String, String>();
        sLevelMap.put("_id", "_id");
        sLevelMap.put("level", "level");
    }

    /**
     * Assigned in onCreate and null before it; every CRUD method dereferences it.
     */
    private SQLiteOpenHelper mDBHelper;

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        // The writable database is opened before the URI is matched, so an unknown URI still opens
        // it before the exception is thrown.
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        int count = 0;
        String finalWhere = null;
        switch (sUriMatcher.match(uri)) {
            case MID_PERMISSIONS:
                // A null where clause deletes every row in the table.
                count = db.delete("MidLevel", where, whereArgs);
                break;
            case MID_PERMISSION_ID:
                // For ".../mid_permissions/7" the segments are ["mid_permissions", "7"], so
                // finalWhere becomes "_id = 7"; a caller clause "name = ?" turns it into "_id = 7
                // AND name = ?", and whereArgs still bind only to the caller's placeholders
                // because the id is inline.
                finalWhere = "_id = " + uri.getPathSegments().get(1);
                if (where != null) {
                    finalWhere = finalWhere + " AND " + where;
                }
                count = db.delete("MidLevel", finalWhere, whereArgs);
                break;
            case HIGH_PERMISSIONS:
                count = db.delete("HighLevel", where, whereArgs);
                break;
            case HIGH_PERMISSION_ID:
                finalWhere = "_id = " + uri.getPathSegments().get(1);
                if (where != null) {
                    finalWhere = finalWhere + " AND " + where;
                }
                count = db.delete("HighLevel", finalWhere, whereArgs);
                break;
            default:
                // LEVEL has no delete route, so deleting through it also ends up here.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Observers of the requested URI are notified even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        String mimeType = null;
        switch (sUriMatcher.match(uri)) {
            case MID_PERMISSIONS:
            case HIGH_PERMISSIONS:
                mimeType = "vnd.android.cursor.dir/vnd.zte.heartyservice.permisson";
                break;
            case MID_PERMISSION_ID:
            case HIGH_PERMISSION_ID:
                mimeType = "vnd.android.cursor.item/vnd.zte.heartyservice.permission";
                break;
            case LEVEL:
                mimeType = "vnd.android.cursor.dir/vnd.zte.heartyservice.permisson.level";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return mimeType;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Only the two whole-table URIs accept inserts; row URIs and LEVEL are rejected here.
        if ((sUriMatcher.match(uri) != MID_PERMISSIONS)
                && (sUriMatcher.match(uri) != HIGH_PERMISSIONS)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        ContentValues values;
        // Defaults are written into a copy, so the caller's ContentValues stays as it was passed.
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        // A row without a package name is rejected before any default is added or the database is
        // opened.
        if (values.containsKey("name") == false) {
            throw new IllegalArgumentException("Error URI, PkgName can't be empty");
        }

        // Each of the 26 permission columns missing from values is set to -1; values holding only
        // name and camera=1 become a row with camera 1 and the other 25 columns -1.
        if (values.containsKey("send_sms") == false) {
            values.put("send_sms", -1);
        }
        if (values.containsKey("call_phone") == false) {
            values.put("call_phone", -1);
        }
        if (values.containsKey("write_contacts") == false) {
            values.put("write_contacts", -1);
        }
        if (values.containsKey("read_contacts") == false) {
            values.put("read_contacts", -1);
        }
        if (values.containsKey("read_sms") == false) {
            values.put("read_sms", -1);
        }
        if (values.containsKey("write_sms") == false) {
            values.put("write_sms", -1);
        }
        if (values.containsKey("receive_sms") == false) {
            values.put("receive_sms", -1);
        }
        if (values.containsKey("receive_mms") == false) {
            values.put("receive_mms", -1);
        }
        if (values.containsKey("receive_wap_push") == false) {
            values.put("receive_wap_push", -1);
        }
        if (values.containsKey("read_phone_state") == false) {
            values.put("read_phone_state", -1);
        }
        if (values.containsKey("access_fine_location") == false) {
            values.put("access_fine_location", -1);
        }
        if (values.containsKey("access_coarse_location") == false) {
            values.put("access_coarse_location", -1);
        }
        if (values.containsKey("access_internet") == false) {
            values.put("access_internet", -1);
        }
        if (values.containsKey("read_calendar") == false) {
            values.put("read_calendar", -1);
        }
        if (values.containsKey("write_calendar") == false) {
            values.put("write_calendar", -1);
        }
        if (values.containsKey("read_calllog") == false) {
            values.put("read_calllog", -1);
        }
        if (values.containsKey("write_calllog") == false) {
            values.put("write_calllog", -1);
        }
        if (values.containsKey("record_audio") == false) {
            values.put("record_audio", -1);
        }
        if (values.containsKey("bluetooth") == false) {
            values.put("bluetooth", -1);
        }
        if (values.containsKey("change_net_state") == false) {
            values.put("change_net_state", -1);
        }
        if (values.containsKey("change_wifi_state") == false) {
            values.put("change_wifi_state", -1);
        }
        if (values.containsKey("camera") == false) {
            values.put("camera", -1);
        }
        if (values.containsKey("send_mms") == false) {
            values.put("send_mms", -1);
        }
        
        if (values.containsKey("read_exstorage") == false) {
            values.put("read_exstorage", -1);
        }
        
        if (values.containsKey("write_exstorage") == false) {
            values.put("write_exstorage", -1);
        }
        if (values.containsKey("body_sensors") == false) {
            values.put("body_sensors", -1);
        }

        // SQLiteDatabase.insert returns -1 on failure, so only a positive rowId counts as success.
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        long rowId = 0;
        Uri retUri = null;
        switch (sUriMatcher.match(uri)) {
            case MID_PERMISSIONS:
                rowId = db.insert("MidLevel", null, values);
                if (rowId > 0) {
                    // The returned and notified URI is the new row's URI, built from
                    // PermissionDB's id base rather than the URI passed in.
                    retUri = ContentUris.withAppendedId(PermissionDB.MidLevel.CONTENT_ID_URI_BASE,
                            rowId);
                    getContext().getContentResolver().notifyChange(retUri, null);
                    return retUri;
                }
                break;
            case HIGH_PERMISSIONS:
                rowId = db.insert("HighLevel", null, values);
                if (rowId > 0) {
                    retUri = ContentUris
                            .withAppendedId(PermissionDB.HighLevel.CONTENT_ID_URI_BASE, rowId);
                    getContext().getContentResolver().notifyChange(retUri, null);
                    return retUri;
                }
                break;
        }
        // Reached when the insert did not produce a positive row id in either table.
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // The builder collects the table, projection map and any id restriction before a single
        // query call runs.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String orderBy;
        switch (sUriMatcher.match(uri)) {
            case MID_PERMISSION_ID:
                // appendWhere adds the id restriction, and the fall-through then sets the table
                // and map; the builder ANDs this with the caller's selection.
                qb.appendWhere("_id = " + uri.getPathSegments().get(1));
                // fall through to next case
            case MID_PERMISSIONS:
                qb.setTables("MidLevel");
                qb.setProjectionMap(sPermissionsProjectionMap);
                // With no sort order given, rows come back in ascending id order.
                if (sortOrder == null || TextUtils.isEmpty(sortOrder)) {
                    orderBy = "_id ASC";
                } else {
                    orderBy = sortOrder;
                }
                break;
            case HIGH_PERMISSION_ID:
                qb.appendWhere("_id = " + uri.getPathSegments().get(1));
                // fall through to next case
            case HIGH_PERMISSIONS:
                qb.setTables("HighLevel");
                qb.setProjectionMap(sPermissionsProjectionMap);
                if (sortOrder == null || TextUtils.isEmpty(sortOrder)) {
                    orderBy = "_id ASC";
                } else {
                    orderBy = sortOrder;
                }
                break;
            // LEVEL has no id form, so only the caller's selection filters it.
            case LEVEL:
                qb.setTables("Level");
                qb.setProjectionMap(sLevelMap);
                if (sortOrder == null || TextUtils.isEmpty(sortOrder)) {
                    orderBy = "_id ASC";
                } else {
                    orderBy = sortOrder;
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Cursor c = null;
        // Any exception while opening or querying is logged and swallowed, so callers get a null
        // cursor instead of an exception.
        try {
            SQLiteDatabase db = mDBHelper.getReadableDatabase();
            c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
            // Ties the cursor to the requested URI so that notifyChange calls from the write
            // methods can reach its observers.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        } catch (SQLiteException e) {
            Log.e(TAG, e.toString());
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        // Unlike delete and insert, update also accepts the LEVEL URI.
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        int count = 0;
        String finalWhere = null;
        switch (sUriMatcher.match(uri)) {
            case MID_PERMISSIONS:
                count = db.update("MidLevel", values, where, whereArgs);
                break;
            case MID_PERMISSION_ID:
                // rowId is declared in this case and reused in HIGH_PERMISSION_ID, since all cases
                // share one switch scope.
                String rowId = uri.getPathSegments().get(1);
                finalWhere = "_id = " + rowId;
                if (where != null) {
                    finalWhere = finalWhere + " AND " + where;
                }
                count = db.update("MidLevel", values, finalWhere, whereArgs);
                break;
            case HIGH_PERMISSIONS:
                count = db.update("HighLevel", values, where, whereArgs);
                break;
            case HIGH_PERMISSION_ID:
                rowId = uri.getPathSegments().get(1);
                finalWhere = "_id = " + rowId;
                if (where != null) {
                    finalWhere = finalWhere + " AND " + where;
                }
                count = db.update("HighLevel", values, finalWhere, whereArgs);
                break;
            case LEVEL:
                // Level rows are updated with only the caller's where clause; a null clause
                // updates every row.
                count = db.update("Level", values, where, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Observers of the requested URI are notified even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public boolean onCreate() {
        // Only constructs the helper; SQLiteOpenHelper opens or creates the database on the first
        // get*Database call, so a failure there shows up in a CRUD method rather than here.
        mDBHelper = new PermissionDBHelper(getContext());
        return true;
    }

}
