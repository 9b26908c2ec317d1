/*
 * Coordinates checking for and downloading virus-database updates through an update engine and
 * reports progress to registered callbacks. A caller gets the shared instance with getInstance,
 * may register a callback, then calls check, which starts the engine check on a new thread. The
 * engine's check and update listeners post Messages to mHandler, so state changes, ConfigDao
 * writes and callback notifications all happen on the handler's thread. notifyChange records the
 * current state and info, pins the weakly held instance in sStrongRef while any state other than
 * DO_NOTHING is active, and tells the first live callback. checkAutoUpdate separately schedules or
 * cancels a daily broadcast alarm that carries AUTO_UPDATE_ACTION.
 */
package com.talletia.heartyservice.antivirus.Tencent;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.talletia.heartyservice.antivirus.VirusLogHelper;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.main.UIService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import pelmelix.common.creator.ManagerCreatorC;
import pelmelix.common.module.qscanner.QScannerManagerV2;
import pelmelix.common.module.update.CheckResult;
import pelmelix.common.module.update.ICheckListener;
import pelmelix.common.module.update.IUpdateListener;
import pelmelix.common.module.update.UpdateInfo;
import pelmelix.common.module.update.UpdateManager;
import pelmelix.fg.creator.ManagerCreatorF;

public class EngineDataUpdateManager {
    private static final long ONE_DAY_MILLIS = 86400000;
    /**
     * Held weakly so an idle instance can be garbage-collected; getInstance builds a fresh one,
     * with empty callbacks and state DO_NOTHING, when this reference has been cleared.
     */
    private static WeakReference<EngineDataUpdateManager> sInstance = new WeakReference<EngineDataUpdateManager>(
            null);

    private static final String TAG = "EngineDataUpdateManager";

    /**
     * States passed to onStateChange; notifyChange is also called with MSG_UPDATE_FINISH,
     * NETWORK_ERR and UPDATE_ERR as the state, so callbacks must handle those values as well.
     */
    public static final int DO_NOTHING = 0;
    public static final int CHECKING = 1;
    public static final int UPDATING = 2;
    public static final int UPDATESUCCESS = 85;

    public static final String AUTO_UPDATE_ACTION = "com.talletia.heartyservice.VirusLibAutoUpdate";

    private UpdateManager mUpdateManager = null;
    private ICheckListener mCheckListener = null;
    private IUpdateListener mUpdateListener = null;
    private QScannerManagerV2 mQScannerMananger = null;

    // Keeps the instance alive while a check or update is in progress
    private static EngineDataUpdateManager sStrongRef = null;

    private int mUpdateState = DO_NOTHING;
    /**
     * Second value given with the state: the download percent while UPDATING, the engine's error
     * or event code for NETWORK_ERR and UPDATE_ERR, otherwise 0.
     */
    private int mInfo = 0;

    /**
     * Weak references, so a registered callback does not keep its owner alive; cleared entries are
     * pruned in removeEngineDataUpdateCallBacks and notifyChange.
     */
    private ArrayList<WeakReference<EngineDataUpdateCallBacks>> mCallBacks = new ArrayList<WeakReference<EngineDataUpdateCallBacks>>();

    public static final int MSG_UPDATE_FINISH = 22;

    private static final int MSG_SET_IS_NEED_UPDATE = 4;
    private static final int MSG_ERROR = 3;
    private static final int MSG_FINISH = 77;
    private static final int MSG_UPDATE_PROGRESS = 33;

    private static final String VIRUS_LIB_TIME_FORMAT = "yyyy-MM-dd";

    /**
     * These codes serve both as Message.what values for mHandler and as states handed to
     * callbacks.
     */
    public static final int NETWORK_ERR = -220000;
    public static final int UPDATE_ERR = -210000;

    /**
     * Set by each check call that gets past its early returns; onCheckFinished starts a download
     * only when it is true.
     */
    private boolean mAlsoUpdate;
    /**
     * Set when a check reports an error and reset when a check starts; while it is true,
     * MSG_FINISH leaves the NETWORK_ERR state and callback list untouched.
     */
    private boolean net_error = false;
    /**
     * True from onUpdateStarted until onUpdateFinished or onUpdateCanceled; it is written on the
     * engine's listener threads and read by check and onCheckFinished.
     */
    private boolean isUpdateVirusDB = false;

