package com.talletia.heartyservice.net;
import android.net.NetworkStats;
import android.net.NetworkTemplate;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.utils.LoadMethodEx;
import com.talletia.heartyservice.common.utils.SystemActionReceiver;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;
import java.math.BigDecimal;
import java.util.Calendar;

/*
 *此类是管理，统计，计算流量的功能相关类。
 */
public class NetTrafficUtils {
    private static NetTrafficUtils mUtils;
    private NetTrafficSettingDatas netSettingDatas ;

    private SystemActionReceiver.CallBack mReceiver_ui;
    private SystemActionReceiver.CallBack mReceiver_service;
    //销毁介质
    public void destroySelf(){
        Log.i("NetTrafficUtils", "destroySelf");
        // Service callbacks are removed only in the service process and only if registered. Each
        // action must match the one it was registered for, or the callback stays attached.
        if(HeartyServiceApp.isInServiceProcess() && mReceiver_service!=null){
            //service.
            Log.i("NetTrafficUtils", "unregisterReceiver    mReceiver_service");
            SystemActionReceiver.removeCallBack("com.android.server.action.NETWORK_STATS_UPDATED",mReceiver_service);
            SystemActionReceiver.removeCallBack("com.android.server.action.SETTINGS_TIMER_5",mReceiver_service);
            SystemActionReceiver.removeCallBack("android.intent.action.DATE_CHANGED",mReceiver_service);
            SystemActionReceiver.removeCallBack("android.intent.action.SCREEN_ON",mReceiver_service);
            SystemActionReceiver.removeCallBack("android.intent.action.SCREEN_OFF",mReceiver_service);
            SystemActionReceiver.removeCallBack("android.intent.action.USER_PRESENT",mReceiver_service);
            SystemActionReceiver.removeCallBack("android.net.conn.CONNECTIVITY_CHANGE",mReceiver_service);
        }
        // UI callbacks are removed in the UI process without a null check.
        if(HeartyServiceApp.isInUIProcess()){
            Log.i("NetTrafficUtils", "unregisterReceiver    mReceiver_ui");
            SystemActionReceiver.removeCallBack("android.intent.action.PACKAGE_ADDED",mReceiver_ui);
            SystemActionReceiver.removeCallBack("android.intent.action.PACKAGE_REMOVED",mReceiver_ui);
            SystemActionReceiver.removeCallBack("android.intent.action.PACKAGE_REPLACED",mReceiver_ui);
            SystemActionReceiver.removeCallBack("android.intent.action.LOCALE_CHANGED",mReceiver_ui);
        }

    }
    /*
     * 功能描述: 获取月流量阈值
     * 参数说明:@int selectSub
     * 返回值:@long
     */
    public long getTrafficMonthThreshold(int selectSub){
        long monthThreshold=netSettingDatas.getMonthThreshold(selectSub);
        // -1 means unset and is reported as 0.
        if(-1L == monthThreshold){
            monthThreshold = 0;
        }
        return monthThreshold;
    }
    public long getTrafficDayThreshold(int selectSub){
        int dayThreshold=netSettingDatas.getDayThreshold(selectSub);
        // The int threshold is widened to long; -1 (unset) becomes 0.
        if(-1 == dayThreshold){
            dayThreshold = 0;
        }
        return dayThreshold;
    }

