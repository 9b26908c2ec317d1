/*
 * Holds the string and int constants that the app's components share to build and match Intents.
 * These are action strings for activities, services and broadcasts, extra keys with their expected
 * values, and the package names of companion apps. The class has no methods and no state, and
 * every member is public, static and final. The String fields are therefore compile-time constants
 * that javac copies into each class that reads them, so changing a value means recompiling those
 * callers. Android matches actions and extra keys by their whole text, so the value, not the field
 * name, is what a sender and a receiver must agree on.
 */
package com.talletia.heartyservice.common.contant;

public class HeartyServiceIntent {

	/**
	 * The first of three package names that BUILT_IN_PACKAGE refers to by field;
	 * AUTO_UPDATE_PACKAGENAME below is not in that array.
	 */
	public static final String BLUEGODLAUNCHER_PACKAGENAME = "com.bluegod.launcher";

	public static final String BACKUP_PACKAGENAME = "com.talletia.backup.mmi";

	public static final String FINDBACK_PACKAGENAME = "com.talletia.retrieve";

	public static final String AUTO_UPDATE_PACKAGENAME = "com.talletia.autoupdate";

	/**
	 * 自动升级下载安装包名
	 */
	public static final String AUTO_UPDATE_FILENAME = "AutoUpdate.apk";

	/**
	 * This and the next action form a pair that differs only by the trailing _finish. Action
	 * matching compares the whole string, so a filter on one of them does not receive the other.
	 */
	public static final String INSTALL_BY_HEARTYSERVICE = "com.talletia.heartyservice.intent.action.install_by_heartyservice";

	public static final String INSTALL_BY_HEARTYSERVICE_FINISH = "com.talletia.heartyservice.intent.action.install_by_heartyservice_finish";

	/**
	 * Unlike most actions here, this value lacks the com.talletia.heartyservice prefix and starts
	 * with its own zte.intent.action namespace. The text must be kept exactly as written for
	 * matching to work.
	 */
	public static final String ZTE_ACTION_APP_SYNC_PERMS_EVENT = "zte.intent.action.APP_SYNC_PERMS_EVENT";

	/**
	 * Three actions share the autocheck_score ending and differ only by a leading clean_ or
	 * notice_ word. Each is a separate action string and needs its own filter entry.
	 */
	public static final String AUTOCHECK_SCORE = "com.talletia.heartyservice.intent.action.autocheck_score";

	public static final String CLEAN_AUTOCHECK_SCORE = "com.talletia.heartyservice.intent.action.clean_autocheck_score";

	public static final String NOTICE_AUTOCHECK_SCORE = "com.talletia.heartyservice.intent.action.notice_autocheck_score";

	/**
	 * Six package names in this order: backup, retrieve and launcher, then three literals. The
	 * first three refer to the constants above, so editing those constants changes this array as
	 * well, while the literals have to be edited here. No entry repeats.
	 */
	public static final String[] BUILT_IN_PACKAGE = { BACKUP_PACKAGENAME, FINDBACK_PACKAGENAME, BLUEGODLAUNCHER_PACKAGENAME,
			"com.tencent.android.qqplaza4zte", "com.talletia.heartyservice.installer", "com.talletia.heartyservice.encrypt" };

	public static final String INTENT_ACTION_PRIVACY = "com.talletia.heartyservice.intent.action.startActivity.PRIVACY_START";

	public static final String INTENT_ACTION_CLEAN_APP = "com.talletia.heartyservice.intent.action.startActivity.APPS_CLEAN";

	public static final String ACTION_START_ADVANCED_CLEAN = "com.talletia.heartyservice.intent.action.JunkAdvancedScanActivity";
	public static final String ACTION_START_CLEARAPPSETTINGS = "com.talletia.heartyservice.intent.action.ClearAppSettingsActivity";
	public static final String ACTION_START_WIDGETANIMSERVICE = "com.talletia.heartyservice.intent.action.appwidget.WidgetAnimService";

	/**
	 * This value contains intent.action.startService. The CLEAN_APP service actions further down
	 * use action.startService without the intent segment, so the two families never match each
	 * other.
	 */
	public static final String START_SERVICE_EXTERNAL_CLEAN_APP = "com.talletia.heartyservice.intent.action.startService.EXTERNAL_CLEAN_APP";

