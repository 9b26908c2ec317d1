/*
 * Each start command reads total and available memory, broadcasts the used share to this package
 * only, and then ends that start. START_NOT_STICKY means the service is not restarted after being
 * killed.
 */
package com.talletia.heartyservice.appwidget;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talletia.heartyservice.common.contant.HeartyServiceIntent;
import com.talletia.heartyservice.common.utils.SysInfo;

/**
 * Works out the used-memory percentage and hands it to the widget receivers
 * (UPDATE_WIDGET_MEM_PERCENT with "widget_percent"), then stops.
 */
public class WidgetMemUpdateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        long total = SysInfo.getTotalMemory();
        long avail = SysInfo.getAvailMemory();
        // A zero total skips the broadcast, so the division below never divides by zero.
        if (total > 0) {
            Intent percent = new Intent(HeartyServiceIntent.UPDATE_WIDGET_MEM_PERCENT);
            percent.setPackage(getPackageName());
            // The arithmetic runs in long before the cast, and integer division truncates. For
            // example, total 4000 and avail 1000 give 3000 * 100 / 4000 = 75.
            percent.putExtra("widget_percent", (int) ((total - avail) * 100L / total));
            sendBroadcast(percent);
        }
        // stopSelf(startId) stops the service only if no later start has arrived since.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
