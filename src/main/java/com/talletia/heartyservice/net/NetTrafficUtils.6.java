package com.talletia.heartyservice.net;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.TimeUtils;
import com.talletia.heartyservice.indicator.HSNotificationManager;
import com.talletia.heartyservice.intercept.Common.SecurityTestHintDialog;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;
import java.util.Calendar;
import java.util.Date;

/**
 * Per-SIM traffic alert bookkeeping. Suppression flags are stored in the "HeartyServiceAppData"
 * preferences as year-month or year-month-day integer codes, under keys suffixed with the SIM
 * index.
 */
public class NetTrafficUtils {

    private static final String TAG = "NetTrafficUtils";
    /**
     * Static context read by showAlertTodayByDialogForExceed and autoNetTrafficAdjust. Those calls
     * fail if it is null.
     */
    private static Context mContext;

    private NetTrafficSettingDatas netSettingDatas;

    private static final String PREF_FILE_NAME = "HeartyServiceAppData";

    private static final String DAILY_OVERLIMIT_CODE_MONTH = "daily_overlimit_code_month";
    private static final String DAILY_OVERLIMIT_CODE_DAY = "daily_overlimit_code_day";
    private static final String OVERLIMIT_CODE_MONTH = "overlimit_code_month";
    private static final String OVERLIMIT_CODE_DAY = "overlimit_code_day";

    private static final String NOLIMIT_OVERLIMIT_CODE_MONTH = "nolimit_overlimit_code_month";
    private static final String NOLIMIT_OVERLIMIT_CODE_DAY = "nolimit_overlimit_code_day";

    private static final String NOT_ALERT_THIS_MONTH = "not_alert_this_month";
    private static final String NOLIMIT_NOT_ALERT_THIS_MONTH = "nolimit_not_alert_this_month";

    private static final String DAILY_NOT_ALERT_THIS_MONTH_EXCESS = "daily_not_alert_this_month_excess";
    private static final String DAILY_NOT_ALERT_TODAY_EXCESS = "daily_not_alert_today_excess";
    private static final String NOT_ALERT_THIS_MONTH_EXCESS = "not_alert_this_month_excess";
    private static final String NOT_ALERT_THIS_MONTH_EXCESS_NO_LIMIT = "nolimit_not_alert_this_month_excess";

    private static final String ALERT_PERCENT_MONTH_DATA = "nolimit_month_used_percent";
    private static final String ALERT_PERCENT_MONTH_DATA_HAD_REMIND = "nolimit_month_used_exceed";

    private static final String ALERT_PERCENT_MONTH = "month_used_percent";
    private static final String ALERT_PERCENT_MONTH_HAD_REMIND = "month_used_exceed";


    public static void setMonthUsedExceed(int mSubscription, int mCode){
        SharedPreferences mPreferences = SettingUtils.getSharedPreferences(PREF_FILE_NAME);
        // The SIM index is appended to the key, so each SIM keeps its own "already reminded" code.
        SettingUtils.putIntSetting(mPreferences, ALERT_PERCENT_MONTH_HAD_REMIND + mSubscription, mCode);
    }

    public static void setNoLimitMonthUsedExceed(int mSubscription, int mCode){
        SharedPreferences mPreferences = SettingUtils.getSharedPreferences(PREF_FILE_NAME);
        SettingUtils.putIntSetting(mPreferences, ALERT_PERCENT_MONTH_DATA_HAD_REMIND + mSubscription, mCode);
    }

    public static int getMonthUsedPercent(){
        SharedPreferences mPreferences = SettingUtils.getSharedPreferences(PREF_FILE_NAME);
        // Defaults to 90 (percent) until a value is stored. The no-limit variant below keeps its
        // own key with the same default.
        int alertTime = SettingUtils.getIntSetting(mPreferences, ALERT_PERCENT_MONTH, 90);
        return alertTime;
    }