	public static final String ACTION_AD_INTERCEPT = "com.talletia.heartyservice.intent.action.startActivity.ad_intercept";
	/**
	 * Uses the shorter com.talletia.heartyservice.action_ form instead of intent.action, the same
	 * as ACTION_LOCK_CLEAN_SETTING.
	 */
	public static final String ACTION_VIRUS_SCANNER_SETTING = "com.talletia.heartyservice.action_virus_scanner_setting";

	public static final String ACTION_AD_NOTICE_CLEAN = "com.talletia.heartyservice.intent.action.clean_ad_notice";
	public static final String ACTION_PERMISSION_NOTICE_CLEAN = "com.talletia.heartyservice.intent.action.clean_permission_notice";

	public static final String ACTION_INTENT_MALWARE = "com.talletia.heartyservice.intent.action.startActivity.DEFEND_IMMORAL_BEHAVIOUR";

	public static final String ACTION_APP_SWITCH_BY_CALL_BACK = "com.talletia.heartyservice.intent.action.app_switch_by_callback";
	/**
	 * Activity action
	 */
	public static final String ACTION_STARTACTIVITY_PERMISSION_SCANNER = "com.talletia.heartyservice.intent.action.startActivity.PERMISSION_SCANNER";
	/**
	 * Differs from PERMISSION_SCANNER only by the trailing _R in the value, so it is a distinct
	 * action. APP_PERMISSION_SCANNER and its _R partner further down follow the same pairing.
	 */
	public static final String ACTION_STARTACTIVITY_PERMISSION_SCANNER_R = "com.talletia.heartyservice.intent.action.startActivity.PERMISSION_SCANNER_R";

	public static final String ACTION_STARTACTIVITY_NET_SCANNER = "com.talletia.heartyservice.intent.action.startActivity.NET_SCANNER";
	public static final String ACTION_STARTACTIVITY_VIRUS_SCANNER = "com.talletia.heartyservice.intent.action.startActivity.VIRUS_SCANNER";
	public static final String ACTION_STARTACTIVITY_PRIVACY_PROTECT = "com.talletia.heartyservice.intent.action.startActivity.PRIVACY_PROTECT";
	public static final String ACTION_STARTACTIVITY_PRIVACY_LOGIN_ANTI_UNLOAD = "com.talletia.heartyservice.intent.action.startActivity.PRIVACY_LOGIN_ANTI_UNLOAD";
	/**
	 * Like several privacy browse actions below, this value starts at intent.action and has no
	 * package prefix. The value spells CALLLOG with three Ls, while the field name has CALLOG.
	 */
	public static final String ACTION_STARTACTIVITY_PRIVACY_CONTACTS_SMS_CALLOG = "intent.action.startActivity.PRIVACY_CONTACTS_SMS_CALLLOG";

	public static final String ACTION_STARTACTIVITY_PRIVACY_CONTACTS_SELECT = "intent.action.startActivity.PRIVACY_CONTACTS_SELECT";

	/**
	 * The values keep the BROWER spelling of the field names, and matching depends on that exact
	 * text.
	 */
	public static final String ACTION_STARTACTIVITY_PRIVACY_MESSAGE_BROWER = "intent.action.startActivity.PRIVACY_MESSAGE_BROWER";
	public static final String ACTION_STARTACTIVITY_PRIVACY_CALLLOG_BROWER = "intent.action.startActivity.PRIVACY_CALLLOG_BROWER";

	public static final String ACTION_STARTACTIVITY_PRIVACY_OTHER_FILES = "com.talletia.heartyservice.intent.action.startActivity.PRIVACY_OTHER_FILES";
	public static final String ACTION_STARTACTIVITY_PRIVACY_PASSWORD_PROTECTER = "com.talletia.heartyservice.intent.action.startActivity.PASSWORD_PROTECTER";
	public static final String ACTION_STARTACTIVITY_PRIVACY_LOGIN_APP_LOCK = "com.talletia.heartyservice.intent.action.startActivity.PRIVACY_LOGIN_APP_LOCK";
	public static final String ACTION_STARTACTIVITY_PRIVACY_CAMERA_VIDEO = "com.talletia.heartyservice.intent.action.startActivity.PRIVACY_CAMERA_VIDEO";
	public static final String ACTION_STARTACTIVITY_PRIVACY_LOGIN = "com.talletia.heartyservice.intent.action.startActivity.PRIVACY_LOGIN";

