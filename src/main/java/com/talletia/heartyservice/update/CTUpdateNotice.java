/*
 * Holds constants for an update reminder: a tag string, a one-week interval in milliseconds, and a
 * key name for the last reminder time.
 */
package com.talletia.heartyservice.update;

import android.content.BroadcastReceiver;

/**
 * 升级提醒
 */
public class CTUpdateNotice {
    private static final String TAG = "CTUpdateNotice";

    public static final String CT_UPDATE_NOTICE_TAG = "com.talletia.heartyservice.ct_update_notice";

    /**
     * Equals 604,800,000 ms; the trailing L makes the multiplication long.
     */
    private static final long UPDATE_NOTICE_DELAY = 7 * 24 * 60 * 60 * 1000L; // 每周一次

    private static BroadcastReceiver sReceiver = null;

    public static void checkMonitor() {
    }

    private static final String LAST_CT_UPDATE_NOTICE_TIME = "last_ct_update_notice_time";

}
