/*
 * Applies a power-saving profile to device settings and fans system broadcasts out to registered
 * listeners. onCreate must run first: it stores the context that every setter uses and registers
 * the broadcast callback. setPowerSavingConfig then writes brightness, screen timeout, haptics,
 * vibration, sync, radio and animation settings, and it records in static flags on
 * PowerSavingStateCallback which radios it changed. The callback reads the stored config and
 * enabled flag back from this manager and forwards each event to every listener that is still
 * reachable through its weak reference.
 */
package pelmelix.common.module.powersaving;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pelmelix.common.creator.BaseManagerC;
import pelmelix.common.creator.ManagerCreatorC;
import pelmelix.common.module.netsetting.NetSettingManager;

import pelmelix.permission.service.BrightnessHelper;

class PowerSavingManager extends BaseManagerC {

	/**
	 * Last non-null config passed to setPowerSavingConfig; the callback returns it and it is null
	 * until the first call.
	 */
	private PowerSavingConfig powerSavingConfig;
	private Context mContext;
	/**
	 * Starts true and is replaced on each non-null setPowerSavingConfig call; the callback exposes
	 * it through isConfigEnabled.
	 */
	private boolean configEnabled = true;
	private IBatteryInfoHelper batteryInfoHelper;

	@Override
	public int getSingletonType() {
		return 1;
	}

	@Override
	public void onCreate(Context context) {
		// The context must be stored before registerReceivers, which registers through mContext.
		mContext = context;
		registerReceivers();
	}

	public void setPowerSavingConfig(final PowerSavingConfig config,
			final boolean enabled) {
		// A null config returns early, so the previous config and enabled flag stay in place and
		// no setting is touched.
		if (config == null) {
			return;
		}

		powerSavingConfig = config;
		configEnabled = enabled;

		//自动亮度调整
		if (config.mBrightness <= 0) {
			BrightnessHelper.enableAutoBrightness(mContext.getContentResolver());
		} else {
			BrightnessHelper.disableAutoBrightness(mContext.getContentResolver());
			BrightnessHelper.setBrightness(config.mBrightness, mContext.getContentResolver());
		}

		//设置关闭屏幕时间
		setScreenOffTimeout(config.mScreenOffTime);
		//设置触摸反馈状态（1 开启，2 关闭）
		if (config.mHapticFeedbackStateOperation == 1) {
			setHapticFeedbackEnabled(true);
		} else if (config.mHapticFeedbackStateOperation == 2) {
			setHapticFeedbackEnabled(false);
		}
		//设置震动
		if (config.mVibrateStateOperation == 1) {
			setVibrateEnabled(true);
		} else if (config.mVibrateStateOperation == 2) {
			setVibrateEnabled(false);
		}
		//设置自动同步
		if (config.mAutoSyncStateOperation == 1) {
			setAutoSyncEnabled(true);
		} else if (config.mAutoSyncStateOperation == 2) {
			setAutoSyncEnabled(false);
		}
		// Airplane state is read once, before any change, so the branches below act on the state
		// the device had on entry.
		@SuppressWarnings("deprecation")
		boolean isPlaneOn = Settings.System.getInt(
				mContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON,
				0) == 1;
		NetSettingManager mNetSettingManager = ManagerCreatorC
				.getManager(NetSettingManager.class);
		//设置飞行模式
		if (config.mAirplaneModeStateOperation == 1) {
			if (!isPlaneOn) {
				setAirplaneMode(true);
			} else { //飞行模式已开启时，关闭wifi、移动网络和蓝牙
				if (mNetSettingManager.isWifiEnabled()) {
					mNetSettingManager.setWifiEnabled(false);
					// Each toggled flag is set only when a radio's state is actually changed, and
					// nothing here resets it.
					PowerSavingStateCallback.wifiToggled = true;
				}
				if (ManagerCreatorC.getManager(NetSettingManager.class)
						.getMobileDataConnectivity()) {
					ManagerCreatorC.getManager(NetSettingManager.class)
							.setMobileDataConnectivity(false);
					PowerSavingStateCallback.mobileDataToggled = true;
				}
				if (mNetSettingManager.isBluetoothEnabled()) {
					mNetSettingManager.disableBluetooth();
					PowerSavingStateCallback.bluetoothToggled = true;
				}
			}
		} else {
			// Airplane mode is cleared only when operation 2 is requested and the mode is
			// currently on. The radio settings below apply whenever the airplane operation is not
			// 1.
			if (config.mAirplaneModeStateOperation == 2) {
				if (isPlaneOn) {
					setAirplaneMode(false);
				}
			}
			//设置wifi的状态
			if (config.mWifiStateOperation == 1
					&& !mNetSettingManager.isWifiEnabled()) {
				mNetSettingManager.setWifiEnabled(true);
				PowerSavingStateCallback.wifiToggled = true;
			} else if (config.mWifiStateOperation == 2
					&& mNetSettingManager.isWifiEnabled()) {
				mNetSettingManager.setWifiEnabled(false);
				PowerSavingStateCallback.wifiToggled = true;
			}
			//设置移动网络
			NetSettingManager setting = ManagerCreatorC
					.getManager(NetSettingManager.class);
			if (config.mMobileNetWorkStateOperation == 1
					&& !setting.getMobileDataConnectivity()) {
				((NetSettingManager) ManagerCreatorC
						.getManager(NetSettingManager.class))
						.setMobileDataConnectivity(true);
				PowerSavingStateCallback.mobileDataToggled = true;
			} else if (config.mMobileNetWorkStateOperation == 2
					&& setting.getMobileDataConnectivity()) {
				((NetSettingManager) ManagerCreatorC
						.getManager(NetSettingManager.class))
						.setMobileDataConnectivity(false);
				PowerSavingStateCallback.mobileDataToggled = true;
			}
			//设置蓝牙
			if (config.mBlueToothStateOperation == 1
					&& !mNetSettingManager.isBluetoothEnabled()) {
				mNetSettingManager.enableBluetooth();
				PowerSavingStateCallback.bluetoothToggled = true;
			} else if (config.mBlueToothStateOperation == 2
					&& mNetSettingManager.isBluetoothEnabled()) {
				mNetSettingManager.disableBluetooth();
				PowerSavingStateCallback.bluetoothToggled = true;
			}
		}
		//设置动画状态
		setAnimationScale(
				PowerSavingConfig.ANIMATION_STATE_SETTINGS[config.mAnimationState]);
	}

