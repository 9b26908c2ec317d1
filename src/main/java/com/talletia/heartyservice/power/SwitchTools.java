/*
 * Reads and sets a phone's power-related switches (airplane mode, mobile data, Wi-Fi, GPS,
 * brightness, screen timeout, haptic feedback, Bluetooth, sync and rotation) and keeps named sets
 * of them as rows of the modes content provider. Applying a mode goes through switchingMode, which
 * reads one row and passes each column to a private setter. saveCurrentSetting does the reverse
 * with the getCurrent getters and stores the snapshot as row 10, which the smart low-battery pair
 * later restores and deletes. Two daily windows, timed power saving and night do-not-disturb, are
 * each driven by a pair of repeating alarms whose "from" and "to" broadcasts are also sent at once
 * for the state that applies now. Settings live in the "powermanager" preferences, and
 * getCurrentFeedBackState sets the profile URI that setFeedback later writes to.
 */
package com.talletia.heartyservice.power;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.NumberPicker;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.contant.HeartyServiceIntent;
import com.talletia.heartyservice.common.porting.PortContext;
import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.porting.PortSetting;
import com.talletia.heartyservice.msim.SimManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.List;

public class SwitchTools {
	private static final String tag = "SwitchTools";
	public static boolean DEF_SLowSwitch = false;

	public static boolean DEF_TimingSaveElectSwitch = false;
	/**
	 * Fallback that CheckTimerOfDoNotDisturb uses when the switch preference has never been
	 * written.
	 */
	public static boolean DEF_DoNotDisturbSwitch = false;
	public static boolean DEF_SLowBasenet = true;
	public static boolean DEF_STimeBasenet = true;
	public static int DEF_AutoCheckDay = 2;
	public static int DEF_AutoVirusScanDay = 2;
	public static int DEF_AutoNetTrafficAdjustDay = 2;
	/**
	 * Id of the mode last applied by switchingMode, shared by all instances because it is static;
	 * it stays -1 until a mode whose row exists is applied.
	 */
	private static int sCurMode = -1;

	private Context mContext;

	private ContentResolver mContentResolver;
	private Uri MODE_BASE_URI = Modes.ModeColumns.CONTENT_URI;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private boolean gps_break = false;
	private boolean netdata_break = false;
	private Uri pofileUri = Uri.parse("content://settings/profile");
	/**
	 * Only getCurrentFeedBackState assigns this, in its profile branch, so setFeedback writes to
	 * the profile row that getter read last.
	 */
	private Uri modifyUri;
	private WifiManager wifiManager;
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * 24 × 60 × 60 × 1000; adding it moves a time of day to the same time on the next day.
	 */
	private static final long ONEDAY_MILLIS = 86400000;
	private SharedPreferences curModeSp;

