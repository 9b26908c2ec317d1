/*
 * Connects the app to a smart power feature of the system PowerManager, reached by reflection
 * through method names. It reads the feature's on/off state and a savings percentage, and records
 * apps the service reports as abnormal. All state is static: getDataFromService(INFO) refreshes
 * sState and sSavingPercent, and an INFO reply that changes sState calls updateData. updateData
 * registers a receiver for ALARM_EVENT while the feature is on and removes it otherwise.
 * Registration and each broadcast fetch abnormal events, which are merged per package into the
 * abnormal_event SQLite table that getAbnormalPkg reads back for the last week.
 */
package com.talletia.heartyservice.power;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.common.utils.LoadMethodEx;
import com.talletia.heartyservice.common.utils.PackageManagerCache;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmartPowerManager {
	private final static String TAG = "SmartBatteryManager";
	
	/**
	 * Event numbers passed to getAbnormalPowerEvents and compared with each reply bundle's
	 * EventNo.
	 */
	private static final int INFO = 0;
	private static final int ABNORMAL_EVENT = 1;
	/**
	 * Bit flags stored in the reason column, separate from the event numbers even where both use
	 * the value 1.
	 */
	private static final int FAILED_TO_SLEEP = 1;
	private static final int WIFI_AWAKE = 1<<1;
	private static final int BLUETOOTH_AWAKE = 1<<2;
	private static final int TIMER_AWAKE = 1<<3;
	/**
	 * 7 × 86400000 = 604800000 ms, still within int range before it is widened to long.
	 */
	private final static long VALID_PERIOD = 24*60*60*1000*7;	// one week
	private static final String ALARM_EVENT = "com.talletia.SmartPowerManagerAlarmEvent";
	
	/**
	 * -1 until probed; then 1 if PowerManager has getAbnormalPowerEvents(int), else 0, in which
	 * case isEnable returns false and setEnable does nothing.
	 */
	private static int sSmartBatteryManagerVersion = -1;

	private static BroadcastReceiver sReceiver = null;
	private static int sSavingPercent = 0;
	/**
	 * -2 means never asked and -1 means asked without a usable answer; otherwise it holds the last
	 * state reported, and only 1 counts as enabled.
	 */
	private static int sState = -2;
	/**
	 * elapsedRealtime of the last INFO reply, or -1 before any; it drives the one-minute refresh
	 * in getSavingPercent.
	 */
	private static long sLastGetInfoTime = -1;
    public static int getSmartBatteryManagerVersion() {
        if (sSmartBatteryManagerVersion == -1) {
            Class[] parameterTypes = { int.class };
            if (LoadMethodEx.is_class_method_exit(PowerManager.class,"getAbnormalPowerEvents",parameterTypes)) {
                sSmartBatteryManagerVersion = 1;
            } else {
                sSmartBatteryManagerVersion = 0;
            }
        }

        return sSmartBatteryManagerVersion;
    }
    
    public static boolean isEnable() {
    	if (getSmartBatteryManagerVersion() > 0) {
    		// The first call asks the service once; setting -1 first means a service that never
    		// answers is not asked again on every call.
    		if (sState == -2) {
    			sState = -1;
    			getDataFromService(INFO);
    		}
    		if (sState == 1) {
    			return true;
    		}
    	}
    	return false;
    }
    
    public static void setEnable(boolean flag) {
    	if (getSmartBatteryManagerVersion() > 0) {
    		PowerManager pm = (PowerManager) HeartyServiceApp.getDefault().getSystemService(Context.POWER_SERVICE);
    		Bundle bundle = new Bundle();
    		bundle.putInt("SmartPowerState", (flag?1:0));
    		// The state is re-read afterwards so sState, and through updateData the receiver,
    		// follow what the service reports.
    		LoadMethodEx.invokeTargetMethod(pm, "setSmartPowerManager", new Object[] { bundle });
    		
    		getDataFromService(INFO);
    	}
    }
    
    public static void updateData() {
    	Context context = HeartyServiceApp.getDefault();
    	if (isEnable()) {
    		// Registers only once, and fetches events at registration as well as on each later
    		// broadcast.
    		if (sReceiver == null) {
    			sReceiver = new BroadcastReceiver() {

					@Override
					public void onReceive(Context context, Intent intent) {
						if (intent == null) {
							Log.i(TAG, "onReceive: intent == null");
							return;
						}
						
						String action = intent.getAction();
						Log.i(TAG, "onReceive: action:" + action);
						
						if (ALARM_EVENT.equals(action)) {
							getDataFromService(ABNORMAL_EVENT);
						}
					}
    				
    			};
    			IntentFilter filter = new IntentFilter(ALARM_EVENT);
    			context.registerReceiver(sReceiver, filter);
    			
    			getDataFromService(ABNORMAL_EVENT);
    		}
    	} else {
    		unregisterReceiver();
    	}
    }
    
    public static void unregisterReceiver() {
    	if (sReceiver != null) {
    		HeartyServiceApp.getDefault().unregisterReceiver(sReceiver);
    		sReceiver = null;
    	}
    }
    
    /**
     * The reply is treated as a list of bundles; a null reply changes nothing, and any cast or
     * read failure is only logged.
     */
    private static void getDataFromService(int type) {
    	PowerManager pm = (PowerManager) HeartyServiceApp.getDefault().getSystemService(Context.POWER_SERVICE);
		Object obj = LoadMethodEx.invokeTargetMethod(pm, "getAbnormalPowerEvents", new Object[] { type });
		Log.i(TAG, "getDataFromService type:" + type + ",ret:" + obj);
		boolean needUpdate = false;
		if (obj != null) {
			try {
				List<Bundle> list = (List<Bundle>) obj;
				long curTime = System.currentTimeMillis();
				for (Bundle b : list) {
					if (b == null) {
						continue;
					}
					
					int eventNo = b.getInt("EventNo", -1);
					switch (eventNo) {
						case INFO : {
							sLastGetInfoTime = SystemClock.elapsedRealtime();
							int state = b.getInt("SmartPowerState", -1);
							// -2 is never adopted, so a reply cannot put the state back to never
							// asked.
							if (state != -2 && state != sState) {
								sState = state;
								needUpdate = true;
							}
							// Example: LCD 30, CPU 15 and Wireless missing (-1) give (30 + 15 + 0)
							// / 3 = 15, since an out-of-range value still counts in the divisor.
							// The result is clamped to 1..20, so 90, 90, 90 gives 20.
							int percent = 0;
							int value = 0;
							value = b.getInt("LCD", -1);
							if (value >= 0 && value <= 100) {
								percent += value;
							}
							value = b.getInt("CPU", -1);
							if (value >= 0 && value <= 100) {
								percent += value;
							}
							value = b.getInt("Wireless", -1);
							if (value >= 0 && value <= 100) {
								percent += value;
							}
							percent = percent / 3;
							if (percent < 1) {
								percent = 1;
							} else if (percent > 20) {
								percent = 20;
							}
							sSavingPercent = percent;
							break;
						}
						case ABNORMAL_EVENT : {
							String packageName = b.getString("PkgName", null);
							if (!TextUtils.isEmpty(packageName)) {
								Cursor cur = null;
								try {
									int reason = getEventReason(b.getInt("Reason", -1));
									SmartPowerSQLiteOpenHelper h = SmartPowerSQLiteOpenHelper.getInstance();
									SQLiteDatabase db = h.getWritableDatabase();
									cur = db.query("abnormal_event", null, "package=?", new String[] { packageName }, null, null, null);
									// An existing row keeps its _id and gets count + 1, the
									// current time and state 1 (unseen). Its reason becomes the OR
									// of old and new bits, e.g. stored 2 (Wi-Fi) with service
									// reason 4 (timer flag 8) gives 10.
									if (cur != null && cur.moveToFirst()) {
										int indexId = cur.getColumnIndex("_id");
										int indexCount = cur.getColumnIndex("count");
										int indexReason = cur.getColumnIndex("reason");
										int id = cur.getInt(indexId);
										int count = cur.getInt(indexCount);
										reason |= cur.getInt(indexReason);
										count++;
										ContentValues values = new ContentValues();
										values.put("_id", id);
										values.put("package", packageName);
										values.put("count",  count);
										values.put("time", curTime);
										values.put("state", 1);
										values.put("reason", reason);
										h.replace("abnormal_event", null, values);
                                    }else {
										// The first event for a package starts a row with count 1.
										ContentValues values = new ContentValues();
										values.put("package", packageName);
										values.put("count",  1);
										values.put("time", curTime);
										values.put("state", 1);
										values.put("reason", reason);
										h.insert("abnormal_event", null, values);
                                    }
								} catch (Exception e) {
									Log.e(TAG, "", e);
								} finally {
									if (cur != null) {
										cur.close();
									}
								}
							}
							break;
						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "", e);
			}
		}
		
		// updateData may call back here, but sState already matches by then, so the chain stops
		// after one round.
		if (needUpdate) {
			updateData();
		}
    }

    /**
     * Maps the service's reason codes to flags; 2 and any unknown code become 0 and add no bit.
     */
    private static int getEventReason(int reason) {
		int type = 0;
			switch (reason) {
				case 0:
					type = FAILED_TO_SLEEP;
					break;
				case 1:
					type = WIFI_AWAKE;
					break;
				case 3:
					type = BLUETOOTH_AWAKE;
					break;
				case 4:
					type = TIMER_AWAKE;
					break;
				default:
					break;
        }
        
		return type;
    }

	public static Map<String, PackageManagerCache.PkgInfo> getAbnormalPkg(boolean clearState) {
		Map<String, PackageManagerCache.PkgInfo> apps = null;
		if (!isEnable()) {
			return apps;
		}
		Cursor cur = null;
		try {
			// Only rows from the last week are read, and with clearState false only unseen rows
			// (state 1).
			long time = System.currentTimeMillis() - VALID_PERIOD;
			SmartPowerSQLiteOpenHelper h = SmartPowerSQLiteOpenHelper.getInstance();
			SQLiteDatabase db = h.getWritableDatabase();
			String whereClause = "time>=" + time;
			
			if (!clearState) {
				whereClause += " and state=1";
			}
			cur = db.query("abnormal_event", null, whereClause, null, null, null, null);
			if (cur != null && cur.moveToFirst()) {
				apps = new HashMap<String, PackageManagerCache.PkgInfo>();
				int indexPackage = cur.getColumnIndex("package");
				do {
					String strPackageName = cur.getString(indexPackage);
					// The app's own package is never listed, and packages PackageManagerCache
					// cannot resolve are skipped.
					if (!"com.talletia.heartyservice".equals(strPackageName)) {
						PackageManagerCache.PkgInfo info = PackageManagerCache.getPackageInfo(strPackageName, true);
						if (info != null) {
							apps.put(strPackageName, info);
						}
					}
				} while (cur.moveToNext());
				
				// Marks every row as seen, not only the listed ones, and only when the query
				// returned at least one row.
				if (clearState) {
					ContentValues values = new ContentValues();
					values.put("state", 0);
					whereClause = null;
					h.update("abnormal_event", values, whereClause, null);
				}
			}
		} catch (Exception e) {
			// Any failure yields null, the same result as disabled or no rows.
			Log.e(TAG, "", e);
			apps = null;
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		
		return apps;
	}
	
	/**
	 * Counts unseen recent packages without changing their state.
	 */
	public static int getNewAbnormalPkgNum() {
		Map<String, PackageManagerCache.PkgInfo> apps = getAbnormalPkg(false);
		return (apps != null) ? apps.size() : 0;
	}
	
	public static int getSavingPercent() {
		long curTime = SystemClock.elapsedRealtime();
		// Refreshes when nothing has been fetched yet, when the last fetch is over a minute old,
		// or when the clock reads earlier than the last fetch.
		if (sLastGetInfoTime == -1 || curTime > sLastGetInfoTime + 60*1000 || curTime < sLastGetInfoTime) {
			getDataFromService(INFO);
		}
		return sSavingPercent;
	}
	
}