    public static int getNoLimitMonthUsedPercent(){
        SharedPreferences mPreferences = SettingUtils.getSharedPreferences(PREF_FILE_NAME);
        int alertTime = SettingUtils.getIntSetting(mPreferences, ALERT_PERCENT_MONTH_DATA, 90);
        return alertTime;
    }

    public static void setMonthUsedPercent(int mCode){
        SharedPreferences mPreferences = SettingUtils.getSharedPreferences(PREF_FILE_NAME);
        SettingUtils.putIntSetting(mPreferences, ALERT_PERCENT_MONTH, mCode);
    }

    public static void setNoLimitMonthUsedPercent(int mCode){
        SharedPreferences mPreferences = SettingUtils.getSharedPreferences(PREF_FILE_NAME);
        SettingUtils.putIntSetting(mPreferences, ALERT_PERCENT_MONTH_DATA, mCode);
    }

    /**
     * True when a daily-package over-limit alert was already recorded for this SIM in the current
     * calendar month.
     */
    private static boolean getDailyNotAlertThisMonth(int sim)
    {
        Calendar localCalendar = Calendar.getInstance();
        int year = localCalendar.get(Calendar.YEAR);
        int month = localCalendar.get(Calendar.MONTH);
        // Calendar.MONTH counts from zero, so March 2016 gives 2016 * 100 + 2 = 201602. The stored
        // default of 0 never equals a real year-month, so a missing key reads as "not suppressed
        // this month". The other month checks below use the same code.
        int featureCode = year * 100 + month;

        SharedPreferences mPreferences = SettingUtils.getSharedPreferences(PREF_FILE_NAME);
        int code = SettingUtils.getIntSetting(mPreferences, DAILY_OVERLIMIT_CODE_MONTH + sim, 0);
        return featureCode == code;
    }

    private static boolean getNotAlertThisMonth(int sim)
    {

        Calendar localCalendar = Calendar.getInstance();
        int year = localCalendar.get(Calendar.YEAR);
        int month = localCalendar.get(Calendar.MONTH);
        int featureCode = year * 100 + month;

        SharedPreferences mPreferences = SettingUtils.getSharedPreferences(PREF_FILE_NAME);
        int code = SettingUtils.getIntSetting(mPreferences, OVERLIMIT_CODE_MONTH + sim, 0);
        return featureCode == code;
    }


    /**
     * True when the daily-package exceed alert was muted for this SIM in the current calendar
     * month.
     */
    private static boolean getDailyNotAlertThisMonthForExcess(int sim)
    {
        Calendar localCalendar = Calendar.getInstance();
        int year = localCalendar.get(Calendar.YEAR);
        int month = localCalendar.get(Calendar.MONTH);
        int featureCode = year * 100 + month;
        SharedPreferences mPreferences = SettingUtils.getSharedPreferences(PREF_FILE_NAME);
        int code = SettingUtils.getIntSetting(mPreferences, DAILY_NOT_ALERT_THIS_MONTH_EXCESS + sim, 0);
        return featureCode == code;
    }

    private static boolean getNotAlertThisMonthForExcess(int sim)
    {
        Calendar localCalendar = Calendar.getInstance();
        int year = localCalendar.get(Calendar.YEAR);
        int month = localCalendar.get(Calendar.MONTH);
        int featureCode = year * 100 + month;
        SharedPreferences mPreferences = SettingUtils.getSharedPreferences(PREF_FILE_NAME);
        int code = SettingUtils.getIntSetting(mPreferences, NOT_ALERT_THIS_MONTH_EXCESS + sim, 0);
        return featureCode == code;
    }

    /**
     * True when the no-limit exceed alert was muted for this SIM in the current calendar month.
     */
    private static boolean getNoLimitNotAlertThisMonthForExcess(int sim) {
        Calendar localCalendar = Calendar.getInstance();
        int year = localCalendar.get(Calendar.YEAR);
        int month = localCalendar.get(Calendar.MONTH);
        int featureCode = year * 100 + month;

        SharedPreferences mPreferences = SettingUtils.getSharedPreferences(PREF_FILE_NAME);
        int code = SettingUtils.getIntSetting(mPreferences, NOT_ALERT_THIS_MONTH_EXCESS_NO_LIMIT + sim, 0);
        return featureCode == code;
    }

