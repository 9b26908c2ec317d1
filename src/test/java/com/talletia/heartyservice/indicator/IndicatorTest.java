package com.talletia.heartyservice.indicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.talletia.heartyservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class IndicatorTest {

    @Test
    public void notificationItemIsPostedUnderItsTypeAndCancelled() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationItem item = new NotificationItem();
        item.setNotificationType(HSNotificationManager.TYPE_PRIVACY_SPACE);
        item.setTitle("Privacy");
        item.setContent("New message");
        HSNotificationManager manager = new HSNotificationManager(app);
        manager.sendNotification(item);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(nm).getNotification(2130838197 + HSNotificationManager.TYPE_PRIVACY_SPACE);
        assertEquals("Privacy", posted.extras.getString(Notification.EXTRA_TITLE));

        manager.cancelNotification(HSNotificationManager.TYPE_PRIVACY_SPACE);
        assertNull(shadowOf(nm).getNotification(2130838197 + HSNotificationManager.TYPE_PRIVACY_SPACE));
    }

    @Test
    public void residentBatteryNotificationStaysUntilCancelled() {
        ReflectionHelpers.setStaticField(Notifier.class, "mInstance", null);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notifier.getInstance().showBatteryNotification(60);
        Notification battery = shadowOf(nm).getNotification(R.layout.notification_battery_layout);
        assertEquals(Notification.FLAG_NO_CLEAR, battery.flags & Notification.FLAG_NO_CLEAR);

        Notifier.getInstance().cancelBatteryNotification();
        assertNull(shadowOf(nm).getNotification(R.layout.notification_battery_layout));
    }

    @Test
    public void noticeProviderKeepsTheScoreAndTellsItsCallbacks() {
        final int[] told = {0};
        ReflectionHelpers.setStaticField(NoticeProvider.class, "mInstance", null);
        NoticeProvider provider = NoticeProvider.getInstance();
        NoticeProvider.resetCallback();
        NoticeProvider.registerCallback(new NoticeProvider.NotifyCallback() {
            @Override
            public void updateNotice() {
                told[0]++;
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.talletia.heartyservice.intent.action.notice_autocheck_score")
                .putExtra("autocheck_score", 88));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(88, provider.getCheckScore());
        assertEquals(1, told[0]);

        NoticeProvider.resetCallback();
        app.sendBroadcast(new Intent("com.talletia.heartyservice.intent.action.clean_autocheck_score"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, provider.getCheckScore());
        assertEquals(1, told[0]);
    }
}
