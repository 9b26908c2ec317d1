/*
 * Runs junk scanning and cleaning on top of an external clean manager and space manager. A quick
 * scan (ScanTask) combines rule-based rubbish results with per-app cache sizes into a grouped
 * TrashInfo tree. Deep scans (DeepScanTask subclasses) cover big, audio and video files, similar
 * photos, and per-app private data. Each scan is an AsyncTask on one shared bounded executor; its
 * worker blocks on a lock until the manager's callbacks signal completion, and results reach
 * listeners on the main looper. Results are kept in memory for ten minutes and in SQLite tables
 * for a longer window so later scans can reuse them. The shared CleanManager is reference-counted,
 * so every getCleanManager call, including those whose release happens in an asynchronous
 * callback, must be matched by exactly one releaseCleanManager.
 */
package com.talletia.heartyservice.engine.tencent;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.antivirus.VirusDBUtils;
import com.talletia.heartyservice.clear.AppCacheUtils;
import com.talletia.heartyservice.clear.AutoCleanTask;
import com.talletia.heartyservice.clear.BackgroundScanUtils;
import com.talletia.heartyservice.clear.ClearDBHelper;
import com.talletia.heartyservice.clear.ClearSettingUtils;
import com.talletia.heartyservice.clear.DeepClearDBHelper;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.ThreadPoolUtil;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.engine.AppCacheTrashInfo;
import com.talletia.heartyservice.engine.ClearEngineInterface;
import com.talletia.heartyservice.engine.TrashInfo;
import com.talletia.heartyservice.engine.ZTEDeepAppTrashInfo;
import com.talletia.heartyservice.engine.ZTESubGroupTrashInfo;
import com.talletia.heartyservice.engine.ZTETrashInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.main.UIService;
import com.talletia.heartyservice.paysecurity.NoticeDlgUtil;
import com.talletia.mifavor.widget.AlertDialog;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import pelmelix.fg.creator.ManagerCreatorF;
import pelmelix.fg.module.cleanV2.CleanManager;
import pelmelix.fg.module.cleanV2.IScanTaskCallBack;
import pelmelix.fg.module.cleanV2.IUpdateCallBack;
import pelmelix.fg.module.cleanV2.RubbishEntity;
import pelmelix.fg.module.cleanV2.RubbishHolder;
import pelmelix.fg.module.spacemanager.FileInfo;
import pelmelix.fg.module.spacemanager.FileScanResult;
import pelmelix.fg.module.spacemanager.ISpaceScanListener;
import pelmelix.fg.module.spacemanager.PhotoScanResult;
import pelmelix.fg.module.spacemanager.PhotoSimilarResult;
import pelmelix.fg.module.spacemanager.SpaceManager;

/**
 * 腾讯清理引擎实现
 */
public class TencentClearEngine extends ClearEngineInterface implements IUpdateCallBack {
    private static final String TAG = "TencentClearEngine";

    /**
     * Despite the MSG_ prefix this is a duration, not a message id. It is the ten-minute window in
     * which a finished quick scan or deep scan result is reused, and the delay of the messages
     * that later expire those cached results.
     */
    private static final long MSG_PROTECTED_TRASH_SCAN_TIME = 10 * 60 * 1000L; // 尽量保护10分钟内扫描的信息
    /**
     * Message ids handled by mHandler on the main looper; MSG_CANCEL_DEEP_SCAN carries the space
     * scan type as an Integer in msg.obj.
     */
    private static final int MSG_DESTROY_TRASH_MANAGER = 1;
    private static final int MSG_UPDATE_TRASH_DATA = 2;// 更新腾讯垃圾规则库
    private static final int MSG_CANCEL_DEEP_SCAN = 3;
    private static final int MSG_CHECK_NEED_SCAN_TRASH = 4;

    private static final long ONE_HOUR = 60 * 60 * 1000L;
    private static final long ONE_DAY_MILLIS = 24 * ONE_HOUR;
    /**
     * A quick scan that last succeeded longer ago than this forces a full engine rescan, and a
     * success inside it suppresses the automatic background scan check.
     */
    private static final long FOUR_DAY_MILLIS = 4 * ONE_DAY_MILLIS;

    /**
     * Period of the self-reposting rule-update runnable and also the minimum gap between two real
     * rule updates, measured from the stored trash_db_update_time.
     */
    public static final long RUBBISH_UPDATE_DELAY = 7 * ONE_DAY_MILLIS;// 7天，更新规则库时间间隔

    /**
     * Storage-root-relative directories that getWhiteDirSet always puts into the white-directory
     * set handed to the engine for both quick and disk scans.
     */
    private static final String[] COMMON_WHITE_DIR = new String[] { "/WeShare/backup", "/backup","/T-Phone","/WNL" };

    /**
     * Names pool threads "EngineAsyncTask #1", "#2" and so on; the counter is atomic because the
     * pool may create threads concurrently.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "EngineAsyncTask #" + mCount.getAndIncrement());
        }
    };
    /**
     * With ThreadPoolExecutor rules, the first 5 tasks get core threads, the next 10 wait in this
     * queue, and only when the queue is full are extra threads created, up to 20. So 5 + 10 + 15 =
     * 30 tasks can be in flight, and the default policy rejects the 31st with an exception. The
     * quick scan, its app-cache task and all deep scans share this pool.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(10);
    public static final Executor ENGINE_THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(5, 20, 1, TimeUnit.SECONDS,
            sPoolWorkQueue, sThreadFactory);

    /**
     * The single running quick scan, touched only on the main thread. It is non-null from
     * scanTrash until the task's onFinish or cancelScanTrash clears it, and it is what
     * postRefreshPathMsg and onPostExecute compare against to tell whether a task is still
     * current.
     */
    private ScanTask mScanTask = null;
    /**
     * Completion time of the last fresh quick scan, or -1 when there is no cached result. Together
     * with mTrashList it lets a new ScanTask reuse the result for MSG_PROTECTED_TRASH_SCAN_TIME.
     */
    private long mTrashScanFinishTime = -1;
    private TrashInfo mTrashList;

    /**
     * Shared manager plus its holder count, both guarded by mRefLock. The count is 0 when no
     * manager exists.
     */
    private CleanManager mCleanManager = null;
    private int mCleanManagerRef = 0;
    private Object mRefLock = new Object();

    /**
     * Listener methods resolved once by reflection so DeepScanTask.onMethod can fan one callback
     * out to a whole list of listeners. If a lookup failed the field stays null, and invoke then
     * fails inside onMethod's try, so that callback is only logged.
     */
    private Method mOnScanStarted = null;
    private Method mOnTrashFound = null;
    private Method mOnScanProcessChange = null;
    private Method mOnScanFinished = null;

    /**
     * Created by a ScanTask started with scanFlag 1 when auto clean is allowed, and cleared after
     * doCleanCache runs. While it is set, new listeners are only told that background cleaning is
     * going on.
     */
    private AutoCleanTask mAutoCleanTask = null;

    /**
     * Set to "/1" only when the double-app system property equals 1. It is appended to the
     * internal storage path as an extra scan root and added as a white directory.
     */
    private String mDoubleAppPath = null;
    /**
     * Records whether the last quick scan's auto clean removed more than zero bytes. When true,
     * the next ScanTask drops the cached list, and scan() does not fall back to a full engine scan
     * when the database cache comes back empty.
     */
    private boolean hasAuoCleaned = false;

