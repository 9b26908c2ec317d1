/*
 * Decides when to post a storage-cleanup notification and which cleanup screen it opens.
 * checkEnableNotify registers ClearNotifyReceiver, sets a daily alarm that fires a private action,
 * and starts a five-minute main-thread loop that measures free space. That loop stores which
 * storage is low in sLowSpaceRes and fires the same action when that value changes. The receiver
 * runs CheckNotifyRunnable on a thread pool, which tries low space first, then quick-scan trash,
 * then big files and app data. All three share one last-notified time in preferences. A chosen
 * notice is posted back to the main handler as SendClearNotifyRunnable, which builds the target
 * Intent and shows it.
 */
package com.talletia.heartyservice.clear;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.apksmanager.ClearAppDataActivity;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.ThreadPoolUtil;
import com.talletia.heartyservice.indicator.HSNotificationManager;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.privacy.password.util.AppExecutors;
import com.talletia.heartyservice.strategy.LogHelper;

import java.io.File;
import java.util.HashMap;

public class ClearNotify {
    private static final String TAG = "ClearNotify";
    private static final boolean DEBUG = false;

    private static final String CHECK_CLEAR_NOTIFY_ACTION = "com.talletia.heartyservice.CHECK_CLEAR_NOTIFY_ACTION";

    /**
     * Free-space floor: the low-space test needs less free space than this (and under 10% free),
     * and the low-space message shows this figure formatted.
     */
    public static final long SPACE_SIZE_THRESHOLD = 524288000; // 500*1024*1024 bytes
    public static final long TRASH_SIZE_THRESHOLD = 1073741824; // 1*1024*1024*1024bytes

    /**
     * 24 * 60 * 60 * 1000; the minimum gap between low-space notices.
     */
    private static final long ONE_DAY_MILLIS = 86400000;
    /**
     * 3 * ONE_DAY_MILLIS; the minimum gap before a trash or deep-clean notice.
     */
    private static final long THREE_DAY_MILLIS = 259200000;
    private static final long FIVE_MINUTES = 1000 * 60 * 5;

    /**
     * Notice kinds; sendClearNotify maps each to the activity and extras it opens.
     */
    public static final int NOTIFY_QUICK_CLEAN = 1;
    public static final int NOTIFY_DEEP_CLEAN = 2;
    public static final int NOTIFY_WEIXIN_CLEAN = 3;
    public static final int NOTIFY_APPDATA_CLEAN = 4;
    public static final int NOTIFY_BIG_FILE_CLEAN = 5;
    public static final int NOTIFY_APPDATA_DETAIL_CLEAN = 6;
    public static final int  NOTIFY_QQ_CLEAN = 7;

    private static final int MSG_CHECK_SPACE = 1;

    private static long quick_size = 0;
    private static long weixin_size_test = 0;
    private static long bigFile_size_test = 0;
    private static long qq_size_test = 0;
    private static HashMap<String, Long> hashMapTest = null;


    /**
     * Runs on the main looper, so checkSpace and every SendClearNotifyRunnable run on the main
     * thread.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_CHECK_SPACE:
                    // Dropping any pending copy before re-arming keeps at most one MSG_CHECK_SPACE
                    // queued, so the loop repeats every five minutes until the message is removed.
                    sHandler.removeMessages(MSG_CHECK_SPACE);
                    sHandler.sendEmptyMessageDelayed(MSG_CHECK_SPACE, FIVE_MINUTES);
                    Log.i(TAG, "MSG_CHECK_SPACE");
                    checkSpace();
                    break;
            }
        }
    };

    /**
     * Kept so the receiver is registered only once and can be unregistered later; null means not
     * registered.
     */
    private static BroadcastReceiver sReceiver = null;

    /**
     * -1 means unknown or space checks disabled, 0 means enough space, and a positive value is the
     * string resource naming the low storage (phone or SD card). It is written on the disk IO
     * thread and the receiver, and read on the thread pool.
     */
    private static volatile int sLowSpaceRes = -1;

    /**
     * Worker-thread check that picks at most one notice per run; the context is only used to load
     * strings.
     */
    static class CheckNotifyRunnable implements Runnable {
        private Context context;

        public CheckNotifyRunnable(Context context) {
            this.context = context;
        }

