/*
 * Tracks whether GPS is on by listening for the system's GPS enabled-change broadcast and storing
 * its "enabled" extra in the shared static SpeedupSettingUtils.gpsStatus field.
 */
package com.talletia.heartyservice.speedup.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talletia.heartyservice.speedup.SpeedupSettingUtils;

public class GPSStatusReceiver extends BroadcastReceiver {
    private static final String EXTRA_GPS_ENABLED = "enabled";
    public static final String GPS_ENABLED_CHANGE_ACTION = "android.location.GPS_ENABLED_CHANGE";
    public static final String INPUT_METHOD_CHANGED_ACTION = "android.intent.action.INPUT_METHOD_CHANGED";
    private static final String TAG = "GPSStatusReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(GPS_ENABLED_CHANGE_ACTION)) {
            // A broadcast without the extra counts as GPS off.
            SpeedupSettingUtils.gpsStatus = intent.getBooleanExtra(EXTRA_GPS_ENABLED, false);
            Log.d(TAG, "GPSStatusReceiver mNavigating=" + SpeedupSettingUtils.gpsStatus);
        } else if (intent.getAction().equals(INPUT_METHOD_CHANGED_ACTION)) {
            // An input-method change only logs the last stored GPS state and leaves it unchanged.
            Log.d(TAG, "GPSStatusReceiver mNavigating=" + SpeedupSettingUtils.gpsStatus);
        }
	}

}
