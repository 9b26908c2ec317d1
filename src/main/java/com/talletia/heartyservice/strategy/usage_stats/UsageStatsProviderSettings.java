/*
 * Defines the column names and content URIs for a provider table of per-package usage records,
 * plus bit flags marking which per-app permission columns a user changed. getModifyColumns turns a
 * flag mask into the matching column names, in a fixed order.
 */
package com.talletia.heartyservice.strategy.usage_stats;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

public class UsageStatsProviderSettings {

    /**
     * Column names shared by the table; BaseColumns adds _ID and _COUNT. UsageStatsUtils writes
     * these same names as literal strings, so renaming one here means changing it there too.
     */
    private interface BaseLauncherColumns extends BaseColumns {
        public static final String PKG_NAME = "pkg_name";
        public static final String APP_NAME = "appname";
        public static final String CLICK_TIME = "click_time";
        public static final String FOREGROUND_TIME = "foreground_time";
    }

    public static final class UserStrategy implements
            BaseLauncherColumns {
        /**
         * Single-bit flags, one for each entry of COLUMNS and in the same order, so several can be
         * OR-ed into one mask.
         */
        public static final int ALLOW_SELF_START_FLAG = 1;
        public static final int ALLOW_KILLED_FLAG = 2;
        public static final int ALLOW_DEEP_SLEEP_FLAG = 4;
        public static final int ALLOW_TIMING_WAKEUP_FLAG = 8;
        public static final int XHHX_FLAG = 16;
        public static final Uri CONTENT_URI = Uri
                .parse("content://com.talletia.heartyservice.UsageStatsProvider/userstats?notify=true");
        static final Uri CONTENT_URI_NO_NOTIFICATION = Uri
                .parse("content://com.talletia.heartyservice.UsageStatsProvider/userstats?notify=false");
        private static final String[] COLUMNS = new String[]{
                "allow_self_start", "allow_killed", "allow_deep_sleep", "allow_timing_wakeup", "xhhx"
        };

        /**
         * Builds the URI of a single row; for example, id 7 with notify false gives
         * ".../userstats/7?notify=false".
         */
        public static Uri getContentUri(long id, boolean notify) {
            return Uri
                    .parse("content://com.talletia.heartyservice.UsageStatsProvider/userstats/"
                            + id + "?notify=" + notify);
        }

        public static final int USER_NOT_MODIFY = 0x0;
        public static final int USER_MODIFY = 0x1;

        /**
         * Tests each flag bit of the low byte and adds that flag's column name in flag order. For
         * is_modify 5 (1|4) it returns allow_self_start then allow_deep_sleep. A mask of 0 gives
         * an empty list.
         */
        public static List<String> getModifyColumns(int is_modify) {
            List<String> columns = new ArrayList<String>();
            if ((is_modify & 0xFF & ALLOW_SELF_START_FLAG) >= USER_MODIFY)
                columns.add(COLUMNS[0]);
            if ((is_modify & 0xFF & ALLOW_KILLED_FLAG) >= USER_MODIFY)
                columns.add(COLUMNS[1]);
            if ((is_modify & 0xFF & ALLOW_DEEP_SLEEP_FLAG) >= USER_MODIFY)
                columns.add(COLUMNS[2]);
            if ((is_modify & 0xFF & ALLOW_TIMING_WAKEUP_FLAG) >= USER_MODIFY)
                columns.add(COLUMNS[3]);
            if ((is_modify & 0xFF & XHHX_FLAG) >= USER_MODIFY)
                columns.add(COLUMNS[4]);
            return columns;
        }
    }

}
