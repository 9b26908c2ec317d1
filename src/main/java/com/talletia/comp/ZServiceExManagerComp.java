/*
 * Reaches a binder service registered under "zserviceex" by reflection. It fetches the raw binder
 * from ServiceManager, wraps it with the interface Stub's asInterface, then forwards getServiceEx
 * lookups to it. Each failure is caught and logged, and the lookup returns null.
 */
package com.talletia.comp;

import android.content.Context;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Method;

public class ZServiceExManagerComp {
	private final Context mContext;
	private static final String TAG = ZServiceExManagerComp.class
			.getSimpleName();
	private Class<?> IClass;
	private Object target;

	public ZServiceExManagerComp(Context context) {
		mContext = context;
		try {
			// $ selects the nested Stub class by its binary name, as Class.forName requires.
			IClass = Class.forName("com.talletia.IZServiceExManager$Stub");
			// Raw binder for the registered service; null if the ServiceManager lookup failed.
			IBinder binder = getIBinder("zserviceex");
			Method method = IClass.getMethod("asInterface", IBinder.class);
			target = method.invoke(null, binder);
		} catch (Exception e) {
			IClass = null;
			target = null;
		}
	}
	public IBinder getServiceEx(String name){
		IBinder result = null;
		try {
			Method method = IClass.getMethod("getServiceEx",String.class);
			method.setAccessible(true);
			// name is passed as the single varargs argument; a null result means either no such
			// service or a failed call.
			result = (IBinder) method.invoke(target, name);
		} catch (Exception e) {
			Log.i(TAG, "getCurrentMode", e);
		}
		return result;
	}
	


	private IBinder getIBinder(String serviceName) {
		// Blank names throw before any lookup; the constructor's catch absorbs this as well.
		if (serviceName == null || serviceName.trim().equals("")) {
			throw new IllegalArgumentException("the serviceName is null");
		}
		IBinder binder = null;
		try {
			Class<?> ServiceManagerClazz = Class.forName("android.os.ServiceManager");
			Method getServiceMethod = ServiceManagerClazz.getMethod("getService", new Class[] { String.class });
			binder = (IBinder) getServiceMethod.invoke(null,new Object[] { serviceName });
		} catch (Exception ignore) {
			Log.i(TAG, "getIBinder", ignore);
		}
		return binder;
	}
}
