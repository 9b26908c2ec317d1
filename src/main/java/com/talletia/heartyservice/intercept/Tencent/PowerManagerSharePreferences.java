/*
 * Keeps a per-SIM do-not-disturb configuration in the shared preference file named by
 * POWER_MANAGER: an on/off switch, a start time, an end time and an integer setting state. Each
 * key is a base name with the SIM id appended as a decimal suffix, so every SIM has its own
 * independent values. Every getter and setter fetches the preference file afresh through
 * SettingUtils, so the class holds no state of its own, and setters are paired with getters by
 * key.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.content.Context;
import android.content.SharedPreferences;

import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.SwitchTools;

public class PowerManagerSharePreferences {

	private static final String AT_NIGHT_DO_NOT_DISTURB_FROM_HOUR = "at_night_do_not_disturb_from_hour";
	private static final String AT_NIGHT_DO_NOT_DISTURB_FROM_NINUTE = "at_night_do_not_disturb_from_minute";
	private static final String AT_NIGHT_DO_NOT_DISTURB_TO_HOUR = "at_night_do_not_disturb_to_hour";
	private static final String AT_NIGHT_DO_NOT_DISTURB_TO_NINUTE = "at_night_do_not_disturb_to_minute";
	private static final String DO_NOT_DISTURB_SWITCH = "do_not_disturb_switch";
	private static final String DO_NOT_DISTURB_SETTING = "donotdisturbsetting";
	
	public static final String POWER_MANAGER = "powermanager";
	
	/**
	 * Private, so the class is used only through its static methods.
	 */
	private PowerManagerSharePreferences(Context context){}
	public static void setDoNotDisturb(boolean ifCheck, int simid){
		
		SharedPreferences mSpPowerManager = SettingUtils.getSharedPreferences(POWER_MANAGER);
	    SharedPreferences.Editor editor = mSpPowerManager.edit();
	    // The key for SIM 1 is "do_not_disturb_switch1". commit() writes synchronously, so a
	    // getter called right after sees the new value.
	    editor.putBoolean(DO_NOT_DISTURB_SWITCH + simid, ifCheck).commit();
	    
	}
	
	public static boolean getDoNotDisturb(int simid){
		
		SharedPreferences mSpPowerManager = SettingUtils.getSharedPreferences(POWER_MANAGER);
		// A SIM that has never been set falls back to the switch default from SwitchTools.
		boolean doNotDisturb = mSpPowerManager.getBoolean(DO_NOT_DISTURB_SWITCH + simid, SwitchTools.DEF_DoNotDisturbSwitch);
		
		return doNotDisturb;
		
	}
	
	public static void setDoNotDisturbFromHour(int hourOfDay, int simid){
		
		SharedPreferences mSpPowerManager = SettingUtils.getSharedPreferences(POWER_MANAGER);
	    SharedPreferences.Editor editor = mSpPowerManager.edit();
	    // The hour is stored as given, with no range check, so callers must supply a valid 0–23
	    // value.
	    editor.putInt(AT_NIGHT_DO_NOT_DISTURB_FROM_HOUR + simid, hourOfDay).commit();
	    
	}
	
	public static int getDoNotDisturbFromHour(int simid){
		
		SharedPreferences mSpPowerManager = SettingUtils.getSharedPreferences(POWER_MANAGER);
		// An unset start time reads as 23 here and 0 from the minute getter, which gives 23:00.
		int hourOfDay = mSpPowerManager.getInt(AT_NIGHT_DO_NOT_DISTURB_FROM_HOUR + simid, 23);
		
		return hourOfDay;
		
	}
	
	public static void setDoNotDisturbFromMinute(int minute, int simid){
		
		SharedPreferences mSpPowerManager = SettingUtils.getSharedPreferences(POWER_MANAGER);
	    SharedPreferences.Editor editor = mSpPowerManager.edit();
	    editor.putInt(AT_NIGHT_DO_NOT_DISTURB_FROM_NINUTE + simid, minute).commit();
	    
	}
	
	public static int getDoNotDisturbFromMinute(int simid){
		
		SharedPreferences mSpPowerManager = SettingUtils.getSharedPreferences(POWER_MANAGER);
		int minute = mSpPowerManager.getInt(AT_NIGHT_DO_NOT_DISTURB_FROM_NINUTE + simid, 0);
		
		return minute;
		
	}
	
	
	public static void setDoNotDisturbToHour(int hourOfDay, int simid){
		
		SharedPreferences mSpPowerManager = SettingUtils.getSharedPreferences(POWER_MANAGER);
	    SharedPreferences.Editor editor = mSpPowerManager.edit();
	    editor.putInt(AT_NIGHT_DO_NOT_DISTURB_TO_HOUR + simid, hourOfDay).commit();
	    
	}
	
	public static int getDoNotDisturbToHour(int simid){
		
		SharedPreferences mSpPowerManager = SettingUtils.getSharedPreferences(POWER_MANAGER);
		// An unset end time reads as 7 with minute 0, which gives 07:00. The default window
		// therefore runs from 23:00 to 07:00 and crosses midnight.
		int hourOfDay = mSpPowerManager.getInt(AT_NIGHT_DO_NOT_DISTURB_TO_HOUR + simid, 7);
		
		return hourOfDay;
		
	}
	
	public static void setDoNotDisturbToMinute(int minute, int simid){
		
		SharedPreferences mSpPowerManager = SettingUtils.getSharedPreferences(POWER_MANAGER);
	    SharedPreferences.Editor editor = mSpPowerManager.edit();
	    editor.putInt(AT_NIGHT_DO_NOT_DISTURB_TO_NINUTE + simid, minute).commit();
	    
	}
	
	public static int getDoNotDisturbToMinute(int simid){
		
		SharedPreferences mSpPowerManager = SettingUtils.getSharedPreferences(POWER_MANAGER);
		int minute = mSpPowerManager.getInt(AT_NIGHT_DO_NOT_DISTURB_TO_NINUTE + simid, 0);
		
		return minute;
		
	}
	
	public static void setDoNotDisturbSetting(int state, int simid){
		
		SharedPreferences mSpPowerManager = SettingUtils.getSharedPreferences(POWER_MANAGER);
	    SharedPreferences.Editor editor = mSpPowerManager.edit();
	    // The state is an opaque int that is saved and returned unchanged. Any meaning given to
	    // its values is left to the callers.
	    editor.putInt(DO_NOT_DISTURB_SETTING + simid, state).commit();
	    
	}
	
	public static int getDoNotDisturbSetting(int simid){
		
		SharedPreferences mSpPowerManager = SettingUtils.getSharedPreferences(POWER_MANAGER);
		// Returns 0 when no state has been stored for this SIM.
		int state = mSpPowerManager.getInt(DO_NOT_DISTURB_SETTING + simid, 0);
		
		return state;
		
	}
	
}
