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
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.antivirus.VirusDBUtils;
import com.talletia.heartyservice.mainui.HeartyServiceMainActivity;
import com.talletia.heartyservice.common.datatype.VirusScanResult;
import com.talletia.heartyservice.setting.HeartyServiceSoftwareSettings;

import java.util.ArrayList;
import java.util.List;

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
    public void anEarlierNotificationStillOpensTheAppAfterAnotherIsSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HSNotificationManager manager = new HSNotificationManager(app);
        manager.sendNotification(HSNotificationManager.TYPE_PRIVACY_SPACE, "Privacy", "New message");
        manager.sendNotification(HSNotificationManager.TYPE_VIRUS, "Virus", "Scan done");

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).getNotification(2130838197 + HSNotificationManager.TYPE_PRIVACY_SPACE).contentIntent.send();
        assertEquals(HeartyServiceMainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dailyTrafficWarningCarriesItsWholeTextWhenExpanded() {
        Application app = RuntimeEnvironment.getApplication();
        new HSNotificationManager(app).sendNotification(HSNotificationManager.TYPE_NET_TRAFFIC_DAY_WARN,
                "Traffic", "You used 120M today, more than your daily 100M");

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(nm).getNotification(2130838197 + HSNotificationManager.TYPE_NET_TRAFFIC_DAY_WARN);
        assertEquals("You used 120M today, more than your daily 100M",
                posted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void batteryNotificationIsPostedOnTheAppsChannel() {
        ReflectionHelpers.setStaticField(Notifier.class, "mInstance", null);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notifier.getInstance().showBatteryNotification(60);
        assertEquals(HSNotificationManager.CHANNEL_ID_NO_SOUND_NEW,
                shadowOf(nm).getNotification(R.layout.notification_battery_layout).getChannelId());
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

    @Test
    public void residentNotificationShowsTheUpdatableAppsTheStoreCounts() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ReflectionHelpers.setStaticField(Notifier.class, "mInstance", null);
        ReflectionHelpers.setStaticField(NoticeProvider.class, "mInstance", null);
        NoticeProvider.getInstance();
        app.sendBroadcast(new Intent("qqplaza.intent.action.UPDATABLE_SUM_CHANGE").putExtra("updatable_sum", 3));
        shadowOf(Looper.getMainLooper()).idle();

        HeartyServiceSoftwareSettings.refreshNotifierShowing(HeartyServiceSoftwareSettings.STATUS_BAR_SHOWING_ALWAYS);
        View view = shown(nm);
        assertEquals(View.VISIBLE, view.findViewById(R.id.ic_app_update).getVisibility());
        assertEquals("3", ((TextView) view.findViewById(R.id.ic_app_update_text)).getText().toString());
        // the count is static, kept as by one process for the tests that follow
        ReflectionHelpers.setStaticField(NoticeProvider.class, "appUpdateCount", 0);
    }

    private static View shown(NotificationManager nm) {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(nm).getNotification(R.layout.notification_p3_layout).contentView.apply(app, new FrameLayout(app));
    }

    @Test
    public void residentNotificationShowsTheScoreVirusesAndTitleItIsGiven() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ReflectionHelpers.setStaticField(Notifier.class, "mInstance", null);
        ReflectionHelpers.setStaticField(NoticeProvider.class, "mInstance", null);
        NoticeProvider.getInstance();
        app.sendBroadcast(new Intent("com.talletia.heartyservice.intent.action.notice_autocheck_score")
                .putExtra("autocheck_score", 73));
        shadowOf(Looper.getMainLooper()).idle();
        List<VirusScanResult> found = new ArrayList<VirusScanResult>();
        for (String pkg : new String[] { "com.example.bad", "com.example.worse" }) {
            VirusScanResult virus = new VirusScanResult();
            virus.pkgName = pkg;
            virus.resultCode = VirusScanResult.TYPE_VIRUS;
            virus.modifyTime = String.valueOf(System.currentTimeMillis());
            found.add(virus);
        }
        VirusDBUtils.initDB();
        VirusDBUtils.insertAppInfoToTable(found, false);

        // the settings' status-bar choice "always" shows it
        HeartyServiceSoftwareSettings.refreshNotifierShowing(HeartyServiceSoftwareSettings.STATUS_BAR_SHOWING_ALWAYS);
        Notification posted = shadowOf(nm).getNotification(R.layout.notification_p3_layout);
        assertEquals(Notification.FLAG_NO_CLEAR, posted.flags & Notification.FLAG_NO_CLEAR);
        assertEquals(HSNotificationManager.CHANNEL_ID_NO_SOUND_NEW, posted.getChannelId());
        assertEquals(app.getString(R.string.find_virus, 2), posted.tickerText.toString());
        View view = shown(nm);
        assertEquals(app.getString(R.string.notice_autocheck_score, 73),
                ((TextView) view.findViewById(R.id.autocheck_score_text)).getText().toString());
        assertEquals("2", ((TextView) view.findViewById(R.id.ic_virus_text)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.ic_ad).getVisibility());
        assertEquals(app.getString(R.string.notification_title), ((TextView) view.findViewById(R.id.main)).getText().toString());
        // a tap on the score reaches the click receiver, which opens the examination
        view.findViewById(R.id.autocheck_score).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.talletia.heartyservice.intent.action.startActivity.EXAMINATION",
                shadowOf(app).getNextStartedActivity().getAction());

        // a title replaces the label; a score taken back (-1) is not shown
        app.sendBroadcast(new Intent("com.talletia.heartyservice.intent.action.clean_autocheck_score"));
        shadowOf(Looper.getMainLooper()).idle();
        Notifier.getInstance().setTitle("Set a monthly limit");
        view = shown(nm);
        assertEquals("Set a monthly limit", ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.main).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.autocheck_score).getVisibility());

        HeartyServiceSoftwareSettings.refreshNotifierShowing(HeartyServiceSoftwareSettings.STATUS_BAR_SHOWING_NEVER);
        assertNull(shadowOf(nm).getNotification(R.layout.notification_p3_layout));
    }
}
