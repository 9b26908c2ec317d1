package com.talletia.heartyservice.net;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.INetworkStatsService;
import android.net.NetworkStats;
import android.net.NetworkStatsHistory;
import android.net.NetworkTemplate;
import android.os.Build;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.LoadMethodEx;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;
import com.talletia.heartyservice.permission.PermissionSettingUtils;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

public class NetTrafficUtils {
    private INetworkStatsService mStatsService;

    private Method getSummaryForNetwork4ICS = null;
    private Method getSummaryForAllUid4ICS = null;
    private Method getSummaryForNetwork4JB = null;
    private Method getSummaryForAllUid4JB = null;
    private Method getHistoryForUid = null;
    private Method getHistoryIntervalForUid = null;

    private String subscriberId;
    private TelephonyManager mTelephonyManager;
    private static NetTrafficUtils mUtils;

    private Object mStatsSession = null;

    private AlarmManager mAlarmManager;

    private NetTrafficSettingDatas netSettingDatas;

    public String getDataMonthWarnString(int percent, int subscription) {
        long monthThreshold = netSettingDatas.getMonthThreshold(subscription);

        double refuelingBag = netSettingDatas.getMonthRefuelingBag(subscription);

        // The -1 check runs after the refueling bag is added, so it only matches when the sum is
        // exactly -1. The cast to long drops any fraction of the bag.
        monthThreshold = (long) (monthThreshold + refuelingBag);
        if (monthThreshold == -1L) {
            monthThreshold = 0;
        }

        String thresholdStr = NetTrafficUtils.getInstance(HeartyServiceApp.getDefault())
                .getTrafficDisplayString((double) (monthThreshold * percent) / 100);
        String percentStr = HeartyServiceApp.getDefault().getString(R.string.percent_unit);
        return HeartyServiceApp.getDefault().getString(R.string.month_data_warn_message, percent,
                percentStr, thresholdStr);
    }

    public String getDataDayWarnString(int subscription) {
        int dayPercent = netSettingDatas.getDayFlowWarnPct(subscription);
        return getDataDayWarnString(dayPercent, subscription);
    }

    public String getDataDayWarnString(int percent, int subscription) {
        long monthThreshold = netSettingDatas.getMonthThreshold(subscription);

        double refuelingBag = netSettingDatas.getMonthRefuelingBag(subscription);

        monthThreshold = (long) (monthThreshold + refuelingBag);
        if (monthThreshold == -1L) {
            monthThreshold = 0;
        }

        String thresholdStr = NetTrafficUtils.getInstance(HeartyServiceApp.getDefault())
                .getTrafficDisplayString((double) (monthThreshold * percent) / 100);
        String percentStr = HeartyServiceApp.getDefault().getString(R.string.percent_unit);
        return HeartyServiceApp.getDefault().getString(R.string.day_data_warn_message, percent,
                percentStr, thresholdStr);
    }

    public String getNoLimitDataDayWarnString(int subscription) {
        int nolimitDayPercent = netSettingDatas.getNoLimitDayFlowWarnPct(subscription);
        return getNoLimitDataDayWarnString(nolimitDayPercent, subscription);
    }

    public String getNoLimitDataDayWarnString(int percent, int subscription) {
        double nolimitThreshold = netSettingDatas.getNolimitThreshold(subscription);

        double refuelingBag = netSettingDatas.getNoLimitRefuelingBag(subscription);

        // The sentinel -1.0 is compared against the summed value, not against the stored
        // threshold.
        nolimitThreshold = nolimitThreshold + refuelingBag;

        if (nolimitThreshold == -1.0) {
            nolimitThreshold = 0;
        }

        String thresholdStr = NetTrafficUtils.getInstance(HeartyServiceApp.getDefault())
                .getTrafficDisplayString((double) (nolimitThreshold * percent) / 100);
        String percentStr = HeartyServiceApp.getDefault().getString(R.string.percent_unit);
        return HeartyServiceApp.getDefault().getString(R.string.day_data_warn_message, percent,
                percentStr, thresholdStr);
    }

    public String getNoLimitDataMonthWarnString(int subscription) {
        int nolimitPercent = netSettingDatas.getNoLimitMonthFlowWarnPct(subscription);
        return getNoLimitDataMonthWarnString(nolimitPercent, subscription);
    }

