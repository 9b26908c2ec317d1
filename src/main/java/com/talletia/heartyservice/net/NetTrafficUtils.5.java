package com.talletia.heartyservice.net;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.floater.NetworkUtil;
import com.talletia.heartyservice.indicator.HSNotificationManager;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Calendar;

public class NetTrafficUtils {
    /**
     * Static, so every instance shares the one context used for preferences, strings and system
     * services.
     */
    private static Context mContext;
   	private NetTrafficSettingDatas netSettingDatas;
   	
   	/**
     * Requests an automatic traffic correction when one is due.
     */
	public void checkNetAjustWhenAppStart(Context context) {
		boolean needAutoAdjust = needAutoAdjust();
		if(needAutoAdjust){
			Intent intent = new Intent("com.talletia.heartyservice.intent.action.AUTO_TRAFFIC_CORRECTION");
			context.sendBroadcast(intent);
		}
	}
	/**
	 * Whether the automatic adjustment has already run today.
	 */
	private boolean alreadyAutoAdjustToday(int currentSim) {
		long lastTime = NetTrafficSettingDatas.getInstance(mContext).getLastAutoAdjustTime(currentSim);
		Calendar lastC = Calendar.getInstance();
		lastC.setTimeInMillis(lastTime);
		int lastY = lastC.get(Calendar.YEAR);
		int lastM = lastC.get(Calendar.MONTH);
		int lastD = lastC.get(Calendar.DAY_OF_MONTH);
		long currenTime = System.currentTimeMillis();
		Calendar currentC = Calendar.getInstance();
		currentC.setTimeInMillis(currenTime);
		int currentY = currentC.get(Calendar.YEAR);
		int currentM = currentC.get(Calendar.MONTH);
		int currentD = currentC.get(Calendar.DAY_OF_MONTH);
		// Compares calendar days in the default time zone, not a 24-hour window. A correction at
		// 23:59 followed by a check at 00:01 counts as a different day.
		return (lastY == currentY) && (lastM == currentM) && (lastD == currentD);
	}

	public boolean needAutoAdjust() {
		// -1 stands for the single-SIM case and is also the key used for the per-SIM settings.
		int currentSim = -1;
		if (SimManager.getInstance().isMultiSim()) {
			currentSim = SimManager.getInstance().getDataSim();
		}
		// Checked first, so an automatic correction is requested at most once per calendar day per
		// SIM, even when the interval rule matches.
		if (alreadyAutoAdjustToday(currentSim)) {
			return false;
		}
		int setIntervalDays = netSettingDatas.getAutoAdjustInterval(currentSim);
		if (setIntervalDays != -1) {
			long currentTime = Calendar.getInstance().getTimeInMillis();
			long autoAdjustSetTime = netSettingDatas.getAutoAdjustSetTime(currentSim);
			long interval = currentTime - autoAdjustSetTime;
			
			// 86,400,000 fits in an int, so the int multiplication does not overflow before
			// widening to long.
			long mSecondOfDay = 1000 * 60 * 60 * 24;
			// Integer division drops partial days, so 47 hours counts as 1 day.
			long intervalDays =  (interval / mSecondOfDay);
			Log.d("NetTrafficUtils", "checkNetAjustWhenAppStart___intervalDays="+intervalDays + "___setIntervalDays="+setIntervalDays);
			// setIntervalDays must be positive here, because only -1 skips the division. The check
			// is true on every whole multiple of the interval after the setting time. With
			// interval 3, intervalDays of 3 or 6 is true, 7 is false, and 0 is false because 0 / 3
			// is below 1.
			if(intervalDays / setIntervalDays >= 1 && intervalDays % setIntervalDays == 0) {
				return true;
			}
		}
		return false;
	}

