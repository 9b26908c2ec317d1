/*
 * Holds the constants for a permission content provider: its authority, MIME types and column
 * names, plus three nested holder classes that each give a table name, content URIs and a default
 * sort order. Nothing here is instantiated. The per-permission column names sit on the outer
 * class, while Level declares its own level column.
 */
package com.talletia.heartyservice.permission;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Implementing BaseColumns brings in the _ID and _COUNT names, which the "_id ASC" sort orders
 * below refer to.
 */
public class PermissionDB implements BaseColumns {

    public static final String AUTHORITY = "com.talletia.heartyservice.permission.provider";
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.zte.heartyservice.permisson";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.zte.heartyservice.permission";
    /**
     * Each COLUMN_ value is the literal column name used in queries, so changing a value renames
     * the column callers read and write, not just the Java identifier.
     */
    public static final String COLUMN_PKGNAME = "name";
    public static final String COLUMN_CLOCATION = "access_coarse_location";
    public static final String COLUMN_FLOCATION = "access_fine_location";
    public static final String COLUMN_CALLPHONE = "call_phone";
    public static final String COLUMN_INTERNET = "access_internet";
    public static final String COLUMN_CHANGENET = "change_net_state";
    public static final String COLUMN_CHANGEWIFI = "change_wifi_state";
    public static final String COLUMN_BLUETOOTH = "bluetooth";
    public static final String COLUMN_CAMERA = "camera";
    public static final String COLUMN_RCALLLOG = "read_calllog";
    public static final String COLUMN_WCALLLOG = "write_calllog";
    public static final String COLUMN_RCONTACT = "read_contacts";
    public static final String COLUMN_WCONTACT = "write_contacts";
    public static final String COLUMN_BODYSENSORS = "body_sensors";
    public static final String COLUMN_RCALENDAR = "read_calendar";
    public static final String COLUMN_WCALENDAR = "write_calendar";
    public static final String COLUMN_RPHONESTATE = "read_phone_state";
    public static final String COLUMN_RSMS = "read_sms";
    public static final String COLUMN_WSMS = "write_sms";
    public static final String COLUMN_RESMS = "receive_sms";
    public static final String COLUMN_RECORD = "record_audio";
    public static final String COLUMN_REEXSTORAGE = "read_exstorage";
    public static final String COLUMN_WREXSTORAGE = "write_exstorage";
    public static final String COLUMN_REMMS = "receive_mms";
    public static final String COLUMN_REWAP = "receive_wap_push";
    public static final String COLUMN_SENDSMS = "send_sms";
    public static final String COLUMN_SENDMMS = "send_mms";

    /**
     * The private constructors here and in each nested class keep these constant holders from
     * being instantiated.
     */
    private PermissionDB() {
    }

    public static final class MidLevel {

        public static final String TABLE_NAME = "MidLevel";
        private static final String SCHEME = "content://";
        private static final String PATH_PERMISSIONS = "/mid_permissions";
        private static final String PATH_PERMISSION_ID = "/mid_permissions/";
        /**
         * For an item URI such as .../mid_permissions/5, getPathSegments() gives [mid_permissions,
         * 5], so the row id sits at index 1.
         */
        public static final int PERMISSION_ID_PATH_POSITION = 1;
        public static final Uri CONTENT_URI =
                Uri.parse(SCHEME + PermissionDB.AUTHORITY + PATH_PERMISSIONS);
        /**
         * Ends in a slash so that appending an id string yields an item URI such as
         * .../mid_permissions/5.
         */
        public static final Uri CONTENT_ID_URI_BASE =
                Uri.parse(SCHEME + PermissionDB.AUTHORITY + PATH_PERMISSION_ID);
        public static final String DEFAULT_SORT_ORDER = "_id ASC";

        private MidLevel(){
        }
    }

    /**
     * Same layout as MidLevel but with the high_permissions path, so its id also sits at path
     * index 1.
     */
    public static final class HighLevel {

        public static final String TABLE_NAME = "HighLevel";
        private static final String SCHEME = "content://";
        private static final String PATH_PERMISSIONS = "/high_permissions";
        private static final String PATH_PERMISSION_ID = "/high_permissions/";
        public static final int PERMISSION_ID_PATH_POSITION = 1;
        public static final Uri CONTENT_URI =
                Uri.parse(SCHEME + PermissionDB.AUTHORITY + PATH_PERMISSIONS);
        public static final Uri CONTENT_ID_URI_BASE =
                Uri.parse(SCHEME + PermissionDB.AUTHORITY + PATH_PERMISSION_ID);
        public static final String DEFAULT_SORT_ORDER = "_id ASC";

        private HighLevel(){
        }
    }

    /**
     * Unlike the other two tables, Level defines only a collection URI and its own CONTENT_TYPE,
     * plus a single level column alongside the BaseColumns ones.
     */
    public static final class Level implements BaseColumns {

        public static final String TABLE_NAME = "Level";
        public static final String COLUMN_LEVEL = "level";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.zte.heartyservice.permisson.level";
        private static final String SCHEME = "content://";
        private static final String PATH_PERMISSIONS = "/level";
        public static final int PERMISSION_ID_PATH_POSITION = 1;
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + PermissionDB.AUTHORITY + PATH_PERMISSIONS);
        public static final String DEFAULT_SORT_ORDER = "_id ASC";

        private Level() {
        }
    }

}
