/*
 * A Service whose binding only logs and returns null, so clients get no binder; it also holds two
 * preference key names.
 */
package com.talletia.heartyservice.floater.shortcut;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class FloatService extends Service{
	public static final String PREF_SHOW_SHORTCUT_FLOAT = "pref_show_shortcut_float";
	
	public static final String PREF_ALWAYS_SHOW_FLOAT = "pref_always_show_float";
	
	private static final String TAG = "FloatService";
	
	@Override
	public IBinder onBind(Intent arg0) {
		Log.i(TAG, "empty FloatService");
		return null;
	}

}