	public static final String ACTION_LOCK_CLEAN_SETTING = "com.talletia.heartyservice.action_lock_clean_setting";
	
	public static final String ACTION_REFRESH_NOTIFICATION = "com.talletia.heartyservice.intent.action.REFRESH_NOTIFICATION";
	public static final String ACTION_REFRESH_SECURITY = "com.talletia.heartyservice.intent.action.REFRESH_SECURITY";

	/**
	 * These four browse actions share the unprefixed intent.action.startActivity form. Their last
	 * words are DCIM_BROWSE, MUSIC_BROWSE, DOWNLOAD_BROWSE and ROOT_SD_BROWSE, which do not repeat
	 * the field names.
	 */
	public static final String ACTION_STARTACTIVITY_PRIVACY_OTHER_FILES_SD_GALLERY = "intent.action.startActivity.DCIM_BROWSE";
	public static final String ACTION_STARTACTIVITY_PRIVACY_OTHER_FILES_SD_MUSIC = "intent.action.startActivity.MUSIC_BROWSE";
	public static final String ACTION_STARTACTIVITY_PRIVACY_OTHER_FILES_SD_DOWNLOAD = "intent.action.startActivity.DOWNLOAD_BROWSE";
	public static final String ACTION_STARTACTIVITY_PRIVACY_OTHER_FILES_SD_ROOT = "intent.action.startActivity.ROOT_SD_BROWSE";

	public static final String ACTION_STARTACTIVITY_NET_CONTROLER = "com.talletia.heartyservice.intent.action.startActivity.NET_CONTROLER";
	public static final String ACTION_STARTACTIVITY_NET_BACKGROUND_CONTROLER = "com.talletia.heartyservice.intent.action.startActivity.NET_BACKGROUND_CONTROLER";

	public static final String ACTION_STARTACTIVITY_NET_TRAFFIC_SETTING = "com.talletia.heartyservice.intent.action.startActivity.NET_TRAFFIC_SETTING";
	/**
	 * The _MUTISIM value is a separate action from NET_TRAFFIC_SETTING. Nothing in this class
	 * chooses between them.
	 */
	public static final String ACTION_STARTACTIVITY_NET_TRAFFIC_SETTING_MUTISIM = "com.talletia.heartyservice.intent.action.startActivity.NET_TRAFFIC_SETTING_MUTISIM";

	public static final String ACTION_STARTACTIVITY_SAVE_ELECTRICITY = "com.talletia.heartyservice.intent.action.startActivity.SAVE_ELECTRICITY";
	public static final String ACTION_STARTACTIVITY_NET_STATS = "com.talletia.heartyservice.intent.action.startActivity.NET_STATS";
	public static final String ACTION_STARTACTIVITY_NET_STATS_OF_DAY = "com.talletia.heartyservice.intent.action.startActivity.NET_STATS_OF_DAY";
	public static final String ACTION_STARTACTIVITY_NET_STATS_APP_DETAIL = "com.talletia.heartyservice.intent.action.startActivity.NET_STATS_APP_DETAIL";

	public static final String ACTION_STARTACTIVITY_NET_TRAFFIC_PACKAGES_SETTING = "com.talletia.heartyservice.intent.action.startActivity.NET_TRAFFIC_PACKAGES_SETTING";
	/**
	 * The last segment of this value repeats the whole field name, starting with
	 * ACTION_STARTACTIVITY_. The neighbouring actions end with a short word instead.
	 */
	public static final String ACTION_STARTACTIVITY_NET_TRAFFIC_DETAILS_OF_DAYS = "com.talletia.heartyservice.intent.action.startActivity.ACTION_STARTACTIVITY_NET_TRAFFIC_DETAILS_OF_DAYS";
	
	public static final String ACTION_STARTACTIVITY_SPEED_UP = "com.talletia.heartyservice.intent.action.startActivity.SPEED_UP";

