/*
 * Exposes the service's strategy settings through a content provider. A static UriMatcher turns
 * each path under one authority into a code, and delete, insert, query and update switch on that
 * code. Each case either runs the operation on a named table through the StratigyParser singleton
 * or forwards it to the userapps path of a second provider. Inserts and whitelist_new writes
 * notify observers of the URI the caller used, and most inserts also send a database-change
 * broadcast with a flag chosen per table. The per-package lookup builds its answer in memory: it
 * folds app-level and group-level values into one effective value per column, adds default rows
 * for packages the database lacks, and reorders each row to the caller's projection.
 */
package com.talletia.heartyservice.strategy;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;
import java.util.List;

public class SettingContentProvider extends ContentProvider {

    private static final String TAG = "SettingContentProvider";
    /**
     * Every path registered in the matcher and every public URI string below is built on this
     * authority, so changing it moves all of them together.
     */
    public static final String AUTHORITY = "com.talletia.heartyservice.speedup.provider";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/whitelist_lookup/*");
    /**
     * Base string for a lookup URI: a caller appends one package name, a comma-separated list or
     * an asterisk as the last segment, which query reads back with getLastPathSegment.
     */
    public static final String CONTENT_URI_QUERY = "content://" + AUTHORITY + "/whitelist_lookup/";
    public static final String CONTENT_URL_AUTO_LAUNCH_ACTION = "content://" + AUTHORITY + "/auto_launch_action/";
    public static final String CONTENT_URL_LOAD_FLAG = "content://" + AUTHORITY + "/load_flag/";

    /**
     * Names a caller may put in a projection for the whitelist lookup; query compares them by
     * exact string, so a misspelled name becomes a column that is null in every row.
     */
    public static final String COLUMN_PKG_NAME = "pkg_name";
    public static final String COLUMN_ALLOW_KILLED = "allow_killed";
    public static final String COLUMN_APP_TYPE_ID = "app_type_id";
    public static final String COLUMN_ALLOW_SELF_START = "allow_self_start";
    public static final String COLUMN_ALLOW_DEEP_SLEEP = "allow_deep_sleep";
    public static final String COLUMN_ALLOW_TIMING_WAKEUP = "allow_timing_wakeup";
    public static final String COLUMN_XHHX = "xhhx";
    public static final String COLUMN_ISFIND = "isfind";

    /** Every column of a whitelist lookup row, in the order the row is filled. */
    private static final String[] WHITELIST_COLUMNS = {COLUMN_PKG_NAME, COLUMN_ALLOW_KILLED,
            COLUMN_APP_TYPE_ID, COLUMN_ALLOW_SELF_START, COLUMN_ALLOW_DEEP_SLEEP,
            COLUMN_ALLOW_TIMING_WAKEUP, COLUMN_XHHX, COLUMN_ISFIND, "is_key_app"};

    /**
     * Codes the matcher returns for each registered path. A path with no case label in one of the
     * four data methods falls to that method's default branch.
     */
    private static final int WHITELIST_LOOKUP_ALL = 1;
    private static final int WHITELIST_LOOKUP_ITME_ = 2;
    private static final int URL_OTHER_KILL_TYPE = 3;
    private static final int URL_RESTORE_DEFAULT = 4;
    private static final int URL_AUTO_LAUNCH_ACTION = 5;
    private static final int URL_BLACK_SERVICE = 6;
    private static final int URL_LOAD_FLAG = 7;
    private static final int URL_SELF_START_STATUS = 8;
    private static final int URL_XHHX_STATUS = 9;
    private static final int URL_SYSTMAPP_SELFSTART_BLACKLIST = 10;
    private static final int URL_SYSTMAPP_XHHX_BLACKLIST = 11;
    private static final int URL_APP_INFO = 12;
    private static final int URL_TYPES_INFO = 13;
    private static final int URL_DEFAULT_WHITEAPPS = 14;
    private static final int WHITELIST_LOOKUP_NEW = 15;
    private static final int URL_APPINFO_MODIFY = 16;
    /**
     * Set in onCreate, which the platform runs before any query, so it is ready when query builds
     * default rows.
     */
    private PackageManager mPackageManager = null;

    /**
     * Built once in the static block. Starting from NO_MATCH makes an unregistered path return -1,
     * which every switch sends to its default branch.
     */
    private static final UriMatcher sUriMatcher;
    public static final String TABLE_NAME_APPINFO_MODIFY = "app_info_modify";

