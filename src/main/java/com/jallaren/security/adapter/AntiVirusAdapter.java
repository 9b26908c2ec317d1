/*
 * Gathers static antivirus helpers behind one type: scan reports go through the ScanLogManager
 * singleton, scan state and settings through SPFJallaRenRW preferences, unsafe items through
 * UnsafeItemCollector, and virus database updates through a VirusDbUpdateHandler. One subclass
 * instance is kept in the shared static mAntiVirusAdapter, which subclasses can assign and callers
 * read with getAntiVirusAdapter. Subclasses also supply server reachability and the notification
 * hooks.
 */
package com.jallaren.security.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.jallaren.DeviceUtils;
import com.jallaren.NqAdapter;
import com.jallaren.antivirus.appprotocol.VirusDbUpdateHandler;
import com.jallaren.antivirus.cloud.model.UnsafeItemCollector;
import com.jallaren.antivirus.common.CommonDialog;
import com.jallaren.antivirus.common.CommonMethod;
import com.jallaren.antivirus.scanlog.ScanLogManager;
import com.jallaren.antivirus.util.SPFJallaRenRW;
import com.jallaren.security.NQSPFManager;

import java.util.ArrayList;
import java.util.List;

public abstract class AntiVirusAdapter extends NqAdapter {

	  /**
	   * Key name paired with the COMMAND_* codes below, which run from 1 to 29 with no value
	   * repeated.
	   */
	  public static final String COMMAND = "command";
	  public static final int COMMAND_NONE = 1;
	  public static final int COMMAND_ANTILOSTDEMO = 2;
	  public static final int COMMAND_BLOCK = 3;
	  public static final int COMMAND_UPLOADWANTEDAPP = 4;
	  public static final int COMMAND_MONITOR = 5;
	  public static final int COMMAND_UPDATE_WIDGET = 6;
	  public static final int COMMAND_STOP_UPDATE_WIDGET = 7;
	  public static final int COMMAND_BACKGROUND_START_SCAN = 8;
	  public static final int COMMAND_BACKGROUND_STOP_SCAN = 9;
	  public static final int COMMAND_START_NETTRAFFICE_STAT = 10;
	  public static final int COMMAND_REFRESH_NETTRAFFIC_STAT = 11;
	  public static final int COMMAND_STOP_REFRESH_NETSTRAFFIC_STAT = 12;
	  public static final int COMMAND_START_BATTERY_WATCH = 13;
	  public static final int COMMAND_STOP_BATTERY_WATCH = 14;
	  public static final int COMMAND_START_CHANG_SIM_CARD_HANDLER = 15;
	  public static final int COMMAND_START_ANTILOST = 16;
	  public static final int COMMAND_STOP_ANTILOST = 17;
	  public static final int COMMAND_STOP_ANTILOST_ALARM = 18;
	  public static final int COMMAND_HANDLE_ANTILOST_CMD = 19;
	  public static final int COMMAND_SEND_SMS_FREE_STRATEGY_HANDLER = 20;
	  public static final int COMMAND_HANDLE_PLUGIN_MSG = 21;
	  public static final int COMMAND_HANDLE_PRIVACY_CALL = 22;
	  public static final int COMMAND_MEMBERSHIP_STATE_CHANGED = 23;
	  public static final int COMMAND_PRIVACY_SPACE = 24;
	  public static final int COMMAND_PACKAGE_ADDED = 25;
	  public static final int COMMAND_PACKAGE_CHANGED_OR_REPLACED = 26;
	  public static final int COMMAND_PACKAGE_REMOVED = 27;
	  public static final int COMMAND_UPDATE_DB = 28;
	  public static final int COMMAND_AIRPUSH = 29;

