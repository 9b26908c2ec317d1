package com.talletia.heartyservice.net;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.NetworkStats;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import com.talletia.comp.ServiceMap;
import com.talletia.comp.TelephonyManagerComp;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.restoredata.RestoreDataModel;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.engine.EngineInterface;
import com.talletia.heartyservice.engine.TrafficCorrectionAPI;
import com.talletia.heartyservice.floater.BackgroundService;
import com.talletia.heartyservice.floater.NetworkUtil;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;
import com.talletia.heartyservice.permission.PermissionSettingUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Per-app network permission helpers, carrier and region lookups, traffic
 * statistics, off-peak time checks and the backup/restore of net traffic settings.
 */
public class NetTrafficUtils {

	private static NetTrafficUtils mUtils;
	private static Context mContext;
	private NetTrafficSettingDatas netSettingDatas;
    private boolean mIsRestoreSettings = false;

	private static final HashMap<String, Integer> mSimType = new HashMap<String, Integer>();

	/**
	 * Key is packageName + type with no separator, stored in "HeartyServiceAppData", apart from
	 * the allow-once entries.
	 */
	public static void setNetDeniedNotRemind(String packageName, int type, boolean state) {
		SharedPreferences sp = SettingUtils
				.getSharedPreferences("HeartyServiceAppData");
		SharedPreferences.Editor editor = sp.edit();
		String key = packageName + type;
		editor.putBoolean(key, state);
		editor.commit();
	}

	/**
	 * Renews the allow-once timestamp of the last resumed package for the current network (1 wifi,
	 * 0 mobile), so its 30-minute window restarts while it is in use. When the launcher is on top,
	 * it also sweeps all expired entries.
	 */
	public static synchronized void handleNetAllowOnceApps(String topPackageName, String mLastResumedPkg){
		Log.i("NetTrafficUtils", "handleNetAllowOnceApps____mLastResumedPkg=" + mLastResumedPkg+"___topPackageName="+topPackageName);
		if(mLastResumedPkg!=null){
			boolean isWifiOn = false;
	        boolean isMobileDataOn = false;
	        int netState = NetworkUtil.getNetworkState(mContext);
	        Log.i("NetTrafficUtils", "netState=" + netState);
	        // 1: wifi, 0: no network, anything else: mobile data
	        if (netState == 1) {
	            isWifiOn = true;
	        } else if (netState != 0) {
	            isMobileDataOn = true;
	        }
	        
	        if(isWifiOn){
				boolean isAllow = containsNetAllowOnce(mLastResumedPkg, 1);	
				if(isAllow){
					setNetAllowOnce(mLastResumedPkg, 1, System.currentTimeMillis());
				}
			}else if(isMobileDataOn){
				boolean isAllow = containsNetAllowOnce(mLastResumedPkg, 0);	
				if(isAllow){
					setNetAllowOnce(mLastResumedPkg, 0, System.currentTimeMillis());
				}
			}
		}
        
        if ("com.talletia.mifavor.launcher".equals(topPackageName)) {		
			SharedPreferences sp = SettingUtils.getSharedPreferences("ONCE_ALLOW_APP_NET_PERMISSION_PREFERENCE");
			Map<String, ?> allValues = sp.getAll();
			if(allValues!=null&&allValues.size()>0){
				Set<String> keys = allValues.keySet();
				for (String key : keys) {
					// key layout: "once_" + packageName + type (single digit)
					String packageName = key.substring((key.indexOf("_")+1), (key.length()-1));
					int type = Integer.valueOf(""+key.charAt(key.length()-1));
					long currentTime = System.currentTimeMillis();
					long time = (long)allValues.get(key);
					// Entries older than 30 minutes (30*60*1000 = 1,800,000 ms) are dropped and
					// the controller is called with true. This sweep runs only while the launcher
					// is on top.
					if((currentTime-time)>(30*60*1000)){
						removeNetAllowOnce(packageName, type);
						PackageInfo pi = InstalledPackages.getPackageInfo(packageName);
						if(type==1){
							NetTrafficContoler.getInstance().allowWifiInternetPermissonOnce(mContext, pi.applicationInfo.uid, true);
						}else{
							NetTrafficContoler.getInstance().allowAppInternetPermissonOnce(mContext, pi.applicationInfo.uid, true);
						}
		    		}
				}
		    }
		}
	}
	
