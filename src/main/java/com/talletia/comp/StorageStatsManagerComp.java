/*
 * Reads free and total byte counts from StorageStatsManager by reflection. It uses the instance
 * the context returns for ServiceMap.STORAGE_STATS_SERVICE, not a ServiceMap cache entry. Both
 * methods return 0 when setup failed or the call throws.
 */
package com.talletia.comp;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.UUID;

public class StorageStatsManagerComp {
    private final Context mContext;
    private static final String TAG = StorageStatsManagerComp.class.getSimpleName();
    private Object target;
    private Class<?> IClass;

    public StorageStatsManagerComp(Context context) {
		mContext = context;
		try {
		    IClass = Class.forName("android.app.usage.StorageStatsManager");
		    target = mContext.getSystemService(ServiceMap.STORAGE_STATS_SERVICE);
        }catch (Exception e) {
            IClass = null;
            target = null;
        }
	}

	/**
	 * Any exception ends in a result of 0, including an IOException from the target method, which
	 * Method.invoke wraps in InvocationTargetException.
	 */
	public long getFreeBytes(UUID uuid) {
	    long freeBytes = 0;
        Log.i(TAG, "getFreeBytes");

        try {
            Method m =IClass.getMethod("getFreeBytes",UUID.class);
            m.setAccessible(true);
            freeBytes = (long) m.invoke(target,uuid);
        }catch (Exception e) {
            Log.i(TAG, "getFreeBytes", e);
        }

        return freeBytes;
    }

	/**
	 * Handles failures the same way as getFreeBytes.
	 */
	public long getTotalBytes(UUID uuid) {
	    long totalBytes = 0;
        Log.i(TAG, "getTotalBytes");

        try {
            Method m =IClass.getMethod("getTotalBytes",UUID.class);
            m.setAccessible(true);
            totalBytes = (long) m.invoke(target,uuid);
        }catch (Exception e) {
            Log.i(TAG, "getTotalBytes", e);
        }

        return totalBytes;
    }
}
