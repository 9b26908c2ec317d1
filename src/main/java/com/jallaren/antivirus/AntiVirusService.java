/*
 * Runs the antivirus engine's background upkeep inside a host service, which forwards its
 * lifecycle calls here. start() initializes the scan engine on a worker thread, registers a
 * clock-change receiver and arms a wake-up alarm that re-delivers the start intent with command
 * 28. Each command 28 posts the due-time check to the handler and re-arms the alarm a day ahead.
 * The check compares the current time with the last and next check times kept in shared
 * preferences and, when due, dispatches command 16. The host must call release() to unregister the
 * receiver.
 */
package com.jallaren.antivirus;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.jallaren.NqLog;
import com.jallaren.antivirus.appprotocol.AppCommandHandler;
import com.jallaren.antivirus.scan.ScanController;
import com.jallaren.antivirus.scan.VirusActions;
import com.jallaren.antivirus.util.SPFJallaRenRW;
import com.jallaren.security.NQSPFManager;
import com.jallaren.security.adapter.AntiVirusAdapter;
import com.jallaren.security.adapter.AntivirusServiceInterface;

import java.util.Calendar;
import java.util.TimerTask;

/**
 * Service logic in a plain class. start() starts the engine and the daily-check alarm, and
 * onStartCommand handles the "command" extra.
 */
public class AntiVirusService
{
    private Context context;

    private Intent startIntent;

    /**
     * Bound to the Looper of the thread that constructs this object, so dailyCheckTask runs on
     * that thread.
     */
    private Handler handler = new Handler();

    private TimeChangeReceiver timeChangeReceiver;

    private AntivirusServiceInterface serviceInterface;