	/**
	 * Returns true when the top package holds an allow-once entry for the current network type.
	 * That holds if the entry is under 30 minutes old, or if it has expired but the previous
	 * package was not the launcher; then the timestamp is renewed. An expired entry reached from
	 * the launcher is removed and the controller is called with true. With no network the result
	 * is false.
	 */
	public static synchronized boolean isNetAllowOnceState(String topPackageName, String mLastResumedPkg){
		boolean result = false;
		Log.i("NetTrafficUtils", "isNetAllowOnceState___topPackageName=" + topPackageName+"___mLastResumedPkg="+mLastResumedPkg);
		boolean isWifiOn = false;
        boolean isMobileDataOn = false;
        int netState = NetworkUtil.getNetworkState(mContext);
        Log.i("NetTrafficUtils", "netState=" + netState);
        if (netState == 1) {
            isWifiOn = true;
        } else if (netState != 0) {
            isMobileDataOn = true;
        }
        
        if(isWifiOn){
        	boolean isAllow = containsNetAllowOnce(topPackageName, 1);			
			if(isAllow){
				long currentTime = System.currentTimeMillis();
				long time = getNetAllowOnce(topPackageName, 1);
				if((currentTime-time)<(30*60*1000)){
					result = true;	
				}else{
					if ("com.talletia.mifavor.launcher".equals(mLastResumedPkg)) {
						removeNetAllowOnce(topPackageName, 1);
						PackageInfo pi = InstalledPackages.getPackageInfo(topPackageName);
						NetTrafficContoler.getInstance().allowWifiInternetPermissonOnce(mContext, pi.applicationInfo.uid, true);
					}else{
						setNetAllowOnce(topPackageName, 1, System.currentTimeMillis());
						result = true;	
					}
				}
			}
        }else if(isMobileDataOn){
        	boolean isAllow = containsNetAllowOnce(topPackageName, 0);	
			if(isAllow){
				long currentTime = System.currentTimeMillis();
				long time = getNetAllowOnce(topPackageName, 0);
				if((currentTime-time)<(30*60*1000)){
					result = true;	
				}else{
					if ("com.talletia.mifavor.launcher".equals(mLastResumedPkg)) {
						removeNetAllowOnce(topPackageName, 0);
						PackageInfo pi = InstalledPackages.getPackageInfo(topPackageName);
						NetTrafficContoler.getInstance().allowAppInternetPermissonOnce(mContext, pi.applicationInfo.uid, true);
					}else{
						setNetAllowOnce(topPackageName, 0, System.currentTimeMillis());
						result = true;	
					}
				}
			}
        }
		Log.i("NetTrafficUtils", "isNetAllowOnceState___result=" + result);
        return result;     
	}
	
	/**
	 * Key format "once_" + packageName + type is shared by get/set/remove and parsed by the
	 * sweeps, so type must be a single digit.
	 */
	public static boolean containsNetAllowOnce(String packageName, int type) {
		SharedPreferences sp = SettingUtils
				.getSharedPreferences("ONCE_ALLOW_APP_NET_PERMISSION_PREFERENCE");
		String key = "once_"+packageName+type;
		Log.i("NetTrafficUtils", "containsNetAllowOnce____packageName=" + packageName + "___type=" + type + "___"+sp.contains(key));
		return sp.contains(key);
	}
	
	public static long getNetAllowOnce(String packageName, int type) {
		SharedPreferences sp = SettingUtils
				.getSharedPreferences("ONCE_ALLOW_APP_NET_PERMISSION_PREFERENCE");
		String key = "once_"+packageName+type;
		// Returns -1 when no entry exists.
		long time = sp.getLong(key, -1);
		Log.i("NetTrafficUtils", "getNetAllowOnce____packageName=" + packageName + "___type=" + type);
		return time;
	}
	
	public static synchronized void setNetAllowOnce(String packageName,int type,long time) {
		SharedPreferences sp = SettingUtils
				.getSharedPreferences("ONCE_ALLOW_APP_NET_PERMISSION_PREFERENCE");
		SharedPreferences.Editor editor = sp.edit();
		String key = "once_"+packageName+type;
		Log.i("NetTrafficUtils", "setNetAllowOnce____packageName=" + packageName + "___type=" + type+"___time="+time);
		editor.putLong(key, time);
		editor.commit();
	}
	