	  /**
	   * Scan kind codes 1 to 6, distinct from each other but overlapping the COMMAND_* values, so
	   * the two sets cannot be told apart by number alone.
	   */
	  public static final int SCAN_ALL = 1;
	  public static final int SCAN_QUICK = 2;
	  public static final int SCAN_CUSTOM = 3;
	  public static final int SCAN_SDCARD_APK = 4;
	  public static final int SCAN_PERIOD = 5;
	  public static final int SCAN_SILENT = 6;

	  public static final String SCAN_DATE = "ScanTime";
	  public static final String SCAN_TYPE = "ScanType";
	  public static final String VIRUS_FOUND = "Virus";
	  public static final String RISK_FOUND = "Risk";
	  public static final String WAIT_DEALING = "NotDeal";
	  public static final String VIRUS_CURED = "Cured";
	  public static final String ID = "_id";
	  public static final String PACKAGE_NAME = "packageName";

	  /**
	   * 加入日志记录
	   * 
	   * @param context
	   * @param report
	   * @return
	   */
	  public static long addLog(Context context, ScanReport report) {
	    // Returns whatever insertReport returns for the stored report, unchanged.
	    return ScanLogManager.getInstance(context).insertReport(report);
	  }

	  /**
	   * 检查病毒专用的spf
	   * 
	   * @param context
	   */
	  public static void checkHasVirus(Context context) {
	    // The two checks run independently: the dangerpackage preferences are wiped only when no
	    // danger package is found, and the dangerfile preferences only when no danger file is
	    // found, so a stale entry in either file is cleared without touching the other.
	    if (!CommonMethod.checkDangerPackageExist(context)) {
	      CommonMethod.clearEditorBySpfFileName(context, "dangerpackage");
	    }
	    if (!CommonMethod.checkDangerFileExist(context)) {
	      CommonMethod.clearEditorBySpfFileName(context, "dangerfile");
	    }
	  }

	  /**
	   * 清除所有扫描结果
	   * 
	   * @param context
	   */
	  public static void clearAllScanResult(Context context) {
	    // Clears the reports held by the same ScanLogManager singleton that addLog and updateLog
	    // write to.
	    ScanLogManager.getInstance(context).clearReports();
	  }

	  /**
	   * 创建对象
	   */
	  public static AlertDialog.Builder getAlertDialogBuilderDisableSearch(Context context) {
	    return CommonDialog
	        .getAlertDialogBuilderDisableSearch(context);
	  }

	  public static ArrayList<ScanReport> getAllScanResult(Context context) {
	    return ScanLogManager.getInstance(context).getReports();
	  }

	  /**
	   * 获取对象
	   */
	  public static AntiVirusAdapter getAntiVirusAdapter() {
	    // Stays null until a subclass assigns mAntiVirusAdapter, so callers must handle a null
	    // result before that happens.
	    return mAntiVirusAdapter;
	  }

	  /**
	   * 获取当前的病毒库版本
	   * 
	   * @param context
	   * @return
	   */
	  public static String getCurrentVirusDBVersion(Context context) {
	    String curVerion = SPFJallaRenRW.getCurrentVirusDBVersion(context);
	    String newVerion = SPFJallaRenRW.getNewVirusDBVersion(context);
	    // matches treats newVerion as a regular expression that must cover all of curVerion, and
	    // it runs before the emptiness test; for example current 3.1 and new 3.2 yields 3.2, while
	    // a new value equal to the current one, or an empty one, yields the current version.
	    return curVerion.matches(newVerion) || TextUtils.isEmpty(newVerion) ? curVerion
	        : newVerion;
	  }

	  /**
	   * 可疑及病毒结果原始数据
	   * 
	   * @param context
	   * @return
	   */
	  public static List<AntiVirusUnSafeItem> getDetectedNotSecurityAppList(Context context) {
	    return UnsafeItemCollector.collectUnsafeItems(context);
	  }

	  /**
	   * 获取前一次的扫描结果
	   */
	  public static String getLastScanResult(Context context) {
	    return SPFJallaRenRW.getLastScanResult(context);
	  }