    /**
     * Created with the no-arg constructor, so it runs on the looper of the thread that constructs
     * the instance; every listener callback funnels its result through here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SET_IS_NEED_UPDATE:
                    ConfigDao.setIsNeedUpdate(msg.arg1 == 1 ? true : false);
                    break;
                case MSG_FINISH:
                    // After a network error the finish message does not reset the state, so the
                    // error stays visible through getUpdateState.
                    if (!net_error) {
                        notifyChange(DO_NOTHING, 0);
                        removeAllCallBacks();
                    }

                    VirusLogHelper.i("Morgan update MSG_FINISH");
                    break;
                case MSG_UPDATE_PROGRESS:
                    notifyChange(UPDATING, msg.arg1);
                    break;
                case MSG_UPDATE_FINISH:
                    // The need-update and once-succeeded flags are written only when the state is
                    // UPDATING, which is set by a progress message or by check while an update is
                    // running.
                    if (mUpdateState == UPDATING) {
                        ConfigDao.setIsNeedUpdate(false);
                        ConfigDao.setIsOnceUpdateSucceed(true);
                    }

                    VirusLogHelper.i("Morgan update MSG_UPDATE_FINISH");
                    notifyChange(MSG_UPDATE_FINISH, 0);
                    removeAllCallBacks();
                    break;
                case NETWORK_ERR:
                    net_error = true;
                    notifyChange(NETWORK_ERR, msg.arg1);
                    removeAllCallBacks();
                    break;
                case UPDATE_ERR:
                    notifyChange(UPDATE_ERR, msg.arg1);
                    removeAllCallBacks();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Fetches the update and scanner managers from their creators and builds the two listeners
     * that the update manager calls back.
     */
    private EngineDataUpdateManager() {
        if (mUpdateManager == null) {
            mUpdateManager = (UpdateManager) ManagerCreatorC
                    .getManager(UpdateManager.class);
            mCheckListener = new CheckListener();
            mUpdateListener = new UpdateListener();
            mQScannerMananger = (QScannerManagerV2) ManagerCreatorF
                    .getManager(QScannerManagerV2.class);
        }
    }

    public static EngineDataUpdateManager getInstance() {
        HeartyServiceApp.checkThreadValid();

        EngineDataUpdateManager manager = sInstance.get();

        if (manager == null) {
            manager = new EngineDataUpdateManager();
            sInstance = new WeakReference<EngineDataUpdateManager>(manager);
            Log.i(TAG, "new EngineDataUpdateManager" + sInstance.get());
        }

        return manager;
    }

    /**
     * Posted rather than written directly, because it is called from the check listener and the
     * ConfigDao write must happen on the handler's thread.
     */
    private void setIsNeedUpdate(boolean isNeedUpdate) {
        Message msg = Message.obtain(mHandler, MSG_SET_IS_NEED_UPDATE);
        msg.arg1 = isNeedUpdate ? 1 : 0;
        msg.sendToTarget();
    }

    public void addEngineDataUpdateCallBacks(EngineDataUpdateCallBacks callBacks) {
        HeartyServiceApp.checkThreadValid();

        if (callBacks == null) {
            return;
        }
        // Duplicates are kept; adding the same callback twice gives two entries, and a remove call
        // deletes both.
        mCallBacks.add(new WeakReference<EngineDataUpdateCallBacks>(callBacks));
    }

    public void removeEngineDataUpdateCallBacks(
            EngineDataUpdateCallBacks callBacks) {
        HeartyServiceApp.checkThreadValid();

        if (callBacks == null) {
            return;
        }
        EngineDataUpdateCallBacks cb;
        // The index is stepped back after each removal so the element shifted into slot i is not
        // skipped.
        for (int i = 0; i < mCallBacks.size(); i++) {
            cb = mCallBacks.get(i).get();
            if (cb == null || cb == callBacks) {
                mCallBacks.remove(i);
                i--;
            }
        }

        // Re-sends the current state so the callback that is now first in the list learns it.
        notifyChange(mUpdateState, mInfo);
    }

