package com.talletia.comp;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Reflective access to hidden ConnectivityManager methods; each method logs failures and returns a
 * default value.
 */
public class ConnectivityManagerComp {
	private static final String TAG = ConnectivityManagerComp.class.getSimpleName();

	private final Context mContext;

	private Object target;
	private Class<?> IClass;

	public ConnectivityManagerComp(Context context) {
		mContext = context;
		// Any failure leaves both fields null, so every later getMethod call throws and falls back
		// to its default.
		try {
			this.IClass = Class.forName("android.net.ConnectivityManager");
			this.target = context.getSystemService(Context.CONNECTIVITY_SERVICE);
		} catch (Exception e) {
			this.IClass = null;
			this.target = null;
		}
	}


	/**
	 * Return if the specified network is supported by the device or not.
	 * While wifi is managed by the Wi-Fi service, for the moment it'll be
	 * considered available, as this method is used to tell at an application
	 * level whether or not to try to access the Internet through the Wi-Fi
	 * network interface.
	 * @param networkType The requested network type
	 * @return {@code true} if supported, else {@code false}
	 * @hide
	 */
	public boolean isNetworkSupported(int networkType) {
		Log.i(TAG, "isNetworkSupported");
		// False both on failure and when a null result fails to unbox.
		boolean result = false;
		try {
			Class<?>[] parameterTypes = { int.class };
			Method m = this.IClass.getMethod("isNetworkSupported", parameterTypes);
			m.setAccessible(true);
			Object[] args = { networkType };
			Object obj = m.invoke(this.target, args);
			result = (Boolean) obj;
		} catch (Exception e) {
			Log.i(TAG, "isNetworkSupported", e);
		}
		return result;
	}

	/**
	    * Check mobile network data is enabled or not not care about sim card
	    * @hide
	    */
	public boolean getMobileDataEnabled() {
		Log.i(TAG, "getMobileDataEnabled");
		boolean result = false;
		try {
			Method m = this.IClass.getMethod("getMobileDataEnabled");
			m.setAccessible(true);
			Object obj = m.invoke(this.target);
			result = (Boolean) obj;
		} catch (Exception e) {
			Log.i(TAG, "getMobileDataEnabled", e);
		}
		return result;
	}

	/**
	    * Enable or disable mobile network data.
	    * @hide
	    */
	public void setMobileDataEnabled(boolean enabled) {
		Log.i(TAG, "setMobileDataEnabled");
		try {
			Class<?>[] parameterTypes = { boolean.class };
			Method m = this.IClass.getMethod("setMobileDataEnabled", parameterTypes);
			m.setAccessible(true);
			// enabled is boxed here and unboxed by invoke to match boolean.class.
			Object[] args = { enabled };
			m.invoke(this.target, args);
		} catch (Exception e) {
			Log.i(TAG, "setMobileDataEnabled", e);
		}
	}

	/**
	    * Turning off mobile network data.(not affect any sim card)
	    * Turning on mobile network data in specified sim card.
	    */
	public void setMobileDataEnabledGemini(int subId) {
		Log.i(TAG, "setMobileDataEnabledGemini");
		try {
			Class<?>[] parameterTypes = { int.class };
			// Looked up on ConnectivityManager; where it is not declared, this throws
			// NoSuchMethodException and only a log entry results.
			Method m = this.IClass.getMethod("setMobileDataEnabledGemini", parameterTypes);
			m.setAccessible(true);
			Object[] args = { subId };
			m.invoke(this.target, args);
		} catch (Exception e) {
			Log.i(TAG, "setMobileDataEnabledGemini", e);
		}
	}

	/**
	 * Get the list of regular expressions that define any tetherable
	 * USB network interfaces. If USB tethering is not supported by the
	 * device, this list should be empty.
	 *
	 * @return an array of 0 or more regular expression Strings defining
	 *        what interfaces are considered tetherable usb interfaces.
	 */
	public String[] getTetherableUsbRegexs() {
		Log.i(TAG, "getTetherableUsbRegexs");
		// The empty array is kept only when an exception is thrown; a null returned by the call is
		// cast and returned as null.
		String[] result = new String[0];
		try {
			Method m = this.IClass.getMethod("getTetherableUsbRegexs");
			m.setAccessible(true);
			Object obj = m.invoke(this.target);
			result = (String[]) obj;
		} catch (Exception e) {
			Log.i(TAG, "getTetherableUsbRegexs", e);
		}
		return result;
	}

	/**
	 * Get the list of regular expressions that define any tetherable
	 * Wifi network interfaces. If wifi tethering is not supported by the
	 * device, this list should be empty.
	 *
	 * @return an array of 0 or more regular expression Strings defining
	 *        what interfaces are considered tetherable wifi interfaces.
	 */
	public String[] getTetherableWifiRegexs() {
		Log.i(TAG, "getTetherableWifiRegexs");
		// Same rule applies: empty on exception, null if the call itself returns null.
		String[] result = new String[0];
		try {
			Method m = this.IClass.getMethod("getTetherableWifiRegexs");
			m.setAccessible(true);
			Object obj = m.invoke(this.target);
			result = (String[]) obj;
		} catch (Exception e) {
			Log.i(TAG, "getTetherableWifiRegexs", e);
		}
		return result;
	}

	/**
	 * Get the list of regular expressions that define any tetherable
	 * Bluetooth network interfaces. If Bluetooth tethering is not supported by the
	 * device, this list should be empty.
	 *
	 * @return an array of 0 or more regular expression Strings defining
	 *        what interfaces are considered tetherable Bluetooth interfaces.
	 */
	public String[] getTetherableBluetoothRegexs() {
		Log.i(TAG, "getTetherableBluetoothRegexs");
		// Same rule applies: empty on exception, null if the call itself returns null.
		String[] result = new String[0];
		try {
			Method m = this.IClass.getMethod("getTetherableBluetoothRegexs");
			m.setAccessible(true);
			Object obj = m.invoke(this.target);
			result = (String[]) obj;
		} catch (Exception e) {
			Log.i(TAG, "getTetherableBluetoothRegexs", e);
		}
		return result;
	}

}