	public static final String ACTION_STARTACTIVITY_PACKAGE_MANAGEMENT = "com.talletia.heartyservice.intent.action.startActivity.PACKAGE_MANAGEMENT";
	public static final String ACTION_STARTACTIVITY_SYSTEM_SOFTWARE = "com.talletia.heartyservice.intent.action.startActivity.SYSTEM_SOFTWARE";
	/**
	 * The value ends in THIRDPARTY_APPSR, one letter longer than the field name. Callers and
	 * filters must use this constant or that exact text.
	 */
	public static final String ACTION_STARTACTIVITY_THIRDPARTY_APPS = "com.talletia.heartyservice.intent.action.startActivity.THIRDPARTY_APPSR";
	public static final String ACTION_STARTACTIVITY_INSTALLED_SOFTWARE = "com.talletia.heartyservice.intent.action.startActivity.INSTALLED_SOFTWARE";
	/**
	 * Has no package prefix; the value is just intent.action.startActivity.SECURITY.
	 */
	public static final String ACTION_STARTACTIVITY_SOFTWARE_SECURITY = "intent.action.startActivity.SECURITY";
	public static final String ACTION_STARTACTIVITY_SOFTWARE_MOVE = "com.talletia.heartyservice.intent.action.startActivity.SOFTWARE_MOVE";
	public static final String ACTION_STARTACTIVITY_RECYCLE_BIN_SOFTWARE = "com.talletia.heartyservice.intent.action.startActivity.RECYCLE_BIN_SOFTWARE";
	public static final String ACTION_STARTACTIVITY_HARASSMENT_INTERCEPT = "com.talletia.heartyservice.intent.action.startActivity.HARASSMENT_INTERCEPT";
	public static final String ACTION_STARTACTIVITY_APP_LOCK_START = "com.talletia.heartyservice.intent.action.startActivity.APP_LOCK_START";
	public static final String ACTION_STARTACTIVITY_APP_VIRUS_FIND = "com.talletia.heartyservice.intent.action.startActivity.APP_VIRUS_FIND";

	public static final String ACTION_STARTACTIVITY_SETTING = "com.talletia.heartyservice.intent.action.startActivity.SETTING";

	public static final String ACTION_STARTACTIVITY_EXAMINATION = "com.talletia.heartyservice.intent.action.startActivity.EXAMINATION";

	/**
	 * Like SECURITY above, this value has no package prefix.
	 */
	public static final String ACTION_STARTACTIVITY_SHORTCUT_EDIT = "intent.action.startActivity.SHORTCUT_EDIT";

	public static final String ACTION_STARTACTIVITY_ANTIEAVESDROP = "com.talletia.heartyservice.intent.action.startActivity.ANTIEAVESDROP";

	public static final String INTENT_ACTION_SHORTCUT_NET_SECURITY = "com.talletia.heartyservice.intent.action.startActivity.NET_SECURITY";

	/**
	 * Action of using the components of retrieve
	 */

	public static final String ACTION_STARTAPK_RETRIEVE = "com.talletia.heartyservice.intent.action.startApk.RETRIEVE.ALIAS";

	/**
	 * Action of using the components of CLOUDBACKUP
	 */
	public static final String ACTION_STARTAPK_CLOUDBACKUP = "com.talletia.heartyservice.intent.action.startApk.CLOUDBACKUP";
	/**
	 * Despite the ACTION_ prefix, the value is shaped like a fully qualified class name under
	 * com.talletia.RetrieveSetting, not like an intent.action string.
	 */
	public static final String ACTION_STARTAPK_RETRIEVE_SECURITY = "com.talletia.RetrieveSetting.view.SettingGuideActivity";

	public static final String ACTION_AUTO_UPDATE = "com.talletia.heartyservice.intent.action.broadcast.AUTO_UPDATE";
	/**
	 * ACTION_AUTO_UPDATE above sits under intent.action.broadcast, while this value is an
	 * unprefixed startActivity action ending in CHECK_MULTI_UPDATE.
	 */
	public static final String ACTION_STARTAPK_AUTO_UPDATE = "intent.action.startActivity.CHECK_MULTI_UPDATE";

	/**
	 * 默认应用选择系统原生界面
	 */
	public static final String ACTION_STARTACTIVITY_DEFAULT_APPLICATION = android.provider.Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS;

	public static final String ACTION_STARTACTIVITY_APP_PERMISSION_SCANNER = "com.talletia.heartyservice.intent.action.startActivity.APP_PERMISSION_SCANNER";
	public static final String ACTION_STARTACTIVITY_APP_PERMISSION_SCANNER_R = "com.talletia.heartyservice.intent.action.startActivity.APP_PERMISSION_SCANNER_R";

