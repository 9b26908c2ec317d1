/*
 * Watches for eavesdropping during calls. A background thread blocks on a shared lock while
 * paused. Once resumed, it rescans installed packages and registers each non-system app that
 * requests RECORD_AUDIO as a suspect through the settings adapter. Whenever audio recording is
 * detected, it asks the strategy helper to stop suspect apps. resumeWatch and pauseWatch toggle a
 * shared volatile flag, and only resumeWatch wakes the thread. The public record and query methods
 * check the management permission before delegating to the adapter.
 */
package com.talletia.heartyservice.antieavesdrop;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.util.Log;

import com.talletia.heartyservice.common.contant.HeartyServiceIntent;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.SysInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.List;

public class AntiEavesdropWatchDog {
	private AntiEavesdropSettingsAdapter mAdapter = null;
	private AntiEavesdropStrategyUtils mAntiEavesdropStrategyUtils = null;
	// 需要排除的应用
	private static final String[] SAFE_PACKAGE = {"com.UCMobile","com.autonavi.minimap","com.baidu.BaiduMap","com.baidu.searchbox_tianyi","com.sina.weibo",
			"com.tencent.WBlog", "com.tencent.mtt", "com.tencent.mm", "com.talletia.browser"};
	/**
	 * Monitor for the pause flag; the watch thread holds it while waiting, and resumeWatch must
	 * hold it to call notify.
	 */
	private Object wait = new Object();
	/**
	 * Starts paused; volatile so a change made on another thread is seen by the watch loop without
	 * taking the lock.
	 */
	private volatile boolean isPause = true;

	public ActivityManager am = null;
	public PackageManager pm = null;

	public AntiEavesdropWatchDog() {
		am = (ActivityManager) HeartyServiceApp.getDefault().getSystemService(
				Context.ACTIVITY_SERVICE);
		pm = HeartyServiceApp.getDefault().getPackageManager();
		mAdapter = new AntiEavesdropSettingsAdapter(this);
		mAntiEavesdropStrategyUtils = new AntiEavesdropStrategyUtils(this);

		new Thread() {
			public void run() {
				checkAndUpdatePackages();

				// The initial state follows whether a call is active when the thread starts, so a
				// call already underway is watched at once.
				isPause = !StandardInterfaceUtils.phoneIsInUse();

				while (true) {
					if (isPause) {
						synchronized (wait) {
							try {
								// Rechecked after every wakeup; after an interrupt, the outer loop
								// comes back into this branch while the flag is still set.
								while (isPause)
									wait.wait();
							} catch (InterruptedException e) {

							}
						}
					} else {// 打电话时开启
						checkAndUpdatePackages();
						boolean audioRecordingState = SysInfo.isAudioRecording();
						if (audioRecordingState) { // 当前有软件录音是调用保护逻辑
							mAntiEavesdropStrategyUtils
									.stopUncertainEavesdropApps();
							// Short delay after each stop attempt before the next rescan.
							SystemClock.sleep(500);
						}
					}
				}
			};
		}.start();
	}

	public void resumeWatch() {
		synchronized (wait) {
			isPause = false;
			// Wakes the single watch thread blocked in wait.
			wait.notify();
		}
	}

	public void pauseWatch() {
		// Takes effect on the next loop pass; no notify is needed because the thread only waits
		// while the flag is set.
		isPause = true;
	}

	public void checkAndUpdatePackages() {
		List<PackageInfo> infos = null;
		try {
			infos = pm
					.getInstalledPackages(PackageManager.GET_PERMISSIONS);
			if (infos == null)
				return;
			if ("".equals(infos))
				return;
		} catch (Exception e) {
			return;
		}
		for (PackageInfo info : infos) {
			// Only non-system apps become suspects, excluding this service, the built-in package
			// and every entry in SAFE_PACKAGE.
			if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				if (!info.packageName.equals("com.talletia.heartyservice")
						&& !StringUtils.stringEquals(info.packageName,
								HeartyServiceIntent.BUILT_IN_PACKAGE)
						&& !StringUtils.stringEquals(info.packageName,
								SAFE_PACKAGE)) {
					boolean hasPermissionRecordAudio = false;
					String[] permissions = info.requestedPermissions;
					if (permissions != null && permissions.length > 0) {
						for (String per : permissions) {
							// Requesting the permission is enough; whether it was granted is not
							// checked.
							if (per.equals("android.permission.RECORD_AUDIO")) {
								hasPermissionRecordAudio = true;
								break;
							}
						}
					}
					if (hasPermissionRecordAudio) {// 有录音权限，加入可疑软件列表
						AddUncertainEavesdropPackage(info.packageName);
					}
				}
			}
		}
	}

	private void checkCallerIsValidate() {
		// Throws SecurityException unless the caller, or this process, holds the management
		// permission; calls from the watch thread run in this process and so pass.
		HeartyServiceApp.getDefault().enforceCallingOrSelfPermission(
				"android.permission.ZTE_HEARTYSERVICE_MANAGEMENT",
				"AntiEavesdropService");
	}

	public void AddUncertainEavesdropPackage(String packageName) {
		checkCallerIsValidate();
		mAdapter.AddUncertainEavesdropPackage(packageName);
	}

	public List<String> getRunningUncertainEavesdropAppsOrderByProbability() {
		checkCallerIsValidate();
		return mAdapter.getRunningUncertainEavesdropAppsOrderByProbability();
	}

	public void recordCheckedUncertainEavesdropApp(
			String uncertainEavesdropApp) {
		checkCallerIsValidate();
		mAdapter.recordCheckedUncertainEavesdropApp(uncertainEavesdropApp);
		Log.e("record", "recordCheckedUncertainEavesdropApp:" + uncertainEavesdropApp);
	}

	public void recordEavesdropApp(String eavesdropApp) {
		checkCallerIsValidate();
		mAdapter.recordEavesdropApp(eavesdropApp);
		Log.e("record", "recordEavesdropApp:" + eavesdropApp);
	}

	public void recordSafeApps(List<String> apps) {
		checkCallerIsValidate();
		mAdapter.recordSafeApps(apps);
	}
}
