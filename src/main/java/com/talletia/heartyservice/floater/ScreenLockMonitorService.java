/*
 * Runs as a started background service that tracks mobile-data use while the screen is off and
 * warns about traffic through notifications. At screen-off it snapshots each internet-capable
 * app's cumulative traffic into offScreenTimeMap. At screen-on, if the lock lasted longer than the
 * time threshold and the device is not on Wi-Fi, it diffs current totals against that snapshot,
 * stores the apps and their sum in usedList and allScreenLockData, and posts a notification that
 * opens ScreenLockMonitor with both timestamps. On set hours and days the minute tick compares
 * recent and month-to-date usage with the monthly threshold. Broadcasts arrive on the main thread,
 * and the handler moves screen work onto new threads that lock on the service instance.
 */
package com.talletia.heartyservice.floater;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.NetworkStats;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.AutoRunUtil;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.indicator.HSNotificationManager;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.mainui.shortcutpanel.LogUtil;
import com.talletia.heartyservice.msim.SimManager;
import com.talletia.heartyservice.net.NetTrafficSettingDatas;
import com.talletia.heartyservice.net.NetTrafficUtils;
import com.talletia.heartyservice.privacy.AppLockItem;
import com.talletia.heartyservice.screenonmanager.AppsLimitSQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeMap;

public class ScreenLockMonitorService extends Service {
    private static final String TAG = "SCREENLOCKMONITOR";
    public static final String ON_SCREEN_TIME = "ON_SCREEN_TIME";
    public static final String OFF_SCREEN_TIME = "OFF_SCREEN_TIME";
    private long allScreenLockData = 0; // 锁屏后全部的app流量使用
    private static final int SCREEN_OFF = 0;
    private static final int SCREEN_ON = 1;
    /**
     * Lock periods must exceed 300000 ms to be measured; because the off time is shifted 5 s
     * later, a screen-on 305 s after screen-off gives exactly 300000 and is not reported.
     */
    private static final int SCREEN_LOCK_TRAFFIC_TIME_THRESHOLD = (5 * 60 * 1000);
    private static long ALL_SCREEN_LOCK_DATA_THRESHOLD = 0 * 1024;// 当锁屏所有应用的流量超过这个值的时候,弹出通知栏,这里设置0B
    private static long APP_SCREEN_LOCK_DATA_THRESHOLD = 800;// 某个应用的流量超过这个值的时候,在详细界面显示这个应用的流量使用
    private static final String[] BUILT_IN_PACKAGE = {"com.talletia.aliveupdate",
            "com.justsy.mdm"};
	/**
	 * Maps package name to cumulative bytes at screen-off; only packages with a positive total get
	 * an entry, and only those can count as used at screen-on.
	 */
	Map<String, Long> offScreenTimeMap = new TreeMap<String, Long>();
	public static long offScreenTime = -1;  // 记录熄屏或锁屏时刻
	public static long onScreenTime = -1;   // 记录亮屏时刻
    /**
     * Replaced as a whole by getScreenLockDataMonitor only when a measurement finds data, in
     * installed-package order.
     */
    static List<AppUsedData> usedList = new LinkedList<AppUsedData>();
    private NetTrafficUtils mNetUtils = null;
    /**
     * Stays -1 on a single-SIM device, because initMSimState sets it only in the multi-SIM case.
     */
    private int mCurrentSim = -1;
    private SimManager mSimManager;
    private boolean mAllSimReady = false;
    private int lastDay = -1;
    private int currentDay = -1;
    private NetTrafficSettingDatas netSettingDatas;
    
