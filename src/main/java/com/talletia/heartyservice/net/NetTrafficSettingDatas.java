/*
 * Stores the data-traffic settings for each SIM card as key/value pairs in one SharedPreferences
 * file obtained through SettingUtils, behind a single lazily created instance. Most methods come
 * in get/set pairs: a getter reads one key with a fixed default, and a setter writes it and
 * commits at once. Per-card keys either switch between a base key and a _SIM1 key, or append the
 * card index to the base name. Many setters then ask NetTrafficUtils to back up the settings
 * unless its isRestorePackagesSettings or isRestoreSettings check returns true, and several
 * getters first move a legacy single-value key into per-card keys. The closing day and the SIM's
 * province, city, carrier and brand are handed to NetTrafficSettings, while unset values can fall
 * back to a system property or a resource array.
 */
package com.talletia.heartyservice.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemProperties;
import android.util.Log;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.Calendar;
import java.util.Locale;

/**
 * Holds no settings in memory apart from the application context. Every getter asks SettingUtils
 * for the preference file again, so values written through any instance are seen by the next read.
 */
public class NetTrafficSettingDatas {

    /**
     * Passed as the card index when a caller has no card: the card-0 wrappers normalise it to card
     * 0, and it is forwarded unchanged to NetTrafficSettings.getCorrectionConfigClosingDay.
     */
    public static final int INVALID_VALUE = -1;

    /**
     * Boolean flag read with a default of false; it is not tied to a card.
     */
    private static final String NET_TRAFFIC_CARD_VIEW_CLICKED = "NET_TRAFFIC_CARD_VIEW_CLICKED";

    /**
     * Card 0 (or a negative index) uses MONTH_THRESHOLD and any positive index uses
     * MONTH_THRESHOLD_SIM1; the value may be stored as a long or as an int.
     */
    public static final String MONTH_THRESHOLD = "MONTH_THRESHOLD";
    public static final String MONTH_THRESHOLD_SIM1 = "MONTH_THRESHOLD_SIM1";

    /**
     * Global toggles, one value per device. Their setters back up with backupSettings, not
     * backupPackagesSettings.
     */
    public static final String TRAFFIC_NOTIFICATION = "TRAFFIC_NOTIFICATION";
    public static final String TRAFFIC_MONITOR = "TRAFFIC_MONITOR";
    public static final String FLOATER_OPEN = "FLOATER_OPEN";
    public static final String FLOATER_FIX = "FLOATER_FIX";
    public static final String SCREENLOCK_MONITOR = "SCREENLOCK_MONITOR";
    /**
     * The card index is appended to these names after clamping negatives to 0, giving for example
     * REGULAR_WEEK_DATA_USE1.
     */
    private static final String REGULAR_MONTH_DATA_USE = "REGULAR_MONTH_DATA_USE";
    private static final String REGULAR_WEEK_DATA_USE = "REGULAR_WEEK_DATA_USE";
    private static final String REGULAR_DAY_DATA_USE = "REGULAR_DAY_DATA_USE";
    
    /**
     * Without a suffix these four names hold legacy single values; current values use the same
     * name plus the raw simId, so -1 yields for example DAY_WARN_PERCENT-1.
     */
    public static final String DAY_WARN_PERCENT = "DAY_WARN_PERCENT";
    public static final String MONTH_WARN_PERCENT = "MONTH_WARN_PERCENT";

    /**
     * Same migration scheme as DAY_WARN_PERCENT: the unsuffixed key is read once, removed and
     * copied into suffixed keys.
     */
    public static final String DAILY_DAY_WARN_PERCENT = "DAILY_DAY_WARN_PERCENT";
    public static final String DAILY_MONTH_WARN_PERCENT = "DAILY_MONTH_WARN_PERCENT";
    public static final String NOLIMIT_DAY_WARN_PERCENT = "NOLIMIT_DAY_WARN_PERCENT";
    public static final String NOLIMIT_MONTH_WARN_PERCENT = "NOLIMIT_MONTH_WARN_PERCENT";

    /**
     * Pairs keyed by card: the base name is for card 0 and the _SIM1 name for any positive index.
     */
    private static final String DAY_THRESHOLD = "DAY_THRESHOLD";
    private static final String DAY_THRESHOLD_SIM1 = "DAY_THRESHOLD_SIM1";
    private static final String DAY_WARN_OPEN = "DAY_WARN_OPEN";
    private static final String DAY_WARN_OPEN_SIM1 = "DAY_WARN_OPEN_SIM1";
    private static final String MONTH_WARN_OPEN = "MONTH_WARN_OPEN";
    private static final String MONTH_WARN_OPEN_SIM1 = "MONTH_WARN_OPEN_SIM1";
    /**
     * Backing key for getDrariNoState and setDrariNoState, an int with default -1.
     */
    private static final String LIU_LIANG_BAO = "LIU_LIANG_BAO";

    /**
     * Cached switch, separate from the live state that isNetworkRateOpened asks NetTrafficUtils
     * for.
     */
    public static final String NETWORK_RATE = "NETWORK_RATE";

    /**
     * Off-peak keys take the clamped card index as suffix; the start and end values are "HH:mm"
     * strings.
     */
    public static final String OFF_PEEK_DATA_OPEN = "OFF_PEEK_DATA_OPEN";
    public static final String OFF_PEEK_DATA_LIMIT = "OFF_PEEK_DATA_LIMIT";
    public static final String OFF_PEEK_DATA_START = "OFF_PEEK_DATA_START";
    public static final String OFF_PEEK_DATA_END = "OFF_PEEK_DATA_END";
    private static final String OFF_PEEK_DATA_EXCEEDED_TIME = "OFF_PEEK_DATA_EXCEEDED_TIME";
    /**
     * PACKAGE_TYPE picks which group of package values applies, and the over-policy and refuelling
     * keys below are split the same way into daily, monthly and unlimited variants.
     */
    public static final String PACKAGE_TYPE = "PACKAGE_TYPE";
    public static final String PACKAGE_CARD_TYPE = "PACKAGE_CARD_TYPE";
    /**
     * Policy keys take the raw simId as suffix, so -1 and 0 are stored apart.
     */
    public static final String NET_OVER_POLICY = "NET_OVER_POLICY";
    public static final String DAILY_NET_OVER_POLICY = "DAILY_NET_OVER_POLICY";
    public static final String NOLIMIT_NET_OVER_POLICY = "NOLIMIT_NET_OVER_POLICY";
    /**
     * DAILY_TRAFFIC_NET gets both the card index and a type index appended; the other keys here
     * get only the clamped card index.
     */
    public static final String DAILY_TRAFFIC_NET = "DAILY_TRAFFIC_NET";
    public static final String DAILY_MONTH_TRAFFIC_NET = "DAILY_MONTH_TRAFFIC_NET";
    public static final String DAILY_USED_TRAFFIC_NET = "DAILY_USED_TRAFFIC_NET";
    public static final String DAILY_REFUELING_BAG = "DAILY_REFUELING_BAG";
    public static final String MONTH_REFUELING_BAG = "MONTH_REFUELING_BAG";
    public static final String NOLIMIT_REFUELING_BAG = "NOLIMIT_REFUELING_BAG";
    public static final String NOLIMIT_THRESHOLD = "NOLIMIT_THRESHOLD";
    public static final String NOLIMIT_USED_TRAFFIC_NET = "NOLIMIT_USED_TRAFFIC_NET";
    public static final String DAY_EXCESS_THRESHOLD_FOR_MONTH = "DAY_EXCESS_THRESHOLD_FOR_MONTH";
    public static final String DAY_EXCESS_THRESHOLD_FOR_NOLIMIT = "DAY_EXCESS_THRESHOLD_FOR_NOLIMIT";
    /**
     * Holds a "millis|adjust|monthUsed" string written by setStatsAdj(int, double), or an empty
     * string once cleared.
     */
    private static final String STATS_ADJUSTMENT = "STATS_ADJUSTMENT";
    private static final String STATS_ADJUSTMENT_SIM1 = "STATS_ADJUSTMENT_SIM1";
    // 周期校准（手动、自动）发送校准类短信之前是否先提示
    private static final String SEND_CALIBRATION_SMS_WARN = "SEND_CALIBRATION_SMS_WARN";
    /**
     * Boolean that defaults to true until set to false.
     */
    private static final String SHOW_REGULAR_CALIBRATION_GUIDE = "SHOW_REGULAR_CALIBRATION_GUIDE";

    /**
     * These three int keys default to 0 when read.
     */
    private static final String SOFTWAREUPDATE = "SOFTWAREUPDATE";
    private static final String SOFTWAREUPDATEREADED = "SOFTWAREUPDATEREADED";
    private static final String SOFTWAREUPDATEISSAME = "SOFTWAREUPDATEISSAME";
    
    /**
     * Auto-adjust keys take the raw simId as suffix; -1 is a separate slot from card 0.
     */
    public static final String AUTO_ADJUST_INTERVAL = "AUTO_ADJUST_INTERVAL";
    private static final String AUTO_ADJUST_SET_TIME = "AUTO_ADJUST_SET_TIME";
    private static final String LAST_AUTO_ADJUST_TIME = "LAST_AUTO_ADJUST_TIME";

    /**
     * Fully qualified action-style strings exposed as constants; no method in this class reads or
     * writes them.
     */
    public static final String TRAFFIC_CORRECTION_FINISH = "com.talletia.heartyservice.TRAFFIC_CORRECTION_FINISH";
    public static final String TRAFFIC_CORRECTION_FAILED = "com.talletia.heartyservice.TRAFFIC_CORRECTION_FAILED";
    public static final String TRAFFIC_CORRECTION_PROFILE_ILLEGAL = "com.talletia.heartyservice.TRAFFIC_CORRECTION_PROFILE_ILLEGAL";

