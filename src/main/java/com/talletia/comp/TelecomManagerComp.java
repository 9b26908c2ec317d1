/*
 * Ends a call through TelecomManager's endCall, reached by reflection on the instance the context
 * returns for ServiceMap.TELECOM_SERVICE.
 */
package com.talletia.comp;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class TelecomManagerComp {
    private final Context mContext;
    private static final String TAG = TelecomManagerComp.class.getSimpleName();
    private Object target;
    private Class<?> IClass;

    public TelecomManagerComp(Context context) {
		mContext = context;
		try {
		    IClass = Class.forName("android.telecom.TelecomManager");
		    target = mContext.getSystemService(ServiceMap.TELECOM_SERVICE);
        }catch (Exception e) {
            IClass = null;
            target = null;
        }
	}

	/**
	 * Returns false if setup failed, if the method is missing, or if the call throws.
	 */
	public boolean endCall() {
	    boolean status = false;
        Log.i(TAG, "endCall");

        try {
            Method m =IClass.getMethod("endCall");
            m.setAccessible(true);
            status = (boolean) m.invoke(target);
        }catch (Exception e) {
            Log.i(TAG, "endCall", e);
        }

        return status;
    }
}