    public boolean isDailyOverTodayLimit(int selectSub){
        boolean IsdailyOverTodayLimit=false;
        double todayUsed = getTrafficTodayUsed(selectSub);
        double monthUsed = getTrafficMonthUsed(selectSub);

        int Daycardtype = netSettingDatas.getPackageCardType(selectSub);
        double dayThreshold = netSettingDatas.getDailyTrafficNet(selectSub, Daycardtype);
        double dailyMonthThreshold = netSettingDatas.getDailyMonthTrafficNet(selectSub);

        double refuelingBagValue = netSettingDatas.getDailyRefuelingBag(selectSub);
        dailyMonthThreshold += refuelingBagValue;

        double realTodayUsed = 0;
        // Daily packages only count traffic beyond the monthly allowance plus refueling bag
        // against the daily limit; below it, this always returns false.
        if(monthUsed > dailyMonthThreshold){
            BigDecimal bigDecimalToday = new BigDecimal(todayUsed);
            BigDecimal bigDecimalMonth = new BigDecimal(monthUsed);
            int num2 = bigDecimalToday.compareTo(bigDecimalMonth);

            // An exact BigDecimal compare tests whether all of this cycle's traffic happened
            // today. In that case only the part above the allowance counts. For example, month
            // 1200, allowance 1000, today 1200 gives 200.
            if(num2 == 0){
                realTodayUsed = monthUsed - dailyMonthThreshold;
            }else{
                // If month usage is below today's but not equal, realTodayUsed stays 0 and nothing
                // is flagged.
                if(monthUsed <= todayUsed){

                }else{
                    realTodayUsed = todayUsed;
                }
            }

            double dayThresholdStats = (dayThreshold * netSettingDatas.getDailyDayFlowWarnPct(SimManager.getInstance().getDataSim()))/100;
            // A zero percent or zero daily threshold gives 0 here, which never flags.
            if((dayThresholdStats > 0) && (realTodayUsed > dayThresholdStats)){
                IsdailyOverTodayLimit = true;
            }
            Log.d("NetTrafficUtils", "realTodayUsed is: "+realTodayUsed+", dayThresholdStats is: "+dayThresholdStats);
        }else{
            IsdailyOverTodayLimit = false;
        }

        return IsdailyOverTodayLimit;
    }

    //功能描述: 判断今日的流量是否超过阈值的%
    public boolean isOverTodayLimit(int selectSub){
        boolean IsOverTodayLimit=false;
        double todayUsed = getTrafficTodayUsed(selectSub);
        long monthThreshold = netSettingDatas.getMonthThreshold(selectSub);

        double refuelingBagValue = netSettingDatas.getMonthRefuelingBag(selectSub);
        // Compound assignment to a long drops the fractional part of the bag; for example 1024 +
        // 0.5 gives 1024.
        monthThreshold += refuelingBagValue;
        // -1 means unset and 0 means no limit; neither is ever reported as over.
        if(-1L == monthThreshold || 0L == monthThreshold){
            IsOverTodayLimit = false;
        }else{
            // For example, threshold 1024 with warn percent 10 gives 102.4.
            double dayThresholdStats = (monthThreshold * netSettingDatas.getDayFlowWarnPct(SimManager.getInstance().getDataSim()))/100;
            if(todayUsed > dayThresholdStats){
                IsOverTodayLimit = true;
            }
            Log.d("NetTrafficUtils", "todayUsed is: "+todayUsed+", dayThresholdStats is: "+dayThresholdStats);
        }

        return IsOverTodayLimit;
    }

    //功能描述: 判断今日的流量是否超过不限量阈值的%
    public boolean isNoLimitOverTodayLimit(int selectSub){
        boolean IsNoLimitOverTodayLimit=false;
        double todayUsed = getTrafficTodayUsed(selectSub);
        double nolimitThreshold = netSettingDatas.getNolimitThreshold(selectSub);

        double refuelingBagValue = netSettingDatas.getNoLimitRefuelingBag(selectSub);
        nolimitThreshold += refuelingBagValue;
        // -1 means unset and 0 means no limit; neither is reported as over.
        if(-1.0d == nolimitThreshold || 0l == nolimitThreshold){
            IsNoLimitOverTodayLimit = false;
        }else{
            double dayThresholdStats = (nolimitThreshold * netSettingDatas.getNoLimitDayFlowWarnPct(SimManager.getInstance().getDataSim()))/100;
            if(todayUsed > dayThresholdStats){
                IsNoLimitOverTodayLimit = true;
            }
            Log.d("NetTrafficUtils", "todayUsed is: "+todayUsed+", dayThresholdStats is: "+dayThresholdStats);
        }

        return IsNoLimitOverTodayLimit;
    }