	private void setScreenOffTimeout(int screenoffTime) {
		Settings.System.putInt(mContext.getContentResolver(),
				Settings.System.SCREEN_OFF_TIMEOUT, screenoffTime);
		// Observers of the screen-timeout setting are notified explicitly after the write.
		Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_OFF_TIMEOUT);
		ContentResolver cr = mContext.getContentResolver();
		cr.notifyChange(uri, null);
	}

	// 个位为窗口动画缩放，十位为过渡动画缩放
	private void setAnimationScale(int animationState) {
		// Reads the current scales, overwrites the first two, and writes the array back, so any
		// further entries keep their values.
		AnimationScaleHelper helper = new AnimationScaleHelper();
		float[] scales = helper.getAnimationScales();

		if (scales != null && scales.length >= 1) {
			// Window scale is the ones digit and transition scale is the tens digit. For example,
			// 21 gives a window scale of 1 and a transition scale of 2, and 5 gives 5 and 0.
			scales[0] = animationState % 10;
		}
		if (scales != null && scales.length >= 2) {
			scales[1] = (animationState / 10) % 10;
		}
		helper.setAnimationScales(scales);
	}

	/**
	 * Registered as the broadcast receiver in registerReceivers. Its handlers below skip listeners
	 * whose referents have been collected, but those entries stay in the list.
	 */
	private PowerSavingStateCallback eventHandler = new PowerSavingStateCallback() {

		@Override
		public boolean isConfigEnabled() {
			return configEnabled;
		}

		@Override
		public PowerSavingConfig getPowerSavingConfig() {
			return powerSavingConfig;
		}

		@Override
		public void onBatteryLevelChanged(Intent intent) {
			// Listeners are called in the order they were added. A cleared weak reference yields
			// null and is skipped.
			for (Iterator<WeakReference<PowerSavingEventListener>> iter = listeners
					.iterator(); iter.hasNext();) {
				WeakReference<PowerSavingEventListener> element = iter.next();
				PowerSavingEventListener listener = element
						.get();
				if (listener != null) {
					listener.onBatteryLevelChanged(intent);
				}
			}

		}

		@Override
		public void onCloseBlueTooth(boolean flag) {
			for (Iterator<WeakReference<PowerSavingEventListener>> iter = listeners
					.iterator(); iter.hasNext();) {
				WeakReference<PowerSavingEventListener> element = iter.next();
				PowerSavingEventListener listener = element
						.get();
				if (listener != null) {
					listener.onCloseBlueTooth(flag);
				}
			}

		}

		@Override
		public void onCloseMobileNetwork(boolean flag) {
			for (Iterator<WeakReference<PowerSavingEventListener>> iter = listeners
					.iterator(); iter.hasNext();) {
				WeakReference<PowerSavingEventListener> element = iter.next();
				PowerSavingEventListener listener = element
						.get();
				if (listener != null) {
					listener.onCloseMobileNetwork(flag);
				}
			}

		}

		@Override
		public void onCloseWifi(boolean flag) {
			for (Iterator<WeakReference<PowerSavingEventListener>> iter = listeners
					.iterator(); iter.hasNext();) {
				WeakReference<PowerSavingEventListener> element = iter.next();
				PowerSavingEventListener listener = element
						.get();
				if (listener != null) {
					listener.onCloseWifi(flag);
				}
			}
		}

		@Override
		public void onFinishBatteryCharging(Intent intent) {
			for (Iterator<WeakReference<PowerSavingEventListener>> iter = listeners
					.iterator(); iter.hasNext();) {
				WeakReference<PowerSavingEventListener> element = iter.next();
				PowerSavingEventListener listener = element
						.get();
				if (listener != null) {
					listener.onFinishBatteryCharging(intent);
				}
			}

		}

		@Override
		public void onOpenBlueTooth(boolean flag) {
			for (Iterator<WeakReference<PowerSavingEventListener>> iter = listeners
					.iterator(); iter.hasNext();) {
				WeakReference<PowerSavingEventListener> element = iter.next();
				PowerSavingEventListener listener = element
						.get();
				if (listener != null) {
					listener.onOpenBlueTooth(flag);
				}
			}

		}

		@Override
		public void onOpenMobileNetwork(boolean flag) {
			for (Iterator<WeakReference<PowerSavingEventListener>> iter = listeners
					.iterator(); iter.hasNext();) {
				WeakReference<PowerSavingEventListener> element = iter.next();
				PowerSavingEventListener listener = element
						.get();
				if (listener != null) {
					listener.onOpenMobileNetwork(flag);
				}
			}

		}

		@Override
		public void onOpenWifi(boolean flag) {
			for (Iterator<WeakReference<PowerSavingEventListener>> iter = listeners
					.iterator(); iter.hasNext();) {
				WeakReference<PowerSavingEventListener> element = iter.next();
				PowerSavingEventListener listener = element
						.get();
				if (listener != null) {
					listener.onOpenWifi(flag);
				}
			}
		}

		@Override
		public void onStartBatteryCharging(Intent intent) {
			for (Iterator<WeakReference<PowerSavingEventListener>> iter = listeners
					.iterator(); iter.hasNext();) {
				WeakReference<PowerSavingEventListener> element = iter.next();
				PowerSavingEventListener listener = element
						.get();
				if (listener != null) {
					listener.onStartBatteryCharging(intent);
				}
			}
		}

		@Override
		public void onStopBatteryCharging(Intent intent) {
			for (Iterator<WeakReference<PowerSavingEventListener>> iter = listeners
					.iterator(); iter.hasNext();) {
				WeakReference<PowerSavingEventListener> element = iter.next();
				PowerSavingEventListener listener = element
						.get();
				if (listener != null) {
					listener.onStopBatteryCharging(intent);
				}
			}
		}
	};

	/**
	 * Holds weak references, so registering a listener here does not keep it alive; callers must
	 * keep their own strong reference.
	 */
	private List<WeakReference<PowerSavingEventListener>> listeners = new ArrayList<WeakReference<PowerSavingEventListener>>();

	private void registerReceivers() {
		// Covers screen on/off, battery, wifi state and signal strength, connectivity, bluetooth
		// adapter state and bluetooth ACL connect/disconnect. The callback receives all of these
		// through one registration.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		mContext.registerReceiver(eventHandler, filter);
	}

	private void setVibrateEnabled(boolean enabled) {
		AudioManager mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		// Only the ringer vibrate type is changed; notification vibration is left as it is.
		mAudioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
				enabled ? AudioManager.VIBRATE_SETTING_ON
						: AudioManager.VIBRATE_SETTING_OFF);
	}

	@SuppressWarnings("deprecation")
	private void setAutoSyncEnabled(boolean enabled) {
		// Master sync is a global switch that covers every account on the device.
		ContentResolver.setMasterSyncAutomatically(enabled);
	}

	@SuppressWarnings("deprecation")
	private void setHapticFeedbackEnabled(boolean enabled) {
		Settings.System.putInt(mContext.getContentResolver(),
				Settings.System.HAPTIC_FEEDBACK_ENABLED, enabled ? 1 : 0);
	}

	private void setAirplaneMode(boolean enabled) {
		// The setting is written first and ACTION_AIRPLANE_MODE_CHANGED is then broadcast with the
		// new value in the "state" extra, so receivers see a value that matches the stored
		// setting.
		Settings.System.putInt(mContext.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, enabled ? 1 : 0);
		@SuppressWarnings("deprecation")
		Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		intent.putExtra("state", enabled);
		mContext.sendBroadcast(intent);
	}

	public void addListener(PowerSavingEventListener listener) {
		// Adding the same listener twice creates two entries, and it is then notified twice per
		// event.
		listeners.add(new WeakReference<PowerSavingEventListener>(
				listener));
	}

	/**
	 * A null listener returns at once. Entries are matched by identity and only the first match is
	 * removed.
	 */
	public void removeListener(PowerSavingEventListener listener) {
		if (listener == null) {
			return;
		}
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				WeakReference<PowerSavingEventListener> weakListener = listeners
						.get(i);
				final PowerSavingEventListener s = weakListener.get();
				if (s == listener) {
					listeners.remove(weakListener);
					break;
				}
			}
		}
	}

	public synchronized IBatteryInfoHelper getBatteryInfoHelper() {
		// Created lazily on first request; the method is synchronized, so concurrent first calls
		// share one instance.
		if (batteryInfoHelper == null) {
			batteryInfoHelper = new DefaultBatteryInfoHelper();
		}
		return batteryInfoHelper;
	}

	public int getBatteryLevel() {
		// Returns the static level kept by PowerSavingStateCallback rather than querying the
		// battery itself.
		return PowerSavingStateCallback.batteryLevel;
	}
}