	public static synchronized void removeNetAllowOnce(String packageName,int type) {
		SharedPreferences sp = SettingUtils
				.getSharedPreferences("ONCE_ALLOW_APP_NET_PERMISSION_PREFERENCE");
		SharedPreferences.Editor editor = sp.edit();
		String key = "once_"+packageName+type;
		Log.i("NetTrafficUtils", "removeNetAllowOnce____packageName=" + packageName + "___type=" + type);
		editor.remove(key);
		editor.commit();
	}
	
	/**
	 * Removes every allow-once entry without calling the controller.
	 */
	public static synchronized void clearNetAllowOnce() {
		Log.i("NetTrafficUtils", "clearNetAllowOnce");
		SharedPreferences sp = SettingUtils
				.getSharedPreferences("ONCE_ALLOW_APP_NET_PERMISSION_PREFERENCE");
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.commit();
	}
	
	/**
	 * At startup, expired entries are removed without calling the controller. Live entries are
	 * passed to the controller with false, the opposite flag to the expiry sweeps.
	 */
	public static synchronized void initNetAllowOnce(){
		Log.i("NetTrafficUtils", "initNetAllowOnce");
		SharedPreferences sp = SettingUtils.getSharedPreferences("ONCE_ALLOW_APP_NET_PERMISSION_PREFERENCE");
		Map<String, ?> allValues = sp.getAll();
		if(allValues!=null&&allValues.size()>0){
			Set<String> keys = allValues.keySet();
			for (String key : keys) {
				String packageName = key.substring((key.indexOf("_")+1), (key.length()-1));
				int type = Integer.valueOf(""+key.charAt(key.length()-1));
				long currentTime = System.currentTimeMillis();
				// The cast requires every value in this preferences file to be a Long, as written
				// by setNetAllowOnce.
				long time = (long)allValues.get(key);
				if((currentTime-time)>(30*60*1000)){
					removeNetAllowOnce(packageName, type);
	    		}else{
	    			PackageInfo pi = InstalledPackages.getPackageInfo(packageName);
	    			if(type==1){
	    				NetTrafficContoler.getInstance().allowWifiInternetPermissonOnce(mContext, pi.applicationInfo.uid, false);
	    			}else{
	    				NetTrafficContoler.getInstance().allowAppInternetPermissonOnce(mContext, pi.applicationInfo.uid, false);
	    			}
	    		}
			}
	    }
	}
	
	/**
	 * Stored in the "settings" preferences file, which getSetting reads.
	 */
	public static void setSetting(String key, int value){
        SharedPreferences sp = SettingUtils.getSharedPreferences("settings");
        sp.edit().putInt(key, value).commit();
    }
	
	public static int getSetting(String key, int valueDefault){
        SharedPreferences sp = SettingUtils.getSharedPreferences("settings");
        return sp.getInt(key, valueDefault);
    }
	
	/**
	 * Only on the P845A02 project. BackgroundService starts only when the floater and traffic
	 * monitoring are both enabled.
	 */
	public static void initFloater() {
		if (PortFunction.isP845A02Project()){
			Context context = HeartyServiceApp.getDefault();
			NetTrafficSettingDatas netSettingDatas = NetTrafficSettingDatas.getInstance(context);
			Log.i("NetTrafficUtils", "initFloater____FloaterOpen="+netSettingDatas.getFloaterOpen()+"___TrafficMonitor="+netSettingDatas.getTrafficMonitor());
			if (netSettingDatas.getFloaterOpen() && netSettingDatas.getTrafficMonitor()) {
				Intent i = new Intent(HeartyServiceApp.getDefault(), BackgroundService.class);
				HeartyServiceApp.getDefault().startService(i);
			}
		}
	}
	
	/**
	 * Falls back to the SIM operator code when the correction engine has no current category-2
	 * item.
	 */
	public static CodeNameItem getCorrectionCarrier(int sim){
		TrafficCorrectionAPI mTC = EngineInterface.getInstance().getTrafficCorrection();
		CodeNameItem item = mTC.getCurCodeNameItem(sim, 2);
		if(item == null){
			item = getCarrier(sim);
		}
		return item;
	}
	