    public boolean isCloseToMonthLimit(int selectSub){
        boolean IsCloseToMonthLimit=false;
        double monthUsed = getTrafficMonthUsed(selectSub);
        int selectPackageType = netSettingDatas.getPackageType(selectSub);
        double myThreshold = 0;
        int flowWarnPct = 0;
        double refuelingBagValue = 0;
        // Any other package type leaves threshold and percent at 0, so any positive usage returns
        // true.
        switch (selectPackageType){
            case 0:
            {
                double todayUsed = getTrafficTodayUsed(selectSub);
                int Daycardtype = netSettingDatas.getPackageCardType(selectSub);
                double dayThreshold = netSettingDatas.getDailyTrafficNet(selectSub, Daycardtype);
                double dailyMonthThreshold = netSettingDatas.getDailyMonthTrafficNet(selectSub);
                double dailyRefuelingBagValue = netSettingDatas.getDailyRefuelingBag(selectSub);
                dailyMonthThreshold += dailyRefuelingBagValue;

                double realTodayUsed = 0;
                // For a daily package past its monthly allowance, the daily threshold is compared
                // with today's real excess; monthUsed is overwritten so the shared check below
                // uses that value.
                if(monthUsed > dailyMonthThreshold){
                    BigDecimal bigDecimalToday = new BigDecimal(todayUsed);
                    BigDecimal bigDecimalMonth = new BigDecimal(monthUsed);
                    int num2 = bigDecimalToday.compareTo(bigDecimalMonth);

                    if(num2 == 0){
                        realTodayUsed = monthUsed - dailyMonthThreshold;
                    }else{
                        if(monthUsed <= todayUsed){

                        }else{
                            realTodayUsed = todayUsed;
                        }
                    }
                    myThreshold = dayThreshold;
                    flowWarnPct = netSettingDatas.getDailyDayFlowWarnPct(selectSub);
                    refuelingBagValue = 0;
                    monthUsed = realTodayUsed;
                }else{
                    myThreshold = netSettingDatas.getDailyMonthTrafficNet(selectSub);
                    flowWarnPct = netSettingDatas.getDailyMonthFlowWarnPct(selectSub);
                    refuelingBagValue = netSettingDatas.getDailyRefuelingBag(selectSub);
                }
            }
                break;
            case 1:
                myThreshold = netSettingDatas.getMonthThreshold(selectSub);
                flowWarnPct = netSettingDatas.getMonthFlowWarnPct(selectSub);
                refuelingBagValue = netSettingDatas.getMonthRefuelingBag(selectSub);
                break;
            case 2:
                myThreshold = netSettingDatas.getNolimitThreshold(selectSub);
                flowWarnPct = netSettingDatas.getNoLimitMonthFlowWarnPct(selectSub);
                refuelingBagValue = netSettingDatas.getNoLimitRefuelingBag(selectSub);
                break;
        }

        myThreshold += refuelingBagValue;
        // Only -1 is treated as unset. A zero threshold gives thresholdStats 0, so any usage
        // returns true.
        if(-1.0d == myThreshold){
            IsCloseToMonthLimit = false;
        }else{
            double thresholdStats = 0;
            if(-1 == flowWarnPct){
                // With no percent set, "close" means 80%, ten points under the 90% default used by
                // the over-limit checks.
                thresholdStats = getDivisionValue(myThreshold*80, 100d);
            }else{
                // "Close" is ten points under the warning percent, so 90 becomes 80. Percents of
                // 10 or less are used as they are.
                if(flowWarnPct - 10 > 0){
                    flowWarnPct = flowWarnPct - 10;
                }

                thresholdStats = getDivisionValue(myThreshold*flowWarnPct, 100d);
            }
            if(monthUsed > thresholdStats){
                IsCloseToMonthLimit = true;
            }
            Log.d("NetTrafficUtils", "closeToLimit_____monthUsed is: "+monthUsed+", thresholdStats is: "+thresholdStats);
        }

        return IsCloseToMonthLimit;
    }
    public boolean isDailyOverMonthLimit(int selectSub){
        boolean IsdailyOverMonthLimit=false;
        double monthUsed = getTrafficMonthUsed(selectSub);
        double dailyMonthThreshold = netSettingDatas.getDailyMonthTrafficNet(selectSub);

        double refuelingBagValue = netSettingDatas.getDailyRefuelingBag(selectSub);
        dailyMonthThreshold += refuelingBagValue;
        if(-1.0d == dailyMonthThreshold || 0.0d == dailyMonthThreshold){
            IsdailyOverMonthLimit = false;
        }else{
            double dailyMonthThresholdStats = 0;
            int monthFlowWarnPct = netSettingDatas.getDailyMonthFlowWarnPct(selectSub);
            if(-1 ==monthFlowWarnPct){
                // With no percent set, this warns at 90%; for example 2048 * 90 / 100 = 1843.2.
                dailyMonthThresholdStats = getDivisionValue(dailyMonthThreshold*90, 100d);
            }else{
                dailyMonthThresholdStats = getDivisionValue(dailyMonthThreshold*monthFlowWarnPct, 100d);
            }

            if(monthUsed > dailyMonthThresholdStats){
                IsdailyOverMonthLimit = true;
            }
            Log.d("NetTrafficUtils", "monthUsed is: "+monthUsed+", dailyMonthThresholdStats is: "+dailyMonthThresholdStats);
        }

        return IsdailyOverMonthLimit;
    }
    public boolean isOverMonthLimit(int selectSub){
        boolean IsOverMonthLimit=false;
        double monthUsed = getTrafficMonthUsed(selectSub);
        long monthThreshold = netSettingDatas.getMonthThreshold(selectSub);

        double refuelingBagValue = netSettingDatas.getMonthRefuelingBag(selectSub);
        monthThreshold += refuelingBagValue;
        if(-1L == monthThreshold || 0L == monthThreshold){
            IsOverMonthLimit = false;
        }else{
            double monthThresholdStats = 0;
            int monthFlowWarnPct = netSettingDatas.getMonthFlowWarnPct(selectSub);
            if(-1 ==monthFlowWarnPct){
                // monthThreshold is a long, so the bag's fractional part was already dropped
                // before this product.
                monthThresholdStats = getDivisionValue(monthThreshold*90, 100d);
            }else{
                monthThresholdStats = getDivisionValue(monthThreshold*monthFlowWarnPct, 100d);
            }

            if(monthUsed > monthThresholdStats){
                IsOverMonthLimit = true;
            }
            Log.d("NetTrafficUtils", "monthUsed is: "+monthUsed+", monthThresholdStats is: "+monthThresholdStats);
        }

        return IsOverMonthLimit;
    }
    public boolean isNoLimitOverMonthLimit(int selectSub){
        boolean IsnoLimitOverMonthLimit=false;
        double monthUsed = getTrafficMonthUsed(selectSub);
        double nolimitMonthThreshold = netSettingDatas.getNolimitThreshold(selectSub);

        double refuelingBagValue = netSettingDatas.getNoLimitRefuelingBag(selectSub);
        nolimitMonthThreshold += refuelingBagValue;
        // -1 or 0 after adding the bag never flags.
        if(-1.0d == nolimitMonthThreshold || 0.0d == nolimitMonthThreshold){
            IsnoLimitOverMonthLimit = false;
        }else{
            double nolimitMonthThresholdStats = 0;
            int nolimitMonthFlowWarnPct = netSettingDatas.getNoLimitMonthFlowWarnPct(selectSub);
            if(-1 ==nolimitMonthFlowWarnPct){
                nolimitMonthThresholdStats = getDivisionValue(nolimitMonthThreshold*90, 100d);
            }else{
                nolimitMonthThresholdStats = getDivisionValue(nolimitMonthThreshold*nolimitMonthFlowWarnPct, 100d);
            }

            if(monthUsed > nolimitMonthThresholdStats){
                IsnoLimitOverMonthLimit = true;
            }
            Log.d("NetTrafficUtils", "monthUsed is: "+monthUsed+", monthThresholdStats is: "+nolimitMonthThresholdStats);
        }

        return IsnoLimitOverMonthLimit;
    }

