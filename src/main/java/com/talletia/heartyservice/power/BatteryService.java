/*
 * Service that handles power-manager broadcasts while it runs. onCreate registers BatteryReceiver
 * for battery changes and the power-manager actions, and TimerReceiver for clock and time-zone
 * changes; onDestroy unregisters both. A worker thread then waits for HeartyServiceApp's engine
 * flag before applying smart-low mode and the saved timers. onBind returns null, so the service
 * can be started but not bound.
 */
package com.talletia.heartyservice.power;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.talletia.heartyservice.main.HeartyServiceApp;

public class BatteryService extends Service {

	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private BatteryReceiver mReceiver;
	private TimerReceiver mTReceiver;
	private static final String tag = "BatteryService";
	private Uri MODE_BASE_URI = Modes.ModeColumns.CONTENT_URI;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.w(tag, "onCreate Enter");
		mReceiver = new BatteryReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction("com.talletia.powermanager.timingsaveelectricity.from");
		filter.addAction("com.talletia.powermanager.timingsaveelectricity.to");
		filter.addAction("com.talletia.powermanager.atnightdonotdisturb.from");
		filter.addAction("com.talletia.powermanager.atnightdonotdisturb.to");
		filter.addAction("zte.com.powermanager.SWITCH_MODE");
		filter.addAction("talletia.com.cn.powermanager.SAVE_SMART_LOW");
		filter.addAction("talletia.com.cn.powermanager.SaveTimingSaveElectricity");
		filter.addAction("talletia.com.cn.powermanager.DoNotDisturb");
		registerReceiver(mReceiver, filter);

		mTReceiver = new TimerReceiver(this);
		IntentFilter TFilter = new IntentFilter();
		TFilter.addAction("android.intent.action.TIME_SET");
		TFilter.addAction("android.intent.action.TIMEZONE_CHANGED");
		registerReceiver(mTReceiver, TFilter);

		new Thread() {
			@Override
			public void run() {
				// wait until the engine has finished initialising
				while (false == HeartyServiceApp.isVirusDBEngineInited) {
					// Polls the flag every 500 ms with no timeout. An interrupt is ignored and the
					// loop keeps waiting.
					try {

						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
				}

				// Smart-low mode is opened or shut according to canStartSmartLowMode, so each
				// service start applies it again.
				SwitchTools mSwitchTools = new SwitchTools(BatteryService.this);
				SharedPreferences sp = BatteryService.this.getSharedPreferences("powermanager",
						Context.MODE_PRIVATE);
				if (true == HeartyServiceApp.canStartSmartLowMode()) {
					mSwitchTools.OpenSmartLow();
				} else {
					mSwitchTools.ShutSmartLow();
				}

				// Both switches fall back to the SwitchTools defaults when never saved. Only
				// enabled timers are opened here; disabled ones are not touched.
				boolean TimingSaveElectricitySwitch = sp.getBoolean("timing_save_electricity_switch",
						SwitchTools.DEF_TimingSaveElectSwitch);
				boolean DoNotDisturbSwitch = sp.getBoolean("do_not_disturb_switch",
						SwitchTools.DEF_DoNotDisturbSwitch);
				if (true == DoNotDisturbSwitch) {
					mSwitchTools.OpenTimerOfDoNotDisturb();
				}
				if (true == TimingSaveElectricitySwitch) {
					mSwitchTools.OpenTimerOfTimingSaveElectricity();
				}
			}
		}.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		unregisterReceiver(mTReceiver);
	}

}
