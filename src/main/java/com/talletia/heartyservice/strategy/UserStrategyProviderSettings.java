/*
 * Holds the column names and content URIs of a user_strategy provider table, plus bit flags that
 * turn an is_modify mask into the names of the permission columns a user changed. getModifyColumns
 * tests each flag in turn and collects the matching column name, and getContentUri builds a
 * per-row URI carrying a notify query flag.
 */
package com.talletia.heartyservice.strategy;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

public class UserStrategyProviderSettings {

    /**
     * user_strategy表字段
     */
    private interface BaseLauncherColumns extends BaseColumns {
    	/** 包名. **/
        static final String PKG_NAME = "pkg_name";
        /** 应用是否是系统重点应用. **/
        static final String IS_KEY_APP = "is_key_app";
        /** 用户是否更改过应用属性，1 更改，0 未更改 **/
        static final String IS_MODIFY = "is_modify";
        /** 应用类型id. **/
        static final String APP_TYPE_ID = "app_type_id";
        /** 应用是否允许自启动. **/
        static final String ALLOW_SELF_START = "allow_self_start";
        /** 应用是否允许被杀死. **/
        static final String ALLOW_KILLED = "allow_killed";
        /** 应用是否允许后台睡眠休息. **/
        static final String ALLOW_DEEP_SLEEP = "allow_deep_sleep";
        /** 应用是否允许定时唤醒. **/
        static final String ALLOW_TIMING_WAKEUP = "allow_timing_wakeup";
        //信号屏蔽
        static final String XHHX = "xhhx";
    }

    /**
     * Gets the column names by implementing the private column interface, so callers read them as
     * UserStrategy.PKG_NAME and so on.
     */
    public static final class UserStrategy implements BaseLauncherColumns {
        /**
         * The content URI.
         */
        public static final Uri CONTENT_URI = Uri.parse(
                "content://com.talletia.heartyservice.user_strategy/userapps?notify=true");
        /**
         * The no notification content URI.
         */
        static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse(
                "content://com.talletia.heartyservice.user_strategy/userapps?notify=false");

        public static final int USER_NOT_MODIFY = 0;
        public static final int USER_MODIFY = 1;


        /**
         * Each flag's bit position equals the index of its column in COLUMNS: 0x01 maps to
         * COLUMNS[0], up to 0x10 for COLUMNS[4].
         */
        public static final int ALLOW_SELF_START_FLAG = 0x01;
        public static final int ALLOW_KILLED_FLAG = 0x02;
        public static final int ALLOW_DEEP_SLEEP_FLAG = 0x04;
        public static final int ALLOW_TIMING_WAKEUP_FLAG = 0x08;
        public static final int XHHX_FLAG = 0x10;

        private static final String[] COLUMNS = new String[]{ALLOW_SELF_START, ALLOW_KILLED, ALLOW_DEEP_SLEEP, ALLOW_TIMING_WAKEUP, XHHX};

        /**
         * For id 5 with notify false this gives .../userapps/5?notify=false.
         */
        public static Uri getContentUri (long id, boolean notify) {
            return Uri.parse("content://com.talletia.heartyservice.user_strategy/userapps/"
                    + id + "?notify=" + notify);
        }

        /**
         * For is_modify 0x05 the result is [allow_self_start, allow_deep_sleep], in COLUMNS order.
         * The 0xff mask discards bits above the low byte, and 0 gives an empty list.
         */
        public static List<String> getModifyColumns(int is_modify){
            List<String> list = new ArrayList<String>();
            if ((is_modify&0xff&ALLOW_SELF_START_FLAG) >= 1) {
                list.add(COLUMNS[0]);
            }
            if ((is_modify&0xff&ALLOW_KILLED_FLAG) >= 1) {
                list.add(COLUMNS[1]);
            }
            if ((is_modify&0xff&ALLOW_DEEP_SLEEP_FLAG) >= 1) {
                list.add(COLUMNS[2]);
            }
            if ((is_modify&0xff&ALLOW_TIMING_WAKEUP_FLAG) >= 1) {
                list.add(COLUMNS[3]);
            }
            if ((is_modify&0xff&XHHX_FLAG) >= 1) {
                list.add(COLUMNS[4]);
            }
            return list;
        }

    }

}