	/**
	 * Keeps the application context rather than the caller's, so no activity is retained; the
	 * preferences editor is taken once and kept.
	 */
	public SwitchTools(Context context) {
		mContext = context.getApplicationContext();
		mContentResolver = mContext.getContentResolver();
		sp = mContext.getSharedPreferences(
				"powermanager",
				Context.MODE_PRIVATE);
		editor = sp.edit();
		wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	/**
	 * The snapshot uses the same column encoding that switchingMode reads, so applying mode 10
	 * restores it; repeated calls keep the earliest snapshot until clearSaveSetting removes it.
	 */
	public void saveCurrentSetting() { // 保存当前设置信息
		if (isSaveSettingExist()) { // 已存在保存设置信息则直接返回不重复保存
			return;
		}
		ContentValues values = new ContentValues();
		values.put("_id", 10);
		values.put("mode_name", "save");

		values.put("base_net", getCurrentBaseNetState());
		values.put("net_data", getCurrentNetDataState());
		values.put("wifi", getCurrentWifiState());
		values.put("gps", getCurrentGpsState());
		values.put("brightness_auto", getCurrentBrightnessAutomatic());
		values.put("brightness",
				getCurrentBrightnessValue());
		values.put("timeout", getCurrentTimeout());
		values.put("feedback", getCurrentFeedBackState());
		values.put("bluetooth", getCurrentBluetoothState());
		values.put("sync", getCurrentSyncState());
		values.put("rotate", getCurrentRotateState());
		// mode表的INTELLIGENT设置为1
		values.put("intelligent",
				1);

		Uri SaveModeUri = Modes.ModeColumns.CONTENT_URI;
		mContentResolver.insert(SaveModeUri, values);
	}

	/**
	 * Deletes only the snapshot row 10; ShutSmartLow calls it right after restoring from that row.
	 */
	public void clearSaveSetting() {
		Uri SaveModeUri = Modes.ModeColumns.CONTENT_URI;
		mContentResolver.delete(SaveModeUri, "_id=?",
				new String[] { String.valueOf(10) });
	}

	/**
	 * A null cursor counts as no snapshot, and the cursor is closed on every path.
	 */
	public boolean isSaveSettingExist() // 检查是否存在保存设置信息的数据库记录
	{
		Cursor cr = null;
		Uri SaveModeUri = Modes.ModeColumns.CONTENT_URI;
		boolean ret = false;
		try {
			cr = mContentResolver.query(SaveModeUri, null, "_id=?",
					new String[] { String.valueOf(10) },
					null);
			if (null == cr) {
				return ret;
			}

			if (cr.moveToFirst() == true) {
				ret = true;
			}
		} finally {
			if (cr != null) {
				cr.close();
			}
		}
		return ret;
	}

	public class ModeName { // 存储模式id和名称的封装类
		String name;
		int id;

		public ModeName(String Name, int ID) {
			name = Name;
			id = ID;
		}
	}

	/**
	 * One ModeName per row, in the order the provider returns them with no sort order given; the
	 * position helpers query the same way, so a list index and a position agree as long as the
	 * table is unchanged between calls.
	 */
	public List<ModeName> getAllModeNameAndCorrespondingID() {
		List<ModeName> result = new ArrayList<ModeName>();
		Cursor cr = mContentResolver.query(MODE_BASE_URI, null, null, null,
				null);
		for (int i = 0; i < cr.getCount(); i++) {
			cr.moveToPosition(i);
			result.add(new ModeName(cr.getString(cr
					.getColumnIndexOrThrow("mode_name")), cr
					.getInt(cr.getColumnIndexOrThrow("_id"))));
		}
		cr.close();
		return result;
	}

	/**
	 * Names are joined with ';' and split again, so a name that itself contains ';' becomes
	 * several entries and later indexes stop matching list positions.
	 */
	public String[] getStringFromModeList(List<ModeName> list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			sb.append(list.get(i).name + ";");
		}
		return sb.toString().split(";");
	}

	/**
	 * Moves to the given position of the unsorted query; the position must be within the row
	 * count.
	 */
	public int convertPositionToId(int position) {
		int id;
		Cursor cr = mContentResolver.query(MODE_BASE_URI, null, null, null,
				null);
		cr.moveToPosition(position);
		id = cr.getInt(cr.getColumnIndexOrThrow("_id"));
		cr.getString(cr.getColumnIndexOrThrow("mode_name"));
		cr.close();
		return id;
	}

	public String convertPositionToName(int position) {
		String name;
		Cursor cr = mContentResolver.query(MODE_BASE_URI, null, null, null,
				null);
		cr.moveToPosition(position);
		name = cr
				.getString(cr.getColumnIndexOrThrow("mode_name"));
		cr.close();
		return name;
	}

	/**
	 * Scans ids in query order and returns the index of the first match; if the id is absent or
	 * the cursor is null the result is 3, the same value executeWhenMyModeSetChange uses as its
	 * default radio position.
	 */
	public int getPosition(int id) {
		int position = 3;
		Cursor cr = mContentResolver.query(MODE_BASE_URI,
				new String[] { "_id" }, null, null, null);
		if (cr != null) {
			for (int i = 0; i < cr.getCount(); i++)
				if (cr.moveToNext()) {
					if (id == cr.getInt(cr
							.getColumnIndexOrThrow("_id"))) {
						position = i;
						break;
					}

				}
			cr.close();
		}
		return position;
	}

