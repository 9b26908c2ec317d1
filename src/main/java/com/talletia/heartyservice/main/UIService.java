/*
 * Keeps the app process alive while any tagged reference is held, and ends it once none are left
 * and no app task is showing. addRef and removeRef update a static map of tag to stop time under
 * sLock, and each change leads to checkTags. checkTags starts or stops this service and schedules
 * its own next run for the first expiring tag it finds. When no tag is valid, a five-minute
 * main-thread message arms an idle handler that runs checkKillUI. checkKillUI either kills the
 * process or arms the five-minute wait again.
 */
package com.talletia.heartyservice.main;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UIService extends Service {

    private static final String TAG = "UIService";

    private static final int MSG_CHECK_TAG = 1;
    private static final int MSG_CHECK_KILL_UI = 2;

    /**
     * Guards sTagMap; addRef, removeRef, checkTags and needKillUI only touch the map while holding
     * it.
     */
    private static final Object sLock = new Object();
    //<tag, stopTime>, a negative stopTime never expires
    private static HashMap<String, Long> sTagMap = new HashMap<String, Long>();

    /**
     * Bound to the main looper, so the delayed tag checks and the idle kill check always run on
     * the main thread, whichever thread called addRef or removeRef.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_TAG:
                    // Drops any other pending check first; checkTags reschedules through
                    // sendCheckTagsMsg, which only posts when none is pending.
                    removeMessages(MSG_CHECK_TAG);
                    checkTags();
                    break;
                case MSG_CHECK_KILL_UI:
                    // Remove-then-add keeps a single registration of the idler. It fires only once
                    // the main queue has nothing due, so pending UI work drains before the kill
                    // check.
                    Looper.myQueue().removeIdleHandler(sKillUIIdler);
                    Looper.myQueue().addIdleHandler(sKillUIIdler);
                    break;
                default:
                    break;
            }
        };
    };

    private static MessageQueue.IdleHandler sKillUIIdler = new MessageQueue.IdleHandler() {

        @Override
        public final boolean queueIdle() {
            checkKillUI();
            // Returning false unregisters the idler after one run; checkKillUI re-arms the
            // five-minute timer if the process survives.
            return false;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "service create" + this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "service onBind");
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        // Each start re-evaluates the tags; START_NOT_STICKY keeps the system from recreating the
        // service after the process is killed.
        checkTags();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "service Destroy" + this);
        super.onDestroy();
    }

    /**
     * A duration of zero or less stores -1, so the tag never expires. Otherwise stopTime is now
     * plus duration: a duration of 30000 at elapsed 1000000 gives 1030000, with a check due in
     * about 30 s. Adding the same tag again overwrites its stop time.
     */
    public static void addRef(String tag, long duration) {
        HeartyServiceApp.checkInUIProcess();
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        long stopTime = -1;
        if (duration > 0) {
            stopTime = SystemClock.elapsedRealtime() + duration;
        }

        Log.i(TAG, "add tag:" + tag + ":" + duration);
        Context context = HeartyServiceApp.getApplication();
        synchronized (sLock) {
            sTagMap.put(tag, stopTime);
            try {
                // A failed start is only logged, and the tag stays recorded.
                context.startService(new Intent(context, UIService.class));
            } catch(Exception e) {
                Log.e(TAG, "", e);
            }
        }

        // A tag is now held, so any pending kill check is cancelled; only tags that expire
        // schedule a later check.
        stopKillUIMonitor();
        if (stopTime > 0) {
            sendCheckTagsMsg(stopTime);
        }
    }

    public static void removeRef(String tag) {
        HeartyServiceApp.checkInUIProcess();
        if (TextUtils.isEmpty(tag)) {
            return;
        }

        synchronized (sLock) {
            sTagMap.remove(tag);
        }
        // Runs even if the tag was absent, so the service and kill monitor state is re-derived.
        checkTags();
    }

    /**
     * Scans until the first entry that never expires or is still in the future. That entry's stop
     * time becomes next_check_time, which is -1 if the entry is permanent. Expired entries are not
     * removed one by one; the map is cleared only when no entry is valid.
     */
    private static void checkTags() {
        Context context = HeartyServiceApp.getApplication();

        long curTime = SystemClock.elapsedRealtime();
        boolean hasNoValidTag = true;
        long next_check_time = -1;
        synchronized (sLock) {
            Set<Map.Entry<String, Long>> set = sTagMap.entrySet();
            for(Map.Entry<String, Long> e : set) {
                Long stopTime = e.getValue();
                if (stopTime < 0 || stopTime > curTime) {
                    hasNoValidTag = false;
                    next_check_time = stopTime;
                    Log.i(TAG, "cur valid tag:" + e.getKey() + ":" + stopTime);
                    break;
                }
            }

            // Clearing the expired entries lets needKillUI later see an empty map.
            if (hasNoValidTag) {
                sTagMap.clear();
                try {
                    context.stopService(new Intent(context, UIService.class));
                } catch(Exception ex) {
                    Log.e(TAG, "", ex);
                }
            }
        }

        // The kill monitor is always reset, and restarted only when no tag is valid.
        stopKillUIMonitor();
        if (hasNoValidTag) {
            startKillUIMonitor();
        }
        // A negative time cancels any pending check, e.g. when only permanent tags remain or none
        // are valid.
        sendCheckTagsMsg(next_check_time);
    }

    /**
     * An already pending check is kept and not moved. The delay has a floor of 1000 ms, so a stop
     * time 300 ms away or already past still waits 1 s.
     */
    private static void sendCheckTagsMsg(long next_check_time) {
        if (next_check_time < 0) {
            sHandler.removeMessages(MSG_CHECK_TAG);
        } else {
            if (!sHandler.hasMessages(MSG_CHECK_TAG)) {
                long curTime = SystemClock.elapsedRealtime();
                long delay = next_check_time - curTime;
                if (delay < 1000) {
                    delay = 1000;
                }
                sHandler.sendEmptyMessageDelayed(MSG_CHECK_TAG, delay);
            }
        }
    }

    /**
     * Posts only when none is pending, so repeated calls do not push the five-minute deadline
     * back.
     */
    public static void startKillUIMonitor() {
        HeartyServiceApp.checkInUIProcess();

        //check after five minutes whether the UI process can be killed
        if (!sHandler.hasMessages(MSG_CHECK_KILL_UI)) {
            sHandler.sendEmptyMessageDelayed(MSG_CHECK_KILL_UI, 5 * 60 * 1000);
        }
    }

    private static void stopKillUIMonitor() {
        sHandler.removeMessages(MSG_CHECK_KILL_UI);
    }

    private static void checkKillUI() {
        HeartyServiceApp.checkInUIProcess();

        Log.i(TAG, "checkKillUI");
        stopKillUIMonitor();
        // Killing our own pid ends the whole process, including this service.
        if (needKillUI()) {
            Log.i(TAG, "kill self");
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            startKillUIMonitor();
        }
    }

    /**
     * Keeps the process while any tag is held. It also keeps it when any of up to four running
     * tasks has its base or top activity from this package, and when the task list is null. It
     * returns true only when a non-null list has no such task.
     */
    private static boolean needKillUI() {
        //tags are still held, keep the UI process
        synchronized (sLock) {
            if (!sTagMap.isEmpty()) {
                return false;
            }
        }

        Context context = HeartyServiceApp.getApplication();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(4);

        if (taskList != null) {
            String packageName = context.getPackageName();
            for (ActivityManager.RunningTaskInfo task : taskList) {
                if (packageName.equals(task.baseActivity.getPackageName())
                        || packageName.equals(task.topActivity.getPackageName())) {
                    return false;
                }
            }
            return true;
        }

        return false;
    }
}