    public String getNoLimitDataMonthWarnString(int percent, int subscription) {
        double nolimitThreshold = netSettingDatas.getNolimitThreshold(subscription);

        double refuelingBag = netSettingDatas.getNoLimitRefuelingBag(subscription);

        nolimitThreshold = nolimitThreshold + refuelingBag;
        if (nolimitThreshold == -1.0) {
            nolimitThreshold = 0;
        }

        String thresholdStr = NetTrafficUtils.getInstance(HeartyServiceApp.getDefault())
                .getTrafficDisplayString((double) (nolimitThreshold * percent) / 100);
        String percentStr = HeartyServiceApp.getDefault().getString(R.string.percent_unit);
        return HeartyServiceApp.getDefault().getString(R.string.month_data_warn_message, percent,
                percentStr, thresholdStr);
    }

    public String getDailyDataDayWarnString(int subscription) {
        int dailyDayPercent = netSettingDatas.getDailyDayFlowWarnPct(subscription);
        return getDailyDataDayWarnString(dailyDayPercent, subscription);
    }

    public String getDailyDataDayWarnString(int percent, int subscription) {
        int packageCardType = netSettingDatas.getPackageCardType(subscription);
        // This threshold has no refueling bag added, unlike the monthly variants.
        double dailyDayThreshold = netSettingDatas.getDailyTrafficNet(subscription,
                packageCardType);
        if (dailyDayThreshold == -1.0) {
            dailyDayThreshold = 0;
        }
        String thresholdStr = NetTrafficUtils.getInstance(HeartyServiceApp.getDefault())
                .getTrafficDisplayString((double) (dailyDayThreshold * percent) / 100);
        String percentStr = HeartyServiceApp.getDefault().getString(R.string.percent_unit);
        return HeartyServiceApp.getDefault().getString(R.string.daily_day_data_warn_message,
                percent, percentStr, thresholdStr);
    }

    public String getDailyDataMonthWarnString(int subscription) {
        int nolimitPercent = netSettingDatas.getDailyMonthFlowWarnPct(subscription);
        return getDailyDataMonthWarnString(nolimitPercent, subscription);
    }

    public String getDailyDataMonthWarnString(int percent, int subscription) {
        double dailyMonthThreshold = netSettingDatas.getDailyMonthTrafficNet(subscription);

        double refuelingBag = netSettingDatas.getDailyRefuelingBag(subscription);

        dailyMonthThreshold = dailyMonthThreshold + refuelingBag;
        if (dailyMonthThreshold == -1.0) {
            dailyMonthThreshold = 0;
        }

        String thresholdStr = NetTrafficUtils.getInstance(HeartyServiceApp.getDefault())
                .getTrafficDisplayString((double) (dailyMonthThreshold * percent) / 100);

        String percentStr = HeartyServiceApp.getDefault().getString(R.string.percent_unit);
        return HeartyServiceApp.getDefault().getString(R.string.month_data_warn_message, percent,
                percentStr, thresholdStr);
    }

    public long getPercentValue(double dividend, double divisor) {
        double division = dividend / divisor;

        // The result is floored, not rounded: 45 / 60 gives 75, and 0.999 gives 99. A zero divisor
        // yields Infinity or NaN, which the cast turns into Long.MAX_VALUE or 0.
        long value = (long) Math.floor(division * 100);

        return value;
    }

    public long getWeekTimeBegin(long endTime) {
        Calendar localCalendar = Calendar.getInstance();

        int cur_dayOfWeek = localCalendar.get(Calendar.DAY_OF_WEEK);
        int cur_dayOfMonth  = localCalendar.get(Calendar.DAY_OF_MONTH);
        // Go back as many whole days as have passed in the week, but not past the start of the month
        long time = endTime - Math.min(cur_dayOfWeek, cur_dayOfMonth)
                * 24 * 60 * 60 * 1000;

        Log.d("NetTrafficUtils", "test debug weektime getWeekTimeBegin ,cur_dayOfWeek="+cur_dayOfWeek
                +",cur_dayOfMonth="+cur_dayOfMonth+",time="+time+",endTime="+endTime);
        return time;
    }

    public long getWeekTimeEnd() {
        Calendar cWeek = Calendar.getInstance();
        // Milliseconds are not cleared, so the end can land up to 999 ms after 23:59:59.
        cWeek.set(Calendar.HOUR_OF_DAY, 23);
        cWeek.set(Calendar.MINUTE, 59);
        cWeek.set(Calendar.SECOND, 59);

        long cTimeEnd  = cWeek.getTimeInMillis();
        return cTimeEnd;
    }

