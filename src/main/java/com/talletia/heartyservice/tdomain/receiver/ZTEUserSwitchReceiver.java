/*
 * Listens for a vendor user-switch broadcast, logs the new user id, and re-applies the root
 * iptables rules on a new background thread.
 */
package com.talletia.heartyservice.tdomain.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.net.NetManagermentUtils;

public class ZTEUserSwitchReceiver extends BroadcastReceiver {
	
	public static final String ACTION_ZTE_USER_SWITCHED = "zte.intent.action.USER_SWITCHED";

	private static final String TAG = "ZTEUserSwitchReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action that reaches this receiver is ignored.
		if (intent.getAction().equals(ACTION_ZTE_USER_SWITCHED)) {
			// Falls back to 0 when the extra is missing, so the log then shows user 0.
			int userId = intent.getIntExtra("android.intent.extra.user_handle", 0);
			Log.i(TAG, "onReceive___userId=" + userId);
			// Re-apply the iptables rules for the new user off the main thread
			new Thread(new Runnable() {
				@Override
				public void run() {
					NetManagermentUtils.getInstance(HeartyServiceApp.getDefault()).applyRootIptablesRules();
				}
			}).start();
		}
	}

}
