package com.talletia.heartyservice.strategy;

import android.provider.BaseColumns;

/**
 * Column names and app type constants for the default strategy tables.
 */
public class DefaultStrategyProviderSettings {

    public static interface DefaultColumns extends BaseColumns {

        /**
         * Same value as BaseColumns._ID, so either name gives the same column.
         */
        String _ID = "_id";

        /**  pkg_name = "pkg_name" 应用包名，所有表共有列 */
        String PKG_NAME = "pkg_name";
        /**  xhhx = "xhhx"  所有表共有列  */
        String XHHX = "xhhx";

        /** appinfo表列 应用类型 id */
        String APP_TYPE_ID = "app_type_id";
        /** appinfo表列 用户指定杀策略 */
        String ALLOW_KILLED = "allow_killed";
        /** appinfo表列 用户指定自启策略 */
        String ALLOW_SELF_START = "allow_self_start";
        /** appinfo表列 用户指定深度睡眠策略 */
        String ALLOW_DEEP_SLEEP = "allow_deep_sleep";
        /** appinfo表列 allow_timing_wakeup = 定时唤醒策略 */
        String ALLOW_TIMING_WAKEUP = "allow_timing_wakeup";
    }


    /** Columns from the typesinfo table. */
    public static final class TypesinfoStrategy implements DefaultColumns {

        /** 名字 */
        static final String NAME_ZH = "name_zh";
        /** app_type = "app_type" */
        static final String APP_TYPE = "app_type";

        /**
         * These repeat AppTypeId.ONLINE_LOTTERY_FUND, BANK and NETWORK_PAYMENT, and changing one
         * side alone makes the two disagree.
         */
        public static final int APP_TYPE_NET_BUY_LOTTERY_FUND = 9; 	//网络购彩理财
        public static final int APP_TYPE_BANK = 11;                 //银行
        public static final int APP_TYPE_NET_PAY = 26;              //网络支付
    }

    /** Columns from the appinfo table. */
    public static final class AppinfoStrategy implements DefaultColumns {

        /** is_key_app = "is_key_app" */
        static final String IS_KEY_APP = "is_key_app";
        /** name_zh = "name_zh" */
        static final String NAME_ZH = "name_zh";
    }
}