	/**
	 * Operator codes found in mSimType are mapped to "UNICOM" (1), "CMCC" (0) or "TELECOM" (2)
	 * before the category-2 lookup. Other codes are looked up as they are. An empty code gives
	 * null.
	 */
	public static CodeNameItem getCarrier(int sim){
		CodeNameItem item = null;
		String carrierCode = getCarrierCode(sim);
		Log.i("NetTrafficUtils", "getCarrier_____carrierCode="+carrierCode);
		if (!TextUtils.isEmpty(carrierCode)) {
            if (mSimType.get(carrierCode) != null) {
                if(mSimType.get(carrierCode) == 1){
                	carrierCode = "UNICOM";
                }else if(mSimType.get(carrierCode) == 0){
                	carrierCode = "CMCC";
                }else if(mSimType.get(carrierCode) == 2){
                	carrierCode = "TELECOM";
                }
            }
            TrafficCorrectionAPI mTC = EngineInterface.getInstance().getTrafficCorrection();
            item = mTC.checkItemCode(2, carrierCode, "");
        }
		return item;
	}
	
	public static CodeNameItem getCarrierByCode(String carrierCode){
		CodeNameItem item = null;
		Log.i("NetTrafficUtils", "getCarrierByCode_____carrierCode="+carrierCode);
		if (!TextUtils.isEmpty(carrierCode)) {
            TrafficCorrectionAPI mTC = EngineInterface.getInstance().getTrafficCorrection();
            item = mTC.checkItemCode(2, carrierCode, "");
        }
		return item;
	}
	
	public static String getCarrierNameByCode(String carrierCode){
		String result = "";
		CodeNameItem item = getCarrierByCode(carrierCode);
		if (item != null) {
			result = item.mName;
		}
		return result;
	}
	
	/**
	 * sim -1 reads the default TelephonyManager; any other value asks SimManager for that slot.
	 */
	public static String getCarrierCode(int sim){
		String carrierCode = "";
		if (sim == -1) {
			TelephonyManager telephonyManager = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			carrierCode = telephonyManager.getSimOperator();
		} else {
			SimManager simManager = SimManager.getInstance();
			carrierCode = simManager.getSimOperator(sim);
		}
		return carrierCode;
	}
	
	/**
	 * Codes present in mSimType take the code-lookup path. Otherwise the name comes from the
	 * subscription in slot sim, preferring SPN over PLMN. On failure the name stays empty; either
	 * way it is then localized.
	 */
	public static String getCarrierName(int sim) {
		String carrierName = "";
		String carrierCode = getCarrierCode(sim);
		if(mSimType.containsKey(carrierCode)){
			carrierName = getCarrierNameOld(sim);
		}
		else{
			SubscriptionManager sbmg = SubscriptionManager.from(mContext);
			if(sbmg == null){
				carrierName = getCarrierNameForLanguages(carrierName);
				return carrierName;
			}
			
			try{
				SubscriptionInfo info = sbmg .getActiveSubscriptionInfoForSimSlotIndex(sim);
				if(info != null){
					TelephonyManagerComp telephonyManager = (TelephonyManagerComp) ServiceMap.getService("phone");
					int subid = info.getSubscriptionId();
					String plmn = telephonyManager.getSimOperatorName(subid);
					String spn = telephonyManager.getSimOperatorNameForPhone(sim);	
					// prefer the service provider name, fall back to the operator name
					if(!TextUtils.isEmpty(spn)){
						carrierName = spn;
					}
					else{
						carrierName = plmn;
					}
					
					Log.i("NetTrafficUtils", "getCarrierName____spn="+spn+"___plmn="+plmn+"___carrierName="+carrierName);
				}
			}
			catch(Exception e){
				Log.i("NetTrafficUtils", "getCarrierName  failed:" +e.getMessage());
			}
			carrierName = getCarrierNameForLanguages(carrierName);
		}
		return carrierName;
	}
	
	public static String getCarrierNameOld(int sim){
		String carrierName = "";
		CodeNameItem item = getCarrier(sim);
		if(item != null){
			carrierName = item.mName;
		}
		carrierName = getCarrierNameForLanguages(carrierName);
		return carrierName;
	}
	
