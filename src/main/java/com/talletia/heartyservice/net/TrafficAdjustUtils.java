/*
 * Starts a traffic correction for one subscription with false as the flag, then stores the current
 * time as that subscription's last auto-adjust time. Airplane mode or no ready SIM ends it early
 * with only a log, so neither the correction nor the time is recorded.
 */
package com.talletia.heartyservice.net;

import android.content.Context;
import android.util.Log;

import com.talletia.heartyservice.engine.EngineInterface;
import com.talletia.heartyservice.engine.TrafficCorrectionAPI;
import com.talletia.heartyservice.msim.SimManager;

public class TrafficAdjustUtils {
	public static void adjustTraffic(int curSubscription, Context context,
			boolean autoAdjust) {
	    Log.d("TrafficAdjustUtils", "jdoe debug adjustTraffic subscription:"+curSubscription);
			if (NetTrafficUtils.IsAirModeOn(context)) {
			    Log.d("TrafficAdjustUtils", "IsAirModeOn return");
				return;
			}
			
			if (!SimManager.getInstance().hasSimReady()) {
			    Log.d("TrafficAdjustUtils", "sim Is not Ready return");
				return;
			}
		TrafficCorrectionAPI trafficCorrection = EngineInterface.getInstance()
				.getTrafficCorrection();
		trafficCorrection.startCorrection(curSubscription, false);
		// Recorded only after startCorrection returns, so the time is not stored if that call
		// throws.
		NetTrafficSettingDatas.getInstance(context).setLastAutoAdjustTime(
				curSubscription, System.currentTimeMillis());
	}
}
