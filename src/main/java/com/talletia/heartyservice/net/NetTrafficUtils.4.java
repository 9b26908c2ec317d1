package com.talletia.heartyservice.net;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkTemplate;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import com.talletia.comp.ConnectivityManagerComp;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.DateInfo;
import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.TimeUtils;
import com.talletia.heartyservice.floater.ScreenLockMonitorService;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NetTrafficUtils {
	
	private int mMobileState = 0;
	private int mWifiState = 0;
	 
    private String subscriberId;

    private static Context mContext;
    private static NetTrafficUtils mUtils;
    private TelephonyManager mTelephonyManager;
    private NetTrafficSettingDatas	netSettingDatas	= null;
    
    private static NetDeniedDialog1 mNetDeniedDialog = null;

    /**
     * Returns one entry per day from the 1st through today, in insertion order, as yyyy-MM-dd
     * mapped to the converted usage.
     */
    public Map<String, Double> getCurMonthEveryDayUsed(int subId) {
        LinkedHashMap<String, Double> dayValues = new LinkedHashMap<>();
        Calendar calendar = Calendar.getInstance();
        String currentDay = dateToString(calendar.getTime(), "yyyy-MM-dd");
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // every day from the first of the month up to today, starting at zero
        for (String oldDay = dateToString(calendar.getTime(), "yyyy-MM-dd"); !oldDay.equalsIgnoreCase(currentDay);
                oldDay = dateToString(calendar.getTime(), "yyyy-MM-dd")) {
            dayValues.put(oldDay, 0.0);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Today is added after the loop, so the map holds it even on the 1st, when the loop runs
        // zero times.
        dayValues.put(currentDay, 0.0);
        Set<String> keySet = dayValues.keySet();
        Iterator iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next().toString();
            if (key != null && key.length() > 0) {
                String[] ary = key.split("-");
                if (ary != null && ary.length == 3) {
                    int year = Integer.valueOf(ary[0]);
                    String monthStr = ary[1];
                    // For example, "03" becomes 3 and then Calendar month 2, which is the
                    // zero-based form getTrafficUsedByDate takes.
                    if (!TextUtils.isEmpty(monthStr) && monthStr.length() == 2 && monthStr.startsWith("0")) {
                        monthStr = monthStr.substring(1);
                    }
                    if (TextUtils.isEmpty(monthStr)) {
                        monthStr = "0";
                    }
                    int month = Integer.valueOf(monthStr);
                    int day = Integer.valueOf(ary[2]);
                    Calendar localCalendar = Calendar.getInstance();
                    if (month >= 1) {
                        localCalendar.set(Calendar.MONTH, month - 1);
                    }
                    // zero-based month as Calendar uses it
                    month = localCalendar.get(Calendar.MONTH);
                    double netValue = convertBytes(getTrafficUsedByDate(subId, year, month, day), 1);
                    dayValues.put(key, netValue);
                }
            }
        }
        return dayValues;
    }

    /**
     * Returns null if formatting throws.
     */
    public String dateToString(Date date, String dateFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        String s = null;
        try {
            s = formatter.format(date);
        } catch (Exception e) {}
        return s;
    }

    public double getTrafficTodayUsed(int subId, int year, int month, int day) {
        return convertBytes(getTrafficUsedByDate(subId, year, month, day), 1);
    }
    
    private NetworkTemplate getNetTemplate(int subId){
        NetworkTemplate template;
        // -1 selects the default subscriber from TelephonyManager and also stores it in
        // subscriberId.
        if(subId == -1){
        	subscriberId = mTelephonyManager.getSubscriberId();
        	template = NetworkTemplate.buildTemplateMobileAll(subscriberId);
        }else{
        	SimManager mgr = SimManager.getInstance();
        	template = NetworkTemplate.buildTemplateMobileAll(mgr.getSubscriberId(subId));
        }
    	return template;
    }
    
    private NetworkTemplate getNetTemplateforWifi() {
        return NetworkTemplate.buildTemplateWifi();
    }
    
    public long getTimeMills(int year, int month, int day, int hour, int minute) {           
        return getTimeMills(year, month, day, hour, minute, 0);           
    }       
		
    /**
     * month is zero-based, as Calendar.MONTH expects.
     */
    public long getTimeMills(int year, int month, int day, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        long miliSecs = c.getTimeInMillis();
        return miliSecs;
    }

	/**
	 * True only when off-peak is enabled, its allowance is not exceeded, its threshold is positive
	 * and the current time is inside the off-peak window.
	 */
	public boolean isOffPeekDate(int subId) {
		if(netSettingDatas.getOffPeekDataIsOpen(subId)
				&&!mUtils.isOffPeekDataExceeded(subId)){
			int limit = netSettingDatas.getOffPeekDataThreshold(subId);
		    if (limit > 0) {
                boolean isInOffPeekTime = isInOffPeekTime(subId);
                if (isInOffPeekTime) {
                	return true;
                }
		    }
		}
		return false;
	}
    
    /**
     * Off-peak bytes are derived as the day total minus regular hours. day is resolved in the
     * current month and year.
     */
    public double getTrafficDayOffPeekHoursUsed(int subId,int day) {
        double result = 0;
		Calendar localCalendar = Calendar.getInstance();
		int year = localCalendar.get(Calendar.YEAR);
		int month = localCalendar.get(Calendar.MONTH);
		
		long allToday = this.getTrafficUsedByDate(subId,year, month, day);
		long regular = this.getTrafficDayRegularHoursUsedBytes(subId,day);
		long offPeek =allToday-regular;
		result = convertBytes(offPeek, 1);
		
		return result;    	
    }
    
    public double getTrafficDayRegularHoursUsed(int subId,int day){
        double result = 0;        
		long regular = getTrafficDayRegularHoursUsedBytes(subId,day);
		result = convertBytes(regular, 1);          
        return result;    	
    }
    
    public long getTrafficDayRegularHoursUsedBytes(int subId,int day){
    	Log.i("NetTrafficUtils", "getTrafficDayRegularHoursUsedBytes____subscription="
				+subId+"___day="+day);

    	long result = 0;
		// These defaults (23:00 to 07:00, i.e. 1380 and 420 minutes) are used whenever parsing the
		// stored start or end fails.
		int startHour = 23, startMinute = 0;
		int endHour = 7, endMinute = 0;
		int startTime = startMinute + startHour * 60;
		int endTime = endMinute + endHour * 60;
		
		Calendar localCalendar = Calendar.getInstance();
		int year =localCalendar.get(Calendar.YEAR);
		int month = localCalendar.get(Calendar.MONTH);
		localCalendar.set(Calendar.DAY_OF_MONTH, day);
		long allToday = getTrafficUsedByDate(subId, year, month, day);
		
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		try {
			Date start = sdf.parse(NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault()).getOffPeekDataStart(subId));
			startHour = start.getHours();
			startMinute = start.getMinutes();
			
			Date end = sdf.parse(NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault()).getOffPeekDataEnd(subId));
			endHour = end.getHours();
			endMinute = end.getMinutes();
			startTime = startMinute + startHour * 60;
			endTime = endMinute + endHour * 60;
			// Only the time passed to the lookup moves back one minute, so 07:00 becomes 06:59.
			// endTime was computed above, so the comparison below still uses 07:00 (420).
			if(endMinute==0) {
				endHour--;
				endMinute=59;
			}
			
		} catch (Exception e) {
			Log.i("NetTrafficUtils", e.getMessage());
		}
		
		Log.i("NetTrafficUtils", "getTrafficDayRegularHoursUsedBytes___startTime="
				+startTime+"___endTime="+endTime);

		long dayStart = this.getDateMills(year, month, day);
		long start = getTimeMills(year, month, day, startHour, startMinute);
		long end = getTimeMills(year, month, day, endHour, endMinute);
		getDateMillsEnd(month, day);
		
		long startUse = getTrafficUsed(subId, dayStart, start);
		long endUse = getTrafficUsed(subId, dayStart, end);
		
		Log.i("NetTrafficUtils", "getTrafficDayRegularHoursUsedBytes___startUse="
				+startUse+"___endUse="+endUse);

		// startUse and endUse are bytes from midnight to the window start and end. For an in-day
		// window such as 01:00-06:00, regular traffic is everything outside it. For a window
		// across midnight, such as 23:00-07:00, it is only the 07:00-23:00 span. Example with
		// all=100, startUse=90, endUse=10: the result is 80.
		if (endTime >= startTime) {
			result =allToday - endUse + startUse;			
		}else {
			result = startUse-endUse;
		}
		return result;
    }
    public double getTrafficDayRegularHoursUsed(int subId,int day,int adjHour,int adjMinute){    
        double result = 0;
		
		long regular = getTrafficDayRegularHoursUsedBytes(subId,day,adjHour,adjMinute);

		result = convertBytes(regular, 1);        
        return result;    	
    }
    
    /**
     * Adjusted variant of the regular-hours split: only traffic after the correction time
     * adjHour:adjMinute counts. With an in-day window and the correction before it, the result is
     * (start - adj) + (all - end). With the correction inside the window, it is all - end. With
     * the correction after the window, it is all - adj. With a window across midnight and the
     * correction after the start, the result stays 0.
     */
    public long getTrafficDayRegularHoursUsedBytes(int subId,int day,int adjHour,int adjMinute){
    	long result = 0;
		int startHour = 23, startMinute = 0;
		int endHour = 7, endMinute = 0;
		int startTime = startMinute + startHour * 60;
		int endTime = endMinute + endHour * 60;
		int adjTime = adjMinute + adjHour * 60;
		
		Calendar localCalendar = Calendar.getInstance();
		int year =localCalendar.get(Calendar.YEAR);
		int month = localCalendar.get(Calendar.MONTH);
		localCalendar.set(Calendar.DAY_OF_MONTH, day);
		long allToday = getTrafficUsedByDate(subId, year, month, day);
		
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		try {
			Date start = sdf.parse(NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault()).getOffPeekDataStart(subId));
			startHour = start.getHours();
			startMinute = start.getMinutes();
			
			Date end = sdf.parse(NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault()).getOffPeekDataEnd(subId));
			endHour = end.getHours();
			endMinute = end.getMinutes();
			startTime = startMinute + startHour * 60;
			endTime = endMinute + endHour * 60;
		} catch (Exception e) {
			Log.i("NetTrafficUtils", e.getMessage());
		}
		
		long dayStart = this.getDateMillsStart(month, day);
		long start = getTimeMills(year, month, day, startHour, startMinute);
		long end = getTimeMills(year, month, day, endHour, endMinute);
		long adj = getTimeMills(year, month, day, adjHour, adjMinute);
		getDateMillsEnd(month, day);
		
		long startUse = getTrafficUsed(subId,dayStart, start);
		long endUse = getTrafficUsed(subId,dayStart, end);
		long adjUse = getTrafficUsed(subId,dayStart, adj);
		
		if (endTime >= startTime) {
			if (adjTime <= startTime) {
				result = startUse- adjUse+ allToday - endUse;			
			} else if (adjTime > startTime && adjTime <= endTime) {
				result = allToday - endUse;
			} else {
				result = allToday - adjUse;
			}
		}else {
			if (adjTime <= endTime) {
				result = startUse -endUse;
			} else if (adjTime > endTime && adjTime <= startTime) {
				result = startUse-adjUse;
			}
		}
		return result;
    }    
    
    private double getTrafficMonthRegularHoursUsed(int subId){
    	Log.i("NetTrafficUtils", "getTrafficMonthRegularHoursUsed   start  subscription="
    			+subId);
		String statsAdj = netSettingDatas.getStatsAdj();
		Log.i("NetTrafficUtils", "getTrafficMonthRegularHoursUsed   statsAdj="
				+statsAdj);
		double result = 0;
		Calendar dateStart = TimeUtils.getCalendarOfCurrentMonth();
		int accountDay = NetTrafficSettings.getCorrectionConfigClosingDay(subId);
		// -1 means no closing day is configured, so the cycle starts on the 1st.
		if(-1 == accountDay){
			accountDay = 1;
		}
		dateStart.set(Calendar.DAY_OF_MONTH, accountDay);
		dateStart.set(Calendar.HOUR, 0);
		dateStart.set(Calendar.MINUTE, 0);
		dateStart.set(Calendar.SECOND, 0);
		Date today = TimeUtils.getDay();
		Calendar dateEnd = TimeUtils.getCalendarOfCurrentMonth();
		// Before this month's closing day, the cycle began on the closing day of the previous
		// month.
		if(today.before(dateStart.getTime())){
			dateStart.add(Calendar.MONTH, -1);
			dateStart.set(Calendar.DAY_OF_MONTH, accountDay);
		}
    	int opdeDay = dateEnd.get(Calendar.DAY_OF_MONTH);
    	
    	if(isOffPeekDataExceeded(subId)){
    		String offPeekDataExceededTime = netSettingDatas.getOffPeekDataExceededTime(subId);
    		// Throws NumberFormatException if the stored exceeded time is not a number of
    		// milliseconds.
    		long time = Long.valueOf(offPeekDataExceededTime);
    		Calendar exceededCalendar = Calendar.getInstance();
			exceededCalendar.setTimeInMillis(time);
			opdeDay = exceededCalendar.get(Calendar.DAY_OF_MONTH);        				
    	} 
    	Log.i("NetTrafficUtils", "getTrafficMonthRegularHoursUsed   opdeDay="+opdeDay);

		int adjDay = -1,adjHour = 0,adjMinute = 0;
		double adjValue = 0;
		if (!getInstance(HeartyServiceApp.getDefault())
				.isOffPeekDate(subId) && !statsAdj.equals("")) {
			int index = statsAdj.indexOf("|");
            int lastIndex = statsAdj.lastIndexOf("|");
			// statsAdj is read as "<millis>|<value>|...". It needs more than 8 characters before
			// the first '|' and at least two '|'; otherwise it is ignored.
			if (index > 8 && index != lastIndex) {
				String adjDate = statsAdj.substring(0, index);
				long time = Long.valueOf(adjDate);
				// The correction applies only when its time falls strictly inside the current
				// cycle. The sum then starts from the correction value on the correction day.
				if (dateStart.getTimeInMillis() < time && time < dateEnd.getTimeInMillis()) {
					Calendar adjCalendar = Calendar.getInstance();
					adjCalendar.setTimeInMillis(time);
					adjDay = adjCalendar.get(Calendar.DAY_OF_MONTH);
					adjHour = adjCalendar.get(Calendar.HOUR_OF_DAY);
					adjMinute = adjCalendar.get(Calendar.MINUTE);
					try {
						adjValue = Double.parseDouble(statsAdj.substring(index + 1, lastIndex));
					} catch (Exception e) {
						Log.d("NetTrafficUtils", "exception");
					}
					result += adjValue;
					dateStart.set(Calendar.DAY_OF_MONTH, adjDay);
				}

			}
		}
    	while(!dateStart.getTime().after(dateEnd.getTime())){
            int year = dateStart.get(Calendar.YEAR);
            int month = dateStart.get(Calendar.MONTH);
            int day = dateStart.get(Calendar.DAY_OF_MONTH);
            // No adjustment leaves adjDay at -1, so this branch is never taken then. Otherwise,
            // once the off-peak allowance was exceeded on or before the adjustment day, every day
            // except the adjustment day counts whole-day usage.
            if (opdeDay <= adjDay) {
	    		if(adjDay == day) {
	        		result += getTrafficDayRegularHoursUsed(subId,day,adjHour,adjMinute);
	            }else {
	            	result += convertBytes(getTrafficUsedByDate(subId,year, month, day), 1);
	            }
    		}else {
	    		if(adjDay == day) {
	        		result += getTrafficDayRegularHoursUsed(subId,day,adjHour,adjMinute);
	            }else if(day<=opdeDay) {
	            	result += getTrafficDayRegularHoursUsed(subId,day);
	            }else {
	            	result += convertBytes(getTrafficUsedByDate(subId,year, month, day), 1);
	            }
    		}
            dateStart.add(Calendar.DAY_OF_MONTH, 1);
    	}
    	Log.i("NetTrafficUtils", "getTrafficMonthRegularHoursUsed   end");

        return result;    	
    }
    /**
     * Sums regular-hours usage for each day from week begin to week end, both inclusive.
     */
    private double getTrafficWeekRegularHoursUsed(int subId){
    	Log.i("NetTrafficUtils", "getTrafficWeekRegularHoursUsed   start");
    	double result = 0;
    	long weekEndTime = getWeekTimeEnd();
    	long weekBeginTime = getWeekTimeBegin(weekEndTime);
		Calendar dateStart = TimeUtils.getCalendarOfCurrentMonth();
		dateStart.setTimeInMillis(weekBeginTime);
		Calendar dateEnd = TimeUtils.getCalendarOfCurrentMonth();
		dateEnd.setTimeInMillis(weekEndTime);
    	while(!dateStart.getTime().after(dateEnd.getTime())){
    		int day = dateStart.get(Calendar.DAY_OF_MONTH);
    		result += getTrafficDayRegularHoursUsed(subId,day);
    		dateStart.add(Calendar.DAY_OF_MONTH, 1);
    	}
    	Log.i("NetTrafficUtils", "getTrafficWeekRegularHoursUsed   end");
    	
        return result;    	
    }    

    public double getTrafficMonthOffPeekHoursUsed(int subId) {
    	Log.i("NetTrafficUtils", "getTrafficMonthOffPeekHoursUsed   start");
		double result = 0;
		Calendar dateStart = TimeUtils.getCalendarOfCurrentMonth();
		int accountDay = NetTrafficSettings.getCorrectionConfigClosingDay(subId);
		if(-1 == accountDay){
			accountDay = 1;
		}		
		// Same cycle start as the regular-hours total, but the time of day is not reset here.
		dateStart.set(Calendar.DAY_OF_MONTH, accountDay);
		Date today = TimeUtils.getDay();
		Calendar dateEnd = TimeUtils.getCalendarOfCurrentMonth();
		if(today.before(dateStart.getTime())){
			dateStart.add(Calendar.MONTH, -1);
			dateStart.set(Calendar.DAY_OF_MONTH, accountDay);
		}
    	while(!dateStart.getTime().after(dateEnd.getTime())){
    		int day = dateStart.get(Calendar.DAY_OF_MONTH);    		
    		result += getTrafficDayOffPeekHoursUsed(subId,day);
    		dateStart.add(Calendar.DAY_OF_MONTH, 1);
    	}
    	Log.i("NetTrafficUtils", "getTrafficMonthOffPeekHoursUsed   end");
        return result;
    }
    public int getDaysOfTheMonth(Date date) {
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTime(date);
        // Gives the length of the month containing date, e.g. 29 for February in a leap year.
        return rightNow.getActualMaximum(Calendar.DATE);
    }

    public static int getTetheringLabel(ConnectivityManagerComp cm) {
        boolean usbAvailable;
        boolean wifiAvailable;
        boolean bluetoothAvailable;
        String[] usbRegexs = cm.getTetherableUsbRegexs();
        String[] wifiRegexs = cm.getTetherableWifiRegexs();
        String[] bluetoothRegexs = cm.getTetherableBluetoothRegexs();
        if (usbRegexs.length != 0) {
            usbAvailable = true;
        } else {
            usbAvailable = false;
        }
        if (wifiRegexs.length != 0) {
            wifiAvailable = true;
        } else {
            wifiAvailable = false;
        }
        if (bluetoothRegexs.length != 0) {
            bluetoothAvailable = true;
        } else {
            bluetoothAvailable = false;
        }
        // Wi-Fi together with any other type gets the combined label. When nothing is tetherable,
        // the Bluetooth label is returned.
        if (wifiAvailable && usbAvailable && bluetoothAvailable) {
            return R.string.tether_settings_title_all;
        } else if (wifiAvailable && usbAvailable) {
            return R.string.tether_settings_title_all;
        } else if (wifiAvailable && bluetoothAvailable) {
            return R.string.tether_settings_title_all;
        } else if (wifiAvailable) {
            return R.string.tether_settings_title_wifi;
        } else if (usbAvailable && bluetoothAvailable) {
            return R.string.tether_settings_title_usb_bluetooth;
        } else if (usbAvailable) {
            return R.string.tether_settings_title_usb;
        } else {
            return R.string.tether_settings_title_bluetooth;
        }
    }
    public static void fillTemplateForCdmaLte(NetworkTemplate template, int subId) {
		// Applies only on SDK 22 and above, on MTK platforms with CDMA-LTE dual-connect support.
		if (Build.VERSION.SDK_INT > 21 && PortFunction.isMTKPlat()
				&& PortFunction.isCdmaLteDcSupport()) {
			Object teleEx = PortFunction.getTelephonyManagerExInstance();
			String svlteSubscriberId = PortFunction
					.getSubscriberIdForLteDcPhone(teleEx, subId);
			if (!TextUtils.isEmpty(svlteSubscriberId)
					&& svlteSubscriberId.length() > 0) {
				boolean succes = PortFunction.addMatchSubscriberIds(template,
						svlteSubscriberId);
				// Falls back to the single-id call when the multi-id call reports failure.
				if (!succes) {
					succes = PortFunction.addMatchSubscriberId(template,
							svlteSubscriberId);
				}
				Log.i("NetTrafficUtils", "fillTemplateForCdmaLte___succes="
						+ succes);
			}
		}

	}
    private void generateDateInfo(String time,DateInfo dateInfo){
    	if (StringUtils.hasText(time)) {
    		// The split uses an escaped dot because "." alone is a regex matching any character.
    		// time must hold at least "M.d". The year is always the current one.
    		String[] times = time.split("\\.");
    		dateInfo.setMonth(Integer.parseInt(times[0]));
    		dateInfo.setDay(Integer.parseInt(times[1]));
    		Calendar calendar=Calendar.getInstance();
    		dateInfo.setYear(calendar.get(Calendar.YEAR));
    	}
    }
    public List<DateInfo> generateDateInfo(int accountDay) {
    	List<DateInfo> dateInfos=new ArrayList<DateInfo>();
    	String time=null;
    	DateInfo dateInfo=null;
    	int index = 1;
		SimpleDateFormat sdf = new SimpleDateFormat("MM.dd");
    	
		Calendar dateStart = TimeUtils.getCalendarOfCurrentMonth();
		dateStart.set(Calendar.DAY_OF_MONTH, accountDay);
		Date today = TimeUtils.getDay();
		Calendar dateEnd = TimeUtils.getCalendarOfCurrentMonth();
		// Before the closing day, dates run from the day after last month's closing day through
		// today. today is moved to tomorrow so the loop includes today.
		if(today.before(dateStart.getTime())){
			dateEnd.add(Calendar.MONTH, -1);
			dateEnd.set(Calendar.DAY_OF_MONTH, accountDay+1);
			today = TimeUtils.getTomorrow(today);
			while(today.after(dateEnd.getTime())){
				time = TimeUtils.getDateWithoutZero(sdf.format(dateEnd.getTime()));
				dateInfo=new DateInfo();
				generateDateInfo(time,dateInfo);
				dateInfos.add(dateInfo);
				index++;
				dateEnd.add(Calendar.DAY_OF_MONTH, 1);
			}            
		}else{
			dateEnd.add(Calendar.MONTH, 1);
			dateEnd.set(Calendar.DAY_OF_MONTH, accountDay);
			dateEnd.add(Calendar.DAY_OF_MONTH, -1);
			// From the closing day onward, dates run from this month's closing day through today,
			// inclusive.
			while(!dateStart.getTime().after(today)){
				time = TimeUtils.getDateWithoutZero(sdf.format(dateStart.getTime()));
				dateInfo=new DateInfo();
				generateDateInfo(time,dateInfo);
                dateInfos.add(dateInfo);
				index++;
				dateStart.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		return dateInfos;		
	}

    public static boolean isMultiSimAndAllSimReady() {
    	return SimManager.getInstance().isMultiSim() && SimManager.getInstance().isAllSimReady();
    }
	public static boolean IsAirModeOn(final Context context) {
		// A missing setting reads as 0, so it is treated as off.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
	}
	public int getMobileState() {
		return mMobileState;
	}
	
	public void setMobileState(int mMobileState) {
		this.mMobileState = mMobileState;
	}
	public int getWifiState() {
		return mWifiState;
	}
	
	public void setWifiState(int mWifiState) {
		this.mWifiState = mWifiState;
	}
	/**
	 * mContext must be set before this call. The service is started or stopped to match the stored
	 * screen-lock setting.
	 */
	public void ScreenLockMonitorInit() {
		netSettingDatas=NetTrafficSettingDatas.getInstance(mContext);
		Log.i("NetTrafficUtils", "ScreenLockMonitorInit____ScreenLockMonitor="
				+ netSettingDatas.getScreenLockMonitor());
		if (netSettingDatas.getScreenLockMonitor()) {
			mContext.startService(new Intent(mContext,
					ScreenLockMonitorService.class));
		} else {
			mContext.stopService(new Intent(mContext,
					ScreenLockMonitorService.class));
		}
	}
	
	/**
	 * Only the most recently created dialog is referenced, so an earlier one replaced by a later
	 * show is not dismissed here.
	 */
	public static void hideNetDeniedDialog() {
		if (mNetDeniedDialog != null) {
			mNetDeniedDialog.dismiss();
		}
	}
	private static void showDataDeniedDialog(String packageName) {
		mNetDeniedDialog = new NetDeniedDialog1(HeartyServiceApp.getDefault(), packageName,0);
		mNetDeniedDialog.show();
	} 
    private static void showWlanDeniedDialog(String packageName) {
    	try {
    		mNetDeniedDialog = new NetDeniedDialog1(HeartyServiceApp.getDefault(), packageName,1);
            mNetDeniedDialog.show();		
		} catch (Exception e) {
			e.printStackTrace();
		}

    }

    /**
     * Type 1 posts what=7 and type 0 posts what=6, each after 100 ms. Any other type does nothing.
     */
    public static void showNetDeniedDialog(String packageName, int type) {
        if (type == 1) {
            Message msg = mHandler.obtainMessage(7, packageName);
            mHandler.sendMessageDelayed(msg, 100);
        } else if (type == 0) {
            Message msg = mHandler.obtainMessage(6, packageName);
            mHandler.sendMessageDelayed(msg, 100);
        } 
    }
    public static void sendAutoNetTrafficAdjustMsg() {
    	// Any pending request is dropped first, so repeated calls collapse into one message sent 5
    	// s after the last call.
    	mHandler.removeMessages(4);
		Message msg=mHandler.obtainMessage(4);
		mHandler.sendMessageDelayed(msg, 5000);
	}
 
}
