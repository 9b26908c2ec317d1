/*
 * Tests the notice about low space from junk. It stores a quick-scan junk size of 2L << 30 =
 * 2147483648 bytes, registers the notifier and sends its check broadcast. One notice titled
 * clear_space must appear. After the notices are cancelled, a second broadcast inside the interval
 * must post none.
 */
package com.talletia.heartyservice.clear;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.SettingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ClearNotifyTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Counts only the notifications whose title equals the clear_space string.
     */
    private int clearNotices() {
        int count = 0;
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (app.getString(R.string.clear_space).equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void muchJunkPostsOneNoticeAndNoneAgainInsideTheInterval() throws Exception {
        SettingUtils.putLongSetting(SettingUtils.getSharedPreferences("public_clear_info"),
                "quick_scan_trash_size", 2L << 30);
        // statics outlive the application of an earlier test in the same sandbox
        ReflectionHelpers.setStaticField(ClearNotify.class, "sReceiver", null);
        // Registers a fresh receiver now that sReceiver has been cleared.
        ClearNotify.checkEnableNotify();
        Intent check = new Intent("com.talletia.heartyservice.CHECK_CLEAR_NOTIFY_ACTION");

        app.sendBroadcast(check);
        // The notice may be posted from background work, so the test polls until it shows up.
        ClearTrashActivityTest.waitFor(() -> clearNotices() == 1);

        nm.cancelAll();
        app.sendBroadcast(check);
        // Polling for a zero count would pass at once, so the test idles the looper 20 times with
        // 25 ms sleeps (about half a second) before checking that nothing was posted.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertEquals(0, clearNotices());
    }
}
