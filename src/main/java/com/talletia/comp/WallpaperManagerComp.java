/*
 * Sets the live wallpaper component through the wallpaper service's binder interface, reached by
 * reflection. The constructor gets the raw binder from ServiceManager, then converts it with the
 * Stub's static asInterface. setWallpaperComponent calls the resulting object. Failures are caught
 * and logged, and they leave the wallpaper unchanged.
 */
package com.talletia.comp;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Method;

public class WallpaperManagerComp {
	private final Context mContext;
	private static final String TAG = WallpaperManagerComp.class
			.getSimpleName();
	private Class<?> IClass;
	private Object target;

	public WallpaperManagerComp(Context context) {
		mContext = context;
		try {
			// The nested Stub class is named with $ because Class.forName takes binary class
			// names.
			IClass = Class.forName("android.app.IWallpaperManager$Stub");
			IBinder binder =getIBinder(Context.WALLPAPER_SERVICE);
			// asInterface is static, so it is invoked with a null receiver; it turns the raw
			// binder into an object implementing the wallpaper interface.
			Method method = IClass.getMethod("asInterface",IBinder.class);
			target = method.invoke(null,binder);
		} catch (Exception e) {
			IClass = null;
			target = null;
		}
	}

	public void setWallpaperComponent(ComponentName name){
		Log.i(TAG, "setWallpaperComponent____name="+name);
		try {
			// getMethod on the Stub class also finds the public methods it inherits from the
			// interface it implements.
			Method method = IClass.getMethod("setWallpaperComponent", ComponentName.class);
			method.setAccessible(true);
			Object[] parameter ={name };
			method.invoke(target, parameter);
		} catch (Exception e) {
			Log.i(TAG, "setWallpaperComponent", e);
		}
	}

	private IBinder getIBinder(String serviceName) {
		// A blank name is rejected before any lookup; when called from the constructor, the
		// constructor's catch absorbs this too.
		if (serviceName == null || serviceName.trim().equals("")) {
			throw new IllegalArgumentException("the serviceName is null");
		}
		IBinder binder = null;
		try {
			Class<?> ServiceManagerClazz = Class
					.forName("android.os.ServiceManager");
			Method getServiceMethod = ServiceManagerClazz.getMethod(
					"getService", new Class[] { String.class });
			// getService is static, hence the null receiver; on any failure the binder stays null
			// and is returned as such.
			binder = (IBinder) getServiceMethod.invoke(null,
					new Object[] { serviceName });
		} catch (Exception ignore) {
			Log.i(TAG, "getIBinder", ignore);
		}
		return binder;
	}
}
