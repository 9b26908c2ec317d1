/*
 * Schedules background clean-up scans and low-storage prompts for the app. enableBackgroundScan
 * registers a receiver for power, screen and two app-specific actions, and seeds delayed checks on
 * a main-looper Handler. Each check reads the current battery state, the last-scan times kept in
 * the "clear_info" preferences and mScreenOffTime; it then either broadcasts a quick or deep scan
 * request or posts itself again. A separate runnable re-posts itself hourly and handles scans in
 * fixed night hours. Storage checks query free space on a disk executor and show a dialog or
 * notification back on the main thread; disableBackgroundScan undoes the registration and all
 * pending posts.
 */
package com.talletia.heartyservice.clear;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.indicator.HSNotificationManager;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.privacy.password.util.AppExecutors;

import java.util.Calendar;

@SuppressLint("HandlerLeak")
public class BackgroundScanUtils {

    private static final String TAG = "BackgroundScanUtils";
    private static final boolean DEBUG = false;
    /**
     * Milliseconds in one hour; it is the period of the night runnable and the unit of the
     * three-hour deep-scan gap.
     */
    private static final int ONE_HOUR_TIME = 1000 * 60 * 60;
    private static final int ONE_DAY_TIME = 1000 * 60 * 60 * 24;
    private static BackgroundScanUtils sInstance = null;
    /**
     * 82,800,000 ms fits in an int, so the subtractions with long elapsed times below cannot
     * overflow.
     */
    private static final int QUICK_SCAN_INTERVAL_TIME = 23 * 60 * 60 * 1000; //默认间隔时间23小时
    private static final int QUICK_SCAN_DELAY_TIME = 10 * 60 * 1000; //默认延时时间10分钟
    /**
     * Message codes for the two self-rescheduling checks; hasMessages on them keeps at most one
     * check of each kind queued.
     */
    private static final int MSG_CHECK_QUICK_SCAN = 0x2;

