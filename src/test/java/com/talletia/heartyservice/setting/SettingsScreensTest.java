package com.talletia.heartyservice.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.apksmanager.AppsTestSupport;
import com.talletia.heartyservice.indicator.Notifier;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.main.RestartManager;
import com.talletia.heartyservice.main.ServiceTimerStartReceiver;
import com.talletia.heartyservice.mainui.HeartyServiceMainActivity;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class SettingsScreensTest {

    @Test
    public void everySettingsScreenOpens() {
        Class<?>[] screens = {SettingsMainActivity.class, SettingsFragmentActivity.class, SettingsHost.class,
                HeartyServiceSettings.class, HeartyServiceSoftwareSettings.class, AutoCheckSettings.class,
                AutoCheckAlert.class, AutoUpdateSettings.class, AutoVirusScanSettings.class, ClearAppSettings.class,
                ClearAppSettingsActivity.class, ClearJunkSettingsActivity.class, MemoryOptimizeSettings.class,
                SmartModeLowSettings.class, TimingSaveElectricitySetting.class, AtNightDoNotDisturbSetting.class,
                VirusScannerSetting.class, ThemeSettingsActivity.class, InstructionActivity.class,
                InstructionAboutUsActivity.class, QAActivity.class, PackageShare.class, NewPackageShare.class,
                AddShortcutActivity.class, CleanAppAlert.class, QRCodeDownload.class};
        StringBuilder failed = new StringBuilder();
        for (Class<?> screen : screens) {
            try {
                Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().pause().stop().destroy();
            } catch (Throwable t) {
                failed.append(screen.getSimpleName()).append(": ").append(t).append('\n');
            }
        }
        assertTrue(failed.toString(), failed.length() == 0);
    }

    @Test
    public void nightWindowIn12HourFormatShowsNoonAsPmAndMidnightAsAm() {
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.TIME_12_24, "12");
        RuntimeEnvironment.getApplication().getSharedPreferences("powermanager", 0).edit()
                .putInt("at_night_do_not_disturb_from_hour", 12)
                .putInt("at_night_do_not_disturb_to_hour", 0).commit();
        Activity screen = Robolectric.buildActivity(AtNightDoNotDisturbSetting.class).setup().get();
        assertEquals(screen.getString(R.string.smart_time_button_12, 12, 0, screen.getString(R.string.pm_unit)),
                ((TextView) screen.findViewById(R.id.btn_num_f)).getText().toString());
        assertEquals(screen.getString(R.string.smart_time_button_12, 12, 0, screen.getString(R.string.am_unit)),
                ((TextView) screen.findViewById(R.id.btn_num_t)).getText().toString());
    }

    @Test
    public void junkWhiteListWithAFolderRowOfNoPackageOpens() {
        SpeedupSettingUtils.addWhiteJunk("Cache", "com.example.a", "/sdcard/a", 1, 0);
        SpeedupSettingUtils.addWhiteJunk("Folder", null, "/sdcard/b", 1, 0);
        Activity screen = Robolectric.buildActivity(ClearJunkSettingsActivity.class).setup().get();
        assertEquals(2, ((ListView) screen.findViewById(R.id.list)).getAdapter().getCount());
    }

    private static void shownTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shownTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void updateRowReadsItsTitleAndStartsTheCheck() {
        // nothing listens there: the check that the tap starts ends without reaching a server
        System.setProperty("heartyservice.update.server", "http://127.0.0.1:1");
        Intent intent = new Intent("com.talletia.heartyservice.intent.action.startActivity.SETTING")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SettingsMainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        SettingsMainActivity activity = Robolectric.buildActivity(SettingsMainActivity.class, intent).setup().get();
        SettingItemView row = activity.findViewById(R.id.sw_update);
        assertEquals(activity.getString(R.string.sw_update),
                ((TextView) row.findViewById(R.id.item_titile)).getText().toString());
        StringBuilder texts = new StringBuilder();
        shownTexts(row, texts);
        assertFalse(texts.toString(), texts.toString().matches("(?s).*\\d(\\.\\d+)?(dip|dp|px|sp|pt|in|mm)\\b.*"));
        assertTrue(texts.toString(), texts.toString().contains(activity.getString(R.string.sw_update_summary) + "1.0"));

        row.performClick();
        assertEquals(activity.getString(R.string.checking_update), ShadowToast.getTextOfLatestToast());
        // the check ends here, with its error dialog, so its result can't land in the next test's start
        AppsTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        System.clearProperty("heartyservice.update.server");
    }

    /** Taps the view where it lies on its window. */
    public static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                    at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void eachRowScrollsIntoViewWithItsWholeTextAndExitClosesTheMainScreenAndStopsTheApp() {
        int[] rows = {R.id.general_settings, R.id.feedback, R.id.instruction_qa, R.id.about_us, R.id.sw_update, R.id.app_exit};
        for (String qualifiers : new String[] {"w320dp-h470dp", "w360dp-h640dp-xhdpi"}) {
            RuntimeEnvironment.setQualifiers(qualifiers);
            // the main screen runs while the settings, opened by their action, are shown
            HeartyServiceMainActivity main = Robolectric.buildActivity(HeartyServiceMainActivity.class).setup().get();
            ShadowProcess.clearKilledProcesses();
            SettingsMainActivity activity = Robolectric.buildActivity(SettingsMainActivity.class,
                    new Intent("com.talletia.heartyservice.intent.action.startActivity.SETTING")).setup().get();
            Rect shown = new Rect();
            for (int id : rows) {
                View row = activity.findViewById(id);
                row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true);
                ShadowLooper.idleMainLooper();
                TextView title = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(R.id.item_titile);
                // the row holds its whole title and, scrolled to, lies whole on the screen
                assertTrue(qualifiers, title.getHeight() > 0 && title.getHeight() >= title.getLayout().getHeight()
                        + title.getCompoundPaddingTop() + title.getCompoundPaddingBottom());
                assertTrue(qualifiers, row.getGlobalVisibleRect(shown));
                assertEquals(qualifiers, row.getHeight(), shown.height());
            }
            // the status bar's choice "always" shows the resident notification, the battery one is
            // shown, and the service process arms its timed restart at its start
            ReflectionHelpers.setStaticField(Notifier.class, "mInstance", null); // of this test's app
            HeartyServiceSoftwareSettings.refreshNotifierShowing(HeartyServiceSoftwareSettings.STATUS_BAR_SHOWING_ALWAYS);
            Notifier.getInstance().showBatteryNotification(60);
            ReflectionHelpers.setStaticField(HeartyServiceApp.class, "sProcessType", HeartyServiceApp.SERVICE_PROCESS);
            RestartManager.timeStartServiceProcess(60 * 1000L, 30 * 1000L);
            ReflectionHelpers.setStaticField(HeartyServiceApp.class, "sProcessType", HeartyServiceApp.UI_PROCESS);
            NotificationManager nm = activity.getSystemService(NotificationManager.class);
            AlarmManager am = activity.getSystemService(AlarmManager.class);
            // the last row, tapped where it shows: Cancel keeps the app running, OK closes the main
            // screen and stops the app's process after taking its notifications and restart alarm away
            View exit = activity.findViewById(R.id.app_exit);
            for (boolean ok : new boolean[] {false, true}) {
                tap(activity, exit);
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                assertTrue(qualifiers, dialog.isShowing());
                dialog.getButton(ok ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
                ShadowLooper.idleMainLooper();
                assertEquals(ok, activity.isFinishing());
                assertEquals(qualifiers, ok, main.isFinishing());
                assertEquals(qualifiers, ok, ShadowProcess.wasKilled(Process.myPid()));
                assertEquals(qualifiers, ok, shadowOf(nm).getNotification(R.layout.notification_p3_layout) == null);
                assertEquals(qualifiers, ok, shadowOf(nm).getNotification(R.layout.notification_battery_layout) == null);
                assertEquals(qualifiers, ok, shadowOf(am).getScheduledAlarms().stream().noneMatch(a -> a.interval == 30 * 1000L
                        && ServiceTimerStartReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())));
            }
        }
    }
}