    /**
     * Always the application context, set by the constructor; used for the Toast, resource lookups
     * and NetTrafficUtils.getInstance in this class.
     */
    private Context mContext;

    /**
     * Created by the first getInstance call and reused after that; later calls ignore their
     * context argument.
     */
    private static NetTrafficSettingDatas netSettingDatas;
    /**
     * The name of the preference file passed to SettingUtils by every accessor. Renaming it would
     * leave every stored value behind in the old file.
     */
    private final static String netSettingPerfName = "com_talletia_onekeyhelper_net_setting";
    private static final String TAG = "NetTrafficSettingDatas";

    private NetTrafficSettingDatas(Context mContext) {
        // Holding the application context instead of the caller's context lets the static instance
        // outlive any one Activity.
        this.mContext = mContext.getApplicationContext();
    }

    /**
     * The check and assignment are not synchronized; the first call sets the context, and later
     * contexts are not used.
     */
    public static NetTrafficSettingDatas getInstance(Context context) {
        if (netSettingDatas == null) {
            netSettingDatas = new NetTrafficSettingDatas(context);
        }
        return netSettingDatas;
    }
    
    
    /**
     * get Stats adjuestment
     * 
     * @return
     */
    public String getStatsAdj() {
        // Reads the card-0 key, the same value getStatsAdj(0) or getStatsAdj(-1) return; empty
        // when nothing is stored.
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(
                netSettingPerfName);
        return sharedPreferences.getString(STATS_ADJUSTMENT, "");
    }

    /**
     * get Months' calibration Closing day
     * @return
     */
    public int getCorrectionConfigClosingDay() {
        // Forwards -1 to NetTrafficSettings, which decides what the single-card index means there.
        return NetTrafficSettings.getCorrectionConfigClosingDay(INVALID_VALUE);
    }

    public boolean getMonWarnOpen() {
        // Delegates with -1, which the card-aware overload maps to card 0, so this reads
        // MONTH_WARN_OPEN.
        return getMonWarnOpen(INVALID_VALUE);
    }

    public void setMonWarnOpen(boolean open) {
        // Writes the card-0 MONTH_WARN_OPEN flag through the card-aware overload.
        setMonWarnOpen(INVALID_VALUE, open);
    }

    

    public int getUpdateSum() {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(
                netSettingPerfName);
        // Returns 0 when SOFTWAREUPDATE has never been stored.
        return sharedPreferences.getInt(SOFTWAREUPDATE, 0);
    }

 