    /*
     * 功能描述: 获取指定时间段内移动网络的流量统计数据
     * 返回值:@NetworkStats
     */
    public  NetworkStats getNetworkStats(int selectSub, long start, long end){
        NetworkStats mNetworkStats = null;
        int sysSimId = selectSub;
        // On MTK with CDMA-LTE dual support above SDK 21, the slot index is mapped to the system
        // subscription id. If the lookup throws, the slot index is used instead.
        if(Build.VERSION.SDK_INT > 21
                &&PortFunction.isMTKPlat()&&PortFunction.isCdmaLteDcSupport()) {

			try {
				sysSimId = getSysSimId(selectSub);
			} catch (Exception e) {
				Log.i("NetTrafficUtils", "getNetworkStats failed:" +e.getMessage());
			}
        }
        try{
            NetworkTemplate myNetTemplate=getNetTemplate(selectSub);
            NetTrafficUtils.fillTemplateForCdmaLte(myNetTemplate, sysSimId);
            if(Build.VERSION.SDK_INT > 21
                    &&PortFunction.isMTKPlat()&&PortFunction.isCdmaLteDcSupport()) {
                // The same platform condition selects the per-UID summary rather than the network
                // summary.
                mNetworkStats = getSummaryForAllUid(myNetTemplate, start, end, false);
            } else {
                mNetworkStats = getSummaryForNetwork(myNetTemplate, start, end);
            }
        } catch (SecurityException se) {
            Log.i("NetTrafficUtils", "getNetworkStats failed:" + se.getMessage());
        } catch (NullPointerException ne) {
            Log.i("NetTrafficUtils", "getNetworkStats failed:" + ne.getMessage());
    	}
        // Null when the template or query throws SecurityException or NullPointerException.
        return mNetworkStats;
    }
    public long getTrafficUsed(int selectSub, long start, long end){
        long getTrafficusedbydate=0;
        try{
            // Null stats end in the caught NullPointerException, so this returns 0.
            NetworkStats tmp=getNetworkStats(selectSub,start,end);
            long traffic=tmp.getTotalBytes();
            // Traffic of apps marked as ignored is subtracted from the total for the same window.
            long ignoreDataBucketBytes = getIgnoreDataAppsTrafficStats(selectSub, start, end);

            traffic -= ignoreDataBucketBytes;
            Log.d("NetTrafficUtils", "getTrafficUsedByDate: this day used is: "+traffic);
            getTrafficusedbydate=traffic;
        } catch (SecurityException se) {
            Log.d("NetTrafficUtils", "getTrafficUsedByDate throws SecurityException  "+se);
        } catch (NullPointerException ne) {
            Log.d("NetTrafficUtils", "getTrafficUsedByDate throws NullPointerException  "+ne);
    	}
        return getTrafficusedbydate;
    }

