/*
 * Calls StorageManager methods by name through reflection, on the instance the context returns for
 * ServiceMap.STORAGE_SERVICE. Each call looks up the method on the class held in IClass and
 * invokes it on target. It returns 0 or null if setup failed or the call throws.
 */
package com.talletia.comp;

import android.content.Context;
import android.os.storage.StorageVolume;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;

public class StorageManagerComp {
    private final Context mContext;
    private static final String TAG = StorageManagerComp.class.getSimpleName();
    private Object target;
    private Class<?> IClass;

    public StorageManagerComp(Context context) {
		mContext = context;
		try {
		    IClass = Class.forName("android.os.storage.StorageManager");
		    target = mContext.getSystemService(ServiceMap.STORAGE_SERVICE);
        }catch (Exception e) {
            IClass = null;
            target = null;
        }
	}

	/**
	 * The long is unboxed from the reflective result. A failure also returns 0, so it cannot be
	 * told apart from a real 0.
	 */
	public long getStorageBytesUntilLow(File path) {
	    long storage = 0;
        Log.i(TAG, "getStorageBytesUntilLow");

        try {
            Method m =IClass.getMethod("getStorageBytesUntilLow",File.class);
            m.setAccessible(true);

            storage = (long) m.invoke(target,path);
        }catch (Exception e) {
            Log.i(TAG, "getStorageBytesUntilLow", e);
        }

        return storage;
    }

	/**
	 * Returns null on failure, not an empty array.
	 */
	public StorageVolume[] getVolumeList() {
	    StorageVolume[] volumes = null;
        Log.i(TAG, "getVolumeList");

        try {
            Method m =IClass.getMethod("getVolumeList");
            m.setAccessible(true);
            volumes = (StorageVolume[]) m.invoke(target);
        }catch (Exception e) {
            Log.i(TAG, "getVolumeList", e);
        }

        return volumes;
    }

	/**
	 * mountPoint is passed as given; null is returned on failure.
	 */
	public String getVolumeState(String mountPoint) {
	    String state = null;
        Log.i(TAG, "getVolumeState");

        try {
            Method m =IClass.getMethod("getVolumeState",String.class);
            m.setAccessible(true);

            state = (String) m.invoke(target,mountPoint);
        }catch (Exception e) {
            Log.i(TAG, "getVolumeState", e);
        }

        return state;
    }
}
