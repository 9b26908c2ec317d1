/*
 * Reacts to screen and package broadcasts by scheduling, cancelling or replacing delayed work
 * through TimerManager and posting storage or junk reminders through Notifier. Screen-off
 * schedules the lock-screen clean service and, every few hours, a background junk scan. Screen-on
 * cancels the pending clean and may post one reminder. Any other action is treated as a package
 * event carrying a package: URI. The schedule ↔ cancel pairing relies on both branches building
 * equal PendingIntents (same action, request code 0), since PendingIntent matching ignores extras.
 */
package com.talletia.heartyservice.setting;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.indicator.Notifier;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;
import com.talletia.heartyservice.speedup.ui.LockScreenDialog;

import com.talletia.heartyservice.privacy.PrivacyModel;
import com.talletia.heartyservice.privacy.PrivacyFacade;
public class LockScreenCleanReceiver extends BroadcastReceiver{
    private static final String TAG = "LockScreenCleanReceiver";
    private static final long ONE_DAY_MILLISECOND = 24 * 3600 * 1000;
    private static final long ONE_HOUR_MILLISECOND = 3600 * 1000;

    private final long LAST_SEND_NOTIFICATION_DAYS = 1;
    /**
     * Bytes per megabyte, used to turn SDUtils byte counts into MB before the free-space ratio is
     * taken.
     */
    private final long ONE_BYTE_PER_MBYTE = 1024 * 1024;

    private final long BACKGROUND_SCAN_INTERAL = 3; // 3 hours
    
