/*
 * Reads and writes SDK settings in the private SharedPreferences file "STATISTICS": the daily
 * string, last upload and SDK times, config flags, UUID, IMEI, reporting interval, user-experience
 * follow flags and server URL. Each getter opens the file and returns a default when its key is
 * absent. Each setter writes with commit, so the value is on disk before the call returns.
 */
package com.talletia.statistics.sdk.comm;

import android.content.Context;
import android.content.SharedPreferences;

import com.talletia.statistics.sdk.GlobalInfo;

public class PrefercenUtil {

	/**
	 * The key is the DAILY record type's value, shared with getDaily, which reads an unset value
	 * back as an empty string.
	 */
	public static void writeDaily(Context mCtx, String daily) {
		SharedPreferences.Editor editor = mCtx.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE).edit();
		editor.putString(ConstantDefine.RecordType.DAILY.getTypeValue(), daily);
		editor.commit();
	}
	public static String getDaily(Context mCtx) {
		SharedPreferences prefer = mCtx.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE);

		return prefer.getString(ConstantDefine.RecordType.DAILY.getTypeValue(), "");
	}
    public static long getLastUploadDataTime(Context context) {   	
		SharedPreferences preferences = context.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE);
		// 0 means no upload time has been stored; the unit is whatever the caller passed to
		// setLastUploadDataTime.
		return preferences.getLong("lastUploadTime", 0);
	}
    public static void setLastUploadDataTime(Context context,long last) {
		SharedPreferences preferences = context.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE);
		preferences.edit().putLong("lastUploadTime", last).commit();		
	}
    
    public static long getLastSDKTime(Context context) {   	
		SharedPreferences preferences = context.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE);
		return preferences.getLong("lastSdkTime", 0);
	}
	public static void setLastSDKTime(Context context) {		
		SharedPreferences preferences = context.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE);
		// Stores whole seconds since the epoch by dividing milliseconds by 1000, unlike
		// setLastUploadDataTime, which stores its argument as given. getLastSDKTime therefore
		// returns seconds, or 0 before the first call.
		preferences.edit().putLong("lastSdkTime", System.currentTimeMillis()/1000).commit();		
	}
	
	/**
	 * A generic boolean lookup in the same file, under a key the caller chooses.
	 */
	public static boolean getSDKConfigBooleanFlag(final Context context, final String prefKey, final boolean defaultValue) {		
		SharedPreferences preferences = context.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE);
	    return preferences.getBoolean(prefKey, defaultValue);
	}
	/**
	 * Here defaultValue is the value written, not a fallback.
	 */
	public static void setSDKConfigBooleanFlag( final Context context, final String prefKey, final boolean defaultValue) {		
		SharedPreferences preferences = context.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE);
	    preferences.edit().putBoolean(prefKey, defaultValue).commit();
	}
	
	public static void setUUID(Context context, String value) {
		SharedPreferences preferences = context.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE);
		preferences.edit().putString("prefUuid", value).commit();
	}
	public static String getUUID(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE);
		// An empty string means no UUID has been stored yet.
		return preferences.getString("prefUuid", "");
	}
	
	public static void setImei(Context context, String value) {
		SharedPreferences preferences = context.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE);
		preferences.edit().putString("prefImei", value).commit();
	}
	public static String getImei(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE);
		return preferences.getString("prefImei", "");
	}
	
	public static void setInterval(Context context, long value) {
		SharedPreferences preferences = context.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE);
		// Zero or negative values are replaced by 43200, the same default getInterval returns, so
		// this setter never stores a value below 1; for example, setInterval(ctx, -5) stores
		// 43200.
		preferences.edit().putLong("prefInterval", value<=0?43200:value).commit();
	}
	public static long getInterval(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE);
		return preferences.getLong("prefInterval", 43200);
	}
	
	public static boolean  getFollowSysUserExp(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE);
		// The defaults differ: following the system setting defaults to true, while following the
		// app setting defaults to false.
		return preferences.getBoolean("prefFollowSysUserExp", true);
	}
	public static void  setFollowSysUserExp(Context context, boolean value) {
		SharedPreferences preferences = context.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE);
		preferences.edit().putBoolean("prefFollowSysUserExp", value).commit();
	}
	public static boolean getFollowAppUserExp(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE);
		return preferences.getBoolean("prefFollowAppUserExp", false);
	}
	public static void setFollowAppUserExp(Context context, boolean value) {
		SharedPreferences preferences = context.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE);
		preferences.edit().putBoolean("prefFollowAppUserExp", value).commit();
	}

	/**
	 * The statistics server; GlobalInfo.URL_BASE unless set here.
	 */
	public static String getServerUrl(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE);
		return preferences.getString("serverUrl", GlobalInfo.URL_BASE);
	}
}