    /**
     * The int argument is stored as it is under SOFTWAREUPDATE, and it is what getUpdateSum later
     * returns.
     */
    public void setUpdateSum(int calcDay) {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(
                netSettingPerfName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(SOFTWAREUPDATE, calcDay);
        editor.commit();
    }
    
      /**
       * Stores under SOFTWAREUPDATEREADED; no getter for this key appears in this class.
       */
      public void setUpdateSumRead(int isRead) {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(
                netSettingPerfName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(SOFTWAREUPDATEREADED, isRead);
        editor.commit();
    }
      
        /**
         * Stored under SOFTWAREUPDATEISSAME and read back by getUpdateSumIsSame, which defaults to
         * 0.
         */
        public void setUpdateSumIsSame(int isSame) {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(
                netSettingPerfName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(SOFTWAREUPDATEISSAME, isSame);
        editor.commit();
    }

    /**
     * get every month's warn threshold
     * @param simId -1: default simId, 0, 1: two dual cards
     * @return
     */
    public long getMonthThreshold(int simId){
    	// Clamping -1 to 0 makes the single-card case share card 0's key; any index of 1 or more
    	// reads the _SIM1 key.
    	simId = (simId < 0) ? 0 : simId;
    	
    	// -1 marks "not stored" so the system-property fallback below can run.
    	long value = -1;
    	
    	if (simId == 0) {
    		SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(
                    netSettingPerfName);
            try {
                // getLong throws ClassCastException when the stored value is an Integer, so the
                // catch reads it again as an int and widens it to long.
                value = sharedPreferences.getLong(MONTH_THRESHOLD, -1);
            } catch (ClassCastException e) {
                value = sharedPreferences.getInt(MONTH_THRESHOLD, -1);
            }
    	} else {
    		SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(
                    netSettingPerfName);
            try {
                value = sharedPreferences.getLong(MONTH_THRESHOLD_SIM1, -1);
            } catch (ClassCastException e) {
                value = sharedPreferences.getInt(MONTH_THRESHOLD_SIM1, -1);
            }
    	}
    	
    	// Only an unset key reaches the fallback. A stored 0 or any other stored value is returned
    	// as it is.
    	if (value == -1) {
			try {
				// With the property absent getInt returns 0, so an unset threshold reads back as
				// 0, not -1. The value stays -1 only if the property is set to -1 or the read
				// throws.
				int packageThreshold = SystemProperties.getInt("ro.build.default_traffic_package", 0);
				Log.i(TAG, "getMonthThreshold______default_traffic_package="+packageThreshold);
				value = packageThreshold;
			} catch (Exception e) {
	            // Logs the exception message and leaves value at -1.
	            Log.i(TAG, e.getMessage());
			}
    	}
    	
        return value;

    }
    
    /**
     * 设置月套餐流量阈值
     * @param simId -1: default simId, 0 ,1: two dual cards
     * @param monthThreshold
     */
    public void setMonthThreshold(int simId, long monthThreshold) {
    	// Uses the same mapping as getMonthThreshold: a negative index or 0 picks MONTH_THRESHOLD,
    	// and a positive index picks MONTH_THRESHOLD_SIM1.
    	simId = (simId < 0) ? 0 : simId;
    	
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(netSettingPerfName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (simId == 0) {
        	// Always written as a long, so later reads succeed on the getLong path without the int
        	// fallback.
        	editor.putLong(MONTH_THRESHOLD, monthThreshold);
        } else {
        	editor.putLong(MONTH_THRESHOLD_SIM1, monthThreshold);
        }
        editor.commit();
        
        // The backup runs after the commit so that it sees the new value; it is skipped while
        // isRestorePackagesSettings returns true.
        if (!NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).isRestorePackagesSettings()) {
        	NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).backupPackagesSettings();
        }
    }

    
    
    /**
     * 获得自动校准周期设置
     * @param simId
     * @return
     */
	public int getAutoAdjustInterval(int simId) {
		SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(netSettingPerfName);
		// No clamping here: simId -1 reads AUTO_ADJUST_INTERVAL-1 and 0 reads
		// AUTO_ADJUST_INTERVAL0. Returns -1 when unset.
		return sharedPreferences.getInt(AUTO_ADJUST_INTERVAL + simId, -1);
    }

    /**
     * 设置自动校准周期
     * @param simId 
     * @param days
     */
    public void setAutoAdjustInterval(int simId, int days) {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(netSettingPerfName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The key is built exactly as in the getter, so callers must pass the same raw index to
        // both.
        editor.putInt(AUTO_ADJUST_INTERVAL + simId, days);
        editor.commit();
        
        // Package-settings backup, gated the same way as setMonthThreshold.
        if (!NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).isRestorePackagesSettings()) {
        	NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).backupPackagesSettings();
        }
    }
    
    public long getAutoAdjustSetTime(int simId) {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(netSettingPerfName);
        // -1 means no set time has been stored for this raw index.
        return sharedPreferences.getLong(AUTO_ADJUST_SET_TIME + simId, -1);
    }

    public void setAutoAdjustSetTime(int simId, long time) {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(netSettingPerfName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stores the given long unchanged; this setter does not trigger a backup.
        editor.putLong(AUTO_ADJUST_SET_TIME + simId, time);
        editor.commit();
    }
        
    public long getLastAutoAdjustTime(int simId) {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(netSettingPerfName);
        // -1 means no last auto-adjust time has been stored for this raw index.
        return sharedPreferences.getLong(LAST_AUTO_ADJUST_TIME + simId, -1);
    }

    public void setLastAutoAdjustTime(int simId, long time) {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(netSettingPerfName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Like setAutoAdjustSetTime, this writes only and makes no backup call.
        editor.putLong(LAST_AUTO_ADJUST_TIME + simId, time);
        editor.commit();
    }
    

    public boolean getNetCardViewClicked() {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(
                netSettingPerfName);
        // Defaults to false until setNetCardViewClicked stores a value.
        return sharedPreferences.getBoolean(NET_TRAFFIC_CARD_VIEW_CLICKED, false);
    }

    public void setNetCardViewClicked(boolean value) {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(
                netSettingPerfName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(NET_TRAFFIC_CARD_VIEW_CLICKED, value);
        editor.commit();
    }


    public String getStatsAdj(int simId) {
    	// Card 0 and -1 share STATS_ADJUSTMENT; any positive index uses STATS_ADJUSTMENT_SIM1.
    	// Returns an empty string when unset.
    	simId = (simId < 0) ? 0 : simId;
        if (simId == 0) {
            return SettingUtils.getSharedPreferences(
                    netSettingPerfName).getString(STATS_ADJUSTMENT, "");
        } else {
        	return SettingUtils.getSharedPreferences(
                    netSettingPerfName).getString(STATS_ADJUSTMENT_SIM1, "");
        }
    }

    /**
     * 设置当月自动校准值
     * @param simId
     * @param adjust
     */
    public void setStatsAdj(int simId, String adjust) {
    	// Logs the raw simId, before it is clamped below.
    	Log.i(TAG, "setStatsAdj(int subscription, String adjust)____subscription="+simId+"___adjust="+adjust);
        SharedPreferences sharedPreferences = SettingUtils
        		.getSharedPreferences(netSettingPerfName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Clamped after the editor is made but before the key is chosen, so -1 writes card 0's
        // key.
        simId = (simId < 0) ? 0 : simId;

        if (simId == 0) {
        	editor.putString(STATS_ADJUSTMENT, adjust);
        } else {
        	editor.putString(STATS_ADJUSTMENT_SIM1, adjust);
        }

        editor.commit();
    }
    
    /**
     * 设置当月校准值
     * @param simId <br>
     * 			-1 用于单卡
     * @param adjust 本月的校准值
     */
    public void setStatsAdj(int simId, double adjust) {
    	// Validates the calibration value against today's usage and, only when it passes, stores a
    	// three-field record through setStatsAdj(int, String).
    	Log.i(TAG, "setStatsAdj(int subscription, double adjust)____subscription="+simId+"___adjust="+adjust);
        // The helper comes from the application context held by this instance, not from
        // HeartyServiceApp.getDefault as in the backup calls.
        NetTrafficUtils util = NetTrafficUtils.getInstance(mContext);
        StringBuilder adjValue = new StringBuilder();
        // The first field is the current wall-clock time in milliseconds, followed by a "|"
        // separator.
        adjValue.append(Calendar.getInstance().getTimeInMillis());
        adjValue.append("|");
        // simId is passed to NetTrafficUtils unclamped; how it treats -1 is decided there.
        double use = util.getTrafficTodayUsed(simId);
        // A value below today's usage is rejected: the user sees a long toast and the stored
        // record is left as it was.
        if (adjust < use){
            // 当天的校准值不能小于已用值
        	Toast.makeText(mContext, R.string.set_traffic_fialed, Toast.LENGTH_LONG).show();      	
        }else{        	
        	// 设置当月校准值时先清空用户之前的校准值，然后重新设置
        	setStatsAdj(simId, "");        	
            // Example: with adjust 500.0 and a month usage of 1200.5 the record becomes
            // "<millis>|500.0|1200.5", using Double.toString for both numbers.
            adjValue.append(Double.toString(adjust));
            adjValue.append("|");
            // The month usage at calibration time is kept as the third field, so later code can
            // compare it with usage after the adjustment.
            adjValue.append(Double.toString(util.getTrafficMonthUsed(simId)));
            // This is the second commit for the card; the first one emptied the key.
            setStatsAdj(simId, adjValue.toString());
        }
    }
    
    public int getDayThreshold(int simId){
    	simId = (simId < 0) ? 0 : simId;
        if (simId == 0) {
            // Returns -1 when card 0's daily threshold is unset; the value is an int, unlike the
            // long month threshold.
            return SettingUtils.getSharedPreferences(netSettingPerfName).getInt(DAY_THRESHOLD, -1);
        }else{
            return SettingUtils.getSharedPreferences(netSettingPerfName).getInt(DAY_THRESHOLD_SIM1, -1);
        }
	}

	/**
	 * Maps the card like getDayThreshold: a negative index or 0 writes DAY_THRESHOLD, and a
	 * positive index writes DAY_THRESHOLD_SIM1. No backup follows.
	 */
	public void setDayThreshold(int simId, int dayThreshold){
		SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(netSettingPerfName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        simId = (simId < 0) ? 0 : simId;
        if (simId == 0) {
			editor.putInt(DAY_THRESHOLD, dayThreshold);
		} else {
			editor.putInt(DAY_THRESHOLD_SIM1, dayThreshold);
		}
        editor.commit();
	}
    
	/**
	 * Returns the stored daily over-limit policy for the raw simid, or a default that depends on
	 * the build property.
	 */
	public int getDailyNetOverPolicy(int simid){
		SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(netSettingPerfName);
		// The default is 101; it switches to 102 below when the build sets a positive default
		// traffic package.
		int value = 101;

		try {
			int packageThreshold = SystemProperties
					.getInt("ro.build.default_traffic_package", 0);
			// A positive property value selects 102; 0 (property absent) or a negative value keeps
			// 101.
			if (packageThreshold > 0) {
				value = 102;
			}
		} catch (Exception e) {
			Log.i(TAG, e.getMessage());
		}

        // The stored policy wins over the computed default; the key takes the raw simid, so -1 and
        // 0 are separate.
        return sharedPreferences.getInt(DAILY_NET_OVER_POLICY+simid, value);
	}
    
    /**
     * Same default rule as getDailyNetOverPolicy, plus a one-time move of the old value out of the
     * "settings" preference file.
     */
    public int getNetOverPolicy(int simid){
    	SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(netSettingPerfName);

		// The fallback used both for the legacy read and for the per-card read.
		int valueDef = 101;
		int value;
		try {
			int packageThreshold = SystemProperties
					.getInt("ro.build.default_traffic_package", 0);
			if (packageThreshold > 0) {
				valueDef = 102;
			}
		} catch (Exception e) {
			Log.i(TAG, e.getMessage());
		}

        // 升级版本时查看是否之前有记录，获取后清空记录
		SharedPreferences settingPrefs = SettingUtils
				.getSharedPreferences("settings");
		// If the legacy key exists, its value is returned, copied into per-card keys and deleted,
		// so this branch runs at most once per install.
		if (settingPrefs.contains("net_over_policy")) {
            value = settingPrefs.getInt("net_over_policy", valueDef);
            // Removing the key before writing the new ones means later calls go straight to the
            // else branch.
            settingPrefs.edit().remove("net_over_policy").commit();
            // A single-SIM caller (-1) gets only the NET_OVER_POLICY-1 key; any other caller has
            // the value copied to cards 0 and 1, whatever its own index is.
            if (simid == -1) {
                // Type 1 selects the NET_OVER_POLICY key, and isBack false skips the package
                // backup during migration.
                setNetOverPolicy(1, value, simid, false);
            }else{
            	setNetOverPolicy(1, value, 0, false);
            	setNetOverPolicy(1, value, 1, false);
            }
        } else {
            // The normal path: the stored policy for the raw simid, or valueDef when it is unset.
            value = sharedPreferences.getInt(NET_OVER_POLICY + simid, valueDef);
        }
        return value;
	}

    
    
    /**
     * Unlimited-plan policy; it has the same 101/102 default rule but no legacy migration.
     */
    public int getNoLimitNetOverPolicy(int simid){
    	SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(netSettingPerfName);

		int valueDef = 101;
		try {
			int packageThreshold = SystemProperties
					.getInt("ro.build.default_traffic_package", 0);

			if (packageThreshold > 0) {
				valueDef = 102;
			}
		} catch (Exception e) {
			Log.i(TAG, e.getMessage());
		}

        return sharedPreferences.getInt(NOLIMIT_NET_OVER_POLICY+simid, valueDef);
	}
    
    public void setDailyNetOverPolicy(int policy, int simId){
    	// Type 0 writes DAILY_NET_OVER_POLICY; isBack true allows the backup.
    	setNetOverPolicy(0, policy, simId, true);
    }
    
    public void setNetOverPolicy(int policy, int simId){
    	// Type 1 writes NET_OVER_POLICY, with backup allowed.
    	setNetOverPolicy(1, policy, simId, true);
    }
    
    public void setNoLimitNetOverPolicy(int policy, int simId){
    	// Type 2 writes NOLIMIT_NET_OVER_POLICY, with backup allowed.
    	setNetOverPolicy(2, policy, simId, true);
    }
    
    // type: 0 日包, 1 月包, 2 不限量
    public void setNetOverPolicy(int type, int policy, int simId, boolean isBack){
    	// Shared writer for the three policy families; the key takes the raw simId, matching the
    	// getters.
    	SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(netSettingPerfName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        switch (type) {
		case 0:
	         editor.putInt(DAILY_NET_OVER_POLICY+simId, policy);
			break;
		case 1:
	         editor.putInt(NET_OVER_POLICY+simId, policy);
			break;
		case 2:
	         editor.putInt(NOLIMIT_NET_OVER_POLICY+simId, policy);
			break;
		// An unknown type writes nothing, but the empty commit and the backup check below still
		// run.
		default:
		    break;
		}        
        editor.commit();
        // Both conditions must hold: the migration paths pass isBack false so that no backup
        // starts while they copy values.
        if (!NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).isRestorePackagesSettings() && isBack) {
        	NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).backupPackagesSettings();
        }
    }
    
    /**
     * 获得流量告警比阈值
     * @param simId <br>
     * 			-1 用于单卡
     * @return
     */
	public int getMonthFlowWarnPct(int simId) {
		// Reads the month warn percentage, first moving any legacy unsuffixed value into suffixed
		// keys.
		SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(netSettingPerfName);
        int value;
        // 升级版本时查看是否之前有记录，获取后清空记录
		if (sharedPreferences.contains(MONTH_WARN_PERCENT)) {
            // The default of 80 is not used on this path because contains() has already confirmed
            // that the key exists.
            value = sharedPreferences.getInt(MONTH_WARN_PERCENT, 80);
            // Deleting the legacy key makes this migration run once; later calls fall through to
            // the suffixed read.
            sharedPreferences.edit().remove(MONTH_WARN_PERCENT).commit();
            // For -1 only the MONTH_WARN_PERCENT-1 key is written; otherwise cards 0 and 1 both
            // receive the old value.
            if (simId == -1) {
                setMonthFlowWarnPct(value, simId, false);
            }else{
            	setMonthFlowWarnPct(value, 0, false);
            	setMonthFlowWarnPct(value, 1, false);
            }
        } else {
            // Example: simId 1 reads MONTH_WARN_PERCENT1 and returns 80 if it is unset.
            value = sharedPreferences.getInt(MONTH_WARN_PERCENT+simId, 80);
        }
        return value;
	}
    
    /**
     * 设置流量告警比阈值
     * @param monthWarnPct
     * @param simId <br>
     * 			-1 用于单卡
     */
    public void setMonthFlowWarnPct(int monthWarnPct, int simId) {
		// The public setter always allows the package backup.
		setMonthFlowWarnPct(monthWarnPct, simId, true);
	}

	public void setMonthFlowWarnPct(int monthWarnPct, int simId,
			boolean isBack) {
		SharedPreferences sharedPreferences = SettingUtils
				.getSharedPreferences(netSettingPerfName);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// The key takes the raw simId, which matches the getter: -1, 0 and 1 are three separate
		// slots.
		editor.putInt(MONTH_WARN_PERCENT + simId, monthWarnPct);
		editor.commit();
		// Backup only when no package restore is reported and the caller allows it; migration
		// passes false.
		if (!NetTrafficUtils.getInstance(HeartyServiceApp.getDefault())
				.isRestorePackagesSettings()
				&& isBack) {
			NetTrafficUtils.getInstance(HeartyServiceApp.getDefault())
					.backupPackagesSettings();
		}
	}
	
	/**
     * 获得日流量告警比阈值
     * @param simId <br>
     * 			-1 用于单卡
     * @return
     */
	public int getDayFlowWarnPct(int simId) {
		// Same migration pattern as getMonthFlowWarnPct, but the per-card default is 10.
		SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(netSettingPerfName);
        int value;
        // 升级版本时查看是否之前有记录，获取后清空记录
		if (sharedPreferences.contains(DAY_WARN_PERCENT)) {
            value = sharedPreferences.getInt(DAY_WARN_PERCENT, 80);
            sharedPreferences.edit().remove(DAY_WARN_PERCENT).commit();
            if (simId == -1) {
                // Copies the legacy value into the single-card -1 key without a backup.
                setDayFlowWarnPct(value, simId, false);
            }else{
            	setDayFlowWarnPct(value, 0, false);
            	setDayFlowWarnPct(value, 1, false);
            }
        } else {
            // A day percentage that has never been set reads as 10, not the 80 used for the month
            // percentage.
            value = sharedPreferences.getInt(DAY_WARN_PERCENT+simId, 10);
        }
        return value;
	}

    /**
     * 设置流量告警比阈值
     * @param dayWarnPct
     * @param simId <br>
     * 			-1 用于单卡
     */
	public void setDayFlowWarnPct(int dayWarnPct, int simId) {
		// Writes with backup allowed.
		setDayFlowWarnPct(dayWarnPct, simId, true);
	}

	public void setDayFlowWarnPct(int dayWarnPct, int simId,
			boolean isBack) {
		SharedPreferences sharedPreferences = SettingUtils
				.getSharedPreferences(netSettingPerfName);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Same raw-simId suffix as getDayFlowWarnPct reads.
		editor.putInt(DAY_WARN_PERCENT + simId, dayWarnPct);
		editor.commit();
		if (!NetTrafficUtils.getInstance(HeartyServiceApp.getDefault())
				.isRestorePackagesSettings()
				&& isBack) {
			NetTrafficUtils.getInstance(HeartyServiceApp.getDefault())
					.backupPackagesSettings();
		}
	}
	
	   /**
	     * 获得不限量套餐流量告警比阈值
	     * @param simId <br>
	     * 			-1 用于单卡
	     * @return
	     */
		public int getNoLimitMonthFlowWarnPct(int simId) {
			// Unlimited-plan month percentage; same one-time migration and default of 80 as the
			// monthly plan.
			SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(netSettingPerfName);
	        int value;
	        // 升级版本时查看是否之前有记录，获取后清空记录
			if (sharedPreferences.contains(NOLIMIT_MONTH_WARN_PERCENT)) {
	            value = sharedPreferences.getInt(NOLIMIT_MONTH_WARN_PERCENT, 80);
	            sharedPreferences.edit().remove(NOLIMIT_MONTH_WARN_PERCENT).commit();
	            if (simId == -1) {
	            	setNoLimitMonthFlowWarnPct(value, simId, false);
	            }else{
	            	setNoLimitMonthFlowWarnPct(value, 0, false);
	            	setNoLimitMonthFlowWarnPct(value, 1, false);
	            }
	        } else {
	            // Suffixed read, for example NOLIMIT_MONTH_WARN_PERCENT0 for card 0.
	            value = sharedPreferences.getInt(NOLIMIT_MONTH_WARN_PERCENT+simId, 80);
	        }
	        return value;
		}

	    /**
	     * 设置流量告警比阈值
	     * @param monthWarnPct
	     * @param simId <br>
	     * 			-1 用于单卡
	     */
	    public void setNoLimitMonthFlowWarnPct(int monthWarnPct, int simId) {
			setNoLimitMonthFlowWarnPct(monthWarnPct, simId, true);
		}

		public void setNoLimitMonthFlowWarnPct(int monthWarnPct, int simId,
				boolean isBack) {
			SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(netSettingPerfName);
			 SharedPreferences.Editor editor = sharedPreferences.edit();
			// Stored under the raw simId; no clamping here or in the getter.
			editor.putInt(NOLIMIT_MONTH_WARN_PERCENT + simId, monthWarnPct);
			editor.commit();
			if (!NetTrafficUtils.getInstance(HeartyServiceApp.getDefault())
					.isRestorePackagesSettings()
					&& isBack) {
				NetTrafficUtils.getInstance(HeartyServiceApp.getDefault())
						.backupPackagesSettings();
			}
		}
		
		   /**
	     * 获得日流量告警比阈值
	     * @param simId <br>
	     * 			-1 用于单卡
	     * @return
	     */
		public int getNoLimitDayFlowWarnPct(int simId) {
			// Unlimited-plan day percentage, with the same migration and a per-card default of 10.
			SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(netSettingPerfName);
	        int value;
	        // 升级版本时查看是否之前有记录，获取后清空记录
			if (sharedPreferences.contains(NOLIMIT_DAY_WARN_PERCENT)) {
	            value = sharedPreferences.getInt(NOLIMIT_DAY_WARN_PERCENT, 80);
	            sharedPreferences.edit().remove(NOLIMIT_DAY_WARN_PERCENT).commit();
	            if (simId == -1) {
	            	setNoLimitDayFlowWarnPct(value, simId, false);
	            }else{
	            	setNoLimitDayFlowWarnPct(value, 0, false);
	            	setNoLimitDayFlowWarnPct(value, 1, false);
	            }
	        } else {
	            // An unset value reads as 10, in line with getDayFlowWarnPct.
	            value = sharedPreferences.getInt(NOLIMIT_DAY_WARN_PERCENT+simId, 10);
	        }
	        return value;
		}

	    /**
	     * 设置流量告警比阈值
	     * @param dayWarnPct
	     * @param simId <br>
	     * 			-1 用于单卡
	     */
	    public void setNoLimitDayFlowWarnPct(int dayWarnPct, int simId) {
			setNoLimitDayFlowWarnPct(dayWarnPct, simId, true);
		}

		public void setNoLimitDayFlowWarnPct(int dayWarnPct, int simId,
				boolean isBack) {
			SharedPreferences sharedPreferences = SettingUtils
					.getSharedPreferences(netSettingPerfName);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt(NOLIMIT_DAY_WARN_PERCENT + simId, dayWarnPct);
			editor.commit();
			if (!NetTrafficUtils.getInstance(HeartyServiceApp.getDefault())
					.isRestorePackagesSettings()
					&& isBack) {
				NetTrafficUtils.getInstance(HeartyServiceApp.getDefault())
						.backupPackagesSettings();
			}
		}
	
		   /**
	     * 获得日包泠流量告警比阈值
	     * @param simId <br>
	     * 			-1 用于单卡
	     * @return
	     */
		public int getDailyDayFlowWarnPct(int simId) {
			// Daily-plan day percentage. Unlike the other two day getters, its per-card default is
			// 80.
			SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(netSettingPerfName);
	        int value;
	        // 升级版本时查看是否之前有记录，获取后清空记录
			if (sharedPreferences.contains(DAILY_DAY_WARN_PERCENT)) {
	            value = sharedPreferences.getInt(DAILY_DAY_WARN_PERCENT, 80);
	            sharedPreferences.edit().remove(DAILY_DAY_WARN_PERCENT).commit();
	            if (simId == -1) {
	            	setDailyDayFlowWarnPct(value, simId, false);
	            }else{
	            	setDailyDayFlowWarnPct(value, 0, false);
	            	setDailyDayFlowWarnPct(value, 1, false);
	            }
	        } else {
	            // Example: simId -1 reads DAILY_DAY_WARN_PERCENT-1 and falls back to 80.
	            value = sharedPreferences.getInt(DAILY_DAY_WARN_PERCENT+simId, 80);
	        }
	        return value;
		}

	    /**
	     * 设置流量告警比阈值
	     * @param dayWarnPct
	     * @param simId <br>
	     * 			-1 用于单卡
	     */
	    public void setDailyDayFlowWarnPct(int dayWarnPct, int simId) {
			setDailyDayFlowWarnPct(dayWarnPct, simId, true);
		}

		public void setDailyDayFlowWarnPct(int dayWarnPct, int simId,
				boolean isBack) {
			SharedPreferences sharedPreferences = SettingUtils
					.getSharedPreferences(netSettingPerfName);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt(DAILY_DAY_WARN_PERCENT + simId, dayWarnPct);
			editor.commit();
			if (!NetTrafficUtils.getInstance(HeartyServiceApp.getDefault())
					.isRestorePackagesSettings()
					&& isBack) {
				NetTrafficUtils.getInstance(HeartyServiceApp.getDefault())
						.backupPackagesSettings();
			}
		}

		   /**
	     * 获得月包泠流量告警比阈值
	     * @param simId <br>
	     * 			-1 用于单卡
	     * @return
	     */
		public int getDailyMonthFlowWarnPct(int simId) {
			// Daily-plan month percentage, with the same migration and a default of 80.
			SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(netSettingPerfName);
	        int value;
	        // 升级版本时查看是否之前有记录，获取后清空记录
			if (sharedPreferences.contains(DAILY_MONTH_WARN_PERCENT)) {
	            value = sharedPreferences.getInt(DAILY_MONTH_WARN_PERCENT, 80);
	            sharedPreferences.edit().remove(DAILY_MONTH_WARN_PERCENT).commit();
	            if (simId == -1) {
	            	setDailyMonthFlowWarnPct(value, simId, false);
	            }else{
	            	setDailyMonthFlowWarnPct(value, 0, false);
	            	setDailyMonthFlowWarnPct(value, 1, false);
	            }
	        } else {
	            // The suffixed read used after any migration has run.
	            value = sharedPreferences.getInt(DAILY_MONTH_WARN_PERCENT+simId, 80);
	        }
	        return value;
		}

	    /**
	     * 设置流量告警比阈值
	     * @param monthWarnPct
	     * @param simId <br>
	     * 			-1 用于单卡
	     */
	    public void setDailyMonthFlowWarnPct(int monthWarnPct, int simId) {
			setDailyMonthFlowWarnPct(monthWarnPct, simId, true);
		}

		public void setDailyMonthFlowWarnPct(int monthWarnPct, int simId,
				boolean isBack) {
			SharedPreferences sharedPreferences = SettingUtils
					.getSharedPreferences(netSettingPerfName);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// The raw simId suffix must match the one the getter uses.
			editor.putInt(DAILY_MONTH_WARN_PERCENT + simId, monthWarnPct);
			editor.commit();
			if (!NetTrafficUtils.getInstance(HeartyServiceApp.getDefault())
					.isRestorePackagesSettings()
					&& isBack) {
				NetTrafficUtils.getInstance(HeartyServiceApp.getDefault())
						.backupPackagesSettings();
			}
		}


    
    public boolean getMonWarnOpen(int simId){
    	// A negative index or 0 reads MONTH_WARN_OPEN and a positive index reads
    	// MONTH_WARN_OPEN_SIM1; the warning counts as on (true) until it is stored.
    	simId = (simId < 0) ? 0 : simId;
        if (simId == 0) {
            return SettingUtils.getSharedPreferences(netSettingPerfName).getBoolean(MONTH_WARN_OPEN, true);
        }else {
            return SettingUtils.getSharedPreferences(netSettingPerfName).getBoolean(MONTH_WARN_OPEN_SIM1, true);
        }
	}

	public void setMonWarnOpen(int simId, boolean open) {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(netSettingPerfName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
		// Clamped after the editor is made; this toggle triggers no backup.
		simId = (simId < 0) ? 0 : simId;
		if (simId == 0) {
			editor.putBoolean(MONTH_WARN_OPEN, open);
		} else {
			editor.putBoolean(MONTH_WARN_OPEN_SIM1, open);
		}
		editor.commit();
	}

    
    public boolean getDayWarnOpen(int simId){
        return false;
    }
    
    /**
     * Uses the base/_SIM1 key pair: a negative index or 0 writes DAY_WARN_OPEN.
     */
    public void setDayWarnOpen(int simId, boolean open){
    	SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(netSettingPerfName);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		simId = (simId < 0) ? 0 : simId;
    	if (simId == 0) {
			editor.putBoolean(DAY_WARN_OPEN, open);
		} else {
			editor.putBoolean(DAY_WARN_OPEN_SIM1, open);
		}
    	editor.commit();
    }

	

    public boolean getFloaterOpen() {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(netSettingPerfName);
        // The floater is off (false) until it is turned on.
        return sharedPreferences.getBoolean(FLOATER_OPEN, false);
    }

    public void setFloaterOpen(boolean open) {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(netSettingPerfName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(FLOATER_OPEN, open);
        editor.commit();
        // Uses the general settings backup pair (isRestoreSettings and backupSettings), not the
        // package pair used by the package setters.
        if (!NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).isRestoreSettings()) {
            NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).backupSettings();
        }
    }
    
    
	// 获得周期校准（手动、自动）是否需要发送短信提示， true 则发送
    public boolean getNeedSendSmsWarn() {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(netSettingPerfName);
        // Defaults to true, so the prompt is shown before a calibration SMS until the user turns
        // it off.
        return sharedPreferences.getBoolean(SEND_CALIBRATION_SMS_WARN, true);
    }
    
    // 设置周期校准（手动、自动）是否需要发送短信提示
    public void setNeedSendSmsWarn(boolean need) {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(netSettingPerfName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SEND_CALIBRATION_SMS_WARN, need);
        editor.commit();
    }
    
    /**
     * 获得是否显示周期校准引导dialog
     * @return 
     */
    public boolean getShowRegularCalibrationGuideDialog(){
    	SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(netSettingPerfName);
        // true until set, so the guide dialog shows on first use.
        return sharedPreferences.getBoolean(SHOW_REGULAR_CALIBRATION_GUIDE, true);
    }
    
    /**
     * 设置是否显示周期校准引导dialog
     */
    public void setShowRegularCalibrationGuideDialog(boolean showGuide){
    	SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(netSettingPerfName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SHOW_REGULAR_CALIBRATION_GUIDE, showGuide);
        editor.commit();
    }

    public boolean getFloaterFix() {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(netSettingPerfName);
        // Defaults to false.
        return sharedPreferences.getBoolean(FLOATER_FIX, false);
    }

    public void setFloaterFix(boolean open) {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(netSettingPerfName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(FLOATER_FIX, open);
        editor.commit();
        // Same general-settings backup gate as setFloaterOpen.
        if (!NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).isRestoreSettings()) {
            NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).backupSettings();
        }
    }

    public boolean getTrafficMonitor() {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(netSettingPerfName);
        // Monitoring defaults to on (true).
        return sharedPreferences.getBoolean(TRAFFIC_MONITOR, true);
    }

    public void setTrafficMonitor(boolean open) {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(netSettingPerfName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(TRAFFIC_MONITOR, open);
        editor.commit();
        // Backs up through the general settings pair after the commit.
        if (!NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).isRestoreSettings()) {
            NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).backupSettings();
        }
    }

    public boolean getScreenLockMonitor() {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(netSettingPerfName);
        // Screen-lock monitoring defaults to on (true).
        return sharedPreferences.getBoolean(SCREENLOCK_MONITOR, true);
    }

    public void setScreenLockMonitor(boolean open) {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(netSettingPerfName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SCREENLOCK_MONITOR, open);
        editor.commit();
        if (!NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).isRestoreSettings()) {
            NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).backupSettings();
        }
    }

    public boolean getTrafficNotification() {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(netSettingPerfName);
        // The notification toggle defaults to off (false).
        return sharedPreferences.getBoolean(TRAFFIC_NOTIFICATION, false);
    }

    public void setTrafficNotification(boolean open) {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(netSettingPerfName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(TRAFFIC_NOTIFICATION, open);
        editor.commit();
        if (!NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).isRestoreSettings()) {
            NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).backupSettings();
        }
    }