    public long getCalculateTime(Context context, int type) {
        Calendar localCalendar = Calendar.getInstance();
        int year = localCalendar.get(Calendar.YEAR);
        int month = localCalendar.get(Calendar.MONTH);
        int day = localCalendar.get(Calendar.DAY_OF_MONTH);
        int cycleStartDay, cycleEndDay,cycleStartMonth,cycleEndMonth;
        int calcDay = NetTrafficSettingDatas.getInstance(context).getCorrectionConfigClosingDay();
        // -1 marks an unset closing day, which falls back to the 1st of the month.
        if (-1 == calcDay) {
            calcDay = 1;
        }
        // If the closing day has not been reached yet this month, the cycle began last month. On
        // 10 March (month 2) with closing day 15, the cycle runs from 15 February (month 1) to 15
        // March (month 2).
        if (calcDay <= day) {
            cycleStartMonth = month;
        } else {
            // In January this gives -1, and in December cycleEndMonth becomes 12. The year is not
            // adjusted here, so getDateMills receives these values as they are.
            cycleStartMonth = month - 1;
        }
        cycleEndMonth = cycleStartMonth + 1 ;
        cycleEndDay = calcDay;
        cycleStartDay = calcDay;

        // Type 0 returns the cycle start and type 1 the cycle end; any other type returns 0.
        if (type == 0) {
            return mUtils.getDateMills(year , cycleStartMonth , cycleStartDay);
        } else if (1 == type) {
            return mUtils.getDateMills(year , cycleEndMonth , cycleEndDay);
        }
        return 0;
    }

    public void refreshNetStats() {
        try {
            // Failures are only logged, so readers after this call may still see the previous
            // stats.
            mStatsService.forceUpdate();
        } catch (RemoteException e) {
            Log.w("NetTrafficUtils", "Failed to fetch network stats.");
        }catch(SecurityException se) {
            Log.d("NetTrafficUtils", "refreshNetStats throws SecurityException  "+se);
        } catch (IllegalStateException e) {
            Log.e("NetTrafficUtils", "has a IllegalStateException : " + e);
        }
    }

    public double getDivisionValue(double dividend, double divisor) {
        int scale = 2;
        return getDivisionValue(dividend, divisor, scale);
    }

    public double getDivisionValue(double dividend, double divisor, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }

        // new BigDecimal(double) takes the exact binary value of the double. NaN or infinite input
        // throws NumberFormatException, and a zero divisor throws ArithmeticException from divide.
        BigDecimal b1 = new BigDecimal(dividend);
        BigDecimal b2 = new BigDecimal(divisor);

        // HALF_UP at the given scale, so 1 / 3 at scale 2 gives 0.33 and 2 / 3 gives 0.67.
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public boolean isDailyOverTodayLimit() {
        int currentsim = SimManager.getInstance().getDataSim();
        return isDailyOverTodayLimit(currentsim);
    }

    public boolean isDailyOverMonthLimit() {
        int currentsim = SimManager.getInstance().getDataSim();
        return isDailyOverMonthLimit(currentsim);
    }

    public boolean isOverTodayLimit() {
        int currentsim = SimManager.getInstance().getDataSim();
        return isOverTodayLimit(currentsim);
    }

    public boolean isOverMonthLimit() {
        int currentsim = SimManager.getInstance().getDataSim();
        return isOverMonthLimit(currentsim);
    }

    public boolean isNoLimitOverTodayLimit() {
        int currentsim = SimManager.getInstance().getDataSim();
        return isNoLimitOverTodayLimit(currentsim);
    }

    public boolean isNoLimitOverMonthLimit() {
        int currentsim = SimManager.getInstance().getDataSim();
        return isNoLimitOverMonthLimit(currentsim);
    }

    public boolean isCloseToMonthLimit() {
        // -1 is forwarded here, while the other no-argument checks pass the current data SIM.
        return isCloseToMonthLimit(-1);
    }

    private int getCurrentApiVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    private Object getNetStatsSession() {
        return LoadMethodEx.invokeTargetMethod(mStatsService, "openSession", null);
    }

