/*
 * Wraps hotspot and Wi-Fi toggling on the platform Wi-Fi service, reaching each method by name
 * through reflection. The constructor fetches the class and the service once. Each method invokes
 * its call on the stored service and returns the service's boolean answer. Any exception is
 * logged, and the method then returns false.
 */
package com.talletia.comp;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.util.Log;

import java.lang.reflect.Method;

public class WifiManagerComp {
	private final Context mContext;
	private static final String TAG = WifiManagerComp.class.getSimpleName();
	private Class<?> IClass;
	private Object target;

	public WifiManagerComp(Context context) {
		mContext = context;
		try {
			IClass = Class.forName("android.net.wifi.WifiManager");
			target = context.getSystemService(Context.WIFI_SERVICE);
		} catch (Exception e) {
			IClass = null;
			target = null;
		}
	}

	public boolean startSoftAp(WifiConfiguration wifiConfig){
		Log.i(TAG, "startSoftAp");
		// A false result covers both a failed reflective call and a false answer from the service,
		// so callers cannot tell which happened.
		boolean result = false;
		try {
			Method method = IClass.getMethod("startSoftAp", WifiConfiguration.class);
			method.setAccessible(true);
			// Wrapping the config in an array keeps a null config as one null argument. A bare
			// null passed to the varargs invoke would be read as an empty argument list instead.
			Object[] parameter ={wifiConfig };
			result = (Boolean) method.invoke(target, parameter);
		} catch (Exception e) {
			Log.i(TAG, "startSoftAp", e);
		}
		return result;
	}
	public boolean stopSoftAp(){
		Log.i(TAG, "stopSoftAp");
		boolean result = false;
		try {
			Method method = IClass.getMethod("stopSoftAp");
			method.setAccessible(true);
			result = (Boolean) method.invoke(target);
		} catch (Exception e) {
			Log.i(TAG, "stopSoftAp", e);
		}
		return result;
	}

	public boolean isWifiApEnabled(){
		Log.i(TAG, "isWifiApEnabled");
		// The same false fallback applies here, so a failed read looks like a disabled hotspot.
		boolean result = false;
		try {
			Method method = IClass.getMethod("isWifiApEnabled");
			method.setAccessible(true);
			result = (Boolean) method.invoke(target);
		} catch (Exception e) {
			Log.i(TAG, "isWifiApEnabled", e);
		}
		return result;
	}
	public boolean isWifiEnabled(){
		Log.i(TAG, "isWifiEnabled");
		boolean result = false;
		try {
			Method method = IClass.getMethod("isWifiEnabled");
			method.setAccessible(true);
			result = (Boolean) method.invoke(target);
		} catch (Exception e) {
			Log.i(TAG, "isWifiEnabled", e);
		}
		return result;
	}
	public boolean setWifiEnabled(boolean enabled){
		Log.i(TAG, "setWifiEnabled");
		boolean result = false;
		try {
			Method method = IClass.getMethod("setWifiEnabled", boolean.class);
			method.setAccessible(true);
			Object[] parameter ={enabled };
			// Returns the service's own answer, or false if the lookup, the invocation or the
			// unboxing throws.
			result = (Boolean) method.invoke(target,parameter);
		} catch (Exception e) {
			Log.i(TAG, "setWifiEnabled", e);
		}
		return result;
	}
}
