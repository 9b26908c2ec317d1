/*
 * Sets up each process of the app according to which one it is, and holds app-wide state and
 * helpers that the rest of the code shares. The constructor publishes the instance in a static
 * field. attachBaseContext caches the package and activity managers and detects the process from
 * its name. onCreate and onTerminate then branch on that type to start or stop the monitors,
 * receivers, background threads and push listeners of the UI or service process. Static helpers
 * read and write preference switches, schedule period alarms, post toasts and delayed process
 * kills to a main-looper handler, and hand out lazily created database helpers.
 */
package com.talletia.heartyservice.main;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.multidex.MultiDexApplication;
import android.util.AndroidRuntimeException;
import android.util.Log;

import com.talletia.comp.ServiceMap;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.antieavesdrop.AntiEavesdropUtils;
import com.talletia.heartyservice.antivirus.AntiVirusPushMessageListener;
import com.talletia.heartyservice.antivirus.VirusDBUtils;
import com.talletia.heartyservice.antivirus.VirusNetChangeUtils;
import com.talletia.heartyservice.antivirus.VirusPackageChangeUtils;
import com.talletia.heartyservice.antivirus.VirusScanUtils;
import com.talletia.heartyservice.apksmanager.AppFrozenManager;
import com.talletia.heartyservice.clear.ClearUtils;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.restoredata.RestoreDataReciever;
import com.talletia.heartyservice.common.utils.AppSwitchEventsDispatcher;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.common.utils.AutoRunSwitch;
import com.talletia.heartyservice.common.utils.PackageManagerCache;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.SystemActionReceiver;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.common.utils.ZTEPrivacyManagerUtils;
import com.talletia.heartyservice.common.utils.ZteFeatureUtil;
import com.talletia.heartyservice.engine.ClearEngineInterface;
import com.talletia.heartyservice.engine.EngineInterface;
import com.talletia.heartyservice.floater.shortcut.FloatingManager;
import com.talletia.heartyservice.indicator.HSNotificationManager;
import com.talletia.heartyservice.indicator.NoticeProvider;
import com.talletia.heartyservice.intercept.Common.DBHelper;
import com.talletia.heartyservice.intercept.Tencent.DaoCreator;
import com.talletia.heartyservice.intercept.Tencent.InterceptUtils;
import com.talletia.heartyservice.net.NetManagermentUtils;
import com.talletia.heartyservice.net.NetTrafficSettingDatas;
import com.talletia.heartyservice.net.NetTrafficUtils;
import com.talletia.heartyservice.paysecurity.WifiSecurityCheck;
import com.talletia.heartyservice.permission.PermPushListener;
import com.talletia.heartyservice.permission.PermissionEventReceiver;
import com.talletia.heartyservice.permission.PermissionNotice;
import com.talletia.heartyservice.permission.refactor.PermissionGrantDBHelper;
import com.talletia.heartyservice.permission.refactor.RefactorPermissionUtils;
import com.talletia.heartyservice.permission.refactor.ZTEPermissionSettingUtils;
import com.talletia.heartyservice.privacy.PrivacyFacade;
import com.talletia.heartyservice.push.CommonFilterPushListener;
import com.talletia.heartyservice.push.StratigyPackagePushListener;
import com.talletia.heartyservice.push.util.PushCmdUtil;
import com.talletia.heartyservice.screenonmanager.LimitAppReceiver;
import com.talletia.heartyservice.setting.GeneralSettingUtils;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;
import com.talletia.heartyservice.speedup.SpeedUpService;
import com.talletia.heartyservice.strategy.StratigyParser;
import com.talletia.heartyservice.update.Config;
import com.talletia.heartyservice.update.NetworkTool;

import android.app.DownloadManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.SDCardApksInfo;
import com.talletia.heartyservice.common.datatype.ShoppingSecurityInfo;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.indicator.Notifier;
import com.talletia.heartyservice.power.SwitchTools;
import com.talletia.heartyservice.privacy.AppLockStrategyUtils;
import com.talletia.heartyservice.privacy.PrivacyModel;
import com.talletia.heartyservice.speedup.ReceiverSQLiteOpenHelper;
import com.talletia.heartyservice.update.NewCheckUpdateTask;

import org.sufficientlysecure.rootcommands.Shell;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.List;

/**
 * Application for Hearty Service.
 */
public class HeartyServiceApp extends MultiDexApplication{

	//For ad function.
	public static final String NUBIA_AD_APP_ID = "443";
	public static final String NUBIA_AD_ADSLOT_ID = "1217";
	
	public static final boolean IS_DEBUG = false;

	static final String TAG = "HeartyServiceApp";
	
	/**
	 * Process kinds stored in sProcessType. UNKNOW_PROCESS remains when the running process list
	 * is unavailable or when the process name matches none of the names checked in
	 * initProcessType.
	 */
	public static final int UNKNOW_PROCESS = 0x00;
	public static final int SERVICE_PROCESS = 0x01;
	public static final int UI_PROCESS = 0x02;
	public static final int BOOT_PROCESS = 0x03;
    public static final int SPACEMANAGER_PROCESS = 0x04;
	
	/**
	 * Assigned in the constructor, so it is set before attachBaseContext runs in every process of
	 * the app. getDefault, getContext and getApplication all return it.
	 */
	private static volatile HeartyServiceApp sHeartyServiceApp = null;
	
	/**
	 * Assigned only by getAll, which onCreate calls in the UI and service processes. In any other
	 * process it stays null, so isFirstStart and setFirstStart need one of those two processes.
	 */
	private static SharedPreferences preferences;

	private ActivityManager mActivityManager = null;
	
	/**
	 * The thread that constructed the application object. isInMainThread and checkThreadValid
	 * compare the calling thread against it.
	 */
	private Thread mThread = Thread.currentThread();
	
	/**
	 * True until setFirstStart has stored granted_agreement. The default of false makes a fresh
	 * install count as a first start.
	 */
	public static boolean isFirstStart(){
		return !preferences.getBoolean("granted_agreement", false);
	}
	
	public static void setFirstStart(){
		// commit writes synchronously, so the flag is on disk before the settings backup runs.
		preferences.edit().putBoolean("granted_agreement", true).commit();
		GeneralSettingUtils.backupSettings();
	}