    private NetworkStats getSummaryForNetwork(NetworkTemplate template,
            long start, long end) {
        Object[] arg = new Object[]{
                template, start, end
        };
        // From Jelly Bean on, the queries go through the opened stats session; before that they go
        // directly to the service. mStatsSession and the matching Method fields must already be
        // set.
        if (getCurrentApiVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
            return (NetworkStats) LoadMethodEx.invokeTargetMethod(mStatsSession, getSummaryForNetwork4JB, arg) ;
        } else {
            return (NetworkStats) LoadMethodEx.invokeTargetMethod(mStatsService, getSummaryForNetwork4ICS, arg) ;
        }
    }

    private NetworkStats getSummaryForAllUid(NetworkTemplate template, long start, long end,
            boolean includeTags) {
        Object[] arg = new Object[]{
                template, start, end, includeTags
        };
        if (getCurrentApiVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
            return (NetworkStats) LoadMethodEx.invokeTargetMethod(mStatsSession, getSummaryForAllUid4JB, arg) ;
        } else {
            return (NetworkStats) LoadMethodEx.invokeTargetMethod(mStatsService, getSummaryForAllUid4ICS, arg) ;
        }
    }

    private NetworkStatsHistory getHistoryForUid(NetworkTemplate template, int uid, int set, int tag, int fields) {
        Object[] arg = new Object[]{
                template, uid,set,tag,fields
        };
        return (NetworkStatsHistory) LoadMethodEx.invokeTargetMethod(mStatsSession, getHistoryForUid, arg);
    }

    private NetworkStatsHistory getHistoryIntervalForUid(NetworkTemplate template, int uid, int set, int tag, int fields, long start, long end) {
        Object[] arg = new Object[]{
                template, uid,set,tag,fields, start, end
        };
        return (NetworkStatsHistory) LoadMethodEx.invokeTargetMethod(mStatsSession, getHistoryIntervalForUid, arg);
    }

    // Resolves the stats methods by reflection, both on the service (ICS) and on the session (JB and later)
    private void initLocalMethods() {

        getSummaryForNetwork4ICS = LoadMethodEx.getTargetMethod(mStatsService, "getSummaryForNetwork");
        getSummaryForNetwork4JB = LoadMethodEx.getTargetMethod(mStatsSession, "getSummaryForNetwork");
        getSummaryForAllUid4ICS = LoadMethodEx.getTargetMethod(mStatsService, "getSummaryForAllUid");
        getSummaryForAllUid4JB = LoadMethodEx.getTargetMethod(mStatsSession, "getSummaryForAllUid");
        getHistoryForUid = LoadMethodEx.getTargetMethod(mStatsSession, "getHistoryForUid");
        getHistoryIntervalForUid = LoadMethodEx.getTargetMethod(mStatsSession, "getHistoryIntervalForUid");
    }

    public long getTrafficUsedByDate(int year, int month, int day) {
        return getTrafficUsedByDate(-1, year, month, day);
    }

    public double getTrafficTodayUsed() {
        return getTrafficTodayUsed(-1);
    }

    public double getTrafficMonthUsed() {
        return getTrafficMonthUsed(-1);
    }

    public double convertBytes(long initialValue, int type) {
        long convertScale = 1;
        // Type 0 is KB, 1 is MB and 2 is GB. Any other type keeps a divisor of 1, so the value
        // stays in bytes. For example, 1536 with type 0 gives 1.5, rounded to two decimals.
        if (type == 0) {
            convertScale = 1024;
        } else if (type == 1) {
            convertScale = 1048576;
        } else if (type == 2) {
            convertScale = 1073741824;
        }

        return getDivisionValue(initialValue, convertScale);
    }

    public long getTrafficMonthThreshold() {
        return getTrafficMonthThreshold(-1);
    }

    public long getTrafficDayThreshold() {
        return getTrafficDayThreshold(-1);
    }

    public NetworkStats getAppNetworkStats(long statrTime, long endTime) {
        return getAppNetworkStats(-1, 0, statrTime, endTime);
    }

