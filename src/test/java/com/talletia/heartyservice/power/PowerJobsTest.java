package com.talletia.heartyservice.power;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.antivirus.Tencent.ConfigDao;
import com.talletia.heartyservice.common.utils.SettingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PowerJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Taps the radio of a row of the modes tab. */
    private static void tapModeRadio(ListView modes, int position) {
        modes.getAdapter().getView(position, null, modes).findViewById(R.id.check_area).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static int modeValue(Application app, int position, String column) {
        Cursor modes = app.getContentResolver().query(Modes.ModeColumns.CONTENT_URI, null, null, null, null);
        modes.moveToPosition(position);
        int value = modes.getInt(modes.getColumnIndexOrThrow(column));
        modes.close();
        return value;
    }

    @Test
    public void providerStoresModesAndTappingAModeOnTheModesTabAppliesIt() throws Exception {
        Cursor all = app.getContentResolver().query(Modes.ModeColumns.CONTENT_URI, null, "mode_name=?",
                new String[] {app.getString(R.string.long_standby_mode)}, null);
        assertTrue(all.moveToFirst());
        long id = all.getLong(all.getColumnIndexOrThrow(Modes.ModeColumns._ID));
        all.close();

        Uri row = ContentUris.withAppendedId(Modes.ModeColumns.CONTENT_URI, id);
        ContentValues edit = new ContentValues();
        edit.put(Modes.ModeColumns.Brightness, 55);
        assertEquals(1, app.getContentResolver().update(row, edit, null, null));
        Cursor one = app.getContentResolver().query(row, null, null, null, null);
        assertEquals(1, one.getCount());
        one.close();

        PowerManagerPhoneActivity power = Robolectric.buildActivity(PowerManagerPhoneActivity.class).setup().get();
        Robolectric.buildService(BatteryService.class, shadowOf(app).getNextStartedService()).create();
        ListView modes = (ListView) power.getFragmentManager().findFragmentByTag("ModeSettingsFragment")
                .getView().findViewById(R.id.modesettings_list);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);

        tapModeRadio(modes, 0);
        assertEquals(55, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(modeValue(app, 0, "timeout"),
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        assertFalse(wifi.isWifiEnabled());

        tapModeRadio(modes, 1);
        assertEquals(modeValue(app, 1, "timeout"),
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(modeValue(app, 1, "brightness_auto"),
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));

        // a switch broadcast that names no mode changes nothing
        app.sendBroadcast(new Intent("zte.com.powermanager.SWITCH_MODE"));
        ShadowLooper.idleMainLooper();
        assertEquals(modeValue(app, 1, "timeout"),
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
    }

    @Test
    public void myModeEditsAreSavedToTheProvider() {
        // opened as the modes tab opens it: the row of my mode
        PowerManagerPhoneActivity power = Robolectric.buildActivity(PowerManagerPhoneActivity.class).setup().get();
        ListView modeList = (ListView) power.getFragmentManager().findFragmentByTag("ModeSettingsFragment")
                .getView().findViewById(R.id.modesettings_list);
        modeList.performItemClick(null, 3, 3);
        Intent open = shadowOf(power).getNextStartedActivityForResult().intent;
        assertEquals(2, open.getIntExtra("open_type", -1));
        DetailModeSettingsActivity activity = Robolectric.buildActivity(DetailModeSettingsActivity.class, open).setup().get();
        boolean wifi = !activity.wifi.isChecked();
        activity.wifi.setChecked(wifi);
        activity.getActionBar().getCustomView().findViewById(R.id.btn_save).performClick();

        assertTrue(activity.isFinishing());
        Cursor modes = app.getContentResolver().query(Modes.ModeColumns.CONTENT_URI, null, null, null, null);
        modes.moveToPosition(3);
        assertEquals(wifi ? 1 : 0, modes.getInt(modes.getColumnIndexOrThrow("wifi")));
        modes.close();
    }

    @Test
    public void batteryTabShowsLevelAndRemainingTimes() {
        PowerManagerPhoneActivity activity = Robolectric.buildActivity(PowerManagerPhoneActivity.class).setup().get();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 64)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        ShadowLooper.idleMainLooper();

        assertEquals("64%", ((TextView) activity.findViewById(R.id.battery_info_battery_value)).getText().toString());
        double callHours = RemainingTimeCalculate.getInstance(activity)
                .getOperationTime(64, RemainingTimeCalculate.OPERATION_CALL);
        assertTrue(callHours > 0);
        ListView times = (ListView) activity.findViewById(R.id.battery_list_view);
        BatyListItem call = (BatyListItem) times.getAdapter().getItem(0);
        assertEquals(activity.getString(R.string.remaining_time_value, (int) callHours,
                (int) ((callHours - (int) callHours) * 60)), call.getComment());
    }

    @Test
    public void chargingShowsTheTimeLeftAsASentenceFromTheMeasuredSpeed() {
        PowerManagerPhoneActivity activity = Robolectric.buildActivity(PowerManagerPhoneActivity.class).setup().get();
        // on AC power, levels 60, 61 and 62 two minutes apart measure 120 s a level
        for (int level : new int[] {60, 61, 62, 62}) {
            app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                    .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, 1)
                    .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
            ShadowLooper.idleMainLooper();
            ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        }
        // 38 levels of 120 s are 76 minutes, shown rounded up
        assertEquals("Time left until fully charged: 1 h 17 min",
                ((TextView) activity.getFragmentManager().findFragmentByTag("BatteryInfoFragment").getView()
                        .findViewById(R.id.left_charging_time)).getText().toString());
    }

    @Test
    public void nightWindowSetsBothAlarmsAndStartsDoNotDisturb() throws Exception {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        SharedPreferences sp = app.getSharedPreferences("powermanager", Context.MODE_PRIVATE);
        sp.edit().putBoolean("do_not_disturb_switch", true)
                .putInt("at_night_do_not_disturb_from_hour", (hour + 23) % 24)
                .putInt("at_night_do_not_disturb_to_hour", (hour + 1) % 24).commit();
        Robolectric.buildService(BatteryService.class).create();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // the service's start thread arms the saved window once the engine is up (Tencent's init sets the flag)
        for (int i = 0; i < 100 && nightAlarms(am).size() < 2; i++) {
            Thread.sleep(100);
        }
        assertEquals(2, nightAlarms(am).size());

        for (String action : nightAlarms(am)) {
            am.cancel(PendingIntent.getBroadcast(app, 0, new Intent(action), 0));
        }
        assertTrue(nightAlarms(am).isEmpty());
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        ShadowLooper.idleMainLooper();

        List<String> alarms = nightAlarms(am);
        assertTrue(alarms.contains("com.talletia.powermanager.atnightdonotdisturb.from"));
        assertTrue(alarms.contains("com.talletia.powermanager.atnightdonotdisturb.to"));
        assertTrue(SettingUtils.getSharedPreferences(ConfigDao.RELATE_INFO)
                .getBoolean(ConfigDao.NIGHTNOTDISTURB_STATE, false));
    }

    private static List<String> nightAlarms(AlarmManager am) {
        List<String> alarms = new ArrayList<String>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            String action = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent().getAction();
            if (action != null && action.startsWith("com.talletia.powermanager.atnightdonotdisturb")) {
                alarms.add(action);
            }
        }
        return alarms;
    }

    @Test
    public void smartPowerSchedulesNothingWithoutThePlatformService() {
        assertEquals(0, SmartPowerManager.getSmartBatteryManagerVersion());
        SmartPowerManager.setEnable(true);
        SmartPowerManager.updateData();
        assertFalse(SmartPowerManager.isEnable());
        assertTrue(shadowOf(app).getReceiversForIntent(
                new Intent("com.talletia.SmartPowerManagerAlarmEvent")).isEmpty());
    }
}
