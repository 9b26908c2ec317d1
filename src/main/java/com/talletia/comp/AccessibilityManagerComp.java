package com.talletia.comp;

import android.content.Context;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Wraps a system service through reflection; each call falls back to a default value
 * instead of throwing.
 */
public class AccessibilityManagerComp {
	private static final String TAG = AccessibilityManagerComp.class.getSimpleName();

	private final Context mContext;
	private Object target;//AccessibilityManager;
	private Class<?> IClass;

	public AccessibilityManagerComp(Context context) {
		mContext = context;
		// Any failure here leaves both fields null, so later calls fail inside their own try
		// blocks and return their defaults.
		try {
			this.IClass = Class.forName("android.view.accessibility.AccessibilityManager");
			this.target = mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
		} catch (Exception e) {
			this.IClass = null;
			this.target = null;
		}
	}

	private IBinder getIBinder(String serviceName) {
		if (serviceName == null || serviceName.trim().equals("")) {
			throw new IllegalArgumentException("the serviceName is null");
		}

		IBinder binder = null;
		try {
			//得到ServiceManager类  
			Class<?> ServiceManagerClazz = Class.forName("android.os.ServiceManager");
			//得到被调用函数的Method对象  
			Method m = ServiceManagerClazz.getMethod("getService", String.class);
			binder = (IBinder) m.invoke(null, serviceName);
		} catch (Exception ignore) {
			Log.i(TAG, "getIBinder", ignore);
		}
		return binder;
	}

	/**
	 * Determines if touch exploration (explore by touch) is enabled.
	 *
	 * @return True if touch exploration is enabled, false otherwise.
	 */
	public boolean isTouchExplorationEnabled() {
		Log.i(TAG, "isTouchExplorationEnabled");
		boolean enabled = false;
		try {
			// With IClass null this throws NullPointerException, which is caught below, so the
			// result stays false.
			Method m = this.IClass.getMethod("isTouchExplorationEnabled");
			m.setAccessible(true);
			Object obj = m.invoke(this.target);
			// A null result fails to unbox and also yields false.
			enabled = (Boolean) obj;
		} catch (Exception e) {
			Log.i(TAG, "isTouchExplorationEnabled", e);
		}
		return enabled;
	}

}