	/**
	 * Created on the thread that builds the service, so messages are handled there; each message
	 * starts its own worker thread so package and stats queries stay off this thread.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SCREEN_OFF:
				new Thread()
				{
					@Override
					public void run() {
						// Locking on the service keeps a screen-off snapshot and a screen-on
						// measurement from running over the shared fields at the same time.
						synchronized (ScreenLockMonitorService.this) {
			                ScreenLockMonitorService.offScreenTime = System.currentTimeMillis(); // 记录熄屏或锁屏时刻
			                // The recorded off time sits 5 s after the real screen-off; it ends
			                // the baseline stats window and is shown as the start time in the
			                // notification.
			                offScreenTime +=5000;
			                // Until the next screen-on, the off and on times describe an empty
			                // interval.
			                onScreenTime = offScreenTime;
			                getOffScreenTimeStamp();
			                // Cleared so a screen-on that finds nothing to report leaves the total
			                // at 0 and sends no notification.
			                allScreenLockData = 0;
						}
					}
				}.start();
    
                break;
			case SCREEN_ON:
				new Thread(){

					@Override
					public void run() {
						synchronized (ScreenLockMonitorService.this) {
			        	onScreenTime = System.currentTimeMillis();  // 记录亮屏时刻
			        	// Calendar.DATE is the day of the month, so a rollover such as 31 to 1 is
			        	// detected only as a change of that number.
			        	int currentDay = Calendar.getInstance().get(Calendar.DATE);

						int lastDay = SettingUtils.getIntSetting(getApplicationContext(), "lastDay", 0);
						Log.i(TAG, "Robin Screen ON cur = " + currentDay + ", last = " + lastDay);
						// A stored 0 means no day was saved yet, which is handled below by just
						// saving today without resetting anything.
						if (currentDay != lastDay && lastDay != 0) {
							AppsLimitSQLiteOpenHelper appLimitOpenHelper = AppsLimitSQLiteOpenHelper.getInstance();
							appLimitOpenHelper.updateAllLimitedAppsStatus();

							AutoRunUtil.updateHsAppLockByFramework(HeartyServiceApp.getContext(), true);
							Log.i(TAG, "Robin Screen ON invoke update status");
							SettingUtils.putIntSetting(getApplicationContext(), "lastDay", currentDay);
						}
						if (lastDay == 0) {
							SettingUtils.putIntSetting(getApplicationContext(), "lastDay", currentDay);
						}
						
			        	// offScreenTime > 0 skips measurement when no screen-off has been seen
			        	// since the process started and the field is still -1.
			        	if ((offScreenTime > 0) && (((onScreenTime - offScreenTime) > SCREEN_LOCK_TRAFFIC_TIME_THRESHOLD))) {
			                Log.i(TAG,"SCREEN_ON_____time>30min");
	                		// On Wi-Fi nothing is measured, only logged, so usedList and the total
	                		// keep their earlier state.
	                		if (StandardInterfaceUtils
	                				.isWifi())
	                { // Wifi连接
			                    Log.i(TAG,"StandardInterfaceUtils isWifi");
	                }
	                else
	                {
				                    getScreenLockDataMonitor();
				                    Log.i(TAG,"SCREEN_ON_____data enabled_____allScreenLockData="
				                        + allScreenLockData);
				                    // allScreenLockData was zeroed at screen-off and only set when
				                    // both conditions hold, so this repeats the same test before
				                    // notifying.
				                    if ((allScreenLockData > ALL_SCREEN_LOCK_DATA_THRESHOLD)
				                            && (usedList.size() > 0)) {
				                        notifyMe();
				                    }
			                }
			        	}
						}
					}
					
				}.start();
                break;
			}
        }
    };
    
       private BroadcastReceiver mLockUnlockReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
            	// Every broadcast, including the minute tick, is ignored while the traffic monitor
            	// setting is off.
            	NetTrafficSettingDatas settingDatas = NetTrafficSettingDatas.getInstance(ctx);
        		if(!settingDatas.getTrafficMonitor())
        			return;
                String action = intent.getAction();
                Log.i(TAG,"action =" + action);
                if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                	long startTime = LogUtil.startTimeTrace();
        			// A zero delay just queues the message on the handler, so the receiver returns
        			// at once.
        			mHandler.sendMessageDelayed(mHandler.obtainMessage(SCREEN_OFF), 0);
        			LogUtil.endTimeTrace(TAG, "SCREENLOCKMONITOR ACTION_SCREEN_OFF ", startTime);
                }
                else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                	long startTime = LogUtil.startTimeTrace();
                	mHandler.sendMessageDelayed(mHandler.obtainMessage(SCREEN_ON), 0);
                	LogUtil.endTimeTrace(TAG, "SCREENLOCKMONITOR ACTION_SCREEN_ON ", startTime);
                }
                else{
                	// The only other action in the filter is ACTION_TIME_TICK, sent once a minute.
                	Calendar cal = Calendar.getInstance();
                	int day = cal.get(Calendar.DAY_OF_MONTH);
                	int hour = cal.get(Calendar.HOUR_OF_DAY);
                	// Minute 0 limits the checks below to at most one run per hour.
                	if(cal.get(Calendar.MINUTE) == 0){
						switch (hour) {
                		case 10: case 14: case 18: case 22:
                			long amountSize = mNetUtils.getTrafficMonthThreshold(mCurrentSim);
                			int sum = mNetUtils.getDaysOfTheMonth(new Date());
                			long historySize = getHistoryTrafficBytes(ctx);
                			// History bytes are cut to whole MiB by integer division and compared
                			// with the daily share; with a threshold of 3000 over a 30-day month
                			// the share is 100, so 150 MiB in the last four hours triggers a
                			// warning.
                			if(historySize/(1024*1024)>amountSize/sum){
                				HSNotificationManager.getInstance().sendNotification(
                						HSNotificationManager.TYPE_NET_TRAFFIC_EXCESS, 
                						ctx.getResources().getString(R.string.flow_history_traffic_exceed,
                								mNetUtils.getTrafficDisplayString(
                										mNetUtils.convertBytes(historySize, NetTrafficUtils.CONVERT_TYPE_M))), null);
                			}
                			break;

                		default:
                			break;
                		}
                		// On days 8, 15 and 22 at 10:00 the month-to-date pace is checked against
                		// the daily share.
                		switch (day) {
                		case 8: case 15: case 22:
                			if(hour == 10){
                				long monthThreshold = mNetUtils.getTrafficMonthThreshold(mCurrentSim);
                				int sum = mNetUtils.getDaysOfTheMonth(new Date());
                				double trafficMonthUsed = mNetUtils.getTrafficMonthUsed(mCurrentSim);
                				// No pace warning is sent once the monthly threshold has been
                				// reached.
                				if(trafficMonthUsed<monthThreshold){
                					// Usage is averaged over the completed days (day - 1); for
                					// example 840 used by day 8 gives 840/7 = 120, above 3000/30 =
                					// 100, so the warning is sent.
                					if(trafficMonthUsed/(day-1)>monthThreshold/sum){
                						// The remaining allowance is divided over sum-day+1 days,
                						// for example (3000-840)/23 on day 8 of a 30-day month.
                						Double lave = mNetUtils.getDivisionValue(monthThreshold-trafficMonthUsed, sum-day+1);
                						HSNotificationManager.getInstance().sendNotification(
                								HSNotificationManager.TYPE_NET_TRAFFIC_EXCESS, 
                								ctx.getResources().getString(R.string.flow_traffic_is_growing_faster,
                										lave), null);
                					}
                				}
                			}
                			break;
                		default:
                			break;
                		}
                	}
                }
            }
        };
    
    /**
     * Keeps alist sorted ascending by usedData; an item equal to existing ones goes before them,
     * and an empty list or a largest value ends up appended.
     */
    static void insert(List<AppUsedData> alist, AppUsedData a) {
        ListIterator<AppUsedData> it = alist.listIterator();
        while (it.hasNext()) {
            AppUsedData p = it.next();
            if (a.usedData <= p.usedData) {
                it.previous(); // 插入到第一个不小于它的元素之前, 保持从小到大
                it.add(a);
                return;
            }
        }
        alist.add(a);
    }

	
    /**
     * Only an app whose LOCKED_APP value is not 1 is taken off the framework's locked-package
     * list, and the app-lock state is refreshed only when that removal reports success.
     */
    private void removeFromLockedPackage(String pkg){
    	AppsLimitSQLiteOpenHelper appLimitOpenHelper = AppsLimitSQLiteOpenHelper.getInstance();
		ContentValues aLimitApp = appLimitOpenHelper.getLimitedAppInfo(pkg);
		Log.i(TAG, "Robin limitInfo = " + aLimitApp + ", pkg = " + pkg);
		int isLocked = aLimitApp.getAsInteger(AppsLimitSQLiteOpenHelper.LOCKED_APP);
		Log.i(TAG, "Robin dialog isLocked = " + isLocked);
		if (isLocked != 1) {

			boolean rem = StandardInterfaceUtils
					.removeLockedPackage(pkg);
			Log.i(TAG, "Robin removeFromLockedPackage success 000 pkg = "
					+ pkg);
			if (rem == true) {
				AppLockItem item = new AppLockItem("", pkg, null);
				AutoRunUtil.updateHsAppLockByFramework(HeartyServiceApp.getContext(), true);
				Log.i(TAG, "Robin removeFromLockedPackage success pkg = "
						+ pkg);
			}

		}
    
    }

