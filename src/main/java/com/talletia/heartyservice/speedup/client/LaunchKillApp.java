/*
 * Activity that only logs its lifecycle and closes itself when it is created with, or handed, an
 * intent whose action is "reset"; any other action leaves it open.
 */
package com.talletia.heartyservice.speedup.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class LaunchKillApp extends Activity {

	private static final String TAG = "LaunchKillApp";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "LaunchKillApp onCreate ");
        Intent intent = getIntent();
        // a "reset" action closes this activity
        if("reset".equals(intent.getAction())){
        	finish();
        }
	}
	
	@Override 
    protected void onResume() {
        super.onResume();
		Log.i(TAG, "LaunchKillApp onResume ");
	}

	/**
	 * Covers the case where the running instance receives the intent instead of a new instance
	 * being created.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i(TAG, "LaunchKillApp onNewIntent ");
		if("reset".equals(intent.getAction())){
        	finish();
        }
	}

	
}