    public int getSysSimId(int PhoneId) {
        // -1000 is returned when reflection yields null or an empty array; only the first id is
        // used.
        int SysId = -1000;
        Object[] args = new Object[1];
        args[0] = Integer.valueOf(PhoneId);
        int[] mSubId = (int[]) LoadMethodEx.invokeStaticMethod("android.telephony.SubscriptionManager","getSubId",args);
        if(mSubId != null && mSubId.length > 0) {
            SysId = mSubId[0];
        }
        return SysId;
    }
    /*
     * 功能描述: 根据某一天时间，计算这一天的流量使用情况
     * 参数说明:
     * 返回值:@long
     */
    public long getTrafficUsedByDate(int selectSub, int year,int month,int day){
        long getTrafficusedbydate=0;
        final long start=getDateMills(year,month,day);
        // A fixed 86,400,000 ms window after the start returned by getDateMills.
        final long end=start+86400000L;//one day
        getTrafficusedbydate=getTrafficUsed(selectSub,start,end);
        return getTrafficusedbydate;
    }
    public long getWifiTrafficUsed(long start, long end){
        long getTrafficusedbydate = 0;
        try{
            NetworkStats tmp=getSummaryForNetwork(getNetTemplateforWifi(),start,end);
            long traffic=tmp.getTotalBytes();
            Log.d("NetTrafficUtils", "getWifiTrafficUsedByDate: this day wifi used is: "+traffic);
            getTrafficusedbydate=traffic;
        } catch (SecurityException se) {
            Log.d("NetTrafficUtils", "getTrafficUsedByDate throws SecurityException  "+se);
        } catch (NullPointerException ne) {
            Log.d("NetTrafficUtils", "getTrafficUsedByDate throws NullPointerException  "+ne);
        }

        return  getTrafficusedbydate;
    }
    public long getWifiTrafficUsedByDate(int year, int month, int day){
        long getTrafficusedbydate = 0;
        // Uses the static instance mUtils rather than this.
        final long start = mUtils.getDateMills(year,month,day);
        final long end = start+86400000L;//one day

        getTrafficusedbydate=getWifiTrafficUsed(start, end);

        return getTrafficusedbydate;
    }