	/**
	 * Only the three untranslated names are replaced; any other name is returned unchanged.
	 */
	private static String getCarrierNameForLanguages(String carrierName){
		// compared case-insensitively against the untranslated names
		if(mContext.getString(R.string.china_mobile_no_translate).equalsIgnoreCase(carrierName)){
			carrierName = mContext.getString(R.string.china_mobile);
		}
		else if(mContext.getString(R.string.china_telecom_no_translate).equalsIgnoreCase(carrierName)){
			carrierName = mContext.getString(R.string.china_telecom);
		}
		else if(mContext.getString(R.string.china_unicom_no_translate).equalsIgnoreCase(carrierName)){
			carrierName = mContext.getString(R.string.china_unicom);
		}
		return carrierName;
	}
	
	public static CodeNameItem getBrand(int sim){
		TrafficCorrectionAPI mTC = EngineInterface.getInstance().getTrafficCorrection();
		return mTC.getCurCodeNameItem(sim, 3);
	}
	
	public static CodeNameItem getProvince(int sim){
		TrafficCorrectionAPI mTC = EngineInterface.getInstance().getTrafficCorrection();
		return mTC.getCurCodeNameItem(sim, 0);
	}

	/**
	 * The city is queried only when a province exists; otherwise null.
	 */
	public static CodeNameItem getCity(int sim){
		CodeNameItem item = getProvince(sim);
		TrafficCorrectionAPI mTC = EngineInterface.getInstance().getTrafficCorrection();
		CodeNameItem city = null;
		if(item != null){
			city = mTC.getCurCodeNameItem(sim, 1);
		}
		return city;
	}
	
	/**
	 * Sums rx+tx bytes over entries whose uid has ignore flag 1. Packages that are not installed
	 * are skipped. Null stats give 0.
	 */
	public long getIgnoreDataAppsTrafficStats(int mCurrentSim, long startTimeStamp, long endTimeStamp) {
		List<IgnoreDataUsageItem> datas = IgnoreDataUsageUtil.getInstance().getIgnoreDataUsageApps(mCurrentSim);
		Map<Integer, Integer> mUidIgnoreFlag = new HashMap<Integer, Integer>();
		for (IgnoreDataUsageItem item : datas) {
		    PackageInfo pak = InstalledPackages.getPackageInfo(item.mPackageName);
		    if (pak != null) {
                mUidIgnoreFlag.put(pak.applicationInfo.uid, item.mIgnore);
		    }
		}
		NetworkStats summaryStats = null;
		long rxBytes = 0;
		long txBytes = 0;
		long totalBytes = 0;
		summaryStats = mUtils.getAppNetworkStats(mCurrentSim, 0, startTimeStamp, endTimeStamp);
		if (summaryStats != null) {
			NetworkStats.Entry entry = null;
			int size = summaryStats.size();
			for (int i = 0; i < size; i++) {
				entry = summaryStats.getValues(i, entry);
				int uid = entry.uid;
				if (mUidIgnoreFlag.get(uid) != null
						&& mUidIgnoreFlag.get(uid) == 1) {
					rxBytes = rxBytes + entry.rxBytes;
					txBytes = txBytes + entry.txBytes;
				}
			}
			totalBytes = rxBytes + txBytes;
		}
		return totalBytes;
	}
	
	/**
	 * type 1 switches wifi, anything else mobile. Any exception, including a package that is not
	 * installed, is logged and nothing is switched.
	 */
	public static void switchInternetPermisson(Context context, String packageName, int type){
        try {
        	PackageInfo pi = InstalledPackages.getPackageInfo(packageName);
        	boolean data_saver_enable = NetManagermentUtils.getInstance(context).getAppRestrictBackground(pi.applicationInfo.uid);
	    	int wifiBlackListFlag = NetManagermentUtils.getInstance(context).getWifiCheckedInt(pi.packageName,1);
	    	int mobileBlackListFlag = PermissionSettingUtils.getInstance().getAppCategoryPermissionType(24, pi.packageName);
            NetTrafficControlItem ap = new NetTrafficControlItem(context, pi, mobileBlackListFlag, wifiBlackListFlag, data_saver_enable);
			
            if(type==1){
            	NetTrafficContoler.getInstance().switchWifiInternetPermisson(context, ap, true);
			}else{
				NetTrafficContoler.getInstance().switchAppInternetPermisson(context, ap, true);
			}
            
        } catch (Exception e) {
            Log.i("NetTrafficUtils", "ok clicked failed:" + e.toString());
        }
	}
	