    private static final int MSG_CHECK_DEEP_SCAN = 0x1;
    private static final int DEEP_SCAN_INTERVAL_TIME = 23 * 60 * 60 * 1000; //默认间隔时间23小时
    private static final int DEEP_SCAN_DELAY_TIME = 10 * 60 * 1000; //默认延时时间10分钟
    /**
     * Wall-clock time the screen went off, or -1 while the screen is on; a check can only start a
     * scan while this is positive.
     */
    private long mScreenOffTime = -1;
    /**
     * Non-null exactly while scanning is enabled, which stops enableBackgroundScan from
     * registering twice.
     */
    private BroadcastReceiver mReceiver = null;
    /**
     * Runs on the main looper, so the receiver, this handler and the runnables all touch
     * mScreenOffTime on one thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent intent = null;
            Context context = HeartyServiceApp.getApplication();
            try {
                // A null receiver makes registerReceiver return the sticky battery broadcast
                // without registering anything.
                intent = context.registerReceiver(null, intentFilter);
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }

            // With no battery intent the message is dropped and not re-posted, so the chain stops
            // until power is reconnected or scanning is re-enabled.
            if (intent != null) {
                int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                Log.i(TAG, "chargePlug " + chargePlug);
                long curTime = System.currentTimeMillis();
                switch (msg.what) {
                    case MSG_CHECK_QUICK_SCAN: {
                        Log.i(TAG, "MSG_CHECK_QUICK_SCAN");
                        // Quick scans accept any charger type; when unplugged nothing is re-posted
                        // and the chain ends here.
                        if (chargePlug == BatteryManager.BATTERY_PLUGGED_AC
                                || chargePlug == BatteryManager.BATTERY_PLUGGED_USB
                                || chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                            long delayTime = QUICK_SCAN_DELAY_TIME;
                            SharedPreferences sp = SettingUtils.getSharedPreferences("clear_info");
                            // The default of minus the interval makes a missing record look old
                            // enough to pass. Math.abs keeps a timestamp in the future as a
                            // positive gap. Example: last scan 20 h ago gives 72,000,000, which is
                            // below the interval, so the next check comes min(3 h, 10 min) = 10
                            // min later.
                            long scanInterval = Math.abs(curTime - SettingUtils.getLongSetting(sp, "background_quick_scan_time", -QUICK_SCAN_INTERVAL_TIME));
                            Log.d(TAG, "scanInterval-->" + scanInterval);
                            Log.d(TAG, "QUICK_SCAN_INTERVAL_TIME-->" + QUICK_SCAN_INTERVAL_TIME);
                            Log.d(TAG, "mScreenOffTime-->" + mScreenOffTime);
                            if (scanInterval < QUICK_SCAN_INTERVAL_TIME) {
                                delayTime = Math.min(QUICK_SCAN_INTERVAL_TIME - scanInterval, delayTime);
                            } else if (mScreenOffTime > 0) {
                                long screenOffTime = Math.abs(curTime - mScreenOffTime);
                                Log.d(TAG, "screenOffTime-->" + screenOffTime);
                                // Example: screen off 4 minutes ago gives a 6-minute delay, so the
                                // scan can start at the next check once 10 minutes of screen-off
                                // have passed.
                                if (screenOffTime < QUICK_SCAN_DELAY_TIME) {
                                    delayTime = Math.min(QUICK_SCAN_DELAY_TIME - screenOffTime, delayTime);
                                } else {
                                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                                    Log.i(TAG, "level " + level);
                                    // A level of 15 or below falls through to the re-post, so the
                                    // check retries in 10 minutes.
                                    if (level > 15) {
                                        Log.i(TAG, "Background quick scan start");
                                        // Stored before broadcasting, so the next check measures
                                        // its 23-hour wait from this start.
                                        SettingUtils.putLongSetting(sp, "background_quick_scan_time", curTime);
                                        context.sendBroadcast(new Intent("com.talletia.heartyservice.intent.action.CLEAR_QUICK_SCAN"));
                                        // Leaves the switch without re-posting; after a scan
                                        // starts, the next check needs a power-connect event or a
                                        // new enable.
                                        break;
                                    }
                                }
                            }

                            if (!mHandler.hasMessages(MSG_CHECK_QUICK_SCAN)) {
                                Log.i(TAG, "sendEmptyMessageDelayed MSG_CHECK_QUICK_SCAN " + delayTime);
                                mHandler.sendEmptyMessageDelayed(MSG_CHECK_QUICK_SCAN, delayTime);
                            }
                        }
                        break;
                    }
                    case MSG_CHECK_DEEP_SCAN: {
                        Log.i(TAG, "MSG_CHECK_DEEP_SCAN,chargePlug=" + chargePlug);
                        // Unlike quick scans, deep scans do not accept USB charging.
                        if (chargePlug == BatteryManager.BATTERY_PLUGGED_AC || chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                            long delayTime = DEEP_SCAN_DELAY_TIME;
                            SharedPreferences sp = SettingUtils.getSharedPreferences("clear_info");
                            // Same defaulting and Math.abs handling as the quick-scan timestamp;
                            // the night runnable also writes this key.
                            long scanInterval = Math.abs(curTime - SettingUtils.getLongSetting(sp, "background_deep_scan_time", -DEEP_SCAN_INTERVAL_TIME));
                            if (scanInterval < DEEP_SCAN_INTERVAL_TIME) {
                                delayTime = Math.min(DEEP_SCAN_INTERVAL_TIME - scanInterval, delayTime);
                            } else if (mScreenOffTime > 0) {
                                long screenOffTime = Math.abs(curTime - mScreenOffTime);
                                if (screenOffTime < DEEP_SCAN_DELAY_TIME) {
                                    delayTime = Math.min(DEEP_SCAN_DELAY_TIME - screenOffTime, delayTime);
                                } else {
                                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                                    Log.i(TAG, "level " + level);
                                    // The deep scan needs more than 40 percent battery, a higher
                                    // bar than the quick scan's 15.
                                    if (level > 40) {
                                        Log.i(TAG, "Background deep scan start");
                                        SettingUtils.putLongSetting(sp, "background_deep_scan_time", curTime);
                                        // Each type is sent separately, and startDeepScan skips
                                        // any type whose own success time is recent.
                                        startDeepScan(0);
                                        startDeepScan(4);
                                        startDeepScan(6);
                                        break;
                                    }
                                }
                            }

                            if (!mHandler.hasMessages(MSG_CHECK_DEEP_SCAN)) {
                                Log.i(TAG, "sendEmptyMessageDelayed MSG_CHECK_DEEP_SCAN " + delayTime);
                                mHandler.sendEmptyMessageDelayed(MSG_CHECK_DEEP_SCAN, delayTime);
                            }
                        }

                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    };
    /**
     * Stamps the shared deep-scan time and sends all three types at once, with no per-type success
     * check.
     */
    private Runnable startDeepScanAtNight = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "startDeepScan night");
            SharedPreferences sp = SettingUtils.getSharedPreferences("clear_info");
            long curTime = System.currentTimeMillis();
            SettingUtils.putLongSetting(sp, "background_deep_scan_time", curTime);
            startDeepScanNow(0);
            startDeepScanNow(4);
            startDeepScanNow(6);
        }
    };

    private BackgroundScanUtils() {
    }

    /**
     * Sends the deep-scan broadcast for one type only if that type has no stored success time (-1)
     * or the stored time is more than 41400000 ms from now in either direction. This class only
     * reads the success time; it never writes it.
     */
    private void startDeepScan(int type) {
        SharedPreferences sp = SettingUtils.getSharedPreferences("clear_info");
        // check last deep scan ok time
        long lastScanOkTime = SettingUtils.getLongSetting(sp, "deep_scan_success_time_type_" + type, -1);
        if (lastScanOkTime < 0 || Math.abs(System.currentTimeMillis() - lastScanOkTime) > 41400000L) {
            // trigger deep scan
            Intent intent = new Intent("com.talletia.heartyservice.intent.action.CLEAR_DEEP_SCAN");
            intent.putExtra("clear_deep_scan_type", type);
            HeartyServiceApp.getApplication().sendBroadcast(intent);
        }
    }

    /**
     * Reads the success time only to log it; the broadcast is always sent.
     */
    private void startDeepScanNow(int type) {
        SharedPreferences sp = SettingUtils.getSharedPreferences("clear_info");
        // check last deep scan ok time
        long lastScanOkTime = SettingUtils.getLongSetting(sp, "deep_scan_success_time_type_" + type, -1);
        Log.d(TAG, "startDeepScanNow: lastScanOkTime = "+lastScanOkTime );
        Intent intent = new Intent("com.talletia.heartyservice.intent.action.CLEAR_DEEP_SCAN");
        intent.putExtra("clear_deep_scan_type", type);
        HeartyServiceApp.getApplication().sendBroadcast(intent);
    }

    /**
     * The holder class is initialised on first call, so the single instance is created lazily and
     * the JVM's class-initialisation lock keeps it unique.
     */
    public static BackgroundScanUtils getInstance() {
        return SingletonHolder.S_INSTANCE;
    }

    /**
     * Does nothing when already enabled. Otherwise it registers the receiver, then queues both
     * checks and the night runnable.
     */
    public void enableBackgroundScan() {
        HeartyServiceApp.checkInServiceProcess();

        Log.d(TAG, "enableBackgroundScan");
        if (mReceiver == null) {
            Context context = HeartyServiceApp.getApplication();
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Any missing permission from ClearUtils.requestPermissions makes the whole
                    // event be ignored, including a power disconnect that would cancel pending
                    // checks.
                    if (intent != null && hasNeedPermissions(context)) {
                        String action = intent.getAction();
                        Log.i(TAG, "deal intent " + action + " begin");

                        // Plugging in queues both checks 10 minutes out; a check already queued is
                        // kept with its own delay.
                        if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                            Log.i(TAG, "ACTION_POWER_CONNECTED");
                            if (!mHandler.hasMessages(MSG_CHECK_DEEP_SCAN)) {
                                Log.i(TAG, "mHandler.sendEmptyMessageDelayed MSG_CHECK_DEEP_SCAN," + "delay=" + DEEP_SCAN_DELAY_TIME);
                                mHandler.sendEmptyMessageDelayed(MSG_CHECK_DEEP_SCAN, DEEP_SCAN_DELAY_TIME);
                            }
                            if (!mHandler.hasMessages(MSG_CHECK_QUICK_SCAN)) {
                                mHandler.sendEmptyMessageDelayed(MSG_CHECK_QUICK_SCAN, QUICK_SCAN_DELAY_TIME);
                            }
                        } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                            Log.i(TAG, "mHandler.removeMessages MSG_CHECK_DEEP_SCAN");
                            // Unplugging cancels both checks; the night runnable keeps running.
                            mHandler.removeMessages(MSG_CHECK_DEEP_SCAN);
                            mHandler.removeMessages(MSG_CHECK_QUICK_SCAN);
                        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                            Log.e(TAG, "ACTION_SCREEN_ON");
                            // Resetting to -1 blocks scans until the screen goes off again and
                            // stays off for the delay.
                            mScreenOffTime = -1;
                            // Screen-on and the app's boot action run the full storage check,
                            // which can show the daily 500M–1G prompt; the space-check action runs
                            // only the under-500M dialog.
                            leftRomSpaceHandle(context);
                        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                            mScreenOffTime = System.currentTimeMillis();
                            Log.e(TAG, "ACTION_SCREEN_OFF");
                        } else if ("com.talletia.heartyservice.intent.action.BOOT_COMPLETED".equals(action)) {
                            Log.e(TAG, "ACTION_BOOT_COMPLETED");
                            leftRomSpaceHandle(context);
                        } else if ("com.talletia.heartyservice.intent.action.LEFT_ROM_SPACE_CHECK".equals(action)) {
                            Log.e(TAG, "ACTION_LEFT_ROM_SPACE_CHECK");
                            leftRomSpaceLowHandle(context);
                        }

                        Log.i(TAG, "deal intent " + action + " end");
                    } else {
                        Log.e(TAG, "intent is null or permission denial");
                    }
                }
            };

            IntentFilter filter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
            filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction("com.talletia.heartyservice.intent.action.BOOT_COMPLETED");
            filter.addAction("com.talletia.heartyservice.intent.action.LEFT_ROM_SPACE_CHECK");
            context.registerReceiver(mReceiver, filter);

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Seeds the screen-off time when enabling with the screen already off, so the first
            // check 10 minutes later can pass the screen-off condition.
            if (!pm.isScreenOn()) {
                mScreenOffTime = System.currentTimeMillis();
            }

            // Queued whether or not a charger is present; the handler drops the chain if it finds
            // none.
            if (!mHandler.hasMessages(MSG_CHECK_DEEP_SCAN)) {
                Log.i(TAG, "mHandler.sendEmptyMessageDelayed MSG_CHECK_DEEP_SCAN" + DEEP_SCAN_DELAY_TIME);
                mHandler.sendEmptyMessageDelayed(MSG_CHECK_DEEP_SCAN, DEEP_SCAN_DELAY_TIME);
            }
            if (!mHandler.hasMessages(MSG_CHECK_QUICK_SCAN)) {
                mHandler.sendEmptyMessageDelayed(MSG_CHECK_QUICK_SCAN, QUICK_SCAN_DELAY_TIME);
            }

            // Removing first keeps one pending instance of the night runnable.
            mHandler.removeCallbacks(startQuickScanAtNight);
            mHandler.postDelayed(startQuickScanAtNight, QUICK_SCAN_DELAY_TIME);
        }
    }

    /**
     * EXTRA_PLUGGED is 0 when no charger is attached; a missing extra yields -1 and so also counts
     * as charging.
     */
    public boolean isCharging(Context context) {
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        return chargePlug != 0; // 0-充电电源未连接;1-交流;2-usb;4-无线
    }

    /**
     * Needs at least 40 percent; if reading fails, level stays 0 and the result is false.
     */
    private boolean isBatteryLevelAllowed(Context context) {
        int level = 0;
        try {
            Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            Log.i(TAG, "getBatteryLevel " + level);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return level >= 40;
    }

    /**
     * True when more than three hours separate now from the last deep-scan start; a missing record
     * defaults to 0, so the gap is the full current time and passes.
     */
    private boolean isDeepScanTimeIntervalAllowed() {
        SharedPreferences sp = SettingUtils.getSharedPreferences("clear_info");
        long interval = Math.abs(System.currentTimeMillis() - SettingUtils.getLongSetting(sp, "background_deep_scan_time", 0));
        return interval > 3 * ONE_HOUR_TIME;
    }

    /**
     * Hour of day 0–23 in the device's default time zone.
     */
    private int getCurrentHour() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        return hour;
    }

    /**
     * Every listed permission must be granted to this process; an empty list passes.
     */
    private boolean hasNeedPermissions(Context context) {
        String[] permissions = ClearUtils.requestPermissions;
        for (String permission : permissions) {
            int result = context.checkPermission(permission, Process.myPid(), Process.myUid());
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing when not enabled; otherwise it unregisters the receiver and clears both checks
     * and both night runnables.
     */
    public void disableBackgroundScan() {
        if (mReceiver != null) {
            Log.d(TAG, "disableBackgroundScan mReceiver");
            HeartyServiceApp.getApplication().unregisterReceiver(mReceiver);
            mReceiver = null;

            mHandler.removeMessages(MSG_CHECK_DEEP_SCAN);
            mHandler.removeMessages(MSG_CHECK_QUICK_SCAN);
            mHandler.removeCallbacks(startQuickScanAtNight);
            mHandler.removeCallbacks(startDeepScanAtNight);
        }
    }

    /**
     * Free space is read on the disk executor and the result is handed to the main thread through
     * mHandler; a result of -1 stops here.
     */
    private void leftRomSpaceHandle(final Context context) {
        AppExecutors.getInstance().diskIO().execute(() -> {
            final long internalAvailSDTotal = SDUtils.getAvailableSDSize(SDUtils.getInternalSD());
            Log.d(TAG, "leftRomSpaceHandle: thread-- 00 internalAvailSDTotal = " + internalAvailSDTotal);
            if (internalAvailSDTotal == -1) {
                Log.d(TAG, "leftRomSpaceHandle internalAvailSDTotal == -1");
            } else {
                mHandler.post(() -> onLeftRomSpaceHandle(context, internalAvailSDTotal));
            }
        });
    }

    /**
     * Three bands: 500M to 1G inclusive shows the dialog and notification once per calendar day;
     * below 500M shows the low dialog each time; above 1G does nothing. Example: 800 MiB is
     * 838,860,800 bytes, which falls in the middle band.
     */
    private void onLeftRomSpaceHandle(final Context context, final long internalAvailSDTotal) {
        Log.d(TAG, "leftRomSpaceHandle main-- internalAvailSDTotal-->" + internalAvailSDTotal / 1024 / 1024 + "M, internalAvailSDTotal = " + internalAvailSDTotal);
        long threshold1G = 1073741824L;
        long threshold500M = 524288000L;
        if (internalAvailSDTotal >= threshold500M && internalAvailSDTotal <= threshold1G) {
            Log.d(TAG, "500M <= internalAvailSDTotal <= 1G main--");
            SharedPreferences preferences = SettingUtils.getSharedPreferences("HeartyServiceAppData");
            int featureCode = getFeatureCodeForToday();
            if (preferences.getInt("show_left_rom_space", 0) != featureCode) {
                Intent intent = new Intent(context, LeftRomSpaceHintDialogActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                showLeftRomSpaceNotification(context);
                // commit writes the day code at once, so another screen-on the same day finds it
                // and skips the prompt.
                preferences.edit().putInt("show_left_rom_space", featureCode).commit();
                sendTrackEvent(internalAvailSDTotal);
            }
        } else if (internalAvailSDTotal < threshold500M) {
            Log.d(TAG, "internalAvailSDTotal < 500M main--");
            Intent intent = new Intent(context, LeftRomSpaceHintDialogActivity.class);
            intent.putExtra("show_low_dialog", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // The low-space path has no per-day marker, so it shows and tracks again on every
            // trigger.
            sendTrackEvent(internalAvailSDTotal);
        } else {
            Log.d(TAG, "internalAvailSDTotal > 1G main--");
        }
    }

    /**
     * Sends the total and free internal storage, formatted as size strings, to the analytics
     * tracker.
     */
    private void sendTrackEvent(long internalAvailSDTotal) {
        Bundle bundle = new Bundle();
        long internalSDSize = SDUtils.getSDSize(SDUtils.getInternalSD());
        bundle.putString("rom_size", StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, HeartyServiceApp.getDefault(), internalSDSize));
        bundle.putString("free_space_size", StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, HeartyServiceApp.getDefault(), internalAvailSDTotal));
        ZteTrackManager.getInstance().sendEvent("SE_low_storage_alert_notification", bundle);
    }

    /**
     * Static, so it cannot use mHandler and hops to the main thread through the executor's
     * main-thread runner instead. It only handles the under-500M case, with no tracking.
     */
    private static void leftRomSpaceLowHandle(final Context context) {
        AppExecutors.getInstance().diskIO().execute(() -> {
            final long internalAvailSDTotal = SDUtils.getAvailableSDSize(SDUtils.getInternalSD());
            Log.d(TAG, "leftRomSpaceLowHandle: thread-- 00 internalAvailSDTotal " + internalAvailSDTotal);
            if (internalAvailSDTotal == -1) {
                Log.d(TAG, "leftRomSpaceLowHandle internalAvailSDTotal == -1");
            } else {
                AppExecutors.getInstance().mainThread().execute(() -> {
                    Log.d(TAG, "leftRomSpaceLowHandle main-- internalAvailSDTotal-->" + internalAvailSDTotal / 1024 / 1024 + "M");
                    long threshold500M = 524288000L;
                    if (internalAvailSDTotal < threshold500M) {
                        Log.d(TAG, "leftRomSpaceLowHandle main-- internalAvailSDTotal < 500M");
                        Intent intent = new Intent(context, LeftRomSpaceHintDialogActivity.class);
                        intent.putExtra("show_low_dialog", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * The pending intent uses a drawable id as its request code. FLAG_CANCEL_CURRENT replaces any
     * earlier one with that code, so the notification carries the latest extras.
     */
    private void showLeftRomSpaceNotification(Context context) {
        String title = context.getResources().getString(R.string.left_rom_space_hint_dialog_title);
        String content = context.getResources().getString(R.string.left_rom_space_hint_notification_content);
        Intent intent = new Intent("com.talletia.heartyservice.intent.action.startActivity.SPEED_UP");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("LAUNCH_BY_NOTIFICATION", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, R.drawable.notification_icon, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        try {
            // NoSuchMethodError is caught so a notification failure still lets the caller record
            // the day and send tracking.
            HSNotificationManager.getInstance().sendNotification(HSNotificationManager.TYPE_LEFT_ROM_SPACE, title, content, pendingIntent);
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the default calendar and time zone; both the storage prompt and the night quick scan
     * compare this code with a stored one to act once per day.
     */
    private int getFeatureCodeForToday() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // MONTH is 0-based. For example,
        // month index 2 and day 15 give year*10000 + 215. The code is distinct per day because
        // month*100 + day stays below 10000.
        int featureCode = year * 10000 + month * 100 + day;
        return featureCode;
    }

    /**
     * Runs the low-space check when the stored previous top app is this app and the new package
     * matches a fixed launcher package, both compared ignoring case.
     */
    public static void handleActivitySwitched(String pkgName) {
        String lastTop = SettingUtils.getStringSetting("TopAppName", "");
        String heartyServicePkgName = HeartyServiceApp.getContext().getPackageName();
        if (lastTop.equalsIgnoreCase(heartyServicePkgName) && "com.talletia.mifavor.launcher".equalsIgnoreCase(pkgName)) {
            Log.d(TAG, "handleActivitySwitched leftRomSpaceLowHandle");
            leftRomSpaceLowHandle(HeartyServiceApp.getContext());
        }
    }

    private static class SingletonHolder {
        private static final BackgroundScanUtils S_INSTANCE = new BackgroundScanUtils();
    }

    /**
     * Runs one hour after each previous run, so each clock hour sees one run. Example: enabled at
     * 23:20, runs come at 23:30, 0:30, 1:30, 2:30 and so on. Hours 0 and 1 may start a quick scan;
     * hours 2 and 3 may start a deep scan.
     */
    private Runnable startQuickScanAtNight = new Runnable() {

        @Override
        public void run() {
            Log.d(TAG, "startQuickScanAtNight runnable (0:00 to 6:00 at night) ");
            PowerManager pm = null;
            boolean isCharging = false;
            try {
                // Failures here leave isCharging false and pm null; when pm is null the runnable
                // does not re-post itself.
                pm = (PowerManager) HeartyServiceApp.getDefault().getSystemService(Context.POWER_SERVICE);
                isCharging = BackgroundScanUtils.this.isCharging(HeartyServiceApp.getDefault());
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, "pm.isScreenOn()-->" + pm.isScreenOn());
            if (pm != null) {
                Log.d(TAG, "isCharging-->" + isCharging);
                int curHour = BackgroundScanUtils.this.getCurrentHour();
                Log.d(TAG, "getCurrentHour()-->" + BackgroundScanUtils.this.getCurrentHour());
                // A quick scan needs the screen off and a charger attached.
                if (!pm.isScreenOn() && isCharging && curHour >= 0 && curHour < 2) {
                    SharedPreferences sp = SettingUtils.getSharedPreferences("clear_info");
                    int featureCode = getFeatureCodeForToday();
                    // The stored day code limits the night quick scan to once per calendar day.
                    if (sp.getInt("quick_scan_at_night", 0) != featureCode) {
                        Log.d(TAG, "startQuickScan at night!");
                        long curTime = System.currentTimeMillis();
                        // Also updates the handler's quick-scan time, so its 23-hour wait counts
                        // from this night scan.
                        SettingUtils.putLongSetting(sp, "background_quick_scan_time", curTime);
                        HeartyServiceApp.getApplication().sendBroadcast(new Intent("com.talletia.heartyservice.intent.action.CLEAR_QUICK_SCAN"));
                        sp.edit().putInt("quick_scan_at_night", featureCode).commit();
                    } else {
                        Log.d(TAG, "today has already finished startQuickScan at night!");
                    }
                }


                // Combines to (battery at least 40 percent or charging) and more than 3 h since
                // the last deep scan and hour 2 or 3. Example: 2:30, 25 percent, plugged in, last
                // deep scan 5 h ago gives true.
                boolean isDeepScanAllowed = BackgroundScanUtils.this.isBatteryLevelAllowed(HeartyServiceApp.getDefault());
                isDeepScanAllowed |= isCharging;
                isDeepScanAllowed &= BackgroundScanUtils.this.isDeepScanTimeIntervalAllowed();
                isDeepScanAllowed &= curHour >= 2 && curHour < 4;
                Log.d(TAG, "startDeepScan night isDeepScanAllowed = " + isDeepScanAllowed);
                if (isDeepScanAllowed) {
                    // Removing before posting keeps a single queued deep-scan runnable.
                    mHandler.removeCallbacks(startDeepScanAtNight);
                    mHandler.post(startDeepScanAtNight);
                }
                // Re-posts itself every hour until disableBackgroundScan removes it.
                mHandler.removeCallbacks(startQuickScanAtNight);
                mHandler.postDelayed(startQuickScanAtNight, ONE_HOUR_TIME); // an hour interval time
            }
        }
    };
}
