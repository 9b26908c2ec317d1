package com.talletia.heartyservice.main;

import android.app.ActivityManager;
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
import com.talletia.heartyservice.strategy.SpeedUpService;
import com.talletia.heartyservice.strategy.StratigyParser;
import com.talletia.heartyservice.update.Config;
import com.talletia.heartyservice.update.NetworkTool;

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
	 * Values of sProcessType, resolved from the running process name in initProcessType.
	 */
	public static final int UNKNOW_PROCESS = 0x00;
	public static final int SERVICE_PROCESS = 0x01;
	public static final int UI_PROCESS = 0x02;
	public static final int BOOT_PROCESS = 0x03;
    public static final int SPACEMANAGER_PROCESS = 0x04;
	
	/**
	 * Written only by the constructor. volatile makes the reference visible to worker threads
	 * started in onCreate.
	 */
	private static volatile HeartyServiceApp sHeartyServiceApp = null;
	
	private static SharedPreferences preferences;

	private ActivityManager mActivityManager = null;
	
	/**
	 * Captured while the application object is constructed, so it holds the thread that created
	 * it. checkThreadValid and isInMainThread compare against it.
	 */
	private Thread mThread = Thread.currentThread();
	
	/**
	 * preferences is assigned only by getAll(), which only the UI and service processes call in
	 * onCreate. Calling this earlier, or in another process, dereferences null.
	 */
	public static boolean isFirstStart(){
		return !preferences.getBoolean("granted_agreement", false);
	}
	
	public static void setFirstStart(){
		// commit() writes synchronously, so the agreement flag is on disk before the settings
		// backup runs.
		preferences.edit().putBoolean("granted_agreement", true).commit();
		GeneralSettingUtils.backupSettings();
	}

    /**
     * Both blocks are one-shot migrations. is_first_set gates speedupInit() to the first run. The
     * dialog flag is reset to -1 after it has been copied, so the copy never repeats.
     */
    private void initDefaultSettings(){
        SharedPreferences mSpPowerManager = HeartyServiceApp.getDefault().getSharedPreferences("powermanager",
                Context.MODE_PRIVATE);
        int isfirst = mSpPowerManager.getInt("is_first_set", -1);
        if (isfirst == -1){
            SpeedupSettingUtils.speedupInit();
            mSpPowerManager.edit().putInt("is_first_set", 1).commit();
        }

        SharedPreferences preferences = SettingUtils.getSharedPreferences("HeartyServiceAppData");
        SharedPreferences sp = SettingUtils.getSharedPreferences("settings");
        int nolockNotify = SettingUtils.getIntSetting(preferences,
                "do_not_show_lockscreen_cleanup_dialog", -1);
        // The default of -2 tells an absent key apart from an explicit -1. Only a stored -1 turns
        // lock_screen_clean_switch off below.
        int oldDelay = SettingUtils.getIntSetting(sp, "lock_screen_clean_delay", -2);// 解锁清理延迟
        Log.i(TAG,"onCreate do_not_show_lockscreen_cleanup_dialog nolockNotify" + nolockNotify + ",oldDelay=" + oldDelay);
        // The old flag is inverted into the new key. A stored 1 gives
        // show_lockscreen_cleanup_dialog = 0, and any other value except -1 gives 1.
        if (nolockNotify != -1) {
            SettingUtils.putIntSetting(sp,
                    "show_lockscreen_cleanup_dialog", (nolockNotify == 1 ? 0 : 1));
            SettingUtils.putIntSetting(preferences,
                    "do_not_show_lockscreen_cleanup_dialog", -1);
        }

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
		int myPid = android.os.Process.myPid();
		Log.i(TAG,"myPid: " + myPid);
		int myUid = PortFunction.getUserId();
		Log.i(TAG,"myUid=" + myUid);
		String model = Build.PRODUCT;
		Log.i(TAG,"PRODUCT=" + model);
		// If this list is null, or no entry matches myPid, sProcessType stays UNKNOW_PROCESS.
		// onCreate and onTerminate then run only their shared steps.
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
			// Process names are matched exactly. An unmatched name leaves the type at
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
	
	/**
	 * The singleton is published here, before attachBaseContext. getDefault(), getContext() and
	 * the static getters therefore work during process detection. The managers they return stay
	 * null until attachBaseContext has run.
	 */
	public HeartyServiceApp(){
		sHeartyServiceApp = this;
	}
	
	private PackageManager mPackageManager = null;
	
	/**
	 * Runs before onCreate. mActivityManager must be assigned before initProcessType(), which
	 * reads it through getActivityManager(). The boot and space manager processes skip
	 * initApplication_2, so StandardInterfaceUtils and ServiceMap are set up only in the UI and
	 * service processes.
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
	
	public void initApplication_2(Context context){
        StandardInterfaceUtils.init();

        ServiceMap.init(context);
	}
	
	@Override
	public void onCreate() {
		Log.i(TAG,"onCreate versionName=" + Config.getVerName(getContext()) + "___=" + Config.getVerCode(getContext()));
		Log.i(TAG,"onCreate start sProcessType" + sProcessType);
		// These two steps run in every process type, including boot and unknown.
		ZteTrackManager.getInstance().init(getContext());
		DaoCreator.createContactDao();
		switch (sProcessType) {
		case UI_PROCESS:
			Log.i(TAG,"isMutiDomain=" + PortFunction.isMutiDomain() + "___isTDomainUser="+PortFunction.isTDomainUser(PortFunction.getUserId()));
			ZTEPrivacyManagerUtils.init();

			VirusDBUtils.initDB();
			
			// Explicit broadcast to ServiceTimerStartReceiver, sent on every UI process start.
			Intent uiCommandIntent = new Intent(sHeartyServiceApp,ServiceTimerStartReceiver.class);
			sendBroadcast(uiCommandIntent);
			getAll();
			Log.i(TAG,"HeartyServiceYang onCreate...");

			EngineInterface.getInstance();

			registerAll();
			SDUtils.addMonitor();
			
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

			// Returning false removes the handler after one call. ClearEngineInterface is
			// therefore created once, on the first idle moment of the main looper, after onCreate
			// has finished.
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

			// The default is true, so this block runs on the first start with empty settings. It
			// then stores false so it runs only once.
			boolean isUserFirstUse = SettingUtils.getBooleanSetting(sHeartyServiceApp, "user_first_use", true);
			Log.e(TAG, "isUserFirstUse-->" + isUserFirstUse);
			if(isUserFirstUse){
				SharedPreferences sp = SettingUtils.getSharedPreferences("settings");
				SettingUtils.putIntSetting(sp, "lock_screen_clean_switch", 1);
				SettingUtils.putBooleanSetting(sp, "shared_prefs_modify_lock_clean", true);

				SettingUtils.putBooleanSetting("user_first_use", false);
				if (SpeedUpService.hasMindsyncFeature()) {
					boolean stateSuccess = SpeedUpService.setBgAppCleanupState(sHeartyServiceApp, true);
					boolean timeSuccess = SpeedUpService.setCleanupStartTime(sHeartyServiceApp, 3);
					Log.e(TAG, "stateSuccess-->" + stateSuccess);
					Log.e(TAG, "timeSuccess-->" + timeSuccess);
				}

				boolean isNetworkRateShow = NetTrafficUtils.isNetworkRateShow(sHeartyServiceApp);
				NetTrafficSettingDatas netSettingDatas = NetTrafficSettingDatas.getInstance(sHeartyServiceApp);
				Log.d(TAG, "isNetworkRateShow-->" + isNetworkRateShow);
				netSettingDatas.setNetworkRate(isNetworkRateShow);
			}
			break;
		case SERVICE_PROCESS:
			getAll();
			ZTEPrivacyManagerUtils.init();
            // One-time database setup, guarded by a persisted flag. It is skipped on every later
            // service process start.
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

			initDefaultSettings();
			
			EngineInterface.getInstance();
			VirusDBUtils.initDB();
			VirusScanUtils.scanVirusOnServiceStart();
			new Thread(){

				@Override
				public void run() {
					AppFrozenManager.getInstance().addFrozenAppFromDB();
				}
				
			}.start();
			
			// Any pending timed restart is cancelled here. It is re-armed after initialization
			// with 60000 ms and 30000 ms, written with a long suffix.
			RestartManager.stopTimeStartServiceProcess();
			SDUtils.addMonitor();
			PermissionEventReceiver.startMonitor();
            PermissionNotice.startMonitor();
			VirusNetChangeUtils.addMonitor();
			SpeedupSettingUtils.addMonitor();
			VirusPackageChangeUtils.addMonitor();
			ClearUtils.initInServiceProcess();
			// On a security test version these features wait until the user_enter setting is true.
			// On other versions they always start.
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
			
			// The floater is set up only below API level 29.
			if (Build.VERSION.SDK_INT < 29) {
				FloatingManager.initFloater();
			}

			AntiEavesdropUtils.startMonitor();
			StandardInterfaceUtils.disableAntiUnloadEnable();
			AppSwitchEventsDispatcher.getInstance();
			enableReceiver();

			int currentVersion = Config.getVerCode(this);
			int latestVersion = UpdateInfo.getLatestVersionNumber(this);
			Log.i(TAG,"currentVersion="+currentVersion+"____latestVersion="+latestVersion);
			// Backup runs only when the installed version code differs from the recorded one and
			// no full backup has been flagged. The flag is set only after backupAllData() returns.
			// On an exception, or in the first branch, it stays false, so the work is attempted
			// again on a later start.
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

			// The two channels are deleted once. The persisted flag keeps later starts from
			// repeating it.
			if (!UpdateInfo.getHasDeleteNotificationChannel()) {
				HSNotificationManager.getInstance().deleteNotificationChannel("com.talletia.heartyservice");
				HSNotificationManager.getInstance().deleteNotificationChannel("com.talletia.heartyservice.no.sound");
				UpdateInfo.setHasDeleteNotificationChannel(true);
			}

			new Thread(new Runnable() {
				@Override
				public void run() {
					if (ZTEPermissionSettingUtils.PERMISSION_PARTY_ENABLE && RefactorPermissionUtils.getRuntimeCtrlVersion() > 0) {
						PermissionGrantDBHelper.geInstance().checkAndUpdateDBVersion();
					}
					ZTEPermissionSettingUtils.getInstance().resetAppPermissions();
				}
			}).start();
			registerAllPushListener();
			
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			// Only senders holding this permission can deliver to the receiver. It is unregistered
			// in onTerminate for the service process.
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
			AppOpsManager mAppOps = (AppOpsManager)getSystemService(Context.APP_OPS_SERVICE);
			if (mAppOps != null) {
				// Each mode change is made for this app's own uid and package. Any exception is
				// only logged, so onCreate continues.
				mAppOps.setMode(15,android.os.Process.myUid(),getPackageName(), AppOpsManager.MODE_ALLOWED);
				mAppOps.setMode(7,android.os.Process.myUid(),getPackageName(), AppOpsManager.MODE_ALLOWED);
				mAppOps.setMode(5,android.os.Process.myUid(),getPackageName(), AppOpsManager.MODE_ALLOWED);
				mAppOps.setMode(24,android.os.Process.myUid(),getPackageName(), AppOpsManager.MODE_ALLOWED);
			}
		} catch (Exception e) {
			Log.e(TAG, "",e);
		}
	}
	
	/**
	 * The three command receivers are enabled with DONT_KILL_APP, so the running process is not
	 * stopped by the change.
	 */
	private void enableReceiver(){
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
	
	/**
	 * Loads the app data preferences that isFirstStart and setFirstStart depend on.
	 */
	private void getAll(){
		
		preferences = getSharedPreferences("HeartyServiceAppData", Context.MODE_PRIVATE);
		
	}
	
	@Override
	public void onTerminate() {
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
		// Runs for every process type, after the type-specific cleanup.
		SystemActionReceiver.removeAllCallBack();
		super.onTerminate();
	}
	
	private void registerAll(){
		IntentFilter intentFilter12 = new IntentFilter("com.talletia.heartyservice.intent.action.clean_ad_notice");
		intentFilter12.addAction("com.talletia.heartyservice.intent.action.clean_permission_notice");
		intentFilter12.addAction("com.talletia.heartyservice.intent.action.REFRESH_NOTIFICATION");
		intentFilter12.addAction("com.talletia.heartyservice.intent.action.notice_autocheck_score");
		intentFilter12.addAction("com.talletia.heartyservice.intent.action.clean_autocheck_score");
		intentFilter12.addAction("com.talletia.heartyservice.intent.action.install_by_heartyservice");
		intentFilter12.addAction("qqplaza.intent.action.UPDATABLE_SUM_CHANGE");
		// The same receiver is registered twice. The first registration covers the custom actions
		// and requires the notification permission. The second covers battery changes and requires
		// no permission.
		BroadcastReceiver mfinstallerReceiver = NoticeProvider.getInstance();
		registerReceiver(mfinstallerReceiver, intentFilter12, "android.permission.ZTE_MANAGE_NOTIFICATION", null);

		IntentFilter batteryfilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(mfinstallerReceiver, batteryfilter);

		NetworkTool.startDownloadMonitor();
	}

	private void unregisterAll(){
		NetTrafficUtils.getInstance(getDefault()).destroySelf();
		PackageManagerCache.unregisterReceiver();
		NetworkTool.stopDownloadMonitor();
		InterceptUtils.unRegisterInterceptSmsContentObserver();
	}
	
	private void registerAllPushListener(){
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
	
	/**
	 * Removes every registered push listener, not only the four added by registerAllPushListener.
	 */
	private void unRegisterAllPushListener(){
		PushCmdUtil pushCmdUtil = PushCmdUtil.getInstance();
		pushCmdUtil.unregisterAllPushListener();
	}
	

	/**
	 * Throws unless called on the thread that constructed the application.
	 */
	public static void checkThreadValid(){
		if(!isInMainThread()){
			throw new AndroidRuntimeException("Please call this method in ui thread " + sHeartyServiceApp.mThread + ", current thread:" + Thread.currentThread() );
		}
	}

	public static boolean isInMainThread(){
		return sHeartyServiceApp.mThread == Thread.currentThread();
	}
	
	/**
	 * sProcessType is set in attachBaseContext. Before that it reads UNKNOW_PROCESS, so this check
	 * throws.
	 */
	public static void checkInServiceProcess(){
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
	
	/**
	 * Returns null before construction, and also until attachBaseContext has assigned the field.
	 */
	public static PackageManager getPackageManagerInstance(){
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
	/**
	 * For the package named below, only enabling or resetting to the default state is passed to
	 * the package manager. A disable request is logged and dropped. Every other package receives
	 * the requested state unchanged. This relies on getDefault() being set.
	 */
	public static void ZTE_setComponentEnabledSetting(ComponentName cn, int newState, int flag){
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
	 * 获取Application的对象
	 */
	public static HeartyServiceApp getApplication() {
		return sHeartyServiceApp;
	}
}