    public int getDrariNoState() {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(netSettingPerfName);
        // Returns -1 when LIU_LIANG_BAO has never been written.
        return sharedPreferences.getInt(LIU_LIANG_BAO, -1);
    }

    /**
     * Stores the given int under LIU_LIANG_BAO; no backup follows.
     */
    public void setDrariNoState(int isRemoved) {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(netSettingPerfName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(LIU_LIANG_BAO, isRemoved);
        editor.commit();
    }
    /**
     * 获得应用状态
     * @param module
     * @return
     */
    public int getApkState(String module) {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(netSettingPerfName);
        // The module string is used as the preference key as it is, so it must not equal any key
        // name used elsewhere in this file.
        return sharedPreferences.getInt(module, -1);
    }
    /**
     * 设置应用状态
     * @param module
     * @param isInstall
     */
    public void setApkState(String module, int isInstall) {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(netSettingPerfName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stores the int under the caller's key in the shared settings file.
        editor.putInt(module, isInstall);
        editor.commit();
    }

    public void setNetworkRate(boolean isOpen) {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(netSettingPerfName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Writes the cached flag only; it does not change what isNetworkRateOpened reports.
        editor.putBoolean(NETWORK_RATE, isOpen);
        editor.commit();
    }

    public boolean isNetworkRateOpened(Context context) {
        // Asks NetTrafficUtils for the live state instead of reading the stored NETWORK_RATE flag.
        boolean isShow = NetTrafficUtils.isNetworkRateShow(context);
        return isShow;
    }

    public boolean getNetworkRateStatusInCache() {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(netSettingPerfName);
        // The last value stored by setNetworkRate, or false when none has been stored.
        return sharedPreferences.getBoolean(NETWORK_RATE, false);
    }

    public String getOffPeekDataStart(int simId) {
        simId = (simId < 0) ? 0 : simId;

        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(
                netSettingPerfName);
        // Returns "23:00" when no start time is stored; the getIdleHours* helpers rely on this
        // "HH:mm" form.
        return sharedPreferences.getString(OFF_PEEK_DATA_START + simId, "23:00");

    }

    public void setOffPeekDataStart(int simId, String start) {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(
                netSettingPerfName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Clamping keeps -1 and card 0 on the same key, OFF_PEEK_DATA_START0.
        simId = (simId < 0) ? 0 : simId;
        editor.putString(OFF_PEEK_DATA_START + simId, start);
        editor.commit();
        // Each write, including each one made by the idle-hour setters, may trigger a package
        // backup.
        if (!NetTrafficUtils.getInstance(HeartyServiceApp.getDefault())
                .isRestorePackagesSettings()) {
            NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).backupPackagesSettings();
        }
    }

    public String getOffPeekDataEnd(int simId) {
        simId = (simId < 0) ? 0 : simId;

        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(
                netSettingPerfName);
        // Returns "07:00" when no end time is stored.
        return sharedPreferences.getString(OFF_PEEK_DATA_END + simId, "07:00");
    }

    public void setOffPeekDataEnd(int simId, String end) {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(
                netSettingPerfName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        simId = (simId < 0) ? 0 : simId;
        // Written to OFF_PEEK_DATA_END plus the clamped index; the string is not checked for the
        // "HH:mm" form.
        editor.putString(OFF_PEEK_DATA_END + simId, end);
        editor.commit();
        if (!NetTrafficUtils.getInstance(HeartyServiceApp.getDefault())
                .isRestorePackagesSettings()) {
            NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).backupPackagesSettings();
        }
    }

    public boolean getOffPeekDataIsOpen(int simId) {
        simId = (simId < 0) ? 0 : simId;

        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(
                netSettingPerfName);
        // Off-peak tracking is off (false) until enabled.
        return sharedPreferences.getBoolean(OFF_PEEK_DATA_OPEN + simId, false);
    }

    public void setOffPeekDataIsOpen(int simId, boolean open) {
        simId = (simId < 0) ? 0 : simId;

        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(
                netSettingPerfName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored per clamped card index, followed by the package backup check.
        editor.putBoolean(OFF_PEEK_DATA_OPEN + simId, open);
        editor.commit();
        if (!NetTrafficUtils.getInstance(HeartyServiceApp.getDefault())
                .isRestorePackagesSettings()) {
            NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).backupPackagesSettings();
        }
    }

    public int getOffPeekDataThreshold(int simId) {
        simId = simId < 0 ? 0 : simId;

        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(
                netSettingPerfName);
        // -1 means no off-peak limit is stored.
        return sharedPreferences.getInt(OFF_PEEK_DATA_LIMIT + simId, -1);
    }

    /**
     * The parameter named monthThreshold is stored as the off-peak limit under
     * OFF_PEEK_DATA_LIMIT.
     */
    public void setOffPeekDataThreshold(int simId, int monthThreshold) {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(
                netSettingPerfName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        simId = (simId < 0) ? 0 : simId;
        editor.putInt(OFF_PEEK_DATA_LIMIT + simId, monthThreshold);
        editor.commit();
        if (!NetTrafficUtils.getInstance(HeartyServiceApp.getDefault())
                .isRestorePackagesSettings()) {
            NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).backupPackagesSettings();
        }
    }

    /**
     * 获得月周期校准日期
     * @param simId
     */
    public String getRegularMonthDataUse(int simId) {
        simId = simId < 0 ? 0 : simId;

        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(
                netSettingPerfName);
        // Empty string when no monthly calibration date is stored.
        return sharedPreferences.getString(REGULAR_MONTH_DATA_USE + simId, "");
    }
    
    /**
     * 设置月周期校准日期
     * @param simId
     * @param regularUse
     */
    public void setRegularMonthDataUse(int simId, String regularUse) {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(
                netSettingPerfName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        simId = (simId < 0) ? 0 : simId;
        // Stored without a backup call, unlike the off-peak setters.
        editor.putString(REGULAR_MONTH_DATA_USE + simId, regularUse);
        editor.commit();

    }
    
    /**
     * 获得周周期校准日期
     * @param simId
     */
    public String getRegularWeekDataUse(int simId) {
        simId = simId < 0 ? 0 : simId;

        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(
                netSettingPerfName);
        // Empty string when unset; uses the clamped index like the monthly variant.
        return sharedPreferences.getString(REGULAR_WEEK_DATA_USE + simId, "");
    }
    
    /**
     * 设置周周期校准日期
     * @param simId
     * @param regularUse
     */
    public void setRegularWeekDataUse(int simId, String regularUse) {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(
                netSettingPerfName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        simId = (simId < 0) ? 0 : simId;
        // Same key scheme and no backup, as in setRegularMonthDataUse.
        editor.putString(REGULAR_WEEK_DATA_USE + simId, regularUse);
        editor.commit();
    }
    
    /**
     * 获得天周期校准时间
     * @param simId
     */
    public String getRegularDayDataUse(int simId) {
        simId = simId < 0 ? 0 : simId;

        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(
                netSettingPerfName);
        // Empty string when unset.
        return sharedPreferences.getString(REGULAR_DAY_DATA_USE + simId, "");
    }
    
    /**
     * 设置天周期校准时间
     * @param simId
     * @param regularUse
     */
    public void setRegularDayDataUse(int simId, String regularUse) {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(
                netSettingPerfName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        simId = (simId < 0) ? 0 : simId;
        // Stored under REGULAR_DAY_DATA_USE plus the clamped index.
        editor.putString(REGULAR_DAY_DATA_USE + simId, regularUse);
        editor.commit();
    }

    public String getOffPeekDataExceededTime(int simId){
    	simId = simId < 0 ? 0 : simId;
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(
                netSettingPerfName);
        // Empty string until an exceeded time has been recorded for the card.
        return sharedPreferences.getString(OFF_PEEK_DATA_EXCEEDED_TIME + simId, "");
    }
    
    public void setOffPeekDataExceededTime(int simId, String exceedTime){
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(
                netSettingPerfName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        simId = (simId < 0) ? 0 : simId;
        // The string is stored as given, with no parsing; an empty string reads the same as unset.
        editor.putString(OFF_PEEK_DATA_EXCEEDED_TIME + simId, exceedTime);
        editor.commit();
    }

    /**
     * 设置流量套餐
     * @param simId
     * @param packageType
     */
    public void setPackageType(int simId, int packageType) {
        simId = (simId < 0) ? 0 : simId;

        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(
                netSettingPerfName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // No backup call follows this write.
        editor.putInt(PACKAGE_TYPE + simId, packageType);
        editor.commit();
    }

    /**
     * 获得是否是月套餐还是日套餐
     * @param simId
     * @return
     */
    public int getPackageType(int simId) {
        simId = (simId < 0) ? 0 : simId;

        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(
                netSettingPerfName);
        // Returns 1 when no package type is stored for the card.
        return sharedPreferences.getInt(PACKAGE_TYPE + simId, 1);
    }
    
    
    /**
     * 设置套餐卡类型
     * @param simId
     * @param packageCardType
     */
    public void setPackageCardType(int simId, int packageCardType) {
        simId = (simId < 0) ? 0 : simId;

        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(
                netSettingPerfName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored per clamped card index without a backup.
        editor.putInt(PACKAGE_CARD_TYPE + simId, packageCardType);
        editor.commit();
    }

    /**
     * 获得套餐卡类型
     * @param simId
     * @return
     */
    public int getPackageCardType(int simId) {
        simId = (simId < 0) ? 0 : simId;

        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(
                netSettingPerfName);
        // Returns 3 when no card type is stored.
        return sharedPreferences.getInt(PACKAGE_CARD_TYPE + simId, 3);
    }
    
    /**
     * Returns the stored daily traffic value for a card and a type index, filling it from a
     * resource array the first time.
     */
    public double getDailyTrafficNet(int simId, int type) {
    	simId = (simId < 0) ? 0 : simId;
    	SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(
                netSettingPerfName);
    	// Both indexes are appended as digits: card 1 with type 2 gives the key
    	// DAILY_TRAFFIC_NET12. The value is kept as a string.
    	String values = sharedPreferences.getString(DAILY_TRAFFIC_NET + simId + type, "-1");
    	double value = -1;
		try {
			// If the string does not parse, value stays -1 and the default path below runs.
			value = Double.parseDouble(values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A stored -1.0 also counts as unset, because the comparison is numeric.
		if (value == -1) {
			// 未设置时使用该卡类型的默认流量值
			int[] typemaxarry = mContext.getResources().getIntArray(R.array.default_card_type_value);
			// type indexes the resource array directly, so it must lie within that array's length
			// or this throws.
			int typemax = typemaxarry[type];
			// The default is written back, so later reads return it without going to the
			// resources.
			setDailyTrafficNet(simId, type, typemax);
			value = typemax;
		}
		return value;
    }
    
    public void setDailyTrafficNet(int simId, int type, double value) {
    	simId = (simId < 0) ? 0 : simId;
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(
                netSettingPerfName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // String.valueOf(double) gives text such as "30.0", which Double.parseDouble in the getter
        // reads back.
        editor.putString(DAILY_TRAFFIC_NET + simId + type, String.valueOf(value));
        editor.commit();
    }
    
    /**
	 * 设置用量管理，日包时显示数据，月用量金额
	 */
	public void setDailyMonthTrafficNet(int simId, double value) {
		simId = (simId < 0) ? 0 : simId;
		SharedPreferences sharedPreferences = SettingUtils
				.getSharedPreferences(netSettingPerfName);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Stored as a string; getDailyMonthTrafficNet parses it back.
		editor.putString(DAILY_MONTH_TRAFFIC_NET + simId, String.valueOf(value));
		editor.commit();
	}

	/**
	 * 获得用量管理，日包时显示数据，月用量金额
	 */
	public double getDailyMonthTrafficNet(int simId) {
		simId = (simId < 0) ? 0 : simId;
		SharedPreferences sharedPreferences = SettingUtils
				.getSharedPreferences(netSettingPerfName);
		String values = sharedPreferences.getString(DAILY_MONTH_TRAFFIC_NET
				+ simId, "0");
		// 0 is returned both when the key is unset (default "0") and when the stored text does not
		// parse.
		double value = 0;
		try {
			value = Double.parseDouble(values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

    /**
	 * 设置用量管理，日包时显示数据，月已用数据
	 */
	public void setDailyUsedTrafficNet(int simId, double value) {
		simId = (simId < 0) ? 0 : simId;
		SharedPreferences sharedPreferences = SettingUtils
				.getSharedPreferences(netSettingPerfName);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Stored as text under DAILY_USED_TRAFFIC_NET plus the clamped index.
		editor.putString(DAILY_USED_TRAFFIC_NET + simId, String.valueOf(value));
		editor.commit();
	}

	/**
	 * 获得用量管理，日包时显示数据，月已用数据
	 */
	public double getDailyUsedTrafficNet(int simId) {
		simId = (simId < 0) ? 0 : simId;
		SharedPreferences sharedPreferences = SettingUtils
				.getSharedPreferences(netSettingPerfName);
		String values = sharedPreferences.getString(DAILY_USED_TRAFFIC_NET
				+ simId, "0");
		// A parse failure prints a stack trace and yields 0.
		double value = 0;
		try {
			value = Double.parseDouble(values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

    /**
     * 设置日包流量加油包
     * @param simId
     * @param value
     */
	public void setDailyRefuelingBag(int simId, double value) {
		simId = (simId < 0) ? 0 : simId;
		SharedPreferences sharedPreferences = SettingUtils
				.getSharedPreferences(netSettingPerfName);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Same string storage as the other double-valued settings.
		editor.putString(DAILY_REFUELING_BAG + simId, String.valueOf(value));
		editor.commit();
	}
	
	/**
	 * 获得日包流量加油包值
	 * @param simId
	 * @return
	 */
	public double getDailyRefuelingBag(int simId) {
		simId = (simId < 0) ? 0 : simId;
		SharedPreferences sharedPreferences = SettingUtils
				.getSharedPreferences(netSettingPerfName);
		String values = sharedPreferences.getString(DAILY_REFUELING_BAG
				+ simId, "0");
		// 0 when unset or unparseable.
		double value = 0;
		try {
			value = Double.parseDouble(values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * 设置月包流量加油包
	 * @param simId
	 * @param value
	 */
	public void setMonthRefuelingBag(int simId, double value) {
		simId = (simId < 0) ? 0 : simId;
		SharedPreferences sharedPreferences = SettingUtils
				.getSharedPreferences(netSettingPerfName);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Stored under MONTH_REFUELING_BAG plus the clamped index.
		editor.putString(MONTH_REFUELING_BAG + simId, String.valueOf(value));
		editor.commit();
	}
	
	/**
	 * 获得月包流量加油包值
	 * @param simId
	 * @return
	 */
	public double getMonthRefuelingBag(int simId) {
		simId = (simId < 0) ? 0 : simId;
		SharedPreferences sharedPreferences = SettingUtils
				.getSharedPreferences(netSettingPerfName);
		String values = sharedPreferences.getString(MONTH_REFUELING_BAG
				+ simId, "0");
		// 0 when unset or unparseable.
		double value = 0;
		try {
			value = Double.parseDouble(values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

    /**
     * 设置不限量套餐加油包
     * @param simId
     * @param value
     */
	public void setNoLimitRefuelingBag(int simId, double value) {
		simId = (simId < 0) ? 0 : simId;
		SharedPreferences sharedPreferences = SettingUtils
				.getSharedPreferences(netSettingPerfName);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Stored as text via String.valueOf.
		editor.putString(NOLIMIT_REFUELING_BAG + simId, String.valueOf(value));
		editor.commit();
	}
	
	/**
	 * 获得不限量套餐流量加油包值
	 * @param simId
	 * @return
	 */
	public double getNoLimitRefuelingBag(int simId) {
		simId = (simId < 0) ? 0 : simId;
		SharedPreferences sharedPreferences = SettingUtils
				.getSharedPreferences(netSettingPerfName);
		String values = sharedPreferences.getString(NOLIMIT_REFUELING_BAG
				+ simId, "0");
		// 0 when unset or unparseable.
		double value = 0;
		try {
			value = Double.parseDouble(values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * 设置不限量套餐流量阈值
	 * @param simId
	 * @param value
	 */
	public void setNolimitThreshold(int simId, double value) {
		simId = (simId < 0) ? 0 : simId;
		SharedPreferences sharedPreferences = SettingUtils
				.getSharedPreferences(netSettingPerfName);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Unlike the month threshold, which is a long, the unlimited threshold is a double stored
		// as a string.
		editor.putString(NOLIMIT_THRESHOLD + simId, String.valueOf(value));
		editor.commit();
	}
	/**
	 * 获得不限量套餐流量阈值
	 * @param simId
	 * @return
	 */
	public double getNolimitThreshold(int simId) {
		simId = (simId < 0) ? 0 : simId;
		SharedPreferences sharedPreferences = SettingUtils
				.getSharedPreferences(netSettingPerfName);
		String values = sharedPreferences.getString(NOLIMIT_THRESHOLD
				+ simId, "0");
		// 0 when unset or unparseable, so an unset threshold reads as 0.
		double value = 0;
		try {
			value = Double.parseDouble(values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

    /**
     * 设置不限量套餐已用流量
     * @param simId
     * @param value
     */
	public void setNolimitUsedTrafficNet(int simId, double value) {
		simId = (simId < 0) ? 0 : simId;
		SharedPreferences sharedPreferences = SettingUtils
				.getSharedPreferences(netSettingPerfName);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Stored as text under NOLIMIT_USED_TRAFFIC_NET plus the clamped index.
		editor.putString(NOLIMIT_USED_TRAFFIC_NET + simId, String.valueOf(value));
		editor.commit();
	}
	
	/**
	 * 获得不限量套餐已用流量
	 * @param simId
	 * @return
	 */
	public double getNolimitUsedTrafficNet(int simId) {
		simId = (simId < 0) ? 0 : simId;
		SharedPreferences sharedPreferences = SettingUtils
				.getSharedPreferences(netSettingPerfName);
		String values = sharedPreferences.getString(NOLIMIT_USED_TRAFFIC_NET
				+ simId, "0");
		// 0 when unset or unparseable.
		double value = 0;
		try {
			value = Double.parseDouble(values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * 设置流量管理日限量不能超出月限量是否选中
	 * @param simId
	 * @param value
	 */
	public void setDayExcessThresholdCheckedForMonth(int simId, boolean value) {
		simId = (simId < 0) ? 0 : simId;
		SharedPreferences sharedPreferences = SettingUtils
				.getSharedPreferences(netSettingPerfName);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Boolean per clamped card index; no backup follows.
		editor.putBoolean(DAY_EXCESS_THRESHOLD_FOR_MONTH + simId, value);
		editor.commit();
	}
	/**
	 * 获得流量管理日限量是否选中
	 * @param simId
	 * @return
	 */
	public boolean getDayExcessThresholdCheckedForMonth(int simId) {
		simId = (simId < 0) ? 0 : simId;
		SharedPreferences sharedPreferences = SettingUtils
				.getSharedPreferences(netSettingPerfName);
		// Unchecked (false) until set.
		return sharedPreferences.getBoolean(DAY_EXCESS_THRESHOLD_FOR_MONTH + simId, false);
	}

	/**
	 * 设置不限量用户流量管理日限量不能超出月限量是否选中
	 * @param simId
	 * @param value
	 */
	public void setDayExcessThresholdCheckedForNoLimit(int simId, boolean value) {
		simId = (simId < 0) ? 0 : simId;
		SharedPreferences sharedPreferences = SettingUtils
				.getSharedPreferences(netSettingPerfName);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Stored separately from the monthly-plan flag.
		editor.putBoolean(DAY_EXCESS_THRESHOLD_FOR_NOLIMIT + simId, value);
		editor.commit();
	}
	/**
	 * 获取不限量用户流量管理日限量不能超出月限量是否选中
	 * @param simId
	 * @return
	 */
	public boolean getDayExcessThresholdCheckedForNoLimit(int simId) {
		simId = (simId < 0) ? 0 : simId;
		SharedPreferences sharedPreferences = SettingUtils
				.getSharedPreferences(netSettingPerfName);
		// Unchecked (false) until set.
		return sharedPreferences.getBoolean(DAY_EXCESS_THRESHOLD_FOR_NOLIMIT + simId, false);
	}

    /**
     * Keys for the SMS query config, traffic info and miscellaneous state. The SMS and
     * SIM_CONFIG_FLAG keys get a SIM tag from NetTrafficSettings appended, not a card number.
     */
    private static final String CORRECTION_CONFIG_SMS_ADDRESS = "CORRECTION_CONFIG_SMS_ADDRESS";
    private static final String CORRECTION_CONFIG_SMS_CALL = "CORRECTION_CONFIG_SMS_CALL";
    private static final String CORRECTION_CONFIG_SMS_NET = "CORRECTION_CONFIG_SMS_NET";
    private static final String CORRECTION_CONFIG_SMS_CHARGE = "CORRECTION_CONFIG_SMS_CHARGE";
    private static final String SIM_CONFIG_FLAG = "SIM_CONFIG_FLAG";
    private static final String TRAFFIC_INFO = "TRAFFIC_INFO";
    private static final String UE_IMPROVE = "UE_IMPROVE";
    private static final String MARKET_STATE = "MARKET_STATE";
    private static final String QRCODE_STATE = "QRCODE_STATE";

    /**
     * Idle hours are the off-peak hours: both names read and write the same per-card settings.
     */
    public boolean getIdleHoursOpen(int simId) {
        // Reads the same OFF_PEEK_DATA_OPEN key, so both names always agree.
        return getOffPeekDataIsOpen(simId);
    }

    public void setIdleHoursOpen(int simId, boolean open) {
        setOffPeekDataIsOpen(simId, open);
    }

    /**
     * Same per-card limit as getOffPeekDataThreshold, -1 when unset.
     */
    public int getIdleHoursMax(int simId) {
        return getOffPeekDataThreshold(simId);
    }

    /**
     * Writes through setOffPeekDataThreshold, which includes its backup check.
     */
    public void setIdleHoursMax(int simId, int max) {
        setOffPeekDataThreshold(simId, max);
    }

    /**
     * Hour (index 0) or minute (index 1) of an off-peak time kept as "HH:mm".
     */
    private static int getTimePart(String time, int index) {
        // Example: "23:00" gives 23 for index 0 and 0 for index 1. A string without ":" or with
        // non-digits throws here.
        return Integer.parseInt(time.split(":")[index].trim());
    }

    private static String toTime(int hour, int minute) {
        // Locale.US keeps the digits ASCII and zero-padded, so (7, 5) becomes "07:05", which
        // getTimePart can parse back.
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    public int getIdleHoursStartHour(int simId) {
        // Parses the stored start time, or the default "23:00", giving 23 when nothing is stored.
        return getTimePart(getOffPeekDataStart(simId), 0);
    }

    public int getIdleHoursStartMinute(int simId) {
        return getTimePart(getOffPeekDataStart(simId), 1);
    }

    public int getIdleHoursEndHour(int simId) {
        // With nothing stored the end is "07:00", so this returns 7.
        return getTimePart(getOffPeekDataEnd(simId), 0);
    }

    public int getIdleHoursEndMinute(int simId) {
        return getTimePart(getOffPeekDataEnd(simId), 1);
    }

    public void setIdleHoursStartHour(int simId, int hour) {
        // Reads the current minute first so that only the hour changes. Example: with "23:30"
        // stored, hour 22 writes "22:30".
        setOffPeekDataStart(simId, toTime(hour, getIdleHoursStartMinute(simId)));
    }

    public void setIdleHoursStartMinute(int simId, int minute) {
        // Keeps the stored hour and replaces the minute; each call commits and may back up.
        setOffPeekDataStart(simId, toTime(getIdleHoursStartHour(simId), minute));
    }

    public void setIdleHoursEndHour(int simId, int hour) {
        // Rebuilds the end time with the new hour and the stored minute.
        setOffPeekDataEnd(simId, toTime(hour, getIdleHoursEndMinute(simId)));
    }

    public void setIdleHoursEndMinute(int simId, int minute) {
        // Rebuilds the end time with the stored hour and the new minute.
        setOffPeekDataEnd(simId, toTime(getIdleHoursEndHour(simId), minute));
    }

    public int getCorrectionConfigClosingDay(int simId) {
        // Card-aware form of getCorrectionConfigClosingDay; the value lives in NetTrafficSettings,
        // not in this file.
        return NetTrafficSettings.getCorrectionConfigClosingDay(simId);
    }

    public void setCorrectionConfigClosingDay(int simId, int day) {
        NetTrafficSettings.setCorrectionConfigClosingDay(simId, day);
    }

    public String getCorrectionConfigProvice(int simId) {
        // Province, city, carrier and brand are all delegated to NetTrafficSettings with the simId
        // unchanged.
        return NetTrafficSettings.getSimProvice(simId);
    }

    public void setCorrectionConfigProvice(int simId, String provice) {
        NetTrafficSettings.setSimProvice(simId, provice);
    }

    public String getCorrectionConfigCity(int simId) {
        return NetTrafficSettings.getSimCity(simId);
    }

    public void setCorrectionConfigCity(int simId, String city) {
        NetTrafficSettings.setSimCity(simId, city);
    }

    public String getCorrectionConfigCarrier(int simId) {
        return NetTrafficSettings.getSimCarrier(simId);
    }

    public void setCorrectionConfigCarrier(int simId, String carrier) {
        NetTrafficSettings.setSimCarrier(simId, carrier);
    }

    public String getCorrectionConfigBrand(int simId) {
        return NetTrafficSettings.getSimBrand(simId);
    }

    public void setCorrectionConfigBrand(int simId, String brand) {
        NetTrafficSettings.setSimBrand(simId, brand);
    }

    /**
     * The query SMS settings of a card, kept under the card's SIM tag like the rest of its
     * correction config; null until set.
     */
    private String getSimTagString(String key, int simId) {
        // getSimTag decides how simId maps to a suffix; nothing is clamped here.
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(
                netSettingPerfName);
        // null, not an empty string, marks an unset value.
        return sharedPreferences.getString(key + NetTrafficSettings.getSimTag(simId), null);
    }

    private void setSimTagString(String key, int simId, String value) {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(
                netSettingPerfName);
        // Commits at once; none of the SIM-tagged setters makes a backup call.
        sharedPreferences.edit().putString(key + NetTrafficSettings.getSimTag(simId), value).commit();
    }

    public String getCorrectionConfigSMSAddress(int simId) {
        // Each SMS setting below is one fixed key passed through the tagged helpers.
        return getSimTagString(CORRECTION_CONFIG_SMS_ADDRESS, simId);
    }

    public void setCorrectionConfigSMSAddress(int simId, String address) {
        setSimTagString(CORRECTION_CONFIG_SMS_ADDRESS, simId, address);
    }

    public String getCorrectionConfigSMSCall(int simId) {
        return getSimTagString(CORRECTION_CONFIG_SMS_CALL, simId);
    }

    public void setCorrectionConfigSMSCall(int simId, String cmd) {
        setSimTagString(CORRECTION_CONFIG_SMS_CALL, simId, cmd);
    }

    public String getCorrectionConfigSMSNet(int simId) {
        return getSimTagString(CORRECTION_CONFIG_SMS_NET, simId);
    }

    public void setCorrectionConfigSMSNet(int simId, String cmd) {
        setSimTagString(CORRECTION_CONFIG_SMS_NET, simId, cmd);
    }

    public String getCorrectionConfigSMSCharge(int simId) {
        return getSimTagString(CORRECTION_CONFIG_SMS_CHARGE, simId);
    }

    public void setCorrectionConfigSMSCharge(int simId, String cmd) {
        setSimTagString(CORRECTION_CONFIG_SMS_CHARGE, simId, cmd);
    }

    public String getSimConfigFlag(int simId) {
        // Read through the same SIM-tag scheme; null until a flag is stored.
        return getSimTagString(SIM_CONFIG_FLAG, simId);
    }

    public void setSimConfigFlag(int simId, String flag) {
        setSimTagString(SIM_CONFIG_FLAG, simId, flag);
    }

    public String getSimInfo(String key) {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(
                netSettingPerfName);
        // The caller supplies the full key, so it shares the same key space as every other setting
        // in this file.
        return sharedPreferences.getString(key, null);
    }

    public void setSimInfo(String key, String value) {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(
                netSettingPerfName);
        // Stores the caller's key and value as they are, without clamping or a SIM tag.
        sharedPreferences.edit().putString(key, value).commit();
    }

    /**
     * Traffic reported by a correction, in KB: three values (left, used, total) for each traffic
     * class (0 common, 1 free, 2 4G), stored at trafficClass * 3 + subClass; -1 when not reported.
     * A single SIM's -1 is card 0, the index the correction clears them under.
     */
    public void saveTrafficInfo(int simId, int trafficClass, int subClass, int kBytes) {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(
                netSettingPerfName);
        // Example: card -1, class 2 (4G), sub-class 1 (used) gives index 7 and the key
        // TRAFFIC_INFO0_7. No bounds check is done, so indexes outside 0 to 8 create keys the
        // reader never loads.
        sharedPreferences.edit().putInt(TRAFFIC_INFO + Math.max(simId, 0) + "_" + (trafficClass * 3 + subClass),
                kBytes).commit();
    }

    public int[] getTrafficInfo(int simId) {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(
                netSettingPerfName);
        // Nine slots, three sub-values for each of the three classes, each -1 unless a correction
        // stored it.
        int[] info = new int[9];
        for (int i = 0; i < info.length; i++) {
            info[i] = sharedPreferences.getInt(TRAFFIC_INFO + Math.max(simId, 0) + "_" + i, -1);
        }
        return info;
    }

    public void clearTrafficInfo(int simId) {
        SharedPreferences.Editor editor = SettingUtils.getSharedPreferences(
                netSettingPerfName).edit();
        // All nine slots are removed in one editor and one commit, after which getTrafficInfo
        // reads all -1.
        for (int i = 0; i < 9; i++) {
            editor.remove(TRAFFIC_INFO + Math.max(simId, 0) + "_" + i);
        }
        editor.commit();
    }

    public int getUpdateSumIsSame() {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(
                netSettingPerfName);
        // 0 when SOFTWAREUPDATEISSAME has never been set.
        return sharedPreferences.getInt(SOFTWAREUPDATEISSAME, 0);
    }

    public boolean getUEImprove() {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(
                netSettingPerfName);
        // Off (false) until enabled.
        return sharedPreferences.getBoolean(UE_IMPROVE, false);
    }

    public void setUEImprove(boolean open) {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(
                netSettingPerfName);
        sharedPreferences.edit().putBoolean(UE_IMPROVE, open).commit();
    }

    public int getMarketState() {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(
                netSettingPerfName);
        // 0 when MARKET_STATE has never been set.
        return sharedPreferences.getInt(MARKET_STATE, 0);
    }

    public void setMarketState(int state) {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(
                netSettingPerfName);
        sharedPreferences.edit().putInt(MARKET_STATE, state).commit();
    }

    /**
     * Counts the QR code scans; each call adds one.
     */
    public void setQRCodeState() {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(
                netSettingPerfName);
        // Reads the current count (0 when unset) and stores that count plus one, so the first call
        // stores 1.
        sharedPreferences.edit().putInt(QRCODE_STATE, getQRCodeState() + 1).commit();
    }

    public int getQRCodeState() {
        SharedPreferences sharedPreferences = SettingUtils.getSharedPreferences(
                netSettingPerfName);
        // The scan count, 0 before setQRCodeState is first called.
        return sharedPreferences.getInt(QRCODE_STATE, 0);
    }

}
