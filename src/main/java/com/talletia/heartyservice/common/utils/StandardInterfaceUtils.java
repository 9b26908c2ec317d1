/*
 * Collects static helpers that the rest of the app calls for traffic figures, privacy counts, app
 * freezing and stopping, launcher shortcuts, caller checks, file and contact pickers, device
 * identifiers, virus-engine access and bundled read-only databases. init() caches the application
 * object, its ActivityManager and PackageManager, and the multi-SIM platform flags in static
 * fields, and must run before any method that reads them; the constructor calls it too. Most
 * methods pass straight on to other components: NetTrafficUtils and NetTrafficSettingDatas for
 * traffic, PrivacyFacade for locks and counts, a VirusDBEngine loaded by reflection for scanning,
 * and ShortcutManager or launcher broadcasts for shortcuts. Hidden platform calls go through
 * LoadMethodEx reflection, and their exceptions are usually caught and dropped, so a missing
 * method on a device shows up as nothing happening.
 */
package com.talletia.heartyservice.common.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.drawable.Icon;
import android.icu.math.BigDecimal;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.telecom.CallerInfo;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.InterceptResult;
import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.intercept.Tencent.InterceptUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.mainui.shortcutpanel.LogUtil;
import com.talletia.heartyservice.net.NetMonitorNotificationItem;
import com.talletia.heartyservice.net.NetTrafficSettingDatas;
import com.talletia.heartyservice.net.NetTrafficUtils;
import com.talletia.heartyservice.privacy.PrivacyFacade;
import com.talletia.heartyservice.setting.ShortCutReceiver;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.TabHost;

