/*
 * Shared constants for the speed-up settings: intent action strings, keys for extras and settings,
 * and integer defaults. Senders and receivers must use the same values for these to match.
 */
package com.talletia.heartyservice.speedup.settings;

public class SpeedUpIntent {
    public final static String START_SERVICE_STOP_CLEAN_APP = "com.talletia.heartyservice.action.stop.CLEAN_APP";
    public final static String COM_ZTE_HEARTYSERVICE_CLEAR_ALL =
            "com.talletia.heartyservice.clear_all";
    public final static String COM_ZTE_HEARTYSERVICE_CLEAR_PKG =
            "com.talletia.heartyservice.clear_pkg";


    public final static String FORECAST_HEARTY = "FORECAST_HEARTY";
    public final static String FORECAST_TOTAL = "FORECAST_TOTAL";
    public final static String FORECAST_CHUBAO = "FORECAST_CHUBAO";

    public final static String START_SERVICE_EXTERNAL_CLEAN_APP =
            "com.talletia.heartyservice.intent.action.startService.EXTERNAL_CLEAN_APP";

    public final static String ACTION_STARTSERVICE_SPEEDUPSERVICE =
            "com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE";

    public static final String PROTECTED_COUNT = "protected_count";
    public static final String UNPROTECTED_COUNT = "unprotected_count";
    public static final String AUTORUN_ENABLE_COUNT = "autorun_enable_count";
    public static final String AUTORUN_DISABLE_COUNT = "autorun_disable_count";
    public static final String LOCK_SWITCH = "lock_screen_clean_switch";
    /**
     * Evaluated once, when the class is first initialized. It is 0 when FreezerUtils reports the
     * V2 freezer function open and 1 otherwise, and a later change in that report does not change
     * it.
     */
    public static final int LOCK_SWITCH_DEFAULT = FreezerUtils.isFreezerV2FunctionOpen() ? 0 : 1;
    public static final String LOCK_DELAY = "lock_screen_clean_delay";
    /**
     * Default values paired with the LOCK_NOTIFICATION and LOCK_DELAY keys.
     */
    public static final int LOCK_NOTI_DEFAULT = 0;
    public static final int LOCK_DELAY_DEFAULT = 3;
    public static final String LOCK_NOTIFICATION = "show_lockscreen_cleanup_dialog";
    public static final String CLOSE_COMMENT = "close_comment";
    /**
     * Integer result codes; shown code does not read them.
     */
    public static final int RESULT_LIST_PROCESS = 0;
    public static final int RESULT_CLOSE_PROCESS = 1;
}
