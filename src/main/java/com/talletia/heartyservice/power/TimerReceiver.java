/*
 * Keeps the night do-not-disturb window in step with the clock when its switch is on. It reads the
 * window's start and end times from the "powermanager" preferences and compares them with the
 * current time. It then broadcasts the start or end action at once, so the current state is
 * applied. Finally it schedules daily wake-up alarms for the next start and end.
 */
package com.talletia.heartyservice.power;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;

public class TimerReceiver extends BroadcastReceiver
{
  private Context mContext = null;
  private String tag = "Timer Receiver";
  private SharedPreferences sp;
  private SharedPreferences.Editor editor;
  /**
   * 86,400,000 ms. It serves both as the one-day shift for alarm times and as the repeat interval
   * of both alarms.
   */
  private final static long	ONEDAY_MILLIS = 1000 * 60 * 60 *24;


  
  /**
   * Receives the Context used later for broadcasts and alarms, and opens the preferences that
   * onReceive and resetDoNotDisturbTimer read.
   */
  public TimerReceiver(Context context)
  {
    mContext = context;
    sp = context.getSharedPreferences("powermanager", Context.MODE_PRIVATE);
    editor = sp.edit();
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    Log.w(tag, "TimerReceiver onReceive Enter!");
    String action = intent.getAction();
    Log.w(tag, "Action = " + action);
    // Whatever action arrives, the timers are rebuilt only while the switch is on. With it off,
    // nothing is broadcast or rescheduled.
    boolean DoNotDisturbSwitch = sp.getBoolean("do_not_disturb_switch", SwitchTools.DEF_DoNotDisturbSwitch);

    if (DoNotDisturbSwitch) {
      resetDoNotDisturbTimer();
    }
  }
  private void resetDoNotDisturbTimer()
  {
    Log.w("SmartUtils", "resetTimer Enter");
    int fHour = sp.getInt("at_night_do_not_disturb_from_hour", 23);
    int fMinute = sp.getInt("at_night_do_not_disturb_from_minute", 0);
    int tHour = sp.getInt("at_night_do_not_disturb_to_hour", 7);
    int tMinute = sp.getInt("at_night_do_not_disturb_to_minute", 0);
    Calendar cn = Calendar.getInstance();
    Calendar cf = Calendar.getInstance();
    Calendar ct = Calendar.getInstance();
    Log.e(tag, "test before set: ntime = " + cn.getTimeInMillis() + ";" + " ftime = " + cf.getTimeInMillis() + "; ttime = " + ct.getTimeInMillis());
    // All three calendars start at the current instant, so cf and ct land on today's date at the
    // stored hour and minute, with seconds cleared.
    cf.set(Calendar.HOUR_OF_DAY, fHour);
    cf.set(Calendar.MINUTE, fMinute);
    ct.set(Calendar.HOUR_OF_DAY, tHour);
    ct.set(Calendar.MINUTE, tMinute);
    cf.set(Calendar.SECOND, 0);
    ct.set(Calendar.SECOND, 0);
    Log.e(tag, "test after set: ntime = " + cn.getTimeInMillis() + ";" + " ftime = " + cf.getTimeInMillis() + "; ttime = " + ct.getTimeInMillis());
    Log.e(tag, "test fhour = " + cf.get(Calendar.HOUR_OF_DAY) + "; fminute = " + cf.get(Calendar.MINUTE));
    Log.e(tag, "test thour = " + ct.get(Calendar.HOUR_OF_DAY) + "; tminute = " + ct.get(Calendar.MINUTE));
    Log.e(tag, "test nhour = " + cn.get(Calendar.HOUR_OF_DAY) + "; nminute = " + cn.get(Calendar.MINUTE));
    long ntime = cn.getTimeInMillis();
    long ftime = cf.getTimeInMillis();
    long ttime = ct.getTimeInMillis();
    // Keeps today's end time unchanged, because the overnight branch shifts amttime before it
    // compares.
    long orgttime = ttime;
    long amftime = cf.getTimeInMillis();
    long amttime = ct.getTimeInMillis();
    
    Intent fIntent = new Intent("com.talletia.powermanager.atnightdonotdisturb.from");
    // The two PendingIntents share request code 0 but have different actions, so they stay
    // separate. Reusing each one means a later setRepeating replaces that alarm rather than adding
    // another.
    PendingIntent pfIntent = PendingIntent.getBroadcast(mContext, 0, fIntent, 0);
    Intent tIntent = new Intent("com.talletia.powermanager.atnightdonotdisturb.to");
    PendingIntent ptIntent = PendingIntent.getBroadcast(mContext, 0, tIntent, 0);

    Log.e(tag, "ftime = " + ftime + "; ttime = " + ttime + "; ntime = " + ntime);
    // This is a same-day window, for example 07:00 to 23:00. At 12:00 "from" is sent and the next
    // start moves to tomorrow while the end stays today. At 05:00 "to" is sent and both stay
    // today. At 23:30 "to" is sent and both move to tomorrow.
    if (ftime <= ttime) {
      Log.e(tag, "Enter 7:00 --- 23:00 mode");
      if ((ntime >= ftime) && (ntime <= ttime)) {
        Log.i(tag, "f<n<t");
        
        mContext.sendBroadcast(fIntent);
        amftime += ONEDAY_MILLIS;
      } else {
        mContext.sendBroadcast(tIntent);
        if (ntime < ftime) { 
          Log.i(tag, "n<f");
        } else if (ntime > ttime) {
          Log.i(tag, "n>t");
          amftime += ONEDAY_MILLIS;
          amttime += ONEDAY_MILLIS;
        }
      } 
    } else {
      // This window crosses midnight, for example 23:00 to 07:00. At 23:30 "from" is sent and both
      // alarms go to tomorrow. At 06:00 "from" is sent, the end returns to today 07:00 and the
      // start is today 23:00. At 12:00 "to" is sent, with the start today and the end tomorrow.
      Log.e(tag, "Enter 23:00 --- 7:00 mode");
      amttime += ONEDAY_MILLIS;
      if (ntime >= ftime) {
        Log.i(tag, "f<n<t++++1");
        mContext.sendBroadcast(fIntent);
        amftime += ONEDAY_MILLIS;
      } else if (ntime <= orgttime) {
        Log.i(tag, "n<t"); 
        amttime -= ONEDAY_MILLIS;
        mContext.sendBroadcast(fIntent);
      } else {
        Log.i(tag, "t<n<f");
        mContext.sendBroadcast(tIntent);
      }
    } 
    
    AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
    am.setRepeating(AlarmManager.RTC_WAKEUP, amftime, ONEDAY_MILLIS, pfIntent);
    am.setRepeating(AlarmManager.RTC_WAKEUP, amttime, ONEDAY_MILLIS, ptIntent);
  }
}