    public double getTrafficMonthUsed(int selectSub){
    	Log.i("NetTrafficUtils", "getTrafficMonthUsed_____subscription="+selectSub);
    	// In off-peak mode the stored month total is returned; an empty stored value falls through
    	// to live stats.
    	if(getInstance(HeartyServiceApp.getDefault()).isOffPeekDate(selectSub)){
    		   String total = NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault()).getRegularMonthDataUse(selectSub);
			    Log.i("NetTrafficUtils", "getTrafficMonthUsed_____total="+total);
			   if(!TextUtils.isEmpty(total))
				   return Double.valueOf(total);
    		}
        Calendar localCalendar = Calendar.getInstance();
        // Calendar field numbers: 1 YEAR, 2 MONTH (0-based), 5 DAY_OF_MONTH, 11 HOUR_OF_DAY, 12
        // MINUTE, 13 SECOND.
        int year = localCalendar.get(1);
        int month = localCalendar.get(2);
        int day = localCalendar.get(5);
        int hour = localCalendar.get(11);
        int minute = localCalendar.get(12);
        int second = localCalendar.get(13);

        double CorrectionStatsValue = 0d;
        double CorrectionStatsValue1 = 0d;
        boolean hasStatsCorrection = false;
        int alertDay = 1;
        int alertPeriod=netSettingDatas.getPackageType(selectSub);
        switch(alertPeriod){
            case 0:
                alertDay=NetTrafficSettings.getDailyCorrectionConfigClosingDay(selectSub);
                break;
            case 1:
                alertDay=NetTrafficSettings.getCorrectionConfigClosingDay(selectSub);
                break;
            case 2:
                alertDay=NetTrafficSettings.getNoLimitCorrectionConfigClosingDay(selectSub);
                break;
            default:
                break;
        }

        // -1 means no closing day is configured, so the cycle starts on the 1st.
        if(-1 == alertDay){
            alertDay = 1;
        }
        int start_month;
        int start_day;
        // Cycle start: if the closing day has not been reached yet this month, the cycle began
        // last month. For example, closing day 15 on the 10th starts on the 15th of the previous
        // month; on the 20th it starts on the 15th of this month.
        if(alertDay <= day){
            //alert date not across month, start month equal real month
            start_month = month;
        }else{
            //alert date across month
            start_month = month-1;
        }
        start_day = alertDay;
        String statsAdj = netSettingDatas.getStatsAdj(selectSub);

        long start =mUtils.getDateMills(year,start_month,start_day);
        // end must be read here, before the correction timestamp below reuses localCalendar via
        // setTimeInMillis; reading it later would return the correction time instead of now.
        long end = localCalendar.getTimeInMillis();

        Log.i("NetTrafficUtils", "getTrafficMonthUsed___statsAdj="+statsAdj);
        if (!statsAdj.equals("")) {
            // format: time|adjValue|adjValue2
            int i = statsAdj.indexOf("|");
            int j = statsAdj.lastIndexOf("|");
            // Expects "time|adjValue|adjValue2": the first '|' must come after index 8, so the
            // timestamp has at least 9 digits, and there must be two separate '|'. Any other shape
            // is cleared so it is not parsed again.
            if (i > 8 && i != j) {
                String temp1 = statsAdj.substring(0, i);
                localCalendar.setTimeInMillis(Long.valueOf(temp1));

                int correctionYear = localCalendar.get(1);
                int correctionMonth = localCalendar.get(2);
                int correctionDay = localCalendar.get(5);
                int correctionHour = localCalendar.get(11);
                int correctionMinute = localCalendar.get(12);
                int correctionSecond = localCalendar.get(13);

                // A correction only counts if it was recorded inside the current cycle (start,
                // end); older corrections are kept in storage but ignored.
                if((Long.valueOf(temp1) > start)&&(Long.valueOf(temp1) < end)){
                    try {
                        CorrectionStatsValue = Double.parseDouble(statsAdj.substring(i+1, j));
                        CorrectionStatsValue1 = Double.parseDouble(statsAdj.substring(j+1));
                        hasStatsCorrection = true;
                    } catch (Exception  ignored) {
                    }
                }
            } else {
                netSettingDatas.setStatsAdj(selectSub,"");
            }
            Log.e("NetTrafficUtils", "statsAdj=" + statsAdj+"___adjValue="+CorrectionStatsValue+"___adjValue2="+CorrectionStatsValue1);
        }

