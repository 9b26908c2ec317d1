/*
 * Listens to the system activity event service and turns each reported activity switch into a
 * broadcast inside this app. The constructor registers a binder callback for two event kinds. When
 * an event arrives, the callback queues it to a Handler that sends the broadcast, passes it
 * straight to PrivacyFacade, and on a completed resume updates the lockscreen pop-up app.
 * getInstance keeps a single instance, releaseInstance removes the registration, and
 * isCanGetActivityEventService tells whether registration succeeded.
 */
package com.talletia.heartyservice.common.utils;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.ServiceManager;
import android.util.Log;

import com.talletia.IZServiceExManager;
import com.talletia.activityevent.IActivityEventsCallback;
import com.talletia.activityevent.IActivityEventsServer;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.privacy.PrivacyFacade;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;

public class AppSwitchEventsDispatcher {

    private static final String KEY = "HeartyServiceApp";
    /**
     * Event ids are single bits (1, 2, 4 … 0x0100), so they can be OR'ed into a mask for
     * addCallBack and tested one by one.
     */
    public static final int AM_RELAUNCH_RESUME_ACTIVITY = 2;
    private static final int AM_RESUME_ACTIVITY = 1;
    private static final int AM_FINISH_ACTIVITY = 4;
    private static final int AM_CREATE_ACTIVITY = 8;
    private static final int AM_STOP_ACTIVITY = 16;
    private static final int AM_DESTROY_ACTIVITY = 32;
    private static final int AM_PAUSE_ACTIVITY = 64;
    public static final int AM_COMPLETE_RESUME = 0x0080;
    public static final int AM_MOVE_TASK_TO_FRONT = 0x0100;

    private static final String TAG = "AppSwitchDispatcher";

    /**
     * getInstance sets this once and nothing clears it, so after releaseInstance a later
     * getInstance returns the same object without registering again.
     */
    private static AppSwitchEventsDispatcher sInstance = null;

    private IZServiceExManager mIZServiceExManager = null;

    private IActivityEventsServer activityEventService = null;

    private static final Object Lock = new Object();
    /**
     * True only when the last registration attempt got through addCallBack without throwing.
     */
    private static boolean isCanGetService = false;

    public class AppSwitchInfo {
        public int eventid;
        public String activity;
        public String pkgname;
        public String reserved;

        public AppSwitchInfo(int id, String pkg, String act, String res) {
            eventid = id;
            activity = act;
            pkgname = pkg;
            reserved = res;
        }
    }

    public AppSwitchEventsDispatcher() {
        addEventHandle();
    }

    /**
     * Synchronized on the class, so two threads calling at once still get one dispatcher and one
     * registration.
     */
    public synchronized static AppSwitchEventsDispatcher getInstance() {
        if (sInstance == null) {
            sInstance = new AppSwitchEventsDispatcher();
        }
        Log.d(TAG, "getInstance");
        return sInstance;
    }

    private static final int MSG_APP_SWITCH = 0;
    /**
     * Made without an explicit Looper, so it posts to the looper of the thread that creates the
     * dispatcher. That thread must have a looper, or construction throws.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_APP_SWITCH:
                    AppSwitchInfo appSwitchInfo = (AppSwitchInfo) msg.obj;
                    Intent appSwitchIntent = new Intent("com.talletia.heartyservice.intent.action.app_switch_by_callback");
                    appSwitchIntent.putExtra("eventid", appSwitchInfo.eventid);
                    appSwitchIntent.putExtra("pkgname", appSwitchInfo.pkgname);
                    appSwitchIntent.putExtra("activity", appSwitchInfo.activity);
                    appSwitchIntent.putExtra("reserved", appSwitchInfo.reserved);
                    // Limited to this app's package, so only its own receivers get the switch
                    // broadcast.
                    appSwitchIntent.setPackage("com.talletia.heartyservice");
                    HeartyServiceApp.getContext().sendBroadcast(appSwitchIntent);
                    Log.d(TAG, "eventid = " + appSwitchInfo.eventid + ", pkgname = " + appSwitchInfo.pkgname
                            + ", activity = " + appSwitchInfo.activity + ", reserved = " + appSwitchInfo.reserved);
                    break;
                default:
                    break;
            }
        }
    };

    public class CallBackApp extends IActivityEventsCallback.Stub {

        public CallBackApp() {
            Log.i(TAG, "ActivityEventsCallBackTest init");
        }

        @Override
        public void notifiyActivityEvent(int eventid, String pkgname, String activity, String reserved) {
            Log.i(TAG, "Get activity event:" + eventid + " pkgname:" + pkgname + " activity=" + activity + " reserved="
                    + reserved);
            // The binder thread only queues the message, and the broadcast is sent later on the
            // handler's thread. PrivacyFacade and the lockscreen update below still run here on
            // the binder thread.
            mHandler.obtainMessage(MSG_APP_SWITCH, new AppSwitchInfo(eventid, pkgname, activity, reserved)).sendToTarget();
            PrivacyFacade.handleActivitySwitched(pkgname, activity);

            if (eventid == AM_COMPLETE_RESUME) {
                SpeedupSettingUtils.updateLockscreenPopApp(pkgname);
            }
        }
    }

    public void addEventHandle() {
        try {
            CallBackApp mCallback = new CallBackApp();
            mIZServiceExManager = IZServiceExManager.Stub.asInterface(ServiceManager.getService("zserviceex"));
            Log.i(TAG, "mIZServiceExManager=" + mIZServiceExManager);
            // Before API 28 the activity event service is obtained through the zserviceex manager;
            // from 28 on it is looked up directly in ServiceManager.
            if (Build.VERSION.SDK_INT < 28) {
                activityEventService = IActivityEventsServer.Stub
                        .asInterface(mIZServiceExManager.getServiceEx("activityevent"));
            } else {
                activityEventService = IActivityEventsServer.Stub
                        .asInterface(ServiceManager.getService("activityevent"));
            }
            Log.i(TAG, "activityeventservice=" + activityEventService);
            // The mask is 0x0100 | 0x0080 = 0x0180, so only AM_MOVE_TASK_TO_FRONT and
            // AM_COMPLETE_RESUME events are delivered, under the key HeartyServiceApp.
            activityEventService.addCallBack(KEY, mCallback, AM_MOVE_TASK_TO_FRONT | AM_COMPLETE_RESUME);
            isCanGetService = true;
        } catch (Exception ex) {
            isCanGetService = false;
            Log.e(TAG, "addtestEventhandle,Can not get activityevent service. EX=" + ex);
            return;
        }
    }

    public static void releaseInstance() {
        if (sInstance != null) {
            sInstance.releaseCallBack();
        }
        Log.d(TAG, "releaseInstance");
    }

    private void releaseCallBack() {
        // Holding Lock keeps two concurrent releases from unregistering at the same time. A failed
        // delCallBack is logged and otherwise ignored.
        synchronized (Lock) {
            if (activityEventService != null) {
                try {
                    activityEventService.delCallBack(KEY);
                    Log.d(TAG, "delCallBack");
                } catch (Exception ex) {
                    Log.e(TAG, "releaseCallBack. EX=" + ex);
                    return;
                }
            }
        }
    }

    public synchronized static boolean isCanGetActivityEventService() {
        return isCanGetService;
    }
}