    private static boolean getNoLimitNotAlertThisMonth(int sim) {
        Calendar localCalendar = Calendar.getInstance();
        int year = localCalendar.get(Calendar.YEAR);
        int month = localCalendar.get(Calendar.MONTH);
        int featureCode = year * 100 + month;

        SharedPreferences mPreferences = SettingUtils.getSharedPreferences(PREF_FILE_NAME);
        int code = SettingUtils.getIntSetting(mPreferences, NOLIMIT_OVERLIMIT_CODE_MONTH + sim, 0);
        return featureCode == code;
    }

    private void showAlertTodayByDialogForExceed(int alert_type, boolean isDay) {
        Calendar localCalendar = Calendar.getInstance();
        int year = localCalendar.get(Calendar.YEAR);
        int month = localCalendar.get(Calendar.MONTH);
        int featureCode = year * 100 + month;
        int currentSim = SimManager.getInstance().getDataSim();
        SharedPreferences mPreferences = SettingUtils.getSharedPreferences(PREF_FILE_NAME);

        // FLAG_ACTIVITY_NEW_TASK is required because mContext is a static Context and may not be
        // an Activity. Starting an activity from a non-Activity context without it throws.
        Intent mIntent = new Intent(mContext, OverLimitMonthAlertActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (SimManager.getInstance().isMultiSim()) {
            mIntent.putExtra("msim_id", currentSim);
        }

        // ALERT_TYPE is only set for the daily alert. The monthly alert leaves the extra absent.
        if (isDay) {
            mIntent.putExtra("ALERT_TYPE", 0);
        }
        mContext.startActivity(mIntent);

        // Suppression is recorded after the dialog is launched. alert_type picks the key set: 0 is
        // daily (today-only when isDay, otherwise the whole month), 1 is monthly and 2 is
        // no-limit. Any other value records nothing.
        switch (alert_type) {
        case 0:
            if (isDay) {
                Calendar localCalendarDay = Calendar.getInstance();
                int year_day = localCalendarDay.get(Calendar.YEAR);
                int month_day = localCalendarDay.get(Calendar.MONTH);
                int day_day = localCalendarDay.get(Calendar.DAY_OF_MONTH);
                // Day code built the same way, with a zero-based month: 15 March 2016 gives 2016 *
                // 10000 + 2 * 100 + 15 = 20160215. It is kept under a separate per-SIM key from
                // the month code, so the two never overwrite each other.
                int k_day = year_day * 10000 + month_day * 100 + day_day;
                SettingUtils.putIntSetting(mPreferences, DAILY_NOT_ALERT_TODAY_EXCESS + currentSim, k_day);
            } else {
                SettingUtils.putIntSetting(mPreferences, DAILY_NOT_ALERT_THIS_MONTH_EXCESS + currentSim, featureCode);
            }
            break;
        case 1:
            SettingUtils.putIntSetting(mPreferences, NOT_ALERT_THIS_MONTH_EXCESS + currentSim, featureCode);
            break;
        case 2:
            SettingUtils.putIntSetting(mPreferences, NOT_ALERT_THIS_MONTH_EXCESS_NO_LIMIT + currentSim, featureCode);
            break;
        default:
            break;
        }
    }

    private void showAlertTodayByNotification(int selectPackageType, int type)
    {
        Log.i(TAG, "showAlertToday___type=" + type);
        String sim0Name = "";
        String sim1Name = "";
        int currentSim = SimManager.getInstance().getDataSim();
        PendingIntent pi = null;

        SharedPreferences mPreferences = SettingUtils.getSharedPreferences(PREF_FILE_NAME);

        switch (type)
        {
            case 0:
                Calendar localCalendar = Calendar.getInstance();
                int year = localCalendar.get(Calendar.YEAR);
                int month = localCalendar.get(Calendar.MONTH);
                int day = localCalendar.get(Calendar.DAY_OF_MONTH);
                // This is the per-day form of the code, written under the *_CODE_DAY keys. Case 1
                // below writes the year * 100 + month form under the *_CODE_MONTH keys, which the
                // getXxxNotAlertThisMonth checks compare against.
                int featureCode = year * 10000 + month * 100 + day;
                pi = PendingIntent.getActivity(
                        HeartyServiceApp.getDefault(), 0,
                        new Intent(HeartyServiceApp.getDefault(), NetTrafficActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    sim0Name = HeartyServiceApp.getDefault().getString(R.string.sim0_title);
                    sim1Name = HeartyServiceApp.getDefault().getString(R.string.sim1_title);
                    // Any data SIM index above 0 is labelled with the second SIM's title. On
                    // single-SIM devices the label is empty, so the message carries no SIM name.
                    if (currentSim > 0) {
                        sim0Name = sim1Name;
                    }
                    if (!SimManager.getInstance().isMultiSim()) {
                        sim0Name = "";
                    }
                    HSNotificationManager.getInstance().sendNotification(
                            16,
                            HeartyServiceApp.getDefault().getString(R.string.day_data_warn),
                            HeartyServiceApp.getDefault().getString(R.string.data_warn_day_notify_message, sim0Name),
                            pi);
                } catch (NoSuchMethodError localNoSuchMethodError) {
                }

                // selectPackageType chooses which key family records the alert: 0 is daily, 1 is
                // monthly and 2 is no-limit. Any other value records nothing, so the alert is not
                // suppressed afterwards.
                switch (selectPackageType) {
                case 0:
                    SettingUtils.putIntSetting(mPreferences, DAILY_OVERLIMIT_CODE_DAY + currentSim, featureCode);
                    break;
                case 1:
                    SettingUtils.putIntSetting(mPreferences, OVERLIMIT_CODE_DAY + currentSim, featureCode);
                    break;
                case 2:
                    SettingUtils.putIntSetting(mPreferences, NOLIMIT_OVERLIMIT_CODE_DAY + currentSim, featureCode);
                    break;
                default:
                    break;
                }
                break;
            case 1:

                Calendar localCalendar2 = Calendar.getInstance();
                int year2 = localCalendar2.get(Calendar.YEAR);
                int month2 = localCalendar2.get(Calendar.MONTH);
                int featureCode2 = year2 * 100 + month2;
                pi = PendingIntent.getActivity(
                        HeartyServiceApp.getDefault(), 0,
                        new Intent(HeartyServiceApp.getDefault(), NetTrafficActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    sim0Name = HeartyServiceApp.getDefault().getString(R.string.sim0_title);
                    sim1Name = HeartyServiceApp.getDefault().getString(R.string.sim1_title);
                    if (currentSim > 0) {
                        sim0Name = sim1Name;
                    }
                    if (!SimManager.getInstance().isMultiSim()) {
                        sim0Name = "";
                    }
                    HSNotificationManager.getInstance().sendNotification(
                            16,
                            HeartyServiceApp.getDefault().getString(R.string.month_data_warn),
                            HeartyServiceApp.getDefault().getString(R.string.data_warn_month_notify_message, sim0Name),
                            pi);
                } catch (NoSuchMethodError localNoSuchMethodError2) {
                    localNoSuchMethodError2.printStackTrace();
                }
                switch (selectPackageType) {
                case 0:
                    SettingUtils.putIntSetting(mPreferences, DAILY_OVERLIMIT_CODE_MONTH + currentSim, featureCode2);
                    break;
                case 1:
                    SettingUtils.putIntSetting(mPreferences, OVERLIMIT_CODE_MONTH + currentSim, featureCode2);
                    break;
                case 2:
                    SettingUtils.putIntSetting(mPreferences, NOLIMIT_OVERLIMIT_CODE_MONTH + currentSim, featureCode2);
                    break;
                default:
                    break;
                }
                break;
            default:
                break;
        }
    }

    private void showAlertTodayByNotificationForExceed(int alert_type, boolean isDay) {
        String sim0Name = "";
        String sim1Name = "";
        Calendar localCalendar = Calendar.getInstance();
        int year = localCalendar.get(Calendar.YEAR);
        int month = localCalendar.get(Calendar.MONTH);
        int featureCode = year * 100 + month;
        int currentSim = SimManager.getInstance().getDataSim();
        SharedPreferences mPreferences = SettingUtils.getSharedPreferences(PREF_FILE_NAME);

        PendingIntent pi = PendingIntent.getActivity(
                HeartyServiceApp.getDefault(), 0,
                new Intent(HeartyServiceApp.getDefault(), NetTrafficActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            sim0Name = HeartyServiceApp.getDefault().getString(R.string.sim0_title);
            sim1Name = HeartyServiceApp.getDefault().getString(R.string.sim1_title);
            if (currentSim > 0) {
                sim0Name = sim1Name;
            }
            if (!SimManager.getInstance().isMultiSim()) {
                sim0Name = "";
            }
            if (isDay) {
                HSNotificationManager.getInstance().sendNotification(
                        16,
                        HeartyServiceApp.getDefault().getString(R.string.day_data_exceed_warn),
                        HeartyServiceApp.getDefault().getString(R.string.data_warn_day_exceed_notify_message, sim0Name),
                        pi);
            } else {
                HSNotificationManager.getInstance().sendNotification(
                        16,
                        HeartyServiceApp.getDefault().getString(R.string.month_data_exceed_warn),
                        HeartyServiceApp.getDefault().getString(R.string.data_warn_month_exceed_notify_message, sim0Name),
                        pi);
            }
        } catch (NoSuchMethodError localNoSuchMethodError) {
            localNoSuchMethodError.printStackTrace();
        }
        // The same suppression keys as the dialog variant, so an exceed alert shown either by
        // dialog or by notification silences the other for the same period.
        switch (alert_type) {
        case 0:

            if (isDay) {
                Calendar localCalendarDay = Calendar.getInstance();
                int year_day = localCalendarDay.get(Calendar.YEAR);
                int month_day = localCalendarDay.get(Calendar.MONTH);
                int day_day = localCalendarDay.get(Calendar.DAY_OF_MONTH);
                int k_day = year_day * 10000 + month_day * 100 + day_day;
                SettingUtils.putIntSetting(mPreferences, DAILY_NOT_ALERT_TODAY_EXCESS + currentSim, k_day);
            } else {
                SettingUtils.putIntSetting(mPreferences, DAILY_NOT_ALERT_THIS_MONTH_EXCESS + currentSim, featureCode);
            }
            break;
        case 1:
            SettingUtils.putIntSetting(mPreferences, NOT_ALERT_THIS_MONTH_EXCESS + currentSim, featureCode);
            break;
        case 2:
            SettingUtils.putIntSetting(mPreferences, NOT_ALERT_THIS_MONTH_EXCESS_NO_LIMIT + currentSim, featureCode);
            break;
        default:
            break;
        }
    }

    private static void autoNetTrafficAdjust() {
        int mCurrentSim = SimManager.getInstance().getDataSim();
        // The adjustment runs on the current data SIM and only when a SIM is ready. Otherwise
        // nothing is done.
        if (SimManager.getInstance().hasSimReady()) {
            TrafficAdjustUtils.adjustTraffic(mCurrentSim, mContext, false);
        }
    }

    private static final int MESSAGE_NET_TRAFFIC_SECURITY_TEST = 1;

    public static void showSecurityTestDialog() {
        Message msg = mHandler.obtainMessage(MESSAGE_NET_TRAFFIC_SECURITY_TEST);
        // Posted with a 100 ms delay through mHandler rather than shown directly. Use the Context
        // overload to show the dialog at once on the calling thread.
        mHandler.sendMessageDelayed(msg, 100);
    }

    /**
     * please call in caller thread
     */
    public static void showSecurityTestDialog(Context context) {
        SecurityTestHintDialog testDialog = new SecurityTestHintDialog(context);
        testDialog.show();
    }

    public static String getSimNameStr(Context context, String simName){
        // Settings.System.getString returns null when no value exists for that name, so callers
        // must handle null.
        String SimNameStr = Settings.System.getString(context.getContentResolver(),
                simName);
        return SimNameStr;
    }
    private static final String INSTALL_TIME = "install_time";
    public static long getInstallTime(){
        SharedPreferences mPreferences = SettingUtils.getSharedPreferences(PREF_FILE_NAME);
        // -1 means no install time has been recorded yet.
        long time = mPreferences.getLong(INSTALL_TIME, -1);

        // On the first call the current time is stored, but only if the clock reads later than 1
        // February 2015, so a device with an unset clock records nothing. This call still returns
        // -1 either way; the stored value is only seen on the next call. The date fields are
        // replaced but the time of day is kept.
        if(time == -1){
            Calendar c = Calendar.getInstance();
            long curTime = c.getTimeInMillis();
            c.set(Calendar.YEAR, 2015);
            c.set(Calendar.MONTH, Calendar.FEBRUARY);
            c.set(Calendar.DAY_OF_MONTH, 1);
            long minTime = c.getTimeInMillis();
             // if curTime > 2015.2.1, setInstallTime
            if(curTime > minTime){
                setInstallTime(curTime);
            }
        }else{
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, 2014);
            c.set(Calendar.MONTH, Calendar.AUGUST);
            c.set(Calendar.DAY_OF_MONTH, 5);
            long minTime = c.getTimeInMillis();
            // A stored time earlier than 5 August 2014 is treated as invalid. It is reset to -1
            // and -1 is returned, so the next call records the time again.
            if(time < minTime){
                time = -1;
                setInstallTime(time);
            }
        }
        return time;
    }

    private static void setInstallTime(long time){
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, 2014);
        c.set(Calendar.MONTH, Calendar.AUGUST);
        c.set(Calendar.DAY_OF_MONTH, 5);
        long minTime = c.getTimeInMillis();
        // Only -1 (the reset marker) or a time after 5 August 2014 is ever written. commit()
        // writes synchronously, so a getInstallTime call right after this sees the new value.
        if(time == -1 || time > minTime){
            SharedPreferences mPreferences = SettingUtils.getSharedPreferences(PREF_FILE_NAME);
            SharedPreferences.Editor edit = mPreferences.edit();
            edit.putLong(INSTALL_TIME, time);
            edit.commit();
        }
    }

    public boolean isOffPeekDataExceeded(int subscription) {
        boolean result = false;
        String time = NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault()).getOffPeekDataExceededTime(subscription);
        Log.i("NetTrafficUtils", "isOffPeekDataExceeded_____subscription=" + subscription+ "___time="+time+"___ProcessType="+HeartyServiceApp.getProcessType());
        // The stored exceeded time is a System.currentTimeMillis() value kept as a string. An
        // empty or absent value means off-peak data has not been marked exceeded.
        if (!TextUtils.isEmpty(time)) {
            Calendar dateStart = TimeUtils.getCalendarOfCurrentMonth();
            int accountDay = NetTrafficSettings.getCorrectionConfigClosingDay(subscription);
            // -1 means no closing day is configured, so the billing cycle is taken to start on the
            // 1st.
            if (-1 == accountDay) {
                accountDay = 1;
            }
            dateStart.set(Calendar.DAY_OF_MONTH, accountDay);
            dateStart.set(Calendar.HOUR, 0);
            dateStart.set(Calendar.MINUTE, 0);
            dateStart.set(Calendar.SECOND, 0);
            Date today = TimeUtils.getDay();
            Calendar dateEnd = TimeUtils.getCalendarOfCurrentMonth();
            // If today falls before this month's closing day, the current cycle began in the
            // previous month. For example, with closing day 20 and today the 10th, the cycle start
            // is the 20th of last month. DAY_OF_MONTH is set again after the month shift.
            if (today.before(dateStart.getTime())) {
                dateStart.add(Calendar.MONTH, -1);
                dateStart.set(Calendar.DAY_OF_MONTH, accountDay);
            }
            // The exceeded mark only counts if it lies inside the current cycle. A mark from an
            // earlier cycle reads as not exceeded, so off-peak tracking restarts each cycle
            // without anyone clearing the stored time.
            if ((dateStart.getTimeInMillis() < Long.valueOf(time)) && (Long.valueOf(time) < dateEnd.getTimeInMillis())) {
                result = true;
            }
        }
        return result;

    }

    public void updateOffPeekDataUse() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "updateOffPeekDataUse");
                final SimManager simManager = SimManager.getInstance();
                // -1 is the subscription used on single-SIM devices. It also becomes the suffix of
                // any per-SIM keys built from it.
                int subscription = -1;
                if(simManager.isMultiSim()){
                    subscription = simManager.getDataSim();
                }
                // The exceeded time is written only while no mark exists in the current cycle, so
                // the first crossing is recorded and later runs in the same cycle do nothing.
                if (!isOffPeekDataExceeded(subscription)) {
                    Log.i(TAG, "updateOffPeekDataUse_____OffPeekData is not Exceeded");
                    // if Off Peek Data is not Exceeded, update it.
                    int limit = NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault())
                            .getOffPeekDataThreshold(subscription);
                    double offPeek = getTrafficMonthOffPeekHoursUsed(subscription);
                    Log.i(TAG, "updateOffPeekDataUse limit="+limit+"___offPeek="+offPeek);
                    if (offPeek > limit) {
                        // if Off Peek Data is Exceeded, save Exceeded Time and
                        // notify user
                        NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault())
                                .setOffPeekDataExceededTime(subscription,String.valueOf(System.currentTimeMillis()));
                        String title = HeartyServiceApp.getDefault().getResources()
                                .getString(R.string.net_traffic_no_off_peek_data);
                        String message = HeartyServiceApp.getDefault().getResources()
                                .getString(R.string.net_traffic_use_regular_data);
                        HSNotificationManager.getInstance().sendNotification(
                                17, title, message);
                    }
                }
            }
        }).start();
    }

    /**
     * update Off Peek Data Used of the given subscription
     */
    public void updateOffPeekDataUse(final int subscription) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!isOffPeekDataExceeded(subscription)) {
                    // if Off Peek Data is not Exceeded, update it.
                    int limit = NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault())
                            .getOffPeekDataThreshold(subscription);
                    double offPeek = getTrafficMonthOffPeekHoursUsed(subscription);
                    if (offPeek > limit) {
                        // if Off Peek Data is Exceeded, save Exceeded Time
                        NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault())
                                .setOffPeekDataExceededTime(subscription,String.valueOf(System.currentTimeMillis()));
                    }
                }
            }
        }).start();
    }

    /**
     * Update Regular Traffic which are Used.
     */
    public void updateRegularDataUse() {
        Log.i(TAG, "updateRegularDataUse");
        // The three totals are computed and stored on a new thread, so the method returns before
        // the values are saved.
        new Thread(new Runnable() {

            @Override
            public void run() {
                final SimManager simManager = SimManager.getInstance();
                int subscription = -1;
                if(simManager.isMultiSim()){
                    subscription = simManager.getDataSim();
                }
                // Day of the month at the moment the background thread runs, passed as the day for
                // the daily regular total.
                int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault()).setRegularMonthDataUse(subscription,
                        String.valueOf(getTrafficMonthRegularHoursUsed(subscription)));
                NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault()).setRegularDayDataUse(subscription,
                        String.valueOf(getTrafficDayRegularHoursUsed(subscription, day)));
                NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault()).setRegularWeekDataUse(subscription,
                        String.valueOf(getTrafficWeekRegularHoursUsed(subscription)));
            }
        }).start();
    }


    /**
     * update Month Data,Day Data,week Data
     */
    public void updateRegularDataUse(final int subscription) {
        Log.i(TAG, "updateRegularDataUse(final int subscription)");
        new Thread(new Runnable() {
            @Override
            public void run() {
                int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault()).setRegularMonthDataUse(subscription,
                        String.valueOf(getTrafficMonthRegularHoursUsed(subscription)));
                NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault()).setRegularDayDataUse(subscription,
                        String.valueOf(getTrafficDayRegularHoursUsed(subscription, day)));
                NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault()).setRegularWeekDataUse(subscription,
                        String.valueOf(getTrafficWeekRegularHoursUsed(subscription)));
            }
        }).start();
    }

    private boolean needToUpdateNetworkState(int mCurrentSim) {
        boolean needUpdate = true;
        // Package type 2 always needs an update. Types 0 and 1 need one only when their threshold
        // is above 0, and any other type leaves the threshold at 0, so it returns false.
        int packageType = netSettingDatas.getPackageType(mCurrentSim);
        double thresold = 0;
        switch (packageType) {
            case 0:
                int type = netSettingDatas.getPackageCardType(mCurrentSim);
                thresold = netSettingDatas.getDailyTrafficNet(mCurrentSim, type);
                break;
            case 1:
                thresold = netSettingDatas.getMonthThreshold(mCurrentSim);
                break;
            case 2:
                return needUpdate;
            default:
                break;
        }
        if (thresold > 0) {
            needUpdate = true;
        } else {
            needUpdate = false;
        }
        return needUpdate;
    }

    /**
     * Writes the same month value for modes 1, 2 and 3 of the subscription.
     */
    public static void setNotAlertThisMonth(int subscription, int month){
        setNotAlertThisMonth(subscription, month, 1);
        setNotAlertThisMonth(subscription, month, 2);
        setNotAlertThisMonth(subscription, month, 3);
    }

    public static void setNotAlertThisMonth(int subscription, int month, int mode){
        SharedPreferences mPreferences = SettingUtils.getSharedPreferences(PREF_FILE_NAME);
        SharedPreferences.Editor edit = mPreferences.edit();
        // The subscription and the mode are appended as text: subscription 1 with mode 2 gives the
        // key "not_alert_this_month12".
        edit.putInt(NOT_ALERT_THIS_MONTH + subscription + mode, month);
        edit.commit();
    }

    public static void setNoLimitNotAlertThisMonth(int subscription, int month, int type){
        SharedPreferences mPreferences = SettingUtils.getSharedPreferences(PREF_FILE_NAME);
        SharedPreferences.Editor edit = mPreferences.edit();
        // Key is the prefix plus the subscription plus the type, as text. For example,
        // subscription 0 with type 1 gives "nolimit_not_alert_this_month01".
        edit.putInt(NOLIMIT_NOT_ALERT_THIS_MONTH + subscription + type, month);
        edit.commit();
    }

    public static boolean getNetDeniedNotRemind(String packageName, int type){
        SharedPreferences mPreferences = SettingUtils.getSharedPreferences(PREF_FILE_NAME);
        // Key is the package name with the type appended as text, e.g. "pkg" with type 1 gives
        // "pkg1". It defaults to false when the key has never been written.
        String key = packageName+type;
        boolean result = mPreferences.getBoolean(key, false);
        Log.i(TAG, "getNetDeniedNotRemind____packageName=" + packageName + "___type="
                + type + "___result="+result);
        return result;
    }
}
