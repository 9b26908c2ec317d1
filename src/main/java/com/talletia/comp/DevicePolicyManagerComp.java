/*
 * Wraps the device policy service so two of its methods can be called by name through reflection.
 * The constructor resolves the class and fetches the service object once. Each method builds its
 * parameter types, invokes on that object and casts the result. A failed lookup, call or cast is
 * logged, and the method returns false or null.
 */
package com.talletia.comp;

import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class DevicePolicyManagerComp {
	private static final String TAG = DevicePolicyManagerComp.class.getSimpleName();

	private final Context mContext;

	private Object target;
	private Class<?> IClass;

	public DevicePolicyManagerComp(Context context) {
		mContext = context;
		try {
			this.IClass = Class.forName("android.app.admin.DevicePolicyManager");
			this.target = context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		} catch (Exception e) {
			this.IClass = null;
			this.target = null;
		}
	}


	/**
	 * @hide
	 * @param pkgName
	 * @return
	 */
	public boolean packageHasActiveAdmins(String pkgName) {
		Log.i(TAG, "packageHasActiveAdmins");
		boolean result = false;
		try {
			Class<?>[] parameterTypes = {String.class};
			Method m = this.IClass.getMethod("packageHasActiveAdmins", parameterTypes);
			m.setAccessible(true);
			Object[] args = {pkgName};
			Object obj = m.invoke(this.target, args);
			// A null result throws on unboxing, and the catch turns that into false.
			result = ((Boolean) obj).booleanValue();
		} catch (Exception e) {
			Log.i(TAG, "packageHasActiveAdmins", e);
		}
		return result;
	}

	/**
	 * Returns the profile owner of the given user.
	 *
     * @hide
	 */
	public ComponentName getProfileOwnerAsUser(int userId) {
		Log.i(TAG, "getProfileOwnerAsUser");
		ComponentName result = null;
		try {
			Class<?>[] parameterTypes = {int.class};
			Method m = this.IClass.getMethod("getProfileOwnerAsUser", parameterTypes);
			m.setAccessible(true);
			// The int is boxed into the array, and invoke unboxes it to match the int.class
			// parameter.
			Object[] args = {userId};
			Object obj = m.invoke(this.target, args);
			result = (ComponentName) obj;
		} catch (Exception e) {
			Log.i(TAG, "getProfileOwnerAsUser", e);
		}
		return result;
	}


}
