/*
 * Holds the content authority, URI, MIME types and column names shared by the mode table and its
 * provider.
 */
package com.talletia.heartyservice.power;

import android.net.Uri;
import android.provider.BaseColumns;

public class Modes {
    public final static String AUTHORITY = "com.talletia.heartyservice.power.provider";

    public static class ModeColumns implements BaseColumns {
        /**
         * Collection URI; clients address the mode table through this authority and the path
         * segment mode.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://"
                + Modes.AUTHORITY + "/mode");

        /**
         * These values are the SQL column names DBHelper uses, so renaming one needs a schema
         * change there.
         */
        public static final String Name = "mode_name";
        public static final String BaseNet = "base_net";
        public static final String NetData = "net_data";
        public static final String Wifi = "wifi";
        public static final String GPS = "gps";
        public static final String BrightnessAutomatic = "brightness_auto";
        public static final String Brightness = "brightness";
        public static final String Timeout = "timeout";
        public static final String Feedback = "feedback";
        public static final String Bluetooth = "bluetooth";
        public static final String Sync = "sync";
        public static final String Rotate = "rotate";
        public static final String Intelligent = "intelligent";

        /**
         * Newest rows first, with _ID coming from BaseColumns.
         */
        public static final String DEFUALT_SORT_ORDER = _ID + " DESC";
        /**
         * The dir type is for a set of rows and the item type for a single row.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.zte.modes";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.zte.modes";

        /**
         * Private, so the class serves only as a holder of constants.
         */
        private ModeColumns() {
        }
    }
}