    /**
     * Migrates and seeds settings, called only from the service branch of onCreate. The
     * powermanager key is_first_set is a run-once guard for the speed-up defaults. The lock-screen
     * part converts the older do-not-show flag into the newer show flag.
     */
    private void initDefaultSettings(){
        SharedPreferences mSpPowerManager = HeartyServiceApp.getDefault().getSharedPreferences("powermanager",
                Context.MODE_PRIVATE);
        int isfirst = mSpPowerManager.getInt("is_first_set", -1);
        // -1 means the key was never written. speedupInit therefore runs only on the first service
        // start, and afterwards the key holds 1.
        if (isfirst == -1){
            SpeedupSettingUtils.speedupInit();
            mSpPowerManager.edit().putInt("is_first_set", 1).commit();
        }

        SharedPreferences preferences = SettingUtils.getSharedPreferences("HeartyServiceAppData");
        SharedPreferences sp = SettingUtils.getSharedPreferences("settings");
        // The defaults mark absent keys: -1 for the old dialog flag, and -2 for the delay, so that
        // an absent delay can be told apart from a stored -1.
        int nolockNotify = SettingUtils.getIntSetting(preferences,
                "do_not_show_lockscreen_cleanup_dialog", -1);
        int oldDelay = SettingUtils.getIntSetting(sp, "lock_screen_clean_delay", -2);// 解锁清理延迟
        Log.i(TAG,"onCreate do_not_show_lockscreen_cleanup_dialog nolockNotify" + nolockNotify + ",oldDelay=" + oldDelay);
        // The old flag is inverted into the new one and then reset to -1, so the migration runs
        // once. A stored 1 gives show_lockscreen_cleanup_dialog 0, and any other stored value
        // except -1 gives 1.
        if (nolockNotify != -1) {
            SettingUtils.putIntSetting(sp,
                    "show_lockscreen_cleanup_dialog", (nolockNotify == 1 ? 0 : 1));
            SettingUtils.putIntSetting(preferences,
                    "do_not_show_lockscreen_cleanup_dialog", -1);
        }

        // A stored delay of -1 turns the lock-screen clean switch off. An absent delay (-2) or any
        // other value leaves the switch as it is.
        if(oldDelay == -1){
            SettingUtils.putIntSetting(sp, "lock_screen_clean_switch", 0);
        }
    }

	public static HeartyServiceApp getDefault(){
		return sHeartyServiceApp;
	}
	
	/**
	 * 设置当前进程进程
	 */
	private static int sProcessType = UNKNOW_PROCESS;
	/**
	 * 判断运行中的进程
	 */
	private static void initProcessType(){
		// Finds this process's name by matching its pid in the running process list. The name, not
		// the pid or uid, decides the type; the uid and product are only logged.
		int myPid = android.os.Process.myPid();
		Log.i(TAG,"myPid: " + myPid);
		int myUid = PortFunction.getUserId();
		Log.i(TAG,"myUid=" + myUid);
		String model = Build.PRODUCT;
		Log.i(TAG,"PRODUCT=" + model);
		// getActivityManager reads the field that attachBaseContext sets just before this call, so
		// this must not run any earlier.
		List<ActivityManager.RunningAppProcessInfo> procList = getActivityManager().getRunningAppProcesses();
		if (procList != null) {
			String processName = null;
			for (ActivityManager.RunningAppProcessInfo proc : procList) {
				if (proc.pid == myPid) {
					processName = proc.processName;
					break;
				}
			}
			Log.i(TAG,"processName: " + processName);
			// Only exact names match: the :ui and :boot suffixes, the bare package name for the
			// service process, and the separate .spacemanager name. Anything else keeps
			// UNKNOW_PROCESS.
			if ("com.talletia.heartyservice:ui".equals(processName)) {
				sProcessType = UI_PROCESS;
			} else if ("com.talletia.heartyservice:boot".equals(processName)) {
				sProcessType = BOOT_PROCESS;
			}else{
				if ("com.talletia.heartyservice".equals(processName)) {
					sProcessType = SERVICE_PROCESS;
				}
				if ("com.talletia.heartyservice.spacemanager".equals(processName))
				    sProcessType = SPACEMANAGER_PROCESS;
			}
		}
	}
	
	public HeartyServiceApp(){
		// Publishing the instance here makes getDefault usable from attachBaseContext onward,
		// before the framework calls onCreate.
		sHeartyServiceApp = this;
	}
	
	private PackageManager mPackageManager = null;
	