    /**
     * Bound to the main looper, so all four message handlers run on the UI thread, the same thread
     * HeartyServiceApp.checkThreadValid guards in the public entry points.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case MSG_DESTROY_TRASH_MANAGER:
                destroyTrashManager();
                break;

            case MSG_UPDATE_TRASH_DATA:
                updateRubbishData();
                break;

            case MSG_CANCEL_DEEP_SCAN:
                // The value was boxed by sendCancelDeepScanTrashMsg, so the cast always meets an
                // Integer.
                int type = (Integer) msg.obj;
                cancelDeepScanTrash(type);
                break;
            case MSG_CHECK_NEED_SCAN_TRASH:
                checkNeedScanTrash();
                break;
            }
        }
    };
    private AlertDialog mDialog = null;

    /**
     * Each run only queues MSG_UPDATE_TRASH_DATA (coalesced and delayed 5 s) and then schedules
     * itself again seven days later. Whether a real update happens is decided by the gates in
     * updateRubbishData.
     */
    private Runnable timingUpdateTrashLibRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "timingUpdateTrashLibRunnable sendUpdateTrashDataMsg");
            sendUpdateTrashDataMsg();
            mHandler.postDelayed(timingUpdateTrashLibRunnable, RUBBISH_UPDATE_DELAY);
        }
    };
    /**
     * Package name to display name captured at uninstall time. After removal the name may no
     * longer be found elsewhere, so the dialog prefers this entry over the engine's name.
     */
    private Map<String, String> unInstallName = new HashMap<String, String>();

    /**
     * Order matters. The reflected methods must exist before any deep scan fans out callbacks, the
     * double-app roots must be registered before the first scan, and init then starts the timers.
     */
    public TencentClearEngine() {
        loadMethod();
        checkDoubleApp();

        // init db
        try {
            // Opening both helpers here makes their databases get created or upgraded at
            // construction time instead of in the middle of a scan; a failure is only logged.
            ClearDBHelper.getInstance().getReadableDatabase();
            DeepClearDBHelper.getInstance().getReadableDatabase();
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        init();
    }

    /**
     * Each lookup uses the exact parameter types, so these must match TrashListener's signatures
     * (onTrashFound takes a primitive long); each lookup fails on its own without affecting the
     * others.
     */
    private void loadMethod() {
        try {
            mOnScanStarted = TrashListener.class.getMethod("onScanStarted", TrashInfo.class);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        try {
            mOnTrashFound = TrashListener.class.getMethod("onTrashFound", long.class);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        try {
            mOnScanProcessChange = TrashListener.class.getMethod("onScanProcessChange", int.class, String.class);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        try {
            mOnScanFinished = TrashListener.class.getMethod("onScanFinished", TrashInfo.class);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * The first caller creates the manager and sets the count to 1, and later callers just
     * increment it. If creation returns null the count is left unchanged and null is returned.
     * Example: two concurrent users bring the count to 2; the first release drops it to 1 and
     * keeps the manager, and the second release destroys it.
     */
    private CleanManager getCleanManager() {
        synchronized (mRefLock) {
            if (null == mCleanManager) {
                mCleanManager = ManagerCreatorF.getManager(CleanManager.class);
                if (null == mCleanManager) {
                    return null;
                }
                mCleanManagerRef = 1;
            } else {
                mCleanManagerRef++;
            }
            return mCleanManager;
        }
    }

    /**
     * Decrements without going below zero and destroys the manager once no holder is left. An
     * exception from onDestroy is logged, and the field is cleared either way so the next
     * getCleanManager builds a fresh instance.
     */
    private void releaseCleanManager() {
        synchronized (mRefLock) {
            if (mCleanManagerRef > 0) {
                mCleanManagerRef--;
            }
            if (mCleanManagerRef <= 0) {
                Log.i(TAG, "releaseCleanManager onDestroy");
                try {
                    mCleanManager.onDestroy();
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }
                mCleanManager = null;
            }
        }
    }

    /**
     * Without double-app support this only creates the manager and releases it straight away,
     * which with no other holder destroys it again. With it enabled, "<internal storage path>/1"
     * is appended as a custom storage root to both managers, and "/1" becomes a white path for the
     * space manager. For example, an internal path of /storage/emulated/0 gives
     * /storage/emulated/0/1.
     */
    private void checkDoubleApp() {
        if (SystemProperties.getInt("persist.sys.doubleapp.enable", 0) != 1) {
            getCleanManager();
            releaseCleanManager();
        } else {
            mDoubleAppPath = "/" + 1;
            String path = SDUtils.getJustInternalSDPath() + mDoubleAppPath;

            CleanManager cleanManager = getCleanManager();
            Log.i(TAG, "CleanManager appendCustomSdcardRoots " + path + ":" + cleanManager);
            cleanManager.appendCustomSdcardRoots(path);
            releaseCleanManager();

            SpaceManager spaceManager = ManagerCreatorF.getManager(SpaceManager.class);
            Log.i(TAG, "SpaceManager appendCustomSdcardRoots " + path + ":" + spaceManager);
            spaceManager.appendCustomSdcardRoots(path);
            spaceManager.appendWhitePath(mDoubleAppPath);
        }
    }

    /**
     * Removing before posting keeps repeated init calls from starting a second periodic chain. The
     * post runs the runnable almost at once, queuing a rule update 5 s later, and the scan check
     * fires 20 s from now.
     */
    public void init() {
        mHandler.removeCallbacks(timingUpdateTrashLibRunnable);
        mHandler.post(timingUpdateTrashLibRunnable);
        sendCheckNeedScanTrashMsg();
    }

    /**
     * The do/while(false) acts as a breakable block that ends with ret holding the decision. The
     * scan is skipped on a security test build until the user_enter flag is set, and also when a
     * quick scan succeeded within four days or a check already ran within one day. The check time
     * is written before scanning, so even a failed background scan is not retried for a day.
     */
    private void checkNeedScanTrash() {
        boolean ret;

        do {
            if (XmlParseUtils.isSecurityTestVersion()
                    && !SettingUtils.getBooleanSetting(HeartyServiceApp.getDefault(), "user_enter",
                            false)) {
                ret = false;
                break;
            }

            SharedPreferences sp = SettingUtils.getSharedPreferences("clear_info");
            if (ClearSettingUtils.isTimeValid(SettingUtils.getLongSetting(sp, "quick_scan_success_time", -1),
                    FOUR_DAY_MILLIS)
                    || ClearSettingUtils.isTimeValid(SettingUtils.getLongSetting(sp, "quick_scan_check_time",
                            -1), ONE_DAY_MILLIS)) {
                ret = false;
                break;
            }
            SettingUtils.putLongSetting(sp, "quick_scan_check_time", System.currentTimeMillis());
            ret = true;
        } while (false);
        if (ret) {
            // Background scan with no listener and flag 0, so cached results may be reused and no
            // auto-clean task is created.
            scanTrash(null, 0);
        }
    }

    @Override
    public void scanTrash(TrashListener trashListener, int scanFlag) {
        HeartyServiceApp.checkThreadValid();
        if (null != mScanTask) {
            if (trashListener != null) {
                mScanTask.setTrashList(trashListener);
            }
        } else {
            mScanTask = new ScanTask(scanFlag);
            mScanTask.setTrashList(trashListener);
            mScanTask.executeOnExecutor(ENGINE_THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Dropping both fields makes the next ScanTask's initScanList see no valid cache.
     */
    @Override
    public void clearTrashCache() {
        mTrashScanFinishTime = -1;
        mTrashList = null;
    }

    @Override
    public void cancelScanTrash(TrashListener trashListener) {
        HeartyServiceApp.checkThreadValid();
        if (trashListener != null && null != mScanTask && mScanTask.mTrashListener.get() == trashListener) {
            mScanTask.cancelScan();
            mScanTask = null;
        }
    }

    @Override
    public void unregistTrashListener(TrashListener trashListener) {
        HeartyServiceApp.checkThreadValid();
        if (null != mScanTask && mScanTask.mTrashListener.get() == trashListener) {
            mScanTask.setTrashList(null);
        }
    }

    /**
     * Quick scan. The constructor, on the main thread, decides between reusing the cached result
     * and scanning. doInBackground either replays the cache or runs scan(), which reads the
     * database cache and falls back to the engine, and then runs any auto clean. onPostExecute
     * caches the result and notifies the listener.
     */
    private class ScanTask extends AsyncTask<Void, Void, TrashInfo> {
        /**
         * Private to this task's mScanTaskHandler: a 50 ms path-display refresh loop and a
         * 30-minute scan timeout.
         */
        private static final int MSG_REFRESH_PATH = 1;
        private static final int MSG_SCAN_TIMEOUT = 2;

        /**
         * Live per-type totals for the progress display, indexed by trash type. Slot 3 stays null
         * because no quick-scan type maps to it. mAppCacheTrash aliases slot 0 and is the monitor
         * for updates that come from both the engine callback and the app-cache task.
         */
        private TrashInfo[] mTrashGroupList = new TrashInfo[5];
        private TrashInfo mAppCacheTrash;

        /**
         * Package to cache size, filled by AppCacheScanTask.onFinish; it stays null if the cache
         * task never finished.
         */
        private Map<String, Long> mAppCacheMap = null;
        private final Object mLock = new Object();
        private CleanManager mScanTaskCleanManager;
        /**
         * -1 means the engine scan was not started, 0 means easyScan is running, and
         * QUICK_SCAN_STATE_FINISH (1) means a terminal callback arrived. It is read and written
         * under mLock.
         */
        private Integer mQuickScanState = -1;
        /**
         * Non-null only when initScanList chose to reuse the cached mTrashList; doInBackground
         * then skips scanning entirely.
         */
        private TrashInfo mScanTrashList = null;
        /**
         * Held weakly so a running scan does not keep a closed screen alive; every notification
         * first checks that the reference is still set.
         */
        private WeakReference<TrashListener> mTrashListener = new WeakReference<TrashListener>(null);
        private HashSet<Integer> mTrashWhiteList;
        private int mProgress = 0;
        /**
         * Recently scanned paths, newest first and capped at 100, which the refresh loop cycles
         * through with mScanPathIndex. Engine and cache-task threads add to it, so all access goes
         * through mScanPathListLock.
         */
        private ArrayList<String> mScanPathList = new ArrayList<String>();
        private int mScanPathIndex = 0;
        final private Object mScanPathListLock = new Object();

        private boolean mIsForceRefresh = false;
        private AppCacheScanTask mListCacheTask = null;
        private RubbishHolder mRubbishHolder = null;

        /**
         * Runs on the main thread inside scanTrash before the task is executed.
         */
        ScanTask(int scanFlag) {
            initScanList(scanFlag);
            if (scanFlag == 1 && ClearSettingUtils.canAutoClean()) {
                mAutoCleanTask = new AutoCleanTask();
            }
        }

        /**
         * Shows the next remembered path and wraps the index when it runs past the end. Example:
         * with 3 paths and an index of 3, the index resets to 0, path 0 is shown and the index
         * becomes 1. Progress -1 tells the listener that only the path text changed.
         */
        private void realRefreshPath() {
            String path;
            synchronized (mScanPathListLock) {
                if (mScanPathList.isEmpty()) {
                    return;
                }

                if (mScanPathIndex < 0 || mScanPathIndex >= mScanPathList.size()) {
                    mScanPathIndex = 0;
                }
                path = mScanPathList.get(mScanPathIndex);
                mScanPathIndex++;
            }

            TrashListener listener = mTrashListener.get();
            if (listener != null) {
                listener.onScanProcessChange(-1, path);
            }
        }

        /**
         * Inserting at the front and resetting the index makes the next refresh show the newest
         * path. The 101st entry pushes out the oldest one.
         */
        private void addScanPath(String path) {
            if (!TextUtils.isEmpty(path)) {
                synchronized (mScanPathListLock) {
                    mScanPathList.add(0, path);
                    mScanPathIndex = 0;
                    if (mScanPathList.size() > 100) {
                        mScanPathList.remove(mScanPathList.size() - 1);
                    }
                }
            }
        }

        /**
         * Keeps at most one pending refresh, and only while this task is still the current scan.
         * Because the handler re-posts after every refresh, this forms a loop of about 20
         * refreshes a second that ends when onFinish removes the message or the task stops being
         * current.
         */
        private void postRefreshPathMsg() {
            if (mScanTask == this && !mScanTaskHandler.hasMessages(MSG_REFRESH_PATH)) {
                mScanTaskHandler.sendEmptyMessageDelayed(MSG_REFRESH_PATH, 50L);
            }
        }

        /**
         * A pending auto clean makes the method return before the reference is swapped, so such a
         * listener is not stored. Otherwise a new listener gets a snapshot tree in the order 1, 0,
         * 4, then 2 if APK scanning is enabled, the current progress, and the start of the path
         * loop. A different previous listener is closed with onScanFinished(null). A null argument
         * skips the notifications but still replaces the stored reference.
         */
        void setTrashList(TrashListener listener) {
            HeartyServiceApp.checkThreadValid();
            if (listener != null) {
                if (mAutoCleanTask != null) {
                    listener.onBackgroundCleaning();
                    return;
                }

                TrashInfo trashList = new TrashInfo();
                trashList.mChildTrashInfo = new ArrayList<TrashInfo>();
                trashList.mChildTrashInfo.add(mTrashGroupList[1]);
                trashList.mChildTrashInfo.add(mTrashGroupList[0]);
                trashList.mChildTrashInfo.add(mTrashGroupList[4]);
                if (ClearSettingUtils.isScanApkEnable()) {
                    trashList.mChildTrashInfo.add(mTrashGroupList[2]);
                }
                listener.onScanStarted(trashList);

                listener.onScanProcessChange(mProgress, null);
                listener.onTrashFound(1);
                postRefreshPathMsg();
            }
            TrashListener oldListener = mTrashListener.get();
            mTrashListener = new WeakReference<TrashListener>(listener);
            if (oldListener != null && oldListener != listener) {
                oldListener.onScanFinished(null);
            }
        }

        /**
         * Builds display groups for types 0, 1, 2 and 4 with zero size. Type 3 is skipped to match
         * getTrashType, which never yields 3.
         */
        private void initTrashGroupList() {
            for (int i = 0; i <= 4; i++) {
                if (i == 3) {
                    continue;
                }
                TrashInfo groupTrash = new TrashInfo();
                groupTrash.mType = i;
                groupTrash.mSize = 0;
                groupTrash.mName = ZTETrashInfo.getTypeString(i);
                mTrashGroupList[i] = groupTrash;
                if (i == 0) {
                    mAppCacheTrash = groupTrash;
                }
            }
        }

        /**
         * The scan is forced when the caller asked with flag 1, or when no quick scan succeeded
         * within four days. A forced scan ignores both the in-memory and the database caches.
         */
        private void setForceScanStatus(int scanFlag) {
            mIsForceRefresh = scanFlag == 1;
            SharedPreferences sp = SettingUtils.getSharedPreferences("clear_info");
            if (!mIsForceRefresh && !ClearSettingUtils.isTimeValid(SettingUtils.getLongSetting(sp,
                    "quick_scan_success_time", -1), FOUR_DAY_MILLIS)) {
                mIsForceRefresh = true;
            }
        }

        /**
         * Reuses mTrashList only if the scan is not forced, the last fresh scan finished within
         * ten minutes, and the previous auto clean freed nothing. Otherwise the cache is dropped
         * so doInBackground scans. formatTrashList on the reused tree drops entries whose files
         * have gone and re-sorts.
         */
        private void initScanList(int scanFlag) {
            setForceScanStatus(scanFlag);
            initTrashGroupList();

            if (mIsForceRefresh || !ClearSettingUtils.isTimeValid(mTrashScanFinishTime, MSG_PROTECTED_TRASH_SCAN_TIME)) {
                Log.e(TAG, "clearTrashCache");
                Log.e(TAG, "mIsForceRefresh-->" +mIsForceRefresh);
                clearTrashCache();
            } else {
                if (hasAuoCleaned) {
                    Log.e(TAG, "hasAuoCleaned true");

                    clearTrashCache();
                } else {
                    Log.e(TAG, "hasAuoCleaned false");

                    mScanTrashList = mTrashList;
                    formatTrashList(mScanTrashList);
                }
            }
        }

        /**
         * cancel(true) interrupts the worker. Under mLock the engine scan and the cache task are
         * then stopped too. This can get the lock even while scanByEngine sits in its wait,
         * because wait releases the monitor. The stopped engine reports through onFinish, which
         * wakes the waiter. The timeout message also ends up here.
         */
        void cancelScan() {
            cancel(true);
            Log.i(TAG, "ScanTask cancelScan start");

            synchronized (mLock) {
                if (null != mScanTaskCleanManager) {
                    mScanTaskCleanManager.cancelScan(1);
                }
                if (null != mListCacheTask) {
                    mListCacheTask.cancelScan();
                }
            }
            Log.i(TAG, "ScanTask cancelScan end");
        }

        /**
         * For a replayed cache, copies each top-level group's total into the matching display
         * group and then notifies once. The null check skips any type without a display slot.
         */
        private void dealResult(TrashInfo trashInfo) {
            if (TrashInfo.hasChild(trashInfo)) {
                for (TrashInfo child : trashInfo.mChildTrashInfo) {
                    if (child != null && mTrashGroupList[child.mType] != null) {
                        mTrashGroupList[child.mType].mSize = child.getSize();
                    }
                }
                notifySizeChange(0);
            }
        }

        private void notifySizeChange(long size) {
            TrashListener listener = mTrashListener.get();
            if (listener != null) {
                listener.onTrashFound(size);
            }
        }

        /**
         * The database cache is tried first unless the scan is forced; if it reads, the stored app
         * cache sizes are added to it. When formatting leaves no children and no auto clean just
         * ran, the full engine scan runs on fresh groups. That path sets mIsForceRefresh so
         * scanSuccess records a new success time.
         */
        private TrashInfo scan() {
            TrashInfo trashList = new TrashInfo();
            mTrashWhiteList = ClearDBHelper.getWhiteSet();

            TrashInfo[] trashGroupList = getTrashGroupList(trashList);
            Map<String, TrashInfo> pkgTrashMap = new HashMap<String, TrashInfo>();

            if (!mIsForceRefresh && readTrashCache(pkgTrashMap, trashGroupList)) {
                Map<String, Long> appCacheMap = ClearDBHelper.getAppCache();
                addAppCacheToList(appCacheMap, pkgTrashMap, trashGroupList, true);
            }

            formatTrashList(trashList);
            if (!TrashInfo.hasChild(trashList) && !hasAuoCleaned) {
                mIsForceRefresh = true;
                pkgTrashMap.clear();
                trashGroupList = getTrashGroupList(trashList);
                scanByEngine(pkgTrashMap, trashGroupList);
                formatTrashList(trashList);
            }
            return trashList;
        }

        /**
         * A 30-minute timeout message guards the whole engine scan. Under mLock the
         * white-directory set is built, easyScan starts (state 0 on success), and an app-cache
         * listing task starts. The worker then waits in 10 s slices until the cache task has
         * cleared itself and the engine is no longer in state 0. If easyScan returns false the
         * state stays -1, so only the cache task is waited for.
         */
        private void scanByEngine(Map<String, TrashInfo> pkgTrashMap, TrashInfo[] trashGroupList) {
            Log.i(TAG, "scanByEngine begin");
            mScanTaskHandler.sendEmptyMessageDelayed(MSG_SCAN_TIMEOUT, 30 * 60 * 1000L);
            synchronized (mLock) {
                if (!isCancelled()) {
                    mScanTaskCleanManager = getCleanManager();
                    Log.i(TAG, "mScanTaskCleanManager" + mScanTaskCleanManager);

                    // The white set holds the fixed directories, the messaging-app media
                    // directories found on external storage, on internal storage and under the
                    // double-app root. All of them are relative to a storage root.
                    Set<String> whiteDirSet = getWhiteDirSet();
                    putWechatWhiteDirToSet(SDUtils.getExternalSD(), whiteDirSet);
                    File sdcard = SDUtils.getInternalSD();
                    putWechatWhiteDirToSet(sdcard, whiteDirSet);
                    if (mDoubleAppPath != null && sdcard != null) {
                        putWechatWhiteDirToSet(new File(sdcard.getAbsolutePath() + mDoubleAppPath), whiteDirSet);
                    }

                    if (mScanTaskCleanManager.easyScan(new ZTEScanProcessListener(), whiteDirSet)) {
                        mQuickScanState = 0;
                    }
                    mListCacheTask = new AppCacheScanTask();
                    // Passes 24 * 1024 = 24576 bytes to the cache-listing task as mMinCacheSize.
                    mListCacheTask.mMinCacheSize = 24 * 1024L;
                    mListCacheTask.executeOnExecutor(ENGINE_THREAD_POOL_EXECUTOR);

                    while (mListCacheTask != null || mQuickScanState == 0) {
                        try {
                            mLock.wait(10 * 1000L);
                        } catch (Exception e) {
                            Log.e(TAG, "", e);
                        }
                    }
                }
            }

            // Runs after the wait, so mRubbishHolder and mAppCacheMap are whatever the callbacks
            // stored (possibly null after a cancel). The fresh app cache map is persisted before
            // it is merged, so a later non-forced scan can read it back.
            makeTrashInfoList(pkgTrashMap, trashGroupList);
            if (null != mAppCacheMap) {
                ClearDBHelper.insertAppCache(mAppCacheMap);
                addAppCacheToList(mAppCacheMap, pkgTrashMap, trashGroupList, false);
            }

            // The field is nulled before the release, under the same lock cancelScan uses, so a
            // late cancel cannot call into a manager that was already released.
            synchronized (mLock) {
                if (null != mScanTaskCleanManager) {
                    mScanTaskCleanManager = null;
                    releaseCleanManager();
                }
            }

            Log.i(TAG, "scanByEngine end");
        }

        /**
         * Removes entries whose files no longer exist, sorts every group by size, and when APK
         * scanning is disabled drops the type-2 group and recomputes totals and selection. Finally
         * everything is selected by default.
         */
        private void formatTrashList(TrashInfo trashList) {
            if (trashList != null) {
                trashList.removeNotExist();
                if (TrashInfo.hasChild(trashList)) {
                    TrashInfo apkTrashInfo = null;
                    for (TrashInfo trashInfo : trashList.mChildTrashInfo) {
                        trashInfo.sortBySize();
                        if (trashInfo.mType == 2
                                && !ClearSettingUtils.isScanApkEnable()) {
                            apkTrashInfo = trashInfo;
                        }
                    }

                    if (apkTrashInfo != null) {
                        trashList.mChildTrashInfo.remove(apkTrashInfo);
                        trashList.refreshSize();
                        trashList.refreshSelected();
                    }

                    trashList.setSelected(true);
                }
            }
        }

        @Override
        protected TrashInfo doInBackground(Void... params) {
            // The timestamp makes the wake lock and UIService tag unique to this run.
            String tag = "TrashScan" + System.currentTimeMillis();
            final PowerManager.WakeLock wakeLock = doInBackgroundBegin(tag);
            TrashInfo trashInfo;
            try {
                if (mScanTrashList != null) {
                    trashInfo = mScanTrashList;
                    dealResult(trashInfo);
                } else {
                    trashInfo = scan();
                }

                if (mAutoCleanTask != null) {
                    long cleanSize = mAutoCleanTask.doCleanCache();
                    Log.e(TAG, "cleanSize-->" + cleanSize);

                    if (cleanSize > 0) {
                        hasAuoCleaned = true;
                    } else {
                        hasAuoCleaned = false;
                    }

                    mAutoCleanTask = null;
                    Bundle bundle = new Bundle();
                    bundle.putString("clear_size",
                            StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, HeartyServiceApp.getDefault(), cleanSize));
                    // Sends a tracking event carrying the cleaned size as formatted text.
                    ZteTrackManager.getInstance().sendEvent("SE_auto_clear", bundle);
                }else{
                    hasAuoCleaned = false;
                }
            } finally {
                doInBackgroundEnd(wakeLock, tag);
            }

            return trashInfo;
        }

        /**
         * The listener hears first, then the task gives up its current-scan slot only if nobody
         * replaced it. Removing both handler messages stops the path loop and the pending timeout.
         */
        private void onFinish(TrashInfo trashInfo) {
            TrashListener listener = mTrashListener.get();
            if (listener != null) {
                listener.onScanFinished(trashInfo);
            }
            if (mScanTask == this) {
                mScanTask = null;
            }
            mScanTaskHandler.removeMessages(MSG_REFRESH_PATH);
            mScanTaskHandler.removeMessages(MSG_SCAN_TIMEOUT);
        }

        @Override
        protected void onCancelled(TrashInfo trashInfo) {
            super.onCancelled(trashInfo);
            Log.i(TAG, "ScanTask onCancelled");
            onFinish(trashInfo);
        }

        /**
         * Only a fresh scan (not a replay) updates the in-memory cache and its time, and the
         * four-day success mark is written only when the engine actually ran or the scan was
         * forced. The destroy message expires the cache after ten minutes. The selected size of
         * the cached list is published to public_clear_info in every case.
         */
        private void scanSuccess(TrashInfo trashInfo) {
            SharedPreferences sp = SettingUtils.getSharedPreferences("clear_info");
            if (mScanTrashList == null) {
                mTrashScanFinishTime = System.currentTimeMillis();
                mTrashList = trashInfo;
                if (mIsForceRefresh) {
                    SettingUtils.putLongSetting(sp, "quick_scan_success_time", mTrashScanFinishTime);
                }
                sendDestroyTrashManagerMsg();
            }

            long size = 0;
            if (null != mTrashList) {
                size = mTrashList.getSelectSize();
            }
            sp = SettingUtils.getSharedPreferences("public_clear_info");
            Log.d(TAG, "scanSuccess size-->" +size);
            SettingUtils.putLongSetting(sp, "quick_scan_trash_size", size);
        }

        @Override
        protected void onPostExecute(TrashInfo trashInfo) {
            super.onPostExecute(trashInfo);
            Log.i(TAG, "ScanTask onPostExecute");
            // A task that is no longer mScanTask does not overwrite the cache; it only notifies
            // its listener.
            if (mScanTask == this) {
                scanSuccess(trashInfo);
            }
            onFinish(trashInfo);
        }

        /**
         * The white-list key depends on the type. App types 0 and 4 use the package name, the APK
         * type 2 uses the first rubbish key, and every type except 2 uses the description.
         */
        private boolean isInTrashWhiteList(int type, RubbishEntity rubbish) {
            String pkg = null;
            if (type == 0 || type == 4) {
                pkg = rubbish.getPackageName();
            }
            String description = null;
            if (type == 2) {
                description = rubbish.getRubbishKey().get(0);
            } else {
                description = rubbish.getDescription();
            }
            return ClearDBHelper.WhiteTrash.isInWhiteList(mTrashWhiteList, type, pkg, description);
        }

        /**
         * Unlike initTrashGroupList this creates all five groups, but only 1, 0, 4 and 2 are
         * attached to the root, in the same order setTrashList shows. Group 3 has no parent in the
         * tree, and addTrashCacheToGroup never files anything into it.
         */
        private TrashInfo[] getTrashGroupList(TrashInfo trashList) {
            TrashInfo[] trashGroupList = new TrashInfo[5];
            for (int i = 0; i <= 4; i++) {
                TrashInfo groupTrash = new TrashInfo();
                groupTrash.mType = i;
                groupTrash.mParent = trashList;
                groupTrash.mName = ZTETrashInfo.getTypeString(i);
                groupTrash.mChildTrashInfo = new ArrayList<TrashInfo>();
                trashGroupList[i] = groupTrash;
            }

            trashList.mChildTrashInfo = new ArrayList<TrashInfo>();
            trashList.mChildTrashInfo.add(trashGroupList[1]);
            trashList.mChildTrashInfo.add(trashGroupList[0]);
            trashList.mChildTrashInfo.add(trashGroupList[4]);
            trashList.mChildTrashInfo.add(trashGroupList[2]);

            return trashGroupList;
        }

        /**
         * Converts the apk, installed, system and uninstalled rubbish collections, saves the app
         * names, and writes the whole list to the cache tables before white-list filtering. That
         * is why readTrashCache filters again. A failed write marks the task cancelled, so its
         * result is not cached as a success.
         */
        private void makeTrashInfoList(Map<String, TrashInfo> pkgTrashMap, TrashInfo[] trashGroupList) {
            List<ZTETrashInfo> list = new ArrayList<ZTETrashInfo>();
            Map<String, String> appNameMap = new HashMap<String, String>();

            if (mRubbishHolder != null) {
                getTrashInfoFromRubbish(appNameMap, list, mRubbishHolder.getmApkRubbishes());
                getTrashInfoFromRubbish(appNameMap, list, mRubbishHolder.getmInstallRubbishes());
                getTrashInfoFromRubbish(appNameMap, list, mRubbishHolder.getmSystemRubbishes());
                getTrashInfoFromRubbish(appNameMap, list, mRubbishHolder.getmUnInstallRubbishes());

                ClearDBHelper.insertAppNameToDB(appNameMap);
                boolean success = cachePkg(list);
                if (!success) {
                    cancel(false);
                }

                for (ZTETrashInfo trashInfo : list) {
                    if (!trashInfo.isInWhiteList(mTrashWhiteList)) {
                        addTrashCacheToGroup(trashInfo, pkgTrashMap,
                                trashGroupList[trashInfo.mType], appNameMap);
                    }
                }
            }
        }

        /**
         * Each non-white-listed package becomes an AppCacheTrashInfo under its package subgroup in
         * group 0. needRefresh is true only on the database path, because on the engine path
         * AppCacheScanTask.onFound already counted these bytes. Example: two packages with 10 MB
         * and 5 MB add 15 MB to slot 0 and notify once with 15 MB.
         */
        private void addAppCacheToList(Map<String, Long> appCacheMap, Map<String, TrashInfo> pkgTrashMap,
                TrashInfo[] trashGroupList, boolean needRefresh) {
            Set<Map.Entry<String, Long>> set = appCacheMap.entrySet();
            long size = 0;
            for (Map.Entry<String, Long> entry : set) {
                String pkg = entry.getKey();
                if (ClearDBHelper.WhiteTrash.isInWhiteList(mTrashWhiteList, 0, pkg,
                        "系统缓存")) {
                    continue;
                }
                long itemSize = entry.getValue();
                AppCacheTrashInfo appCacheTrashInfo = new AppCacheTrashInfo(pkg, itemSize);
                addTrashCacheToGroup(appCacheTrashInfo, pkgTrashMap,
                        trashGroupList[0], null);
                size += itemSize;
            }

            if (needRefresh) {
                mTrashGroupList[0].mSize += size;
                notifySizeChange(size);
            }
        }

        /**
         * Empties both cache tables, then inserts entry by entry and stops at the first failed
         * insert. The write session is always closed in finally, and a false return makes the
         * caller cancel the task.
         */
        private boolean cachePkg(List<ZTETrashInfo> trashList) {
            Log.i(TAG, "cachePkg begin:" + trashList.size());
            SQLiteDatabase db = null;
            boolean ret = true;
            try {
                db = ClearDBHelper.beginWriteClearDB();
                ClearDBHelper.clearTable(db, "trash_cache");
                ClearDBHelper.clearTable(db, "trash_cache_path");

                for (ZTETrashInfo info : trashList) {
                    if (!info.insertToDB(db, "trash_cache", "trash_cache_path")) {
                        ret = false;
                        break;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "", e);
                ret = false;
            } finally {
                ClearDBHelper.endWriteClearDB(db);
                Log.i(TAG, "cachePkg end");
            }
            return ret;
        }

        /**
         * Rebuilds entries from the cache tables, using each entry's first path as its display
         * path. Entries without paths or on the white list are skipped. Any read exception returns
         * false, so scan() skips the app cache merge and may fall back to the engine.
         */
        private boolean readTrashCache(Map<String, TrashInfo> pkgTrashMap, TrashInfo[] trashGroupList) {
            Map<Long, ZTETrashInfo> map = new HashMap<Long, ZTETrashInfo>();
            try {
                ZTETrashInfo.readFromDB(map);
            } catch (Exception e) {
                Log.e(TAG, "", e);
                return false;
            }

            Map<String, String> appNameMap = ClearDBHelper.getAppNameMap();
            for (ZTETrashInfo info : map.values()) {
                if (!info.mPathList.isEmpty()) {
                    info.mPath = info.mPathList.get(0);
                    if (!info.isInWhiteList(mTrashWhiteList)) {
                        mTrashGroupList[info.mType].mSize += info.mSize;
                        addTrashCacheToGroup(info, pkgTrashMap, trashGroupList[info.mType], appNameMap);
                    }
                }
            }

            notifySizeChange(0);
            return true;
        }

        /**
         * Types 1 and 2 go straight under their group, while 0 and 4 go under a per-package
         * subgroup. Any other type, or a null subgroup from getGroupForAppTrash, is silently
         * dropped.
         */
        private void addTrashCacheToGroup(TrashInfo info, Map<String, TrashInfo> pkgTrashMap, TrashInfo trashGroup,
                Map<String, String> appNameMap) {
            TrashInfo group = null;
            switch (info.mType) {
            case 1:
            case 2:
                group = trashGroup;
                break;
            case 0:
            case 4:
                group = getGroupForAppTrash(info, pkgTrashMap, trashGroup, appNameMap);
                break;
            default:
                return;
            }
            if (group != null) {
                group.mChildTrashInfo.add(info);
                info.mParent = group;
            }
        }

        /**
         * Cache entries (type 0) are kept only for installed packages and leftovers (type 4) only
         * for uninstalled ones, so stale database rows for reinstalled or removed apps fall away.
         * A leftover's name comes from the saved name map, or from StringUtils.trimHead of the
         * package name. Because the two cases exclude each other, keying pkgTrashMap by package
         * alone never mixes the two types.
         */
        private TrashInfo getGroupForAppTrash(TrashInfo info, Map<String, TrashInfo> pkgTrashMap, TrashInfo trashGroup,
                Map<String, String> appNameMap) {
            String appName = null;
            if (info.mType == 0) {
                if (!InstalledPackages.isPackageExist(info.mPkg)) {
                    return null;
                }
                appName = InstalledPackages.getAppName(info.mPkg);
            } else if (info.mType == 4) {
                if (InstalledPackages.isPackageExist(info.mPkg)) {
                    return null;
                }
                appName = appNameMap.get(info.mPkg);
                if (TextUtils.isEmpty(appName)) {
                    appName = StringUtils.trimHead(info.mPkg);
                }
            }
            TrashInfo group = pkgTrashMap.get(info.mPkg);
            if (group == null) {
                group = new ZTESubGroupTrashInfo(appName, info.mPkg, info.mType, trashGroup);
                trashGroup.mChildTrashInfo.add(group);
                pkgTrashMap.put(group.mPkg, group);
            }
            return group;
        }

        /**
         * Terminal value of mQuickScanState, set by the listener's onFinish to release the wait in
         * scanByEngine.
         */
        private static final int QUICK_SCAN_STATE_FINISH = 1;

        /**
         * Engine callbacks for the quick scan. They run off the main thread and only update
         * display totals, the path ring and progress; the final tree is built later from the
         * RubbishHolder passed to onFinish.
         */
        class ZTEScanProcessListener implements IScanTaskCallBack {
            private List<String> mSdPaths = new ArrayList<String>();
            private int mFileCount = 0;
            private int mFileTotalCount;

            /**
             * A longer external path is put first so prefix stripping matches the most specific
             * root. For example, with internal /sdcard and external /sdcard/ext, /sdcard/ext/a
             * becomes /a instead of /ext/a. The expected file total is the count learned on the
             * last scan, 10000 if none is stored.
             */
            ZTEScanProcessListener() {
                String internalSDPath = SDUtils.getJustInternalSDPath();
                String externalSDPath = SDUtils.getJustExternalSDPath();

                if (!TextUtils.isEmpty(internalSDPath)) {
                    mSdPaths.add(internalSDPath);
                }

                if (!TextUtils.isEmpty(externalSDPath)) {
                    if (!TextUtils.isEmpty(internalSDPath) && externalSDPath.length() > internalSDPath.length()) {
                        mSdPaths.add(0, externalSDPath);
                    } else {
                        mSdPaths.add(externalSDPath);
                    }
                }

                mFileTotalCount = SettingUtils.getIntSetting(SettingUtils.getSharedPreferences("clear_info"),
                        "file_total_count", 10000);

            }

            /**
             * Strips only the first matching storage prefix; a path outside every root is shown
             * unchanged.
             */
            private String formatShowPath(String path) {
                if (!TextUtils.isEmpty(path)) {
                    for (String sd : mSdPaths) {
                        if (path.startsWith(sd)) {
                            path = path.substring(sd.length());
                            break;
                        }
                    }
                }
                return path;
            }

            @Override
            public void onScanStarted() {
                Log.i(TAG, "ScanTask ZTEScanProcessListener onScanStarted");
            }

            @Override
            public void onRubbishFound(RubbishEntity rubbishEntity) {
                if (rubbishEntity != null && rubbishEntity.isSuggest()) {
                    long size = rubbishEntity.getSize();
                    if (size > 0) {
                        int type = getTrashType(rubbishEntity.getRubbishType());
                        if (type >= 0) {
                            if (ScanTask.this.isInTrashWhiteList(type, rubbishEntity)) {
                                return;
                            }
                            if (type == 4) {
                                if (TencentClearEngine.this.isUncertainTrash(rubbishEntity.getAppName())) {
                                    return;
                                }
                            }
                            if (type == 0) {
                                synchronized(mAppCacheTrash) {
                                    mAppCacheTrash.mSize += size;
                                }
                            } else {
                                mTrashGroupList[type].mSize += size;
                            }
                            notifySizeChange(size);
                        }
                    }
                }
            }

            @Override
            public void onScanCanceled(RubbishHolder rubbishHolder) {
                Log.i(TAG, "ScanTask ZTEScanProcessListener onScanCanceled");
                onFinish(rubbishHolder);
            }

            @Override
            public void onScanFinished(RubbishHolder rubbishHolder) {
                // Storing the real count means the next scan's percentage uses it as the
                // denominator.
                Log.i(TAG, "ScanTask ZTEScanProcessListener onScanFinished " + mFileCount);
                if (mFileCount != mFileTotalCount) {
                    SharedPreferences sp = SettingUtils.getSharedPreferences("clear_info");
                    SettingUtils.putIntSetting(sp, "file_total_count", mFileCount);
                }
                onFinish(rubbishHolder);
            }

            @Override
            public void onScanError(int error, RubbishHolder rubbishHolder) {
                Log.i(TAG, "ScanTask ZTEScanProcessListener onScanError" + error);
                onFinish(rubbishHolder);
            }

            @Override
            public void onDirectoryChange(String scanPath, int fileCount) {
                addScanPath(formatShowPath(scanPath));
                if (fileCount > mFileCount) {
                    mFileCount = fileCount;
                    if (mFileCount < mFileTotalCount) {
                        mProgress = mFileCount * 100 / mFileTotalCount;
                        TrashListener listener = mTrashListener.get();
                        if (listener != null) {
                            listener.onScanProcessChange(mProgress, null);
                        }
                    }
                }
            }

            /**
             * All three terminal callbacks end here. The holder is stored before the state change
             * and the notify, so the waiter always sees the final result.
             */
            private void onFinish(RubbishHolder rubbishHolder) {
                synchronized (mLock) {
                    mQuickScanState = QUICK_SCAN_STATE_FINISH;
                    mRubbishHolder = rubbishHolder;
                    mLock.notifyAll();
                }
            }
        }

        /**
         * Cache listing that runs alongside the engine scan on the same pool. It only adds to the
         * live total; the full per-package map arrives in onFinish.
         */
        private class AppCacheScanTask extends AppCacheUtils.ListTask {
            @Override
            protected void onFound(String pkg, long cacheSize) {
                // Uses the same white-list test as addAppCacheToList, so the live total and the
                // final list agree. The listener is not notified here; the bytes show on the next
                // size notification.
                if (cacheSize > 0 && !TextUtils.isEmpty(pkg) && mAppCacheTrash != null) {
                    if (ClearDBHelper.WhiteTrash.isInWhiteList(mTrashWhiteList, 0,
                            pkg, "系统缓存")) {
                        return;
                    }
                    synchronized (mAppCacheTrash) {
                        mAppCacheTrash.mSize += cacheSize;
                    }
                }
            }

            @Override
            protected void onScanPackage(String pkg) {
                addScanPath(pkg);
            }

            /**
             * Clearing mListCacheTask is one of the two conditions that end the wait loop in
             * scanByEngine. It also keeps a later cancelScan from touching a finished task.
             */
            @Override
            protected void onFinish(Map<String, Long> appCacheMap) {
                Log.i(TAG, "mListCacheTask onFinish");
                synchronized (mLock) {
                    mAppCacheMap = appCacheMap;
                    mListCacheTask = null;
                    mLock.notifyAll();
                }
            }
        }

        /**
         * Created with the task on the main thread. MSG_REFRESH_PATH keeps the path loop going,
         * and MSG_SCAN_TIMEOUT cancels a scan that is still running after 30 minutes.
         */
        private Handler mScanTaskHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_REFRESH_PATH:
                    realRefreshPath();
                    postRefreshPathMsg();
                    break;
                case MSG_SCAN_TIMEOUT:
                    cancelScan();
                    break;
                }
            }

        };
    }

    /**
     * The timeout is 30 minutes while charging and 10 minutes otherwise, and it bounds both the
     * UIService reference and the timed wake lock, so the lock expires even if the end step never
     * runs. The lowest priority is set on the current pool thread, and that thread keeps it for
     * later tasks.
     */
    private PowerManager.WakeLock doInBackgroundBegin(String tag) {
        boolean isCharging = BackgroundScanUtils.getInstance().isCharging(HeartyServiceApp.getApplication());

        final long timeout = isCharging ? 30 * 60 * 1000L : 10 * 60 * 1000L;
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
        final PowerManager pm = (PowerManager) HeartyServiceApp.getApplication().getSystemService(
                Context.POWER_SERVICE);
        UIService.addRef(tag, timeout);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
        wakeLock.acquire(timeout);
        return wakeLock;
    }

    /**
     * Releasing a timed wake lock after its timeout has already released it throws, which is why
     * the release is wrapped. The UIService reference is removed in any case.
     */
    private void doInBackgroundEnd(PowerManager.WakeLock wakeLock, String tag) {
        try {
            wakeLock.release();
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        UIService.removeRef(tag);
    }

    /**
     * Returns a new set on every call, so callers can add their own entries without touching
     * shared state.
     */
    private Set<String> getWhiteDirSet() {
        HashSet<String> set = new HashSet<String>();
        for (String dir : COMMON_WHITE_DIR) {
            set.add(dir);
        }
        if (mDoubleAppPath != null) {
            set.add(mDoubleAppPath);
        }
        return set;
    }

    /**
     * Looks one level below the messaging-app directory on the given storage root. Every account
     * directory whose name lacks "temp" and that holds a video or voice2 subdirectory adds its
     * video, voice2, image2 and emoji subpaths, written relative to the storage root. The same
     * relative form is therefore used for every root.
     */
    private void putWechatWhiteDirToSet(File sdCard, Set<String> set) {
        if (sdCard == null) {
            return;
        }
        FileFilter dirFilter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (file.isDirectory()) {
                    String name = file.getName();
                    if (name != null && name.contains("temp")) {
                        return false;
                    }

                    File dir = new File(file, "video");
                    if (dir.exists() && dir.isDirectory()) {
                        return true;
                    } else {
                        dir = new File(file, "voice2");
                        if (dir.exists() && dir.isDirectory()) {
                            return true;
                        }
                    }
                }
                return false;
            }
        };
        File dir = new File(sdCard, "tencent/MicroMsg");
        if (dir.exists()) {
            File[] dirList = dir.listFiles(dirFilter);
            if (dirList != null) {
                for (File file : dirList) {
                    String path = file.getName();
                    Log.i(TAG, "appendWhitePath" + path);
                    set.add("/tencent/MicroMsg/" + path + "/video");
                    set.add("/tencent/MicroMsg/" + path + "/voice2");
                    set.add("/tencent/MicroMsg/" + path + "/image2");
                    set.add("/tencent/MicroMsg/" + path + "/emoji");
                }
            }
        }
    }

    /**
     * Rejects null, non-suggested, unknown-type, path-less and zero-size rubbish, then builds an
     * entry per type. Type 1 is named by its description, types 0 and 4 carry the package and
     * record its app name, and type 2 is named by app name with the description kept separately.
     */
    private ZTETrashInfo getValidZTETrashInfo(RubbishEntity aRubbish, Map<String, String> appNameMap) {
        if (aRubbish == null) {
            return null;
        }
        if (!aRubbish.isSuggest()) {
            return null;
        }
        int type = getTrashType(aRubbish.getRubbishType());
        if (type < 0) {
            return null;
        }
        List<String> pathList = aRubbish.getRubbishKey();
        if (pathList == null || pathList.isEmpty()) {
            return null;
        }

        long size = aRubbish.getSize();
        if (size <= 0) {
            return null;
        }
        ZTETrashInfo trashInfo;
        // The file type is computed before the switch so every type that is kept carries it.
        int fileType = getTrashFileType(aRubbish.getPackageName(), aRubbish.getmFileType(), aRubbish.getmGroupIds());
        String groupIdStr;
        switch (type) {
        case 1:
            final String name = aRubbish.getDescription();
            if (TextUtils.isEmpty(name)) {
                return null;
            }
            groupIdStr = getGroupIds(aRubbish.getmGroupIds());
            trashInfo = new ZTETrashInfo(name, type, size, null, pathList, fileType, groupIdStr);
            break;
        case 4:
            // Uncertain leftovers are dropped; the rest deliberately fall through into the type-0
            // branch, which needs a package name.
            if (isUncertainTrash(aRubbish.getAppName())) {
                return null;
            }
        case 0:
            String pkg = aRubbish.getPackageName();
            if (TextUtils.isEmpty(pkg)) {
                return null;
            }
            groupIdStr = getGroupIds(aRubbish.getmGroupIds());
            trashInfo = new ZTETrashInfo(aRubbish.getDescription(), type, size, pkg, pathList, fileType, groupIdStr);
            appNameMap.put(pkg, aRubbish.getAppName());
            break;
        case 2:
            groupIdStr = getGroupIds(aRubbish.getmGroupIds());
            trashInfo = new ZTETrashInfo(aRubbish.getAppName(), type, size, null, pathList, fileType,
                    groupIdStr);
            trashInfo.mDescription = aRubbish.getDescription();
            break;
        default:
            return null;
        }
        return trashInfo;
    }

    /**
     * Both callers pass the app name. Empty text is never uncertain, and otherwise the check is a
     * plain substring match on the marker text.
     */
    private boolean isUncertainTrash(String description) {
        if (TextUtils.isEmpty(description)) {
            return false;
        }
        return description.contains("疑似");
    }

    /**
     * Null collections are treated as empty; invalid entries are skipped rather than aborting the
     * conversion.
     */
    private void getTrashInfoFromRubbish(Map<String, String> appNameMap, List<ZTETrashInfo> list,
            Collection<RubbishEntity> rubbishList) {
        if (rubbishList != null) {
            for (RubbishEntity aRubbish : rubbishList) {
                ZTETrashInfo info = getValidZTETrashInfo(aRubbish, appNameMap);
                if (info != null) {
                    list.add(info);
                }
            }
        }
    }

    private void getTrashInfoFromRubbish(Map<String, String> appNameMap, List<ZTETrashInfo> list,
            Map<String, RubbishEntity> rubbishList) {
        if (rubbishList != null) {
            getTrashInfoFromRubbish(appNameMap, list, rubbishList.values());
        }
    }

    /**
     * Despite its name this only expires the cached quick-scan result. The pending message is
     * removed first so that, if the result is still inside its window, sendDestroyTrashManagerMsg
     * can post a new one instead of seeing itself as pending.
     */
    private void destroyTrashManager() {
        mHandler.removeMessages(MSG_DESTROY_TRASH_MANAGER);
        if (!ClearSettingUtils.isTimeValid(mTrashScanFinishTime, MSG_PROTECTED_TRASH_SCAN_TIME)) {
            clearTrashCache();
        } else {
            sendDestroyTrashManagerMsg();
        }
    }

    /**
     * Does not restart a pending timer, so the expiry is measured from the first request.
     */
    private void sendDestroyTrashManagerMsg() {
        if (!mHandler.hasMessages(MSG_DESTROY_TRASH_MANAGER)) {
            mHandler.sendEmptyMessageDelayed(MSG_DESTROY_TRASH_MANAGER, MSG_PROTECTED_TRASH_SCAN_TIME);
        }
    }

    /**
     * Only engine types 0, 1, 2 and 4 are accepted, and anything else yields -1 and is rejected by
     * every caller. This is why display slot 3 is never touched by the quick scan.
     */
    private static int getTrashType(int type) {
        switch (type) {
        case 0:
            return 0;
        case 1:
            return 1;
        case 2:
            return 2;
        case 4:
            return 4;
        default:
            return -1;
        }
    }

    /**
     * Identity mapping for engine file types 0 to 5; any other value becomes -1.
     */
    private static int getTrashFileType(int type) {
        int fileType;
        switch (type) {
        case 0:
            fileType = 0;
            break;
        case 1:
            fileType = 1;
            break;
        case 2:
            fileType = 2;
            break;
        case 3:
            fileType = 3;
            break;
        case 4:
            fileType = 4;
            break;
        case 5:
            fileType = 5;
            break;
        default:
            fileType = -1;
            break;
        }
        return fileType;
    }

    private static int GROUP_FILE_TYPE_PIC = 1;// 图片
    private static int GROUP_FILE_TYPE_RADIO = 2;// 音频
    private static int GROUP_FILE_TYPE_VIDEO = 3;// 视频

    /**
     * For the two hard-coded package names, the first recognised group id decides: 1 gives 1, 2
     * gives 3 and 3 gives 2. Unknown ids are skipped and the engine's file type is used as a
     * fallback. Example: ids {5, 2} skip 5 and return 3. All other packages use the engine's file
     * type directly.
     */
    private static int getTrashFileType(String pkgName, int fileType, Integer[] groupIds) {
        int trashFileType;
        if ("com.tencent.mm".equalsIgnoreCase(pkgName)
                || "com.tencent.mobileqq".equalsIgnoreCase(pkgName)) {
            if (groupIds == null || groupIds.length == 0) {
                trashFileType = getTrashFileType(fileType);
            } else {
                for (Integer id : groupIds) {
                    if (id == GROUP_FILE_TYPE_PIC) {
                        trashFileType = 1;
                        return trashFileType;
                    } else if (id == GROUP_FILE_TYPE_RADIO) {
                        trashFileType = 3;
                        return trashFileType;
                    } else if (id == GROUP_FILE_TYPE_VIDEO) {
                        trashFileType = 2;
                        return trashFileType;
                    }
                }
                trashFileType = getTrashFileType(fileType);
            }
        } else {
            trashFileType = getTrashFileType(fileType);
        }
        return trashFileType;
    }

    /**
     * A newly installed package may change the rules, so an update is queued. The manager is told
     * the package is no longer an uninstall, with the acquire and release balanced right here.
     */
    @Override
    public void appAdded(String pkg) {
        if (!TextUtils.isEmpty(pkg)) {
            Log.d(TAG, "appAdded sendUpdateTrashDataMsg");
            sendUpdateTrashDataMsg();

            CleanManager cleanManager = getCleanManager();
            cleanManager.delUninstallPkg(pkg);
            releaseCleanManager();
        }
    }

    /**
     * Each call restarts the 20 s timer, so a burst of calls leads to one check 20 s after the
     * last.
     */
    public void sendCheckNeedScanTrashMsg() {
        mHandler.removeMessages(MSG_CHECK_NEED_SCAN_TRASH);
        mHandler.sendEmptyMessageDelayed(MSG_CHECK_NEED_SCAN_TRASH, 20 * 1000L);
    }

    /**
     * 更新腾讯垃圾数据库
     */
    private void updateRubbishData() {
        HeartyServiceApp.checkThreadValid();
        if (XmlParseUtils.isSecurityTestVersion()
                && !SettingUtils.getBooleanSetting(HeartyServiceApp.getDefault(), "user_enter", false)) {
            Log.d(TAG, "PREF_USER_ENTER_FLAG false");
            return;
        }
        if (!ClearSettingUtils.isAutoUpdateCleanLibEnable()) {
            Log.d(TAG, "isAutoUpdateCleanLibEnable false");
            return;
        }
        if (!isWifiOpen()) {
            Log.d(TAG, "isWifiOpen false");
            return;
        }

        SharedPreferences sp = SettingUtils.getSharedPreferences("clear_info");
        if (ClearSettingUtils.isTimeValid(SettingUtils.getLongSetting(sp, "trash_db_update_time", -1),
                RUBBISH_UPDATE_DELAY)) {
            Log.d(TAG, "isTimeValid false");
            return;
        }

        SettingUtils.putLongSetting(sp, "trash_db_update_time", System.currentTimeMillis());
        CleanManager cleanManager = getCleanManager();
        boolean ret = cleanManager.updateRule(this, -1);
        Log.i(TAG, "updateRule ret " + ret + ",cleanManager " + cleanManager);
        if (!ret) {
            releaseCleanManager();
        }
    }

    /**
     * True only when the Wi-Fi network info reports CONNECTED.
     */
    private static boolean isWifiOpen() {
        final ConnectivityManager connManager = (ConnectivityManager) HeartyServiceApp.getDefault().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        final NetworkInfo.State WFState = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        if (WFState != null && NetworkInfo.State.CONNECTED == WFState) {
            return true;
        }
        return false;
    }

    @Override
    public void updateEnd(int status) {
        Log.i(TAG, "updateRule updateEnd");
        releaseCleanManager();
    }

    /**
     * Unlike the scan-check message, an already pending update is not restarted; calls within the
     * 5 s window collapse into one.
     */
    public void sendUpdateTrashDataMsg() {
        if (!mHandler.hasMessages(MSG_UPDATE_TRASH_DATA)) {
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TRASH_DATA, 5 * 1000L);
        }
    }

    @Override
    public void scanRemovedAppTrash(String pkg) {
        if (!TextUtils.isEmpty(pkg)) {
            Log.d(TAG, "scanRemovedAppTrash sendUpdateTrashDataMsg");
            sendUpdateTrashDataMsg();

            unInstallName.put(pkg, VirusDBUtils.getSoftNameByPkgName(pkg));
            CleanManager cleanManager = getCleanManager();
            cleanManager.addUninstallPkg(pkg);
            boolean ret = cleanManager.scan4app(pkg, new RemovedAppScanTaskCallBack(pkg));
            if (!ret) {
                releaseCleanManager();
            }
            Log.i(TAG, "cleanManager.scan4app" + ret);
        }
    }

    /**
     * Dismisses and forgets the current dialog and drops the UIService reference it held; failures
     * while dismissing are only logged.
     */
    private void closeDialog() {
        if (mDialog != null) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
            mDialog = null;
            UIService.removeRef("RemovedAppTrashDialog");
        }
    }

    /**
     * Every terminal callback releases the reference taken in scanRemovedAppTrash exactly once;
     * only a finished scan goes on to offer cleanup.
     */
    class RemovedAppScanTaskCallBack implements IScanTaskCallBack {
        private String mPkg;

        RemovedAppScanTaskCallBack(String pkg) {
            mPkg = pkg;
        }

        @Override
        public void onScanStarted() {
        }

        @Override
        public void onRubbishFound(RubbishEntity rubbishEntity) {
        }

        @Override
        public void onScanCanceled(RubbishHolder rubbishHolder) {
            onFinish();
        }

        @Override
        public void onScanFinished(RubbishHolder rubbishHolder) {
            checkRemovedAppTrash(rubbishHolder, mPkg);
            onFinish();
        }

        @Override
        public void onScanError(int error, RubbishHolder rubbishHolder) {
            onFinish();
        }

        @Override
        public void onDirectoryChange(String scanPath, int fileCount) {
        }

        private void onFinish() {
            releaseCleanManager();
        }
    }

    /**
     * Runs on the callback thread. Only uninstall rubbish is considered, and any entry for a
     * different package cancels the dialog altogether. A total of zero shows nothing. The name
     * falls back from the uninstall-time name to the engine's name to the package name itself. The
     * dialog is built on the main thread.
     */
    private void checkRemovedAppTrash(RubbishHolder rubbishHolder, final String pkg) {
        if (rubbishHolder != null && !TextUtils.isEmpty(pkg)) {
            Map<String, String> appNameMap = new HashMap<String, String>();
            List<ZTETrashInfo> list = new ArrayList<ZTETrashInfo>();
            getTrashInfoFromRubbish(appNameMap, list, rubbishHolder.getmUnInstallRubbishes());
            long size = 0;
            for (ZTETrashInfo info : list) {
                if (!pkg.equals(info.mPkg)) {
                    Log.e(TAG, "showRemovedAppTrashDialog pkg not same, " + pkg + " : " + info.mPkg);
                    return;
                }
                size += info.getSize();
            }

            if (size <= 0) {
                return;
            }
            String appName = null;
            if (unInstallName.get(pkg) == null) {
                appName = appNameMap.get(pkg);
            } else {
                appName = unInstallName.get(pkg);
            }
            if (TextUtils.isEmpty(appName)) {
                appName = pkg;
            }
            final String appNamef = appName;
            final long trashSize = size;

            // 显示dialog
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showRemovedAppTrashDialog(appNamef, trashSize, list);
                }
            });
        }
    }

    /**
     * Any earlier dialog is closed first, so only one is shown. Since the context is the
     * application, the window must be an overlay or system alert type depending on API level. The
     * dismiss listener clears state only if it belongs to the current dialog, so a replaced dialog
     * cannot wipe its successor. A 60 s UIService reference is held while the dialog is up, and
     * exceptions are only printed.
     */
    private void showRemovedAppTrashDialog(String appName, long size, final List<ZTETrashInfo> list) {
        try {
            closeDialog();
            Context context = HeartyServiceApp.getApplication();
            String sizeText = StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, HeartyServiceApp.getDefault(), size);
            mDialog = new AlertDialog.Builder(context, R.style.ThemeHeartyService2_Dialog_Alert)
                    .setTitle(context.getString(R.string.deleted_apk_file_title, sizeText))
                    .setMessage(
                            Html.fromHtml(context.getString(R.string.uninstalled_trash_remind, appName, sizeText)))
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.clean, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removedAppTrashClean(list);
                        }
                    }).create();
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (mDialog == dialogInterface) {
                        mDialog = null;
                        UIService.removeRef("RemovedAppTrashDialog");
                    }
                }
            });
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                mDialog.getWindow().setType(
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            mDialog.show();
            NoticeDlgUtil.setCustomAlertDialogStyle(mDialog);
            UIService.addRef("RemovedAppTrashDialog", 60 * 1000L);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each confirmed cleanup deletes on its own new thread so file I/O stays off the main thread.
     */
    private static void removedAppTrashClean(final List<ZTETrashInfo> list) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (list != null) {
                    for (ZTETrashInfo info : list) {
                        info.deleteFile();
                    }
                }
            }
        }).start();
    }

    @Override
    public void deepScanTrash(TrashListener trashListener, int spaceScanType, int scanFlag) {
        Log.i(TAG, "deepScanTrash begin spaceScanType=" + spaceScanType);
        HeartyServiceApp.checkThreadValid();
        if (spaceScanType < 0 || spaceScanType >= 8) {
            return;
        }

        int realSpaceScanType = spaceScanType;
        if (realSpaceScanType == 1
                || realSpaceScanType == 2) {
            realSpaceScanType = 0;
        } else if (realSpaceScanType == 3) {
            realSpaceScanType = 4;
        }

        if (scanFlag == 2 || mDeepScanTask[realSpaceScanType] != null) {
            if (mDeepScanTask[realSpaceScanType] != null) {
                mDeepScanTask[realSpaceScanType].registerSpaceListener(spaceScanType, trashListener);
            } else if (trashListener != null) {
                ThreadPoolUtil.getInstance().executeRunnable(new GetScanResultRunnable(trashListener, spaceScanType));
            }
        } else {
            mDeepScanTask[realSpaceScanType] = getDeepScanTask(realSpaceScanType,
                    (scanFlag == 1));
            mDeepScanTask[realSpaceScanType].registerSpaceListener(spaceScanType, trashListener);
            mDeepScanTask[realSpaceScanType].executeOnExecutor(ENGINE_THREAD_POOL_EXECUTOR);
        }

        Log.i(TAG, "deepScanTrash end spaceScanType" + spaceScanType);
    }

    @Override
    public void deleteSync(int spaceScanType, Map<String, Boolean> map) {
        TrashInfo fileTrash = null;
        if (spaceScanType == 3) {
            fileTrash = getScanResult(4);
        } else if (spaceScanType == 4) {
            fileTrash = getScanResult(3);
        } else {
            return;
        }
        if (TrashInfo.hasChild(fileTrash)) {
            for (TrashInfo info : fileTrash.mChildTrashInfo) {
                if (TrashInfo.hasChild(info)) {
                    for (TrashInfo item : info.mChildTrashInfo) {
                        if (item != null && map.get(item.getPath()) != null) {
                            item.mIsDeleted = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Shared base of the deep scans. The worker thread starts a manager scan and blocks in
     * waitScanFinish until a listener calls finishScanWait. mResult then holds the raw manager
     * result, which the subclass turns into mTrashResult. mErrorCode is -1 when cancelled.
     */
    abstract private class DeepScanTask extends AsyncTask<Void, Void, Void> {
        protected final int mSpaceScanType;
        protected TrashInfo mGroupFile = new TrashInfo();
        protected Object mResult = null;
        protected int mProgress = 0;
        protected List<WeakReference<TrashListener>> mSpaceListenersArray = new ArrayList<WeakReference<TrashListener>>();
        protected final Object mLock = new Object();
        protected SpaceManager mSpaceManager = null;
        protected boolean mFinish = false;
        protected int mErrorCode = 0; // -1 canceled
        protected TrashInfo mTrashResult = null;
        protected boolean mIsUseLast = false;
        boolean mIsForceRefresh = false;

        /**
         * A result kept in memory within ten minutes is reused when not forced. mIsUseLast then
         * makes doInBackground skip scanning and onPostExecute skip re-caching.
         */
        DeepScanTask(int spaceScanType, boolean isForceRefresh) {
            mSpaceScanType = spaceScanType;
            mIsForceRefresh = isForceRefresh;
            initGroupTrashInfo(mGroupFile, mSpaceScanType);

            if (!mIsForceRefresh && mTmpResult[mSpaceScanType] != null
                    && ClearSettingUtils.isTimeValid(mTmpResultTime[mSpaceScanType], MSG_PROTECTED_TRASH_SCAN_TIME)) {
                mTrashResult = mTmpResult[mSpaceScanType];
                mIsUseLast = true;
            }
        }

        protected void initGroupTrashInfo(TrashInfo trashInfo, int type) {
            trashInfo.mType = type;
            trashInfo.mSize = 0;
        }

        abstract void registerSpaceListener(int spaceScanType, TrashListener trashListener);

        /**
         * Runs on the main thread. A new listener immediately gets the group's current totals and
         * progress with empty text, so late joiners see the state without waiting for the next
         * callback.
         */
        protected void registerSpaceListener(List<WeakReference<TrashListener>> spaceListenersArray,
                TrashListener trashListener, TrashInfo groupFile) {
            HeartyServiceApp.checkThreadValid();
            if (null != trashListener) {
                synchronized (spaceListenersArray) {
                    spaceListenersArray.add(new WeakReference<TrashListener>(trashListener));
                    trashListener.onScanStarted(groupFile);
                    trashListener.onScanProcessChange(mProgress, "");
                }
            }
        }

        /**
         * Calls the reflected method on every listener still alive, under the list's lock so
         * registration cannot change the list mid-loop. An exception from one listener is logged
         * and does not stop the others.
         */
        protected void onMethod(List<WeakReference<TrashListener>> spaceListenersArray, Method method, Object... args) {
            synchronized (spaceListenersArray) {
                for (WeakReference<TrashListener> trashListenerWeakReference : spaceListenersArray) {
                    TrashListener trashListener = trashListenerWeakReference.get();
                    if (null != trashListener) {
                        try {
                            method.invoke(trashListener, args);
                        } catch (Exception e) {
                            Log.e(TAG, "", e);
                        }
                    }
                }
            }
        }

        protected abstract void scan();

        protected abstract void shutDownISpaceScanListener();

        @Override
        protected Void doInBackground(Void... params) {
            Log.i(TAG, "DeepScanTask doInBackground begin spaceScanType=" + mSpaceScanType);
            String tag = "" + mSpaceScanType + "DeepScanTask" + System.currentTimeMillis();
            final PowerManager.WakeLock wakeLock = doInBackgroundBegin(tag);
            try {
                if (mTrashResult != null) {
                    return null;
                }
                mTrashResult = new TrashInfo();
                mTrashResult.mChildTrashInfo = new ArrayList<TrashInfo>();

                scan();
            } finally {
                if (mErrorCode != 0) {
                    Log.e(TAG, "DeepScanTask error" + mErrorCode);
                }
                Log.i(TAG, "DeepScanTask doInBackground end spaceScanType=" + mSpaceScanType);
                doInBackgroundEnd(wakeLock, tag);
                shutDownISpaceScanListener();
            }
            return null;
        }

        @Override
        protected void onCancelled(Void trashInfo) {
            super.onCancelled(trashInfo);
            onFinish();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            onFinish();
            if (!mIsUseLast) {
                mTmpResult[mSpaceScanType] = mTrashResult;
                mTmpResultTime[mSpaceScanType] = System.currentTimeMillis();
                sendCancelDeepScanTrashMsg(mSpaceScanType);
            }
        }

        /**
         * Delivers the final result on the main thread, then frees the task slot so the next
         * deepScanTrash creates a new task.
         */
        private class GetDeepScanResultRunnable implements Runnable {
            private TrashInfo trashInfo;

            public GetDeepScanResultRunnable(TrashInfo trashInfo) {
                this.trashInfo = trashInfo;
            }

            @Override
            public void run() {
                onMethod(mSpaceListenersArray, mOnScanFinished, trashInfo);
                mDeepScanTask[mSpaceScanType] = null;
            }

        }

        /**
         * Only the task still in its slot publishes. The result is kept through a weak reference,
         * and getScanResult's file checks run on a pool thread before delivery is posted back to
         * the main thread.
         */
        protected void onFinish() {
            if (mDeepScanTask[mSpaceScanType] == this) {
                mFileResult[mSpaceScanType] = new WeakReference<TrashInfo>(mTrashResult);
                ThreadPoolUtil.getInstance().executeRunnable(getScanResultRunnable);
            }
        }

        private Runnable getScanResultRunnable = new Runnable() {
            @Override
            public void run() {
                TrashInfo trashInfo = getScanResult(mSpaceScanType);
                mHandler.post(new GetDeepScanResultRunnable(trashInfo));
            }
        };

        /**
         * Database results are reused when not forced and the last successful write was within
         * three days. Writes set the time to -1 first, so an interrupted write is never reused.
         */
        protected boolean useLastScanResult() {
            if (mIsForceRefresh) {
                return false;
            }

            SharedPreferences sp = SettingUtils.getSharedPreferences("clear_info");
            return ClearSettingUtils.isTimeValid(
                    SettingUtils.getLongSetting(sp, "deep_scan_success_time_type_" + mSpaceScanType, -1),
                    3 * ONE_DAY_MILLIS);// 3天
        }

        protected void setScanTime(long time) {
            SharedPreferences sp = SettingUtils.getSharedPreferences("clear_info");
            SettingUtils.putLongSetting(sp, "deep_scan_success_time_type_" + mSpaceScanType, time);
        }

        /**
         * Paired with waitScanFinish: mFinish changes only under mLock, and the waiter re-checks
         * it after every wake-up or 10 s timeout.
         */
        protected void finishScanWait() {
            synchronized (mLock) {
                mFinish = true;
                mLock.notifyAll();
            }
        }

        protected void waitScanFinish() {
            synchronized (mLock) {
                while (!mFinish) {
                    try {
                        mLock.wait(10 * 1000L);
                    } catch (Exception e) {
                        Log.e(TAG, "", e);
                    }
                }
            }
        }

        /**
         * 开始进行数据库操作，打开数据库，并调用beginTransaction
         * 
         * @return SQLiteDatabase类型实例
         */
        protected SQLiteDatabase beginWriteDB() {
            // The transaction opened here must always be ended with endWriteDB.
            Log.i(TAG, "beginWriteDB " + mSpaceScanType);
            SQLiteDatabase db = DeepClearDBHelper.getInstance().getWritableDatabase();
            db.beginTransaction();
            return db;
        }

        /**
         * 数据库操作的结束方法，调用endTransaction，成功时记录扫描完成时间.
         * 
         * @param isOK
         *            操作成功时传入true，提交事务；操作失败时传入false，不提交事务
         * @param db
         *            SQLiteDatabase类型实例
         */
        protected void endWriteDB(boolean isOK, SQLiteDatabase db) {
            if (isOK) {
                try {
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                    isOK = false;
                }
            }
            if (null != db) {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                    isOK = false;
                }
            }
            Log.i(TAG, "endWriteDB " + mSpaceScanType + " ret" + isOK);
            if (isOK) {
                setScanTime(System.currentTimeMillis());
            }
        }

        /**
         * Adapts space-manager callbacks to the task state. onFinish stores the raw result and
         * error code before waking the worker, and a cancel sets -1.
         */
        protected abstract class ZTEDeepScanListener implements ISpaceScanListener {
            @Override
            public void onStart() {
                onMethod(mSpaceListenersArray, mOnScanStarted, mGroupFile);
            }

            @Override
            public void onFinish(int errCode, Object obj) {
                mResult = obj;
                mErrorCode = errCode;
                finishScanWait();
            }

            @Override
            public void onCancelFinished() {
                mErrorCode = -1;
                finishScanWait();
            }

            @Override
            public void onProgressChanged(int percent) {
                mProgress = percent;
                onMethod(mSpaceListenersArray, mOnScanProcessChange, mProgress, getCurrentScanText(mSpaceScanType));
            }

        }
    }

    /**
     * Covers slot 6, a disk-wide scan of app data, and slots 5 and 7, a private scan of one
     * hard-coded package. For 5 and 7, listeners registered under that type follow mAppGroupFile
     * and get the extracted single-app group; listeners under 6 follow mGroupFile.
     */
    private class DeepScanAppTask extends DeepScanTask implements IScanTaskCallBack {
        private TrashInfo mTrashAppList = null;
        private TrashInfo mAppGroupFile = new TrashInfo();
        private List<WeakReference<TrashListener>> mSpaceAppListenersArray = new ArrayList<WeakReference<TrashListener>>();

        DeepScanAppTask(int spaceSanType, boolean isForceRefresh) {
            super(spaceSanType, isForceRefresh);
            initGroupTrashInfo(mAppGroupFile, spaceSanType);
            // A reused in-memory result for 5 or 7 is the single-app group that onPostExecute
            // kept.
            if (mTrashResult != null) {
                mTrashAppList = mTmpResult[spaceSanType];
            }
        }

        DeepScanAppTask(boolean isForceRefresh) {
            super(6, isForceRefresh);
        }

        @Override
        void registerSpaceListener(int spaceScanType, TrashListener trashListener) {
            switch (spaceScanType) {
            case 5:
            case 7:
                registerSpaceListener(mSpaceAppListenersArray, trashListener, mAppGroupFile);
                break;
            case 6:
                registerSpaceListener(mSpaceListenersArray, trashListener, mGroupFile);
                break;
            }
        }

        @Override
        public void onScanStarted() {
            onMethod(mSpaceListenersArray, mOnScanStarted, mGroupFile);
            onMethod(mSpaceAppListenersArray, mOnScanStarted, mAppGroupFile);
        }

        @Override
        public void onRubbishFound(RubbishEntity rubbishEntity) {
            if (rubbishEntity != null && !rubbishEntity.isSuggest()) {
                long size = rubbishEntity.getSize();
                if (size <= 0) {
                    return;
                }
                int type = getTrashType(rubbishEntity.getRubbishType());
                if (type == 0) {
                    String pkg = getPackageNameByScanType();
                    if (TextUtils.isEmpty(pkg)) {
                        mGroupFile.mSize += size;
                        onMethod(mSpaceListenersArray, mOnTrashFound, -1L);
                    } else {
                        mAppGroupFile.mSize += size;
                        onMethod(mSpaceAppListenersArray, mOnTrashFound, -1L);
                    }
                }
            }
        }

        @Override
        public void onScanCanceled(RubbishHolder rubbishHolder) {
            Log.i(TAG, "DeepScanAppTask DeepScanAppTaskListener onScanCanceled");
            mErrorCode = -1;
            onFinish(rubbishHolder);
        }

        @Override
        public void onScanFinished(RubbishHolder rubbishHolder) {
            Log.i(TAG, "DeepScanAppTask DeepScanAppTaskListener onScanFinished");
            onFinish(rubbishHolder);
        }

        @Override
        public void onScanError(int error, RubbishHolder rubbishHolder) {
            Log.i(TAG, "DeepScanAppTask DeepScanAppTaskListener  onScanError" + error);
            mErrorCode = error;
            onFinish(rubbishHolder);
        }

        @Override
        public void onDirectoryChange(String scanPath, int fileCount) {
        }

        /**
         * The tree is built before the worker is woken, so scan() continues with a complete
         * result.
         */
        private void onFinish(RubbishHolder rubbishHolder) {
            readResult(rubbishHolder);
            finishScanWait();
        }

        /**
         * A recent database result is used when possible. Otherwise the manager scan runs unless
         * the task was cancelled, the result is saved, and the single-app group is split out.
         * Sorting in finally also covers the early return and any exception.
         */
        @Override
        protected void scan() {
            mTrashAppList = new TrashInfo();
            mTrashAppList.mChildTrashInfo = new ArrayList<TrashInfo>();
            try {
                if (useLastScanResult() && readFromDB()) {
                    return;
                }
                if (!isCancelled()) {
                    scanApps();
                }

                writeToDB();
                getAppTrashInfo();
            } finally {
                if (mTrashResult != null) {
                    mTrashResult.sortBySize();
                }
            }
        }

        @Override
        protected void shutDownISpaceScanListener() {
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (!mIsUseLast && !TextUtils.isEmpty(getPackageNameByScanType())) {
                mTmpResult[mSpaceScanType] = mTrashAppList;
            }
        }

        @Override
        protected void onFinish() {
            if (mDeepScanTask[mSpaceScanType] == this) {
                super.onFinish();
                if (!TextUtils.isEmpty(getPackageNameByScanType())) {
                    mFileResult[mSpaceScanType] = new WeakReference<TrashInfo>(mTrashAppList);
                }
                ThreadPoolUtil.getInstance().executeRunnable(getScanResultRunnableForScanApp);
            }
        }

        /**
         * Slot 5 and slot 7 map to the two hard-coded package names, and slot 6 to null, which
         * means a disk-wide scan.
         */
        private String getPackageNameByScanType() {
            return mSpaceScanType == 5 ? "com.tencent.mm"
                    : (mSpaceScanType == 7 ? "com.tencent.mobileqq" : null);
        }

        /**
         * For 5 and 7, finds the target package's subgroup, sorts it with its children shown, and
         * detaches it from the result tree. Every other subgroup is only sorted.
         */
        private void getAppTrashInfo() {
            if (!TrashInfo.hasChild(mTrashResult) || TextUtils.isEmpty(getPackageNameByScanType())) {
                return;
            }
            TrashInfo appInfo = null;
            for (TrashInfo item : mTrashResult.mChildTrashInfo) {
                if (getPackageNameByScanType().equals(item.mPkg)) {
                    appInfo = item;
                    appInfo.sortBySizeAndShowChild();
                } else {
                    item.sortBySize();
                }
            }
            // 将微信/QQ分组单独取出，并从mTrashResult中移除
            if (appInfo != null) {
                mTrashAppList = appInfo;
                mTrashAppList.mParent = null;
                mTrashResult.mChildTrashInfo.remove(mTrashAppList);
            }
        }

        /**
         * Slot 6 scans the disk with the white-directory set, and 5 or 7 scans one package. The
         * worker waits only if the scan started. waitScanFinish re-enters mLock, and wait releases
         * the monitor, so the callback can still get it to signal. The manager reference is
         * released after the wait.
         */
        private void scanApps() {
            CleanManager cleanManager = getCleanManager();
            synchronized (mLock) {
                String pkg = getPackageNameByScanType();
                boolean scanRet = false;
                if (TextUtils.isEmpty(pkg)) {// 扫描disk
                    scanRet = cleanManager.scanDisk(this, getWhiteDirSet());
                } else {// 扫描单个应用
                    scanRet = cleanManager.privateAppScan(this, pkg);
                }
                if (scanRet) {
                    waitScanFinish();
                }
            }

            releaseCleanManager();
        }

        /**
         * Drops leaf entries that have no paths after a database read, since they point at nothing
         * that can be deleted.
         */
        private void checkPath(ZTESubGroupTrashInfo subGroup) {
            ListIterator<TrashInfo> iterator = subGroup.mChildTrashInfo.listIterator();
            while (iterator.hasNext()) {
                ZTEDeepAppTrashInfo info = (ZTEDeepAppTrashInfo) iterator.next();
                if (!TrashInfo.hasChild(info)) {
                    if (info.mPathList == null || info.mPathList.isEmpty()) {
                        iterator.remove();
                    }
                }
            }
        }

        /**
         * Rebuilds subgroups only for packages that are still installed, attaches their paths,
         * drops empty subgroups, and splits out the single-app group. On any exception the partial
         * tree is cleared and false makes scan() rescan.
         */
        private boolean readFromDB() {
            boolean ret = false;
            try {
                SQLiteDatabase db = DeepClearDBHelper.getInstance().getReadableDatabase();
                List<String> list = DeepClearDBHelper.getAppPkgList(db);
                Map<Long, ZTEDeepAppTrashInfo> map = new HashMap<Long, ZTEDeepAppTrashInfo>();
                ArrayList<ZTESubGroupTrashInfo> subGroupList = new ArrayList<ZTESubGroupTrashInfo>();

                for (String pkg : list) {
                    if (InstalledPackages.isPackageExist(pkg)) {
                        ZTESubGroupTrashInfo subGroup = new ZTESubGroupTrashInfo(InstalledPackages.getAppName(pkg),
                                pkg, 0, mTrashResult);
                        ZTEDeepAppTrashInfo.readFromDB(db, subGroup.mType, pkg, subGroup, map);
                        subGroupList.add(subGroup);
                    }
                }
                ZTEDeepAppTrashInfo.readPathFromDB(db, map);
                for (ZTESubGroupTrashInfo subGroup : subGroupList) {
                    checkPath(subGroup);
                    if (!subGroup.mChildTrashInfo.isEmpty()) {
                        mTrashResult.mChildTrashInfo.add(subGroup);
                    }
                }
                getAppTrashInfo();
                ret = true;
            } catch (Exception e) {
                Log.e(TAG, "", e);
                mTrashResult.mChildTrashInfo.clear();
            }
            return ret;
        }

        /**
         * One transaction. Each package's old rows are deleted and its new entries inserted, and
         * the first failed insert rolls everything back. The disk-wide slot 6 skips the two
         * hard-coded packages so their rows from the private scans stay. Packages absent from this
         * result keep their earlier rows. A thrown error is rethrown after the failure is
         * recorded.
         */
        private void writeToDB() {
            setScanTime(-1);
            SQLiteDatabase db = null;
            boolean ret = true;
            try {
                db = beginWriteDB();
                final String where = "pkg=?";
                String[] whereArg = new String[1];
                for (TrashInfo item : mTrashResult.mChildTrashInfo) {
                    whereArg[0] = item.mPkg;
                    if ((mSpaceScanType == 6)
                            && ("com.tencent.mm".equals(item.mPkg) 
                                || "com.tencent.mobileqq".equals(item.mPkg))) { // 不保存微信/QQ下的信息
                        continue;
                    }
                    db.delete("app_cache_path", "cache_id in (SELECT _id from app_cache where " + where
                            + ")", whereArg);
                    db.delete("app_cache", where, whereArg);
                    db.delete("app_cache_total_size", where, whereArg);
                    for (TrashInfo item2 : item.mChildTrashInfo) {
                        ZTEDeepAppTrashInfo itemTrashInfo = (ZTEDeepAppTrashInfo) item2;
                        if (!itemTrashInfo.insertToDB(db, "app_cache",
                                "app_cache_path")) {
                            ret = false;
                            break;
                        }
                    }
                    if (ret) {
                        DeepClearDBHelper.setAppCacheTotalSize(db, item.mPkg, item.getSize());
                    } else {
                        break;
                    }
                }
            } catch (Throwable e) {
                ret = false;
                throw e;
            } finally {
                endWriteDB(ret, db);
            }
        }

        /**
         * Only installed-app rubbish goes into the deep app result.
         */
        private void readResult(RubbishHolder rubbishHolder) {
            if (rubbishHolder != null) {
                Map<String, RubbishEntity> rubbishList = rubbishHolder.getmInstallRubbishes();
                if (rubbishList != null) {
                    Collection<RubbishEntity> rlist = rubbishList.values();
                    if (rlist != null) {
                        Log.i(TAG, "readResult begin");
                        Map<String, TrashInfo> pkgTrashMap = new HashMap<String, TrashInfo>();
                        for (RubbishEntity aRubbish : rlist) {
                            addValidZTEDeepAppTrashInfo(aRubbish, pkgTrashMap);
                        }
                        Log.i(TAG, "readResult end");
                    }
                }
            }
        }

        /**
         * Keeps non-suggested type-0 rubbish with a positive size, a package and at least one
         * path. Paths are de-duplicated in first-seen order, so ["a", "", "a", "b"] becomes ["a",
         * "b"]. Entries that fail validPath are dropped, and each package gets one subgroup under
         * mTrashResult.
         */
        private void addValidZTEDeepAppTrashInfo(RubbishEntity aRubbish, Map<String, TrashInfo> pkgTrashMap) {
            ZTEDeepAppTrashInfo info = null;
            if (aRubbish == null) {
                return;
            }
            if (aRubbish.isSuggest()) {
                return;
            }
            int type = getTrashType(aRubbish.getRubbishType());
            if (type != 0) {
                return;
            }
            long size = aRubbish.getSize();
            if (size <= 0) {
                return;
            }
            String pkg = aRubbish.getPackageName();
            if (TextUtils.isEmpty(pkg)) {
                return;
            }
            List<String> rubbishKeyList = aRubbish.getRubbishKey();
            if (rubbishKeyList == null || rubbishKeyList.isEmpty()) {
                return;
            }
            HashSet<String> pathMap = new HashSet<String>();
            List<String> pathList = new ArrayList<String>();
            for (String path : rubbishKeyList) {
                if (!TextUtils.isEmpty(path) && !pathMap.contains(path)) {
                    pathMap.add(path);
                    pathList.add(path);
                }
            }
            if (pathList.isEmpty()) {
                return;
            }
            String groupIds = getGroupIds(aRubbish.getmGroupIds());
            info = new ZTEDeepAppTrashInfo(aRubbish.getDescription(), type, null, size, pkg, pathList,
                    getTrashFileType(pkg, aRubbish.getmFileType(), aRubbish.getmGroupIds()), groupIds);
            if (!info.validPath()) {
                return;
            }
            TrashInfo group = pkgTrashMap.get(pkg);
            if (group == null) {
                group = new ZTESubGroupTrashInfo(aRubbish.getAppName(), pkg, type, mTrashResult);
                mTrashResult.mChildTrashInfo.add(group);
                pkgTrashMap.put(group.mPkg, group);
            }

            info.mParent = group;
            group.mChildTrashInfo.add(info);
        }

        /**
         * Posted to the main thread with the single-app result so only the app listener list hears
         * onScanFinished.
         */
        class GetScanResultRunnableForScanApp implements Runnable {
            private TrashInfo trashInfo;

            public GetScanResultRunnableForScanApp(TrashInfo trashInfo) {
                this.trashInfo = trashInfo;
            }

            @Override
            public void run() {
                onMethod(mSpaceAppListenersArray, mOnScanFinished, trashInfo);
            }
        }

        private Runnable getScanResultRunnableForScanApp = new Runnable() {
            @Override
            public void run() {
                TrashInfo trashInfo = getScanResult(mSpaceScanType);
                mHandler.post(new GetScanResultRunnableForScanApp(trashInfo));
            }
        };

    }

    /**
     * Slot 4 holds similarity groups and slot 3 all photos grouped by date. The photo listing
     * reports progress 0 to 50 and the similarity pass 50 to 100.
     */
    private class DeepScanPhotoTask extends DeepScanTask {
        private TrashInfo mTrashPhotoList = null;
        private TrashInfo mPhotoGroupFile = new TrashInfo();
        private List<WeakReference<TrashListener>> mSpacePhotoListenersArray = new ArrayList<WeakReference<TrashListener>>();

        DeepScanPhotoTask(boolean isForceRefresh) {
            super(4, isForceRefresh);
            initGroupTrashInfo(mPhotoGroupFile, 3);
            if (mTrashResult != null) {
                mTrashPhotoList = mTmpResult[3];
            }
        }

        @Override
        void registerSpaceListener(int spaceScanType, TrashListener trashListener) {
            switch (spaceScanType) {
            case 3:
                registerSpaceListener(mSpacePhotoListenersArray, trashListener, mPhotoGroupFile);
                break;
            case 4:
                registerSpaceListener(mSpaceListenersArray, trashListener, mGroupFile);
                break;
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (!mIsUseLast) {
                mTmpResult[3] = mTrashPhotoList;
            }
        }

        /**
         * The photo listing always runs because the by-date list is built from it even when
         * similarity groups come from the database. The database is only read when
         * useLastScanResult allows it; otherwise, or on a read failure, the comparison runs,
         * unless cancelled, and is saved.
         */
        @Override
        protected void scan() {
            mTrashPhotoList = new TrashInfo();
            mTrashPhotoList.mChildTrashInfo = new ArrayList<TrashInfo>();

            if (!isCancelled()) {
                scanPhoto();
            }
            readPhotoResult();
            if (!useLastScanResult() || !readFromDB()) {
                if (!isCancelled()) {
                    photoCompare();
                    readPhotoCompareResult();
                    writeToDB();
                }
            }

        }

        @Override
        protected void onFinish() {
            // Besides the base delivery, the by-date list is published in slot 3 and delivered to
            // the photo listeners.
            if (mDeepScanTask[4] == this) {
                super.onFinish();
                mFileResult[3] = new WeakReference<TrashInfo>(mTrashPhotoList);
                ThreadPoolUtil.getInstance().executeRunnable(getScanResultRunnable);
            }
        }

        class GetScanResultRunnableForScanPhoto implements Runnable {
            private TrashInfo trashInfo;

            public GetScanResultRunnableForScanPhoto(TrashInfo trashInfo) {
                this.trashInfo = trashInfo;
            }

            @Override
            public void run() {
                onMethod(mSpacePhotoListenersArray, mOnScanFinished, trashInfo);
            }
        }

        private Runnable getScanResultRunnable = new Runnable() {
            @Override
            public void run() {
                TrashInfo trashInfo = getScanResult(3);
                mHandler.post(new GetScanResultRunnableForScanPhoto(trashInfo));
            }
        };

        @Override
        protected void shutDownISpaceScanListener() {
            try {
                if (null != mSpaceManager) {
                    mSpaceManager.shutDownPhotoISpaceScanListener();
                }
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
        }

        /**
         * The worker waits for the listener whatever code photoScan returned.
         */
        private void scanPhoto() {
            mSpaceManager = ManagerCreatorF.getManager(SpaceManager.class);
            int scanRet = mSpaceManager.photoScan(new ZTEDeepScanPhotoListener());
            Log.i(TAG, "photoScan " + scanRet + ":" + mSpaceManager);
            waitScanFinish();
        }

        /**
         * Formats local calendar fields as year-month-day with two-digit month and day; Calendar
         * months start at 0, so a month field of 2 with day 7 yields "-03-07".
         */
        private String getDateString(long time) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(time);
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);

            StringBuilder sb = new StringBuilder();
            sb.append(cal.get(Calendar.YEAR)).append("-").append(month < 10 ? "0" : "").append(month).append("-")
                    .append((day < 10) ? "0" : "").append(day);
            return sb.toString();
        }

        /**
         * Walks the listing from its end. Sizes of 0 or below and above 100 GiB (107374182400
         * bytes) are skipped. Items are grouped by date string, and once a group reaches 90 items
         * it is closed and the next photo of that date starts a new group with the same name.
         * Example: 200 photos from one day give groups of 90, 90 and 20.
         */
        private void readPhotoResult() {
            if (this.mResult != null && this.mResult instanceof PhotoScanResult) {
                PhotoScanResult photoScanResult = (PhotoScanResult) this.mResult;
                if (photoScanResult.mResultList != null) {
                    HashMap<String, TrashInfo> map = new HashMap<String, TrashInfo>();
                    final ListIterator<PhotoScanResult.PhotoItem> iterator = photoScanResult.mResultList
                            .listIterator(photoScanResult.mResultList.size());
                    while (iterator.hasPrevious()) {
                        final PhotoScanResult.PhotoItem item = iterator.previous();
                        if (item.mSize <= 0 || item.mSize > 100 * 1024 * 1024 * 1024L) {// 大于100G
                            continue;
                        }
                        SpacePhotoSimilarBucketItemTrashInfo spaceItemTrashInfo = new SpacePhotoSimilarBucketItemTrashInfo();

                        spaceItemTrashInfo.mSize = item.mSize;
                        spaceItemTrashInfo.mId = item.mDbId;
                        spaceItemTrashInfo.mPath = item.mPath;
                        String dateString = getDateString(item.mTime);
                        TrashInfo spaceGroupTrashInfo = map.get(dateString);
                        if (spaceGroupTrashInfo == null) {
                            spaceGroupTrashInfo = new TrashInfo();
                            spaceGroupTrashInfo.mParent = mTrashPhotoList;
                            spaceGroupTrashInfo.mChildTrashInfo = new ArrayList<TrashInfo>();
                            spaceGroupTrashInfo.mName = dateString;
                            mTrashPhotoList.mChildTrashInfo.add(spaceGroupTrashInfo);
                            map.put(dateString, spaceGroupTrashInfo);
                        }
                        spaceItemTrashInfo.mParent = spaceGroupTrashInfo;
                        spaceGroupTrashInfo.mChildTrashInfo.add(spaceItemTrashInfo);
                        if (spaceGroupTrashInfo.mChildTrashInfo.size() >= 90) {
                            map.remove(dateString);
                        }
                        if (item.mSize > 0) {
                            mPhotoGroupFile.mSize += item.mSize;
                        }
                    }
                    onMethod(mSpacePhotoListenersArray, mOnTrashFound, -1L);
                }
            }
        }

        /**
         * 从数据库获取已保存的相似图片内容
         * 
         * @return 成功读取到数据时返回true,发生异常时返回false
         */
        private boolean readFromDB() {
            boolean ret;
            try {
                SQLiteDatabase db = DeepClearDBHelper.getInstance().getReadableDatabase();
                SpacePhotoSimilarBucketItemTrashInfo.readFromDB(db, mTrashResult);
                ret = true;
            } catch (Exception e) {
                Log.e(TAG, "", e);
                mTrashResult.mChildTrashInfo.clear();
                ret = false;
            }
            return ret;
        }

        /**
         * The listing is taken out of mResult so the similarity result cannot be confused with it.
         * mFinish is reset so the second wait really waits, and an empty listing skips the
         * comparison.
         */
        private void photoCompare() {
            if (this.mResult != null && this.mResult instanceof PhotoScanResult) {
                PhotoScanResult photoScanResult = (PhotoScanResult) this.mResult;
                this.mResult = null;
                if (photoScanResult.mResultList == null || photoScanResult.mResultList.isEmpty()) {
                    return;
                }
                this.mFinish = false;
                final int scanRet = mSpaceManager.photoSimilarCategorise(new ZTEDeepScanPhotoCompareListener(),
                        photoScanResult.mResultList);
                Log.i(TAG, "photoSimilarCategorise " + scanRet);
                waitScanFinish();
            }
        }

        /**
         * One group per similarity result, named by its time string; items outside the size bounds
         * are left out. Groups left with one item or none are pruned later by getScanResult.
         */
        private void readPhotoCompareResult() {
            if (this.mResult != null && this.mResult instanceof List) {
                List _resultList = (List) this.mResult;
                if (!_resultList.isEmpty() && _resultList.get(0) instanceof PhotoSimilarResult) {
                    @SuppressWarnings("unchecked")
                    List<PhotoSimilarResult> photoSimilarResultList = (List<PhotoSimilarResult>) this.mResult;
                    for (PhotoSimilarResult photoSimilarResult : photoSimilarResultList) {
                        if (photoSimilarResult.mItemList == null || photoSimilarResult.mItemList.isEmpty()) {
                            continue;
                        }
                        TrashInfo spaceGroupTrashInfo = new TrashInfo();
                        spaceGroupTrashInfo.mParent = mTrashResult;
                        spaceGroupTrashInfo.mChildTrashInfo = new ArrayList<TrashInfo>();
                        spaceGroupTrashInfo.mName = photoSimilarResult.mTimeString;
                        mTrashResult.mChildTrashInfo.add(spaceGroupTrashInfo);
                        for (PhotoSimilarResult.PhotoSimilarBucketItem item : photoSimilarResult.mItemList) {
                            if (item.mFileSize <= 0 || item.mFileSize > 100 * 1024 * 1024 * 1024L) {// 大于100G
                                continue;
                            }
                            SpacePhotoSimilarBucketItemTrashInfo
                                    .getSpacePhotoSimilarBucketItemTrashInfo(item, spaceGroupTrashInfo);
                        }
                    }
                }
            }
        }

        /**
         * Listing progress is halved to fill 0 to 50, for example 80% gives 40, and is sent to
         * both listener lists with their own texts.
         */
        private class ZTEDeepScanPhotoListener extends ZTEDeepScanListener {

            @Override
            public void onStart() {
                super.onStart();
                onMethod(mSpacePhotoListenersArray, mOnScanStarted, mPhotoGroupFile);
            }

            @Override
            public void onFound(Object obj) {
            }

            @Override
            public void onProgressChanged(int percent) {
                mProgress = (int) (percent * 0.5);
                onMethod(mSpaceListenersArray, mOnScanProcessChange, mProgress,
                        getCurrentScanText(4));
                onMethod(mSpacePhotoListenersArray, mOnScanProcessChange, mProgress,
                        getCurrentScanText(3));
            }

        }

        private class ZTEDeepScanPhotoCompareListener extends ZTEDeepScanPhotoListener {

            /**
             * Comparison progress fills 50 to 100, so 80% gives 90.
             */
            @Override
            public void onProgressChanged(int percent) {
                mProgress = (int) (percent * 0.5) + 50;
                onMethod(mSpaceListenersArray, mOnScanProcessChange, mProgress,
                        getCurrentScanText(4));
                onMethod(mSpacePhotoListenersArray, mOnScanProcessChange, mProgress,
                        getCurrentScanText(3));
            }

        }

        /**
         * 将扫描到的内容保存在数据库里.<br>
         * 原子性清空数据库,并设置开启扫描时间为-1,保存完成后设置扫描完成时间为当时的系统时间
         */
        private void writeToDB() {
            setScanTime(-1);
            SQLiteDatabase db = null;
            boolean ret = true;
            try {
                try {
                    db = beginWriteDB();
                    DeepClearDBHelper.clearTable(db, "similar_photo");
                    DeepClearDBHelper.clearTable(db, "similar_photo_group");
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                    ret = false;
                    return;
                }

                for (TrashInfo item : mTrashResult.mChildTrashInfo) {
                    final long groupId = SpacePhotoSimilarBucketItemTrashInfo.insertGroupToDB(db, item.mName);
                    if (groupId < 0) {
                        ret = false;
                        break;
                    }

                    for (final TrashInfo item2 : item.mChildTrashInfo) {
                        SpacePhotoSimilarBucketItemTrashInfo spacePhotoSimilarBucketItemTrashInfo = (SpacePhotoSimilarBucketItemTrashInfo) item2;
                        if (spacePhotoSimilarBucketItemTrashInfo.insertToDB(db, groupId) < 0) {
                            ret = false;
                            break;
                        }
                    }
                    if (!ret) {
                        break;
                    }
                }
            } catch (Throwable e) {
                ret = false;
                throw e;
            } finally {
                endWriteDB(ret, db);
            }
        }
    }

    /**
     * Slot 0 holds big files, slot 1 audio and slot 2 video, all fed by one space-manager scan.
     * onFound routes each file by its type to the right group total.
     */
    private class DeepScanBigFileTask extends DeepScanTask {
        private TrashInfo mTrashRadioList = null;
        private TrashInfo mTrashVideoList = null;
        private TrashInfo mRadioGroupFile = new TrashInfo();
        private TrashInfo mVideoGroupFile = new TrashInfo();
        private List<WeakReference<TrashListener>> mSpaceRadioListenersArray = new ArrayList<WeakReference<TrashListener>>();
        private List<WeakReference<TrashListener>> mSpaceVideoListenersArray = new ArrayList<WeakReference<TrashListener>>();

        DeepScanBigFileTask(boolean isForceRefresh) {
            super(0, isForceRefresh);
            initGroupTrashInfo(mVideoGroupFile, 2);
            initGroupTrashInfo(mRadioGroupFile, 1);

            if (mTrashResult != null) {
                mTrashRadioList = mTmpResult[1];
                mTrashVideoList = mTmpResult[2];
            }
        }

        @Override
        void registerSpaceListener(int spaceScanType, TrashListener trashListener) {
            switch (spaceScanType) {
            case 0:
                registerSpaceListener(mSpaceListenersArray, trashListener, mGroupFile);
                break;
            case 1:
                registerSpaceListener(mSpaceRadioListenersArray, trashListener, mRadioGroupFile);
                break;
            case 2:
                registerSpaceListener(mSpaceVideoListenersArray, trashListener, mVideoGroupFile);
                break;
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (!mIsUseLast) {
                mTmpResult[1] = mTrashRadioList;
                mTmpResult[2] = mTrashVideoList;
            }
        }

        /**
         * The database is always read. When that data is recent enough the scan stops there.
         * Otherwise the database content stays in the lists until readResult replaces it with a
         * new scan result, and is written back otherwise. The extra app directories add to audio
         * and video before the lists are saved.
         */
        @Override
        protected void scan() {
            initTrashList();
            try {
                boolean uselast = useLastScanResult();
                boolean readdb = readFromDB();
                Log.i(TAG, "useLastScanResult=, readFromDB=" + readdb);
                if (uselast && readdb) {
                    return;
                }
                if (!isCancelled()) {
                    scanBigFile();
                }
                readResult();
                if (!isCancelled()) {
                    scanMoreFile();
                }
                writeToDB();
            } finally {
                if (mTrashResult != null) {
                    mTrashResult.sortBySize();
                }
                if (mTrashRadioList != null) {
                    mTrashRadioList.sortBySize();
                }
                if (mTrashVideoList != null) {
                    mTrashVideoList.sortBySize();
                }
            }
        }

        @Override
        protected void onFinish() {
            if (mDeepScanTask[0] == this) {
                super.onFinish();
                mFileResult[1] = new WeakReference<TrashInfo>(mTrashRadioList);
                ThreadPoolUtil.getInstance().executeRunnable(getScanResultRunnableForScanRadio);
                mFileResult[2] = new WeakReference<TrashInfo>(mTrashVideoList);
                ThreadPoolUtil.getInstance().executeRunnable(getScanResultRunnableForScanVideo);
            }
        }

        class GetScanResultRunnableForScanRadio implements Runnable {
            private TrashInfo trashInfo;

            public GetScanResultRunnableForScanRadio(TrashInfo trashInfo) {
                this.trashInfo = trashInfo;
            }

            @Override
            public void run() {
                onMethod(mSpaceRadioListenersArray, mOnScanFinished, trashInfo);
            }
        }

        class GetScanResultRunnableForScanVideo implements Runnable {
            private TrashInfo trashInfo;

            public GetScanResultRunnableForScanVideo(TrashInfo trashInfo) {
                this.trashInfo = trashInfo;
            }

            @Override
            public void run() {
                onMethod(mSpaceVideoListenersArray, mOnScanFinished, trashInfo);
            }
        }

        private Runnable getScanResultRunnableForScanRadio = new Runnable() {
            @Override
            public void run() {
                TrashInfo trashInfo = getScanResult(1);
                mHandler.post(new GetScanResultRunnableForScanRadio(trashInfo));
            }
        };

        private Runnable getScanResultRunnableForScanVideo = new Runnable() {
            @Override
            public void run() {
                TrashInfo trashInfo = getScanResult(2);
                mHandler.post(new GetScanResultRunnableForScanVideo(trashInfo));
            }
        };

        @Override
        protected void shutDownISpaceScanListener() {
        }

        private void initTrashList() {
            mTrashRadioList = new TrashInfo();
            mTrashRadioList.mType = 1;
            mTrashRadioList.mChildTrashInfo = new ArrayList<TrashInfo>();
            mTrashVideoList = new TrashInfo();
            mTrashVideoList.mType = 2;
            mTrashVideoList.mChildTrashInfo = new ArrayList<TrashInfo>();
            // Marks the big-file list itself as type 3.
            mTrashResult.mType = 3;
        }

        private boolean readFromDB() {
            boolean ok = true;

            try {
                SQLiteDatabase db = DeepClearDBHelper.getInstance().getReadableDatabase();
                SpaceBigFileTrashInfo.readFromDB(db, "video", 2,
                        mTrashVideoList);
                SpaceBigFileTrashInfo.readFromDB(db, "radio", 1,
                        mTrashRadioList);
                SpaceBigFileTrashInfo.readFromDB(db, "big_file", 3,
                        mTrashResult);
            } catch (Exception e) {
                Log.e(TAG, "", e);
                mTrashRadioList.mChildTrashInfo.clear();
                mTrashVideoList.mChildTrashInfo.clear();
                mTrashResult.mChildTrashInfo.clear();
                ok = false;
            }
            return ok;

        }

        private void scanBigFile() {
            mSpaceManager = ManagerCreatorF.getManager(SpaceManager.class);
            boolean scanRet = false;
            scanRet = mSpaceManager.bigFileScan(new ZTEDeepScanBigFileListener());
            Log.i(TAG, "bigFileScan " + scanRet + ":" + mSpaceManager);
            if (scanRet) {
                waitScanFinish();
            }
        }

        /**
         * Each list is cleared and refilled from the scan result, so the database data loaded
         * earlier is replaced only when a FileScanResult arrived.
         */
        private void readResult() {
            if (this.mResult != null && this.mResult instanceof FileScanResult) {
                FileScanResult fileScanResult = (FileScanResult) this.mResult;
                this.mTrashRadioList.mChildTrashInfo.clear();
                for (FileInfo _file : fileScanResult.mRadioFiles) {
                    SpaceBigFileTrashInfo.getSpaceBigFileTrashInfo(_file, mTrashRadioList);
                }

                this.mTrashVideoList.mChildTrashInfo.clear();
                for (FileInfo _file : fileScanResult.mVideoFiles) {
                    SpaceBigFileTrashInfo.getSpaceBigFileTrashInfo(_file, mTrashVideoList);
                }

                this.mTrashResult.mChildTrashInfo.clear();
                for (FileInfo _file : fileScanResult.mBigFiles) {
                    SpaceBigFileTrashInfo.getSpaceBigFileTrashInfo(_file, mTrashResult);
                }
            }
        }

        /**
         * Clears the three tables and inserts audio, then video, then big files in one
         * transaction; the first failed insert skips the rest and rolls back.
         */
        private void writeToDB() {
            setScanTime(-1);
            SQLiteDatabase db = null;
            boolean ret = true;
            try {
                try {
                    db = beginWriteDB();

                    DeepClearDBHelper.clearTable(db, "big_file");
                    DeepClearDBHelper.clearTable(db, "video");
                    DeepClearDBHelper.clearTable(db, "radio");
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                    ret = false;
                    return;
                }

                for (final TrashInfo item : mTrashRadioList.mChildTrashInfo) {
                    SpaceBigFileTrashInfo spaceTrashInfo = (SpaceBigFileTrashInfo) item;
                    if (!spaceTrashInfo.insertToDB(db, "radio")) {
                        ret = false;
                        break;
                    }
                }
                if (ret) {
                    for (final TrashInfo item : mTrashVideoList.mChildTrashInfo) {
                        SpaceBigFileTrashInfo spaceTrashInfo = (SpaceBigFileTrashInfo) item;
                        if (!spaceTrashInfo.insertToDB(db, "video")) {
                            ret = false;
                            break;
                        }
                    }
                }
                if (ret) {
                    for (final TrashInfo item : mTrashResult.mChildTrashInfo) {
                        SpaceBigFileTrashInfo spaceTrashInfo = (SpaceBigFileTrashInfo) item;
                        if (!spaceTrashInfo.insertToDB(db, "big_file")) {
                            ret = false;
                            break;
                        }
                    }
                }
            } catch (Throwable e) {
                ret = false;
                throw e;
            } finally {
                endWriteDB(ret, db);
            }
        }

        /**
         * Files from AppScanInfo's directory table are added to audio when its type is 1 and to
         * video when it is 2; other types are ignored.
         */
        private void scanMoreFile() {
            for (String[] tmp : AppScanInfo.getAppDirArray()) {
                AppScanInfo appInfo = new AppScanInfo(tmp);
                if (appInfo.type == 1) {
                    appInfo.addItemToGroup(this.mTrashRadioList);
                } else if (appInfo.type == 2) {
                    appInfo.addItemToGroup(this.mTrashVideoList);
                }
            }

        }

        /**
         * The base onProgressChanged updates mProgress and the big-file listeners; the same
         * percentage then goes to the audio and video lists with their own texts.
         */
        private class ZTEDeepScanBigFileListener extends ZTEDeepScanListener {

            @Override
            public void onStart() {
                super.onStart();
                onMethod(mSpaceRadioListenersArray, mOnScanStarted, mRadioGroupFile);
                onMethod(mSpaceVideoListenersArray, mOnScanStarted, mVideoGroupFile);
            }

            @Override
            public void onFound(Object obj) {
                if (obj != null && obj instanceof FileInfo) {
                    final FileInfo fileInfo = (FileInfo) obj;
                    if (fileInfo.mSize <= 0) {
                        return;
                    }
                    Log.d(TAG, "fileInfo.type-->" + fileInfo.type);
                    switch (fileInfo.type) {
                    case 1:
                        mRadioGroupFile.mSize += fileInfo.mSize;
                        onMethod(mSpaceRadioListenersArray, mOnTrashFound, -1L);
                        break;
                    case 2:
                        mVideoGroupFile.mSize += fileInfo.mSize;
                        onMethod(mSpaceVideoListenersArray, mOnTrashFound, -1L);
                        break;
                    case 3:
                        mGroupFile.mSize += fileInfo.mSize;
                        onMethod(mSpaceListenersArray, mOnTrashFound, -1L);
                        break;
                    }
                }
            }

            @Override
            public void onProgressChanged(int percent) {
                super.onProgressChanged(percent);
                onMethod(mSpaceRadioListenersArray, mOnScanProcessChange, mProgress,
                        getCurrentScanText(1));
                onMethod(mSpaceVideoListenersArray, mOnScanProcessChange, mProgress,
                        getCurrentScanText(2));
            }
        }
    }

    /**
     * All arrays are indexed by space scan type 0 to 7. Tasks exist only in slots 0, 4, 5, 6 and
     * 7. mFileResult holds published results weakly so memory can reclaim them, and mTmpResult
     * holds them strongly for ten minutes, with -1 meaning no time.
     */
    private DeepScanTask[] mDeepScanTask = new DeepScanTask[8];
    private WeakReference[] mFileResult = new WeakReference[8];
    private TrashInfo[] mTmpResult = new TrashInfo[8];
    private long[] mTmpResultTime = new long[] { -1, -1, -1, -1, -1, -1, -1, -1 };

    /**
     * Despite its name this cancels no task; it forgets kept results. Slot 0 also drops its audio
     * and video slots, and slot 4 its by-date photo slot.
     */
    private void cancelDeepScanTrash(int spaceScanType) {
        try {
            mTmpResult[spaceScanType] = null;
            mTmpResultTime[spaceScanType] = -1;
            if (spaceScanType == 0) {
                mTmpResult[2] = null;
                mTmpResultTime[2] = -1;
                mTmpResult[1] = null;
                mTmpResultTime[1] = -1;
            } else if (spaceScanType == 4) {
                mTmpResult[3] = null;
                mTmpResultTime[3] = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for 1, 2 and 3, which deepScanTrash has already remapped to 0 or 4.
     */
    private DeepScanTask getDeepScanTask(int realSpaceScanType, boolean isForceRefresh) {
        DeepScanTask deepScanTask = null;
        switch (realSpaceScanType) {
        case 6:
            deepScanTask = new DeepScanAppTask(isForceRefresh);
            break;
        case 5:
        case 7:
            deepScanTask = new DeepScanAppTask(realSpaceScanType, isForceRefresh);
            break;
        case 0:
            deepScanTask = new DeepScanBigFileTask(isForceRefresh);
            break;

        case 4:
            deepScanTask = new DeepScanPhotoTask(isForceRefresh);
            break;
        }
        return deepScanTask;
    }

    /**
     * removeMessages compares obj by identity. Autoboxing reuses the cached Integer for these
     * small values, so this removes a pending expiry for the same type and restarts its ten-minute
     * timer.
     */
    private void sendCancelDeepScanTrashMsg(int type) {
        mHandler.removeMessages(MSG_CANCEL_DEEP_SCAN, type);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_CANCEL_DEEP_SCAN, type),
                MSG_PROTECTED_TRASH_SCAN_TIME);
    }

    /**
     * Progress text per space scan type; an unknown type gets an empty string.
     */
    private static String getCurrentScanText(int spaceScanType) {
        Context context = HeartyServiceApp.getApplication();
        String ret;
        switch (spaceScanType) {
        case 0:
            ret = context.getString(R.string.scaning_big_file);
            break;
        case 1:
            ret = context.getString(R.string.scaning_radio_file);
            break;
        case 2:
            ret = context.getString(R.string.scaning_video_file);
            break;
        case 3:
            ret = context.getString(R.string.scaning_photo);
            break;
        case 4:
            ret = context.getString(R.string.comparing_photo);
            break;
        case 5:
            ret = context.getString(R.string.scaning_wechat);
            break;
        case 6:
            ret = context.getString(R.string.app_cache_file);
            break;
        case 7:
            ret = context.getString(R.string.scaning_qq);
            break;
        default:
            ret = "";
            break;
        }
        return ret;
    }

    /**
     * Joins ids with commas and trims the trailing one, so {3, 1} becomes "3,1". Null or empty
     * input returns an empty string.
     */
    private String getGroupIds(Integer[] ids) {
        String groupIds = "";
        try {
            // 以逗号拼接分组id
            StringBuilder idsSB = new StringBuilder();
            if (ids != null) {
                for (Integer id : ids) {
                    idsSB.append(id).append(",");
                }
            }
            if (idsSB.length() > 0) {
                groupIds = idsSB.toString();
                if (!TextUtils.isEmpty(groupIds)) {
                    groupIds = groupIds.substring(0, groupIds.length() - 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupIds;
    }

    /**
     * Takes the published result if it is still reachable and prunes entries whose files have
     * gone. When removeNotExist returns true, or any exception occurs, the result is dropped and
     * its slot cleared. For similarity groups (slot 4), groups with at most one photo are removed,
     * and a group with no best photo gets its first photo marked best.
     */
    private TrashInfo getScanResult(int spaceScanType) {
        TrashInfo trashInfo = null;
        WeakReference trashInfoWrefer = mFileResult[spaceScanType];
        try {
            if (trashInfoWrefer != null) {
                trashInfo = (TrashInfo) trashInfoWrefer.get();
                if (trashInfo != null) {
                    trashInfo.removeNotExistFile();
                }
            }
            if (trashInfo != null && trashInfo.removeNotExist()) {
                trashInfo = null;
                mFileResult[spaceScanType] = null;
            }
        } catch (Exception e) {
            trashInfo = null;
            mFileResult[spaceScanType] = null;
            Log.d(TAG, "getScanResult: e = " + e.getMessage());
        }
        if (trashInfo != null && spaceScanType == 4
                && trashInfo.mChildTrashInfo != null) {
            final ListIterator<TrashInfo> iterator = trashInfo.mChildTrashInfo.listIterator();
            while (iterator.hasNext()) {
                TrashInfo groupInfo = iterator.next();
                if (groupInfo.mChildTrashInfo != null && groupInfo.mChildTrashInfo.size() > 1) {
                    boolean hasBest = false;
                    for (TrashInfo item : groupInfo.mChildTrashInfo) {
                        SpacePhotoSimilarBucketItemTrashInfo spacePhoto = (SpacePhotoSimilarBucketItemTrashInfo) item;
                        if (spacePhoto.mIsBest) {
                            hasBest = true;
                            break;
                        }
                    }
                    if (!hasBest) {
                        ((SpacePhotoSimilarBucketItemTrashInfo) groupInfo.mChildTrashInfo.get(0)).mIsBest = true;
                    }

                } else {
                    iterator.remove();
                    groupInfo.refreshSize();
                    groupInfo.refreshSelected();
                }
            }
        }
        return trashInfo;
    }

    /**
     * Runs on the main thread to deliver a result computed on a pool thread to one listener.
     */
    class ScanFinishRunnable implements Runnable {
        private TrashListener trashListener;
        private TrashInfo trashInfo;

        public ScanFinishRunnable(TrashListener trashListener, TrashInfo trashInfo) {
            this.trashListener = trashListener;
            this.trashInfo = trashInfo;
        }

        @Override
        public void run() {
            if (trashListener != null) {
                Log.i(TAG, "trashListener.onScanFinished(trashInfo)");
                trashListener.onScanFinished(trashInfo);
            }
        }
    }

    /**
     * Does the file checks of getScanResult on a pool thread, then posts delivery to the main
     * thread.
     */
    class GetScanResultRunnable implements Runnable {
        private TrashListener trashListener;
        private int spaceScanType;

        public GetScanResultRunnable(TrashListener trashListener, int spaceScanType) {
            this.trashListener = trashListener;
            this.spaceScanType = spaceScanType;
        }

        @Override
        public void run() {
            TrashInfo trashInfo = getScanResult(spaceScanType);
            mHandler.post(new ScanFinishRunnable(trashListener, trashInfo));
        }
    }

}