    /**
     * Builds a size label for allScreenLockData and a title from the off and on times, then posts
     * the screen-lock notification.
     */
    public void notifyMe() {
        Log.i(TAG,"notifyMe___allScreenLockData=" + allScreenLockData);
        String valueAll = "";
        if (allScreenLockData < 1024) {
             valueAll = allScreenLockData + "B";
        } else if (allScreenLockData < 1024 * 1024) {
            // One decimal is kept by rounding tenths; 1536 bytes gives 1536/1024 = 1.5, times 10 =
            // 15, rounded 15, divided by 10.0 = "1.5KB".
            valueAll = Math.round(allScreenLockData / 1024f * 10) / 10.0 + "KB";
        } else {
            valueAll = Math.round(allScreenLockData / (1024f * 1024) * 10) / 10.0
                    + "MB";
        }
        Intent mIntent = new Intent(this, ScreenLockMonitor.class);
        mIntent.putExtra(OFF_SCREEN_TIME,offScreenTime);
        mIntent.putExtra(ON_SCREEN_TIME,onScreenTime);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent, replacing its
		// extras with the latest off and on times.
		PendingIntent	pendingIntent = PendingIntent.getActivity(this, 0, mIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Produces a title such as "9:05~14:30" followed by the title string.
		String mShowTitle = refFormatNowDate(offScreenTime) + "~"
				+ refFormatNowDate(onScreenTime) + getApplicationContext().getString(R.string.screenlock_monitor_title);
        
        // NoSuchMethodError from sendNotification is caught and only logged, so the worker thread
        // keeps running.
        try {
			HSNotificationManager.getInstance().sendNotification(
					HSNotificationManager.TYPE_NET_TRAFFIC_SCREEN_LOCK,
					mShowTitle, getApplicationContext().getString(
							R.string.screenlock_monitor_context, valueAll),
					pendingIntent);
		} catch (NoSuchMethodError e) {
			Log.i(TAG,e.getMessage());
		}
    }
    
	// 显示亮屏或者熄屏时间
	public String refFormatNowDate(long ss) {
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(ss);
		int mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
		int mMinutes = mCalendar.get(Calendar.MINUTE);
		String retStrFormatNowDate;
		// Only minutes are zero-padded; the hour keeps one digit before 10, as in 9:05.
		if (mMinutes < 10)
			retStrFormatNowDate = mHour + ":" + "0" + mMinutes;
		else
			retStrFormatNowDate = mHour + ":" + mMinutes;
		return retStrFormatNowDate;
	}


    /**
     * Queries per-app stats from offScreenTime - elapsedRealtime, roughly the boot time, up to the
     * off time, so each value is the app's cumulative traffic since boot.
     */
    private void getOffScreenTimeStamp() {

		final NetworkStats appNetworkStats = NetTrafficUtils.getInstance(ScreenLockMonitorService.this).
				getAppNetworkStats(mCurrentSim, 0, offScreenTime - SystemClock.elapsedRealtime(), offScreenTime);
		final List<PackageInfo> packinfos =
			   getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS | PackageManager.GET_UNINSTALLED_PACKAGES);


			for (PackageInfo info : packinfos) {
				String[] premissions = info.requestedPermissions;
				if (premissions != null && premissions.length > 0) {
					for (String premission : premissions) {
						// Only packages that request the INTERNET permission are measured.
						if ("android.permission.INTERNET".equals(premission)) {
							long value = getTrafficStats(info, appNetworkStats);
							if (value > 0) {
								try{ 
									offScreenTimeMap.put(info.packageName, Long.valueOf(value));
								}catch(NullPointerException e){
							    	
							    }
							}
						}
					}
				}
			}
		
		
	}

    
    /**
     * Uses the same since-boot window, ending at the screen-on time, and subtracts each app's
     * screen-off baseline to get the traffic used while locked.
     */
    private void getScreenLockDataMonitor() {
    	Log.i(TAG,"getScreenLockDataMonitor");
        AppUsedData mAppUsedData;
        List<AppUsedData> mList = new LinkedList<AppUsedData>();

        long tmpAllScreenLockData = 0;
		final NetworkStats appNetworkStats = NetTrafficUtils.getInstance(ScreenLockMonitorService.this).
				getAppNetworkStats(mCurrentSim, 0, onScreenTime - SystemClock.elapsedRealtime(), onScreenTime);
		final List<PackageInfo> packinfos = getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS | PackageManager.GET_UNINSTALLED_PACKAGES);
		boolean isExistAndroidSys = false;
		for (PackageInfo info : packinfos) {
			String[] premissions = info.requestedPermissions;
			// Packages sharing uid 1000 would each report the same uid total, so only the first
			// one seen is processed; the flag is set even if that package then fails the filters
			// below.
			if ((info.applicationInfo != null) && (info.applicationInfo.uid == 1000)) {
				if (isExistAndroidSys) {
					continue;
				}
				isExistAndroidSys = true;
			}
			// Two hard-coded package names, this app itself and those matched by
			// StringUtils.stringEquals against BUILT_IN_PACKAGE are skipped.
			if (premissions != null && premissions.length > 0
					&& !info.packageName.equals("com.tencent.android.qqplaza4zte")
					&& !info.packageName.equals("com.talletia.heartyservice")) {
				for (String premission : premissions) {
					if ("android.permission.INTERNET".equals(premission) 
							&& info.applicationInfo != null
							&& !StringUtils.stringEquals(info.packageName, BUILT_IN_PACKAGE)) {
						long value = getTrafficStats(info, appNetworkStats);
						// Apps with no baseline are ignored; for example a baseline of 10000 and a
						// current 11500 give a diff of 1500, above 800, so the app is counted.
						if(value>0 && offScreenTimeMap.containsKey(info.packageName)){
							Long offValue = offScreenTimeMap.get(info.packageName);
							long diff = value -offValue;
							if(diff>APP_SCREEN_LOCK_DATA_THRESHOLD){
								Log.i(TAG,"info.packageName, diff=" + diff);
				                mAppUsedData = new AppUsedData(diff, info);  
				                tmpAllScreenLockData += diff;
								mList.add(mAppUsedData);
							}
						}						
				}
				}

			}
		}