        public void run() {
            final String KEY_CLEAR_NOTIFY = "clear_info";
            final String KEY_CLEAR_NOTIFY_TIME = "clear_notify_time";
            final String KEY_QUICK_SCAN_TRASH_SIZE = "quick_scan_trash_size";
            final String PUBLIC_CLEAR_INFO = "public_clear_info";
            final String DEEP_TRASH_NOTIFY_ENABLE = "bigfile_trash_notify_enable";// 大文件
            final String APPDATA_TRASH_NOTIFY_ENABLE = "appdata_trash_notify_enable";
            final String TRASH_NOTIFY_ENABLE = "trash_notify_enable";

            SharedPreferences sp = SettingUtils.getSharedPreferences(KEY_CLEAR_NOTIFY);
            // -1 when no notice has ever been recorded.
            long time = SettingUtils.getLongSetting(sp, KEY_CLEAR_NOTIFY_TIME, -1);

            Log.d(TAG, "checkNotify 1");
            // When this window is still open, the whole run returns here, so the trash and deep
            // checks are skipped as well.
            if (ClearSettingUtils.isSpaceSizeNotifyEnable()) {
                Log.d(TAG, "checkNotify 2, sLowSpaceRes=" + sLowSpaceRes);
                if (ClearSettingUtils.isTimeValid(time, ONE_DAY_MILLIS)) {
                    return;
                }
                // Only a confirmed low result (or receiver test type 1) gets past this; -1 and 0
                // fall through to the trash check.
                if (sLowSpaceRes > 0) {
                    String msg = context.getString(R.string.space_size_notify_summary,
                            context.getString(sLowSpaceRes),
                            StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, context, SPACE_SIZE_THRESHOLD));
                    // Handed to the main handler so the notification is built on the main thread;
                    // the size argument is only read for the app-detail type.
                    sHandler.post(new SendClearNotifyRunnable(msg, NOTIFY_QUICK_CLEAN, null, 1));

                    // This one timestamp gates every branch, so a notice of any kind also holds
                    // back the others.
                    SettingUtils.putLongSetting(sp, KEY_CLEAR_NOTIFY_TIME, System.currentTimeMillis());
                    return;
                }
            }

            if (ClearSettingUtils.isTrashNotifyEnable(TRASH_NOTIFY_ENABLE)) {
                if (ClearSettingUtils.isTimeValid(time, THREE_DAY_MILLIS)) {
                    return;
                }
                SharedPreferences spPublicClear = SettingUtils.getSharedPreferences(PUBLIC_CLEAR_INFO);
                // Read from the shared quick-scan results; -1 when no scan has stored a size,
                // which never passes the test below.
                long size = SettingUtils.getLongSetting(spPublicClear, KEY_QUICK_SCAN_TRASH_SIZE, -1);

                Log.d(TAG, "checkNotify 3, size=" + size);
                // 1073741824 bytes is 1 GiB; for example, 1.5 GiB of trash posts a notice and 900
                // MiB falls through to the deep checks.
                if(size > 1073741824L){
                    String msg = context.getString(R.string.trash_size_notify_summary,
                            ClearUtils.getShortSize(size));
                    sHandler.post(new SendClearNotifyRunnable(msg, NOTIFY_QUICK_CLEAN, null, size));
                    SettingUtils.putLongSetting(sp, KEY_CLEAR_NOTIFY_TIME, System.currentTimeMillis());

                    // Analytics event that carries the trash size formatted for display.
                    Bundle b1 =new Bundle();
                    b1.putString("junk_size",
                            StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, HeartyServiceApp.getDefault(), size));
                    ZteTrackManager.getInstance().sendEvent("SE_junk_notify", b1);

                    return;
                }
            }