    private void removeAllCallBacks() {
        mCallBacks.clear();
    }

    private void notifyChange(int updateState, int info) {
        mUpdateState = updateState;
        mInfo = info;

        // Dropping the strong reference on DO_NOTHING lets the instance be collected again once
        // idle.
        if (mUpdateState == DO_NOTHING) {
            sStrongRef = null;
        } else {
            // A mismatch between this object and the weak or strong static reference is only
            // logged; execution continues and this object becomes the strong reference.
            if (((this != sInstance.get()) || (sStrongRef != null && sStrongRef != this))) {
                Log.e(TAG, "error more than one Instance:" + this
                        + ":" + sInstance.get() + ":" + sStrongRef);
            }

            sStrongRef = this;
        }

        ArrayList<EngineDataUpdateCallBacks> notifycbs = new ArrayList<EngineDataUpdateCallBacks>();

        // Walks from the front, removing cleared references until a live one is found; with
        // [cleared, A, B], the cleared entry is removed, A is notified and B is not.
        int i = 0;
        // remove GC
        while (mCallBacks.size() > i) {
            EngineDataUpdateCallBacks cb = mCallBacks.get(i).get();
            if (cb == null) {
                mCallBacks.remove(i);
                i--;
            } else {
                notifycbs.add(cb);
                // only the first live callback is notified
                break;
            }
            i++;
        }

        for (EngineDataUpdateCallBacks cb : notifycbs) {
            cb.onStateChange(mUpdateState, mInfo);
        }

        VirusLogHelper.i("Morgan update notifyChange:" + mUpdateState + ":"
                + mInfo + ":" + mCallBacks.size());
    }

    class CheckListener implements ICheckListener {
        public void onCheckStarted() {
            net_error = false;
        }

        public void onCheckFinished(final CheckResult result) {
            // A null result or list ends the check without touching the need-update flag.
            if (result == null || result.mUpdateInfoList == null) {
                final Message msg = Message
                        .obtain(mHandler, MSG_FINISH);

                msg.sendToTarget();
            } else {
                boolean newLibExisted = false;
                for (UpdateInfo updateInfo : result.mUpdateInfoList) {
                    VirusLogHelper.i("Morgan update =====UpdateInfoList======"+updateInfo.fileName);
                    // When any listed file name contains this string, that local file is deleted
                    // before the need-update flag is set.
                    if (updateInfo.fileName.contains("70003.amf")) {
                        newLibExisted = true;
                    }
                }

                // An empty list means nothing to download: the flag is cleared and MSG_FINISH
                // returns the state to DO_NOTHING.
                if (result.mUpdateInfoList.size() == 0) {
                    setIsNeedUpdate(false);
                    Message msg = Message.obtain(mHandler, MSG_FINISH);
                    msg.sendToTarget();
                } else {
                    VirusLogHelper.i("Morgan update setIsNeedUpdate(true) ");
                    if (newLibExisted) {
                        HeartyServiceApp.getApplication()
                                .deleteFile("70003.amf");
                        VirusLogHelper.i("Morgan update delete virus lib ");
                    }
                    setIsNeedUpdate(true);
                    // Downloads only when check asked for it and no update is already running;
                    // otherwise only the need-update flag is recorded.
                    if (mAlsoUpdate && !isUpdateVirusDB) {
                        mUpdateManager.update(result.mUpdateInfoList,
                                mUpdateListener);
                    }
                }

            }
        }

        /**
         * Every check event is reported as NETWORK_ERR, with the engine's code in arg1.
         */
        public void onCheckEvent(int errorCode) {
        	Message msg = Message.obtain(mHandler, NETWORK_ERR);
            msg.arg1 = errorCode;
            msg.sendToTarget();
        }

        public void onCheckCanceled() {
        }
    }

