package com.talletia.statistics.sdk.util;

import android.content.Context;

/**
 * Reads a system property through android.os.SystemProperties; "" when it can't be read.
 */
public class SystemPropertiesProxy {

	public static String get(Context context, String key) {
		try {
			Class<?> sp = context.getClassLoader().loadClass("android.os.SystemProperties");
			return (String) sp.getMethod("get", String.class, String.class).invoke(null, key, "");
		} catch (Exception e) {
			return "";
		}
	}
}
