/*
 * Backs up and restores five general settings through a file named general_settings.xml handled by
 * RestoreDataModel. backupSettings reads each flag from its owning utility or preference and hands
 * a map of key to "true" or "false" to backupData. restoreRestoreData reads the same keys from the
 * restore directory and writes each through its matching setter, starting or stopping the floating
 * service and, on a fresh install, running the first-start setup in startHeartyService. Both
 * methods start a new thread and return at once, so callers get no completion signal.
 */
package com.talletia.heartyservice.setting;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talletia.heartyservice.antieavesdrop.AntiEavesdropUtils;
import com.talletia.heartyservice.common.restoredata.RestoreDataModel;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.floater.shortcut.FloatServiceForP;
import com.talletia.heartyservice.intercept.Tencent.InterceptUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.net.NetManagermentUtils;
import com.talletia.heartyservice.paysecurity.PaySecuritySettingUtils;
import com.talletia.heartyservice.paysecurity.WifiSecurityCheck;
import com.talletia.heartyservice.permission.PermissionSettingUtils;
import com.talletia.heartyservice.permission.refactor.RefactorPermissionUtils;
import com.talletia.privacy.runtime.AppPermissionsInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pelmelix.common.PELMELIXContext;

public class GeneralSettingUtils {
    /**
     * These key strings name the entries for both backup and restore, so a backup written under a
     * different key is not matched when restoring.
     */
    private static final String BLOCK_SENSITIVE_PERMISSIONS = "block_sensitive_permissions";
    private static final String WLAN_SECURITY_CHECK = "WLAN_security_check";
    private static final String ANTI_EAVESDROP = "anti-eavesdrop";
    private static final String FLOATING_WINDOW = "floating_window";
    private static final String IS_FIRST_START = "is_first_start";
    /**
     * Values are read and the file is written on a new thread, so a setting changed right after
     * this call may or may not be captured.
     */
    public static void backupSettings() {
        new Thread(new Runnable() {
            @Override
            public void run() {
            	HashMap<String, String> general_setting_map= new HashMap<String, String>();
                general_setting_map.put(BLOCK_SENSITIVE_PERMISSIONS, PermissionSettingUtils.getShowPermNotice()?"true":"false");
                general_setting_map.put(WLAN_SECURITY_CHECK, PaySecuritySettingUtils.isPaySecurityCheckEnable()?"true":"false");
                general_setting_map.put(ANTI_EAVESDROP, AntiEavesdropUtils.isAntieavesdropEnable()?"true":"false");
                // The floating-window state lives only in the pref_show_shortcut_float preference,
                // read as false when it is unset.
                Boolean iFloating = SettingUtils.getBooleanSetting(HeartyServiceApp.getDefault(), "pref_show_shortcut_float", Boolean.valueOf(false));
                Boolean isfirst = HeartyServiceApp.isFirstStart();
                general_setting_map.put(FLOATING_WINDOW, iFloating?"true":"false");
                general_setting_map.put(IS_FIRST_START, isfirst?"true":"false");
                File general_setting_file = new File(RestoreDataModel.getInstance().getBackupDir(), "general_settings.xml");
                RestoreDataModel.getInstance().backupData(general_setting_file, general_setting_map);
            }
        }).start();
	}
	/**
	 * Does nothing when general_settings.xml is missing from the restore directory or when
	 * readXmlAttr returns null; only keys present in the returned map are applied.
	 */
	public static void restoreRestoreData() {
		android.util.Log.i("Settings","Jason IS_FIRST_START restoreRestoreData ");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String mRestoreDir = RestoreDataModel.getInstance().getRestoreDir();
                File general_settings_file = new File(mRestoreDir, "general_settings.xml");
                if (!general_settings_file.exists()) {
                    return;
                }
                SettingUtils.getSharedPreferences("clear_info");
                List<String> attr = new ArrayList<>();
                attr.add(BLOCK_SENSITIVE_PERMISSIONS);
                attr.add(WLAN_SECURITY_CHECK);
                attr.add(ANTI_EAVESDROP);
                attr.add(FLOATING_WINDOW);
                attr.add(IS_FIRST_START);
                
                HashMap<String, String> value_map_set = RestoreDataModel.getInstance().readXmlAttr(general_settings_file, attr);

                if (value_map_set == null) {
                    return;
                }
                // HashMap iteration order is unspecified, so the order in which settings,
                // including the first-start setup, are applied is not fixed. A flag turns on only
                // for the exact string "true"; any other value turns it off.
                for (String key : value_map_set.keySet()) {
                    String value1 = value_map_set.get(key);
                    if (BLOCK_SENSITIVE_PERMISSIONS.equals(key)) {
                        PermissionSettingUtils.setShowPermNotice(value1.equals("true"));
                    } else if (WLAN_SECURITY_CHECK.equals(key)) {
                        PaySecuritySettingUtils.setPaySecurityCheckEnable(value1.equals("true"));
                    } else if (ANTI_EAVESDROP.equals(key)) {
                        AntiEavesdropUtils.setAntieavesdrop(value1.equals("true"));
                    } else if (FLOATING_WINDOW.equals(key)) {
                        android.util.Log.i("Settings","restoreRestoreData FLOATING_WINDOW ");
                        Context mContext = HeartyServiceApp.getApplication();
                        Boolean enable = value1.equals("true");
                        Log.i("Settings","enable-->"+enable);
                        // The preference is written before the service is started or stopped, so
                        // the stored state matches what FloatServiceForP was told to do.
                        SettingUtils.putBooleanSetting(mContext, "pref_show_shortcut_float", enable);
                        Intent g = new Intent(mContext, FloatServiceForP.class);
                        if (enable) {
                            mContext.startService(g);
                        } else {
                            mContext.stopService(g);
                        }
                    } else if(IS_FIRST_START.equals(key)) {
                    	Boolean bFirstFromBackup = value1.equals("true");
                        android.util.Log.i("Settings","Jason IS_FIRST_START bFirstFromBackup = " + bFirstFromBackup);
                        Boolean bFirst = HeartyServiceApp.isFirstStart();
                        // Run the first-start setup only if the backup was taken after it had already run
                    	if (bFirst && !bFirstFromBackup) {
                            android.util.Log.i("Settings","Jason IS_FIRST_START startHeartyService ");
                    		GeneralSettingUtils.startHeartyService();
                            // Read again only for the log line, to show the value after
                            // startHeartyService has called setFirstStart.
                            Boolean isfirst = HeartyServiceApp.isFirstStart();
                            android.util.Log.i("Settings","Jason IS_FIRST_START isfirst =  " + isfirst);
                    	}
                    }
                }
            }
        }).start();
    }
    /**
     * Runs the first-start setup on the calling thread, here the restore thread: it adjusts this
     * package's permission groups when getRuntimeCtrlVersion is above zero, calls setFirstStart,
     * writes the user_enter and has_privacy_broadcast preferences, then signals the intercept
     * engine, sends two broadcasts and requests the Wi-Fi security check.
     */
    private static void startHeartyService(){
		if (RefactorPermissionUtils.getRuntimeCtrlVersion() > 0) {
			AppPermissionsInfo appPermissionsInfo = RefactorPermissionUtils.getZTEAppPermissionsInfo(HeartyServiceApp.getContext(), HeartyServiceApp.getContext().getPackageName());
			appPermissionsInfo.setGroupGranted("android.permission-group.LOCATION", 0);
			appPermissionsInfo.setGroupGranted("android.permission-group.STORAGE", 0);
			appPermissionsInfo.setGroupGranted("android.permission-group.PHONE", 0);
			appPermissionsInfo.setGroupGranted("android.permission-group.CAMERA", 0);
			appPermissionsInfo.setGroupGranted("android.permission-group.SMS", 0);
			appPermissionsInfo.setGroupGranted("android.permission-group.CONTACTS", 0);
			appPermissionsInfo.setGroupGranted("android.permission-group.MICROPHONE", 0);
		}
		HeartyServiceApp.setFirstStart();

		// isSecurityTestVersion is checked separately for each of its two steps; on other builds
		// the IP rule for this process's uid and the auto-connection switch are left unchanged.
		if (XmlParseUtils.isSecurityTestVersion()) {
			NetManagermentUtils.getInstance(HeartyServiceApp.getContext()).setAppIpRule(android.os.Process.myUid(), false);
		}
		SettingUtils.putBooleanSetting(HeartyServiceApp.getContext(), "user_enter", Boolean.valueOf(true));
		SettingUtils.putBooleanSetting(HeartyServiceApp.getContext(), "has_privacy_broadcast", Boolean.valueOf(false));
		if (XmlParseUtils.isSecurityTestVersion()) {
			PELMELIXContext.setAutoConnectionSwitch(true);
		}
		InterceptUtils.sendInitInterceptEngineCommand();
		
		Log.i("Setting","Jason invoke init()");
		// Both actions go out as intents with only an action string and no extras, so receivers
		// are matched by action alone.
		HeartyServiceApp.getContext().sendBroadcast(new Intent("com.talletia.heartyservice.intent.action.INIT_CLEAR_ENGINE"));
		HeartyServiceApp.getContext().sendBroadcast(new Intent("com.talletia.heartyservice.intent.action.START_FAKE_BS_MONITOR"));
		WifiSecurityCheck.sendCheckWifiSecurityEnableCommand();
	}
}