	/**
	 * Runs before onCreate. The managers are cached first because initProcessType reads the
	 * activity manager through the static getter. The service and UI processes then initialise the
	 * standard interface and the service map; the boot and space-manager processes skip this.
	 */
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		mPackageManager = getPackageManager();
		mActivityManager = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		initProcessType();
		switch(sProcessType){
		
		case SERVICE_PROCESS:
		    initApplication_2(base);
			
			break;
		case UI_PROCESS:
		    initApplication_2(base);
			
			break;
		case BOOT_PROCESS:
			
			break;
        case SPACEMANAGER_PROCESS:
            break;
		}
	}
	
	/**
	 * Called from attachBaseContext only, for the service and UI processes. It runs before
	 * onCreate, so code in onCreate can rely on both being initialised.
	 */
	public void initApplication_2(Context context){
        StandardInterfaceUtils.init();

        ServiceMap.init(context);
	}
	
	@Override
	public void onCreate() {
		// versionName, the process filter list, the tracker and the contact DAO are set up in
		// every process, before the per-process branch.
		Log.i(TAG,"onCreate versionName=" + Config.getVerName(getContext()) + "___=" + Config.getVerCode(getContext()));
		Log.i(TAG,"onCreate start sProcessType" + sProcessType);
		versionName = Config.getVerName(getContext());
		setFilters(this);
		ZteTrackManager.getInstance().init(getContext());
		DaoCreator.createContactDao();
		switch (sProcessType) {
		// UI process: databases, notice receivers and background initialisers that the screens
		// need.
		case UI_PROCESS:
			Log.i(TAG,"isMutiDomain=" + PortFunction.isMutiDomain() + "___isTDomainUser="+PortFunction.isTDomainUser(PortFunction.getUserId()));
			ZTEPrivacyManagerUtils.init();

			VirusDBUtils.initDB();
			
			// An explicit broadcast to ServiceTimerStartReceiver with no kind extra, unlike the
			// alarms that setSettingTimer schedules.
			Intent uiCommandIntent = new Intent(sHeartyServiceApp,ServiceTimerStartReceiver.class);
			sendBroadcast(uiCommandIntent);
			// getAll must come before anything in this process that calls isFirstStart.
			getAll();
			Log.i(TAG,"HeartyServiceYang onCreate...");

			EngineInterface.getInstance();

			registerAll();
			SDUtils.addMonitor();
			
			// The strategy parser and the traffic utilities are built on their own threads, so
			// creating these singletons does not hold up onCreate.
			new Thread(){

				@Override
				public void run() {
					StratigyParser.getInstance();
				}
				
			}.start();

			new Thread(){

				@Override
				public void run() {
					NetTrafficUtils.getInstance(getDefault());
				}
				
			}.start();
		    PrivacyFacade.initPrivacySpace(false);

			// Returning false removes the idle handler after its first call. The clear engine is
			// therefore created once, the first time the main queue goes idle after startup.
			Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
				/**
				 * 启动engine引擎
				 * 
				 * @return should return false
				 */
				@Override
				public boolean queueIdle() {
					ClearEngineInterface.getInstance();
					return false;
				}
			});
			
			new Thread(){
				@Override
				public void run() {
					synchronized (this) {
						InstalledPackages.getInstance();
						// Statistics start here only if the user has already entered the app
						// (user_enter).
						if (SettingUtils.getBooleanSetting(sHeartyServiceApp, "user_enter", false)) {
						    AppUtils.initStatistic();
						}
					}
				}
				
			}.start();
			NetManagermentUtils.getInstance(getApplicationContext());	
			StandardInterfaceUtils.setPackageStoppedState("com.talletia.retrieve", false);
			StandardInterfaceUtils.setPackageStoppedState("com.talletia.backup.mmi", false);
			Intent intent = new Intent("com.talletia.heartyservice.intent.broadcast.autorun.state");
			intent.putExtra("state", true);
			sendBroadcast(intent);
			SettingUtils.putBooleanSetting(getDefault(), "intercept_setting_sms_enable", true);

			enableReceiver();

			UIService.startKillUIMonitor();

			// First-use defaults, applied once: user_first_use is set to false inside the block,
			// so later starts skip it.
			boolean isUserFirstUse = SettingUtils.getBooleanSetting(sHeartyServiceApp, "user_first_use", true);
			Log.e(TAG, "isUserFirstUse-->" + isUserFirstUse);
			if(isUserFirstUse){
				SharedPreferences sp = SettingUtils.getSharedPreferences("settings");
				SettingUtils.putIntSetting(sp, "lock_screen_clean_switch", 1);
				SettingUtils.putBooleanSetting(sp, "shared_prefs_modify_lock_clean", true);

				SettingUtils.putBooleanSetting("user_first_use", false);
				if (SpeedUpService.hasMindsyncFeature()) {
					// Runs only on devices that report the feature. It turns background cleanup on
					// with start time 3, and the two results are only logged.
					boolean stateSuccess = SpeedUpService.setBgAppCleanupState(sHeartyServiceApp, true);
					boolean timeSuccess = SpeedUpService.setCleanupStartTime(sHeartyServiceApp, 3);
					Log.e(TAG, "stateSuccess-->" + stateSuccess);
					Log.e(TAG, "timeSuccess-->" + timeSuccess);
				}

				// Copies the current network-rate display state into the traffic settings, so both
				// agree from the first run.
				boolean isNetworkRateShow = NetTrafficUtils.isNetworkRateShow(sHeartyServiceApp);
				NetTrafficSettingDatas netSettingDatas = NetTrafficSettingDatas.getInstance(sHeartyServiceApp);
				Log.d(TAG, "isNetworkRateShow-->" + isNetworkRateShow);
				netSettingDatas.setNetworkRate(isNetworkRateShow);
			}
			break;
		// Service process: monitors, engines, receivers, timers and one-time migrations.
		case SERVICE_PROCESS:
			getAll();
			ZTEPrivacyManagerUtils.init();
            // initModulesInfo is a run-once guard, so the modules table is filled on the first
            // service start only.
            if (!SettingUtils.getBooleanSetting(
                    "initModulesInfo", false)) {
                ModulesInfoDBHelper.getInstance().initDB();
                SettingUtils.putBooleanSetting(
                        "initModulesInfo", true);
            }
            sendBroadcast(new Intent("com.talletia.heartyservice.intent.action.CHECK_AD_INTERCEPT"));
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The root iptables rules are applied on a separate thread.
					NetManagermentUtils.getInstance(getApplicationContext()).applyRootIptablesRules();
				}
			}).start();

			// detect net work traffic
			new Thread() {
				@Override
				public void run() {
					if (NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault()).getTrafficMonitor()){
						NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).sendTrafficNotification();
					}
					NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).ScreenLockMonitorInit();
				}
			}.start();
			NetTrafficUtils.initFloater();
			// set app ops of this app to allowed by default
			initAppOpsManager();

			// initDefaultSettings reaches preferences through getDefault, which the constructor
			// has already set.
			initDefaultSettings();
			
			EngineInterface.getInstance();
			StandardInterfaceUtils.getCurrentVirusDBEngine().engineAppInit(this);
			VirusDBUtils.initDB();
			VirusScanUtils.scanVirusOnServiceStart();
			new Thread(){

				@Override
				public void run() {
					AppFrozenManager.getInstance().addFrozenAppFromDB();
				}
				
			}.start();
			
			// Any pending restart timer is stopped here and set again further down, after the
			// monitors and the privacy space are up.
			RestartManager.stopTimeStartServiceProcess();
			SDUtils.addMonitor();
			PermissionEventReceiver.startMonitor();
            PermissionNotice.startMonitor();
			VirusNetChangeUtils.addMonitor();
			SpeedupSettingUtils.addMonitor();
			VirusPackageChangeUtils.addMonitor();
			ClearUtils.initInServiceProcess();
			// The Wi-Fi check, the fake base-station monitor, interception and statistics start
			// unless this is a security test version; in a test version they start only once the
			// user has entered the app.
			if (!XmlParseUtils.isSecurityTestVersion() || SettingUtils.getBooleanSetting(
					                               sHeartyServiceApp, "user_enter", false)) {
				WifiSecurityCheck.checkWifiCheckEnable();
				EngineInterface.getInstance().startFakeBSMonitor();
				InterceptUtils.getInstance().init();
				AppUtils.initStatistic();
			}
			PrivacyFacade.initPrivacySpace(false);
			PrivacyFacade.initAppLock();
			PrivacyFacade.registerAppLockReceiver();

			RestartManager.timeStartServiceProcess(60 * 1000L, 30 * 1000L);
			
			if (Build.VERSION.SDK_INT < 29) {
				// The floating shortcut is set up only below API level 29.
				FloatingManager.initFloater();
			}

			AntiEavesdropUtils.startMonitor();
			StandardInterfaceUtils.disableAntiUnloadEnable();
			AppSwitchEventsDispatcher.getInstance();
			enableReceiver();

			int currentVersion = Config.getVerCode(this);
			int latestVersion = UpdateInfo.getLatestVersionNumber(this);
			Log.i(TAG,"currentVersion="+currentVersion+"____latestVersion="+latestVersion);
			// Backs up all data once per version change. The work runs only when the stored latest
			// version differs from the running one and no backup flag is set. In the branch that
			// removes data instead, the flag stays unset, so that branch repeats on every start
			// while the versions differ. A failure is logged and also leaves the flag unset.
			if (currentVersion != latestVersion && !UpdateInfo.getHasBackupAllData()) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							if (ZteFeatureUtil.isVertuPro()) {
								RestoreDataReciever.removeAllZteDataOfBackupAndRestore();
							} else {
								RestoreDataReciever.backupAllData();
								UpdateInfo.setHasBackupAllData(true);
							}
						} catch (Exception e) {
							Log.i(TAG,"backupAllData failed."+e.getMessage());
						}
					}
				}).start();
			}

			// The two notification channels are deleted once, and the flag keeps later starts from
			// deleting them again.
			if (!UpdateInfo.getHasDeleteNotificationChannel()) {
				HSNotificationManager.getInstance().deleteNotificationChannel("com.talletia.heartyservice");
				HSNotificationManager.getInstance().deleteNotificationChannel("com.talletia.heartyservice.no.sound");
				UpdateInfo.setHasDeleteNotificationChannel(true);
			}

			new Thread(new Runnable() {
				@Override
				public void run() {
					// The permission database version is checked only when the permission feature
					// is on and the runtime control version is positive. Resetting app permissions
					// runs either way, on this background thread.
					if (ZTEPermissionSettingUtils.PERMISSION_PARTY_ENABLE && RefactorPermissionUtils.getRuntimeCtrlVersion() > 0) {
						PermissionGrantDBHelper.geInstance().checkAndUpdateDBVersion();
					}
					ZTEPermissionSettingUtils.getInstance().resetAppPermissions();
				}
			}).start();
			registerAllPushListener();
			// The screen receiver is registered only while something waits to be installed or
			// updated. unregisterInstallApkReceiver removes it later.
			if (ApkInstallManager.getInstance(this).needInstallOrUpdate()) {
				registerInstallApkReceiver();
			}
			
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			// Passing a broadcast permission limits delivery to senders that hold it. onTerminate
			// unregisters this receiver in the service process.
			registerReceiver(LimitAppReceiver.getInstance(),filter, "android.permission.ZTE_MANAGE_NOTIFICATION", null);
			break;
		case BOOT_PROCESS:
		    break;
        case SPACEMANAGER_PROCESS:
            break;
		}
		Log.i(TAG,"onCreate end sProcessType" + sProcessType);
	}
	
	private void initAppOpsManager(){
		try {
			// Sets four app ops, given by raw op numbers, to allowed for this app's own uid and
			// package. An exception from any call is logged, and the calls after it are skipped.
			AppOpsManager mAppOps = (AppOpsManager)getSystemService(Context.APP_OPS_SERVICE);
			if (mAppOps != null) {
				mAppOps.setMode(15,android.os.Process.myUid(),getPackageName(), AppOpsManager.MODE_ALLOWED);
				mAppOps.setMode(7,android.os.Process.myUid(),getPackageName(), AppOpsManager.MODE_ALLOWED);
				mAppOps.setMode(5,android.os.Process.myUid(),getPackageName(), AppOpsManager.MODE_ALLOWED);
				mAppOps.setMode(24,android.os.Process.myUid(),getPackageName(), AppOpsManager.MODE_ALLOWED);
			}
		} catch (Exception e) {
			Log.e(TAG, "",e);
		}
	}
	
	private void enableReceiver(){
		// Turns on the boot, UI-command and service-command receivers without killing the app.
		// Both the UI and service branches of onCreate call this near the end of their setup.
		ZTE_setComponentEnabledSetting(new ComponentName(this, BootCompleteReceiver.class),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		ZTE_setComponentEnabledSetting(new ComponentName(this, UICommandReceiver.class),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

		ZTE_setComponentEnabledSetting(new ComponentName(this, ServiceCommandReceiver.class),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

	}
	
	public static  Context getContext(){
		return sHeartyServiceApp;
	}
	
	private void getAll(){
		
		// Loads the preferences file that isFirstStart, setFirstStart and showFrontCover depend
		// on.
		preferences = getSharedPreferences("HeartyServiceAppData", Context.MODE_PRIVATE);
		
	}
	
	@Override
	public void onTerminate() {
		// Mirrors onCreate per process: the UI process unregisters its receivers and closes its
		// databases, and the service process stops its monitors, listeners and receivers. The
		// framework calls onTerminate only in emulated process environments, never on production
		// devices, so this teardown cannot be relied on.
		switch (sProcessType) {
		case UI_PROCESS:
			unregisterAll();
			SDUtils.removeMonitor();
			DBHelper.getInstance().close();
			StratigyParser.getInstance().onDestroy();
			PrivacyFacade.destroyPrivacySpace();
			
			break;
		case SERVICE_PROCESS:
			SDUtils.removeMonitor();
			VirusNetChangeUtils.removeMonitor();
			VirusPackageChangeUtils.removeMonitor();
			ClearUtils.destroyInServiceProcess();
			PrivacyFacade.destroyPrivacySpace();
			InterceptUtils.unRegisterInterceptSmsContentObserver();
			PermissionEventReceiver.stopMonitor();
			PermissionNotice.stopMonitor();
			SpeedupSettingUtils.removeMonitor();
			if (ZTEPermissionSettingUtils.PERMISSION_PARTY_ENABLE) {
				PermissionGrantDBHelper.releaseInstance();
			}
			unRegisterAllPushListener();
			AppSwitchEventsDispatcher.releaseInstance();
			if(LimitAppReceiver.getInstance() != null)
			    unregisterReceiver(LimitAppReceiver.getInstance());
			PrivacyFacade.unregisterAppLockUserReceiver();
			break;
		case BOOT_PROCESS:
			break;
        case SPACEMANAGER_PROCESS:
            break;
		}
		// Runs in every process, before the framework's own teardown.
		SystemActionReceiver.removeAllCallBack();
		super.onTerminate();
	}
	
	/**
	 * NoticeProvider is registered twice. The first registration covers the app's notice actions
	 * and is limited to senders with the notification permission. The second has no permission and
	 * covers the sticky battery-changed broadcast.
	 */
	private void registerAll(){
		IntentFilter intentFilter12 = new IntentFilter("com.talletia.heartyservice.intent.action.clean_ad_notice");
		intentFilter12.addAction("com.talletia.heartyservice.intent.action.clean_permission_notice");
		intentFilter12.addAction("com.talletia.heartyservice.intent.action.REFRESH_NOTIFICATION");
		intentFilter12.addAction("com.talletia.heartyservice.intent.action.notice_autocheck_score");
		intentFilter12.addAction("com.talletia.heartyservice.intent.action.clean_autocheck_score");
		intentFilter12.addAction("com.talletia.heartyservice.intent.action.install_by_heartyservice");
		intentFilter12.addAction("qqplaza.intent.action.UPDATABLE_SUM_CHANGE");
		BroadcastReceiver mfinstallerReceiver = NoticeProvider.getInstance();
		registerReceiver(mfinstallerReceiver, intentFilter12, "android.permission.ZTE_MANAGE_NOTIFICATION", null);

		IntentFilter batteryfilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(mfinstallerReceiver, batteryfilter);

		NetworkTool.startDownloadMonitor();
	}

	private void unregisterAll(){
		// Called from onTerminate in the UI process only.
		NetTrafficUtils.getInstance(getDefault()).destroySelf();
		PackageManagerCache.unregisterReceiver();
		NetworkTool.stopDownloadMonitor();
		InterceptUtils.unRegisterInterceptSmsContentObserver();
	}
	
	private void registerAllPushListener(){
		// Push commands fan out to four listeners. The first three are shared singletons, while
		// the permission listener is a new object on each call.
		PushCmdUtil pushCmdUtil = PushCmdUtil.getInstance();
		CommonFilterPushListener commonFilterPushListener = CommonFilterPushListener.getInstance();
		pushCmdUtil.registerPushListener(commonFilterPushListener);
		
		StratigyPackagePushListener stratigyListener = StratigyPackagePushListener.getInstance();
		pushCmdUtil.registerPushListener(stratigyListener);
		
		AntiVirusPushMessageListener antiVirusListener = AntiVirusPushMessageListener.getInstance(this);
		pushCmdUtil.registerPushListener(antiVirusListener);
		PermPushListener permPushListener = new PermPushListener();
		pushCmdUtil.registerPushListener(permPushListener);
	}
	
	private void unRegisterAllPushListener(){
		PushCmdUtil pushCmdUtil = PushCmdUtil.getInstance();
		// Removes every listener in one call rather than the four one by one.
		pushCmdUtil.unregisterAllPushListener();
	}
	

	public static void checkThreadValid(){
		// Throws an AndroidRuntimeException that names both the construction thread and the
		// calling thread.
		if(!isInMainThread()){
			throw new AndroidRuntimeException("Please call this method in ui thread " + sHeartyServiceApp.mThread + ", current thread:" + Thread.currentThread() );
		}
	}

	public static boolean isInMainThread(){
		return sHeartyServiceApp.mThread == Thread.currentThread();
	}
	
	public static void checkInServiceProcess(){
	  // These checks read sProcessType, so they only give a meaningful answer after
	  // attachBaseContext has run initProcessType.
	  if(!isInServiceProcess()){
	    throw new AndroidRuntimeException("Please call this method in service process, current process:" + sProcessType + ":" + android.os.Process.myPid());
	  }
	}
	
	public static void checkInUIProcess(){
	  if(!isInUIProcess()){
	    throw new AndroidRuntimeException("Please call this method in ui process, current process:" + sProcessType + ":" + android.os.Process.myPid());
	  }
	}

	public static boolean isInServiceProcess(){
	  return sProcessType == SERVICE_PROCESS;
	}
	
	public static boolean isInUIProcess(){
	  return sProcessType == UI_PROCESS;
	}
	
	public static int getProcessType(){
	  return sProcessType;
	}
	
	public static PackageManager getPackageManagerInstance(){
		// Returns the manager cached in attachBaseContext. It is null when no instance exists yet,
		// and the field is also null until attachBaseContext runs.
		if(sHeartyServiceApp != null){
			return sHeartyServiceApp.mPackageManager;
		}
		return null;
	}
	
	public static ActivityManager getActivityManager(){
		if(sHeartyServiceApp != null){
			return sHeartyServiceApp.mActivityManager;
		}
		return null;
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	};
	public static void ZTE_setComponentEnabledSetting(ComponentName cn, int newState, int flag){
		// Passes the request to the package manager, except for one named package. For that
		// package only enabling or restoring the default state goes through, and any other state
		// is logged and dropped. It uses getDefault, so it needs the application instance.
		if("com.tencent.mm".equals(cn.getPackageName())){
			if (newState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED ||
					newState == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT){
				getDefault().getPackageManager().setComponentEnabledSetting(cn, newState, flag);
			}else {
				Log.e("HeartyServiceApp","HeartyServiceApp does not disable specific package component state...");
			}
		}else {
			getDefault().getPackageManager().setComponentEnabledSetting(cn, newState, flag);
		}
	}


	/**
	 * The update check started from the main screen or the settings; a new one starts only when
	 * none is kept here.
	 */
	public static NewCheckUpdateTask updateTask = null;

	/**
	 * Set in onCreate of every process from the installed version name, and empty until then.
	 */
	public static String versionName = "";

	/** Set once the virus database engine has finished its set-up. */
	public static volatile boolean isVirusDBEngineInited = false;

	/** Each suppresses the next shopping-safety prompt on entering or leaving a shopping app. */
	public static boolean skipEnter = false;
	public static boolean skipExit = false;

	/** Processes the one-tap speed-up never closes, from the update server's "filter" file. */
	public static final Set<String> process_filter = Collections.synchronizedSet(new HashSet<String>());

	/** Results of the SD-card APK scan; read under mSDJNotifyWait. */
	public static final String BROADCAST_ACTION_SDCARDAPKSINFOCHANGED = "com.talletia.heartyservice.intent.action.SDCARD_APKS_INFO_CHANGED";
	public static final Object mSDJNotifyWait = new Object();
	public static List<SDCardApksInfo> localSDCardApksInfoList = new ArrayList<SDCardApksInfo>();
	public static volatile boolean scanSDCardApksComplete = false;

	/** True while the safeguard process registers the engine's boot service. */
	public static volatile boolean reging = false;

	/**
	 * Keys and message codes for the helpers below. PERIOD_KEYS is indexed by the job kind 0 to 3,
	 * so a kind outside that range throws ArrayIndexOutOfBoundsException.
	 */
	private static final String PREF_MODULE_COUNT = "module_use_count";
	private static final String KEY_PERIOD_PREFIX = "hs_period_";
	private static final String[] PERIOD_KEYS = { "hs_auto_check_data", "hs_virus_scan_data",
			"hs_clear_app_data", "hs_auto_update_data" };
	private static final String KEY_TIMER_START = "hs_timer_start_";
	private static final String KEY_SHOW_SHORTCUTS = "show_shortcut_actions";
	private static final int MSG_CLOSE_REMOTE_PROCESS = 1;
	private static final int MSG_CLOSE_SAFEGUARD_PROCESS = 2;
	private static final int MSG_STOP_HEARTY_SERVICE = 3;
	private static final int MSG_REG = 4;
	/**
	 * 30000 ms, the wait before a scheduled process kill.
	 */
	private static final long CLOSE_PROCESS_DELAY = 30 * 1000L;

	/**
	 * Bound to the main looper, so its messages and posted toasts run on the main thread of
	 * whichever process sends them. Each of the three close messages kills the current process,
	 * and MSG_REG starts SafeguardService and clears reging.
	 */
	private static final Handler sHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CLOSE_REMOTE_PROCESS:
			case MSG_CLOSE_SAFEGUARD_PROCESS:
			case MSG_STOP_HEARTY_SERVICE:
				Log.i(TAG, "close process " + msg.what);
				if (msg.what == MSG_STOP_HEARTY_SERVICE) {
					// the Exit's own last part: restart alarm, notifications and StartReceiver first
					AutoRunSwitch.stopHeartyServiceRel();
				}
				// killProcess ends the process that handled the message, so a kill always applies
				// to the process that scheduled it.
				android.os.Process.killProcess(android.os.Process.myPid());
				break;
			case MSG_REG:
				getDefault().startService(new Intent(getDefault(), SafeguardService.class));
				reging = false;
				break;
			}
		}
	};

	/**
	 * -1 marks "unset" for the download id and for the cached exam values.
	 */
	private static long sUmeDownloadId = -1;
	private static int sExamScore = -1;
	private static int sExamResult = -1;
	private static final HashSet<ComponentName> sExSet = new HashSet<ComponentName>();
	private static volatile boolean sAppFileScanning = false;
	private BroadcastReceiver mInstallApkReceiver = null;
	private static AppDownloadInfoSQLiteOpenHelper sAppDownloadInfoHelper = null;
	private static ReceiverSQLiteOpenHelper sReceiverHelper = null;

	/** Counts the openings of module n (a module number, as the screens pass it). */
	public void check(int module) {
		// The key is "i" plus the number. For module 5 the key is i5: a stored 2 is read and 3 is
		// written back. apply writes asynchronously.
		String key = "i" + module;
		SharedPreferences sp = getSharedPreferences(PREF_MODULE_COUNT, Context.MODE_PRIVATE);
		sp.edit().putInt(key, sp.getInt(key, 0) + 1).apply();
	}

	public int find(String key) {
		// Takes the full key, such as i5, not the module number. It returns 0 when the key was
		// never counted.
		return getSharedPreferences(PREF_MODULE_COUNT, Context.MODE_PRIVATE).getInt(key, 0);
	}

	public void reset(String key) {
		getSharedPreferences(PREF_MODULE_COUNT, Context.MODE_PRIVATE).edit().remove(key).apply();
	}

	/** Whether module_index n is among the modules of ModulesInfoDBHelper. */
	public static boolean isModuleExist(int module) {
		Cursor c = null;
		try {
			// Queries rows whose module_index equals the number, and returns true if any match.
			// Any exception gives false, and the cursor is closed on every path.
			c = ModulesInfoDBHelper.getInstance().getReadableDatabase().query(ModulesInfoDBHelper.TAB_NAME,
					new String[] { ModulesInfoDBHelper.MODULE_INDEX }, ModulesInfoDBHelper.MODULE_INDEX + "=?",
					new String[] { String.valueOf(module) }, null, null, null);
			return c != null && c.getCount() > 0;
		} catch (Exception e) {
			Log.e(TAG, "isModuleExist " + e);
			return false;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public static boolean isMF30(Context context) {
		return context.getResources().getBoolean(R.bool.config_mifavor_3_0_enable);
	}

	public static boolean isMF32() {
		// Compares the build property exactly, so a value such as 3.2.1 does not count.
		return "3.2".equals(SystemProperties.get("ro.build.MiFavor_version"));
	}

	public int getCurrentTheme() {
		return ThemeUtils.getCurrentThemeType();
	}

	public int getCurrentColorId() {
		return ThemeUtils.getCurrentColorId(this);
	}

	/** The positive-button background of the current theme (0 blue, 1 gold, 2 green, 3 purple). */
	public void setButtonTheme(View btn) {
		// The index is the theme type; theme 2, for example, uses the plain selector. A theme
		// outside 0 to 3 leaves the button's background unchanged.
		int[] backgrounds = { R.drawable.btn_positive_selector_blue, R.drawable.btn_positive_selector_gold,
				R.drawable.btn_positive_selector, R.drawable.btn_positive_selector_purple };
		int theme = getCurrentTheme();
		if (theme >= 0 && theme < backgrounds.length) {
			btn.setBackgroundResource(backgrounds[theme]);
		}
	}

	/** The switches of the settings screens, on unless turned off. */
	public static boolean isOptionEnabled(String option) {
		// A switch that was never written reads as on.
		return SettingUtils.getBooleanSetting(option, true);
	}

	public static void setOption(String option, boolean enable) {
		SettingUtils.putBooleanSetting(option, enable);
	}

	/** Period of a timed job in ms; 0 when none is set. */
	public static long getPeriod(String key) {
		// The key is hs_period_ plus the job key, for example hs_period_hs_virus_scan_data.
		return SettingUtils.getSharedPreferences("settings").getLong(KEY_PERIOD_PREFIX + key, 0);
	}

	/** kind: 0 auto check, 1 virus scan, 2 app clearing, 3 auto update. */
	public static void setPeriod(int kind, long period) {
		// commit writes synchronously, so a setSettingTimer right after this call sees the new
		// period.
		SettingUtils.getSharedPreferences("settings").edit().putLong(KEY_PERIOD_PREFIX + PERIOD_KEYS[kind], period).commit();
	}

	/**
	 * Starts the period of the job of kind anew, from now: an alarm sends ServiceTimerStartReceiver
	 * the kind when the period ends (none while no period is set).
	 */
	public static void setSettingTimer(Context context, int kind) {
		// The start time is stored before the alarm is set. It stays stored even when the period
		// is 0 and the alarm is cancelled, so checkTimer treats the job as running. Example: kind
		// 1 with a period of 3600000 ms started at time t rings at t + 3600000.
		long now = System.currentTimeMillis();
		SettingUtils.getSharedPreferences("settings").edit().putLong(KEY_TIMER_START + kind, now).commit();
		long period = getPeriod(PERIOD_KEYS[kind]);
		// request codes 1-4, beside RestartManager's 0 for the same receiver
		PendingIntent pi = PendingIntent.getBroadcast(context, kind + 1,
				new Intent(context, ServiceTimerStartReceiver.class).putExtra(ServiceTimerStartReceiver.EXTRA_KIND, kind),
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		// FLAG_UPDATE_CURRENT with a request code per kind keeps one alarm for each kind. A new
		// call replaces that kind's pending alarm instead of adding another.
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (period > 0) {
			am.set(AlarmManager.RTC_WAKEUP, now + period, pi);
		} else {
			am.cancel(pi);
		}
	}

	/** True when the period of the job of kind has passed since its timer started. */
	public static boolean isTimerDue(int kind) {
		long start = SettingUtils.getSharedPreferences("settings").getLong(KEY_TIMER_START + kind, 0);
		long period = getPeriod(PERIOD_KEYS[kind]);
		// All three conditions must hold: a start is stored, a period is set, and at least that
		// period has elapsed. Example: start 1000, period 500 and now 1600 give 600 ≥ 500, so the
		// job is due. With no period set it is never due.
		return start > 0 && period > 0 && System.currentTimeMillis() - start >= period;
	}

	/** Starts the period of the job of kind unless it is running already. */
	public static void checkTimer(Context context, int kind) {
		// A start of 0 means the timer never started, so only the first call sets it. Later calls
		// leave a running period alone, even if its length has since changed.
		if (SettingUtils.getSharedPreferences("settings").getLong(KEY_TIMER_START + kind, 0) == 0) {
			setSettingTimer(context, kind);
		}
	}

	public static void removeCloseRemoteProcessMsg() {
		sHandler.removeMessages(MSG_CLOSE_REMOTE_PROCESS);
	}

	/** Ends the background process after a delay, unless it gets work before. */
	public static void closeRemoteProcess() {
		// Removing the pending message first means repeated calls push the kill back. Each call
		// restarts the 30 s wait instead of stacking messages.
		removeCloseRemoteProcessMsg();
		sHandler.sendEmptyMessageDelayed(MSG_CLOSE_REMOTE_PROCESS, CLOSE_PROCESS_DELAY);
	}

	public static void removeCloseSafeguardProcessMsg() {
		sHandler.removeMessages(MSG_CLOSE_SAFEGUARD_PROCESS);
	}

	public static void closeSafeguardProcess() {
		// Same pattern as closeRemoteProcess: each call restarts the 30 s wait before the kill.
		removeCloseSafeguardProcessMsg();
		sHandler.sendEmptyMessageDelayed(MSG_CLOSE_SAFEGUARD_PROCESS, CLOSE_PROCESS_DELAY);
	}

	/** Asks for the engine's boot service; reging holds until it is started. */
	public static void sendRegmsg() {
		// At most one MSG_REG is pending. reging turns true here and turns false once the handler
		// has started the service.
		if (!sHandler.hasMessages(MSG_REG)) {
			reging = true;
			sHandler.sendEmptyMessage(MSG_REG);
		}
	}

	public static void cancelStopHeartyService() {
		sHandler.removeMessages(MSG_STOP_HEARTY_SERVICE);
	}

	public static void delayStopHeartyService(int delayMillis) {
		// Cancels any earlier stop first, so only the latest delay counts.
		cancelStopHeartyService();
		sHandler.sendEmptyMessageDelayed(MSG_STOP_HEARTY_SERVICE, delayMillis);
	}

	private void registerInstallApkReceiver() {
		// Registers only when no receiver is held, so repeated calls do not stack receivers.
		if (mInstallApkReceiver == null) {
			mInstallApkReceiver = new LockScreenInstallApkReceiver();
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			registerReceiver(mInstallApkReceiver, filter);
		}
	}

	/** Stops listening for the screen going off; unless forced, only when nothing is left to install. */
	public void unregisterInstallApkReceiver(boolean force) {
		// Force removes the receiver regardless. Otherwise it stays while an install or update is
		// still needed.
		if (mInstallApkReceiver != null
				&& (force || !ApkInstallManager.getInstance(this).needInstallOrUpdate())) {
			unregisterReceiver(mInstallApkReceiver);
			mInstallApkReceiver = null;
		}
	}

	public static boolean getShoppingSafe() {
		return SettingUtils.getBooleanSetting("shopping_safe_switch", false);
	}

	public static void setShoppingSafe(boolean enable) {
		SettingUtils.putBooleanSetting("shopping_safe_switch", enable);
	}

	public static void showEnterShoppingSafe(ShoppingSecurityInfo info) {
		showShoppingToast(R.string.shopping_enter_safe, info);
	}

	public static void showEnterShoppingRisk(ShoppingSecurityInfo info) {
		showShoppingToast(R.string.shopping_enter_risk, info);
	}

	public static void showExitShoppingSafe(ShoppingSecurityInfo info) {
		showShoppingToast(R.string.shopping_exit_safe, info);
	}

	public static void showExitShoppingRisk(ShoppingSecurityInfo info) {
		showShoppingToast(R.string.shopping_exit_risk, info);
	}

	private static void showShoppingToast(final int resId, final ShoppingSecurityInfo info) {
		// Posts to the main-thread handler, so callers on any thread can show the toast. The
		// string resource takes the app name as its format argument.
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getDefault(), getDefault().getString(resId, info.appName), Toast.LENGTH_LONG).show();
			}
		});
	}

	public static boolean getUrlSafeDefault() {
		// Needs both the stored switch and the installed browser package. Removing the browser
		// turns this off without changing the stored switch.
		return SettingUtils.getBooleanSetting("url_safe_default", false) && canOpenUrlSafe();
	}

	public static void setUrlSafeDefault(boolean enable) {
		SettingUtils.putBooleanSetting("url_safe_default", enable);
	}

	/** The safe-browsing check runs in the UME browser, so it needs that browser installed. */
	public static boolean canOpenUrlSafe() {
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed, and
			// that is read as false.
			getDefault().getPackageManager().getPackageInfo("com.ume.browser", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static long getUmeDownloadId() {
		return sUmeDownloadId;
	}

	public static void setUmeDownloadId(long id) {
		sUmeDownloadId = id;
	}

	/** 0 not downloaded, 1 downloading, 2 downloaded. */
	public static int getUmeDownloadStatus() {
		// Returns 0 when no id is stored, when the download manager has no row for the id, or when
		// the download failed. Pending, running and paused downloads all count as 1.
		if (sUmeDownloadId == -1) {
			return 0;
		}
		DownloadManager dm = (DownloadManager) getDefault().getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor c = dm.query(new DownloadManager.Query().setFilterById(sUmeDownloadId));
		try {
			if (c != null && c.moveToFirst()) {
				int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
				if (status == DownloadManager.STATUS_SUCCESSFUL) {
					return 2;
				} else if (status != DownloadManager.STATUS_FAILED) {
					return 1;
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return 0;
	}

	/** Whether an accessibility service of this app is turned on. */
	public boolean checkIfAccessibilityRunning() {
		// The secure setting lists enabled services as package/class entries joined by colons, and
		// is null when none is enabled. Matching the package name followed by a slash finds any
		// service of this app.
		String services = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
		return services != null && services.contains(getPackageName() + "/");
	}

	public static boolean isInterceptadOpen() {
		return SettingUtils.getBooleanSetting("interceptad_open", false);
	}

	public static void setInterceptadOpen(boolean open) {
		SettingUtils.putBooleanSetting("interceptad_open", open);
	}

	private static SharedPreferences getPowerPreferences() {
		return getDefault().getSharedPreferences("powermanager", Context.MODE_PRIVATE);
	}

	public static boolean isDonotDisturbStart() {
		return getPowerPreferences().getBoolean("do_not_disturb_start", false);
	}

	public static void setDonotDisturbStart(boolean start) {
		// Like the other power setters, this uses commit, so the value is on disk when the call
		// returns.
		getPowerPreferences().edit().putBoolean("do_not_disturb_start", start).commit();
	}

	public static boolean isDonotDisturbStartToastShow() {
		return getPowerPreferences().getBoolean("do_not_disturb_toast_show", false);
	}

	public static void setDonotDisturbStartToastShow(boolean show) {
		getPowerPreferences().edit().putBoolean("do_not_disturb_toast_show", show).commit();
	}

	public static void setTimingSaveElectricityStart(boolean start) {
		getPowerPreferences().edit().putBoolean("timing_save_electricity_start", start).commit();
	}

	public static boolean canStartSmartLowMode() {
		// Uses SwitchTools.DEF_SLowSwitch when the key was never written.
		return getPowerPreferences().getBoolean("smart_low_switch", SwitchTools.DEF_SLowSwitch);
	}

	public static boolean getChargeMonitorEnable() {
		return SettingUtils.getBooleanSetting("charge_monitor_enable", true);
	}

	public static void setChargeMonitorEnable(boolean enable) {
		SettingUtils.putBooleanSetting("charge_monitor_enable", enable);
	}

	public static int getExamScore() {
		// Loads the score lazily. -1 means "not loaded", so a stored -1 is read again on every
		// call.
		if (sExamScore < 0) {
			sExamScore = SettingUtils.getIntSetting(getDefault(), "exam_score", -1);
		}
		return sExamScore;
	}

	public static void setExamScore(int score) {
		// Updates the cache and the stored value together, so getExamScore does not return an old
		// value.
		sExamScore = score;
		SettingUtils.putIntSetting(getDefault(), "exam_score", score);
	}

	public static void setExamResult(int level) {
		// Kept in memory only and not stored.
		sExamResult = level;
	}

	/** Every shortcut the main screen can show. */
	public static List<ShortCutItem> getAllShortCutItems() {
		// Starts from the first set and appends each item of the second set that is not already
		// present by ShortCutItem.equals, keeping the first set's order.
		List<ShortCutItem> all = new ArrayList<ShortCutItem>(ShortcutUtils.getShortCutItems1());
		for (ShortCutItem item : ShortcutUtils.getShortCutItems2()) {
			if (!all.contains(item)) {
				all.add(item);
			}
		}
		return all;
	}

	/** The shortcuts the user keeps on the main screen, in the user's order; the first set by default. */
	public static List<ShortCutItem> getShowShortCutItems() {
		// null means nothing was ever saved, which gives a copy of the first set. An empty saved
		// string gives an empty list, because TextUtils.split returns no parts for it.
		String saved = SettingUtils.getSharedPreferences("settings").getString(KEY_SHOW_SHORTCUTS, null);
		if (saved == null) {
			return new ArrayList<ShortCutItem>(ShortcutUtils.getShortCutItems1());
		}
		List<ShortCutItem> all = getAllShortCutItems();
		List<ShortCutItem> shown = new ArrayList<ShortCutItem>();
		// Each saved action is matched to its item, and actions that are no longer offered are
		// dropped. Example: saved "b,a" with items a and b gives b, then a.
		for (String action : TextUtils.split(saved, ",")) {
			for (ShortCutItem item : all) {
				if (action.equals(item.action)) {
					shown.add(item);
					break;
				}
			}
		}
		return shown;
	}

	public static void updateShowShortCutItems(List<ShortCutItem> items) {
		List<String> actions = new ArrayList<String>();
		// Only the action strings are stored, comma-joined in list order. Items without an action
		// are skipped, so they cannot be restored.
		for (ShortCutItem item : items) {
			if (item.action != null) {
				actions.add(item.action);
			}
		}
		SettingUtils.getSharedPreferences("settings").edit()
				.putString(KEY_SHOW_SHORTCUTS, TextUtils.join(",", actions)).commit();
	}

	/** On a first start the cover comes before the main screen. */
	public static void showFrontCover(HeartyServiceRealActivity activity) {
		// preferences is null outside the UI and service processes, and this check avoids calling
		// isFirstStart there.
		if (preferences != null && isFirstStart()) {
			activity.startActivity(new Intent(activity, FrontCover.class));
		}
	}

	// FeedbackActivity calls these from its sending thread: the toasts go to the main thread
	public static void showFeedbackSucess() {
		sHandler.post(() -> Toast.makeText(getDefault(), R.string.feedback_ok, Toast.LENGTH_SHORT).show());
	}

	public static void showFeedbackFail() {
		sHandler.post(() -> Toast.makeText(getDefault(), R.string.feedback_fail, Toast.LENGTH_SHORT).show());
	}

	public void setNotifierShowingStatus(boolean show) {
		// true posts the notification right away, and false cancels it.
		if (show) {
			Notifier.getInstance().notifyNow();
		} else {
			Notifier.getInstance().cancelNotification();
		}
	}

	/** Reads the processes to spare from the "filter" file the update check wrote. */
	public static void setFilters(Context context) {
		File f = new File(context.getFilesDir(), "filter");
		// A missing file leaves the current set as it is.
		if (!f.exists()) {
			return;
		}
		try {
			// Reads the whole file, looping because read can return fewer bytes than requested.
			byte[] data = new byte[(int) f.length()];
			FileInputStream in = new FileInputStream(f);
			try {
				int n = 0;
				while (n < data.length) {
					int r = in.read(data, n, data.length - n);
					if (r < 0) {
						break;
					}
					n += r;
				}
			} finally {
				in.close();
			}
			// The set is cleared only after a complete read, so a read failure keeps the old
			// entries.
			process_filter.clear();
			// Splits on whitespace, commas, semicolons, quotes and brackets, so both a plain list
			// and a JSON-style array work: ["a", "b"] gives a and b. Empty pieces are skipped.
			for (String name : new String(data, "UTF-8").split("[\\s,;\"\\[\\]]+")) {
				if (!TextUtils.isEmpty(name)) {
					process_filter.add(name);
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "setFilters " + e);
		}
	}

	public static boolean isSystemApp() {
		// Both checks read the flags of this app's own ApplicationInfo.
		return (getDefault().getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}

	public static boolean isUpdatedSystemApp() {
		return (getDefault().getApplicationInfo().flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
	}

	/** Package, version and size of an APK file, or null when it can't be read. */
	public static SDCardApksInfo getApkInfo(String path) {
		// getPackageArchiveInfo returns null for a file it cannot parse as a package. The size is
		// the file length in bytes.
		PackageInfo pi = getDefault().getPackageManager().getPackageArchiveInfo(path, 0);
		if (pi == null) {
			return null;
		}
		SDCardApksInfo info = new SDCardApksInfo();
		info.packageName = pi.packageName;
		info.version = pi.versionName;
		info.versionCode = pi.versionCode;
		info.apkPath = path;
		info.storageSpace = new File(path).length();
		return info;
	}

	/** Hands an app lock event (EXTRA_TYPE, EXTRA_PACKAGE) to the app lock. */
	public static void doReceiveAppLockEvent(Intent intent) {
		// Missing extras fall back to the unlock event type and a null package.
		PrivacyModel.getInstance().getAppLockStrategy().doReceiveAppLockEvent(
				intent.getIntExtra(AppLockStrategyUtils.EXTRA_TYPE, AppLockStrategyUtils.EVENT_TYPE_UNLOCK),
				intent.getStringExtra(AppLockStrategyUtils.EXTRA_PACKAGE));
	}

	/**
	 * Created lazily, once per process. The method is synchronized on the class, so concurrent
	 * first calls build only one helper.
	 */
	public static synchronized AppDownloadInfoSQLiteOpenHelper getAppDownloadInfoSQLiteOpenHelper() {
		if (sAppDownloadInfoHelper == null) {
			sAppDownloadInfoHelper = new AppDownloadInfoSQLiteOpenHelper(AppDownloadInfoSQLiteOpenHelper.CUR_VERSION);
		}
		return sAppDownloadInfoHelper;
	}

	public static synchronized ReceiverSQLiteOpenHelper getReceiverSQLiteOpenHelper() {
		// Same lazy, class-synchronized pattern as the download-info helper.
		if (sReceiverHelper == null) {
			sReceiverHelper = new ReceiverSQLiteOpenHelper();
		}
		return sReceiverHelper;
	}

	/** Components the speed-up disabled. */
	public static void putIntoExSet(ComponentName cn) {
		// Guarded by the set itself, because HashSet is not thread-safe.
		synchronized (sExSet) {
			sExSet.add(cn);
		}
	}

	public static boolean getAppFileScanState() {
		return sAppFileScanning;
	}

	public static void setAppFileScanState(boolean scanning) {
		// sAppFileScanning is volatile, so a flag set on one thread is seen by the others.
		sAppFileScanning = scanning;
	}

	/** A root shell, or null where the device grants none. */
	public static Shell getRootShellInstance() {
		try {
			// An IOException while starting the root shell gives null, so callers must check the
			// result.
			return Shell.startRootShell();
		} catch (IOException e) {
			Log.w(TAG, "getRootShellInstance " + e);
			return null;
		}
	}

	public static String getUninstallApkLabel(String packageName) {
		return InstalledPackages.getAppName(packageName);
	}

	/**
	 * 获取Application的对象
	 */
	public static HeartyServiceApp getApplication() {
		return sHeartyServiceApp;
	}
}