	/**
	 * With needSendtIntent false, only the "from" broadcast can be sent, and only when the current
	 * time falls inside the window.
	 */
	public void OpenTimerOfTimingSaveElectricity()
	{
	    OpenTimerOfTimingSaveElectricity(false);
	}

	/**
	 * Reads the power-saving window from preferences (default 23:00 to 07:00) and sends the
	 * broadcast for where now falls. ftime and ttime are today's start and end, and amftime and
	 * amttime become the first alarm times, each moved one day on where today's has passed.
	 */
	public void OpenTimerOfTimingSaveElectricity(boolean needSendtIntent) {
		int fHour = sp.getInt(
				"timing_save_electricity_from_hour", 23);
		int fMinute = sp
				.getInt("timing_save_electricity_from_minute",
						0);
		int tHour = sp.getInt(
				"timing_save_electricity_to_hour", 7);
		int tMinute = sp.getInt(
				"timing_save_electricity_to_minute", 0);

		Calendar cn = Calendar.getInstance();// 系统当前的时间
		Calendar cf = Calendar.getInstance();// 闹钟的时间
		Calendar ct = Calendar.getInstance();

		cf.set(Calendar.HOUR_OF_DAY, fHour);
		cf.set(Calendar.MINUTE, fMinute);

		ct.set(Calendar.HOUR_OF_DAY, tHour);
		ct.set(Calendar.MINUTE, tMinute);

		cf.set(Calendar.SECOND, 0);
		ct.set(Calendar.SECOND, 0);

		long ntime = cn.getTimeInMillis();
		long ftime = cf.getTimeInMillis();
		long ttime = ct.getTimeInMillis();
		long orgttime = ttime;

		long amftime = cf.getTimeInMillis();
		long amttime = ct.getTimeInMillis();

		// The two PendingIntents differ only in action, which keeps them apart for AlarmManager;
		// cancelAlarms rebuilds the same intents to cancel them.
		Intent fIntent = new Intent("com.talletia.powermanager.timingsaveelectricity.from");
		PendingIntent pfIntent = PendingIntent.getBroadcast(mContext, 0,
				fIntent, 0);

		Intent tIntent = new Intent("com.talletia.powermanager.timingsaveelectricity.to");
		PendingIntent ptIntent = PendingIntent.getBroadcast(mContext, 0,
				tIntent, 0);

		/**
		 * The targeted/reference time is ftime. The system time is ntime.
		 * Check next reference time by comparing ntime with ttime.Here is the
		 * details.
		 */
		if (ftime <= ttime) {
			// Same-day window, e.g. 09:00 to 17:00: at 08:00 both alarms stay today and no "from"
			// is sent; at 18:00 both move to tomorrow; at 12:00 "from" is sent, the start alarm
			// moves to tomorrow and the end stays 17:00 today. Equal start and end also take this
			// branch.
			if (ntime < ftime) {
				if (true == needSendtIntent) {
					mContext.sendBroadcast(tIntent);
				}
			} else if (ntime > ttime) {
				if (true == needSendtIntent) {
					mContext.sendBroadcast(tIntent);
				}
				amftime = ftime + ONEDAY_MILLIS;
				amttime = ttime + ONEDAY_MILLIS;
			} else {
				amftime = ftime + ONEDAY_MILLIS;
				mContext.sendBroadcast(fIntent);
			}
		} else {
			// Window crosses midnight, as with the defaults 23:00 to 07:00, so the end is first
			// taken as tomorrow. At 23:30 "from" is sent and both alarms are tomorrow; at 02:00
			// "from" is sent and the end returns to 07:00 today; at 12:00 only the optional "to"
			// is sent, with the start at 23:00 today.
			amttime += ONEDAY_MILLIS;
			if (ntime >= ftime) {
				mContext.sendBroadcast(fIntent);
				amftime += ONEDAY_MILLIS;
			} else if (ntime <= orgttime) {
				amttime -= ONEDAY_MILLIS;
				mContext.sendBroadcast(fIntent);
			} else if (true == needSendtIntent) {
				mContext.sendBroadcast(tIntent);
			}
		}
		AlarmManager am = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		// Both actions are cancelled before the new pair is set, so each call replaces the
		// previous schedule.
		am.cancel(pfIntent);
		am.cancel(ptIntent);
		// Each alarm repeats daily from its first time, and RTC_WAKEUP wakes the device for it.
		am.setRepeating(AlarmManager.RTC_WAKEUP,
				amftime,
				AlarmManager.INTERVAL_DAY, pfIntent);
		am.setRepeating(AlarmManager.RTC_WAKEUP,
				amttime,
				AlarmManager.INTERVAL_DAY, ptIntent);
	}