            // Reached only when neither branch above returned, and only if three days have passed
            // since the last notice.
            if(!ClearSettingUtils.isTimeValid(time, THREE_DAY_MILLIS))
            {
                Log.d(TAG, "checkNotify 4");
                // typeCount counts qualifying categories (0 to 2); trashName collects their labels
                // and totalSize their bytes.
                int typeCount = 0;
                int notiType = NOTIFY_QUICK_CLEAN;
                String trashName = "";
                String detalPkg = "";
                long totalSize = 0;

                if (ClearSettingUtils.isTrashNotifyEnable(DEEP_TRASH_NOTIFY_ENABLE)) {
                    long bigFile_size = DeepClearDBHelper.getBigfileSize();
                    Log.i(TAG, "checkNotify 6 bigFile_size=" + bigFile_size+",typeCount="+typeCount);
                    // Big files count only above 1 GiB; a 2 GiB total adds one category and
                    // selects the big-file screen.
                    if(bigFile_size > 1073741824L){
                        typeCount++;
                        totalSize += bigFile_size;

                        if(!TextUtils.isEmpty(trashName))
                        trashName += ",";
                        trashName += context.getString(R.string.big_file);

                        notiType = NOTIFY_BIG_FILE_CLEAN;
                    }
                }

                if (ClearSettingUtils.isTrashNotifyEnable(APPDATA_TRASH_NOTIFY_ENABLE))
                {
                    Log.e(TAG, "getAppSizeExcludeWeiXinAndQQ in Thread");
                    HashMap<String, Long> hashMap = DeepClearDBHelper.getAppSizeExcludeWeiXinAndQQ();
                    Log.i(TAG, "checkNotify 7 hashMap.size=" + hashMap.size()+",typeCount="+typeCount);

                    // Any non-empty map counts as a category here; no size threshold is applied in
                    // this method.
                    if(hashMap!=null && hashMap.size()>0) {
                        typeCount++;

                        // Sums every app's size; detalPkg ends on the last key iterated, which
                        // only identifies an app when the map has one entry.
                        for (String pkg : hashMap.keySet()) {
                            Log.i(TAG, "checkNotify 8 pkg=" + pkg + ",size=" + hashMap.get(pkg));
                            totalSize += hashMap.get(pkg);
                            detalPkg = pkg;
                        }

                        if(!TextUtils.isEmpty(trashName))
                            trashName += ",";

                        // Both categories present: label as app cache and fall back to the
                        // combined deep-clean screen. For example, 2 GiB of big files plus one app
                        // with 300 MiB gives the label "big file,app cache", a 2.3 GiB total and
                        // NOTIFY_DEEP_CLEAN.
                        if(typeCount>1){
                            trashName += context.getString(R.string.app_cache_file);
                            notiType = NOTIFY_DEEP_CLEAN;
                        }else{
                            // Several apps open the app-data list, so the single package is
                            // cleared.
                            if(hashMap.size()>1) {
                                trashName += context.getString(R.string.app_cache_file);
                                notiType = NOTIFY_APPDATA_CLEAN;
                                detalPkg = "";
                            }else {
                                // Exactly one app: the notice names that app and opens its detail
                                // screen; assignment replaces the label, which is still empty when
                                // typeCount is 1.
                                notiType = NOTIFY_APPDATA_DETAIL_CLEAN;
                                trashName=  InstalledPackages.getAppName(detalPkg);
                            }
                        }
                    }
                }

                Log.i(TAG, "checkNotify 9 ,trashName="+trashName+",notiType="+notiType+",typeCount ="+typeCount+",detalPkg="+detalPkg);
                // One category keeps its own screen type and package; two force the deep-clean
                // screen with no package. Nothing is posted when typeCount is 0, and the timestamp
                // is left unchanged.
                if(typeCount == 1){
                    String longTrashName = context.getString(R.string.deep_trash_size_notify_summary,
                            trashName,ClearUtils.getShortSize(totalSize));
                    sHandler.post(new SendClearNotifyRunnable(longTrashName, notiType, detalPkg, totalSize));
                    SettingUtils.putLongSetting(sp, KEY_CLEAR_NOTIFY_TIME, System.currentTimeMillis());
                }else if(typeCount>1){
                    String longTrashName = context.getString(R.string.deep_trash_size_notify_summary,
                            trashName,ClearUtils.getShortSize(totalSize));
                    sHandler.post(new SendClearNotifyRunnable(longTrashName, NOTIFY_DEEP_CLEAN, null, totalSize));
                    SettingUtils.putLongSetting(sp, KEY_CLEAR_NOTIFY_TIME, System.currentTimeMillis());
                }
            }
        }
    }

    /**
     * Moved off the caller's thread because the runnable reads preferences and the deep-clear
     * database.
     */
    private static void checkNotify(Context context) {
        ThreadPoolUtil.getInstance().executeRunnable(new CheckNotifyRunnable(context));
    }

    /**
     * Synchronized because it swaps sReceiver and re-arms the alarm. Call it whenever either
     * notify setting changes, so the receiver, alarm and space loop match the settings.
     */
    public static synchronized void checkEnableNotify() {
        HeartyServiceApp.checkInServiceProcess();
        boolean hasTrashNotify = ClearSettingUtils.isTrashNotifyEnable("trash_notify_enable");
        boolean hasSpaceNotify = ClearSettingUtils.isSpaceSizeNotifyEnable();
        Context context = HeartyServiceApp.getApplication();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(CHECK_CLEAR_NOTIFY_ACTION);

        // Same action and request code 0 each time, so this PendingIntent matches the one given to
        // the alarm before and cancel removes that alarm.
        PendingIntent operation = PendingIntent.getBroadcast(context, 0,
                intent, 0);

        // Both notices off: unregister the receiver and stop the daily alarm.
        if (!hasTrashNotify && !hasSpaceNotify) {
            if (sReceiver != null) {
                context.unregisterReceiver(sReceiver);
                sReceiver = null;
            }

            am.cancel(operation);
        } else {
            // A single receiver instance takes both screen-on and the private check action.
            if (sReceiver == null) {
                sReceiver = new ClearNotifyReceiver();
                IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
                context.registerReceiver(sReceiver, filter);

                IntentFilter filter2 = new IntentFilter(CHECK_CLEAR_NOTIFY_ACTION);
                // From API 33 the receiver is registered as not exported, so the private check
                // action is only taken from inside the app.
                if (Build.VERSION.SDK_INT >= 33) {
                    context.registerReceiver(sReceiver, filter2, null, null, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(sReceiver, filter2, null, null);
                }
            }

            Log.i(TAG, "setRepeating CHECK_CLEAR_NOTIFY_ACTION");
            // Cancel first so repeated calls do not stack alarms; the first check fires 10000 ms
            // (10 s) after this call, then once a day, on elapsed time that does not wake the
            // device.
            am.cancel(operation);
            am.setRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 10000,
                    ONE_DAY_MILLIS, operation);
        }

        // The space loop starts at once unless a message is already queued. Turning it off resets
        // sLowSpaceRes to -1, so a stale low result cannot trigger a notice.
        if (hasSpaceNotify) {
            if (!sHandler.hasMessages(MSG_CHECK_SPACE)) {
                sHandler.sendEmptyMessage(MSG_CHECK_SPACE);
            }
        } else {
            sLowSpaceRes = -1;
            sHandler.removeMessages(MSG_CHECK_SPACE);
        }
    }

    /**
     * Unregisters the receiver and stops the space loop; the alarm and sLowSpaceRes are left as
     * they are.
     */
    public static void disableNotify() {
        if (sReceiver != null) {
            Context context = HeartyServiceApp.getApplication();
            context.unregisterReceiver(sReceiver);
            sReceiver = null;
        }

        sHandler.removeMessages(MSG_CHECK_SPACE);
    }

    /**
     * True means the volume has a positive size and a background measurement was queued, not that
     * space is low. The verdict arrives later in onRomAvailableRadioCalculated.
     */
    private static boolean isLowAvailableSize(File sdFile, int sdRes) {
        final long sdSize = SDUtils.getSDSize(sdFile);
        if (sdSize <= 0) {
            return false;
        }
        AppExecutors.getInstance().diskIO().execute(() -> {
            double tempSize = SDUtils.getAvailableSDSize(sdFile);
            double total = SDUtils.getTotalSDSize(sdFile);
            // Fraction of the volume that is free; for example, 3 GiB free of 64 GiB is about
            // 0.047.
            double sizeRatio = (tempSize / total);
            onRomAvailableRadioCalculated(sdRes, tempSize, sizeRatio);
        });
        return true;
    }

    /**
     * Low only when under 10% is free and no more than 500 MiB is available. For example, 400 MiB
     * free of 64 GiB (ratio about 0.006) is low, while 3 GiB free of 16 GiB (ratio about 0.19) is
     * not.
     */
    private static void onRomAvailableRadioCalculated(int sdRes, double tempSize, double sizeRatio) {
        Log.i(TAG, "isLowAvailableSize, radio=" + sizeRatio + ",availSize=" + tempSize);
        if (sizeRatio >= 0.1f || tempSize > SPACE_SIZE_THRESHOLD) {
            if (sLowSpaceRes != 0) {
                sLowSpaceRes = 0;
            }
            return;
        }
        // Broadcasts only when the low storage changes, so the five-minute loop does not re-run
        // checkNotify on every pass while space stays low.
        if (sLowSpaceRes != sdRes) {
            sLowSpaceRes = sdRes;
            try {
                HeartyServiceApp.getApplication().sendBroadcast(new Intent(CHECK_CLEAR_NOTIFY_ACTION));
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
        }
    }

    /**
     * Turns the alarm, space-change broadcasts and screen-on events into checks.
     */
    private static class ClearNotifyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Log.e(TAG, "intent is null");
                return;
            }
            String action = intent.getAction();

            if (CHECK_CLEAR_NOTIFY_ACTION.equals(action)) {
                // An optional testtype extra sets test values before the check: type 1 forces an
                // SD-card low-space result, types 2 to 6 fill the static test fields (2147483648
                // is 2 GiB, and so on), and type 7 only logs database totals. The default of 0
                // changes nothing.
                int testType = intent.getIntExtra("testtype",0);
                Log.i(TAG, "deal intent " + action+", testtype="+testType);
                switch (testType) {
                    case 1:
                        sLowSpaceRes = R.string.sd_card;
                        break;
                    case 2:
                        quick_size = 2147483648L;
                        break;
                    case 3:
                        weixin_size_test = 3221225472L;
                        break;
                    case 4:
                        bigFile_size_test = 4294967296L;
                        break;
                    case 5:
                        hashMapTest = new HashMap<String, Long>();
                        hashMapTest.put("com.tencent.mobileqq", 5368709120L);
                        break;
                    case 6:
                        hashMapTest = new HashMap<String, Long>();
                        hashMapTest.put("com.tencent.mobileqq", 6442450944L);
                        hashMapTest.put("com.qiyi.video",7516192768L);
                        break;
                    case 7:
                        SQLiteDatabase db = DeepClearDBHelper.getInstance().getReadableDatabase();
                        // Dividing by 1024 three times gives whole GiB, truncated, so 3.9 GiB logs
                        // as 3; the radio and photo totals are divided twice and log MiB.
                        long videoSize = DeepClearDBHelper.getCrashTotalSize(db, "video") /1024/1024/1024;
                        long videoCount = DeepClearDBHelper.getCrashTotalCount(db, "video");
                        Log.d(TAG,"videoSize(GB)="+videoSize+", videoCount="+videoCount);

                        long radioSize = DeepClearDBHelper.getCrashTotalSize(db, "radio")/1024/1024;
                        long radioCount = DeepClearDBHelper.getCrashTotalCount(db, "radio");
                        Log.d(TAG,"radioSize(MB)="+radioSize+", radioCount="+radioCount);

                        long bigfileSize = DeepClearDBHelper.getCrashTotalSize(db, "big_file") /1024/1024/1024;
                        long bigfileCount = DeepClearDBHelper.getCrashTotalCount(db, "big_file");
                        Log.d(TAG,"bigfileSize(GB)="+bigfileSize+", bigfileCount="+bigfileCount);

                        int appCount = DeepClearDBHelper.getAppCount(db );
                        int acpCountTop =DeepClearDBHelper.getAppCountGreater(db, StringUtils.GB );
                        long acpTotalSize =DeepClearDBHelper.getAppTotalSize(db )/1024/1024/1024;

                        Log.d(TAG,",appCount="+appCount+",acpCountTop="+acpCountTop+",acpTotalSize(GB)="+acpTotalSize);

                        long picSize = DeepClearDBHelper.getCrashTotalSize(db, "similar_photo")/1024/1024;
                        Log.d(TAG,"picSize(MB)="+picSize);

                        break;
                }

                // Runs after every check action, whether or not a test type was given.
                checkNotify(context);
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // Screen-on resumes the space loop five minutes later if it has stopped and the
                // space notice is still enabled.
                if (!sHandler.hasMessages(MSG_CHECK_SPACE) && ClearSettingUtils.isSpaceSizeNotifyEnable()) {
                    sHandler.sendEmptyMessageDelayed(MSG_CHECK_SPACE,FIVE_MINUTES);
                }
            }
        }
    }

    /**
     * Carries a chosen notice from the worker thread to the main handler.
     */
    static class SendClearNotifyRunnable implements Runnable {
        private String msg;
        private int notiType;
        private String pkgName;
        private long size ;

        public SendClearNotifyRunnable(String msg, int notiType, String pkg, long size) {
            this.msg = msg;
            this.notiType = notiType;
            this.pkgName = pkg;
            this.size = size ;
        }

        @Override
        public void run() {
            sendClearNotify(msg, notiType, pkgName, size);
        }
    }

    /**
     * Maps the notice type to its screen; the deep_scan_type and scan_flag extras tell the target
     * activity which scan to show.
     */
    private static void sendClearNotify(String msg, int noti_type, String pkgname, long size) {
        Context context = HeartyServiceApp.getApplication();

        Intent intent = new Intent();
        switch(noti_type) {
            // The default label sits on the quick-clean case, so any unknown type opens
            // ClearTrashUnionActivity.
            default:
            case NOTIFY_QUICK_CLEAN:
                intent.setClass(context, ClearTrashUnionActivity.class);
                break;
            case NOTIFY_DEEP_CLEAN:
                intent.setClass(context, ClearTrashUnionActivity.class);
                break;
            case NOTIFY_WEIXIN_CLEAN:{
                intent.setClass(context, WechatFileActivity.class);

                intent.putExtra("deep_scan_type", 5);
                intent.putExtra("scan_flag", 0);
            }
                break;
            case NOTIFY_APPDATA_CLEAN:
                intent.setClass(context, AppDataActivity.class);

                intent.putExtra("deep_scan_type", 6);
                intent.putExtra("scan_flag", 0);
                break;
            case NOTIFY_BIG_FILE_CLEAN:{
                intent.setClass(context, FilesSelectActivity.class);

                intent.putExtra("deep_scan_type", 0);
                intent.putExtra("scan_flag", 0);
            }
                break;
            case NOTIFY_APPDATA_DETAIL_CLEAN:
                intent.setClass(context, ClearAppDataActivity.class);

                // The detail screen takes the package and its byte size instead of scan extras.
                intent.putExtra("trash_size", size);
                intent.putExtra("trash_pkg", pkgname);
                LogHelper.i("NOTIFY_APPDATA_DETAIL_CLEAN,pkgname="+pkgname+",size="+size);
                break;
            case NOTIFY_QQ_CLEAN:
                intent.setClass(context, QQFileActivity.class);
                intent.putExtra("deep_scan_type", 7);
                intent.putExtra("scan_flag", 0);
                break;
        }
        // Needed because the activity is started from the application context, not from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Always posted with the TYPE_CLEAR id, so a new clear notice replaces the previous one.
        HSNotificationManager.getInstance().sendNotification(
                HSNotificationManager.TYPE_CLEAR,
                context.getString(R.string.clear_space),
                msg,
                PendingIntent.getActivity(context, 0,
                        SettingUtils.getIntentForPrivacy(intent), 0));
    }

    /**
     * Broadcasts a settings-check action, which is not the action ClearNotifyReceiver listens for.
     */
    public static void sendCheckEnableNotifyCommand() {
        HeartyServiceApp.getApplication().sendBroadcast(
                new Intent("com.talletia.heartyservice.intent.action.CHECK_CLEAR_NOTIFY_SETTING"));
    }

    /**
     * Queues a measurement for internal storage and then the SD card. sLowSpaceRes is set to 0
     * here only when neither volume reports a positive size; otherwise the background results set
     * it.
     */
    private static void checkSpace() {

        if (!isLowAvailableSize(SDUtils.getInternalSD(), R.string.phone)
                && !isLowAvailableSize(SDUtils.getExternalSD(), R.string.sd_card)) {
            if (sLowSpaceRes != 0) {
                sLowSpaceRes = 0;
            }
        }
    }
}