    class UpdateListener implements IUpdateListener {
        public void onUpdateFinished() {

            final Message msg = Message.obtain(mHandler, MSG_UPDATE_FINISH);
            msg.sendToTarget();

            isUpdateVirusDB = false;
            VirusLogHelper.i("Morgan update onUpdateFinished");

            UIService.removeRef("update_virus_db");
        }

        public void onUpdateStarted() {
            isUpdateVirusDB = true;

            // 20*60*1000 = 1,200,000 ms; the same key is removed in onUpdateFinished and
            // onUpdateCanceled.
            long outTime = 20*60*1000;
            UIService.addRef("update_virus_db", outTime);
        }

        public void onUpdateCanceled() {

            isUpdateVirusDB = false;
            UIService.removeRef("update_virus_db");
        }

        /**
         * Every update event is reported as UPDATE_ERR, with the event code as info.
         */
        public void onUpdateEvent(UpdateInfo updateInfo, int eventCode) {
        	Message msg = Message.obtain(mHandler, UPDATE_ERR);
            msg.arg1 = eventCode;
            msg.sendToTarget();
        }

        public void onProgressChanged(UpdateInfo updateInfo, int percent) {
            Message msg = Message.obtain(mHandler, MSG_UPDATE_PROGRESS);
            // Only arg1 is read by mHandler; the UpdateInfo rides along in obj.
            msg.obj = updateInfo;
            msg.arg1 = percent;
            msg.sendToTarget();
        }

    }

    public int getUpdateState() {
        return mUpdateState;
    }

    public void check(boolean alsoUpdate) {
        HeartyServiceApp.checkThreadValid();

        VirusLogHelper.i("Morgan update check isUpdateVirusDB = "
                + isUpdateVirusDB);

        // While a download is running, no new check starts; callbacks are just told UPDATING with
        // info 0.
        if (isUpdateVirusDB) {
            notifyChange(UPDATING, 0);
            return;
        } else if (HeartyServiceApp.isFirstStart()) {
            return;
        }

        mAlsoUpdate = alsoUpdate;
        VirusLogHelper.i("Morgan update check mAlsoUpdate = " + mAlsoUpdate);
        notifyChange(CHECKING, 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                long randomTime = -1L;
                try {
                    // Exceptions thrown by the engine's check are logged here and not passed to
                    // callbacks.
                    mUpdateManager.check(720861814476242946L,
                            mCheckListener, randomTime);
                } catch (Exception ex) {
                    Log.e(TAG, "error", ex);
                }
            }
        }).start();
    }

    /**
     * Reads the auto-update setting (default true); because the Intent and request code 0 are the
     * same each time, cancel matches the PendingIntent used by setRepeating.
     */
    public static void checkAutoUpdate() {
        HeartyServiceApp.checkThreadValid();

        Context appContext = HeartyServiceApp.getDefault();

        boolean isautoupdate = SettingUtils.getBooleanSetting(appContext,
                "virusdb_auto_update_enable", true);

        AlarmManager am = (AlarmManager) appContext
                .getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(AUTO_UPDATE_ACTION);
        PendingIntent pi = PendingIntent.getBroadcast(appContext, 0, i, 0);

        VirusLogHelper.i("Morgan update checkAutoUpdate " + isautoupdate);
        if (isautoupdate) {
            // ELAPSED_REALTIME fires first immediately and then every 86,400,000 ms (24 hours)
            // without waking the device.
            am.setRepeating(
                    AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime(),
                    ONE_DAY_MILLIS, pi);
        } else {
            am.cancel(pi);
        }
    }

    public static String getVirusLibTimeString(Context context) {
        return getVirusLibTime(context);
    }

    /**
     * Goes through getInstance, so it may create the shared instance and its managers.
     */
    public static String getVirusLibTime(Context context) {
        return EngineDataUpdateManager.getInstance().mQScannerMananger
                .getVirusBaseVersion();
    }

    /**
     * Receives the state and info from notifyChange on the handler's thread.
     */
    public interface EngineDataUpdateCallBacks {
        public void onStateChange(int state, int info);
    }

}
