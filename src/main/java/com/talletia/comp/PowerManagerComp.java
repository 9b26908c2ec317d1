/*
 * Calls getWakeLockStatus by reflection on the PowerManager instance that the context returns for
 * ServiceMap.POWER_SERVICE.
 */
package com.talletia.comp;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Map;

public class PowerManagerComp {
    private final Context mContext;
    private static final String TAG = PowerManagerComp.class.getSimpleName();
    private Object target;
    private Class<?> IClass;

    /**
     * If the class lookup throws, both fields are set to null, and getWakeLockStatus then returns
     * null.
     */
    public PowerManagerComp(Context context) {
		mContext = context;
		try {
		    IClass = Class.forName("android.os.PowerManager");
		    target = mContext.getSystemService(ServiceMap.POWER_SERVICE);
        }catch (Exception e) {
            IClass = null;
            target = null;
        }
	}

	/**
	 * Returns null when setup failed or the reflective call throws. The cast to Map is unchecked.
	 */
	public Map<String, Long> getWakeLockStatus() {
	    Map<String, Long> map = null;
        Log.i(TAG, "getWakeLockStatus");

        try {
            Method m =IClass.getMethod("getWakeLockStatus");
            m.setAccessible(true);

            map = (Map<String, Long>) m.invoke(target);
        }catch (Exception e) {
            Log.i(TAG, "getWakeLockStatus", e);
        }
        
        return map;
    }
	
}