    @Override
    public void onReceive(Context context, Intent intent) {
        PendingIntent mPendingIntent;
        // The setting counts ten-minute steps; the default 1 gives 1 × 10 × 60 × 1000 = 600000 ms,
        // so the clean or scan runs ten minutes after the screen goes off.
        int delay = SettingUtils.getIntSetting(context, "lock_screen_clean_delay", 1);
        final long delayMillis = delay * 10 * 60 * 1000;
        
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()))
        {
            Intent startSpeedupService = new Intent("com.talletia.heartyservice.intent.action.startService.CLEAN_APP");
            // Matches the PendingIntent scheduled on screen-off despite lacking its intent_type
            // extra, so cancelTimer below stops a clean that has not fired yet.
            mPendingIntent = PendingIntent.getService(context, 0,
            		startSpeedupService, 0);
            if (SpeedupSettingUtils.isSDCardNotificationOn(context)
                    && SpeedupSettingUtils.getLastSDCardNotificationTime(context) >= LAST_SEND_NOTIFICATION_DAYS) {
                double iExternalSDTotal = SDUtils.getSDSize(SDUtils.getExternalSD()) / (double) ONE_BYTE_PER_MBYTE;
                double iExternalSDAvail = SDUtils.getAvailableSDSize(SDUtils.getExternalSD()) / (double) ONE_BYTE_PER_MBYTE;
                
                double iInternalSDTotal = SDUtils.getSDSize(SDUtils.getInternalSD()) / (double) ONE_BYTE_PER_MBYTE;
                double iInternalSDAvail  = SDUtils.getAvailableSDSize(SDUtils.getInternalSD()) / (double) ONE_BYTE_PER_MBYTE;
                
                // Only the external figures are clamped, so a missing external card adds 0 instead
                // of a negative size.
                iExternalSDTotal = (iExternalSDTotal > 0) ? iExternalSDTotal : 0;
                double total = iInternalSDTotal + iExternalSDTotal;
                iExternalSDAvail = (iExternalSDAvail > 0) ? iExternalSDAvail : 0;
                double avail = iInternalSDAvail + iExternalSDAvail;
                // When total is 0 this yields NaN or Infinity, but the total > 0 test on the next
                // line rejects that case. Example: 1000 MB free of 16000 MB gives 0.0625, which is
                // at most 0.1, so the low-storage notification is sent.
                double remain_percent = avail /total;
                if (total > 0 && avail >= 0&& remain_percent <= 0.1) {
                    SettingUtils.putLongSetting(context,
                            "last_sd_insufficient_notification_time", System
                                    .currentTimeMillis());

                    PendingIntent mIntent = PendingIntent.getActivity(context, 0, new Intent(
            				                "com.talletia.heartyservice.intent.action.startActivity.SPEED_UP"), 0);
                    Notification mNotification = Notifier.buildNotification(mIntent, 
                    		context .getString(R.string.sd_card_storage_lower_notification_title), 
                    		context.getString(R.string.advanced_scan_notification_context),
                            R.drawable.data_clear, 0);
                    // Shares id 0x10001 with the junk reminder, so only one of the two is ever
                    // shown; the return below also skips the junk check once storage is low.
                    Notifier.sendNotification(mNotification, 0x10001);
                    TimerManager.getInstance().cancelTimer(mPendingIntent);
                    return;
                }
            }
           
            Log.e("speeduptest", "isSpeedupNotificationOn is " + SpeedupSettingUtils.isSpeedupNotificationOn(context));
            Log.e("speeduptest", "getLastJunkSpeedUpTime is " + SpeedupSettingUtils.getLastJunkSpeedUpTime(context));
            Log.e("speeduptest", "getSpeedupNotificationInterval is " + SpeedupSettingUtils.getSpeedupNotificationInterval(context));
            Log.e("speeduptest", "getTotalSizeOfJunkScan is " + SpeedupSettingUtils.getTotalSizeOfJunkScan(context));
            // All four must hold: the reminder is enabled, the last speed-up is at least the
            // configured interval ago, the last such reminder is at least
            // LAST_SEND_NOTIFICATION_DAYS ago, and the scanned junk reaches the configured size.
            if(SpeedupSettingUtils.isSpeedupNotificationOn(context)
            		&& SpeedupSettingUtils.getLastJunkSpeedUpTime(context) >= 
            		           SpeedupSettingUtils.getSpeedupNotificationInterval(context)
            		&& SpeedupSettingUtils.getLastSpeedupNotificationTime(context) >= LAST_SEND_NOTIFICATION_DAYS
            		&& SpeedupSettingUtils.getTotalSizeOfJunkScan(context) >= SpeedupSettingUtils.getNotificationSize(context)){
            	
                SettingUtils.putLongSetting(context, "lastAdvanceScanNotifyTime", System.currentTimeMillis());
                
            	PendingIntent mIntent = PendingIntent.getActivity(context, 0, new Intent(
                		    "com.talletia.heartyservice.intent.action.startActivity.SPEED_UP"), 0);
            	Notification mNotification = Notifier.buildNotification(mIntent, 
            			context.getString(R.string.advanced_scan_notification_title,SpeedupSettingUtils.getLastJunkSpeedUpTime(context)),
            			context.getString(R.string.advanced_scan_notification_context),
            			R.drawable.data_clear, 0);
            	Notifier.sendNotification(mNotification, 0x10001);
            }
            
            // Reached whether or not a reminder was posted, so turning the screen on always
            // cancels the delayed clean scheduled at screen-off.
            TimerManager.getInstance().cancelTimer(mPendingIntent);
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            final boolean isOptionEnabled = HeartyServiceApp.isOptionEnabled("hs_lock_screen_clean");

            Log.e(TAG, "ACTION_SCREEN_OFF  start,isOptionEnabled="+isOptionEnabled+",delayMillis="+delayMillis);


            Intent startSpeedupService = new Intent("com.talletia.heartyservice.intent.action.startService.CLEAN_APP");
            // intent_type 1 marks a lock-screen clean; the package branch sends 2 with a package
            // name.
            startSpeedupService.putExtra("intent_type",1);
            mPendingIntent = PendingIntent.getService(context, 0, startSpeedupService, 0);

            Log.e("screenlocktest","screen off");
            
            if(isOptionEnabled){
            	Log.d("LockScreenCleanReceiver", "debug lock screen clean startTimer:"+System.currentTimeMillis());
            	TimerManager.getInstance().startTimer(mPendingIntent, delayMillis, 2);
            }
            
            if (PrivacyModel.getInstance().getDeviceWithFingerPrint()) {
                Log.d(TAG, "fingerpring device, need hide dialog");
                // On fingerprint devices an open app-lock verification dialog is dismissed when
                // the screen turns off.
                PrivacyFacade.hideAppLockVerify(null);
            }

            Log.e(TAG, "ACTION_SCREEN_OFF  end");
            
            boolean notification_on = SettingUtils.getBooleanSetting(context, context.getString(R.string.junk_clean_remind), 
            		false);
            // Whole hours since the last background scan, truncated by long division; with no
            // stored time the default 0 makes it very large, so the first screen-off schedules a
            // scan. Example: 4.5 hours ago gives 4, which passes the 3-hour check.
            long background_scan_interval = (System.currentTimeMillis() -
            		SettingUtils.getLongSetting(context,
                            "last_background_scan_time", 0))/ONE_HOUR_MILLISECOND;
            if (notification_on
                    && background_scan_interval >= BACKGROUND_SCAN_INTERAL){
            	Intent speedUpIntent = new Intent("com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE");
                PendingIntent pendingIntent = PendingIntent.getService(context, 0, speedUpIntent, 0);
                // The time is stored when the scan is scheduled, not when it runs, so further
                // screen-offs within three hours schedule nothing more.
                SettingUtils.putLongSetting(context, "last_background_scan_time", System.currentTimeMillis());
                TimerManager.getInstance().startTimer(pendingIntent, delayMillis, 2);
            }
        } else {
            Log.e(TAG, "ACTION_PACKAGE_REMOVED  start" + intent);
            // Package broadcasts carry a package: URI whose scheme-specific part is the package
            // name.
            String packageName = intent.getData().getSchemeSpecificPart();
            Log.i(TAG, "---------------PACKAGE_REMOVED:" + packageName);

            Intent startSpeedupService = new Intent("com.talletia.heartyservice.intent.action.startService.CLEAN_APP");
            // Also kept in a static field so LockScreenDialog can read the package name without
            // the intent.
            LockScreenDialog.uninstall_pkgName = packageName;
            startSpeedupService.putExtra("intent_pkgname",packageName );
            startSpeedupService.putExtra("intent_type",2);
            // Request code 2 keeps this separate from the screen-off clean, and
            // FLAG_UPDATE_CURRENT makes the stored extras carry the most recent package name.
            mPendingIntent = PendingIntent.getService(context, 2, startSpeedupService,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // During an app update Android sends PACKAGE_REMOVED and then PACKAGE_REPLACED, so
            // cancelling within the 10-second delay keeps an updated app from being handled as
            // uninstalled.
            if(Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()))
                TimerManager.getInstance().startTimer(mPendingIntent, 10000L,
                        2);
            else if(Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction()))
            	TimerManager.getInstance().cancelTimer(mPendingIntent);
        }

    }


}