	public static final String ACTION_STARTAPK_DM = "com.talletia.heartyservice.intent.action.startApk.DM";

	public static final String ACTION_STARTSERVICE_SPEEDUPSERVICE = "com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE";
	public static final String ACTION_STARTACTIVITY_MARKET_START = "com.talletia.heartyservice.intent.action.startActivity.MARKET_START";

	/**
	 * Its value starts with zte.intent.extra, unlike the bare extra keys that follow, such as
	 * target_action.
	 */
	public final static String EXTRA_PACKAGE = "zte.intent.extra.package";

	public static final String EXTRA_TARGET_ACTION = "target_action";

	/*
	 * Action for Notification intents
	 */
	public static final String EXTRA_NOTIFICATION_FROM = "from";

	/**
	 * The nine values of the from extra, from privacy through examination, are all distinct. A
	 * single from value can therefore name exactly one source.
	 */
	public static final String EXTRA_NOTIFICATION_FROM_PRIVACY = "privacy";

	public static final String EXTRA_NOTIFICATION_FROM_INTERCEPT = "intercept";
	public static final String EXTRA_NOTIFICATION_FROM_INTERCEPT_PHONE = "intercept_phone";
	/**
	 * The value is intercept_smg with the letters in that order. It also differs from
	 * intercepted_msg, which the harassment target extra uses.
	 */
	public static final String EXTRA_NOTIFICATION_FROM_INTERCEPT_MSG = "intercept_smg";

	public static final String EXTRA_NOTIFICATION_FROM_NET = "net";

	public static final String EXTRA_NOTIFICATION_FROM_POWER = "power";

	public static final String EXTRA_NOTIFICATION_FROM_ANTIVIRUS = "antivirus";

	public static final String EXTRA_NOTIFICATION_FROM_PERMISSION = "permission";

	public static final String EXTRA_NOTIFICATION_FROM_EXAMINATION = "examination";

	/**
	 * AppPermsMg
	 */
	public static final String EXTRA_PERMISSION_TARGET = "tab";
	/**
	 * AppPermsCtrl sits with the tab constants, but its field name has no TARGET. The three tab
	 * values are the _TARGET_ constants that follow.
	 */
	public static final String EXTRA_PERMISSION_APPPERMS_CTRL = "AppPermsCtrl";
	public static final String EXTRA_PERMISSION_TARGET_APP = "tab_monitor_app";
	public static final String EXTRA_PERMISSION_TARGET_PERM = "tab_monitor_perm";
	public static final String EXTRA_PERMISSION_TARGET_LOG = "tab_logs";
	/**
	 * Further extra keys in the same group. Each is a plain word distinct from tab and from the
	 * others.
	 */
	public static final String EXTRA_PERMISSION_APKNAME = "apkname";
	public static final String EXTRA_PERMISSION_APPNAME = "appname";
	public static final String EXTRA_PERMISSION_PERMNAME = "permname";
	public static final String EXTRA_PERMISSION_PERMS_NUM = "permsNum";
	public static final String EXTRA_PERMISSION_SHOW_DETAIL = "showDetail";

	/**
	 * The two result codes are the ints 0 and 1, so a caller can tell them apart by comparing the
	 * value.
	 */
	public static final int RESULT_LIST_PROCESS = 0;
	public static final int RESULT_CLOSE_PROCESS = 1;

	/**************************************** widget start *********************************************************************/
	public static final String UPDATE_WIDGET_MEM = "com.talletia.heartyservice.appwidget.WidgetReceiver.updateMem";
	public static final String UPDATE_WIDGET_MEM_PERCENT = "com.talletia.heartyservice.appwidget.WidgetReceiver.memPercent";
	/**
	 * Uses the com.talletia.heartyservice_client prefix, not the appwidget.WidgetReceiver prefix
	 * of the widget actions around it.
	 */
	public static final String CLICK_SPEEDUP_WIDGET = "com.talletia.heartyservice_client.CLICK_SPEEDUP_WIDGET";

	/**
	 * Sits in the com.android.launcher namespace, not under the app's own prefix.
	 */
	public static final String BROADCAST_UNINSTALL_WIDGET = "com.android.launcher.action.UNINSTALL_WIDGET";

