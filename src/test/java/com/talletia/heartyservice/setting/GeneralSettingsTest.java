package com.talletia.heartyservice.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceActivity.Header;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceGroupAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.floater.shortcut.FloatServiceForP;
import com.talletia.heartyservice.permission.PermissionSettingUtils;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;
import com.talletia.heartyservice.speedup.ui.LockScreenCleanSettings;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class GeneralSettingsTest {

    @Test
    public void eachSwitchFlipsTheSettingItsModuleReadsOncePerTap() {
        GeneralSettingsFragmentActivity activity =
                Robolectric.buildActivity(GeneralSettingsFragmentActivity.class).setup().get();
        HeartyServiceSoftwareSettingsFragment fragment = (HeartyServiceSoftwareSettingsFragment)
                activity.getSupportFragmentManager().findFragmentByTag("general_settings");

        boolean notice = PermissionSettingUtils.getShowPermNotice();
        CheckBoxPreference block = fragment.findPreference(activity.getString(R.string.block_enable));
        block.performClick();
        assertEquals(!notice, PermissionSettingUtils.getShowPermNotice());
        assertEquals(!notice, block.isChecked());

        boolean floating = SettingUtils.getBooleanSetting(activity, "pref_show_shortcut_float", false);
        CheckBoxPreference floatView = fragment.findPreference(activity.getString(R.string.key_show_shortcut_float));
        shadowOf(activity).clearStartedServices();
        floatView.performClick();
        assertEquals(!floating, SettingUtils.getBooleanSetting(activity, "pref_show_shortcut_float", false));
        floatView.performClick();
        assertEquals(floating, SettingUtils.getBooleanSetting(activity, "pref_show_shortcut_float", false));
        // on starts the floating button's service, off stops it
        List<String> started = new ArrayList<String>();
        for (Intent service = shadowOf(activity).getNextStartedService(); service != null;
                service = shadowOf(activity).getNextStartedService()) {
            started.add(service.getComponent().getClassName());
        }
        assertTrue(started.contains(FloatServiceForP.class.getName()));
        assertEquals(FloatServiceForP.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void theSpeedUpShortcutRowShowsItsAddImageAndLeavesNoRetryOnceClosed() {
        // closed before its rows are shown, the screen leaves no retry of the row's image behind
        ActivityController<GeneralSettingsFragmentActivity> closed =
                Robolectric.buildActivity(GeneralSettingsFragmentActivity.class).create().start().resume();
        HeartyServiceSoftwareSettingsFragment fragment = (HeartyServiceSoftwareSettingsFragment)
                closed.get().getSupportFragmentManager().findFragmentByTag("general_settings");
        Handler retries = ReflectionHelpers.getField(fragment.findPreference(closed.get().getString(R.string.add_acc_shortcut)), "handler");
        closed.pause().stop().destroy();
        assertFalse(retries.hasMessagesOrCallbacks());

        // shown, the row offers to add the shortcut that isn't pinned yet
        GeneralSettingsFragmentActivity activity =
                Robolectric.buildActivity(GeneralSettingsFragmentActivity.class).setup().get();
        RecyclerView rows = ((HeartyServiceSoftwareSettingsFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("general_settings")).getListView();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        int at = ((PreferenceGroupAdapter) rows.getAdapter()).getPreferenceAdapterPosition(activity.getString(R.string.add_acc_shortcut));
        View image = rows.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.add_image);
        assertEquals(R.drawable.add, shadowOf(image.getBackground()).getCreatedFromResId());
    }

    @Test
    public void checkForUpdatesAsksTheUpdateServerAndOffersItsNewerVersion() throws Exception {
        final List<String> asked = new ArrayList<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/AppUpgradeServer/api/singleUpdate", exchange -> {
            asked.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            byte[] body = ("{\"data\":[{\"pkgName\":\"com.talletia.heartyservice\",\"appName\":\"HeartyService\","
                    + "\"versionCode\":99999,\"version\":\"9.9\",\"downloadURL\":\"http://127.0.0.1/hs.apk\","
                    + "\"apkMD5\":\"0\",\"oneWordsAppDesc\":\"\",\"releaseNotes\":\"Fixes\",\"isNotification\":true,"
                    + "\"isNewInstall\":false,\"apkSize\":\"1048576\"}]}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        System.setProperty("heartyservice.update.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            GeneralSettingsFragmentActivity activity =
                    Robolectric.buildActivity(GeneralSettingsFragmentActivity.class).setup().get();
            HeartyServiceSoftwareSettingsFragment fragment = (HeartyServiceSoftwareSettingsFragment)
                    activity.getSupportFragmentManager().findFragmentByTag("general_settings");
            Preference update = fragment.findPreference(activity.getString(R.string.title_update_key));
            update.performClick();
            String installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            assertEquals(activity.getString(R.string.sw_update_summary) + installed, update.getSummary().toString());
            assertEquals(activity.getString(R.string.checking_update), ShadowToast.getTextOfLatestToast());
            for (int i = 0; i < 400 && !SettingUtils.getBooleanSetting("has_update", false); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // the check sent this app's package and offers the newer version the server named
            assertTrue(asked.get(0).contains("com.talletia.heartyservice"));
            assertTrue(SettingUtils.getBooleanSetting("has_update", false));
            assertEquals(activity.getString(R.string.the_latest_version, "9.9"), ((TextView)
                    ShadowDialog.getLatestDialog().findViewById(R.id.the_latest_version)).getText().toString());
        } finally {
            System.clearProperty("heartyservice.update.server");
            server.stop(0);
        }
    }

    /** Asserts that no shown row or header of the group reads as its key, the string it is found by. */
    private static void assertNoTitleIsItsKey(PreferenceGroup group) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference pref = group.getPreference(i);
            assertNotEquals(pref.getKey(), String.valueOf(pref.getTitle()));
            if (pref instanceof PreferenceGroup) {
                assertNoTitleIsItsKey((PreferenceGroup) pref);
            }
        }
    }

    @Test
    public void settingsRowsAndTheLockCleanupScreenTheyOpenShowTitlesNotKeys() {
        GeneralSettingsFragmentActivity activity =
                Robolectric.buildActivity(GeneralSettingsFragmentActivity.class).setup().get();
        HeartyServiceSoftwareSettingsFragment fragment = (HeartyServiceSoftwareSettingsFragment)
                activity.getSupportFragmentManager().findFragmentByTag("general_settings");
        assertNoTitleIsItsKey(fragment.getPreferenceScreen());
        Preference lockClean = fragment.findPreference(activity.getString(R.string.lock_clean));
        // the row is named as the screen it opens
        assertEquals(activity.getString(R.string.lock_clean_title), lockClean.getTitle().toString());

        lockClean.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        LockScreenCleanSettings lockSettings =
                Robolectric.buildActivity(LockScreenCleanSettings.class, opened).setup().get();
        PreferenceFragmentCompat speedup = (PreferenceFragmentCompat)
                lockSettings.getSupportFragmentManager().findFragmentById(R.id.content);
        assertNoTitleIsItsKey(speedup.getPreferenceScreen());
        assertEquals(lockSettings.getString(R.string.setting_auto_clear_selection), speedup.findPreference(
                lockSettings.getString(R.string.speedup_protect_list)).getTitle().toString());
    }

    /** Taps the status-bar row of the software settings and gives the dialog it opens. */
    private static Dialog openStatusBarDialog(HeartyServiceSoftwareSettings activity) {
        ListView list = activity.getListView();
        list.performItemClick(null, statusBarRow(list), R.id.status_bar_show);
        return ShadowDialog.getLatestDialog();
    }

    private static int statusBarRow(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Header) list.getAdapter().getItem(i)).id == R.id.status_bar_show) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void statusBarChoicePostsTheResidentNotification() {
        HeartyServiceSoftwareSettings activity =
                Robolectric.buildActivity(HeartyServiceSoftwareSettings.class).setup().get();
        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        String key = "hs_statusbar_showing";
        SpeedupSettingUtils.setSettingInt(key, HeartyServiceSoftwareSettings.STATUS_BAR_SHOWING_NEVER);
        HeartyServiceSoftwareSettings.refreshNotifierShowing(HeartyServiceSoftwareSettings.STATUS_BAR_SHOWING_NEVER);

        // cancel leaves the setting and the notification as they were
        Dialog dialog = openStatusBarDialog(activity);
        dialog.findViewById(R.id.dialog_button_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(HeartyServiceSoftwareSettings.STATUS_BAR_SHOWING_NEVER, SpeedupSettingUtils.getSettingInt(key));
        assertNull(shadowOf(nm).getNotification(R.layout.notification_p3_layout));

        int[] choices = {R.id.radio1, R.id.radio2};
        int[] values = {HeartyServiceSoftwareSettings.STATUS_BAR_SHOWING_ALWAYS,
                HeartyServiceSoftwareSettings.STATUS_BAR_SHOWING_MESSAGE};
        for (int i = 0; i < choices.length; i++) {
            HeartyServiceSoftwareSettings.refreshNotifierShowing(HeartyServiceSoftwareSettings.STATUS_BAR_SHOWING_NEVER);
            dialog = openStatusBarDialog(activity);
            // the dialog checks the stored choice
            assertEquals(i == 1, ((RadioButton) dialog.findViewById(R.id.radio1)).isChecked());
            RadioButton choice = (RadioButton) dialog.findViewById(choices[i]);
            choice.performClick();
            assertFalse(dialog.isShowing());
            assertEquals(values[i], SpeedupSettingUtils.getSettingInt(key));
            // the row then sums up the stored mode in the words of the choice picked
            ListView list = activity.getListView();
            View row = list.getAdapter().getView(statusBarRow(list), null, list);
            assertEquals(choice.getText().toString(), ((TextView) row.findViewById(R.id.item_summary)).getText().toString());
            assertNotNull(shadowOf(nm).getNotification(R.layout.notification_p3_layout));
        }
    }
}