    public NetworkStatsHistory getAppHistoryForUid(int subscription, int networktype, int uid) {
        Log.d("NetTrafficUtils", " 1 getAppHistoryForUid uid=" + uid + ",subscription=" + subscription
                + ",networktype=" + networktype);
        NetworkStatsHistory networkStatsHistory = null;
        try {
            // Network type 0 selects mobile data for the given subscription; any other value
            // selects Wi-Fi.
            if (networktype == 0) {
                networkStatsHistory = getHistoryForUid(getNetTemplate(subscription), uid,
                        NetworkStats.SET_DEFAULT, NetworkStats.TAG_NONE,
                        NetworkStatsHistory.FIELD_RX_BYTES | NetworkStatsHistory.FIELD_TX_BYTES);
            } else {
                networkStatsHistory = getHistoryForUid(getNetTemplateforWifi(), uid,
                        NetworkStats.SET_DEFAULT, NetworkStats.TAG_NONE,
                        NetworkStatsHistory.FIELD_RX_BYTES | NetworkStatsHistory.FIELD_TX_BYTES);
            }
        } catch(Exception e) {
            Log.d("NetTrafficUtils", " error =====================" + e);
            // Any failure in the query returns null instead of a partial history.
            return null;
        }

        if (networkStatsHistory != null) {
            NetworkStatsHistory.Entry entry = null;

            long endTime = getWeekTimeEnd();
            long startTime = getWeekTimeBegin(endTime);
            // This week total is only written to the log; callers receive the full history and
            // pick their own range.
            entry = networkStatsHistory.getValues(startTime, endTime, entry);
            long totalBytes = (entry.rxBytes + entry.txBytes);
            Log.d("NetTrafficUtils", "  2 getAppHistoryForUid,uid=" + uid + ",totalBytes=" + totalBytes
                    + ",subscription=" + subscription + ",networktype=" + networktype);
        }
        return networkStatsHistory;
    }

    public long getAppAllHistoryForUid(int uid) {
        long totalBytes = 0;

        long endTime = getWeekTimeEnd();
        long startTime = getWeekTimeBegin(endTime);
        NetworkStatsHistory.Entry entry1 = null;
        NetworkStatsHistory.Entry entry2 = null;
        NetworkStatsHistory.Entry entry3 = null;

        NetworkStatsHistory networkStatsHistory1 = null;
        NetworkStatsHistory networkStatsHistory2 = null;
        NetworkStatsHistory networkStatsHistory3 = null;
        try {
            networkStatsHistory1 = getHistoryForUid(getNetTemplate(0), uid,
                    NetworkStats.SET_DEFAULT, NetworkStats.TAG_NONE,
                    NetworkStatsHistory.FIELD_RX_BYTES | NetworkStatsHistory.FIELD_TX_BYTES);
            networkStatsHistory2 = getHistoryForUid(getNetTemplate(1), uid,
                    NetworkStats.SET_DEFAULT, NetworkStats.TAG_NONE,
                    NetworkStatsHistory.FIELD_RX_BYTES | NetworkStatsHistory.FIELD_TX_BYTES);
            networkStatsHistory3 = getHistoryForUid(getNetTemplateforWifi(), uid,
                    NetworkStats.SET_DEFAULT, NetworkStats.TAG_NONE,
                    NetworkStatsHistory.FIELD_RX_BYTES | NetworkStatsHistory.FIELD_TX_BYTES);
        } catch(Exception e) {
            Log.d("NetTrafficUtils", " error =====================" + e);
            return 0;
        }
        // All three histories must be present, or the result stays 0 even if one of them has data.
        if (networkStatsHistory1 != null && networkStatsHistory2 != null
                && networkStatsHistory3 != null) {

            entry1 = networkStatsHistory1.getValues(startTime, endTime, entry1);
            totalBytes  = totalBytes+ entry1.rxBytes+ entry1.txBytes;
            Log.d("NetTrafficUtils", "  1 getAppHistoryForUid,uid=" + uid + ",card 1 totalBytes="
                    + entry1.rxBytes + entry1.txBytes);

            entry2 = networkStatsHistory2.getValues(startTime, endTime, entry2);
            totalBytes  = totalBytes+ entry2.rxBytes+entry2.txBytes;
            Log.d("NetTrafficUtils", "  2 getAppHistoryForUid,uid=" + uid + ",card 2 totalBytes="
                    + entry2.rxBytes+ entry2.txBytes);

            entry3 = networkStatsHistory3.getValues(startTime, endTime, entry3);
            totalBytes  = totalBytes+ entry3.rxBytes+entry3.txBytes;
            Log.d("NetTrafficUtils", "  3 getAppHistoryForUid,uid=" + uid + ",wifi totalBytes="
                    + entry3.rxBytes+ entry3.txBytes);
        }
        Log.d("NetTrafficUtils", "  4 getAppHistoryForUid,uid=" + uid + ",wifi totalBytes=" + totalBytes);
        return totalBytes;
    }