	/**
	 * Applies a stored mode: every switch that the mode's row holds is set as the row says. A
	 * missing row changes nothing.
	 */
	public void switchingMode(int id) {
		Cursor cr = mContentResolver.query(MODE_BASE_URI, null, "_id=?",
				new String[] { String.valueOf(id) }, null);
		if (cr == null) {
			return;
		}
		try {
			if (!cr.moveToFirst()) {
				return;
			}
			// The id is recorded only once the row is found, before any switch is set.
			sCurMode = id;
			setBaseNet(cr.getInt(cr.getColumnIndexOrThrow(Modes.ModeColumns.BaseNet)));
			setNetdate(cr.getInt(cr.getColumnIndexOrThrow(Modes.ModeColumns.NetData)));
			// Wi-Fi and Bluetooth are on only for the value 1; the other columns are passed as
			// stored, so a data value of 2 leaves mobile data as it is.
			setWifiEnabled(cr.getInt(cr.getColumnIndexOrThrow(Modes.ModeColumns.Wifi)) == 1);
			setGps(cr.getInt(cr.getColumnIndexOrThrow(Modes.ModeColumns.GPS)));
			setBrightness(cr.getInt(cr.getColumnIndexOrThrow(Modes.ModeColumns.BrightnessAutomatic)),
					cr.getInt(cr.getColumnIndexOrThrow(Modes.ModeColumns.Brightness)));
			setTimeout(cr.getInt(cr.getColumnIndexOrThrow(Modes.ModeColumns.Timeout)));
			setFeedback(cr.getInt(cr.getColumnIndexOrThrow(Modes.ModeColumns.Feedback)));
			setBluetoothEnable(cr.getInt(cr.getColumnIndexOrThrow(Modes.ModeColumns.Bluetooth)) == 1);
			setSync(cr.getInt(cr.getColumnIndexOrThrow(Modes.ModeColumns.Sync)));
			setRotate(cr.getInt(cr.getColumnIndexOrThrow(Modes.ModeColumns.Rotate)));
			// the power widgets show the mode now applied
			mContext.sendBroadcast(new Intent(HeartyServiceIntent.UPDATE_WIDGET_POWER_MODE)
					.setPackage(mContext.getPackageName()));
		} finally {
			cr.close();
		}
	}