	  /**
	   * 最后一次扫描时间
	   * 
	   * @param context
	   * @param keyEnAV
	   * @return
	   */
	  public static String getLastScanTime(Context context, String keyEnAV) {
	    return SPFJallaRenRW.getLastScanTime(context, keyEnAV);
	  }

	  public static long getLastScanTimeLong(Context context, long defValue) {
	    return SPFJallaRenRW.getLastScanTimeLong(context, defValue);
	  }

	  /**
	   * 返回最新的病毒库版本
	   * 
	   * @param context
	   * @return
	   */
	  public static String getLatestVirusDBVersion(Context context) {
	    return SPFJallaRenRW.getLatestVirusDBVersion(context);
	  }

	  public static boolean getOpenCloudScan(Context context) {
	    // Reads the open_cloud_scan flag, falling back to false when it has never been stored;
	    // setOpenCloudScan writes the same key.
	    return SPFJallaRenRW.getBoolean(context, NQSPFManager.EnumJallaRenAV.open_cloud_scan, false);
	  }

	  /**
	   * 获取UpdateAvLib标志位
	   * 
	   * @param context
	   * @return
	   */
	  public static boolean getUpdateAvLibFlag(Context context) {
	    return SPFJallaRenRW.getUpdateAvLibFlag(context);
	  }

	  public static boolean isLocalSimpleChinese() {
	    return DeviceUtils.isChineseLocale();
	  }

	  public static void setLastScanResult(Context context, String lastScanResult) {
	    SPFJallaRenRW.setLastScanResult(context, lastScanResult);
	  }

	  /**
	   * 扫描时间处理
	   * 
	   * @param context
	   * @param keyEnAV
	   */
	  public static void setLastScanTime(Context context, String keyEnAV) {
	    SPFJallaRenRW.setLastScanTime(context, keyEnAV);
	  }

	  public static void setLastScanTimeLong(Context context, long curTime) {
	    // Pairs with getLastScanTimeLong; the caller supplies the time value to store.
	    SPFJallaRenRW.setLastScanTimeLong(context, curTime);
	  }

	  /**
	   * 本次扫描方式
	   * 
	   * @param context
	   * @param lastScanWay
	   */
	  public static void setLastScanWay(Context context, String lastScanWay) {
	    SPFJallaRenRW.setLastScanWay(context, lastScanWay);
	  }

	  /**
	   * 设置是否打开云查杀
	   * 
	   * @param context
	   * @param open
	   */
	  public static void setOpenCloudScan(Context context, boolean open) {
	    SPFJallaRenRW.putBoolean(context, NQSPFManager.EnumJallaRenAV.open_cloud_scan, open);
	  }

	  /**
	   * 更新病毒库
	   * 
	   * @param context
	   * @param updateObserver
	   */
	  public static void updateDB(Context context, IUpdateObserver updateObserver) {
	    // Each call builds a fresh handler for the given observer and starts it, so two calls
	    // create two independent handlers.
	    new VirusDbUpdateHandler(context, updateObserver).start();
	  }
	  
	  /**
	   * 更新日志
	   * 
	   * @param context
	   * @param report
	   * @return
	   */
	  public static long updateLog(Context context, ScanReport report) {
	    // Counterpart of addLog on the same ScanLogManager; the long result is passed through
	    // unchanged.
	    return ScanLogManager.getInstance(context).updateReport(report);
	  }

	  /**
	   * Subclass hook with no caller inside this class.
	   */
	  public abstract boolean canConnectToServer();

	  /**
	   * 设置对象
	   */
	  public abstract void setAntiVirusAdapter();

	  public abstract void sendNotificationfromAv(Context context);

	  /**
	   * 显示病毒库更新的通知
	   */
	  public abstract void showDBUpdateNotification();

	  /**
	   * Protected and static, so one value is shared across the whole hierarchy and any subclass
	   * can assign it; it starts null.
	   */
	  protected static AntiVirusAdapter mAntiVirusAdapter = null;
}
