package com.talletia.comp;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Calls hidden ActivityManager methods by reflection; failures are logged and turned into default
 * values.
 */
public class ActivityManagerComp {
	private static final String TAG = ActivityManagerComp.class.getSimpleName();

	private final Context mContext;

	private ActivityManager target;
	private Class<?> IClass;

	public ActivityManagerComp(Context context) {
		mContext = context;
		try {
			target = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Uses the runtime class of the service object, so getMethod also finds the public
			// methods it inherits. A null service makes getClass throw, which leaves both fields
			// null.
			this.IClass = Class.forName(target.getClass().getName());
			Log.d(TAG, "ActivityManagerComp start.");
		} catch (Exception e) {
			this.IClass = null;
			this.target = null;
			Log.e(TAG, "err = " + e);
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
     * Permits an application to erase its own data from disk.  This is equivalent to
     * the user choosing to clear the app's data from within the device settings UI.  It
     * erases all dynamic data associated with the app -- its private data and data in its
     * private area on external storage -- but does not remove the installed application
     * itself, nor any OBB files.
     *
     * @return {@code true} if the application successfully requested that the application's
     *     data be erased; {@code false} otherwise.
     */
    public boolean clearApplicationUserData(String packageName, 
    		IPackageDataObserver observer) {
		Log.i(TAG, "clearApplicationUserData" + "____packageName=" + packageName);
		// Stays false if the method is missing, the fields are null or the call throws.
		boolean result = false;
		try {
			// These types must match the declared parameters exactly, or getMethod throws
			// NoSuchMethodException.
			Class<?>[] parameterTypes = {String.class, IPackageDataObserver.class};
			Method m = this.IClass.getMethod("clearApplicationUserData", parameterTypes);
			m.setAccessible(true);
			Object[] args = {packageName, observer};
			Object obj = m.invoke(this.target, args);
			result = (Boolean) obj;
		} catch (Exception e) {
			Log.i(TAG, "clearApplicationUserData", e);
		}
		return result;
    }

    public void forceStopPackage(String packageName) {
		Log.i(TAG, "forceStopPackage" + "____packageName=" + packageName);
		try {
			Class<?>[] parameterTypes = {String.class};
			Method m = this.IClass.getMethod("forceStopPackage", parameterTypes);
			m.setAccessible(true);
			Object[] args = {packageName};
			m.invoke(this.target, args);
		} catch (Exception e) {
			Log.i(TAG, "forceStopPackage", e);
		}
    }

    /**
     * Force-stops the package for the given user.
     * @hide
     */
    public void forceStopPackageAsUser(String packageName, int userId) {
		Log.i(TAG, "forceStopPackageAsUser" + "____packageName=" + packageName + "___userId=" + userId);
		try {
			Class<?>[] parameterTypes = {String.class, int.class};
			Method m = this.IClass.getMethod("forceStopPackageAsUser", parameterTypes);
			m.setAccessible(true);
			// userId is boxed here and unboxed by invoke to match int.class.
			Object[] args = {packageName, userId};
			m.invoke(this.target, args);
		} catch (Exception e) {
			Log.i(TAG, "forceStopPackage", e);
		}
    }
    
    /**
     * Return the user id of the current foreground user.
     * @hide
     */
    public static int getCurrentUser() {
		Log.i(TAG, "getCurrentUser");
		// 0 is returned on any failure, so callers cannot tell a failure from user 0.
		int result = 0;
		try {
			Class<?> ActivityManagerClazz = Class.forName("android.app.ActivityManager");
			Class<?>[] parameterTypes = {};
			Method m = ActivityManagerClazz.getMethod("getCurrentUser", parameterTypes);
			m.setAccessible(true);
			// The method is static, so the receiver is null.
			Object obj = m.invoke(null);
			result = (Integer) obj;
		} catch (Exception e) {
			Log.i(TAG, "getCurrentUser", e);
		}
		return result;
	}
    
}
