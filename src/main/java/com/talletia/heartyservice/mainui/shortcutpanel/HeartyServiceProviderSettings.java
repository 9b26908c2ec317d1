/*
 * Defines the column names, item-type and icon-type codes, and content URIs for a favorites table
 * served by a content provider. The notify query parameter in each URI tells that provider whether
 * to send change notifications.
 */
package com.talletia.heartyservice.mainui.shortcutpanel;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Column names and content URIs for the favorites table under the com.talletia.heartyservice.settings
 * authority.
 */
public class HeartyServiceProviderSettings {
    /**
     * Columns shared by favorites rows, on top of the _id column that BaseColumns supplies.
     */
    interface BaseLauncherColumns extends BaseColumns {
        static final String TITLE = "title";

        static final String INTENT = "intent";

        static final String ITEM_TYPE = "itemType";

        static final String ICON_TYPE = "iconType";
        static final String ICON = "icon";
        static final String ICON_PACKAGE = "iconPackage";
        static final String ICON_RESOURCE = "iconResource";


        /**
         * Values stored in ITEM_TYPE; Favorites adds ITEM_TYPE_FOLDER = 2.
         */
        static final int ITEM_TYPE_APPLICATION = 0;

        static final int ITEM_TYPE_TDOMAIN_APPLICATION = 1;


        /**
         * Values stored in ICON_TYPE.
         */
        static final int ICON_TYPE_RESOURCE = 0;
        static final int ICON_TYPE_BITMAP = 1;
    }
    public static final class Favorites implements BaseLauncherColumns {
        public static final String CONTAINER = "container";
        public static final String SCREEN = "screen";
        public static final String INDEX = "itemIndex";
        static final String SPANX = "spanX";
        static final String SPANY = "spanY";
        public static final int CONTAINER_DESKTOP = -100;
        public static final int ITEM_TYPE_FOLDER = 2;

        /**
         * Use this URI for writes that should not trigger change notifications.
         */
        static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse(
        "content://com.talletia.heartyservice.settings/"
            + "favorites?notify=false");

        public static final Uri CONTENT_URI = Uri.parse(
        "content://com.talletia.heartyservice.settings/"
            + "favorites?notify=true");

        public static Uri getContentUri(long id, boolean notify) {
            return Uri.parse("content://com.talletia.heartyservice.settings/"
             + "favorites/" + id + "?" + "notify=" + notify);
        }
    }
}