	/**
	 * Compares minutes since midnight, bounds inclusive, and falls back to 23:00–07:00 if either
	 * stored time fails to parse. A window that wraps midnight, e.g. 1380 to 420, matches 00:30
	 * (30) because 30 <= 420.
	 */
	public static boolean isInOffPeekTime(int simid) {
		boolean result = false;
		int offpeekBeginTime = 23*60;		//23:00
		int offpeekEndTime = 7*60;			//7:00
		SimpleDateFormat d = new SimpleDateFormat("hh:mm");
		try {
			Date s = d.parse(NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault()).getOffPeekDataStart(simid));
			int startHour = s.getHours();
			int startMinute = s.getMinutes();
			
			Date e = d.parse(NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault()).getOffPeekDataEnd(simid));
			int endHour = e.getHours();
			int endMinute = e.getMinutes();
			offpeekBeginTime = startHour*60 + startMinute;
			offpeekEndTime = endHour*60 + endMinute;
		}
		catch (Exception e) {
			Log.i("NetTrafficUtils", e.getMessage());
		}
					
		Calendar c = Calendar.getInstance();
		int nowHour = c.get(Calendar.HOUR_OF_DAY);
		int nowMinute =  c.get(Calendar.MINUTE);
		int currentTime = nowHour*60 + nowMinute;
		// the off-peak window may wrap around midnight
		if(offpeekBeginTime > offpeekEndTime ){
			if(currentTime>=offpeekBeginTime || currentTime<=offpeekEndTime){
				result = true;
			}
			else{
				result =  false;
			}
		}
		else{
			if(offpeekBeginTime<=currentTime && currentTime<=offpeekEndTime){
				result = true;
			}
			else{
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Runs on a new thread. Values are stored as "true"/"false" strings under the same keys that
	 * restoreSettings reads back.
	 */
	public void backupSettings() {
		Log.i("NetTrafficUtils", "backupSettings");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i("NetTrafficUtils", "backupSettings___run");
				
				NetTrafficSettingDatas netSettingDatas = NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault());
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("TRAFFIC_MONITOR", ""+netSettingDatas.getTrafficMonitor());
				map.put("TRAFFIC_NOTIFICATION", ""+netSettingDatas.getTrafficNotification());
				map.put("SCREENLOCK_MONITOR", ""+netSettingDatas.getScreenLockMonitor());
				map.put("FLOATER_OPEN", ""+netSettingDatas.getFloaterOpen());
				map.put("FLOATER_FIX", ""+netSettingDatas.getFloaterFix());
				
				File mDescFile = new File(RestoreDataModel.getInstance().getBackupDir(),
						"net_traffic_settings.xml");
				RestoreDataModel.getInstance().backupData(mDescFile, map);
			}
		}).start();
	}
	/**
	 * Runs on a new thread. A key absent from the file reads as null, and Boolean.valueOf(null) is
	 * false, so that setting is restored as off.
	 */
	public void restoreSettings() {
		Log.i("NetTrafficUtils", "restoreSettings");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i("NetTrafficUtils", "reStoreSettings___run");
                // Set for the duration of the restore. It is cleared after the catch, so an
                // exception does not leave it set.
                mIsRestoreSettings = true;
				File mDescFile = new File(RestoreDataModel.getInstance().getRestoreDir(), "net_traffic_settings.xml");
                List<String> keyList = generateSettingsKeyList();
                try {
                	HashMap<String, String> map = RestoreDataModel.getInstance().readXmlAttr(mDescFile, keyList);
                	if (map != null) {
                		NetTrafficSettingDatas netSettingDatas = NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault());
						netSettingDatas.setTrafficMonitor(Boolean.valueOf(map.get("TRAFFIC_MONITOR")));
						
						restoreTrafficNotification(map, netSettingDatas);
						
						netSettingDatas.setScreenLockMonitor(Boolean.valueOf(map.get("SCREENLOCK_MONITOR")));
						netSettingDatas.setFloaterOpen(Boolean.valueOf(map.get("FLOATER_OPEN")));
						netSettingDatas.setFloaterFix(Boolean.valueOf(map.get("FLOATER_FIX")));
					}
                }
                catch (Exception e) {
                	Log.i("NetTrafficUtils", "restoreSettings failed: "+e.getMessage());
                }
                mIsRestoreSettings = false;
			}
		}).start();
	}

}
