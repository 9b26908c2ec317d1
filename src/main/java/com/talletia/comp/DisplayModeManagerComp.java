/*
 * Obtains a remote display mode service through reflection and forwards mode queries and switches
 * to it. The constructor looks the binder up in the system service registry. If that gives null,
 * it asks ZServiceExManagerComp instead, then converts the binder with the stub's static
 * asInterface. IClass and target then serve both public calls. If setup throws, both stay null and
 * the calls return their defaults.
 */
package com.talletia.comp;

import android.content.Context;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Method;

public class DisplayModeManagerComp {
    
	/**
	 * Mode codes passed to switchMode. A result of 0 is also what getCurrentMode reports when the
	 * service cannot be reached.
	 */
	public static final int DISPLAY_MODE_NULL = 0;
    public static final int DISPLAY_MODE_SINGLE = 1;
    public static final int DISPLAY_MODE_ZOOM = 2;
    public static final int DISPLAY_MODE_DOCKED = 4;
    public static final int DISPLAY_MODE_MIRROR = 8;
    private final Context mContext;
    private static final String TAG = DisplayModeManagerComp.class.getSimpleName();
    private Object target;
    private Class<?> IClass;

    public DisplayModeManagerComp(Context context) {
		mContext = context;
		try {
		    IClass = Class.forName("com.talletia.dualLcdManager.IDisplayModeManager$Stub");
		    IBinder iBinder = getIBinder(ServiceMap.DISPLAY_MODE_MANAGER_SERVICE);
		    if (iBinder == null){
				ZServiceExManagerComp iBinderZservice = (ZServiceExManagerComp)ServiceMap.getService(ServiceMap.ZSERVICEEX_MANAGER_SERVICE);
				iBinder = iBinderZservice.getServiceEx(ServiceMap.DISPLAY_MODE_MANAGER_SERVICE);
			}
		    // asInterface is static, so it is invoked with a null receiver.
		    Method m =IClass.getMethod("asInterface",IBinder.class);
		    target = m.invoke(null, iBinder);
        }catch (Exception e) {
            IClass = null;
            target = null;
            Log.d(TAG,"DisplayModeManagerComp: ",e);
        }
	}

	/**
	 * Returns 0 when IClass or target is null or the remote call throws. Exceptions are logged and
	 * the default is kept.
	 */
	public int getCurrentMode(){
	    int mode = 0;
		try {
            Method m =IClass.getMethod("getCurrentMode");
            m.setAccessible(true);
            Log.d(TAG, "getCurrentMode: target = "+target);
            if (target != null){
               mode = (int)m.invoke(target);
            }
        }catch (Exception e) {
            Log.i(TAG, "getCurrentMode", e);
        }
		return mode;
	}

	/**
	 * Returns false when setup failed or the call throws. Any exception is logged, never rethrown.
	 */
	public boolean switchMode(int mode){
	    boolean status = false;
	    try {
		    Method m =IClass.getMethod("switchMode",int.class);
		    m.setAccessible(true);
		    status = (boolean) m.invoke(target,mode);
	    } catch (Exception e) {
	        Log.i(TAG, "switchMode", e);
	    }
	    return status;
	}
	
	/**
	 * Calls ServiceManager.getService through reflection. A blank name throws
	 * IllegalArgumentException, which the constructor's catch turns into the null state. Lookup
	 * failures return null, which sends the constructor to its fallback.
	 */
	private IBinder getIBinder(String serviceName) {  
        if (serviceName == null || serviceName.trim().equals("")) {  
            throw new IllegalArgumentException("the serviceName is null");  
        }  
        try {  
            Class<?> ServiceManagerClazz = Class.forName("android.os.ServiceManager");  
            Method getService = ServiceManagerClazz.getMethod("getService",  
                    String.class);  
            return (IBinder) getService.invoke(null, serviceName);  
        } catch (Exception e) {  
            Log.i(TAG, "getIBinder", e);
        }  
  
        return null;  
    } 
}
