/*
 * A process-wide registry: init fills it with one wrapper object per service name, and getService
 * returns the object stored under a name. Callers cast the result to the wrapper class they
 * expect, so each key and its stored type must stay paired. Before init runs, and for names never
 * stored, getService returns null.
 */
package com.talletia.comp;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class ServiceMap {
		
	    /**
	     * Key of the wrapper that DisplayModeManagerComp uses to find its binder when the direct
	     * lookup fails.
	     */
	    public static final String ZSERVICEEX_MANAGER_SERVICE = "zserviceex";
	    /**
	     * Passed to the ServiceManager lookup and to the fallback lookup, and also used as this
	     * registry's key for DisplayModeManagerComp.
	     */
	    public static final String DISPLAY_MODE_MANAGER_SERVICE = "zdmm";
	    
	     /**
	     * android.app.WallpaperManager
	     */
	    public static final String WALLPAPER_SERVICE = "wallpaper";
	    /**
	     * These names equal Android's Context service-name strings. PowerManagerComp,
	     * StorageManagerComp and TelecomManagerComp pass theirs to getSystemService.
	     */
	    public static final String TELEPHONY_SERVICE = "phone";
	    public static final String TELECOM_SERVICE = "telecom";
	    public static final String WIFI_SERVICE = "wifi";
	    public static final String ALARM_SERVICE = "alarm";
	    public static final String POWER_SERVICE = "power";
	    public static final String DEVICE_POLICY_SERVICE = "device_policy";
	    public static final String USER_SERVICE = "user";
	    public static final String CONNECTIVITY_SERVICE = "connectivity";
	    public static final String STORAGE_SERVICE = "storage";
	    /**
	     * init stores no entry under this key, so getService returns null for it.
	     * StorageStatsManagerComp asks the context for its service directly.
	     */
	    public static final String STORAGE_STATS_SERVICE = "storagestats";
	    public static final String ACCESSIBILITY_SERVICE = "accessibility";
	    public static final String UI_MODE_SERVICE = "uimode";
	    /**
	     * init also stores no entry under this key.
	     */
	    public static final String ACTIVITY_SERVICE = "activity";

	    /**
	     * A plain HashMap. Entries are added only in init, and a second call to init replaces
	     * every entry with a new object.
	     */
	    private static final Map<String, Object> cache = new HashMap<String, Object>();

	    public static void init(Context context) {

	    	// Must come first: DisplayModeManagerComp's constructor reads this entry back through
	    	// getService when its direct binder lookup returns null.
	    	ZServiceExManagerComp zServiceExManagerHelper = new ZServiceExManagerComp(context);
	    	cache.put(ZSERVICEEX_MANAGER_SERVICE, zServiceExManagerHelper);

			DisplayModeManagerComp displayModeManagerComp = new DisplayModeManagerComp(context);
			cache.put(DISPLAY_MODE_MANAGER_SERVICE, displayModeManagerComp);
			
	    	WallpaperManagerComp wallpaperManagerHelper = new WallpaperManagerComp(context);
	        cache.put(WALLPAPER_SERVICE, wallpaperManagerHelper);
	        TelephonyManagerComp telephonyManagerHelper = new TelephonyManagerComp(context);
	        cache.put(TELEPHONY_SERVICE, telephonyManagerHelper);
	        TelecomManagerComp telecomManagerHelper = new TelecomManagerComp(context);
	        cache.put(TELECOM_SERVICE, telecomManagerHelper);
	        WifiManagerComp wifiManagerHelper = new WifiManagerComp(context);
	        cache.put(WIFI_SERVICE, wifiManagerHelper);
	        AlarmManagerComp alarmManagerComp = new AlarmManagerComp(context);
	        cache.put(ALARM_SERVICE, alarmManagerComp);
	        PowerManagerComp powerManagerHelper = new PowerManagerComp(context);
	        cache.put(POWER_SERVICE, powerManagerHelper);
	        DevicePolicyManagerComp devicePolicyManagerHelper = new DevicePolicyManagerComp(context);
	        cache.put(DEVICE_POLICY_SERVICE, devicePolicyManagerHelper);
	        UserManagerComp userManagerHelper = new UserManagerComp(context);
	        cache.put(USER_SERVICE, userManagerHelper);
	        ConnectivityManagerComp connectivityManagerHelper = new ConnectivityManagerComp(context);
	        cache.put(CONNECTIVITY_SERVICE, connectivityManagerHelper);
	        StorageManagerComp storageManagerHelper = new StorageManagerComp(context);
	        cache.put(STORAGE_SERVICE, storageManagerHelper);
	        AccessibilityManagerComp accessibilityManagerHelper = new AccessibilityManagerComp(context);
	        cache.put(ACCESSIBILITY_SERVICE, accessibilityManagerHelper);
	        UiModeManagerComp uiModeManagerHelper = new UiModeManagerComp(context);
	        cache.put(UI_MODE_SERVICE, uiModeManagerHelper);
			
	    }

	    public void detach() {
	    }

	    public static Object getService(String sName) {
	        return cache.get(sName);
	    }

}
