/*
 * Wraps the platform alarm service so that two of its methods can be called by name through
 * reflection, with the service object fetched once in the constructor. setAppAlignMode passes a
 * package name and mode through, and getAppRTCWakeInfo returns the service's map or null. Any
 * failure is logged and swallowed, so callers never get an exception.
 */
package com.talletia.comp;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Map;

public class AlarmManagerComp {
	private static final String TAG = AlarmManagerComp.class.getSimpleName();

	private final Context mContext;

	private Object target;
	private Class<?> IClass;

	public AlarmManagerComp(Context context) {
		mContext = context;
		try {
			this.IClass = Class.forName("android.app.AlarmManager");
			this.target = context.getSystemService(Context.ALARM_SERVICE);
		} catch (Exception e) {
			this.IClass = null;
			this.target = null;
		}
	}

	public void setAppAlignMode(String pkgName, int mode){
		Log.i(TAG, "setAppAlignMode");
        try {
            Class<?>[] parameterTypes = { String.class, int.class };
            Method m = this.IClass.getMethod("setAppAlignMode", parameterTypes);
            m.setAccessible(true);
            Object[] args = {pkgName, mode};
            m.invoke(this.target, args);
        } catch (Exception e) {
            Log.i(TAG, "setAppAlignMode", e);
        }
	}

	public Map<String, Integer> getAppRTCWakeInfo(){
		Log.i(TAG, "getAppRTCWakeInfo");
		Map<String, Integer> map = null;
        try {
            Method m = this.IClass.getMethod("getAppRTCWakeInfo");
            m.setAccessible(true);
            Object obj = m.invoke(this.target);
            // Only the raw Map type is checked here; a map holding other key or value types fails
            // later, where the caller reads it.
            map = (Map<String, Integer>)obj;
        } catch (Exception e) {
            Log.i(TAG, "getAppRTCWakeInfo", e);
        }
		return map;
	}

}