import com.talletia.heartyservice.antivirus.VirusDBUtils;
import com.talletia.heartyservice.common.datatype.AppCacheInfo;
import com.talletia.heartyservice.common.datatype.AppFileInfo;
import com.talletia.heartyservice.common.datatype.AutoRunAppInfo;
import com.talletia.heartyservice.common.datatype.ExaminationOptimizableResult;
import com.talletia.heartyservice.common.datatype.NetScanResult;
import com.talletia.heartyservice.common.datatype.VirusScanResult;
import com.talletia.heartyservice.porting.All.VirusDBEngine;
import com.talletia.heartyservice.privacy.PrivacyHelper;
import com.talletia.heartyservice.privacy.UpdateProgressBar;
import com.talletia.heartyservice.speedup.Internaltionaldb.SqlUtils;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StandardInterfaceUtils {
	private static final String TAG = "StandardInterfaceUtils";
	/**
	 * Set only by init(); every helper that sends broadcasts, reads strings or queries content
	 * through this field needs init() to have run first.
	 */
	private static HeartyServiceApp heartyServiceApp = null;
    /**
     * Service name handed to getSystemService in collapseStatusBar, which then calls into the
     * returned object by reflection.
     */
    public static final String STATUS_BAR_SERVICE = "statusbar";
	/**
	 * Cached by init(); used only as the fallback in killBackgroundProcesses.
	 */
	private static ActivityManager activityManager = null;
	/**
	 * Cached by init() and read by stopService, killBackgroundProcesses, setAppEnabledSetting,
	 * auth, isSystemOrSameSignature, isSystemPkg and getAppMD5.
	 */
	private static PackageManager packageManager = null;

	/**
	 * Passes the feature number straight through; getMask probes numbers 0 to 31 the same way.
	 */
	public static boolean checkFeatureSurpport(int feature) {
		return ZTEPrivacyManagerUtils.checkFeatureSupport(feature);
	}

	/**
	 * Only the pre-Lollipop branch of init() assigns this flag, so on API 21 and later it keeps
	 * its default of false.
	 */
	public static boolean isMsim() {
		return isMsim;
	}

	/**
	 * False until init() has run; afterwards it comes from PortFunction on API 21+ or from the
	 * reflection probe below it.
	 */
	public static boolean isMTKMsim() {
		return isMTKMsim;
	}

	public static boolean isQualcommMsim() {
		return isQualcommMsim;
	}

	/**
	 * The returned name is spliced into the class path that getCurrentVirusDBEngine loads, so
	 * changing it changes which engine class is instantiated.
	 */
	public static String getVirusDBEngineName() {
		return "Tencent";
	}

	/**
	 * The null check on heartyServiceApp makes repeat calls no-ops, so the cached services and
	 * flags are computed once per process.
	 */
	public static void init() {
		if (heartyServiceApp ==  null) {
			heartyServiceApp = HeartyServiceApp.getDefault();
			activityManager = (ActivityManager)heartyServiceApp.getSystemService(Context.ACTIVITY_SERVICE);
			packageManager = heartyServiceApp.getPackageManager();
			// On Lollipop and later the platform flags come from PortFunction; older releases
			// detect them by probing SmsMessage and CallLog for hidden methods.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				isMTKMsim = PortFunction.isMTKPlat();
				isQualcommMsim = PortFunction.isQualcommPlat();
			} else {
				isMsim = checkIsMSIM();
				isMTKMsim = checkIsMTKMsim();
				isQualcommMsim = checkIsQualcommMsim();
			}
		}
	}

	/**
	 * Constructing an instance only ensures the static state is initialised; all members are
	 * static.
	 */
	public StandardInterfaceUtils() {
		init();
	}

    /**
     * Builds the figures for one SIM's traffic notification; which setters on the result get
     * called depends on the package type stored for that SIM.
     */
    public static NetMonitorNotificationItem getNetMonitorNotificationResult(int nSimType) {
        NetMonitorNotificationItem result = new NetMonitorNotificationItem();

        NetTrafficUtils netUtils = NetTrafficUtils.getInstance(heartyServiceApp);
        NetTrafficSettingDatas netSettingDatas = NetTrafficSettingDatas.getInstance(heartyServiceApp);
        double todayUsed = netUtils.getTrafficTodayUsed(nSimType);
        // Negative readings are clamped to zero so they cannot turn into false remainders or
        // overruns below.
        if (todayUsed < 0) {
        	todayUsed = 0.0;
        }
        result.setTodayUsed(todayUsed);
        double monthUsed = netUtils.getTrafficMonthUsed(nSimType);
        if (monthUsed < 0) {
        	monthUsed = 0.0;
        }
        // Type 0 fills the day-type fields, 1 the month-type fields and 2 the unlimited fields;
        // any other value matches no case and leaves only the today figure set on the result.
        int selectPackageType = netSettingDatas.getPackageType(nSimType);

        switch(selectPackageType)
        {
            case 0:
            {
            	int selectPackageCardType = netSettingDatas.getPackageCardType(nSimType);
            	double dayThreshold = netSettingDatas.getDailyTrafficNet(nSimType, selectPackageCardType);
            	double dailyMonthThreshold = netSettingDatas.getDailyMonthTrafficNet(nSimType);
            	double refuelingBagValue = netSettingDatas.getDailyRefuelingBag(nSimType);
            	// The monthly cap for this plan is the stored monthly figure plus the refuelling
            	// bag; for example 500 plus 100 gives a cap of 600.
            	dailyMonthThreshold = dailyMonthThreshold + refuelingBagValue;
            	// On an off-peak date the cap is replaced outright by the off-peak threshold, so
            	// the refuelling bag added just above no longer counts.
            	if (NetTrafficUtils.getInstance(heartyServiceApp).isOffPeekDate(nSimType)) {
            		dailyMonthThreshold = NetTrafficSettingDatas.getInstance(
            				heartyServiceApp).getOffPeekDataThreshold(nSimType);
            	}
                // A cap of zero or less means no monthly limit is configured for this plan.
                if (dailyMonthThreshold > 0) {
                	result.setHasDailyMonthThreshold(true);
                } else {
                	result.setHasDailyMonthThreshold(false);
                }
                double realTodayUsed = 0.0;
                // Once the month total is over the cap, only the part of today's use that counts
                // against the day allowance is worked out: with cap 500, month 600 and today 600,
                // all of it was used today, so 100 counts; with today 50 and month 600, the full
                // 50 counts; if today somehow exceeds the month total it stays 0.
                if (monthUsed > dailyMonthThreshold)
                {
                	BigDecimal todayUsedDouble = new BigDecimal(todayUsed);
                	BigDecimal monthUsedDouble = new BigDecimal(monthUsed);
                	// BigDecimal compareTo treats equal values as equal however they are written,
                	// which tells apart "all of this month's use happened today" from the usual
                	// case.
                	if (todayUsedDouble.compareTo(monthUsedDouble) == 0) {
                        realTodayUsed = monthUsed - dailyMonthThreshold;
                    } else {
                    	if (monthUsed > todayUsed) {
                    		realTodayUsed = todayUsed;
                    	}
                    }
                	// The month overrun is always recorded, and the day figure becomes either an
                	// overrun or a remainder: with a day allowance of 80, a counted use of 100
                	// gives an overrun of 20 and a counted use of 30 leaves 50.
                	result.setDayTypeMonthExceed(monthUsed - dailyMonthThreshold);
                	if (realTodayUsed > dayThreshold) {
                		result.setDayTypeDayExceed(realTodayUsed - dayThreshold);
                	} else {
                		result.setDayTypeDayRemained(dayThreshold - realTodayUsed);
                	}
                }
                else
                {
                    // Under the cap, the whole day allowance is reported as remaining, however
                    // much was used today.
                    result.setDayTypeMonthRemained(dailyMonthThreshold - monthUsed);
                    result.setDayTypeDayRemained(dayThreshold);
                }
                // The unadjusted, clamped today figure is reported for every day-type result.
                result.setDayTypeTodayUsed(todayUsed);
                break;
            }
            case 1:
            {
            	double monthThrehold = netUtils.getTrafficMonthThreshold(nSimType);
            	double refuelingBag = netSettingDatas.getMonthRefuelingBag(nSimType);
            	// As for the daily plan, the monthly cap is the threshold plus the monthly
            	// refuelling bag, unless an off-peak date replaces it below.
            	monthThrehold = monthThrehold + refuelingBag;
            	if (NetTrafficUtils.getInstance(heartyServiceApp).isOffPeekDate(nSimType)) {
                    monthThrehold = NetTrafficSettingDatas.getInstance(
                    		heartyServiceApp).getOffPeekDataThreshold(nSimType);
                }
                result.setMonthTypeTodayUsed(todayUsed);
                result.setMonthTypeMonthUsed(monthUsed);
                // With a cap of 1000, a month total of 1200 gives an overrun of 200 and 800 gives
                // 200 remaining; exactly 1000 counts as 0 remaining.
                if (monthUsed > monthThrehold)
                {
                	 result.setMonthTypeExceed(monthUsed - monthThrehold);
                }
                else
                {
                	 result.setMonthTypeRemained(monthThrehold - monthUsed);
                }
                break;
            }
            case 2:
            {
                // Unlimited plans just report raw usage, with no thresholds involved.
                result.setNolimitTodayUsed(todayUsed);
                result.setNolimitMonthUsed(monthUsed);
                break;
            }
        }
        return result;
    }

	public static List<InterceptResult> getInterceptedPhoneAndMsgList() {
		List<InterceptResult> outList = null;
		// Any exception is only logged and null is returned, so callers must handle a null list as
		// well as an empty one.
		try {
			 outList = InterceptUtils.SIUgetInterceptedPhoneAndMsgList();
		} catch (Exception e) {
			Log.e(TAG, "getInterceptedPhoneAndMsgList error", e);
		}
		return outList;
	}

	public static int getMsgNumInPrivacy(){
        // Returns 0 whenever privacy notifications are off, whatever the database holds.
        if(!PrivacyFacade.isEnableNotification()) return 0;
		return PrivacyFacade.getPrivacySQLiteOpenHelper().getMsgNumInPrivacy();
	}

	public static int getCallLogNumInPrivacy(){
	    // Same gate as getMsgNumInPrivacy: a disabled notification setting hides the real count.
	    if(!PrivacyFacade.isEnableNotification()) return 0;
		return PrivacyFacade.getPrivacySQLiteOpenHelper().getCallLogNumInPrivacy();
	}

	/**
	 * The three platform flags start false and are filled in by init().
	 */
	private static boolean isMsim = false;
	private static boolean isMTKMsim = false;
	private static boolean isQualcommMsim = false;
	/**
	 * Needs CallLog.Calls to expose an addCall overload with exactly these eight parameter types
	 * and at least one of the SmsMessage probes to succeed; each probe is a reflective lookup
	 * through LoadMethodEx.
	 */
	public static boolean checkIsMSIM() {
		Class<?>[] paramTypes = { CallerInfo.class,Context.class, String.class, int.class,
				int.class, long.class, int.class,int.class };
		return LoadMethodEx.is_class_method_exit(
				CallLog.Calls.class, "addCall", paramTypes)
				&& (checkIsMTKMsim() || checkIsQualcommMsim());
	}

	/**
	 * A reflective check for a no-argument method of this name on SmsMessage; it does not call the
	 * method.
	 */
	public static boolean checkIsMTKMsim() {
		return LoadMethodEx.is_class_method_exit(SmsMessage.class,
				"getMessageSimId", null);
	}

	public static boolean checkIsQualcommMsim() {
		return LoadMethodEx.is_class_method_exit(SmsMessage.class,
				"getSubId", null);
	}

	/**
	 * Toggles a component off and back on, or the other way round, so that the enabled-state
	 * change takes effect while the final setting matches the original; for example DEFAULT is set
	 * to DISABLED and then back to DEFAULT. Components already in the DISABLED state are left
	 * alone, and any failure is only logged.
	 */
	public static void stopService(ComponentName cn) {
		try {
			int setting = packageManager.getComponentEnabledSetting(cn);
			// Maps the current state to its opposite: DEFAULT or ENABLED becomes DISABLED, and any
			// other state (such as DISABLED_USER) becomes ENABLED.
			int reverse = (setting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT ||
					setting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) ?
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED :
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
			if(setting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED ){
				HeartyServiceApp.getDefault().ZTE_setComponentEnabledSetting(cn, reverse, 1);
				HeartyServiceApp.getDefault().ZTE_setComponentEnabledSetting(cn, setting, 1);
			}
		} catch (Exception e) {
			Log.w(TAG,"stopServices ex=" + e.getMessage());
		}
	}


	/**
	 * Applies the same off-and-back toggle to the whole application, then always marks the package
	 * stopped. The first call passes flags 1, which is PackageManager.DONT_KILL_APP, and the
	 * restore passes 0.
	 */
	public static void killBackgroundProcesses(String packageName) {
		try {
			int setting = packageManager.getApplicationEnabledSetting(packageName);
			int reverse = (setting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT ||
					setting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) ?
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED :
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
			if(setting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED ) {
				// setAppEnabledSetting refuses to disable packages in the frozen filter lists, so
				// for those only the restoring call below takes effect.
				setAppEnabledSetting(packageName, reverse, 1, "killBackgroundProcesses1");
				setAppEnabledSetting(packageName, setting, 0, "killBackgroundProcesses2");
			} else{
			    LogUtil.e(TAG, "killBackgroundProcesses return");
			}
		} catch (Exception e) {
			LogUtil.e(TAG,"killBackgroundProcesses ex1=" + e.getMessage());
			// If reading or changing the enabled state throws, the plain ActivityManager call is
			// tried instead.
			try {
				 activityManager.killBackgroundProcesses(packageName);
			} catch (Exception e2) {
				LogUtil.e(TAG,"killBackgroundProcesses ex2=" + e2.getMessage());
			}
		} finally {
			// Runs on every path, including after an exception or an already disabled app.
			setPackageStoppedState(packageName, true);
		}
	}

	/**
	 * Sets the whole app's enabled state, except that disabling states are refused for packages in
	 * either frozen filter list; enabling states always go through. ourTag only appears in the
	 * logs, and a refusal returns silently with nothing thrown.
	 */
	public static void setAppEnabledSetting(
			String packageName, int newState, int flags, String ourTag){
		if(newState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
				newState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER){
			if(StandardInterfaceUtils.isFilterFrozenPackageInfo(packageName)){

				Log.w(TAG,
						"setAppEnabledSetting failure, was refused! packageName=" + packageName + " ourTag=" + ourTag);

				return;
			}

			Log.w(TAG,
					"setAppEnabledSetting success! packageName=" + packageName + " ourTag=" + ourTag);
		}else {
			Log.d(TAG,
					"setAppEnabledSetting success! packageName=" + packageName + " ourTag=" + ourTag + " newState=" + newState);
		}
		// Exceptions from PackageManager reach the caller; killBackgroundProcesses relies on this
		// to switch to its fallback.
		packageManager.setApplicationEnabledSetting(packageName, newState, flags);

	}

	/**
	 * A package counts as filtered when it matches either the special or the system list, checked
	 * through StringUtils.stringEquals.
	 */
	public static boolean isFilterFrozenPackageInfo(String packageName){
		return StringUtils.stringEquals(packageName, FROZEN_SPECIAL_FILTER_PACKAGE)
				|| StringUtils.stringEquals(packageName, FROZEN_SYSTEM_FILTER_PACKAGE);
	}

	public static boolean isSystemFrozenPackageInfo(String packageName){
		return StringUtils.stringEquals(packageName, FROZEN_SYSTEM_FILTER_PACKAGE);
	}

	public static boolean isSpecialFrozenPackageInfo(String packageName){
		return StringUtils.stringEquals(packageName, FROZEN_SPECIAL_FILTER_PACKAGE);
	}

	/**
	 * Packages that setAppEnabledSetting will not disable, matched exactly by package name.
	 */
	public static final String[] FROZEN_SPECIAL_FILTER_PACKAGE = {
			"com.google.android.tts",
			"com.google.android.gsf",
			"com.google.android.gsf.login",
			"com.android.zte.AutoEmodeTest"
	};

	/**
	 * Packages that setAppEnabledSetting also refuses to disable; isSystemFrozenPackageInfo checks
	 * this list on its own.
	 */
	public static final String[] FROZEN_SYSTEM_FILTER_PACKAGE = {
			"com.appwoo.txtw.activity", "com.tencent.android.qqplaza4zte",
			"com.android.contacts", "com.android.dialer",
			"com.android.mms", "com.android.settings", "com.talletia.input",
			"com.talletia.heartyservice", "com.android.providers.downloads", "com.android.gallery3d", "talletia.com.cn.camera",
			"talletia.com.cn.filer", "com.android.quicksearchbox", "com.android.stk",
			"talletia.com.cn.taskmanager", "com.android.mipop", "com.talletia.videoplayer", "talletia.com.cn.gallery3d",
			"com.android.screen", "com.talletia.lqsoft.launcher",
            "talletia.com.cn.alarmclock",
            "com.mediatek.op09.plugin",
            "cn.com.zte.yp",
            "com.android.systemui",
            "com.slightech.slife.zte",
            "com.talletia.camera",
            "zte.android.flashlight",
            "com.talletia.uninstallapp",
            "com.talletia.smartpower",
            "com.talletia.zdm", "cn.zte.music", "com.imusic.musicplayer",
            "com.android.email", "cn.zte.recorder", "com.mediatek.fmradio", "com.android.calendar", "com.talletia.voice",
            "com.talletia.halo.app", "com.cn.zte.voiceassistant.service",
            "com.talletia.halo", "com.android.shotcutkey","com.talletia.tdomain.starttdomain",
            "com.talletia.tdomain.startowner",
            "com.talletia.tdomain",
            "com.viapalm.educhildyxt",
            "lezhi.com.yxtplusforstudentandroid",
            "com.talletia.switchsystem.home",
            "com.talletia.mdm",
            "com.tdt.app.alarmloc",
            "com.android.providers.downloads.ui",
            "com.android.providers.downloads",
            "zte.com.market",
            "org.zx.AuthComp",
            "com.talletia.beautify",
            "com.talletia.theme",
            "com.talletia.mifavor.theme.resource",
            "com.justsy.mdmsys",
            "com.justsy.mdm",
			"com.android.documentsui",
			"com.android.traceur",
        "com.android.messaging",
        "com.talletia.mifavor.zsearch",
            "cn.nubia.quicksearchbox"

	};

	public static final int ENCRYHEADSIZE_HANDLE = 1024000;
	public static final int ENCRYHEADSIZE = 10240;
	/**
	 * Type codes for the type argument of encry; encry handles 1 to 3.
	 */
	public static final int ENCRY_TYPE_IMAGE = 1;
	public static final int ENCRY_TYPE_VIDEO_1 = 2;
	public static final int ENCRY_TYPE_VIDEO_2 = 3;
	public static final int ENCRY_TYPE_FILE = 4;
	public static final int ENCRY_TYPE_DIR = 5;

	/**
	 * Asks the package service to set a package's stopped flag. One hard-coded package is skipped,
	 * but only when stopping it; clearing the flag always goes ahead.
	 */
	public static void setPackageStoppedState(String packageName, boolean stoppedState) {
		if("com.tencent.mm".equals(packageName) && stoppedState){
			Log.e(TAG, "HeartyServiceApp does not set specific package stopped state...");
			return;
		}
        // Gets the binder for the "package" system service directly, because the stopped-state
        // method is reached by reflection on IPackageManager, not through the public
        // PackageManager.
        IPackageManager mPm = IPackageManager.Stub.asInterface(ServiceManager.getService("package"));
		try {
			// The three-argument form is tried first and the two-argument form after it. Both
			// always run, with their exceptions swallowed, so whichever signature the device
			// provides is the one that takes effect.
			Object[] args =  { packageName, stoppedState, 0 };
	        LoadMethodEx.Load("android.content.pm.IPackageManager", mPm, "setPackageStoppedState", args);
		} catch (Exception e) {
		}
        try {
        	Object[] args =  { packageName, stoppedState };
            LoadMethodEx.Load("android.content.pm.IPackageManager", mPm, "setPackageStoppedState", args);
        } catch (Exception e) {
        }
	}

	/**
	 * Installs a launcher shortcut through the legacy INSTALL_SHORTCUT broadcast, carrying the
	 * target intent, name and icon resource. The activity only chooses the "duplicate" extra:
	 * false when it is null, true otherwise. The broadcast is always sent from the application
	 * context, and the built intent is returned.
	 */
	private static Intent addShortCut(Activity activity, Intent intentTemp,String title,int resId) {
		Intent shortcut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intentTemp);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,title);
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
				.fromContext(heartyServiceApp, resId);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
		shortcut.putExtra("duplicate", false);
		if (activity == null) {
			heartyServiceApp.sendBroadcast(shortcut);
		} else {
			shortcut.putExtra("duplicate", true);
			heartyServiceApp.sendBroadcast(shortcut);
		}
		return shortcut;
	}

	/**
	 * Removal matches on the launch intent and the title, so the class name and string resource
	 * here must stay equal to the ones used when the frozen-app shortcut was added.
	 */
	public static void removeAppFrozenShortcut(){
		Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName("com.talletia.heartyservice", "com.talletia.heartyservice.apksmanager.FrozenAppBoxActivity");
        String widget_title_3 = heartyServiceApp.getString(R.string.widget_title_3);
		removeShortCut(intent, widget_title_3);
	}

	/**
	 * Targets the activity under appwidget, not the speedup.client activity that
	 * addAccShortcutToLauncher installs now.
	 */
	public static void removeOldAccShortcutFromLauncher(){
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        shortcutIntent.setClassName("com.talletia.heartyservice","com.talletia.heartyservice.appwidget.AccAnimationActivity");
        String widget_title_1 = heartyServiceApp.getString(R.string.widget_title_1);
		removeShortCut(shortcutIntent, widget_title_1);
	}

	/**
	 * Sends the legacy UNINSTALL_SHORTCUT broadcast; launchers that honour it remove the shortcut
	 * whose intent and name match.
	 */
	public static void removeShortCut(Intent itemp,String title) {
		Intent shortcut = new Intent(
				"com.android.launcher.action.UNINSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, itemp);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,title);
		heartyServiceApp.sendBroadcast(shortcut);
	}

	/**
	 * Always uses the legacy broadcast, even on API 26 and later, unlike the shortcuts added
	 * through addShortcutToLauncher.
	 */
	public static void addLaunchShortCut() {
		Intent itemp = new Intent(Intent.ACTION_MAIN);
		itemp.addCategory("com.android.settings.SHORTCUT");
		itemp.setClassName("com.talletia.heartyservice","com.talletia.heartyservice.main.HeartServiceActivityShortcut");
		itemp.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		String app_name = heartyServiceApp.getString(R.string.app_name);
		int app_icon = R.drawable.app_icon;
		addShortCut(null, itemp,app_name,app_icon);
	}

	public static void addAccShortcutToLauncher(Activity activity) {
		String widget_title_1 = heartyServiceApp.getString(R.string.widget_title_1);
		String widget_acc = "com.talletia.heartyservice.speedup.client.AccAnimationActivity";
		int widget_acc_shortcut = R.drawable.acc_shortcut;
		addShortcutToLauncher(activity, widget_acc, widget_title_1, widget_acc_shortcut);
	}

    /**
     * Above API 25 the shortcut is requested through ShortcutManager pinning; below that it is the
     * legacy broadcast. The target is always an activity in this app's own package.
     */
    private static void addShortcutToLauncher(Activity activity,String widget_acc,
            String widget_title_1,
            int widget_acc_shortcut) {
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcutIntent.setClassName("com.talletia.heartyservice",widget_acc);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
           addShortCutForO(heartyServiceApp, shortcutIntent, widget_title_1, widget_acc_shortcut);
        }else {
            addShortCut(activity, shortcutIntent, widget_title_1, widget_acc_shortcut);
        }
    }

    /**
     * The display name doubles as the shortcut ID, which is how isShortcutExist later finds it. If
     * the launcher cannot pin shortcuts, nothing happens and nothing is reported.
     */
    private static void addShortCutForO(Context context ,Intent shortcutIntent, String name, int id){
        ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
        if (shortcutManager.isRequestPinShortcutSupported()) {
            ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(context,name)
                    .setIcon(Icon.createWithResource(heartyServiceApp, id))
                    .setShortLabel(name)
                    .setIntent(shortcutIntent)
                    .build();
            // The launcher fires this broadcast to ShortCutReceiver once the user accepts the pin.
            // Request code 0 with FLAG_UPDATE_CURRENT means every shortcut request shares one
            // PendingIntent.
            PendingIntent shortcutCallbackIntent = PendingIntent.getBroadcast(context, 0,
                    new Intent(context, ShortCutReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            shortcutManager.requestPinShortcut(shortcutInfo, shortcutCallbackIntent.getIntentSender());
        }
    }

    public static void addFrozenShortcutToLauncher(Activity activity) {
		String widget_frozen_app = "com.talletia.heartyservice.apksmanager.FrozenAppBoxActivity";
		String widget_title_3 = heartyServiceApp.getString(R.string.widget_title_3);
		int widget_frozen_shortcut = R.drawable.shortcut_icon_frozen;
        addShortcutToLauncher(activity, widget_frozen_app, widget_title_3, widget_frozen_shortcut);
	}

	/**
	 * On API 26 and later this searches the pinned shortcuts for an ID equal to name, which
	 * addShortCutForO sets to the label; it returns false when pinning is unsupported. Older
	 * releases ask LauncherUtil.
	 */
	public static boolean isShortcutExist(String name){
	    boolean result = false;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = (ShortcutManager) heartyServiceApp.getSystemService(Context.SHORTCUT_SERVICE);
            if (shortcutManager.isRequestPinShortcutSupported()) {
                if (shortcutManager.isRequestPinShortcutSupported()) {
                    List<ShortcutInfo> list = shortcutManager.getPinnedShortcuts();
                    for (ShortcutInfo shortcutInfo : list) {
                        if(shortcutInfo.getId().equals(name)){
                            result = true;
                        }
                    }
                }
            }

        }else {
            result = LauncherUtil.isShortCutExist(heartyServiceApp, name);
        }
        return result;
    }

	/**
	 * Returns the first candidate the cursor actually has, for example "subscription" from
	 * {"sim_id", "subscription"} when only that column exists. If none is present it still returns
	 * columnNames[0], and an empty array throws ArrayIndexOutOfBoundsException.
	 */
	public static String  getDBColumnName(Cursor cur,String[] columnNames){
		String coName  = columnNames[0];
		for(String columnName : columnNames ){
			if(cur.getColumnIndex(columnName) != -1){
				coName = columnName;
				Log.d(TAG, "columnName = "+columnName);
				break;
			}
		}
		return coName;
	}

	public static boolean isTableColumnExist(Cursor cur,String columnName)
	{
		// A null cursor or an empty name counts as "no such column" and does not throw.
		if(null != cur&&!TextUtils.isEmpty(columnName)){
			return cur.getColumnIndex(columnName)>=0;
		}else{
			return false;
		}

	}

	/**
	 * A null intent is ignored. A null context is replaced by the application, and
	 * FLAG_ACTIVITY_NEW_TASK is added because starting an activity from a non-activity context
	 * requires it. Failures are only printed, never thrown.
	 */
	public static void startActivitySafe(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		if (context == null) {
			context = HeartyServiceApp.getDefault();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the contact name for a number through the phone_lookup URI and returns the first
	 * match's display name. It returns null for an empty number, no match or a failed query, and
	 * the cursor is always closed.
	 */
	public static String getNumberName(String number){
		if (TextUtils.isEmpty(number)) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = heartyServiceApp.getContentResolver().query(
					    Uri.parse("content://com.android.contacts/" +
					    "phone_lookup/" + number),
                        new String[] { Phone.DISPLAY_NAME },
                        null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(
						cursor.getColumnIndex(Phone.DISPLAY_NAME));
			}
		} catch (Exception e) {
            e.printStackTrace();
		}finally{
			 if (cursor != null){
				 cursor.close();
				 cursor = null;
			 }
		}
		return null;
	}

	/**
	 * Always returns true; PrivacyFacade gives this method no result to pass on.
	 */
	public static boolean addLockedPackage(String packageName) {
		PrivacyFacade.addLockedPackage(packageName);
		return true;
	}

	public static boolean removeLockedPackage(String packageName) {
		PrivacyFacade.removeLockedPackage(packageName);
		return true;
	}

	public static List<String> getAllLockedPackages() {
		return PrivacyFacade.getAllLockedPackages();
	}

	/**
	 * Result codes: -1 for a secondary user (user ID above 0) or when the provider cannot be read,
	 * 1 when the retrieve feature is used and active, and -2 when it is used but inactive.
	 * Otherwise the result is the first column of the provider's "open" row.
	 */
	public static int getRetrieveStatus() {
		Log.i(TAG, "getRetrieveStatus");
		int ret = -1;
		int userId = PortFunction.getUserId();
		Log.d(TAG, "userId is " + userId);
		if (userId > 0){
			ret = -1;
		} else {
			Context context = HeartyServiceApp.getApplication();
			if (RetrieveUtil.getRetrieveIsUsed(context.getApplicationContext())) {
				if (RetrieveUtil.getRetrieveIsActive(context.getApplicationContext())) {
					ret = 1;
				} else {
					ret = -2;
				}
			} else {
				Cursor cursor = null;
				try {
					ContentResolver contentResolver = context.getContentResolver();
					Uri uri = Uri.parse("content://com.talletia.retrieve.provider/open");
					cursor = contentResolver.query(uri, null, null, null, null);
					if (cursor != null) {
						// The result of moveToFirst is not checked, so an empty cursor makes
						// getInt throw; the empty catch absorbs that and ret stays -1.
						cursor.moveToFirst();
						ret = cursor.getInt(0);
					}
				} catch (Exception e) {
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Throws unless auth() accepts the caller. Binder.getCallingUid only reflects a remote caller
	 * while a binder call is being handled; anywhere else it is this process's own UID.
	 */
	public static void enforceAuthPermission() throws SecurityException {
		if (auth()) {
			return;
		}
		int uid = Binder.getCallingUid();
		throw new SecurityException("User " + uid
				+ " does not have authorities 'com.talletia.heartyservice;com.talletia.heartyservice.intercept'.");
	}

	/**
	 * Allows the call when any package sharing the calling UID meets a rule: this app always; the
	 * backup package if isBackup() is true and it matches the signature or is a system app; the
	 * two messaging packages only as system apps; the two remaining packages by signature match or
	 * system status. getPackagesForUid returns null for an unknown UID, and the resulting
	 * exception is caught, giving false.
	 */
	private static boolean auth() {
		boolean ret = false;
		try {
			int cur_uid = Binder.getCallingUid();
			String[] pkgs = packageManager.getPackagesForUid(cur_uid);
			for (String pkg : pkgs) {
				if (pkg.equals("com.talletia.heartyservice") ||
						( pkg.equals("com.talletia.backup.mmi") && true == isBackup() && isSystemOrSameSignature(pkg)) ||
						((pkg.equals("com.android.ztemms")|| pkg.equals("com.android.mms")) && isSystemPkg(pkg)) ||
						(pkg.equals("cuuca.sendfiles.Activity") && isSystemOrSameSignature(pkg)) ||
						(pkg.equals("com.ume.appservice") && isSystemOrSameSignature(pkg))) {
					return true;
				}
			}
		} catch (Exception ex) {
			ret = false;
		}
		return ret;
	}

	/**
	 * First checks whether the package is signed with the same certificate as this app. If it is
	 * not, or the check throws for an unknown package, the result falls back to isSystemPkg.
	 */
	private static boolean isSystemOrSameSignature(String pkg) {
		try {
			if (packageManager.checkSignatures(pkg, "com.talletia.heartyservice")
					== PackageManager.SIGNATURE_MATCH) {
				return true;
			}
		} catch (Exception e) {
		}
		return isSystemPkg(pkg);
	}

	public static boolean isSystemPkg(String pkgName) {
		int flags = 0;
		try {
		    // If the lookup fails, flags stays 0, so unknown packages are reported as not system.
		    flags = packageManager.getApplicationInfo(pkgName, 0).flags;
		} catch (Exception e) {

		}
		return (flags & ApplicationInfo.FLAG_SYSTEM) == 0 ? false : true;
	}

	/**
	 * Always true, so the backup-package rule in auth() depends only on the signature or system
	 * check.
	 */
	private static boolean isBackup() {
		return true;
	}
	public static void selectPhonesFromContact(Activity activity,int requestCode) {
        // Tries the multi-select contacts picker first and falls back to the standard single-phone
        // picker when no activity handles it.
        Intent intent = new Intent("com.android.contacts.action.GET_MULTIPLE_PHONES_SINGLE_LIST");
        try {
            activity.startActivityForResult(intent, requestCode);
        }catch (ActivityNotFoundException e) {
            selectPhoneFromContact(activity, requestCode);
        }
	}

	public static void selectPhoneFromContact(Activity activity,int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(CommonDataKinds.Phone.CONTENT_TYPE);
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException a) {
			// With neither picker available, the user only sees a toast and no result ever comes
			// back for requestCode.
			Toast.makeText(HeartyServiceApp.getDefault(),
					R.string.contact_not_enable, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reads a picker result in either of its two shapes: with "numbers_array" true, a string array
	 * of numbers, each given a name by getNumberName (which may be null); otherwise the data URI
	 * is queried and the first row's number and name are taken. It never returns null, and a null
	 * intent or a failed query leaves the list empty.
	 */
	public static ArrayList<ContactItem> getPhonesFromData(Intent intent) {
		ArrayList<ContactItem> contactList = new ArrayList<ContactItem>();
		if (intent == null) {
			return contactList;
		}
		boolean number_array = intent.getBooleanExtra("numbers_array",false);
		if (number_array) {
			String[] numbers = intent.getStringArrayExtra("com.android.contacts.extra.PHONE_URIS");
			if (numbers != null && numbers.length > 0) {
				for (String number : numbers) {
					ContactItem item = new ContactItem(number,getNumberName(number));
					contactList.add(item);
				}
			}
		} else {
			Uri result = intent.getData();
			Cursor cursor = null;
			try {
				cursor = heartyServiceApp.getContentResolver().query(result, null, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					ContactItem item = new ContactItem(cursor.getString(
							cursor.getColumnIndex(Phone.NUMBER)),
							cursor.getString(cursor.getColumnIndex(
									Phone.DISPLAY_NAME)));
					contactList.add(item);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return contactList;
	}

	public static void collapseStatusBar() {
	    Object statusBarManager = HeartyServiceApp.getDefault().getSystemService(
                StandardInterfaceUtils.STATUS_BAR_SERVICE);
	    try {
	        // Below API 17 StatusBarManager exposes the method as "collapse"; from 17 on it is
	        // "collapsePanels". Reflection failures are ignored.
	        if (Build.VERSION.SDK_INT < 17) {
                LoadMethodEx.Load(
                        "android.app.StatusBarManager",
                        statusBarManager, "collapse", null);
	        } else {
	            LoadMethodEx.Load(
                        "android.app.StatusBarManager",
                        statusBarManager, "collapsePanels", null);
	        }
	    } catch (Exception e) {
	    }
	}

	/**
	 * Plain holder for a picked contact; either field may be null when the source had no value.
	 */
	public static class ContactItem {
		public String number = null;
		public String name = null;
		public ContactItem(String nu, String na) {
			number = nu;
			name = na;
		}
	}

	/**
	 * Returns the upper-cased MD5 of the package's signature bytes; with several signatures the
	 * last one wins. It returns null if the package is missing or anything fails.
	 */
	public static String getAppMD5(String packageName){
		String md5 = null;
		try {
			PackageInfo pi = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			Signature[] s = pi.signatures;
			for(int i = 0;i<s.length;i++){
				s[i].toCharsString();
				md5 = MD5Util.getMD5(s[i].toByteArray()).toUpperCase();
				Log.i(TAG,"packageName:"+packageName+"   md5=="+md5);
			}
		} catch (Exception e) {
			LogUtil.e(TAG,"ex="+e.getMessage());
		}
		return md5;
	}

	/**
	 * Reports whether this app's device-admin receiver is currently an active admin.
	 */
	public static boolean isAntiUnloadEnable(){
		DevicePolicyManager devicePolicyManager = (DevicePolicyManager)
				heartyServiceApp.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName componentName = new ComponentName(
				"com.talletia.heartyservice",
				"com.talletia.heartyservice.antiunload.AntiUnloadAdminReceiver");
		boolean isAdminActive = devicePolicyManager.isAdminActive(componentName);
		return isAdminActive;
	}

	public static void disableAntiUnloadEnable(){
		DevicePolicyManager devicePolicyManager = (DevicePolicyManager)
				heartyServiceApp.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName componentName = new ComponentName(
				"com.talletia.heartyservice",
				"com.talletia.heartyservice.antiunload.AntiUnloadAdminReceiver");
		boolean isAdminActive = devicePolicyManager.isAdminActive(componentName);
		// Removes the admin only when it is active, so the call is a no-op otherwise.
		if(isAdminActive){
			devicePolicyManager.removeActiveAdmin(componentName);
		}
	}

	private static final String SCHEME = "package";
	private static final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";
	/**
	 * Extra names for the details screen before API 9: API 8 uses "pkg", and earlier releases use
	 * the longer name.
	 */
	private static final String APP_PKG_NAME_22 = "pkg";
	private static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
	private static final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";

	/**
	 * From API 9 the standard details action with a "package:" URI is used; older releases start
	 * the settings activity explicitly. startActivity is not wrapped, so ActivityNotFoundException
	 * reaches the caller, and a non-activity context needs the caller to add
	 * FLAG_ACTIVITY_NEW_TASK.
	 */
	public static void showInstalledAppDetails(Context context, String packageName) {
		Intent intent = new Intent();
		final int apiLevel = Build.VERSION.SDK_INT;
		if (apiLevel >= 9) {
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts(SCHEME, packageName, null);
			intent.setData(uri);
		} else {
			final String appPkgName = (apiLevel == 8 ? APP_PKG_NAME_22 : APP_PKG_NAME_21);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName(APP_DETAILS_PACKAGE_NAME, APP_DETAILS_CLASS_NAME);
			intent.putExtra(appPkgName, packageName);
		}

		context.startActivity(intent);
	}

    /**
     * Packages named with this app's own prefix always count as system. For any other package the
     * system flag decides, and a failed lookup leaves the flags at 0, which means not system. A
     * null name throws.
     */
    public static boolean isSystemApp(Context context,String mPackagename) {
        boolean __bSystemApp__ = true;

		if (!mPackagename.startsWith("com.talletia.heartyservice")) {
        int __nFlags__ = 0;
            try {
				__nFlags__ = context.getPackageManager().getApplicationInfo(mPackagename, 0).flags;
            } catch (Exception e) { }

            __bSystemApp__ = ((__nFlags__ & ApplicationInfo.FLAG_SYSTEM) != 0);
        }

        return __bSystemApp__;
    }

    public static boolean isFileExists(String path) {
        if(TextUtils.isEmpty(path)) return false;
        File file = new File(path);
        return file.exists();
	}

    /**
     * Works out the MIME type from the extension when none is given, for example "/sdcard/a.mp4"
     * giving "video/mp4". Video types go to the player intent and everything else to ACTION_VIEW.
     * If no URI can be built or no type is known, a toast is shown instead.
     */
    public static void viewFile(Context context,String path,String fileType) {
        if(!isFileExists(path)){
            Toast.makeText(HeartyServiceApp.getApplication(),R.string.file_not_exist,Toast.LENGTH_SHORT).show();
        }else {
            File file = new File(path);
            Log.d(TAG, "viewFile file:" + path);
            if (TextUtils.isEmpty(fileType)) {
                fileType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()));
            }
            Intent intent = null;
            if (!TextUtils.isEmpty(fileType) && fileType.startsWith("video")) {
                intent = getVideoPlayerIntent();
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
            }
            // Must be built with the same intent that is then started, because the URI helper adds
            // the read-permission grant flag to it.
            Uri uri = constractFileUri(context,file,intent);
            if(null != uri && !TextUtils.isEmpty(fileType)){
                intent.setDataAndType(uri, fileType);
                startActivitySafe(context, intent);
            }else {
                Log.d(TAG, "uri:" + uri + ": fileType:" + fileType);
                Toast.makeText(HeartyServiceApp.getApplication(), R.string.file_can_not_open, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * On API 24 and later a FileProvider content URI is used, and the read grant is added to the
     * intent. If FileProvider rejects the file (it throws IllegalArgumentException for paths
     * outside its configured roots), the MediaStore row for that path is looked up instead, which
     * gives an ID-based content URI or null if the file is not indexed. Older releases get a plain
     * file URI.
     */
    public static Uri constractFileUri(Context context,File file,Intent intent) {
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                uri = FileProvider.getUriForFile(context, "com.talletia.heartyservice.fileProvider", file);
                Log.i(TAG,"uri 24 = "+uri.getPath());
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
                Log.e(TAG, "", e);
                Uri contentUri = MediaStore.Files.getContentUri("external");
                Cursor c = null;
                try {
                    c = context.getContentResolver().query(contentUri, new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.TITLE},
                            MediaStore.Files.FileColumns.DATA + "=?",
                            new String[]{file.getAbsolutePath()},
                            null);
                    // The MediaStore fallback adds no grant flag; the URI is returned as it is.
                    if (c != null && c.moveToFirst()) {
                        long idindex = c.getLong(c.getColumnIndex(MediaStore.Files.FileColumns._ID));
                        uri = ContentUris.withAppendedId(contentUri, idindex);
                        Log.i(TAG, "status2 uri=" + uri.toString());
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "", e);
                } finally {
                    if (c != null) {
                        c.close();
                        c = null;
                    }
                }
            }
        }else{
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * Returns null for an empty path or an extension that MimeTypeMap does not know.
     */
    public static String getFileType(String path){
	    if(TextUtils.isEmpty(path)) return null;
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString()));
    }

    /**
     * Takes the build's internal version property, or the second property if the first is unset,
     * and keeps the text before its last "V"; for example "ABC12V1.0" gives "ABC12". When there is
     * no "V", or nothing comes before it, the result is "UNKNOW".
     */
    public static String getInnerDeviceName() {
		String sInnerDeviceName = null;
		if (TextUtils.isEmpty(sInnerDeviceName)) {
			String UNKOWN = "UNKNOW";
			String version_in = SystemProperties.get("ro.build.sw_internal_version", UNKOWN);
			if (version_in.trim().equals(UNKOWN)) {
				version_in = SystemProperties.get("ro.build.inner.version", UNKOWN);
			}
			int endtag = version_in.lastIndexOf("V");
			sInnerDeviceName = endtag >= 0 ? version_in.substring(0, endtag) : null;
			if (TextUtils.isEmpty(sInnerDeviceName)) {
				sInnerDeviceName = UNKOWN;
			}
		}
		return sInnerDeviceName;
	}

    /**
     * False when there is no active network; only the WIFI type counts, so other transports such
     * as Ethernet report false.
     */
    public static boolean isWifi() {
        ConnectivityManager conManager = (ConnectivityManager) HeartyServiceApp.getDefault().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
            return true;
        return false;
    }

	/**
	 * Below API 26, Build.PRODUCT is matched against each map key as a prefix or suffix, and the
	 * first key the HashMap iteration gives wins. "P996A22CT" matches both "P996A22" and itself,
	 * which is harmless because every entry maps to the same action. API 26 and later, and
	 * products with no match, use ACTION_VIEW.
	 */
	public static String getVideoPlayerAction() {
		String action = "";
		if (Build.VERSION.SDK_INT < 26) {
			for (String key : VIDEO_PLAYER_MAP.keySet()) {
				if (Build.PRODUCT.startsWith(key) || Build.PRODUCT.endsWith(key)) {
					action = VIDEO_PLAYER_MAP.get(key);
					break;
				}
			}
		} else {
			action = "android.intent.action.VIEW";
		}

		if (!StringUtils.hasText(action)) {
			action = "android.intent.action.VIEW";
		}
		Log.d(TAG, "getVideoPlayerAction action=" + action + " device=" + Build.PRODUCT);
		return action;
	}

	/**
	 * Combines the chosen action with the optional package restriction from selectVideoApp.
	 */
	public static Intent getVideoPlayerIntent() {
		Intent intent = new Intent(getVideoPlayerAction());
		selectVideoApp(intent);
		Log.d(TAG, "getVideoPlayerIntent action=" + intent.getAction() + " device=" + Build.PRODUCT);
		return intent;
	}

	/**
	 * Only these products get the intent restricted to the bundled player package; on every other
	 * product any app that matches the intent may open it.
	 */
	public static void selectVideoApp(Intent intent) {
		if (Build.PRODUCT.startsWith("P996A26") || Build.PRODUCT.endsWith("P996A26")) {
			intent.setPackage("com.talletia.videoplayer");
		} else if (Build.PRODUCT.equals("P996A22")) {
			intent.setPackage("com.talletia.videoplayer");
		}
	}

	/**
	 * Keys are Build.PRODUCT fragments matched by prefix or suffix in getVideoPlayerAction. The
	 * map is filled in an instance initializer of an anonymous HashMap subclass.
	 */
	public static final Map<String, String> VIDEO_PLAYER_MAP = new HashMap<String, String>() {
		{
			put("P809S10", "android.intent.action.ZTEVIDEOPLAYER");
			put("P996A22", "android.intent.action.ZTEVIDEOPLAYER");
			put("P996A22CT", "android.intent.action.ZTEVIDEOPLAYER");
			put("P840S01_GLOBAL_CHANNEL", "android.intent.action.ZTEVIDEOPLAYER");
			put("P817S01", "android.intent.action.ZTEVIDEOPLAYER");
			put("P996A03_N", "android.intent.action.ZTEVIDEOPLAYER");
		}
	};

	public static final String[] RETRIEVE_SMS = {
			"ztesd*", "ztexl*", "ztedw*", "ztecc*",
			"*zte_sd*", "*zte_xl*", "*zte_dw*", "*zte_cc*"
	};

	private static final String AUTHORITY = "com.talletia.browser.dataprovider";
	private static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
	private static final Uri ZB_CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "historydata");

    /**
     * Returns true only the first time it is ever called, because it flips the stored setting to
     * false at once; later calls and later app runs get false.
     */
    public static boolean isFirstSetAuthority() {
        boolean result = SettingUtils.getBooleanSetting("is_first_set_auth", true);
        if (result) {
            SettingUtils.putBooleanSetting("is_first_set_auth", false);
        }
        return result;
    }

	/**
	 * True only if every listed permission is granted to this process. An empty array gives true,
	 * and the loop does not stop at the first denial.
	 */
	public static boolean hasNeedPermissions(Context mContext, String[] arrays) {
		boolean result = true;
		for (String str : arrays) {
			if (mContext.checkPermission(str, android.os.Process.myPid(), android.os.Process.myUid())
					!= PackageManager.PERMISSION_GRANTED) {
				result = false;
			}
		}
		return result;
	}

	public static String getWifiHostIp() {
		try {
			WifiManager wifiManager = (WifiManager) HeartyServiceApp.getApplication().getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null) {
				WifiInfo info = wifiManager.getConnectionInfo();
				return intIP2StringIP(info.getIpAddress());
			}

		} catch (Exception e) {
			Log.e(TAG, "Get ip failure:" + e.getMessage());
		}
		return "203.0.113.140";
	}

	private static String intIP2StringIP(int ip) {
		return (ip & 0xFF) + "." +
				((ip >> 8) & 0xFF) + "." +
				((ip >> 16) & 0xFF) + "." +
				(ip >> 24 & 0xFF);
	}

	/**
	 * Metrics of the default display of the application's WindowManager, filled into a new object
	 * on each call.
	 */
	public static DisplayMetrics getScreenMatrix() {
		WindowManager wm = (WindowManager) HeartyServiceApp.getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm;
	}

    @SuppressLint("WifiManagerLeak")
    public static String getMac() {
        // Whatever MAC string WifiInfo reports is returned unchanged, with no fallback.
        WifiManager wifiMan = (WifiManager) HeartyServiceApp.getDefault().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMan.getConnectionInfo();
        String mac = wifiInfo.getMacAddress();
        return mac;
    }

	/**
	 * Returns a fixed fallback string when getDeviceId throws (for example a SecurityException
	 * without the phone permission) or returns blank, so the result is never null or empty.
	 */
	public static String getImei() {
		TelephonyManager tm = (TelephonyManager) HeartyServiceApp.getDefault().getSystemService(Context.TELEPHONY_SERVICE);
		String imei = "999999999999999";
		try {
			imei = tm.getDeviceId();
		} catch (Exception e) {
			Log.e(TAG, "getI__m_e_i ex=" + e.getMessage());
		}
		if (!StringUtils.hasText(imei)) {
			imei = "999999999999999";
		}
		return imei;
	}

	/**
	 * As with getImei, a blank or failed read is replaced by a fixed fallback string, so callers
	 * never get null.
	 */
	public static String getImsi() {
		TelephonyManager tm = (TelephonyManager) HeartyServiceApp.getDefault().getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = null;
		try {
			imsi = tm.getSubscriberId();
		} catch (Exception e) {
            Log.e(TAG, "get ex=" + e.getMessage());
		}
		if (!StringUtils.hasText(imsi)) {
			imsi = "463411418603056";
		}
		return imsi;
	}

    /**
     * Finds the running process whose UID and PID both match and returns its process name, which
     * is not always the package name. It returns an empty string when no process matches or there
     * is no ActivityManager.
     */
    public static String getCallerPkg(int uid, int pid) {
        String str = "";
        ActivityManager am = HeartyServiceApp.getActivityManager();
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
            for(ActivityManager.RunningAppProcessInfo info : list) {
                if (info.uid == uid && info.pid == pid) {
                    str = info.processName;
                    break;
                }
            }
        }
        return str;
    }

    public static boolean isPcMode(Activity context) {
        // display type 3 is a wifi display; the screen's window manager knows the screen's display
        boolean isPcMode = context.getWindowManager().getDefaultDisplay().getType() == 3;
        Log.d(TAG, "isPcMode="+isPcMode);
        return isPcMode;
    }

    /**
     * Rejects numbers that contain any of the listed characters, for example "123#" fails while
     * "+8612" passes. A null number throws.
     */
    public static boolean isNumberValid(String number) {
        char[] filter = new char[] {'/', ':', '#', ',', ';', '.', '(', ')','N', '*'};
        for (char ch : filter) {
            if (number.indexOf(ch) >= 0) {
                return false;
            }
        }
        return true;
    }
    /**
     * Null or empty text passes. For example "x';DROP table t" becomes "x'  drop table t" and is
     * rejected because it contains "drop ", while "1 or name like 'a'" passes.
     */
    public static boolean isSecuritySqlPara(String para) {
		boolean result = true;

		if (StringUtils.hasText(para)) {
			// Keywords match in any case, and white space, a comment, an identifier quote, ')' or
			// ';' after one counts as the space.
			String p = para.toLowerCase(Locale.ROOT).replaceAll("\\s+|/\\*|--|[)\\[;\"`]", " ");
			if (p.contains("insert ")
					|| p.contains("delete ")
					|| p.contains("drop ")
					|| p.contains("update ")
					|| p.contains("sqlite_master ")) {
				result = false;
			}
		}
		Log.d(TAG, "isSecuritySqlPara para=" + para + " result=" + result);
		return result;
    }

    /**
     * A null or empty array passes, and the check stops at the first rejected element.
     */
    public static boolean isSecuritySqlPara(String[] paras) {
		boolean result = true;

		if (paras != null && paras.length > 0) {
			for (String para : paras) {
				if (!isSecuritySqlPara(para)) {
					result = false;
					break;
				}
			}
		}
		Log.d(TAG, "isSecuritySqlPara  result=" + result);
		return result;
    }

    /**
     * Builds a bulk permission request aimed at the permission controller above API 28 or the
     * package installer below. It returns null when nothing resolves the intent, so callers must
     * check before starting it.
     */
    public static Intent getBulkIntent(Context context, String[] unGrantedPerms) {
		Intent tempIntent = new Intent("com.talletia.heartservice.bulk.REQUEST_PERMISSIONS");
		tempIntent.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", unGrantedPerms);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
			tempIntent.setPackage("com.android.permissioncontroller");
		} else {
			tempIntent.setPackage("com.android.packageinstaller");
		}
		tempIntent.putExtra("zte_tag", "zte.app");
		if (tempIntent.resolveActivity(context.getPackageManager()) == null) {
			tempIntent = null;
		}
		return tempIntent;
    }

	/** Hands on the progress of StandardInterfaceUtils.encry. */
	public interface UpdatePD extends UpdateProgressBar {
	}

	/**
	 * Created lazily by getCurrentVirusDBEngine under the class lock and then reused for the whole
	 * process.
	 */
	private static VirusDBEngine sVirusDBEngine = null;

	/**
	 * The engine getVirusDBEngineName() names: porting.&lt;name&gt;.PortingInterfaceUtils, made once.
	 */
	public static synchronized VirusDBEngine getCurrentVirusDBEngine() {
		// A class that is missing or cannot be created becomes an IllegalStateException, so every
		// virus helper below throws instead of returning a default.
		if (sVirusDBEngine == null) {
			String className = "com.talletia.heartyservice.porting." + getVirusDBEngineName() + ".PortingInterfaceUtils";
			try {
				sVirusDBEngine = (VirusDBEngine) Class.forName(className).newInstance();
			} catch (Exception e) {
				throw new IllegalStateException("no virus db engine " + className, e);
			}
		}
		return sVirusDBEngine;
	}

	/**
	 * This helper and the five after it forward to the current engine, creating it on first use.
	 */
	public static boolean initAntivirusEngine() {
		return getCurrentVirusDBEngine().SIUinitAntivirusEngine();
	}

	public static List<VirusScanResult> getDetectedNotSecurityAppList() {
		return getCurrentVirusDBEngine().SIUgetDetectedNotSecurityAppList();
	}

	public static boolean getOpenCloudScan(Context context) {
		return getCurrentVirusDBEngine().SIUgetOpenCloudScan(context);
	}

	/**
	 * The list form reports through the callback, while the single-package form returns its result
	 * directly.
	 */
	public static void scanAppForVinus(List<String> pkgList, CallBack callback) {
		getCurrentVirusDBEngine().SIUscanAppForVinus(pkgList, callback);
	}

	public static VirusScanResult scanAppForVinus(String pkgName) {
		return getCurrentVirusDBEngine().SIUscanAppForVinus(pkgName);
	}

	public static List<VirusScanResult> cloudVinusScan() {
		return getCurrentVirusDBEngine().SIUcloudVinusScan();
	}

	/**
	 * Drops the found apps that are no longer installed and, when asked, has the notices counted
	 * again.
	 */
	public static void checkVirusList(boolean refreshNotice) {
		// A null list from the engine is tolerated. The delete is called even when no app has
		// gone, with an empty list.
		List<VirusScanResult> list = getDetectedNotSecurityAppList();
		List<VirusScanResult> gone = new ArrayList<VirusScanResult>();
		if (list != null) {
			for (VirusScanResult result : list) {
				if (!isPackageInstalled(result.pkgName)) {
					gone.add(result);
				}
			}
		}
		VirusDBUtils.deleteNotSecurityAppFromTable(gone);
		if (refreshNotice) {
			Intent intent = new Intent("com.talletia.heartyservice.intent.action.REFRESH_NOTIFICATION");
			intent.setPackage(HeartyServiceApp.getDefault().getPackageName());
			// The broadcast is limited to this app's package, and only receivers holding this
			// permission get it.
			HeartyServiceApp.getDefault().sendBroadcast(intent, "android.permission.ZTE_MANAGE_NOTIFICATION");
		}
	}

	/** Asks to uninstall the found app and forgets it. */
	public static void removeNotSecurityApp(VirusScanResult result) {
		// Only opens the system uninstall screen, but the stored record is removed at once,
		// whether or not the user confirms.
		uninstallApp(result.pkgName);
		List<VirusScanResult> list = new ArrayList<VirusScanResult>();
		list.add(result);
		VirusDBUtils.deleteNotSecurityAppFromTable(list);
	}

	public static void uninstallApp(String packageName) {
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", packageName, null));
		// NEW_TASK is needed because the activity is started from the application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivitySafe(HeartyServiceApp.getDefault(), intent);
	}

	/**
	 * getPackageInfo throws NameNotFoundException for absent packages, and that exception is the
	 * signal that the package is missing.
	 */
	private static boolean isPackageInstalled(String packageName) {
		try {
			HeartyServiceApp.getDefault().getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Force-stops a package through the activity manager service directly. */
	public static void ZTEforceStopPackage(String packageName) throws RemoteException {
		// Calls the hidden ActivityManager service for the current user ID from PortFunction; a
		// RemoteException reaches the caller.
		ActivityManager.getService().forceStopPackage(packageName, PortFunction.getUserId());
	}

	/** Opens the app's details, where it can be force-stopped. */
	public static void startForceStop(Activity activity, String packageName) {
		showInstalledAppDetails(activity, packageName);
	}

	/** Frees cache space of all apps. */
	public static void freeStorage() {
		try {
			// Long.MAX_VALUE asks for as much space as possible. The null observer means no
			// completion callback, and failures such as a missing permission are only logged.
			HeartyServiceApp.getDefault().getPackageManager().freeStorageAndNotify(Long.MAX_VALUE, null);
		} catch (Exception e) {
			Log.e(TAG, "freeStorage " + e);
		}
	}

	public static boolean phoneIsInUse() {
		TelephonyManager tm = (TelephonyManager) HeartyServiceApp.getDefault().getSystemService(Context.TELEPHONY_SERVICE);
		// True while ringing or in a call; false when idle or when there is no TelephonyManager.
		return tm != null && tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
	}

	/** Whether the phone-retrieve app is present. */
	public static boolean includePhoneFindBack() {
		return isPackageInstalled("com.talletia.retrieve");
	}

	/** Time of the last backup; -1 when there was none, -2 when the backup app is absent. */
	public static long getBackupStatus() {
		if (!isPackageInstalled("com.talletia.backup.mmi")) {
			return -2;
		}
		// Only reached when the backup app is installed; the time, or -1, comes from
		// PrivacyFacade.
		return PrivacyFacade.getLastBackupTime();
	}

	/** Auto-run and cache counts from the speed-up scan. */
	public static ExaminationOptimizableResult getExaminationOptimizableResult() {
		ExaminationOptimizableResult result = new ExaminationOptimizableResult();
		for (AutoRunAppInfo info : SpeedupSettingUtils.getAutoRunAppInfoList()) {
			// Adds up the enable field of every auto-run entry, so the count rests on that field's
			// numeric value.
			result.auto_run_app_num += info.enable;
		}
		for (AppCacheInfo info : SpeedupSettingUtils.getAppCacheInfoList()) {
			// Only apps with a positive cache are counted and summed; caches of 0, 10 and 5 give 2
			// apps and 15 in total.
			if (info.cache > 0) {
				result.exist_cache_app_num++;
				result.appcache += info.cache;
			}
		}
		return result;
	}

	/** 1 turns the power-saving protection (smart low-battery mode) on, 0 off. */
	public static void setSaveElectricityProtectorStatus(int status) {
		// Any status other than 1 turns the switch off; commit writes the value synchronously.
		HeartyServiceApp.getDefault().getSharedPreferences("powermanager", Context.MODE_PRIVATE).edit()
				.putBoolean("smart_low_switch", status == 1).commit();
	}

	public static TabHost.TabSpec createTab(Activity activity, TabHost tabHost, String label, int tag, Intent intent) {
		// The numeric tag becomes the tab's string ID, for example 2 becomes "2", and the intent's
		// activity becomes the tab content.
		return tabHost.newTabSpec(String.valueOf(tag)).setIndicator(label).setContent(intent);
	}

	/** Traffic of a SIM card in MB: today's, this month's allowance and what is left of it. */
	public static NetScanResult getNetScanResult(int subscription) {
		NetTrafficUtils netUtils = NetTrafficUtils.getInstance(HeartyServiceApp.getDefault());
		NetScanResult result = new NetScanResult();
		// Negative readings are clamped to zero, as in the notification figures.
		result.today_network_traffic = Math.max(0, netUtils.getTrafficTodayUsed(subscription));
		result.this_month_total_network_traffic = netUtils.getTrafficMonthThreshold(subscription);
		// Remaining is the threshold minus the clamped month use: a threshold of 1024 and use of
		// 1100 leave -76, which sets the over-limit flag. With a threshold of 0 or less the flag
		// is never set.
		result.this_month_remainder_network_traffic = result.this_month_total_network_traffic
				- Math.max(0, netUtils.getTrafficMonthUsed(subscription));
		result.over_this_month_network_traffic_limit = result.this_month_total_network_traffic > 0
				&& result.this_month_remainder_network_traffic < 0;
		return result;
	}

	/** Whether the traffic-saving app is installed. */
	public static boolean hasLiuliangbao(Activity activity) {
		return isPackageInstalled("com.drarino.max.sdk");
	}

	/** The traffic statistics need the app to run as a system app. */
	public static boolean hasSystemPermission() {
		return HeartyServiceApp.isSystemApp();
	}

	public static boolean isWidgetOnScreen() {
		Context context = HeartyServiceApp.getDefault();
		AppWidgetManager awm = AppWidgetManager.getInstance(context);
		if (awm == null) {
			return false;
		}
		// True as soon as any widget provider of this package has at least one bound widget ID.
		for (AppWidgetProviderInfo info : awm.getInstalledProviders()) {
			if (info.provider.getPackageName().equals(context.getPackageName())
					&& awm.getAppWidgetIds(info.provider).length > 0) {
				return true;
			}
		}
		return false;
	}

	/** Bit n is set when system feature n is supported. */
	public static long getMask() {
		long mask = 0;
		// Only features 0 to 31 are probed. Shifting 1L keeps bit 31 positive in the long; for
		// example features 0 and 3 give 9.
		for (int i = 0; i < 32; i++) {
			if (ZTEPrivacyManagerUtils.checkFeatureSupport(i)) {
				mask |= 1L << i;
			}
		}
		return mask;
	}

	/** Bits of an app: 1 system app, 2 locked, 4 auto-launch allowed, 8 disabled. */
	public static int calcAppMask(String packageName) {
		int mask = 0;
		Context context = HeartyServiceApp.getDefault();
		// isSystemApp counts this app's own package prefix as system, so those packages always get
		// bit 1.
		if (isSystemApp(context, packageName)) {
			mask |= 1;
		}
		if (PrivacyFacade.getAllLockedPackages().contains(packageName)) {
			mask |= 2;
		}
		if (AutoRunUtil.isAutoLaunchPackageEnabled(context, packageName)) {
			mask |= 4;
		}
		try {
			// For an unknown package getApplicationEnabledSetting throws IllegalArgumentException,
			// which is logged and leaves bit 8 clear; a system app that is disabled gives 1 | 8 =
			// 9.
			int state = context.getPackageManager().getApplicationEnabledSetting(packageName);
			if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
					|| state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
				mask |= 8;
			}
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "calcAppMask " + e);
		}
		return mask;
	}

	/** The APK file of an installed package, or null. */
	public static String getN(String packageName) {
		try {
			return HeartyServiceApp.getDefault().getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** "t": the time a file was last written (0 when it is absent). */
	public static Bundle getT(String path) {
		Bundle b = new Bundle();
		// File.lastModified also returns 0 for a missing file, so a null path and an absent file
		// look the same.
		b.putLong("t", path == null ? 0 : new File(path).lastModified());
		return b;
	}

	/** The folder holding a file: "/a/b/c.txt" gives "/a/b". */
	public static String truncateSuffixPath(String path) {
		int slash = path.lastIndexOf('/');
		// A path with no slash, or only a leading one, comes back unchanged: "/a" stays "/a". A
		// null path throws.
		return slash > 0 ? path.substring(0, slash) : path;
	}

	/** prefix followed by the file name of path. */
	public static String truncatePath(String path, String prefix) {
		// With no slash the whole path is appended; for example "a/b.txt" with "x_" gives
		// "x_b.txt".
		return prefix + path.substring(path.lastIndexOf('/') + 1);
	}

	/** The last three parts of a path: "/a/b/c/d" gives "b/c/d". */
	public static String getLast3Path(String path) {
		// split drops trailing empty parts but keeps the leading empty one, and an empty part adds
		// nothing to an empty builder: "/a/b" gives "a/b" and "/a" gives "a".
		String[] parts = path.split("/");
		StringBuilder sb = new StringBuilder();
		for (int i = Math.max(0, parts.length - 3); i < parts.length; i++) {
			if (sb.length() > 0) {
				sb.append('/');
			}
			sb.append(parts[i]);
		}
		return sb.toString();
	}

	/** Installed packages, each under its own name. */
	public static Map<String, String> getPackageListByPacakgeManager() {
		Map<String, String> map = new HashMap<String, String>();
		for (PackageInfo info : HeartyServiceApp.getDefault().getPackageManager().getInstalledPackages(0)) {
			// Keys and values are the same package name, so the map works as a set of the
			// installed packages this app can see.
			map.put(info.packageName, info.packageName);
		}
		return map;
	}

	/** The packages of the given files, each under its own name. */
	public static Map<String, String> getSinglePackageInfo(List<AppFileInfo> appFileInfos) {
		Map<String, String> map = new HashMap<String, String>();
		for (AppFileInfo info : appFileInfos) {
			// Entries with an empty or null package name are skipped, and repeated names collapse
			// into one key.
			if (!TextUtils.isEmpty(info.packagename)) {
				map.put(info.packagename, info.packagename);
			}
		}
		return map;
	}

	/** Opens a database shipped as a raw resource, copied out once per version. */
	public static SQLiteDatabase queryDB(SqlUtils sqlUtils) {
		// The database file name, version and raw resource all come from the SqlUtils descriptor.
		return openRawDB(HeartyServiceApp.getDefault(), sqlUtils.getDb_file(), sqlUtils.getDb_version(),
				sqlUtils.getDb_resouce_id());
	}

	public static SQLiteDatabase getDB(Context context, String dbName, int versionResId, int rawResId) {
		// The version is read from an integer resource, so raising that resource forces a fresh
		// copy the next time the database is opened.
		return openRawDB(context, dbName, context.getResources().getInteger(versionResId), rawResId);
	}

	/**
	 * Copies the raw resource to the database path when the file is missing or the recorded
	 * version differs, then opens the file read-only. It is synchronized so that two callers never
	 * write the same file at once.
	 */
	private static synchronized SQLiteDatabase openRawDB(Context context, String dbName, int version, int rawResId) {
		File dbFile = context.getDatabasePath(dbName);
		SharedPreferences sp = context.getSharedPreferences("raw_db_version", Context.MODE_PRIVATE);
		if (!dbFile.exists() || sp.getInt(dbName, -1) != version) {
			// The databases directory may not exist yet on a fresh install, and FileOutputStream
			// would fail without it.
			dbFile.getParentFile().mkdirs();
			InputStream in = null;
			OutputStream out = null;
			try {
				in = context.getResources().openRawResource(rawResId);
				out = new FileOutputStream(dbFile);
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				// The version is recorded only after the whole copy succeeds, so a copy that fails
				// on IOException is retried on the next call.
				sp.edit().putInt(dbName, version).commit();
			} catch (IOException e) {
				Log.e(TAG, "copy " + dbName + " " + e);
			} finally {
				try {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					// ignore
				}
			}
		}
		return SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
	}

	/** Encrypts a picture (type 1) or video (2, 3) into the privacy space. */
	public static boolean encry(int num, String path, int type, UpdatePD cb, Bitmap thumb) {
		try {
			// num, path, type and cb go on to PrivacyHelper.encryFile with null in the fourth
			// place; any exception is logged and reported as false.
			return PrivacyHelper.encryFile(num, path, type, null, cb);
		} catch (Exception e) {
			Log.e(TAG, "encry " + e);
			return false;
		}
	}
}
