/*
 * Calls TelephonyManager methods by reflection, looking each one up at run time by name and
 * parameter types. The constructor resolves the class and fetches the telephony system service
 * once. Every method then looks up its target on that class, invokes it on the stored service and
 * returns the result. Any failure is caught and logged at info level, and the method returns a
 * fixed default, so no Exception escapes these calls. Failures include a missing method, a null
 * service, a null class after a failed constructor, or a null result that cannot be unboxed.
 */
package com.talletia.comp;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;

public class TelephonyManagerComp {
	private final Context mContext;
	private static final String TAG = TelephonyManagerComp.class.getSimpleName();
	/**
	 * Class on which methods are looked up; if the constructor fails it stays null, so each later
	 * getMethod call throws a NullPointerException that the method's own catch turns into its
	 * default.
	 */
	private Class<?> IClass;
	/**
	 * Receiver for every invoke; if it is null, invoking an instance method throws, and the caller
	 * gets its default.
	 */
	private Object target;

	public TelephonyManagerComp(Context context) {
		mContext=context;
		try {
			IClass = Class.forName("android.telephony.TelephonyManager");
			target = context.getSystemService(Context.TELEPHONY_SERVICE);
		} catch (Exception e) {
			IClass = null;
			target = null;
		}
	}
	public int getSimCount() {
		// Fallback when reflection fails: one SIM is assumed.
		int result = 1; // default for single sim
		Log.i(TAG, "getSimCount");
		try {
			Method method = IClass.getMethod("getSimCount");
			method.setAccessible(true);
			// The boxed result is unboxed here; a null result throws, which also leaves the value
			// at 1.
			result = (Integer) method.invoke(target);
		} catch (Exception e) {
			Log.i(TAG, "getSimCount", e);
		}
		return result;
	}

	public int getSimState() {
		// SIM_STATE_UNKNOWN is the fallback, so a failed lookup reads as an unknown state rather
		// than a real one.
		int result = TelephonyManager.SIM_STATE_UNKNOWN;
		Log.i(TAG, "getSimState");
		try {
			Method method = IClass.getMethod("getSimState");
			method.setAccessible(true);
			result = (Integer) method.invoke(target);
		} catch (Exception e) {
			Log.i(TAG, "getSimState", e);
		}
		return result;
	}
	public int getSimState(int slotIndex) {
		int result = TelephonyManager.SIM_STATE_UNKNOWN;
		Log.i(TAG, "getSimState");
		// The int is autoboxed into the argument array; getMethod still matches int.class, and
		// invoke unboxes it for the call.
		Object[] parameter = {slotIndex};
		try {
			Method method = IClass.getMethod("getSimState",int.class);
			method.setAccessible(true);
			result = (Integer) method.invoke(target, parameter);
		} catch (Exception e) {
			Log.i(TAG, "getSimState", e);
		}
		return result;
	}
	public String getSimOperatorName(int subscriptionId){
		// Null, not an empty string, is what callers get when the name could not be read.
		String result = null; 
		Log.i(TAG, "getSimOperatorName____subscriptionId="+subscriptionId);
		Object[] parameter = {subscriptionId};
		try {
			Method method = IClass.getMethod("getSimOperatorName",int.class);
			method.setAccessible(true);
			result = (String) method.invoke(target, parameter);
		} catch (Exception e) {
			Log.i(TAG, "getSimOperatorName", e);
		}
		return result;
	}
	public String getSimOperatorNameForPhone(int slotId){
		String result = null; 
		Log.i(TAG, "getSimOperatorNameForPhone____slotId="+slotId);
		Object[] parameter = {slotId};
		try {
			Method method = IClass.getMethod("getSimOperatorNameForPhone",int.class);
			method.setAccessible(true);
			result = (String) method.invoke(target, parameter);
		} catch (Exception e) {
			Log.i(TAG, "getSimOperatorNameForPhone", e);
		}
		return result;
	}
	public boolean getDataEnabled() {
		// False is returned both when data is off and when the lookup fails, so callers cannot
		// tell the two apart.
		boolean result = false;
		Log.i(TAG, "getDataEnabled");
		try {
			Method method = IClass.getMethod("getDataEnabled");
			method.setAccessible(true);
			result = (Boolean) method.invoke(target);
		} catch (Exception e) {
			Log.i(TAG, "getDataEnabled", e);
		}
		return result;
	}
	/**
	 * Nothing is returned; a failed call shows only in the log.
	 */
	public void setDataEnabled(boolean enable) {
		Log.i(TAG, "setDataEnabled");
		Object[] parameter = {enable};
		try {
			Method method = IClass.getMethod("setDataEnabled",boolean.class);
			method.setAccessible(true);
			 method.invoke(target, parameter);
		} catch (Exception e) {
			Log.i(TAG, "setDataEnabled", e);
		}
	}
	/**
	 * Overload that passes a subscription id with the flag, matched by the (int, boolean)
	 * signature.
	 */
	public void setDataEnabled (int subId, boolean enable ){
		Log.i(TAG, "setDataEnabled");
		Object[] parameter = {subId,enable};
		try {
			Method method = IClass.getMethod("setDataEnabled",int.class,boolean.class);
			method.setAccessible(true);
			 method.invoke(target, parameter);
		} catch (Exception e) {
			Log.i(TAG, "setDataEnabled", e);
		}
		
	}
	public void setDataEnabledUsingSubId (int subId, boolean enable ){
		Log.i(TAG, "setDataEnabledUsingSubId");
		Object[] parameter = {subId,enable};
		try {
			Method method = IClass.getMethod("setDataEnabledUsingSubId",int.class,boolean.class);
			method.setAccessible(true);
			 method.invoke(target, parameter);
		} catch (Exception e) {
			Log.i(TAG, "setDataEnabledUsingSubId", e);
		}
	}
}