		Log.i(TAG, "tmpAllScreenLockData =============" + tmpAllScreenLockData);
		Log.i(TAG, " tempList.size() ===============" + mList.size());

        // 如果整个锁屏时间的总流量大于设置的threshold并且使用流量大于threshold的app数量大于0的话
        // 就更新锁屏流量数据
        if ((tmpAllScreenLockData > ALL_SCREEN_LOCK_DATA_THRESHOLD)
                && (mList.size() > 0)) {
            // The shared total and list change only together here, so they keep describing the
            // same measurement.
            allScreenLockData = tmpAllScreenLockData;
            usedList.clear();
            usedList.addAll(mList);
        }

		Log.i(TAG, "allScreenLockData =============" + allScreenLockData);
		Log.i(TAG, " usedList.size() ===============" + usedList.size());

    }
    /**
     * Formatting errors are printed and an empty string is returned.
     */
    public String longToString(long currentTime, String formatType) {
        SimpleDateFormat formatter = new SimpleDateFormat(formatType);
        String data1StrOld = "";
        try {
        	Date date = new Date();
            date.setTime(currentTime);
            data1StrOld = formatter.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data1StrOld;
    }

    /**
     * Sums received and sent bytes over every entry whose uid matches the package's uid; a null
     * stats object gives 0.
     */
    public long getTrafficStats(PackageInfo info, NetworkStats stats) {
		long rxData = 0;
		long txData = 0;
		long totalData = 0;
		NetworkStats.Entry entry = null;
		if(stats == null){
			Log.i(TAG,"getTrafficStats stats == null return");
			return totalData;
		}
		int size = stats.size();

		for (int i = 0; i < size; i++) {
			// Passing the previous entry lets getValues fill and return the same object instead of
			// creating one each time.
			entry = stats.getValues(i, entry);
			int uid = entry.uid;
			if (uid == info.applicationInfo.uid) {
				rxData += entry.rxBytes;
				txData += entry.txBytes;
			}
		}

		totalData = rxData + txData;

		if ((info != null) && (info.applicationInfo != null)) {
			Log.i(TAG, "getTrafficStats____packageName=" + info.packageName
					+ "___uid=" + info.applicationInfo.uid + "____totalBytes="
					+ totalData);
		}

		return totalData;
	} 

    /**
     * Covers the four hours up to now.
     */
    private long getHistoryTrafficBytes(Context context) {
    	Calendar c = Calendar.getInstance();
    	final long end = c.getTimeInMillis();
		int hours = c.get(Calendar.HOUR_OF_DAY);
		// Calendar is lenient by default, so at 02:00 the value -2 would roll back to 22:00 of the
		// previous day; the tick only calls this at 10, 14, 18 and 22.
		c.set(Calendar.HOUR_OF_DAY, hours-4);
    	final long start = c.getTimeInMillis();
		return mNetUtils.getHistoryForNetwork(0, 0, start, end);
	}

	@Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG,"onCreate");
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_TIME_TICK);
        // Screen on/off and time-tick broadcasts are received through this registration made at
        // runtime, and it must be matched by the unregister in onDestroy.
        this.registerReceiver(mLockUnlockReceiver, filter);
        netSettingDatas = NetTrafficSettingDatas.getInstance(this);
        mNetUtils = NetTrafficUtils.getInstance(this);
        initMSimState();
        
    }

    /**
     * Returning null means clients cannot bind; the service only runs when started.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDestroy() {
        Log.i(TAG,"onDestroy");
        this.unregisterReceiver(mLockUnlockReceiver);
        super.onDestroy();
    }

    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

    }
    
	private void initMSimState() {
		mSimManager = SimManager.getInstance();
		// On a multi-SIM device SIM 0 is used when all SIMs are ready, otherwise the first ready
		// SIM.
		if (mSimManager.isMultiSim()) {
			mAllSimReady = mSimManager.isAllSimReady();
			if (mAllSimReady) {
				mCurrentSim = 0;
			} else {
				mCurrentSim = mSimManager.getFirstReadyId();
			}
		}
	}
  

}