    /**
     * Posted to handler as a plain Runnable. A due run stores last as now and next as now plus 12
     * hours, so the alarm a day later normally finds the check due again.
     */
    private TimerTask dailyCheckTask = new TimerTask() {
        @Override
        public void run()
        {
            // If an adapter exists but cannot reach the server, the check returns without touching
            // the stored times, so it stays due for the next alarm. A null adapter does not block
            // it.
            if (AntiVirusAdapter.getAntiVirusAdapter() != null
                    && !AntiVirusAdapter.getAntiVirusAdapter().canConnectToServer()) {
                return;
            }
            long current = Calendar.getInstance().getTimeInMillis();
            long next = SPFJallaRenRW.getLong(context,
                    NQSPFManager.EnumJallaRenAV.next_dialycheck_time);
            long last = SPFJallaRenRW.getLong(context,
                    NQSPFManager.EnumJallaRenAV.last_dialycheck_time);
            NqLog.d("AVService", "CurrentTime " + current);
            NqLog.d("AVService", "StartPeriodicalConnectNextTime "
                    + next);
            NqLog.d("AVService", "StartPeriodicalConnectLastTime "
                    + last);
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.HOUR_OF_DAY, 12);
            // Run when the next check is due or the clock was set back
            if (current >= next || current < last) {
                // Example: last is 10:00 and next is 22:00. If the clock is set back to 09:00,
                // current < last starts a run, and both times are restamped from the new clock.
                SPFJallaRenRW.putLong(context,
                        NQSPFManager.EnumJallaRenAV.last_dialycheck_time, Calendar
                        .getInstance().getTimeInMillis());
                SPFJallaRenRW.putLong(context,
                        NQSPFManager.EnumJallaRenAV.next_dialycheck_time, cal.getTimeInMillis());
                startCommand(context, 16, true, true);
            }
        }
    };

    public AntiVirusService(Context context, Intent startIntent,
            AntivirusServiceInterface serviceInterface)
    {
        this.context = context;
        this.serviceInterface = serviceInterface;
        this.startIntent = startIntent;
    }

    public void release()
    {
        if (timeChangeReceiver != null) {
            context.unregisterReceiver(timeChangeReceiver);
            timeChangeReceiver = null;
        }
    }

    /**
     * Writes command 28 into the shared startIntent. The PendingIntent uses request code 0, so
     * cancel followed by set leaves a single pending alarm for this intent. With no start intent,
     * nothing is scheduled.
     */
    private void scheduleAlarm(long nextDateTime)
    {
        if (startIntent != null) {
            startIntent.putExtra("command", 28);
            PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                    startIntent, 0);
            AlarmManager alarm = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            alarm.cancel(pendingIntent);
            alarm.set(AlarmManager.RTC_WAKEUP, nextDateTime, pendingIntent);
        }
    }

    /**
     * Builds a fresh intent with the extras AppCommandHandler reads and handles it on the calling
     * thread. clientScene is always 0.
     */
    private void startCommand(Context context, int commandId,
            boolean isBackground, boolean cleanValue)
    {
        Intent intent = new Intent();
        intent.putExtra("commandid", commandId);
        intent.putExtra("isBackground", isBackground);
        intent.putExtra("clientScene", 0);
        intent.putExtra("cleanvalue", cleanValue);
        AppCommandHandler commandHandler = new AppCommandHandler(context);
        commandHandler.handleIntent(intent);
    }

    /**
     * A missing command extra defaults to 1, which matches no case. A null intent, as a sticky
     * restart may deliver, is also ignored.
     */
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null) {
            int command = intent.getIntExtra("command", 1);
            switch (command) {
            case 25: {
                final String fileName = intent.getStringExtra("packageName");
                // The listener is notified from this worker thread, and only when reportVirusFile
                // returns true.
                Thread thread = new Thread() {
                    @Override
                    public void run()
                    {
                        if (VirusActions
                                .reportVirusFile(context, fileName)) {
                            if (serviceInterface != null) {
                                serviceInterface.onFindVirus();
                            }
                        }
                    }
                };
                thread.start();
                break;
            }
            case 26: {
                final String uri = intent.getStringExtra("packageName");
                Thread thread = new Thread() {
                    @Override
                    public void run()
                    {
                        if (VirusActions
                                .reportVirusFile(context, uri)) {
                            if (serviceInterface != null) {
                                serviceInterface.onFindVirus();
                            }
                        }
                    }
                };
                thread.start();
                break;
            }
            case 27:
                String fileName = intent
                        .getStringExtra("packageName");
                // Unlike the report commands, this deletion runs on the calling thread.
                VirusActions.deleteFileInFilesDir(context, fileName);
                break;
            case 28: {
                // Daily check alarm fired: run the check and schedule the next one
                handler.post(dailyCheckTask);
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DAY_OF_YEAR, 1);
                // Re-arming here keeps the alarm chain alive even when the posted check finds
                // nothing due.
                scheduleAlarm(cal.getTimeInMillis());
                break;
            }
            default:
                break;
            }
        }
        return Service.START_STICKY;
    }

    public void start()
    {
        Thread thread = new Thread() {
            @Override
            public void run()
            {
                NqLog.d("initEngine begin");
                ScanController.ScanEngine.getInstance(context).initEngine();
            }
        };
        thread.start();
        registerTimeReceiver();
        // If the read fails, next stays 0 and the start is treated as the first one.
        long next = 0;
        try {
            next = SPFJallaRenRW.getLong(context,
                    NQSPFManager.EnumJallaRenAV.next_dialycheck_time,
                    0L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On the first start, the check is made due one minute out and that time is stored, so the
        // first alarm finds current >= next.
        if (next == 0) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MINUTE, 1);
            SPFJallaRenRW.putLong(context,
                    NQSPFManager.EnumJallaRenAV.next_dialycheck_time, cal.getTimeInMillis());
            scheduleAlarm(cal.getTimeInMillis());
        } else {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_YEAR, 1);
            scheduleAlarm(cal.getTimeInMillis());
        }
    }

    /**
     * The guard stops repeated start() calls from registering a second receiver. release() clears
     * the field so that a later start can register again.
     */
    private void registerTimeReceiver()
    {
        if (timeChangeReceiver != null) {
            return;
        }
        timeChangeReceiver = new TimeChangeReceiver();
        IntentFilter filter = new IntentFilter("android.intent.action.TIME_SET");
        context.registerReceiver(timeChangeReceiver, filter);
    }

    /**
     * After a manual clock change, the pending alarm's wall-clock time may be far off. It is
     * replaced by one five minutes out, and the check then compares against the stored times.
     */
    private class TimeChangeReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            NqLog.d("TimeChangedObserver", "onReceive");
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MINUTE, 5);
            scheduleAlarm(cal.getTimeInMillis());
        }
    }
}
