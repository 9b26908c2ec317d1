/*
 * Settings screen for the virus database and related scan options. Tapping the update button, when
 * a network is present, registers a callback with EngineDataUpdateManager and starts a check. The
 * callback turns each state change into a Message for mHandler, which swaps between the default,
 * checking and updating views and picks a result toast. The isLatestDB flag is shared between
 * those steps: the checking state sets it, and setDefaultUI reads and clears it. Each option row
 * flips a stored boolean through SettingUtils or PaySecuritySettingUtils and updates its switch,
 * and the switch's own change listener also stores the new state.
 */
package com.talletia.heartyservice.setting;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.antivirus.Tencent.EngineDataUpdateManager;
import com.talletia.heartyservice.antivirus.Tencent.EngineDataUpdateManager.EngineDataUpdateCallBacks;
import com.talletia.heartyservice.antivirus.Tencent.VirusWhiteListActivity;
import com.talletia.heartyservice.antivirus.VirusLogHelper;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.floater.NetworkUtil;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.paysecurity.PaySecuritySettingUtils;
import com.talletia.heartyservice.common.ui.SwitchZTE;

public class VirusScannerSetting extends AbstractHeartyActivity implements OnSeekBarChangeListener,
		OnCheckedChangeListener, OnClickListener {

	/**
	 * Log tag for the plain Log calls; messages inside the handler go through VirusLogHelper
	 * instead.
	 */
	private static final String TAG = "ZTEVieusScanningActivity";
	private ProgressBar mProgress;
	private Button mUpdateBtn;
	private TextView mNeedUpdate;
	private View mDefaultView;
	private TextView mVirusLib;
	private View mUpdatingView;
	private TextView mUpdatingText;
	private int update_success = 0;
	/**
	 * Set when the checking state reports 0, so the next idle state shows the "already latest"
	 * toast; setDefaultUI clears it after showing that toast.
	 */
	private boolean isLatestDB = false;
	private View wifiScanSetting;
	private SwitchZTE wifiScanCheckBox;

	private SwitchZTE autoUpdateOnlyWifi;
	private View autoUpdateOnlyWifiSetting;
	private SwitchZTE updateDBAuto;
	private View updateDBAutoSetting;

	private SwitchZTE virusCloudScan;
	private View virusCloudScanSetting;
	/**
	 * Preference key for cloud scan, used by both the row click and the switch listener.
	 */
	private final String CloudScan = "virus_cloud_scan_enable";

	private View virusWhiteListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.virus_scanner_settings);

		initActionBar(getString(R.string.virus_set_label), null);
		int color = ThemeUtils.getCurrentThemeColor();
		mUpdateBtn = (Button)findViewById(R.id.db_update_btn);
		mUpdateBtn.setTextColor(color);
		mUpdatingView = findViewById(R.id.db_updating_view);
		mNeedUpdate = (TextView)findViewById(R.id.db_need_update_text);
		mDefaultView = findViewById(R.id.virusDB);
		mVirusLib = (TextView)findViewById(R.id.db_virus_lib_text);
		mUpdatingText = (TextView)findViewById(R.id.db_updating_text);
		mProgress = (ProgressBar)findViewById(R.id.db_updating_progress);

		initProgressBar(mProgress);

		autoUpdateOnlyWifi = (SwitchZTE)findViewById(R.id.autoUpdateOnlyWifiCheckBox);
		updateDBAuto = (SwitchZTE)findViewById(R.id.updateDBAutoCheckBox);
		virusCloudScan = (SwitchZTE)findViewById(R.id.virusCloudScanCheckBox);

		wifiScanCheckBox = (SwitchZTE)findViewById(R.id.wifiScanCheckBox);

		// clear the switch backgrounds
		AppUtils.setViewBackground(autoUpdateOnlyWifi, null);
		AppUtils.setViewBackground(updateDBAuto, null);
		AppUtils.setViewBackground(virusCloudScan, null);

		updateCheckBox();
		// With the same flag given as value and mask, only the custom-view bit is turned on and
		// the other display flags stay as they were.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		mUpdateBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "click update buttong to update virus db");
				// A network state of 0 means no connection here. Any other value starts a forced
				// check through the shared manager instance, whose progress comes back through
				// mEngineDataUpdateCallBacks.
				if (NetworkUtil.getNetworkState(HeartyServiceApp.getDefault()) != 0) {
					mEngineDataUpdateManager = EngineDataUpdateManager.getInstance();
					mEngineDataUpdateManager.addEngineDataUpdateCallBacks(mEngineDataUpdateCallBacks);
					mEngineDataUpdateManager.check(true);
				} else {
					// throttle the "no network" toast to once every two seconds
					if (System.currentTimeMillis() - lastNoNetToast > 2000) {
						Toast.makeText(VirusScannerSetting.this,
								R.string.update_network_error, Toast.LENGTH_SHORT).show();						
						lastNoNetToast = System.currentTimeMillis();
					}

				}
			}
		});
		// Called with 0 while isLatestDB is still false, so the idle view and database time appear
		// without any toast.
		setDefaultUI(0);

		autoUpdateOnlyWifiSetting = findViewById(R.id.autoUpdateOnlyWifiSetting);
		autoUpdateOnlyWifiSetting.setOnClickListener(this);
		updateDBAutoSetting = findViewById(R.id.updateDBAutoSetting);
		updateDBAutoSetting.setOnClickListener(this);
		virusCloudScanSetting = findViewById(R.id.virusCloudScanSetting);
		virusCloudScanSetting.setOnClickListener(this);
		virusWhiteListView = findViewById(R.id.virusWhiteList);
		virusWhiteListView.setOnClickListener(this);
		wifiScanSetting = findViewById(R.id.wifiScanSetting);
		wifiScanSetting.setOnClickListener(this);
	}

	/**
	 * The grey layer is drawn first and the clipped theme-colored layer over it. Corner radius 100
	 * rounds both into pill shapes, and the ClipDrawable shows only a left part whose width
	 * follows its level.
	 */
	private void initProgressBar(ProgressBar progressBar) {
		// theme-colored progress layer clipped over a grey background
		GradientDrawable gDrawable = new GradientDrawable();
		gDrawable.setCornerRadius(100);
		gDrawable.setColor(ThemeUtils.getCurrentThemeColor());
		ClipDrawable cDrawable = new ClipDrawable(gDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);

		GradientDrawable bGradientDrawable = new GradientDrawable();
		bGradientDrawable.setColor(getResources().getColor(R.color.grey));
		bGradientDrawable.setCornerRadius(100);

		LayerDrawable lDrawable = new LayerDrawable(new Drawable[] { bGradientDrawable, cDrawable });

		progressBar.setProgressDrawable(lDrawable);
	}

	private long lastNoNetToast = 0;
	/**
	 * Created on the thread that builds the activity, so state changes from the update manager
	 * reach the views on that thread. msg.what and arg1 both carry the state, and arg2 carries its
	 * value, either progress or a result.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			final int VERSION_FAIL = -210000;
			final int NETWORK_UANVILABLE = -220000;

			int state = msg.arg1;
			int vaule = msg.arg2;
			VirusLogHelper.i("onStateChange" + state + ":" + vaule);
			VirusLogHelper.i("msg.what is " + msg.what);
			switch (msg.what) {
			case 0:
				// A non-zero value in the idle state cancels any pending "latest" result before
				// setDefaultUI picks a toast.
				if (vaule != 0) {
					isLatestDB = false;
				}
				setDefaultUI(vaule);
				break;
			case 1:
				setCheckingUI();
				// Example: checking reports 0, so isLatestDB becomes true. A later state 0 with
				// value 0 then reaches setDefaultUI, which shows the "already latest" toast and
				// clears the flag.
				if (vaule == 0) {
					isLatestDB = true;
				} else {
					isLatestDB = false;
				}
				break;
			case 2:
				// The value is passed straight to the progress bar as the update progress.
				setUpdatingUI(vaule);
				isLatestDB = false;
				break;
			case 22:
				// setDefaultUI(22) shows the success toast and sets update_success back to 0 while
				// handling this same message.
				update_success = 1;
				isLatestDB = false;
				setDefaultUI(msg.what);
				break;
			case VERSION_FAIL:
				// The bar is hidden here; setCheckingUI and setUpdatingUI make it visible again on
				// the next attempt.
				mProgress.setVisibility(View.GONE);
				setDefaultUI(msg.what);
				break;
			case NETWORK_UANVILABLE:
				setDefaultUI(msg.what);
				break;
			default:
				break;
			}
		}
	};

	void updateCheckBox() {

		// Listeners are attached before the stored values are applied. Any setChecked below that
		// changes a switch therefore also reaches onCheckedChanged, which writes the same value
		// back.
		autoUpdateOnlyWifi.setOnCheckedChangeListener(this);
		updateDBAuto.setOnCheckedChangeListener(this);
		virusCloudScan.setOnCheckedChangeListener(this);
		wifiScanCheckBox.setOnCheckedChangeListener(this);

		// Wi-Fi-only can be changed only while auto-update is on. Both keys default to true when
		// they have never been stored.
		if (!SettingUtils.getBooleanSetting(this, "virusdb_auto_update_enable", true)) {
			autoUpdateOnlyWifi.setEnabled(false);
		} else {
			autoUpdateOnlyWifi.setEnabled(true);
		}

		autoUpdateOnlyWifi.setChecked(SettingUtils.getBooleanSetting(this, "virusdb_auto_update_only_wifi", true));
		updateDBAuto.setChecked(SettingUtils.getBooleanSetting(this, "virusdb_auto_update_enable", true));
		virusCloudScan.setChecked(SettingUtils.getBooleanSetting(this, CloudScan, true));

		wifiScanCheckBox.setChecked(PaySecuritySettingUtils.isPaySecurityCheckEnable());
	}

	/**
	 * Toasts are checked in a fixed order: network error, success, already latest, then version
	 * failure. With isLatestDB set, a version failure therefore shows the "latest" toast instead.
	 * Any other value shows no toast, and every path ends with the idle layout.
	 */
	void setDefaultUI(int vaule) {
		if (vaule == -220000) {
			Toast.makeText(this, R.string.update_network_error, Toast.LENGTH_SHORT).show();
		} else if (vaule == 22) {
			Toast.makeText(this, R.string.virus_update_success, Toast.LENGTH_SHORT).show();
			mProgress.setProgress(1);
			update_success = 0;
		} else if (isLatestDB) {
			Toast.makeText(this, R.string.is_last_virus_lib, Toast.LENGTH_SHORT).show();
			isLatestDB = false;
		} else if (vaule == -210000) {
			Toast.makeText(this, R.string.virus_update_failure, Toast.LENGTH_SHORT).show();
			mProgress.setProgress(1);
		}

		mUpdatingView.setVisibility(View.GONE);
		mNeedUpdate.setVisibility(View.GONE);
		mDefaultView.setVisibility(View.VISIBLE);
		String virusDetail = "";
		// If reading the database time throws, the label is still set, with an empty time.
		try {
			virusDetail = getString(R.string.virus_bd_time, EngineDataUpdateManager.getVirusLibTimeString(this));
		} catch (Exception e) {
			virusDetail = getString(R.string.virus_bd_time, "");

			Log.d(TAG, e.toString());
		}
		mVirusLib.setText(virusDetail);
		mUpdateBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * Resets the bar to 0 for a new attempt and hides the update button so it can't be tapped
	 * while the check runs.
	 */
	void setCheckingUI() {
		mDefaultView.setVisibility(View.GONE);
		mUpdatingView.setVisibility(View.VISIBLE);
		mUpdatingText.setText(R.string.checking_update);
		mUpdateBtn.setVisibility(View.GONE);
		mProgress.setVisibility(View.VISIBLE);
		mProgress.setProgress(0);
	}

	void setUpdatingUI(int progress) {
		mDefaultView.setVisibility(View.GONE);
		mUpdateBtn.setVisibility(View.GONE);
		mUpdatingView.setVisibility(View.VISIBLE);
		mUpdatingText.setText(R.string.updating);
		mProgress.setVisibility(View.VISIBLE);
		mProgress.setProgress(progress);
	}

	/**
	 * These three callbacks only satisfy OnSeekBarChangeListener; onCreate registers this activity
	 * on no seek bar.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.autoUpdateOnlyWifiSetting:
			// The Wi-Fi-only row responds only while the auto-update switch is on, matching the
			// disabled state of its switch.
			boolean isChecked = updateDBAuto.isChecked();
			if (isChecked) {
				// Flips the stored value, not the switch state. For example, stored true becomes
				// false and the switch is unchecked; that change also reaches onCheckedChanged,
				// which stores false again.
				boolean value = SettingUtils.getBooleanSetting(this, "virusdb_auto_update_only_wifi", true);
				SettingUtils.putBooleanSetting(this, "virusdb_auto_update_only_wifi", !value);
				autoUpdateOnlyWifi.setChecked(!value);
			}
			break;
		case R.id.updateDBAutoSetting:
			// Flips from the switch state. If the switch is on (value true), false is stored,
			// checked becomes false, and the Wi-Fi-only switch is disabled.
			boolean value = updateDBAuto.isChecked();
			SettingUtils.putBooleanSetting(this, "virusdb_auto_update_enable", !value);
			updateDBAuto.setChecked(!value);
			boolean checked = value ? false : true;

			// Turning auto-update off keeps the stored Wi-Fi-only value and leaves its switch as
			// it is. Turning it back on restores true from that switch, so the switch keeps the
			// user's choice.
			if (!checked) {
				if (autoUpdateOnlyWifi.isChecked()) {
					VirusLogHelper.i("set wifi fale");
					SettingUtils.putBooleanSetting(this, "virusdb_auto_update_only_wifi", true);
				}
				autoUpdateOnlyWifi.setEnabled(false);
			} else {
				if (autoUpdateOnlyWifi.isChecked()) {
					VirusLogHelper.i("set wifi true");
					SettingUtils.putBooleanSetting(this, "virusdb_auto_update_only_wifi", true);
				}
				autoUpdateOnlyWifi.setEnabled(true);
			}

			// Posting to the main looper runs checkAutoUpdate after this click has been handled,
			// when the new setting is already stored.
			Handler handler = new Handler(HeartyServiceApp.getDefault().getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					EngineDataUpdateManager.checkAutoUpdate();
				}
			});
			break;
		case R.id.virusCloudScanSetting:
			boolean ischecked = virusCloudScan.isChecked();
			SettingUtils.putBooleanSetting(this, CloudScan, !ischecked);
			virusCloudScan.setChecked(!ischecked);
			break;
		case R.id.virusWhiteList:
			Intent i = new Intent(this, VirusWhiteListActivity.class);
			startActivity(i);
			break;
		case R.id.wifiScanSetting:
			// Reads the stored pay-security state rather than the switch, then writes its negation
			// to both.
			Boolean ischecked_wifiscan = PaySecuritySettingUtils.isPaySecurityCheckEnable();
			PaySecuritySettingUtils.setPaySecurityCheckEnable(!ischecked_wifiscan);
			wifiScanCheckBox.setChecked(!ischecked_wifiscan);
			break;
		default:
			break;
		}
	}

	private EngineDataUpdateManager mEngineDataUpdateManager;
	/**
	 * Forwards each state change to mHandler instead of touching views, so all view changes happen
	 * on the handler's thread.
	 */
	private EngineDataUpdateCallBacks mEngineDataUpdateCallBacks = new EngineDataUpdateCallBacks() {
		@Override
		public void onStateChange(int state, int info) {
			// The state goes into both what and arg1; handleMessage switches on what and logs
			// arg1.
			Message message = new Message();
			message.what = state;
			message.arg1 = state;
			message.arg2 = info;
			Log.d("dababaseupdate", "state is " + message.what);
			mHandler.sendMessage(message);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		// Stores whatever the switch now shows, whether the user flipped it directly or a row
		// click or updateCheckBox called setChecked.
		case R.id.autoUpdateOnlyWifiCheckBox:
			SettingUtils.putBooleanSetting(this, "virusdb_auto_update_only_wifi", isChecked);
			break;

		// Same rules as the updateDBAutoSetting row click: off keeps the stored Wi-Fi-only value
		// from the switch, on restores it from the switch.
		case R.id.updateDBAutoCheckBox:
			// Stores the new auto-update state first. It then sets whether the Wi-Fi-only switch
			// is enabled and asks the manager, on the main looper, to re-evaluate auto updates.
			SettingUtils.putBooleanSetting(this, "virusdb_auto_update_enable", isChecked);
			if (!isChecked) {
				if (autoUpdateOnlyWifi.isChecked()) {
					VirusLogHelper.i("set wifi fale");
					SettingUtils.putBooleanSetting(this, "virusdb_auto_update_only_wifi", true);
				}
				autoUpdateOnlyWifi.setEnabled(false);
			} else {
				if (autoUpdateOnlyWifi.isChecked()) {
					VirusLogHelper.i("set wifi true");
					SettingUtils.putBooleanSetting(this, "virusdb_auto_update_only_wifi", true);
				}
				autoUpdateOnlyWifi.setEnabled(true);
			}

			Handler handler = new Handler(HeartyServiceApp.getDefault().getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					EngineDataUpdateManager.checkAutoUpdate();
				}
			});
			break;

		case R.id.virusCloudScanCheckBox:
			SettingUtils.putBooleanSetting(this, CloudScan, isChecked);
			break;

		case R.id.wifiScanCheckBox:
			// The Wi-Fi scan switch is backed by PaySecuritySettingUtils rather than SettingUtils.
			PaySecuritySettingUtils.setPaySecurityCheckEnable(isChecked);
			break;

		default:
			break;
		}

	}

}