	/**
	 * The brightness mode is written first; the level is written only for a manual mode and a
	 * level of 0 or more, so a snapshot whose level read as -1 leaves the level alone. Exceptions
	 * are printed and ignored.
	 */
	private void setBrightness(int automatic, int brightness) {
		try {
			Settings.System.putInt(mContentResolver,
					Settings.System.SCREEN_BRIGHTNESS_MODE, automatic);
			if (automatic != Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC && brightness >= 0) {
				Settings.System.putInt(mContentResolver,
						Settings.System.SCREEN_BRIGHTNESS, brightness);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An edited mode is applied again when it is the current one.
	 */
	public void executeWhenMyModeSetChange() {
		// Defaults are mode 4 and radio position 3; the mode is reapplied only when the stored
		// radio position equals the mode's position in the table.
		int currentMode = sp.getInt("current_mode_id", 4);
		if (sp.getInt("radio_position", 3) == getPosition(currentMode)) {
			switchingMode(currentMode);
		}
	}

	/**
	 * Smart low-battery mode: at or below the set level, the current switches are saved and the
	 * chosen mode is applied.
	 */
	public void OpenSmartLow() {
		// Registering a null receiver for the sticky battery intent returns the last battery
		// broadcast without subscribing.
		Intent battery = mContext.registerReceiver(null,
				new android.content.IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery == null) {
			return;
		}
		int level = battery.getIntExtra("level", 100);
		int scale = battery.getIntExtra("scale", 100);
		// Integer division, e.g. level 47 of scale 50 gives 94; a scale of 0 or less uses the raw
		// level.
		int percent = scale > 0 ? level * 100 / scale : level;
		// With the default threshold 10, 10 percent applies the mode and 11 does nothing. The
		// snapshot is taken before switching so ShutSmartLow can restore it, and a repeated call
		// keeps the older snapshot.
		if (percent <= sp.getInt("smart_low_value", 10)) {
			saveCurrentSetting();
			// The preference holds a list position (default 0), turned into a row id through the
			// unsorted query.
			switchingMode(convertPositionToId(sp.getInt("choosemodeLow", 0)));
		}
	}

	/**
	 * Leaves smart low-battery mode: the switches saved when it started are applied again.
	 */
	public void ShutSmartLow() {
		// Without a snapshot nothing happens; otherwise it is applied and then deleted, so a
		// second call does nothing.
		if (isSaveSettingExist()) {
			switchingMode(10);
			clearSaveSetting();
		}
	}

	/**
	 * The "to" broadcast follows the cancel, so the end-of-window handling runs at once even while
	 * the window is in progress.
	 */
	public void ShutTimingSaveElectricity() {
		cancelAlarms("com.talletia.powermanager.timingsaveelectricity.from",
				"com.talletia.powermanager.timingsaveelectricity.to");
		mContext.sendBroadcast(new Intent("com.talletia.powermanager.timingsaveelectricity.to"));
	}

	public void OpenTimerOfDoNotDisturb() {
		OpenTimerOfDoNotDisturb(false);
	}

	/**
	 * Sets the two daily alarms of the night do-not-disturb window and sends the broadcast of the
	 * state that applies now (the "to" one only when asked).
	 */
	public void OpenTimerOfDoNotDisturb(boolean needSendtIntent) {
		// Window preferences default to 23:00 to 07:00 and are placed on today's date.
		Calendar cf = Calendar.getInstance();
		Calendar ct = Calendar.getInstance();
		cf.set(Calendar.HOUR_OF_DAY, sp.getInt("at_night_do_not_disturb_from_hour", 23));
		cf.set(Calendar.MINUTE, sp.getInt("at_night_do_not_disturb_from_minute", 0));
		ct.set(Calendar.HOUR_OF_DAY, sp.getInt("at_night_do_not_disturb_to_hour", 7));
		ct.set(Calendar.MINUTE, sp.getInt("at_night_do_not_disturb_to_minute", 0));
		cf.set(Calendar.SECOND, 0);
		ct.set(Calendar.SECOND, 0);
		long ntime = System.currentTimeMillis();
		long ftime = cf.getTimeInMillis();
		long ttime = ct.getTimeInMillis();
		Intent fIntent = new Intent("com.talletia.powermanager.atnightdonotdisturb.from");
		Intent tIntent = new Intent("com.talletia.powermanager.atnightdonotdisturb.to");
		// For 23:00 to 07:00 the start is after the end, so inside means at or after 23:00 or
		// before 07:00, and 01:00 is inside. For 09:00 to 17:00 the end itself is outside, and
		// when start equals end no time is inside.
		boolean inside = ftime <= ttime ? (ntime >= ftime && ntime < ttime) : (ntime >= ftime || ntime < ttime);
		if (inside) {
			mContext.sendBroadcast(fIntent);
		} else if (needSendtIntent) {
			mContext.sendBroadcast(tIntent);
		}
		// Each alarm is moved forward by whole days until it is after now: at 08:00, 07:00 today
		// becomes 07:00 tomorrow while 23:00 today stays.
		while (ftime <= ntime) {
			ftime += ONEDAY_MILLIS;
		}
		while (ttime <= ntime) {
			ttime += ONEDAY_MILLIS;
		}
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// Same actions and request code as cancelAlarms builds, so ShutDoNotDisturb cancels these
		// alarms.
		PendingIntent pfIntent = PendingIntent.getBroadcast(mContext, 0, fIntent, 0);
		PendingIntent ptIntent = PendingIntent.getBroadcast(mContext, 0, tIntent, 0);
		am.cancel(pfIntent);
		am.cancel(ptIntent);
		am.setRepeating(AlarmManager.RTC_WAKEUP, ftime, AlarmManager.INTERVAL_DAY, pfIntent);
		am.setRepeating(AlarmManager.RTC_WAKEUP, ttime, AlarmManager.INTERVAL_DAY, ptIntent);
	}

	/**
	 * Called now and then from the app-lock polling: while the switch is on, the state of the
	 * window is sent again, so a missed alarm is made up for.
	 */
	public void CheckTimerOfDoNotDisturb() {
		if (sp.getBoolean("do_not_disturb_switch", DEF_DoNotDisturbSwitch)) {
			OpenTimerOfDoNotDisturb(true);
		}
	}

	/**
	 * As in ShutTimingSaveElectricity, the "to" broadcast follows the cancel so the window ends at
	 * once.
	 */
	public void ShutDoNotDisturb() {
		cancelAlarms("com.talletia.powermanager.atnightdonotdisturb.from",
				"com.talletia.powermanager.atnightdonotdisturb.to");
		mContext.sendBroadcast(new Intent("com.talletia.powermanager.atnightdonotdisturb.to"));
	}

	/**
	 * Rebuilds broadcast PendingIntents with request code 0 and the given actions; these match the
	 * ones the alarms were set with, so AlarmManager cancels those.
	 */
	private void cancelAlarms(String fromAction, String toAction) {
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		am.cancel(PendingIntent.getBroadcast(mContext, 0, new Intent(fromAction), 0));
		am.cancel(PendingIntent.getBroadcast(mContext, 0, new Intent(toAction), 0));
	}

	/**
	 * The night window starts: calls are handled by the do-not-disturb rule.
	 */
	public void executeChooseInterceptMode() {
		com.talletia.heartyservice.common.utils.SettingUtils.getSharedPreferences(
				com.talletia.heartyservice.antivirus.Tencent.ConfigDao.RELATE_INFO).edit()
				.putBoolean(com.talletia.heartyservice.antivirus.Tencent.ConfigDao.NIGHTNOTDISTURB_STATE, true).commit();
	}

	/**
	 * The night window ends: the usual intercept modes apply again.
	 */
	public void executeCurrentInterceptMode() {
		com.talletia.heartyservice.common.utils.SettingUtils.getSharedPreferences(
				com.talletia.heartyservice.antivirus.Tencent.ConfigDao.RELATE_INFO).edit()
				.putBoolean(com.talletia.heartyservice.antivirus.Tencent.ConfigDao.NIGHTNOTDISTURB_STATE, false).commit();
	}

	/**
	 * Returns 1 when airplane mode is off and 0 when it is on; a missing value stays 1, read as
	 * airplane mode on, giving 0.
	 */
	public int getCurrentBaseNetState() {
		int airplane_mode_on = 1;
		try {
			airplane_mode_on = Settings.System.getInt(mContentResolver,
					Settings.Global.AIRPLANE_MODE_ON);
		} catch (Settings.SettingNotFoundException e) {
		}
		int basenet_state = airplane_mode_on == 1 ? 0
				: 1;
		return basenet_state;
	}

	/**
	 * A missing mobile_data value reads as 1, data on.
	 */
	public int getCurrentNetDataState() {
		int netdata_state;
		try {
			netdata_state = Settings.Secure.getInt(mContentResolver,
					"mobile_data");
		} catch (Settings.SettingNotFoundException e) {
			netdata_state = 1;
			e.printStackTrace();
		}
		return netdata_state;
	}

	public int getCurrentWifiState() {
		return wifiManager.isWifiEnabled() ? 1
				: 0;
	}

	public int getCurrentGpsState() {
		return Settings.Secure
				.isLocationProviderEnabled(mContentResolver, "gps") ? 1
				: 0;
	}

	public int getCurrentTimeout() {
		int timeout = Settings.System.getInt(mContentResolver,
				Settings.System.SCREEN_OFF_TIMEOUT, -1);
		return timeout;
	}

	public int getCurrentBrightnessValue() {
		int brightness = Settings.System.getInt(mContentResolver,
				Settings.System.SCREEN_BRIGHTNESS, -1);
		return brightness;
	}

	public int getCurrentBrightnessAutomatic() {
		int brightness_automatic = Settings.System.getInt(mContentResolver,
				Settings.System.SCREEN_BRIGHTNESS_MODE, -1);
		return brightness_automatic;
	}

	/**
	 * Any exception from the adapter call yields 0.
	 */
	public int getCurrentBluetoothState() {
		int bluetooth_state = 0;
		boolean tempBluetoothState = false;
		try {
			tempBluetoothState = bluetoothAdapter.isEnabled();
			if (tempBluetoothState == true) {
				bluetooth_state = 1;
			} else {
				bluetooth_state = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bluetooth_state;
	}

        public boolean isBluetoothEnable() {
                boolean enable = false;
                try {
                        enable = bluetoothAdapter.isEnabled();
                } catch (Exception e) {
                        e.printStackTrace();
                }
                return enable;
        }

	public int getCurrentSyncState() {
		boolean sync_state = ContentResolver.getMasterSyncAutomatically();
		return sync_state ? 1 : 0;
	}

	/**
	 * Any non-zero rotation value counts as 1, and a missing one as 0.
	 */
	public int getCurrentRotateState() {
		return Settings.System.getInt(mContentResolver,
				Settings.System.ACCELEROMETER_ROTATION, 0) != 0 ? 1
				: 0;
	}

	/**
	 * Maps the timeout in milliseconds to a string resource: 15000, 30000, 60000, 120000, 300000
	 * and 600000 give value1 to value6, and any other value, including -1 for missing, gives
	 * value7.
	 */
	public int getFormatTimeout() {
		int timeout = getCurrentTimeout();
		return timeout == 15000 ? R.string.modeinfo_timeoutvalue1 : timeout == 30000 ? R.string.modeinfo_timeoutvalue2
				: timeout == 60000 ? R.string.modeinfo_timeoutvalue3 : timeout == 120000 ? R.string.modeinfo_timeoutvalue4
						: timeout == 300000 ? R.string.modeinfo_timeoutvalue5 : timeout == 600000 ? R.string.modeinfo_timeoutvalue6 : R.string.modeinfo_timeoutvalue7;
	}

	/**
	 * With profile mode on, the haptic flag comes from the current profile's row (id from the
	 * current_profile setting, default 0), and that row's URI is kept for setFeedback; otherwise
	 * the system setting is read, -1 when missing.
	 */
	public int getCurrentFeedBackState() {
		int feedback;
		if (sp.getBoolean("is_use_profile_mode", false)) {
			int profileId = Settings.System.getInt(mContentResolver,
					"current_profile", 0);
			modifyUri = Uri.withAppendedPath(pofileUri, String.valueOf(profileId));
			Cursor cr = mContentResolver.query(modifyUri, null, null, null, null);
			cr.moveToNext();
			feedback = cr.getInt(cr
					.getColumnIndexOrThrow("hapticfeedback"));
			cr.close();
		} else {
			feedback = Settings.System.getInt(mContentResolver,
					Settings.System.HAPTIC_FEEDBACK_ENABLED, -1);
		}
		return feedback;
	}

	/**
	 * basenet 1 means the radio is on, so airplane mode is turned off, and any other value turns
	 * it on. From API 18 the change is requested by broadcast; below that the global setting is
	 * written and the airplane-mode change is broadcast through PortContext.
	 */
	private void setBaseNet(int basenet) {
		if (Build.VERSION.SDK_INT>=18) {
            try {
                Intent intentBaseNetAirplane = new Intent("android.intent.action.AIRPLANEMODE_SWITCH");
                intentBaseNetAirplane.putExtra("enable", basenet != 1);
                mContext.sendBroadcast(intentBaseNetAirplane);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                PortSetting.Global.putInt(mContentResolver,
                        Settings.Global.AIRPLANE_MODE_ON,
                        basenet == 1 ? 0 : 1);
                Intent intentBaseNetAirplane = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                intentBaseNetAirplane.putExtra("state", basenet != 1);
                PortContext.sendBroadcastAsUser(mContext, intentBaseNetAirplane);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}

	/**
	 * 1 turns data on, 2 leaves it unchanged, and any other value turns it off.
	 */
	public void setNetdate(int netdata) {
		if (netdata == 2) {
		} else {
			setRelNetdateEnable(netdata == 1 ? true : false);
		}
	}

	/**
	 * On API 21 and 22 with several SIMs, when the platform check in PortFunction passes, data is
	 * set on the data SIM's subscription; otherwise the single-switch call is used.
	 */
	public void setRelNetdateEnable(boolean enable) {
		Log.i(tag, "setRelNetdateEnable enable=" + enable);

		SimManager sm = SimManager.getInstance();
		if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 23
				&& sm.isMultiSim() && PortFunction.isQualcommPlat()) {
			PortFunction.setMobileDataEnabled4SubId(sm.getDataSim(), enable);
		} else {
			PortFunction.setMobileDataEnabled(enable);
		}

	}

	public void setWifiEnabled(boolean enable) {
		try {
			wifiManager.setWifiEnabled(enable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

        public boolean isWifiEnabled() {
                boolean enable = false;
                try {
                        enable = wifiManager.isWifiEnabled();
                } catch (Exception e) {
                        e.printStackTrace();
                }
                return enable;
        }

	/**
	 * 1 enables the GPS provider and any other value disables it; exceptions are printed and
	 * ignored.
	 */
	private void setGps(int gps) {
		try {
			Settings.Secure.setLocationProviderEnabled(
					mContentResolver,
					"gps",
					gps == 1 ? true : false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setBluetoothEnable(boolean enable) {
		try {
			if (enable) {
				bluetoothAdapter.enable();
			} else {
				bluetoothAdapter.disable();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 1 turns global auto-sync on and any other value turns it off.
	 */
	private void setSync(int sync) {
		try {
			ContentResolver.setMasterSyncAutomatically(sync == 1 ? true
					: false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The value is written twice, to the profile row and to the system setting, each in its own
	 * try so a failed profile update still lets the system setting be written; any value but 1
	 * becomes 0.
	 */
	private void setFeedback(int feedback) {
		try {
			ContentValues values = new ContentValues();
			values.put("hapticfeedback", feedback == 1 ? 1 : 0);
			mContentResolver.update(modifyUri, values, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			Settings.System.putInt(
					mContentResolver,
					Settings.System.HAPTIC_FEEDBACK_ENABLED,
					feedback == 1 ? 1 : 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setTimeout(int timeout) {
		try {
			Settings.System.putInt(mContentResolver,
					Settings.System.SCREEN_OFF_TIMEOUT, timeout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setRotate(int rotate) {
		try {
			Settings.System.putInt(mContentResolver,
					Settings.System.ACCELEROMETER_ROTATION, rotate);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same encodings as a mode row: netdata 2 keeps mobile data as it is, and 1 means on
	 * for the others.
	 */
	public void forceSwithingAboutWireless(int netdata, int wifi, int gps,
			int bluetooth, int sync) {
		setNetdate(netdata);
		setWifiEnabled(wifi == 1 ? true : false);
		setGps(gps);
		setBluetoothEnable(bluetooth == 1 ? true : false);
		setSync(sync);
	}

	/**
	 * Pads to at least two digits, e.g. 7 gives "07" and 123 gives "123"; one builder and argument
	 * array are reused by every call.
	 */
	public static final NumberPicker.Formatter TWO_DIGIT_FORMATTER =
	        new NumberPicker.Formatter() {
	    final StringBuilder mBuilder = new StringBuilder();
	    final Formatter mFmt = new Formatter(mBuilder);
	    final Object[] mArgs = new Object[1];
	    public String format(int value) {
	        mArgs[0] = value;
	        // The builder is emptied first, or each result would carry the text of earlier calls.
	        mBuilder.delete(0, mBuilder.length());
	        mFmt.format("%02d", mArgs);
	        return mFmt.toString();
	    }
	};
}