    public static final String TABLE_AUTO_LAUNCH_ACTION = "auto_launch_action";
    public static final String TABLE_TYPES_INFO = "types_info";
    public static final String CONTENT_URL_TYPES_INFO = "content://" + AUTHORITY + "/types_info/";
    public static final String TABLE_DEFAULT_WHITELIST = "default_whitelist";
    /**
     * Reads and writes on this path are passed to the userapps path of the separate user_strategy
     * provider instead of the local tables.
     */
    public static final String CONTENT_URI_WHITELIST_NEW = "content://" + AUTHORITY + "/whitelist_new/";
    public static final String TABLE_APP_INFO = "app_info";
    public static final String CONTENT_URL_APP_INFO = "content://" + AUTHORITY + "/app_info/";
    public static final String CONTENT_URI_APPINFO_MODIFY = "content://" + AUTHORITY + "/app_info_modify/";
    public static final String CONTENT_URL_DEFAULT_WHITEAPPS = "content://" + AUTHORITY + "/default_whitelist/";
    public static final String TABLE_LOAD_FLAG = "load_flag";
    public static final String CONTENT_URL_BLACK_SERVICE = "content://" + AUTHORITY + "/black_service/";
    public static final String TABLE_BLACK_SERVICE = "black_service";
    public static final String CONTENT_URI_RESTORE_DEFAULT = "content://" + AUTHORITY + "/restore_default/";
    public static final String CONTENT_URL_SYSTMAPP_SELFSTART_BLACKLIST = "content://" + AUTHORITY + "/systmapp_selfstart_blacklist/";
    public static final String CONTENT_URL_SYSTMAPP_XHHX_BLACKLIST = "content://" + AUTHORITY + "/systmapp_xhhx_blacklist/";
    public static final String CONTENT_URL_XHHX_STATUS = "content://" + AUTHORITY + "/xhhx_status/";
    public static final String CONTENT_URL_SELF_START_STATUS = "content://" + AUTHORITY + "/self_start_status/";
    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(AUTHORITY, "whitelist_lookup", WHITELIST_LOOKUP_ALL);
        // The asterisk matches one whole path segment of any text, so a comma-separated package
        // list still matches as long as it holds no slash.
        sUriMatcher.addURI(AUTHORITY, "whitelist_lookup/*", WHITELIST_LOOKUP_ITME_);
        sUriMatcher.addURI(AUTHORITY, "other_kill_type", URL_OTHER_KILL_TYPE);
        sUriMatcher.addURI(AUTHORITY, "restore_default", URL_RESTORE_DEFAULT);
        sUriMatcher.addURI(AUTHORITY, "auto_launch_action", URL_AUTO_LAUNCH_ACTION);
        sUriMatcher.addURI(AUTHORITY, "black_service", URL_BLACK_SERVICE);
        sUriMatcher.addURI(AUTHORITY, "load_flag", URL_LOAD_FLAG);
        sUriMatcher.addURI(AUTHORITY, "self_start_status", URL_SELF_START_STATUS);
        sUriMatcher.addURI(AUTHORITY, "xhhx_status", URL_XHHX_STATUS);
        sUriMatcher.addURI(AUTHORITY, "systmapp_selfstart_blacklist", URL_SYSTMAPP_SELFSTART_BLACKLIST);
        sUriMatcher.addURI(AUTHORITY, "systmapp_xhhx_blacklist", URL_SYSTMAPP_XHHX_BLACKLIST);
        sUriMatcher.addURI(AUTHORITY, "app_info", URL_APP_INFO);
        sUriMatcher.addURI(AUTHORITY, "types_info", URL_TYPES_INFO);
        sUriMatcher.addURI(AUTHORITY, "default_whitelist", URL_DEFAULT_WHITEAPPS);
        sUriMatcher.addURI(AUTHORITY, "whitelist_new/*", WHITELIST_LOOKUP_NEW);
        sUriMatcher.addURI(AUTHORITY, "app_info_modify", URL_APPINFO_MODIFY);

    }

    /**
     * Deletes through StratigyParser from the table the path names, or forwards to the
     * user_strategy provider for whitelist_new. The number of removed rows is not passed back, and
     * the method returns 0 in every case.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.d(TAG, "delete=" + uri.toString());
        switch (sUriMatcher.match(uri)) {
            // A per-package lookup path deletes from default_whitelist, the same table as the
            // default_whitelist path. The package segment of the URI is not read; only selection
            // and selectionArgs decide which rows go.
            case WHITELIST_LOOKUP_ITME_:
                StratigyParser.getInstance().delete(TABLE_DEFAULT_WHITELIST, selection, selectionArgs);
                break;

            case URL_APP_INFO:
                StratigyParser.getInstance().delete(TABLE_APP_INFO, selection, selectionArgs);
                break;

            case URL_TYPES_INFO:
                StratigyParser.getInstance().delete(TABLE_TYPES_INFO, selection, selectionArgs);
                break;

            case URL_DEFAULT_WHITEAPPS:
                StratigyParser.getInstance().delete(TABLE_DEFAULT_WHITELIST, selection, selectionArgs);
                break;

            case WHITELIST_LOOKUP_NEW: {
                Uri uNew = Uri.parse("content://com.talletia.heartyservice.user_strategy/userapps/");
                // Deletes in the other provider, then notifies observers of the caller's
                // whitelist_new URI, so observers registered there see the change even though the
                // rows live elsewhere.
                getContext().getContentResolver().delete(uNew, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                Log.d(TAG, "hqb delete WHITELIST_LOOKUP_NEW 222, notifyChange=" + uri + " and lookupUri=" + uNew);

                Log.d(TAG, "hqb delete WHITELIST_LOOKUP_NEW, newuri=" + uri);
            }
            break;

            default:
                // Registered paths with no delete case, such as restore_default or load_flag, land
                // here along with unknown ones, and nothing is deleted.
                Log.e(TAG, "insert, error type=" + sUriMatcher.match(uri));
                break;
        }
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Stores values in the table for the path and notifies observers of that URI. For the
     * table-backed paths other than default_whitelist it also sends a database-change broadcast.
     * No URI for the new row is built, so callers receive null in every case.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.d(TAG, "insert=" + uri.toString());

        switch (sUriMatcher.match(uri)) {
            case URL_AUTO_LAUNCH_ACTION:

                Log.d(TAG, "URL_AUTO_LAUNCH_ACTION, uri=" + uri);
                StratigyParser.getInstance().insert(TABLE_AUTO_LAUNCH_ACTION, values);
                getContext().getContentResolver().notifyChange(uri, null);
                // Each table sets its own flag position in the broadcast: auto_launch_action the
                // second, black_service the third and load_flag the fourth. app_info and
                // types_info share the fifth, with a final argument of 1.
                StratigyParser.getInstance().sendDBChangeBroadcast(false, true, false, false, false, 0);
                break;
            case URL_BLACK_SERVICE:
                StratigyParser.getInstance().insert(TABLE_BLACK_SERVICE, values);

                Log.d(TAG, "URL_BLACK_SERVICE, uri=" + uri);
                getContext().getContentResolver().notifyChange(uri, null);
                StratigyParser.getInstance().sendDBChangeBroadcast(false, false, true, false, false, 0);
                break;
            case URL_LOAD_FLAG:
                StratigyParser.getInstance().insert(TABLE_LOAD_FLAG, values);
                Log.d(TAG, "URL_LOAD_FLAG, uri=" + uri);
                getContext().getContentResolver().notifyChange(uri, null);
                StratigyParser.getInstance().sendDBChangeBroadcast(false, false, false, true, false, 0);
                break;
            case URL_APP_INFO:
                StratigyParser.getInstance().insert(TABLE_APP_INFO, values);
                Log.d(TAG, "URL_LOAD_FLAG, uri=" + uri);
                getContext().getContentResolver().notifyChange(uri, null);
                // app_info and types_info send identical broadcasts, so a receiver cannot tell
                // from the arguments alone which of the two changed.
                StratigyParser.getInstance().sendDBChangeBroadcast(false, false, false, false, true, 1);
                break;
            case URL_TYPES_INFO:
                StratigyParser.getInstance().insert(TABLE_TYPES_INFO, values);
                Log.d(TAG, "URL_LOAD_FLAG, uri=" + uri);
                getContext().getContentResolver().notifyChange(uri, null);
                StratigyParser.getInstance().sendDBChangeBroadcast(false, false, false, false, true, 1);
                break;
            case WHITELIST_LOOKUP_NEW: {
                values.getAsString("pkg_name");

                Uri uNew = Uri.parse("content://com.talletia.heartyservice.user_strategy/userapps/");
                // Values go unchanged to the user_strategy provider; the notification again goes
                // to the caller's whitelist_new URI, not to the forwarded one.
                getContext().getContentResolver().insert(uNew, values);
                getContext().getContentResolver().notifyChange(uri, null);
                Log.d(TAG, "hqb WHITELIST_LOOKUP_NEW 222, notifyChange=" + uri + " and lookupUri=" + uNew);
                Log.d(TAG, "hqb WHITELIST_LOOKUP_NEW, newuri=" + uri);
            }
            break;


            case WHITELIST_LOOKUP_ITME_: {

                values.getAsString("pkg_name");
                // The package segment of the lookup URI plays no part here; the row stored in
                // default_whitelist is whatever values holds.
                StratigyParser.getInstance().insert(TABLE_DEFAULT_WHITELIST, values);
                getContext().getContentResolver().notifyChange(uri, null);
                Log.d(TAG, "hqb WHITELIST_LOOKUP_ITME_222, notifyChange=" + uri);

                Log.d(TAG, "hqb WHITELIST_LOOKUP_ITME_, newuri=" + uri);
            }
            break;

            default:
                // Paths with no insert case, among them whitelist_lookup without a segment and
                // restore_default, are logged and ignored.
                Log.e(TAG, "insert, error type=" + sUriMatcher.match(uri));
                break;
        }

        return null;
    }

    @Override
    public boolean onCreate() {
        // Cached for query, which uses it to tell installed packages from unknown ones when it
        // builds default rows.
        mPackageManager = getContext().getPackageManager();

        return true;
    }

    /**
     * Returns one of four kinds of cursor. Table paths get a StratigyParser cursor, per-package
     * lookups get a MatrixCursor built in memory, the four status paths get a raw SQL result, and
     * whitelist_new gets the other provider's cursor. Any other path, and a status path given too
     * few selectionArgs, returns null. sortOrder is not passed on in any case.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        // count sizes every row array: one slot per projected name, or 9 for the full
        // WHITELIST_COLUMNS set when projection is null.
        int count = 9;
        Log.d(TAG, " 1 query=" + uri.toString());
        if (null == projection) {
            count = 9;
        } else {
            count = projection.length;
        }
        switch (sUriMatcher.match(uri)) {
            case WHITELIST_LOOKUP_ALL: {

            }
            break;

            case URL_AUTO_LAUNCH_ACTION: {
                cursor = StratigyParser.getInstance().query(TABLE_AUTO_LAUNCH_ACTION, projection, selection, selectionArgs);

            }
            break;

            case URL_BLACK_SERVICE: {
                cursor = StratigyParser.getInstance().query(TABLE_BLACK_SERVICE, projection, selection, selectionArgs);
            }
            break;

            case URL_LOAD_FLAG: {

                cursor = StratigyParser.getInstance().query(TABLE_LOAD_FLAG, projection, selection, selectionArgs);
            }
            break;
            case WHITELIST_LOOKUP_ITME_: {

                // search_Column stays empty when projection is null. Every column check below
                // tests for a null projection first, so the empty list is never consulted in that
                // case.
                ArrayList<String> search_Column = new ArrayList<String>();

                MatrixCursor whitelistCursor = null;
                if (null == projection) {
                    // The static array is cloned so the cursor is never handed the shared column
                    // list itself.
                    whitelistCursor = new MatrixCursor(WHITELIST_COLUMNS.clone());

                } else {
                    // With a projection, the cursor's columns are exactly the caller's names in
                    // the caller's order, including any name outside WHITELIST_COLUMNS.
                    whitelistCursor = new MatrixCursor(projection);

                    for (String item : projection) {
                        search_Column.add(item);
                    }

                }

                // getLastPathSegment returns the decoded segment, so the package list may also
                // arrive percent-encoded.
                String packagename = uri.getLastPathSegment();
                Log.d(TAG, " 2 packagename=" + packagename);
                String pkglist = "";
                List<String> pkgArray = new ArrayList<String>();
                // A comma list is split, the service's own package is dropped, and each remaining
                // name is quoted by sqlEscapeString and joined; for example a.b,c'd gives
                // 'a.b','c''d'. pkgArray keeps the raw names so that packages missing from the
                // database can be found afterwards.
                if (packagename.contains(",")) {
                    String[] pkgs = packagename.split(",");
                    for (String p : pkgs) {
                        if (!TextUtils.equals(p, HeartyServiceApp.getDefault().getPackageName())) {
                            if (pkglist.length() > 0) {
                                pkglist = pkglist + ",";
                            }
                            pkglist = pkglist + DatabaseUtils.sqlEscapeString(p);
                            pkgArray.add(p);
                        }
                    }
                } else if (packagename.contains("*")) {

                    // An asterisk passes a bare * to getPackageState and leaves pkgArray empty, so
                    // no default rows are added in this case.
                    pkglist = "*";
                } else {

                	// A single name is quoted the same way but is not compared with the service's
                	// own package, so that package is dropped only from comma lists.
                	pkglist = DatabaseUtils.sqlEscapeString(packagename);
                	pkgArray.add(packagename);
                }

                // Each row from getPackageState holds separate app_ and group_ values per setting.
                // The loop below folds each pair into one effective value, taking the group value
                // only when the app value is -1.
                cursor = StratigyParser.getInstance().getPackageState(pkglist);
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            // Columns are read by name, so the order in which getPackageState
                            // returns them does not matter here.
                            String pkg_name = cursor.getString(cursor.getColumnIndex("pkg_name"));
                            int is_key_app = cursor.getInt(cursor.getColumnIndex("is_key_app"));
                            int app_type_id = cursor.getInt(cursor.getColumnIndex("app_type_id"));
                            int app_allow_killed = cursor.getInt(cursor.getColumnIndex("app_allow_killed"));
                            int group_allow_killed = cursor.getInt(cursor.getColumnIndex("group_allow_killed"));
                            int app_allow_self_start = cursor.getInt(cursor.getColumnIndex("app_allow_self_start"));
                            int group_allow_self_start = cursor.getInt(cursor.getColumnIndex("group_allow_self_start"));
                            int app_allow_deep_sleep = cursor.getInt(cursor.getColumnIndex("app_allow_deep_sleep"));
                            int group_allow_deep_sleep = cursor.getInt(cursor.getColumnIndex("group_allow_deep_sleep"));
                            int app_allow_timing_wakeup = cursor.getInt(cursor.getColumnIndex("app_allow_timing_wakeup"));
                            int group_allow_timing_wakeup = cursor.getInt(cursor.getColumnIndex("group_allow_timing_wakeup"));
                            int app_xhhx = cursor.getInt(cursor.getColumnIndex("app_xhhx"));
                            int group_xhhx = cursor.getInt(cursor.getColumnIndex("group_xhhx"));

                            Log.d(TAG, " 3 query,WHITELIST_LOOKUP_ITME_, pkg_name=" + pkg_name
                                      + ",is_key_app=" + is_key_app
                                      + ",app_type_id=" + app_type_id
                                      + ",app_allow_killed=" + app_allow_killed
                                      + ",group_allow_killed=" + group_allow_killed
                                      + ",app_allow_self_start=" + app_allow_self_start
                                      + ",group_allow_deep_sleep=" + group_allow_deep_sleep
                                      + ",app_allow_timing_wakeup=" + app_allow_timing_wakeup
                                      + ",app_xhhx=" + app_xhhx
                                      + ",group_xhhx=" + group_xhhx
                            );

                            // i advances only for requested columns, so contactArray holds the
                            // chosen values packed at the front in WHITELIST_COLUMNS order.
                            // toProjectionOrder later moves them to the caller's positions.
                            int i = 0;
                            Object[] contactArray = new Object[count];

                            if ((null == projection) || search_Column.contains(COLUMN_PKG_NAME)) {

                                contactArray[i++] = pkg_name;
                            }

                            if ((null == projection) || search_Column.contains(COLUMN_ALLOW_KILLED)) {
                                // allow_killed keeps any app value of 0 or more. For -1 it takes a
                                // group value of 0 or more, and otherwise otherGroupType[0].
                                // Example: app -1 with group 2 gives 2; app -1 with group -1, or
                                // app -2, gives otherGroupType[0].
                                if (app_allow_killed >= 0) {
                                    contactArray[i++] = app_allow_killed;
                                } else if (-1 == app_allow_killed && group_allow_killed > -1) {
                                    contactArray[i++] = group_allow_killed;
                                } else {

                                    contactArray[i++] = StratigyParser.getInstance().otherGroupType[0];
                                }
                            }

                            if ((null == projection) || search_Column.contains(COLUMN_APP_TYPE_ID)) {

                                contactArray[i++] = app_type_id;
                            }
                            if ((null == projection) || search_Column.contains(COLUMN_ALLOW_SELF_START)) {

                                // Only values of 1 or more pass through here. An app value of 0
                                // falls to the final else and still yields 0, and app -1 with a
                                // group value of 0 or below also gives 0, never an otherGroupType
                                // entry. Example: app -1 with group 3 gives 3.
                                if (app_allow_self_start >= 1) {
                                    contactArray[i++] = app_allow_self_start;
                                } else if (-1 == app_allow_self_start && group_allow_self_start >= 1) {
                                    contactArray[i++] = group_allow_self_start;
                                } else {

                                    contactArray[i++] = 0;
                                }
                            }
                            if ((null == projection) || search_Column.contains(COLUMN_ALLOW_DEEP_SLEEP)) {
                                // Deep sleep is reduced to 0 or 1. It is 1 only when the app value
                                // is 1, or when the app value is -1 and the group value is 1; an
                                // app value of 2 gives 0.
                                if (app_allow_deep_sleep == 1 || (-1 == app_allow_deep_sleep && group_allow_deep_sleep == 1)) {
                                    contactArray[i++] = 1;
                                } else {
                                    contactArray[i++] = 0;
                                }
                            }
                            if ((null == projection) || search_Column.contains(COLUMN_ALLOW_TIMING_WAKEUP)) {
                                // Same 0-or-1 rule as deep sleep, applied to the timing wakeup
                                // pair.
                                if (app_allow_timing_wakeup == 1 || (-1 == app_allow_timing_wakeup && group_allow_timing_wakeup == 1)) {
                                    contactArray[i++] = 1;
                                } else {
                                    contactArray[i++] = 0;
                                }
                            }
                            if ((null == projection) || search_Column.contains(COLUMN_XHHX)) {

                                // Same rule as allow_self_start: an app value of 1 or more passes
                                // unchanged, so app 2 gives 2, and the group value is used only
                                // for app -1.
                                if (app_xhhx >= 1) {
                                    contactArray[i++] = app_xhhx;
                                } else if (-1 == app_xhhx && group_xhhx >= 1) {
                                    contactArray[i++] = group_xhhx;
                                } else {

                                    contactArray[i++] = 0;

                                }
                            }
                            if ((null == projection) || search_Column.contains(COLUMN_ISFIND)) {

                                // isfind is 1 for each row that came from the database and 0 for
                                // the default rows added below, which lets a caller tell the two
                                // apart.
                                contactArray[i++] = 1;
                            }

                            if ((null == projection) || search_Column.contains("is_key_app")) {
                                contactArray[i++] = is_key_app;
                            }


                            whitelistCursor.addRow(toProjectionOrder(contactArray, projection));
                            // remove drops the first entry equal to this name. A name the database
                            // returns that the caller never listed, as with *, leaves pkgArray
                            // unchanged.
                            pkgArray.remove(pkg_name);
                            Log.d(TAG, " 4 addRow 1 ,packagename=" + pkg_name +",pkgArray.size="+pkgArray.size());


                        }
                        // packages missing from the strategy database get the other-group defaults
                        if (pkgArray.size() > 0) {
                            // Each leftover name gets a row with otherGroupType entries 0 to 4 as
                            // its settings in column order, app_type_id 255 and isfind 0.
                            for (String p : pkgArray) {
                                try {
                                    // getApplicationInfo throws for a package that is not
                                    // installed, which sends that name to the catch branch before
                                    // the system-app check.
                                    mPackageManager.getApplicationInfo(p, 0);
                                    boolean isSystemApp = InstalledPackages.isSystemPkg(p);
                                    Log.d(TAG, " 5 pkg=" + p + ", isSystemApp=" + isSystemApp);
                                    // Installed system packages are marked with is_key_app 2.
                                    // Installed non-system packages and uninstalled names both get
                                    // 0, and their rows are otherwise the same.
                                    if (isSystemApp) {
                                        int index = 0;
                                        // Default rows are packed with the same column checks as
                                        // database rows so that toProjectionOrder can place them
                                        // the same way.
                                        Object[] contactArray = new Object[count];

                                        if ((null == projection) || search_Column.contains(COLUMN_PKG_NAME)) {

                                            contactArray[index++] = p;
                                        }
                                        if ((null == projection) || search_Column.contains(COLUMN_ALLOW_KILLED)) {

                                            contactArray[index++] = StratigyParser.getInstance().otherGroupType[0];
                                        }
                                        if ((null == projection) || search_Column.contains(COLUMN_APP_TYPE_ID)) {
                                            contactArray[index++] = 255;
                                        }
                                        if ((null == projection) || search_Column.contains(COLUMN_ALLOW_SELF_START)) {

                                            contactArray[index++] = StratigyParser.getInstance().otherGroupType[1];
                                        }
                                        if ((null == projection) || search_Column.contains(COLUMN_ALLOW_DEEP_SLEEP)) {

                                            contactArray[index++] = StratigyParser.getInstance().otherGroupType[2];
                                        }
                                        if ((null == projection) || search_Column.contains(COLUMN_ALLOW_TIMING_WAKEUP)) {

                                            contactArray[index++] = StratigyParser.getInstance().otherGroupType[3];
                                        }
                                        if ((null == projection) || search_Column.contains(COLUMN_XHHX)) {

                                            contactArray[index++] = StratigyParser.getInstance().otherGroupType[4];
                                        }
                                        if ((null == projection) || search_Column.contains(COLUMN_ISFIND)) {

                                            contactArray[index++] = 0;
                                        }

                                        if ((null == projection) || search_Column.contains("is_key_app")) {

                                            contactArray[index++] = 2;
                                        }
                                        Log.d(TAG, " 6 addRow 22 ,packagename=" + p);

                                        whitelistCursor.addRow(toProjectionOrder(contactArray, projection));

                                    } else {

                                        int index = 0;
                                        Object[] contactArray = new Object[count];

                                        if ((null == projection) || search_Column.contains(COLUMN_PKG_NAME)) {

                                            contactArray[index++] = p;
                                        }
                                        if ((null == projection) || search_Column.contains(COLUMN_ALLOW_KILLED)) {

                                            contactArray[index++] = StratigyParser.getInstance().otherGroupType[0];
                                        }
                                        if ((null == projection) || search_Column.contains(COLUMN_APP_TYPE_ID)) {
                                            contactArray[index++] = 255;
                                        }
                                        if ((null == projection) || search_Column.contains(COLUMN_ALLOW_SELF_START)) {

                                            contactArray[index++] = StratigyParser.getInstance().otherGroupType[1];
                                        }
                                        if ((null == projection) || search_Column.contains(COLUMN_ALLOW_DEEP_SLEEP)) {

                                            contactArray[index++] = StratigyParser.getInstance().otherGroupType[2];
                                        }
                                        if ((null == projection) || search_Column.contains(COLUMN_ALLOW_TIMING_WAKEUP)) {

                                            contactArray[index++] = StratigyParser.getInstance().otherGroupType[3];
                                        }
                                        if ((null == projection) || search_Column.contains(COLUMN_XHHX)) {

                                            contactArray[index++] = StratigyParser.getInstance().otherGroupType[4];
                                        }
                                        if ((null == projection) || search_Column.contains(COLUMN_ISFIND)) {

                                            contactArray[index++] = 0;
                                        }
                                        if ((null == projection) || search_Column.contains("is_key_app")) {

                                            contactArray[index++] = 0;
                                        }

                                        Log.d(TAG, " 7 addRow 33 ,packagename=" + p);
                                        whitelistCursor.addRow(toProjectionOrder(contactArray, projection));
                                    }

                                } catch (Exception e) {

                                    // Reached for names the package manager does not know and for
                                    // any other exception inside the try. The row built here
                                    // matches the one for an installed non-system package.
                                    int index = 0;
                                    Object[] contactArray = new Object[count];

                                    if ((null == projection) || search_Column.contains(COLUMN_PKG_NAME)) {

                                        contactArray[index++] = p;
                                    }
                                    if ((null == projection) || search_Column.contains(COLUMN_ALLOW_KILLED)) {

                                        contactArray[index++] = StratigyParser.getInstance().otherGroupType[0];
                                    }
                                    if ((null == projection) || search_Column.contains(COLUMN_APP_TYPE_ID)) {
                                        contactArray[index++] = 255;
                                    }
                                    if ((null == projection) || search_Column.contains(COLUMN_ALLOW_SELF_START)) {

                                        contactArray[index++] = StratigyParser.getInstance().otherGroupType[1];
                                    }
                                    if ((null == projection) || search_Column.contains(COLUMN_ALLOW_DEEP_SLEEP)) {

                                        contactArray[index++] = StratigyParser.getInstance().otherGroupType[2];
                                    }
                                    if ((null == projection) || search_Column.contains(COLUMN_ALLOW_TIMING_WAKEUP)) {

                                        contactArray[index++] = StratigyParser.getInstance().otherGroupType[3];
                                    }
                                    if ((null == projection) || search_Column.contains(COLUMN_XHHX)) {

                                        contactArray[index++] = StratigyParser.getInstance().otherGroupType[4];
                                    }
                                    if ((null == projection) || search_Column.contains(COLUMN_ISFIND)) {

                                        contactArray[index++] = 0;
                                    }
                                    if ((null == projection) || search_Column.contains("is_key_app")) {

                                        contactArray[index++] = 0;
                                    }
                                    Log.d(TAG, " 8 addRow 44 ,packagename=" + p);

                                    whitelistCursor.addRow(toProjectionOrder(contactArray, projection));

                                }


                            }

                        }
                    } catch (Exception e) {
                        // Errors while reading the database cursor are logged rather than thrown,
                        // so the caller still gets the rows added before the failure.
                        Log.e(TAG, " 9 query error=" + e.toString());

                    } finally {
                        // The database cursor can be closed here because its values have already
                        // been copied into whitelistCursor, which is what the caller receives.
                        cursor.close();
                    }

                }
                if (whitelistCursor == null) {
                    Log.d(TAG, " 10 cursor11.size= null");
                } else {
                    Log.d(TAG, " 11 cursor22.size=" + whitelistCursor.getCount());
                }

                // If getPackageState returned null, this is an empty cursor with the requested
                // columns rather than null.
                cursor = whitelistCursor;

            }
            break;

            case URL_XHHX_STATUS:

                Log.d(TAG, " 13 URL_XHHX_STATUS ");
                // selectionArgs[0] is the status value and selectionArgs[1] a comma-separated list
                // of package names to exclude. With fewer than two args the query is not run and
                // null is returned.
                if (null != selectionArgs && selectionArgs.length >= 2) {
                    // A package matches when its own xhhx equals the value, or when its own xhhx
                    // is -1 and its type's xhhx equals the value. Example: args 1 and a.b,c.d
                    // produce app_info.xhhx = 1 and pkg_name not in ('a.b','c.d').
                    cursor = StratigyParser.getInstance()
                              .query_status(String.format("SELECT  DISTINCT  app_info._id, app_info.pkg_name FROM app_info,types_info WHERE ( app_info.xhhx = %s  OR ((app_info.xhhx = -1 ) AND ( app_info.app_type_id = types_info.app_type_id ) AND ( types_info.xhhx= %s) ) ) AND app_info.pkg_name not in (%s)", sqlLiteral(selectionArgs[0]), sqlLiteral(selectionArgs[0]), sqlLiteralList(selectionArgs[1]))
                              );
                }

                break;

            case URL_SELF_START_STATUS: {
                Log.d(TAG, " 12 URL_SELF_START_STATUS ");
                if (null != selectionArgs && selectionArgs.length >= 2) {
                    // Same rule as the xhhx status query, applied to allow_self_start, but only
                    // pkg_name is returned, without _id.
                    cursor = StratigyParser.getInstance()
                              .query_status(String.format("SELECT  DISTINCT app_info.pkg_name FROM app_info,types_info WHERE  ( app_info.allow_self_start = %s  OR ((app_info.allow_self_start = -1 ) AND ( app_info.app_type_id = types_info.app_type_id ) AND ( types_info.allow_self_start= %s) )  ) AND app_info.pkg_name not in (%s)", sqlLiteral(selectionArgs[0]), sqlLiteral(selectionArgs[0]), sqlLiteralList(selectionArgs[1]))
                              );
                }
            }
            break;


            case URL_SYSTMAPP_SELFSTART_BLACKLIST: {

                Log.d(TAG, " 14 URL_SYSTMAPP_SELFSTART_BLACKLIST ");
                // Here selectionArgs[0] is the list of packages to test. A listed package
                // qualifies when its effective allow_self_start is 0 or 1, whether set on the
                // package itself or taken from its type because its own value is -1.
                if (null != selectionArgs && selectionArgs.length >= 1) {
                    cursor = StratigyParser.getInstance()
                              .query_status(String.format("SELECT  DISTINCT app_info.pkg_name FROM app_info,types_info WHERE  (app_info.allow_self_start in ('0','1') OR   ((app_info.allow_self_start = -1 ) AND ( app_info.app_type_id = types_info.app_type_id ) AND ( types_info.allow_self_start in ('0','1')) ) ) AND  app_info.pkg_name in (%s)", sqlLiteralList(selectionArgs[0]))
                              );
                }

            }

            break;

            case URL_SYSTMAPP_XHHX_BLACKLIST: //Systmapp_xhhx_blacklist
            {

                Log.d(TAG, " 15 URL_SYSTMAPP_XHHX_BLACKLIST ");
                if (null != selectionArgs && selectionArgs.length >= 1) {
                    // Same test as the self-start blacklist, on the effective xhhx value of the
                    // listed packages.
                    cursor = StratigyParser.getInstance()
                              .query_status(String.format("SELECT  DISTINCT app_info.pkg_name FROM app_info,types_info WHERE  (app_info.xhhx in ('0','1') OR  ((  app_info.xhhx = -1 ) AND ( app_info.app_type_id = types_info.app_type_id ) AND ( types_info.xhhx in ('0','1')) ) ) AND  app_info.pkg_name in (%s)", sqlLiteralList(selectionArgs[0]))
                              );
                }

            }

            break;

            case URL_APP_INFO:
                Log.d(TAG, " 17 URL_APP_INFO selection=" + selection);
                // Table reads pass projection, selection and selectionArgs to StratigyParser
                // unchanged.
                cursor = StratigyParser.getInstance().query(TABLE_APP_INFO, projection, selection, selectionArgs);
                break;

            case URL_DEFAULT_WHITEAPPS:  // 默认白名单
                cursor = StratigyParser.getInstance().query(TABLE_DEFAULT_WHITELIST, projection, selection, selectionArgs);
                break;

            case WHITELIST_LOOKUP_NEW: {
                String packagename = uri.getLastPathSegment();
                Log.d(TAG, " 16 WHITELIST_LOOKUP_NEW,packagename=" + packagename);

                Uri uNew = Uri.parse("content://com.talletia.heartyservice.user_strategy/userapps/");

                String pkglist = "";
                // Parsing mirrors the per-package lookup without the asterisk case, so a lone * is
                // quoted and searched as a literal name.
                if (packagename.contains(",")) {
                    String[] pkgs = packagename.split(",");
                    for (String p : pkgs) {
                        if (!TextUtils.equals(p, HeartyServiceApp.getDefault().getPackageName())) {
                            if (pkglist.length() > 0) {
                                pkglist = pkglist + ",";
                            }
                            pkglist = pkglist + DatabaseUtils.sqlEscapeString(p);

                        }
                    }
                } else {
                    pkglist = DatabaseUtils.sqlEscapeString(packagename);
                }

                // The caller's selection and selectionArgs are replaced by this pkg_name filter;
                // for example a.b,c.d gives pkg_name in ('a.b','c.d').
                String newSelection = String.format("pkg_name in (%s)", pkglist);
                cursor = getContext().getContentResolver().query(uNew,
                          projection, newSelection, null, null);

            }
            break;

            case URL_APPINFO_MODIFY:
                Log.d(TAG, " 18 URL_APPINFO_MODIFY selection=" + selection);
                // Passes the caller's arguments straight through to the app_info_modify table.
                cursor = StratigyParser.getInstance().query(TABLE_NAME_APPINFO_MODIFY, projection, selection, selectionArgs);
                break;

            default:
                break;
        }
        return cursor;
    }

    /**
     * Routes updates by path in the same way as delete, and returns 0 in every case whatever was
     * changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Log.d(TAG, "update=" + uri.toString());
        switch (sUriMatcher.match(uri)) {
            case WHITELIST_LOOKUP_ITME_:
                // Updates default_whitelist by selection alone. Unlike the insert for this path,
                // no change notification is sent.
                StratigyParser.getInstance().update(TABLE_DEFAULT_WHITELIST, values, selection, selectionArgs);
                break;

            case URL_RESTORE_DEFAULT:
                // restore_default ignores values and selection and runs two StratigyParser resets:
                // first the user whitelist, then resetAllDefault with 1.
                StratigyParser.getInstance().resetUserWhiteList();
                StratigyParser.getInstance().resetAllDefault(1);
                break;
            case WHITELIST_LOOKUP_NEW:
                Uri uNew = Uri.parse("content://com.talletia.heartyservice.user_strategy/userapps/");
                // Forwards the update to the user_strategy provider, then notifies observers of
                // the caller's whitelist_new URI.
                getContext().getContentResolver().update(uNew,
                          values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                Log.d(TAG, "hqb update WHITELIST_LOOKUP_NEW 222, notifyChange=" + uri + " and lookupUri=" + uNew);

                Log.d(TAG, "hqb update WHITELIST_LOOKUP_NEW, newuri=" + uri);
                break;
            default:
                break;
        }

        return 0;
    }

    /**
     * Maps a row packed in WHITELIST_COLUMNS order onto the caller's projection. j walks the
     * packed values and moves on only when the current canonical column was requested. Example:
     * projection {xhhx, pkg_name} packs [pkg, x]; pkg_name lands in slot 1 and xhhx in slot 0,
     * giving [x, pkg]. A name listed twice gets the same value in both slots, and unknown names
     * stay null.
     */
    private static Object[] toProjectionOrder(Object[] row, String[] projection) {
        // A null projection means the row already holds every column in canonical order.
        if (projection == null) {
            return row;
        }
        Object[] ordered = new Object[projection.length];
        int j = 0;
        for (String column : WHITELIST_COLUMNS) {
            boolean found = false;
            for (int k = 0; k < projection.length; k++) {
                if (column.equals(projection[k])) {
                    ordered[k] = row[j];
                    found = true;
                }
            }
            if (found) {
                j++;
            }
        }
        return ordered;
    }

    /**
     * Turns one caller string into a SQL literal for the raw status queries. Null becomes NULL;
     * otherwise spaces are trimmed, one pair of enclosing single quotes is removed with doubled
     * quotes undone, and the text becomes a bare integer if Long.parseLong accepts it, else a
     * sqlEscapeString literal. Examples: 5 with spaces gives 5, quoted -1 gives -1, abc gives
     * 'abc'. A number too large for a long fails parsing and comes out quoted.
     */
    private static String sqlLiteral(String value) {
        if (value == null) {
            return "NULL";
        }
        String v = value.trim();
        // Requiring at least two characters keeps a lone quote from counting as both the opening
        // and the closing quote, which would make substring fail.
        if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
            v = v.substring(1, v.length() - 1).replace("''", "'");
        }
        try {
            return String.valueOf(Long.parseLong(v));
        } catch (NumberFormatException e) {
            return DatabaseUtils.sqlEscapeString(v);
        }
    }

    /**
     * Splits on commas, skips blank items and joins each item's sqlLiteral with commas; for
     * example a.b, ,7 gives 'a.b',7, and a null list becomes NULL.
     */
    private static String sqlLiteralList(String values) {
        if (values == null) {
            return "NULL";
        }
        StringBuilder sb = new StringBuilder();
        for (String item : values.split(",")) {
            if (item.trim().length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(sqlLiteral(item));
        }
        return sb.toString();
    }

}
