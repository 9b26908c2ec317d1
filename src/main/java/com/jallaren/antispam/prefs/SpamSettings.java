/*
 * Typed accessors over one JallaRenSharedPreferences store taken from the NQSPFManager singleton,
 * each getter supplying its own default when nothing is stored. Every instance resolves the
 * manager through the application context, so separate instances read and write the same store and
 * a value set through one is seen by the others. CoreService and AntiSpamAdapter create instances
 * freely for that reason.
 */
package com.jallaren.antispam.prefs;

import android.content.Context;

import com.jallaren.NqLog;
import com.jallaren.antispam.adapter.AntiSpamAdapter;
import com.jallaren.security.NQSPFManager;
import com.jallaren.security.NQSPFManager.EnumJallaRenAS;
import com.jallaren.security.JallaRenSharedPreferences;

public class SpamSettings {

	private JallaRenSharedPreferences<EnumJallaRenAS> prefs;
	
	public SpamSettings(Context context) {
		// Passing the application context keeps the singleton from holding a reference to a
		// shorter-lived caller context.
		NQSPFManager nqSpfManager = NQSPFManager.getInstance(context.getApplicationContext());
		prefs = nqSpfManager.mJallaRenASSpf;
	}

	public void setUserStatus(int v)
	{
		prefs.putInt(EnumJallaRenAS.user_status, v);
	}
	
	public void setUid(String uid){
		prefs.putString(EnumJallaRenAS.uid, uid);
	}
	
	public void setNeedUpdateRegionData(boolean v){
		prefs.putBoolean(EnumJallaRenAS.IsNeedUpdateRegionData, v);
	}
    
	public boolean isAutoUpdateRegionData(){
		// Defaults to true, so region data downloads unless the option has been turned off.
		return prefs.getBoolean(EnumJallaRenAS.autoUpdateRegionData, true);
	}
	
	public void setNextLinkMillis(long v)
	{
		prefs.putLong(EnumJallaRenAS.next_link_millis_ply, v);
	}
	
	
	public String getUid() {
		// The default is the four-letter string "null", not a Java null, so a missing uid cannot
		// be detected with a null check.
		return prefs.getString(EnumJallaRenAS.uid, "null");
	}
	
	
	public String getSc(){

		return prefs.getString(EnumJallaRenAS.sc, "");
	}
	
	public void setItpVersion(String v) {
		prefs.putString(EnumJallaRenAS.itp_version, v);
	}
	
	public String getItpVersion() {
		return prefs.getString(EnumJallaRenAS.itp_version, DefaultConfigData.itp_version);
	}
	
	public void setBlackWhiteListVersion(String v){
		prefs.putString(EnumJallaRenAS.BlackWhiteListVersion, v);
	}
	
	public String getBlackWhiteListVersion(){
		return prefs.getString(EnumJallaRenAS.BlackWhiteListVersion, DefaultConfigData.BlackWhiteListVersion);
	}
	
	public void setTrashSmsVersion(String v){
		prefs.putString(EnumJallaRenAS.TrashSmsVersion, v);
	}
	
	public String getTrashSmsVersion(){
		return prefs.getString(EnumJallaRenAS.TrashSmsVersion, DefaultConfigData.TrashSmsVersion);
	}

	public void setSceneMode(int v){
		prefs.putInt(EnumJallaRenAS.scene_mode, v);
	}

	public int getSceneMode(){
		// Defaults to FILTER_MODE_STANDARD, which is 0.
		return prefs.getInt(EnumJallaRenAS.scene_mode, AntiSpamAdapter.FILTER_MODE_STANDARD);
	}
	
	public void setCustomMode(int v){
		prefs.putInt(EnumJallaRenAS.custom_mode, v);
	}

	public int getCustomMode(){
		return prefs.getInt(EnumJallaRenAS.custom_mode, AntiSpamAdapter.DEFAULT_CUSTOM_MODE);
	}
	
	public long getPolicyNextLinkMillis() {
		NqLog.e(new Exception(), "get policy next link time");
		// 0 means no policy time was ever stored; CoreService.refreshPolicyTime relies on this to
		// pick a first time.
		return prefs.getLong(EnumJallaRenAS.next_link_millis_ply, 0L);
	}
	
	public boolean isHangupUnknownPhone() {
		return prefs.getBoolean(EnumJallaRenAS.HangupUnknownPhone, false);
	}
	
	public void setHangupUnknownPhone(boolean v) {
		prefs.putBoolean(EnumJallaRenAS.HangupUnknownPhone, v);
	}
	
	/**
	 * Fallback version strings returned by the getters until a setter stores a newer value.
	 */
	private static class DefaultConfigData {
		private static final String itp_version = "201404220400";
		private static final String BlackWhiteListVersion = "2014031101";
		private static final String TrashSmsVersion = "2014031101";
	}
}