	/**
	 * For application file scanning
	 */
	public static final String BROADCAST_APPFILE_SCAN_COMPLETED = "com.talletia.heartyservice.intent.action.appfile_scan_completed";
	/**
	 * Uses intent.broadcast rather than the intent.action segment of the scan-completed broadcast
	 * just above.
	 */
	public static final String BROADCAST_AUTORUN_STATE = "com.talletia.heartyservice.intent.broadcast.autorun.state";

	public static final String INTENT_ACTION_LAUNCHER_TOP_RUNNING = "com.talletia.heartyservice.intent.action.launcherTopRunning";

	/**
	 * Same key text, target, as EXTRA_NET_SCANNER_TARGET. An Intent holds one value per key, so
	 * both target extras cannot be set on one Intent with different values.
	 */
	public static final String EXTRA_HARASSMENT_INTERCEPT_TARGET = "target";
	/**
	 * The target values start with intercepted_, which keeps them distinct from the intercept_
	 * values of the from extra.
	 */
	public static final String EXTRA_HARASSMENT_INTERCEPT_TARGET_INTERCEPTED_PHONE = "intercepted_phone";
	public static final String EXTRA_HARASSMENT_INTERCEPT_TARGET_INTERCEPTED_MSG = "intercepted_msg";
	public static final String EXTRA_HARASSMENT_INTERCEPT_TARGET_INTERCEPTED_SETTING = "intercepted_setting";

	public static final String EXTRA_NET_SCANNER_TARGET = "target";
	/**
	 * The net scanner target values all begin with net_, so none equals a harassment target value,
	 * even though both use the same target key.
	 */
	public static final String EXTRA_NET_SCANNER_TARGET_RANK = "net_rank";
	public static final String EXTRA_NET_SCANNER_TARGET_MONITOR = "net_monitor";
	public static final String EXTRA_NET_SCANNER_TARGET_SETTING = "net_setting";
	
	public static final String ACTION_UPDATABLE_SUM_CHANGE = "qqplaza.intent.action.UPDATABLE_SUM_CHANGE";
	/**************************************** widget end *********************************************************************/

	/**************************************** power save start *********************************************************************/
	public final static String UPDATE_WIDGET_CIRCLE_VISIBLE = "com.talletia.heartyservice.appwidget.WidgetReceiver.circleVisible";
	/**
	 * These two widget actions share the appwidget.WidgetReceiver prefix with the memory and
	 * traffic widget actions.
	 */
	public final static String UPDATE_LARGE_WIDGET_CIRCLE_VISIBLE = "com.talletia.heartyservice.appwidget.WidgetReceiver.largeCircleVisible";
	public final static String UPDATE_WIDGET_POWER_MODE = "com.talletia.heartyservice.appwidget.WidgetReceiver.updatePowerMode";
	public static final String START_SERVICE_CLEAN_APP = "com.talletia.heartyservice.action.startService.CLEAN_APP";
	public static final String START_SERVICE_GAME_MODE_CLEAN_APP = "com.talletia.heartyservice.action.startService.GAME_MODE_CLEAN_APP";
	/**
	 * Uses action.stop instead of action.startService, so a filter for the two start actions above
	 * does not match it.
	 */
	public static final String START_SERVICE_STOP_CLEAN_APP = "com.talletia.heartyservice.action.stop.CLEAN_APP";

	/**
	 * Lower-case like the autocheck actions, under the intent.action segment.
	 */
	public static final String UPDATE_BATTERY_NOTIFICATION = "com.talletia.heartyservice.intent.action.update_battery_notification";
	/**************************************** power save end *********************************************************************/

	/**************************************** data traffice widget start *********************************************************************/

	/** 页面切换：显示剩余流量或已用流量 */
	public static final String SWITCH_WIDGET_DATA = "com.talletia.heartyservice.appwidget.WidgetReceiver.switchData";
	/** 更新流量控件 */
	public static final String UPDATE_WIDGET_TRAFFIC = "com.talletia.heartyservice.appwidget.WidgetReceiver.updateTraffic";
	/** 设置打开--进行流量剩余值的调整 */
	public static final String ADJUST_DATA_TRAFFIC = "com.talletia.heartyservice.appwidget.WidgetReceiver.adjustTraffic";

	/**************************************** data traffice widget end *********************************************************************/

}
