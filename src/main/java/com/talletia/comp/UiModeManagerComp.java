/*
 * Reads and sets the night mode of the UI mode system service by reflection. It resolves the class
 * and service once in the constructor. On any Exception each call logs it and either does nothing
 * or returns 0.
 */
package com.talletia.comp;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class UiModeManagerComp {
	private final Context mContext;
	private static final String TAG = UiModeManagerComp.class.getSimpleName();
	private Class<?> IClass;
	private Object target;
	/**
	 * Local copies of the mode values that callers pass to setNightMode.
	 */
	public static final int MODE_NIGHT_AUTO = 0;

	public static final int MODE_NIGHT_NO = 1;

	public static final int MODE_NIGHT_YES = 2;

	public UiModeManagerComp(Context context) {
		mContext=context;
		try {
			IClass = Class.forName("android.app.UiModeManager");
			target = context.getSystemService(Context.UI_MODE_SERVICE);
		} catch (Exception e) {
			IClass = null;
			target = null;
		}
	}

	public void setNightMode(int mode) {
		Log.i(TAG, "setNightMode");
		try {
			Method method = IClass.getMethod("setNightMode", int.class);
			method.setAccessible(true);
			Object[] parameter = {mode};
			method.invoke(target, parameter);
		} catch (Exception e) {
			Log.i(TAG, "setNightMode", e);
		}
	}
	
	public int getNightMode() {
		Log.i(TAG, "getNightMode");
		// 0 is also the value of MODE_NIGHT_AUTO, so a failed read cannot be told apart from auto
		// mode.
		int result = 0;
		try {
			Method method = IClass.getMethod("getNightMode");
			method.setAccessible(true);
			result = (Integer) method.invoke(target);
		} catch (Exception e) {
			Log.i(TAG, "getNightMode", e);
		}
		return result;
	}

}
