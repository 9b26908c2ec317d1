package com.talletia.comp;

import android.content.Context;
import android.net.Uri;
import android.telecom.CallerInfo;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Static reflective wrappers for the two hidden addCall overloads of CallLog.
 */
public class CallLogComp {
	private static final String TAG = CallLogComp.class.getSimpleName();

	private static final String CLASS_NAME = "android.provider.CallLog";
	public static final Class<?> sClazz = ReflectUtiles.getClass(CLASS_NAME);


	/**
	 * Adds a call to the call log.
	 *
	 * @param ci the CallerInfo object to get the target contact from.  Can be null
	 * if the contact is unknown.
	 * @param context the context used to get the ContentResolver
	 * @param number the phone number to be added to the calls db
	 * @param presentation the number presenting rules set by the network for
	 *        "allowed", "payphone", "restricted" or "unknown"
	 * @param callType enumerated values for "incoming", "outgoing", or "missed"
	 * @param start time stamp for the call in milliseconds
	 * @param duration call duration in seconds
	 *
	 * {@hide}
	 */
	public static Uri addCall(CallerInfo ci, Context context, String number,
			int presentation, int callType, long start, int duration, int modeId) {
		Log.i(TAG, "addCall");
		// Stays null if sClazz is null, the overload is missing or the call throws.
		Uri result = null;
		try {
			// The primitive int and long types select the overload with the trailing modeId,
			// because getMethod needs an exact match.
			Class<?>[] parameterTypes = {CallerInfo.class, Context.class, String.class, int.class,
					int.class, long.class, int.class, int.class};
			Method m = sClazz.getMethod("addCall", parameterTypes);
			m.setAccessible(true);
			Object[] args = {ci, context, number, presentation, callType, start, duration, modeId};
			// The method is static, so the receiver is null.
			Object obj = m.invoke(null, args);
			result = (Uri) obj;
		} catch (Exception e) {
			Log.i(TAG, "addCall", e);
		}
		return result;
	}

	/**
	 * Adds a call to the call log.
	 *
	 * @param ci the CallerInfo object to get the target contact from.  Can be null
	 * if the contact is unknown.
	 * @param context the context used to get the ContentResolver
	 * @param number the phone number to be added to the calls db
	 * @param presentation the number presenting rules set by the network for
	 *        "allowed", "payphone", "restricted" or "unknown"
	 * @param callType enumerated values for "incoming", "outgoing", or "missed"
	 * @param start time stamp for the call in milliseconds
	 * @param duration call duration in seconds
	 *
	 * {@hide}
	 */
	public static Uri addCall(CallerInfo ci, Context context, String number,
			int presentation, int callType, long start, int duration) {
		Log.i(TAG, "addCall");
		Uri result = null;
		try {
			Class<?>[] parameterTypes = {CallerInfo.class, Context.class, String.class, int.class,
					int.class, long.class, int.class};
			// Selects the seven-argument overload, which has no modeId.
			Method m = sClazz.getMethod("addCall", parameterTypes);
			m.setAccessible(true);
			Object[] args = {ci, context, number, presentation, callType, start, duration};
			Object obj = m.invoke(null, args);
			result = (Uri) obj;
		} catch (Exception e) {
			Log.i(TAG, "addCall", e);
		}
		return result;
	}

}