    public long getHistoryIntervalForUid(int uid, long startTime, long endTime) {
        long totalBytes = 0;
        Log.d("NetTrafficUtils", "  1 getHistoryIntervalForUid,uid=" + uid + ", startTime="+startTime+", endTime="+endTime+",totalBytes="
                + totalBytes);
        try {
            // This counts every set (SET_ALL) and all fields, whereas the per-uid weekly queries
            // use SET_DEFAULT with rx/tx only.
            NetworkStatsHistory wifiStatsHistory = getHistoryIntervalForUid(getNetTemplateforWifi(),
                    uid, NetworkStats.SET_ALL, NetworkStats.TAG_NONE, NetworkStatsHistory.FIELD_ALL, startTime, endTime);
            NetworkStatsHistory card1StatsHistory = getHistoryIntervalForUid(getNetTemplate(0),
                    uid, NetworkStats.SET_ALL, NetworkStats.TAG_NONE, NetworkStatsHistory.FIELD_ALL, startTime, endTime);
            NetworkStatsHistory card2StatsHistory = getHistoryIntervalForUid(getNetTemplate(1),
                    uid, NetworkStats.SET_ALL, NetworkStats.TAG_NONE, NetworkStatsHistory.FIELD_ALL, startTime, endTime);

            // Each missing history is skipped on its own, but an exception in any query makes the
            // whole result 0.
            if (wifiStatsHistory != null) {
                NetworkStatsHistory.Entry entry = null;
                entry = wifiStatsHistory.getValues(startTime, endTime, entry);
                totalBytes += (entry.rxBytes + entry.txBytes);
                Log.d("NetTrafficUtils", "  2 getHistoryIntervalForUid,after wifiStatsHistory,totalBytes=" + totalBytes);
            }

            if (card1StatsHistory != null) {
                NetworkStatsHistory.Entry entry = null;
                entry = card1StatsHistory.getValues(startTime, endTime, entry);
                totalBytes += (entry.rxBytes + entry.txBytes);
                Log.d("NetTrafficUtils", "  3 getHistoryIntervalForUid,after card1StatsHistory,totalBytes=" + totalBytes);
            }

            if (card2StatsHistory != null) {
                NetworkStatsHistory.Entry entry = null;
                entry = card2StatsHistory.getValues(startTime, endTime, entry);
                totalBytes += (entry.rxBytes + entry.txBytes);
                Log.d("NetTrafficUtils", "  3 getHistoryIntervalForUid,after card2StatsHistory,totalBytes=" + totalBytes);
            }
        } catch(Exception e) {
            Log.d("NetTrafficUtils", " 5 error =====================" + e);
            return 0;
        }
        Log.d("NetTrafficUtils", "  6 getHistoryIntervalForUid,at last,totalBytes=" + totalBytes);
        return totalBytes;
    }

    public long getHistoryForNetwork(int subscription, int networktype, long start, long end) {
        List<PackageInfo> pkgList = PermissionSettingUtils.getInstance()
                .getPackagesUsingPermissionCategory(24, true);
        long totalBytes = 0;
        // Each package is queried separately, and only the bytes within start..end are summed.
        for (PackageInfo pi : pkgList) {
            NetworkStatsHistory statsHistory = getAppHistoryForUid(subscription, networktype,
                    pi.applicationInfo.uid);
            if (statsHistory != null) {
                NetworkStatsHistory.Entry entry = null;
                entry = statsHistory.getValues(start, end, entry);
                totalBytes += (entry.rxBytes + entry.txBytes);
            }
        }
        return totalBytes;
    }

    private void setAutoAdjustTimer(Context context, long delay) {
        Intent intent = new Intent("com.android.server.action.SETTINGS_TIMER_5");
        // The delay parameter is passed as an absolute RTC wall-clock time, not as an offset. RTC
        // does not wake the device, so the alarm fires at the next wake after that time.
        mAlarmManager.set(AlarmManager.RTC, delay,
                PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private NetworkTemplate getNetTemplate() {
        // The subscriber id is re-read on every call and cached in the field as a side effect; it
        // can be null when no SIM is available.
        subscriberId = mTelephonyManager.getSubscriberId();
        return NetworkTemplate.buildTemplateMobileAll(subscriberId);
    }

    /**
     * The lazy singleton is synchronized so that concurrent first calls create only one instance.
     * It holds the application context rather than the caller's context.
     */
    public static synchronized NetTrafficUtils getInstance(Context mContext) {
        if (mUtils == null) {
            mUtils = new NetTrafficUtils(mContext.getApplicationContext());
        }
        return mUtils;
    }
}