	public void sendTrafficNotification() {
		Log.i("NetTrafficUtils", "sendTrafficNotification");
		boolean isOpenedTrafficNotification = NetTrafficSettingDatas.getInstance(mContext).getTrafficNotification();
	   	
		if (!isOpenedTrafficNotification) {
			Log.i("NetTrafficUtils", "Traffic Notification not open, return");
		} else {
			KeyguardManager mKeyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
			boolean flag = mKeyguardManager.inKeyguardRestrictedInputMode();//true while the lock screen is shown
			// No notification is posted while the lock screen restricts input.
			if (flag == true) {
				Log.i("NetTrafficUtils", "inKeyguardRestrictedInputMode, return");
				return;
			}
			String title = mContext.getString(R.string.traffic_notification_title);		
			int subscription = -1;
		   	SimManager simManager = SimManager.getInstance();
			if(simManager.isMultiSim()){
				subscription = simManager.getDataSim();
			}
		   	
			Log.i("NetTrafficUtils", "simManager.hasSimReady=" + simManager.hasSimReady());
			if (simManager.hasSimReady()) {
				// A null result means nothing is posted.
				NetMonitorNotificationItem nsr = StandardInterfaceUtils.getNetMonitorNotificationResult(subscription);
				Log.i("NetTrafficUtils", "nsr=" + nsr);
				if (nsr != null) {
		            String detailMessage;
		            
					boolean needToChangePackageType = needToUpdateNetworkState(subscription);
					PendingIntent pendingIntent;
					// When true, the text is detailed per package type and tapping opens the
					// scanner. When false, only today's total is shown and tapping opens the
					// package settings.
					if (needToChangePackageType) {	
						int selectPackageType = netSettingDatas.getPackageType(subscription);
						StringBuilder sb = new StringBuilder();
			            // A package type other than 0, 1 or 2 leaves the builder empty, and an
			            // empty message is sent.
			            switch(selectPackageType) {
							case 0: // day package
								String today = String.format(mContext.getString(R.string.net_monitor_notification_today), getNetValue(nsr.getDayTypeTodayUsed()));
								sb.append(today);
														
								// The month part of the day package is shown only when a month
								// threshold is set for it.
								if(nsr.isHasDailyMonthThreshold()){
									if(nsr.getDayTypeMonthExceed() > 0)
									{
										String monthExceeded = String.format(mContext.getString(R.string.net_monitor_notification_daytype_month_exceed), getNetValue(nsr.getDayTypeMonthExceed()));
										sb.append(monthExceeded);
									}else{	
										String dayTypeMonthRemain = String.format(mContext.getString(R.string.net_monitor_notification_daytype_month_remain), getNetValue(nsr.getDayTypeMonthRemained()));
										sb.append(dayTypeMonthRemain);
									}
								}
										
								if(nsr.getDayTypeDayExceed() > 0){
									String dayRemain = String.format(mContext.getString(R.string.net_monitor_notification_daytype_day_exceed), getNetValue(nsr.getDayTypeDayExceed()));	
									sb.append(dayRemain);
								}else{	
									String dayRemain = String.format(mContext.getString(R.string.net_monitor_notification_daytype_day_remain), getNetValue(nsr.getDayTypeDayRemained()));
									sb.append(dayRemain);
								}
								break;
							case 1: // month package
								String defaultInfo = String.format(mContext.getString(R.string.net_monitor_notification_today), getNetValue(nsr.getMonthTypeTodayUsed()));
								sb.append(defaultInfo);
								
								String monthDes = String.format(mContext.getString(R.string.net_monitor_notification_month), getNetValue(nsr.getMonthTypeMonthUsed()));
								sb.append(monthDes);
								
								if(nsr.getMonthTypeExceed() > 0)
								{
									String exceed = String.format(mContext.getString(R.string.net_monitor_notification_exceed), getNetValue(nsr.getMonthTypeExceed()));
									sb.append(exceed);
								}else{	
									String remain = String.format(mContext.getString(R.string.net_monitor_notification_remain), getNetValue(nsr.getMonthTypeRemained()));
									sb.append(remain);
								}
								break;
							case 2: // no-limit package
								String todayUsage = String.format(mContext.getString(R.string.net_monitor_notification_today), getNetValue(nsr.getNolimitTodayUsed()));
								sb.append(todayUsage);
															
								String nolimitDes = String.format(mContext.getString(R.string.net_monitor_notification_month), getNetValue(nsr.getNolimitMonthUsed()));
								sb.append(nolimitDes);
								break;
			            }
		    		 	detailMessage = sb.toString();
		    		 	
		    			Intent intent = new Intent("com.talletia.heartyservice.intent.action.startActivity.NET_SCANNER");
		    			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);		    			
		    			// The request code plus FLAG_CANCEL_CURRENT replace any earlier
		    			// PendingIntent for the same action, so a stale one is never reused.
		    			pendingIntent = PendingIntent.getActivity(mContext, R.drawable.notification_icon, intent, PendingIntent.FLAG_CANCEL_CURRENT);
					} else {
						//send default notification 
						Log.e("NetTrafficUtils", "default notification");
						detailMessage = String.format(mContext.getString(R.string.net_monitor_notification_today), getNetValue(nsr.getTodayUsed()));			
						Intent intent = new Intent("com.talletia.heartyservice.intent.action.startActivity.NET_TRAFFIC_PACKAGES_SETTING");
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						pendingIntent = PendingIntent.getActivity(mContext, R.drawable.notification_icon, intent, PendingIntent.FLAG_CANCEL_CURRENT);
					}			
					
		            try {
						// The id 11 must match cancelNotification. If the notification method is
						// missing at runtime, the error is logged and no notification appears.
						HSNotificationManager.getInstance().sendNotification(
								11, title, detailMessage, pendingIntent);
					} catch (NoSuchMethodError exception) {
						exception.printStackTrace();
					}
		        }
			}
		}
	}

    private String getNetValue(double netValue){
    	DecimalFormat mbDF = new DecimalFormat("###.##MB");
    	DecimalFormat gbDF = new DecimalFormat("###.##GB");	    
    	// Values above 900 MB are shown in GB, so 1536 becomes "1.5GB/" while 900 stays "900MB/".
    	// The trailing "/" is part of the returned text, and callers' format strings rely on it as
    	// a separator.
    	if (netValue > 900) {
    		return gbDF.format(netValue / 1024).toString() + "/";
    	} else {
    		return mbDF.format(netValue).toString() + "/";
    	}
    }
	
	public void cancelNotification() {
		Log.i("NetTrafficUtils", "cancelNotification");
		HSNotificationManager.getInstance().cancelNotification(11);
	}
	
	
	/**
	 * Checks the limits of the current package while on mobile data (neither no network nor wifi).
	 */
	private void doNetworkState(){
		int networkState = NetworkUtil.getNetworkState(HeartyServiceApp.getDefault());
		Log.i("NetTrafficUtils", "doNetworkState___networkState="+networkState);
		if(networkState == 0 || networkState == 1){    
			return;
		}else{
			boolean overDailyMonthLimit;
    		boolean overDailyDayLimit ;
			int mCurrentSim = SimManager.getInstance().getDataSim();
			int selectPackageType = netSettingDatas.getPackageType(mCurrentSim);
			switch(selectPackageType){
				case 0:
					// Both the month check and the day check run in one pass, so two alerts can be
					// raised together.
					overDailyMonthLimit = isDailyOverMonthLimit();
					Log.i("NetTrafficUtils", "DAY_TYPE doNetworkState___overDailyMonthLimit="+overDailyMonthLimit);
					if(overDailyMonthLimit){
						showDailyTrafficOverLimitAlert(1);
					}
					overDailyDayLimit = isDailyOverTodayLimit();
					Log.i("NetTrafficUtils", "DAY_TYPE doNetworkState___overDailyDayLimit="+overDailyDayLimit);
					if(overDailyDayLimit){
						showDailyTrafficOverLimitAlert(0);
					}
					break;
				case 1:
					boolean overMonthLimit = isOverMonthLimit();
					Log.i("NetTrafficUtils", "MONTH_TYPE doNetworkState___overMonthLimit="+overMonthLimit);
					if(overMonthLimit){
						showTrafficOverLimitAlert(1);
					}
					boolean overDayLimit = isOverTodayLimit();
					Log.i("NetTrafficUtils", "MONTH_TYPE doNetworkState___overDayLimit="+overDayLimit);
					boolean isOpened = netSettingDatas.getDayExcessThresholdCheckedForMonth(mCurrentSim);
					Log.i("NetTrafficUtils", "MONTH_TYPE overDayLimit isOpened=" + isOpened);
					// For the month package, the day alert also requires the per-day threshold
					// option to be enabled for this SIM.
					if(isOpened && overDayLimit){
						showTrafficOverLimitAlert(0);
					}
					break;
				case 2:
					boolean overNoLimitMonthLimit = isNoLimitOverMonthLimit();
					Log.i("NetTrafficUtils", "NOLIMIT_TYPE doNetworkState___overNoLimitMonthLimit="+overNoLimitMonthLimit);
					if(overNoLimitMonthLimit){
						showNoLimitTrafficOverLimitAlert(1);
					}
					boolean overNoLimitDayLimit = isNoLimitOverTodayLimit();
					Log.i("NetTrafficUtils", "NOLIMIT_TYPE doNetworkState___overNoLimitDayLimit="+overNoLimitDayLimit);
					boolean isNoLimitOpened = netSettingDatas.getDayExcessThresholdCheckedForNoLimit(mCurrentSim);
					Log.i("NetTrafficUtils", "NOLIMIT_TYPE overNoLimitDayLimit isNoLimitOpened=" + isNoLimitOpened);
					if(isNoLimitOpened && overNoLimitDayLimit){
						showNoLimitTrafficOverLimitAlert(0);
					}
					break;
			}		
		}	
	}
	
	/**
	 * Alert for the day package once a limit is exceeded.
	 * @param type 0 for the day limit, 1 for the month limit
	 */
	private void showDailyTrafficOverLimitAlert(int type) {
    	Log.i("NetTrafficUtils", "showDailyTrafficOverLimitAlert___type="+type);
    	// Despite its name, the callee returns nothing; it decides whether to show the alert and
    	// shows it.
    	isDailyAlertShownToday(type);
    }
	
	/**
	 * 套餐超量提醒
	 * @param type 0 for the day limit, 1 for the month limit
	 */
	private void showTrafficOverLimitAlert(int type) {
    	Log.i("NetTrafficUtils", "showTrafficOverLimitAlert___type="+type);
    	isAlertShownToday(type);
    }
	
	// NoLimit Type超出用量限制，处理弹窗、或通知栏提醒
	private void showNoLimitTrafficOverLimitAlert(int type){
		Log.i("NetTrafficUtils", "showNoLimitTrafficOverLimitAlert___type="+type);
		isNoLimitAlertShownToday(type);
	}

	/**
	 * Shows the day package alert unless it was already shown today or this month.
	 * @param type 0 for the day limit, 1 for the month limit
	 */
	private void isDailyAlertShownToday(int type) {
		Log.i("NetTrafficUtils", "isAlertShownToday____type="+type);
		int currentSim = SimManager.getInstance().getDataSim();
		SharedPreferences preferences = SettingUtils.getSharedPreferences("HeartyServiceAppData");
		switch (type) {
			case 0: {
				// date code of today, as stored with the last alert
				Calendar localCalendar = Calendar.getInstance();
				int localYear = localCalendar.get(Calendar.YEAR);
				int localMonth = localCalendar.get(Calendar.MONTH);
				int localDay = localCalendar.get(Calendar.DAY_OF_MONTH);	
				// Calendar.MONTH is zero-based, so this is not the usual year-month-day number.
				// Month index 2 and day 5 give year*10000 + 205. The code is still unique per
				// calendar day, and it must match how the stored alert codes are written.
				int localCode = localYear*10000 + (localMonth*100) + localDay;
		    	
				double dailyUsed = getTrafficTodayUsed(currentSim);
				double monthUsed = getTrafficMonthUsed(currentSim);
				int selectPackageCardType = netSettingDatas.getPackageCardType(currentSim);
				double dailyThreshold = netSettingDatas.getDailyTrafficNet(currentSim, selectPackageCardType);
				// 流量设置月用量阈值，流量加油包的情况
				double dailyMonthThreshold = netSettingDatas.getDailyMonthTrafficNet(currentSim);
				
	    		double dailyMonthRefuelingBag = 0;
	    		dailyMonthRefuelingBag = netSettingDatas.getDailyRefuelingBag(currentSim);
						
	    		dailyMonthThreshold = dailyMonthThreshold + dailyMonthRefuelingBag;
	    		
				double excessDaily = 0;
				// Today's excess is derived as follows. If all of this month's usage happened
				// today, only the part above the month threshold counts. Otherwise, once the month
				// is over its threshold, all of today's usage counts. Example with threshold 1000:
				// month 1200 and today 1200 gives 200; month 1200 and today 300 gives 300. Nothing
				// at all is shown for a type 0 call while the month is within its threshold.
				if(monthUsed > dailyMonthThreshold){
					BigDecimal db1 = new BigDecimal(dailyUsed);
					BigDecimal db2 = new BigDecimal(monthUsed);
					// BigDecimal built from each double compares their exact binary values, so
					// this holds only for identical doubles.
					if(db1.compareTo(db2) == 0){
						excessDaily = monthUsed - dailyMonthThreshold;
					} else {
						if(monthUsed > dailyUsed) {
							excessDaily = dailyUsed;
						}
					}
					// 判断是否超过每日流量限额
					boolean hasDailyAlertForDayExcess = false;//是否提醒
					if(excessDaily > dailyThreshold){
						hasDailyAlertForDayExcess = true;
					} else {
						hasDailyAlertForDayExcess = false;
					}
					Log.i("NetTrafficUtils", "hasDailyAlertForDayExcess-->"+hasDailyAlertForDayExcess);
							
					if(hasDailyAlertForDayExcess) {
						// This preference holds the date code of the day on which excess alerts
						// were turned off for this SIM. A match suppresses the alert for the rest
						// of that day.
						if (SettingUtils.getIntSetting(preferences,
								"daily_not_alert_today_excess" + currentSim, 0) == localCode) {
							Log.i("NetTrafficUtils",
								"daily_not_alert_today_excess return");
							return;
						}
						
						int dailyPolicy = NetTrafficSettingDatas.getInstance(
								HeartyServiceApp.getDefault()).getDailyNetOverPolicy(currentSim);
					   	// Policy 102 selects a dialog; any other value falls back to a
					   	// notification.
					   	if (dailyPolicy == 102) {
					   		showAlertTodayByDialogForExceed(0, true);
					   	} else {
					   		showAlertTodayByNotificationForExceed(0, true);
					   	}
					} else {
						// Below the daily excess, the threshold notification is shown at most once
						// per day, keyed by the date code stored under this name.
						if (SettingUtils.getIntSetting(preferences, "daily_overlimit_code_day"
								+ currentSim, 0) == localCode) {
							Log.i("NetTrafficUtils", "daily_overlimit_code_day return");
							return;
						}
						showAlertTodayByNotification(0, type);
					}
				}
				break;
			}
			case 1: {
				double dailyMonthThreshold = netSettingDatas.getDailyMonthTrafficNet(currentSim);
				double dailyMonthRefuelingBag = netSettingDatas.getDailyRefuelingBag(currentSim);			
				dailyMonthThreshold = dailyMonthThreshold + dailyMonthRefuelingBag;
				Log.i("NetTrafficUtils", "dailyMonthThreshold2-->"+dailyMonthThreshold);	
				double monthUsed = getTrafficMonthUsed(currentSim);
				// Strictly greater: usage exactly at the threshold takes the threshold-reminder
				// path, not the excess path.
				boolean isExcess = monthUsed - dailyMonthThreshold > 0;
				if(isExcess) {
					// 检查是否需要显示和显示超出的提醒
					boolean hasDailyAlertForMonthExcess = getDailyNotAlertThisMonthForExcess(currentSim);
					Log.i("NetTrafficUtils", "hasDailyAlertForMonthExcess-->"+hasDailyAlertForMonthExcess);	
					if(!hasDailyAlertForMonthExcess) {
						int dailyPolicy = NetTrafficSettingDatas.getInstance(
								HeartyServiceApp.getDefault()).getDailyNetOverPolicy(currentSim);
					   	if (dailyPolicy == 102) {
					   		showAlertTodayByDialogForExceed(0, false);
					   	} else {
					   		showAlertTodayByNotificationForExceed(0, false);
					   	}
					}
				   	
				} else {
					// 检查是否需要显示和显示超阈值的提醒
					boolean hasDailyAlert = getDailyNotAlertThisMonth(currentSim);
					Log.i("NetTrafficUtils", "hasDailyAlert-->"+hasDailyAlert);
					if(!hasDailyAlert) {
						showAlertTodayByNotification(0, type);
					}
				}				
				break;
			}
			default:
				break;
		}
	}
	
	private void isAlertShownToday(int type) {
		Log.i("NetTrafficUtils", "isAlertShownToday____type="+type);
		int currentSim = SimManager.getInstance().getDataSim();
				
    	boolean ret = false;
    	SharedPreferences preferences = SettingUtils.getSharedPreferences("HeartyServiceAppData");
		double monthUsed = 0f;
		long monthThreshold = 0;
		boolean isExcess = false;
    	switch(type){
    	case 0:
    		// date code of today, as stored with the last alert
    		Calendar localCalendar = Calendar.getInstance();
	    	int localYear = localCalendar.get(Calendar.YEAR);
	    	int localMonth = localCalendar.get(Calendar.MONTH);
	    	int localDay = localCalendar.get(Calendar.DAY_OF_MONTH);	
	    	int localCode = localYear*10000 + (localMonth*100) + localDay;
			
			// The day-limit notification for the month package is shown at most once per calendar
			// day per SIM.
			if (SettingUtils.getIntSetting(preferences, "overlimit_code_day" + currentSim, 0) == localCode) {
				Log.i("NetTrafficUtils", "STATS_ALARM_TYPE_DAY return");
				return;
			}
			showAlertTodayByNotification(1, type);
			break;
    	case 1:
			monthThreshold = getTrafficMonthThreshold(currentSim);
			double monthRefuelingBag = netSettingDatas.getMonthRefuelingBag(currentSim);
			// The cast truncates after adding the refueling bag: 1000 plus 200.7 gives 1200. The
			// comparison below then uses this whole-number threshold.
			monthThreshold = (long)(monthThreshold + monthRefuelingBag);
			Log.i("NetTrafficUtils", "monthThreshold-->"+monthThreshold);
			monthUsed = getTrafficMonthUsed(currentSim);
			isExcess = monthUsed - monthThreshold > 0;
	    	if(isExcess) {
				// 检查是否需要显示和显示超出的提醒
				ret = getNotAlertThisMonthForExcess(currentSim);//已经显示过就不显示
				Log.i("NetTrafficUtils", "hasAlertForExcess-->"+ret);
				if(!ret) {
					int policy = NetTrafficSettingDatas.getInstance(HeartyServiceApp
										.getDefault()).getNetOverPolicy(currentSim);
			    	if (policy == 102) {
			    		showAlertTodayByDialogForExceed(
			    				1, false);
			    	} else {
			    		showAlertTodayByNotificationForExceed(
			    				1, false);
			    	}
				}
			   	
			} else {
				// 检查是否需要显示和显示超阈值的提醒
				ret = getNotAlertThisMonth(currentSim);
				Log.i("NetTrafficUtils", "hasAlert-->"+ret);
				if(!ret) {
					showAlertTodayByNotification(1, type);
				}
			}
			break;
    	default:
    		break;
    	}
	}
	
	
	private void isNoLimitAlertShownToday(int type) {
		Log.i("NetTrafficUtils", "isNoLimitAlertShownToday____type="+type);
		int currentSim = SimManager.getInstance().getDataSim();
		SharedPreferences preferences = SettingUtils.getSharedPreferences("HeartyServiceAppData");
		switch(type){
			case 0:
				// date code of today, as stored with the last alert
				Calendar localCalendar1 = Calendar.getInstance();
				int localYear1 = localCalendar1.get(Calendar.YEAR);
				int localMonth1 = localCalendar1.get(Calendar.MONTH);
				int localDay1 = localCalendar1.get(Calendar.DAY_OF_MONTH);
				int localCode1 = localYear1*10000 + (localMonth1*100) + localDay1;
				int initData1 = 0;			
				// The day-limit notification for the no-limit package is likewise limited to once
				// per calendar day per SIM.
				if(SettingUtils.getIntSetting(preferences,
							"nolimit_overlimit_code_day" + currentSim, initData1) == localCode1){
					Log.i("NetTrafficUtils", "nolimit_overlimit_code_day STATS_ALARM_TYPE_DAY return");
						return;
				}	    	
				showAlertTodayByNotification(2, type);
				break;
			case 1:
				double nolimitMonthThreshold = netSettingDatas.getNolimitThreshold(currentSim);
				double noLimitMonthRefuelingBag = 0;
				noLimitMonthRefuelingBag = netSettingDatas.getNoLimitRefuelingBag(currentSim);
				nolimitMonthThreshold = nolimitMonthThreshold + noLimitMonthRefuelingBag;
				double monthUsed1 = getTrafficMonthUsed(currentSim);
	        	// Here the threshold plus refueling bag stays a double, so no truncation happens,
	        	// unlike the month package.
	        	boolean isExcess1 = monthUsed1 - nolimitMonthThreshold > 0;
	        	if(isExcess1)
	        	{
	        		//检查是否需要显示和显示超出的提醒
	        		boolean hasNoLimitAlertForExcess = getNoLimitNotAlertThisMonthForExcess(currentSim);
	        		Log.i("NetTrafficUtils", "hasNoLimitAlertForExcess-->"+hasNoLimitAlertForExcess);
	        		if(!hasNoLimitAlertForExcess)
	        		{
	        			int policy = NetTrafficSettingDatas.getInstance(HeartyServiceApp
										.getDefault()).getNoLimitNetOverPolicy(currentSim);
						if(policy == 102){
							showAlertTodayByDialogForExceed(2, false);
						} else {
							showAlertTodayByNotificationForExceed(2, false);
						}
	        		}      		
	        	}else{
	        		//检查是否需要显示和显示超阈值的提醒
	        		boolean hasNoLimitAlert = getNoLimitNotAlertThisMonth(currentSim);
	        		Log.i("NetTrafficUtils", "hasNoLimitAlert-->"+hasNoLimitAlert);
	        		if(!hasNoLimitAlert)
	        		{
	        			showAlertTodayByNotification(2, type);
	        		}
	        	}
	        	break;
			default:
				break;
		}
    }

	public static int getMonthUsedExceed(int simId) {
		SharedPreferences preferences = SettingUtils.getSharedPreferences("HeartyServiceAppData");
		// -1 is returned when nothing has been stored for this SIM.
		return SettingUtils.getIntSetting(preferences, "month_used_exceed" + simId, -1);
	}
	
	public static int getNoLimitMonthUsedExceed(int simId) {
		SharedPreferences preferences = SettingUtils.getSharedPreferences("HeartyServiceAppData");
		// -1 is returned when nothing has been stored for this SIM.
		return SettingUtils.getIntSetting(preferences, "nolimit_month_used_exceed" + simId, -1);
	}
}
