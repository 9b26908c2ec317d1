/*
 * Forwards service lifecycle calls to one CoreService built in the constructor: onCreate runs
 * init, onStart passes the start intent to handleStart, onDestroy calls destroy. onCreate must
 * come before onStart.
 */
package com.jallaren.antispam.adapter;

import android.content.Context;
import android.content.Intent;

import com.jallaren.NqAdapter;
import com.jallaren.antispam.CoreService;

/**Anti-spam service core adapter*/
public class AntiSpamServiceCoreAdapter extends NqAdapter
{
	private CoreService mCoreService;

	public AntiSpamServiceCoreAdapter(Context context, Intent intent, AntiHarassNotifyInterface callback) {
		mCoreService = new CoreService(context, intent, callback);
	}

	public void onCreate() {
		mCoreService.init();	
	}

	public void onDestroy() {
		mCoreService.destroy();
	}

	public void onStart(Intent intent, int startId) {
		mCoreService.handleStart(intent, startId);
	}
}
