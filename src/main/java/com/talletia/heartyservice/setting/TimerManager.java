/*
 * Process-wide alarm scheduler reached through getInstance and built on the system AlarmManager.
 * Every scheduling call cancels the given PendingIntent first, so calling again with a matching
 * intent replaces the earlier alarm instead of adding a second one.
 */
package com.talletia.heartyservice.setting;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps AlarmManager for scheduling PendingIntents.
 */
public class TimerManager {
    private AlarmManager mAlarmManager;
    private Context mContext;
    private static Map<String, PendingIntent> mMap = new HashMap<String, PendingIntent>();
    
    private TimerManager() {
        mContext = HeartyServiceApp.getDefault();
        mAlarmManager = (AlarmManager) mContext
                .getSystemService(mContext.ALARM_SERVICE);
    }

    public static TimerManager getInstance() {
        // The holder class is loaded on the first call, so the instance is created lazily and only
        // once, and class initialization makes this thread-safe.
        return SingletonHolder.S_INSTANCE;
    }

    public void setRepeating(int type, long triggerAtTime, long interval,
            PendingIntent pintent) {
        mAlarmManager.cancel(pintent);
        mAlarmManager.setRepeating(type, triggerAtTime, interval, pintent);
    }

    /**
     * Elapsed-realtime alarms are set as exact alarms that also fire while idle.
     */
    public void startTimer(PendingIntent pendingIntent, long timeMills, int type){
        mAlarmManager.cancel(pendingIntent);
        // Wall-clock types are offset from currentTimeMillis and use a plain set, while elapsed
        // types are offset from elapsedRealtime. For example, RTC with timeMills 60000 fires about
        // one minute from now.
        if(type != AlarmManager.ELAPSED_REALTIME && type != AlarmManager.ELAPSED_REALTIME_WAKEUP) {
            mAlarmManager.set(type , System.currentTimeMillis() + timeMills, pendingIntent);
        }else{
            mAlarmManager.setExactAndAllowWhileIdle(type, SystemClock.elapsedRealtime() + timeMills, pendingIntent);
        }
    }

    public void cancelTimer(PendingIntent pendingIntent){
        mAlarmManager.cancel(pendingIntent);
    }
    
    private static class SingletonHolder {
        private static final TimerManager S_INSTANCE = new TimerManager();
    }
}