        long traffic=getTrafficUsed(selectSub,start,end);
        // Corrected usage is measured + adjValue - adjValue2; for example 500 + 120 - 20 = 600 in
        // convertBytes units.
        return hasStatsCorrection?(convertBytes(traffic,1)+CorrectionStatsValue-CorrectionStatsValue1):convertBytes(traffic,1);
    }
    /**
     * 功能描述: 获取指定时间段内按应用统计的流量数据
     * 参数说明: cardType 为 0 时统计移动网络，否则统计WLAN
     * 返回值:@NetworkStats
     */
    public  NetworkStats getAppNetworkStats(int selectSub, int cardType, long start, long end){
        NetworkStats mNetworkStats = null;
        try{
            // 0 selects mobile data for selectSub; any other value selects WLAN and ignores
            // selectSub.
            if(cardType == 0){
            	int sysSimId = selectSub;
                if(Build.VERSION.SDK_INT > 21
                        &&PortFunction.isMTKPlat()&&PortFunction.isCdmaLteDcSupport()) {
            		 try {
     					sysSimId = getSysSimId(selectSub);
     				} catch (Exception e) {
     					Log.i("NetTrafficUtils", "getAppNetworkStats failed:" +e.getMessage());
     				}
                }
	            NetworkTemplate myNetTemplate=getNetTemplate(selectSub);
	            NetTrafficUtils.fillTemplateForCdmaLte(myNetTemplate, sysSimId);
	            mNetworkStats = getSummaryForAllUid(myNetTemplate,start,end,false);
            }else{
                mNetworkStats = getSummaryForAllUid(getNetTemplateforWifi(),start,end,false);
            }
        } catch (SecurityException se) {
            Log.d("NetTrafficUtils", "getAppNetworkStats throws SecurityException  "+se);
        } catch (NullPointerException ne) {
            Log.d("NetTrafficUtils", "getAppNetworkStats throws NullPointerException  "+ne);
    	}
        return mNetworkStats;
    }


    /*
     * 功能描述: 获取今日已使用的流量情况
     * 参数说明:@int selectSub
     * 返回值:@double
     */
    public  double getTrafficTodayUsed(int selectSub){
    	Log.i("NetTrafficUtils", "getTrafficTodayUsed_____subscription="+selectSub);
        double todayUsed;
        // Off-peak mode returns the stored day total; empty falls through to live stats.
        if(getInstance(HeartyServiceApp.getDefault()).isOffPeekDate(selectSub)){
            String total = NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault()).getRegularDayDataUse(selectSub);
            Log.i("NetTrafficUtils", "getTrafficTodayUsed_____total="+total+"_____subscription="+selectSub);
            if(!TextUtils.isEmpty(total))
                return Double.valueOf(total);
        }
        Calendar localCalendar = Calendar.getInstance();
        int year = localCalendar.get(1);
        int month = localCalendar.get(2);
        int day = localCalendar.get(5);
        todayUsed = convertBytes(getTrafficUsedByDate(selectSub,year,month,day),1);
        return todayUsed;
    }

    public  double getTrafficWeekUsed(int selectSub){
        double weekUsed;
        // This is keyed on the off-peak setting being open, not on isOffPeekDate as the day and
        // month lookups are.
        if(NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault()).getOffPeekDataIsOpen(selectSub)){
            String total = NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault()).getRegularWeekDataUse(selectSub);
            Log.i("NetTrafficUtils", "getTrafficWeekUsed_____total="+total);
            if(!TextUtils.isEmpty(total))
                return Double.valueOf(total);
        }
        long traffic=0;
        // End is computed first because the week start is derived from it.
        final long end=getWeekTimeEnd();
        final long start=getWeekTimeBegin(end);
        traffic=getTrafficUsed(selectSub,start,end);
        weekUsed = convertBytes(traffic,1);
        return weekUsed;
    }



}
