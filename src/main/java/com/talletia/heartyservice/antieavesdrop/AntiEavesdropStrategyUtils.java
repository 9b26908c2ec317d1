/*
 * Finds which running audio-capable app is recording by killing candidates one at a time, highest
 * score first, and reports each outcome to the watchdog so the stored scores change.
 */
package com.talletia.heartyservice.antieavesdrop;

import android.util.Log;

import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.SysInfo;

import java.util.ArrayList;
import java.util.List;

public class AntiEavesdropStrategyUtils {
	private AntiEavesdropWatchDog mWatchDog = null;

	public AntiEavesdropStrategyUtils(AntiEavesdropWatchDog mWatchDog) {
		this.mWatchDog = mWatchDog;
	}

	/**
	 * 策略1：当窃听开关打开时，哪款软件有录音，关闭哪款
	 */
	public void stopUncertainEavesdropApps() {
		List<String> apps = mWatchDog.getRunningUncertainEavesdropAppsOrderByProbability();
		List<String> checkedApps = new ArrayList<String>();

		if (apps.size() > 0) {
			for (String app : apps) {
				Log.e("record", "killBackgroundProcesses start:" + app);
				StandardInterfaceUtils.killBackgroundProcesses(app);
				Log.e("record", "killBackgroundProcesses start:" + app);
				checkedApps.add(app);
				// Still recording means this app wasn't the recorder; recording stopped during a
				// call marks it as the culprit and ends the search; otherwise the method returns
				// with no further score updates.
				if (SysInfo.isAudioRecording()) {
					mWatchDog.recordCheckedUncertainEavesdropApp(app);
				} else if (StandardInterfaceUtils.phoneIsInUse()) {
					mWatchDog.recordEavesdropApp(app);
					break;
				} else {
					return;
				}
			}

			// Only apps never killed in this pass count as safe; if every app was killed while
			// recording went on, the list is empty and nothing changes.
			apps.removeAll(checkedApps);
			mWatchDog.recordSafeApps(apps);
		}
	}
}
