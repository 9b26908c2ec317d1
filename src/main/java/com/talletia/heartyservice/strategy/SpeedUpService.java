/*
 * Builds a list of running app packages with their memory use and a kill decision for each, and
 * stops chosen packages on request, reporting both results to remote callbacks. A bound client
 * calls listRunningProcess, which runs one of two background tasks. The plain task scans
 * ActivityManager processes and reads kill policy from content providers, while the Mindsync task
 * takes its package set from a MindSyncManager loaded by reflection. Both rebuild the shared
 * mRunningProcessInfoList, sort it and broadcast it with RESULT_LIST_PROCESS. closeRunningProcess
 * then kills either a supplied list or the checked entries of that last listing, removes them from
 * the shared list and broadcasts RESULT_CLOSE_PROCESS with the memory freed.
 */
package com.talletia.heartyservice.strategy;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Debug;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.talletia.heartyservice.common.datatype.RunningProcessInfo;
import com.talletia.heartyservice.common.utils.LoadMethodEx;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.SysInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.speedup.ISpeedUpCallBack;
import com.talletia.heartyservice.speedup.ISpeedUpService;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds all listing and kill state in instance fields that binder threads, AsyncTask worker
 * threads and the main thread all touch; each onPostExecute and the Handler run on the main
 * thread, and each doInBackground runs on THREAD_POOL_EXECUTOR. Two different locks guard the
 * shared list: the static mRunningProcessInfoListLock inside the add and remove helpers, and the
 * instance field lock around whole listing runs and close-task snapshots.
 */
public class SpeedUpService extends Service {
    private static final boolean DBG = true;
    private static final String TAG = "SpeedUpService";
    /**
     * Taken from the application context in onCreate; both listing tasks call isMusicActive on it,
     * so it must be set before any listing runs.
     */
    private AudioManager mAm;
    /**
     * Set to this service in onCreate and passed to the reflective MindSyncManager calls and the
     * Mindsync provider queries; it is null until onCreate has run.
     */
    private Context context = null;

    /**
     * Clients registered through the binder; each task's onPostExecute walks it with
     * beginBroadcast and finishBroadcast, which must stay paired, and the list drops callbacks
     * whose process has died.
     */
    private final RemoteCallbackList<ISpeedUpCallBack> mCallbacks =
        new RemoteCallbackList<ISpeedUpCallBack>();
    
    private ActivityManager activityManager = null;
    
    private PackageManager packageManager = null;
    
    /**
     * Non-null from the binder call that starts it until its onPostExecute; listRunningProcess
     * cancels a pending one before starting another, and onDestroy cancels it.
     */
    private listRunningProcessTask mListRunningProcessTask = null; 
    
    private ListRunningProcessTaskForMindsync listRunningProcessTaskForMindsync = null;
    
    /**
     * Set by closeRunningProcess and cleared as the last step of the close task's onPostExecute;
     * onDestroy cancels it.
     */
    private closeProcessInListTask mCloseProcessInListTask = null;

    /**
     * Bytes of memory reported to callbacks. A listing overwrites it with ActivityManager's
     * availMem, and each close run adds memory * 1024 for every package it stops: after a listing
     * that saw 900,000,000 bytes free, stopping one package of 20,480 kB reports 920,971,520. Only
     * a listing resets it.
     */
    private long mAvailableMem = 0;
    
    /**
     * Second guard for kills: the close task's doInBackground sets it and returns an empty result
     * if it was already set; the REMOVE_PROTECT_CLOSEPROCESSINLISTTASK message posted from
     * onPostExecute clears it.
     */
    private boolean mProtectCloseProcess = false;
    
    /**
     * True while a listing is recent: set when a listing task starts, cleared by the
     * REMOVE_PROTECT message 15 seconds after the listing finishes or when any callback
     * unregisters. The close task only pushes mAvailableMem to SysInfo while it is true.
     */
    public boolean mRemoveProtection = false;
    
    /**
     * Package names in the same order as mRunningProcessInfoList, used by addRunningProcessList to
     * reject a second entry for the same package; both lists change only under
     * mRunningProcessInfoListLock.
     */
    public List<String> mRunningPackageInfoList = new ArrayList<String>();
    
    private List<RunningProcessInfo> mRunningProcessInfoList = new ArrayList<RunningProcessInfo>();
    
    /**
     * Static, so it is shared by every instance of the service, unlike the instance field lock
     * further down.
     */
    private static final Object mRunningProcessInfoListLock = new Object();
    
    /**
     * Running totals over entries whose is_checked is EXPLICIT_CHECKED only: size in bytes (memory
     * in kB times 1024) and count. The add and remove helpers maintain them, and both reset to
     * zero when a removal would leave the size negative.
     */
    private Long runningProcessSize = 0L;
    
    public int runningProcessCount = 0;
    
    private static final int REMOVE_PROTECT = 0;
    
    private static final int REMOVE_PROTECT_CLOSEPROCESSINLISTTASK = 1;
    
    /**
     * Fifteen seconds in milliseconds, the delay before REMOVE_PROTECT is handled after each
     * listing.
     */
    private static final int mProtectTime =  15 * 1000; 
    
    /**
     * Set by the client through setClearType and read by the close task; each listing's
     * onPostExecute resets it to CLEAN_TYPE_NORMAL, so an extra-clean request has to be set after
     * the listing completes and before closeRunningProcess.
     */
    private int cleanType = CLEAN_TYPE_NORMAL;
    
    public static final int CLEAN_TYPE_NORMAL = 0;
    public static final int CLEAN_TYPE_EXTRA_BACKGROUN_PROCESS = 1;
    
    /**
     * Third argument of UpdateRunningProcessList, telling callbacks whether the list is a listing
     * result or the set of packages just stopped.
     */
    public static final int RESULT_LIST_PROCESS = 0;  
    public static final int RESULT_CLOSE_PROCESS = 1;
    
    /**
     * Packages a listing marked with kill_type 2; cleared at the start of each listing and, when
     * cleanType is CLEAN_TYPE_EXTRA_BACKGROUN_PROCESS, each one is passed to
     * killBackgroundProcesses at the end of a close run.
     */
    private List<String> systemAppKilledList = new ArrayList<String>();
    
    /**
     * Gates the per-package log lines for processes skipped by the uid check in the plain listing
     * task.
     */
    private boolean DEBUG = false;
    
    /**
     * Created without an explicit Looper, so it binds to the thread constructing the service, and
     * its messages run on that thread after the posting method returns.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
                switch (msg.what) {
                // Ends the post-listing window: later close runs stop publishing memory, and the
                // value already given to SysInfo is set back to 0.
                case REMOVE_PROTECT:
                    mRemoveProtection = false;
                    SysInfo.setAvailableMemory(0);
                    break;
                // Posted with zero delay from the close task's onPostExecute, so the guard lifts
                // only after the callbacks have been notified.
                case REMOVE_PROTECT_CLOSEPROCESSINLISTTASK:
                    mProtectCloseProcess = false;
                    break;
                default:
                    break;
                }
        }
    };
    
    /**
     * Instance lock held for the whole body of a listing's doInBackground, while the close task
     * snapshots or removes entries, and around each callback broadcast, so a close run never sees
     * a half-rebuilt list.
     */
    Object lock = new Object();
    
    /**
     * Binder methods run on binder threads, not the main thread; they only start tasks or set
     * fields.
     */
    private final ISpeedUpService.Stub mBinder = new ISpeedUpService.Stub() {

        @Override
        public void closeRunningProcess(List<RunningProcessInfo> closeList)
                throws RemoteException {
            // Only one close run at a time: a request made while one is in progress is dropped,
            // not queued.
            if (mCloseProcessInListTask != null) { 
                return;
            }
            // A null closeList reaches doInBackground as params[0], where it means: kill every
            // explicitly checked or auto-killed entry of the last listing.
            mCloseProcessInListTask = new closeProcessInListTask();
            mCloseProcessInListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, closeList);
        }

        @Override
        public void listRunningProcess()
                throws RemoteException {
            // The feature flag is read on every call, so the choice between the two listing tasks
            // follows its current value; only a pending task of the chosen kind is cancelled.
            boolean isMindsync = hasMindsyncFeature();
            Log.d(TAG, "hasMindsyncFeature-->" + isMindsync);
            if (isMindsync) {
                if (listRunningProcessTaskForMindsync != null) {
                    // cancel(true) may interrupt the old worker; a cancelled AsyncTask gets
                    // onCancelled instead of onPostExecute, so only the new task broadcasts its
                    // list.
                    listRunningProcessTaskForMindsync.cancel(true);
                    listRunningProcessTaskForMindsync = null;
                }
                listRunningProcessTaskForMindsync = new ListRunningProcessTaskForMindsync();
                // The true argument becomes needpublishProgress in the plain task; the Mindsync
                // task ignores its arguments.
                listRunningProcessTaskForMindsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
            } else {
                if (mListRunningProcessTask != null) { 
                    mListRunningProcessTask.cancel(true);
                    mListRunningProcessTask = null;
                }
                mListRunningProcessTask = new listRunningProcessTask();
                mListRunningProcessTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
            }
        }

        @Override
        public void registerCallBack(ISpeedUpCallBack cb) throws RemoteException {
            // Null callbacks are ignored; RemoteCallbackList itself keeps one registration per
            // binder.
            if (cb != null) mCallbacks.register(cb);
        }

        @Override
        public void unregisterCallBack(ISpeedUpCallBack cb) throws RemoteException {
            if (cb != null) mCallbacks.unregister(cb);
            // Runs even when cb is null; after a client leaves, the close task stops publishing
            // mAvailableMem to SysInfo until another listing starts.
            mRemoveProtection = false;
        }

        @Override
        public void setRunningProcessIsUnChecked(String packageName) throws RemoteException { }

        @Override
        public void setRunningProcessIsChecked(String packageName) throws RemoteException { }

        @Override
        public void setClearType(int type) throws RemoteException {
            // Stored without validation; only CLEAN_TYPE_EXTRA_BACKGROUN_PROCESS changes close
            // behaviour, and any other value acts like CLEAN_TYPE_NORMAL.
            cleanType = type;
            Log.d(TAG, "setClearType, cleanType=" + cleanType);
        }
    };
    /**
     * Exact package names the close task never stops, whatever their is_checked state.
     */
    private String[] mFilterList = new String[] {"com.talletia.heartyservice_server",
            "com.talletia.cloudhub", "com.talletia.mobile.Zte3DLauncher",
            "com.vlife.zte.wallpaper"
    };
    
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG,"service on bind");
        return mBinder;
    }
    
    /**
     * Reads the packageName column of every row from a launcher task provider. A null cursor gives
     * an empty list; any exception while reading is printed and the names collected so far are
     * returned. The cursor is closed in every case.
     */
    private List<String> getRecentAppLockedPkgs() {
        List<String> recentAppLockPkgs = new ArrayList<String>();
        final Uri recentAppTaskUri = 
                Uri.parse("content://com.talletia.mifavor.launcher.quickstep.taskprovider/task");
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(recentAppTaskUri, 
                    null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String pkgName = cursor.getString(
                            cursor.getColumnIndex("packageName"));
                    recentAppLockPkgs.add(pkgName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return recentAppLockPkgs;
    }
    
    /**
     * False for a null or empty name or for a null or empty list; otherwise plain membership.
     */
    private boolean isPkgLockedByRecentApp(List<String> recentAppLockPkgs, String pkgName) {
        if (pkgName != null && pkgName.length() != 0 
                && recentAppLockPkgs != null && recentAppLockPkgs.size() != 0) {
            return recentAppLockPkgs.contains(pkgName);
        }
        return false;
    }
    

    @Override
    public void onCreate() {
        Log("service create" );
        super.onCreate();
        
        context = this;
        
        activityManager = (ActivityManager) getSystemService(
                ACTIVITY_SERVICE);
        
        packageManager = getPackageManager();
        
        mAm = (AudioManager)HeartyServiceApp.getDefault().getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onStart(Intent intent, int startId) {
    	Log("service start id=" + startId);
        super.onStart(intent, startId);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// Only this start action triggers a listing, run exactly as if a client had called
    	// listRunningProcess; null intents and other actions do nothing.
    	if (intent != null && "com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE".equals(intent.getAction())) {
    		try {
				mBinder.listRunningProcess();
			} catch (RemoteException e) {
				Log.e(TAG, "onStartCommand,e=" + e.toString());
			}
    	}
    	// 0 is the value of Service.START_STICKY_COMPATIBILITY.
    	return 0;
    }

    @Override
    public void onDestroy() {
    	Log("service on destroy");
        // Cancels the plain listing task and the close task so their onPostExecute does not run
        // after the service is gone.
        if (mListRunningProcessTask != null)
            mListRunningProcessTask.cancel(true);
        if (mCloseProcessInListTask != null)
            mCloseProcessInListTask.cancel(true);
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
    	Log("service on unbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
    	Log("service on rebind");
        super.onRebind(intent);
    }
    
    /**
     * Shares its name with the android.util.Log class; only single-String calls resolve here, and
     * two-argument Log.d and Log.e calls still reach the platform class.
     */
    private void Log(String message) {
        Log.d(TAG, "------ " + message + "------");
    }
    
    /**
     * Adds an entry only if its package name is not present yet; a duplicate leaves lists and
     * totals unchanged but is still logged. Only EXPLICIT_CHECKED entries count toward the totals:
     * memory 51,200 kB adds 52,428,800 bytes, which the log shows as 50.
     */
    public void addRunningProcessList(RunningProcessInfo runningProcessInfo) {
        synchronized (mRunningProcessInfoListLock) {
            if (!mRunningPackageInfoList.contains(runningProcessInfo.packageName)) {
                mRunningPackageInfoList.add(runningProcessInfo.packageName);
                mRunningProcessInfoList.add(runningProcessInfo);
                if(runningProcessInfo.is_checked == RunningProcessInfo.EXPLICIT_CHECKED){
                    runningProcessSize += runningProcessInfo.memory * 1024;
                    runningProcessCount++;
                }
            }
            Log.d(TAG, "addRunningProcessList,mRunningPackageInfoList.size =" + 
                    mRunningPackageInfoList.size() + ",mRunningProcessInfoList.size=" + 
                    mRunningProcessInfoList.size() + ",runningProcessSize=" + runningProcessSize / 1024 / 1024);
        }
    }
    
    /**
     * Removes the stored entry whose package name matches the argument, which may be a different
     * object with the same name.
     */
    public void removeRunningProcessList(RunningProcessInfo runningProcessInfo) {
        synchronized (mRunningProcessInfoListLock) {
            for (RunningProcessInfo runningProcessInfo1 : mRunningProcessInfoList) {
                if(TextUtils.equals(runningProcessInfo.packageName, runningProcessInfo1.packageName)){
                    mRunningPackageInfoList.remove(runningProcessInfo.packageName);
                    // The stored entry's is_checked, not the argument's, decides whether the
                    // totals shrink, so they mirror what addRunningProcessList counted.
                    if(runningProcessInfo1.is_checked == RunningProcessInfo.EXPLICIT_CHECKED){
                        runningProcessSize -= runningProcessInfo1.memory * 1024;
                        runningProcessCount--;
                    }
                    mRunningProcessInfoList.remove(runningProcessInfo1);
                    // Leaving the loop right after the removal avoids a
                    // ConcurrentModificationException from the enhanced for.
                    break;
                }
            }
            Log.d(TAG, "removeRunningProcessList,mRunningPackageInfoList.size =" + 
                    mRunningPackageInfoList.size() + ",mRunningProcessInfoList.size=" + 
                    mRunningProcessInfoList.size() + ",runningProcessSize=" + runningProcessSize / 1024 / 1024);
            // The clamp stops unmatched add and remove pairs from leaving negative totals; both
            // values reset together.
            if (runningProcessSize < 0) {
                runningProcessSize = 0L;
                runningProcessCount = 0;
            }
        }
    }
    
    /**
     * Empties both parallel lists and zeroes the totals; each listing calls it before rebuilding.
     */
    public void removeAllRunningProcessList() {
        synchronized (mRunningProcessInfoListLock) {
            mRunningProcessInfoList.clear();
            mRunningPackageInfoList.clear();
            runningProcessSize = 0L;
            runningProcessCount = 0;
        }
    }
    
    public long getRunningProcessSize() {
        synchronized (mRunningProcessInfoListLock) {
            return runningProcessSize;
        }
    }
    
    /**
     * Returns the live list, not a copy: sorting, iteration and the callbacks all use this same
     * object, so callers copy it under lock when they need a stable view, as the close task does.
     */
    public List<RunningProcessInfo> getRunningProcessInfoList() {
        synchronized (mRunningProcessInfoListLock) {
            return mRunningProcessInfoList;
        }
    }
    
    /**
     * Asks the static Feature.getBoolean through LoadMethodEx with the flag name and false. A null
     * result or any exception gives false, which selects the plain listing task and the force-stop
     * kill path.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static boolean hasMindsyncFeature() {

        boolean result = false;

        try {
            Object[] args = new Object[] { "ZTE_FEATURE_MINDSYNC", false };

            Object obj = LoadMethodEx.invokeStaticMethod(
                    "com.talletia.feature.Feature", "getBoolean", args);

            if (null != obj) {
                Boolean ret = (Boolean) obj;
                Log.d(TAG, " 1 isFreezerFunctionOpen, ret=" + ret);
                result = ret;
            } else {
                Log.e(TAG, " 3 isFreezerFunctionOpen, obj = null");
            }
        } catch (Exception e) {
            LogHelper.trace(e);
        }
        return result;
    }
    
    /**
     * Gets the MindSyncManager singleton by reflection through getInstance(Context), then calls
     * setBgAppCleanupState(boolean) on it. Returns the Boolean result, or false when the instance
     * or result is null or any reflective step throws; each failure is only printed.
     */
    public static boolean setBgAppCleanupState(Context context, boolean isOpened) {
        boolean result = false;
        try {
            Class<?> mindSM = null;
            mindSM = Class.forName("com.talletia.performance.mindsync.MindSyncManager");
            Method inMethod = mindSM.getMethod("getInstance", Context.class);
            inMethod.setAccessible(true);
            Object valueObj = inMethod.invoke(null, context);
            if (valueObj != null) {
                mindSM = valueObj.getClass();
                Method appKilledListMethod = mindSM.getMethod("setBgAppCleanupState", boolean.class);
                appKilledListMethod.setAccessible(true);
                valueObj = appKilledListMethod.invoke(valueObj, isOpened);
                Log.e(TAG, "setBgAppCleanupState valueObj-->" + valueObj);
                if (valueObj != null) {
                    result = (Boolean) valueObj;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    
    /**
     * Same reflective pattern as setBgAppCleanupState, passing an int to setCleanupStartTime;
     * false on a null result or any failure.
     */
    public static boolean setCleanupStartTime(Context context, int time) {
        boolean result = false;
        try {
            Class<?> mindSM = null;
            mindSM = Class.forName("com.talletia.performance.mindsync.MindSyncManager");
            Method inMethod = mindSM.getMethod("getInstance", Context.class);
            inMethod.setAccessible(true);
            Object valueObj = inMethod.invoke(null, context);
            if (valueObj != null) {
                mindSM = valueObj.getClass();
                Method appKilledListMethod = mindSM.getMethod("setCleanupStartTime", int.class);
                appKilledListMethod.setAccessible(true);
                valueObj = appKilledListMethod.invoke(valueObj, time);
                Log.e(TAG, "setCleanupStartTime valueObj-->" + valueObj);
                if (valueObj != null) {
                    result = (Boolean) valueObj;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Same reflective pattern, calling startBgAppCleanup(boolean, List) with the package names to
     * clean; returns the ContentValues it produces, or null on failure. The close task calls it
     * once per run with false and the whole batch of names.
     */
    public static ContentValues startBgAppCleanup(Context context, boolean mindsyncFlag, List<String> killedList) {
        ContentValues values = null;
        Log.e(TAG, "killedList-->" + killedList);
        try {
            Class<?> mindSM = null;
            mindSM = Class.forName("com.talletia.performance.mindsync.MindSyncManager");
            Method inMethod = mindSM.getMethod("getInstance", Context.class);
            inMethod.setAccessible(true);
            Object valueObj = inMethod.invoke(null, context);
            if (valueObj != null) {
                mindSM = valueObj.getClass();
                Method appKilledListMethod = mindSM.getMethod("startBgAppCleanup", boolean.class, List.class);
                appKilledListMethod.setAccessible(true);
                valueObj = appKilledListMethod.invoke(valueObj, mindsyncFlag, killedList);
                Log.e(TAG, "killedValueObj-->" + valueObj);
                if (valueObj != null) {
                    values = (ContentValues) valueObj;
                }
            }
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } catch (InvocationTargetException e1) {
            e1.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return values;
    }
    
    /**
     * Runs one kill pass: chooses the packages, stops each one allowed, keeps the shared list and
     * mAvailableMem in step, and reports the stopped entries. Progress values are published, but
     * onProgressUpdate only calls super.
     */
    private class closeProcessInListTask extends AsyncTask<List<RunningProcessInfo>, Integer, List<RunningProcessInfo>> {
        
        /**
         * Linear exact-match search of mFilterList.
         */
        private boolean isInFilter(String PackageName) {
            boolean enabled = false;
            for (String str : mFilterList) {
                if (PackageName.equals(str)) {
                    enabled = true;
                    break;
                }
            }
            return enabled;
        }
        
        /**
         * Broadcasts FLASH_CHANGED with the given state; it is called with false just before the
         * flashlight package is stopped.
         */
        private void noticeFlashLight(boolean openOrClose) {
            Log.d(TAG, "notice to status bar for flashlight changed!openOrClose=" + openOrClose);
            String FlashStatusChanged = "android.intent.action.FLASH_CHANGED";
            Intent lightChanged = new Intent(FlashStatusChanged);
            lightChanged.putExtra("FLASH_CHANGED", openOrClose);
            sendBroadcast(lightChanged);
            Log.d(TAG, "notice to status bar for flashlight changed!");
        }
        
        
        /**
         * Returns the entries it stopped. When the mProtectCloseProcess guard is already set,
         * nothing is stopped and the empty list is returned, which onPostExecute still broadcasts.
         */
        @Override
        protected List<RunningProcessInfo> doInBackground(List<RunningProcessInfo>... params) {
            Log.d(TAG, "1 begin closeProcessInListTask,mProtectCloseProcess=" + mProtectCloseProcess);
            List<RunningProcessInfo> list = new ArrayList<RunningProcessInfo>();
            List<RunningProcessInfo> listKilled = list;
            if (mProtectCloseProcess == false) {
            mProtectCloseProcess = true;
            Log.d(TAG, "2 begin closeProcessInListTask");
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST); 
            // Until here list and listKilled are the same empty list, which is what the guarded
            // path returns; from here candidates and stopped entries are kept apart.
            listKilled = new ArrayList<RunningProcessInfo>();
            
            // A supplied list is copied, so the caller's list is not changed, and each entry in it
            // is a candidate regardless of is_checked.
            if (params[0] != null) {
                Log.d(TAG, "enter params[0] != null");
                list.addAll(params[0]);
            } else { // clean all
                Log.d(TAG, "enter params[0] == null");
                List<RunningProcessInfo> templist = new ArrayList<RunningProcessInfo>();
                synchronized (lock) {
                    templist.addAll(getRunningProcessInfoList());
                }
                // The snapshot is taken under lock so a concurrent listing cannot rebuild the list
                // mid-copy, and iterating the copy lets removeRunningProcessList change the real
                // list during the kill loop.
                for (RunningProcessInfo runningProcessInfo : templist) {
                    if (runningProcessInfo.is_checked == RunningProcessInfo.EXPLICIT_CHECKED || runningProcessInfo.is_checked == RunningProcessInfo.AUTO_KILLED) {
                        // In extra-clean mode, packages the launcher task provider lists are kept;
                        // that provider is queried once per candidate entry.
                        if(cleanType == CLEAN_TYPE_EXTRA_BACKGROUN_PROCESS){
                            List<String> lockedPkgs = getRecentAppLockedPkgs();
                            String pkgName = runningProcessInfo.packageName;
                            if (!isPkgLockedByRecentApp(lockedPkgs, pkgName)) {
                                list.add(runningProcessInfo);
                            } else {
                                Log.d(TAG, "isPkgLockedByRecentApp-->" + pkgName);
                            }
                        } else {
                            list.add(runningProcessInfo);
                        }
                    } else {
                        Log.d(TAG, "3 closeProcessInListTask,ignore to kill " + runningProcessInfo.packageName);
                    }
                }
            }
            
            // Progress is an integer percent of candidates handled: after 3 of 8 it is 3 * 100 / 8
            // = 37. With no candidates the loop body never runs, so an aTotal of 0 is never a
            // divisor.
            Integer now = 0 ;
            int aTotal = list.size();
            Integer progress = 0;
            
            publishProgress(progress);
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            
            // The foreground package list and screen state are sampled once for the whole run; a
            // top package is spared only while the screen is on.
            List<String> topApp = SpeedupSettingUtils.getTopApp();
            boolean isScreenOn = powerManager.isScreenOn();
            boolean isTopFirstApp = false;
            boolean isFilterApp = false;
            List<String> killedList = new ArrayList<String>();
            	
            // Each iteration publishes the percentage reached by the previous item, so the first
            // two values are both 0 and 100 arrives only after the loop.
            for (RunningProcessInfo processInfo: list) {
            	publishProgress(progress);

            	                           
                now++;
                progress = (now * 100 / aTotal);
                
                if(topApp != null && topApp.contains(processInfo.packageName) && isScreenOn){
                	isTopFirstApp = true;
                }else {
                	isTopFirstApp = false;
                }
                isFilterApp = isInFilter(processInfo.packageName);
                
                // Filtered and top packages are skipped entirely: they are not counted as stopped,
                // stay in the shared list and free no memory.
                if (isFilterApp == false && !isTopFirstApp) {
                    try {    
                    	if(TextUtils.equals("zte.android.flashlight", processInfo.packageName)) {
                    	    noticeFlashLight(false);
                    	}
                    	// With Mindsync the package is only queued and handled later in one
                    	// startBgAppCleanup batch; without it, forceStopPackage stops it now.
                    	// Either way the entry counts as stopped immediately.
                    	if (hasMindsyncFeature()) {
                    	    Log.d(TAG, "5+++  startBgAppCleanup 11 " + " ---," + processInfo.packageName);
                    	    killedList.add(processInfo.packageName);
                    	} else {
                    		Log.d(TAG, "5+++  forceStopPackage 11 " + " ---," + processInfo.packageName);
                        	SpeedupSettingUtils.forceStopPackage(processInfo.packageName);
                    	}
                    	
                        listKilled.add(processInfo);
                        Log.d(TAG, "6 forceStopPackage 11 ," + processInfo.packageName);
                    } catch (Exception e) {
                        // If stopping throws, the fallback stops each declared service and kills
                        // background processes, and the entry is still reported as stopped.
                        Log.d(TAG, "7 forceStopPackage 11 killBackgroundProcesses --- stopServices&killBackgroundProcesses:" + processInfo.packageName +",el=" + e);
                        listKilled.add(processInfo);
                        stopServices(processInfo);
                        StandardInterfaceUtils.killBackgroundProcesses(processInfo.packageName);
                    }
                    // Removal and the memory credit happen for every stopped entry, queued
                    // Mindsync ones included, before the batch call below.
                    synchronized (lock) {
                        removeRunningProcessList(processInfo);
                    }
                    // memory is in kB, so 20,480 adds 20,971,520 bytes.
                    mAvailableMem += (processInfo.memory * 1024);
                } else {
                	Log.d(TAG, "4 isFilterApp || isTopFirstApp, pkgname=" + processInfo.packageName);
                }
            }
            // The flag is read again here; the queued names go out in a single call, and its
            // returned ContentValues are not used.
            if (hasMindsyncFeature()) {
            	Log.d(TAG, "5+++plus " + " startBgAppCleanup 11 " + " ---," + killedList);
            	startBgAppCleanup(context, false, killedList);
            }
            
            Log.d(TAG, "cleanType=" + cleanType);
            // Extra-clean mode also asks ActivityManager to kill background processes of each
            // kill_type 2 package the last listing recorded; these are not added to the stopped
            // list or to mAvailableMem.
            if(cleanType == CLEAN_TYPE_EXTRA_BACKGROUN_PROCESS){
                Log.d(TAG, "8 systemAppKilledList," + systemAppKilledList.toString());
                for (String pkgname : systemAppKilledList) {
                    Log.d(TAG, "9 begin killBackgroundProcesses," + pkgname);
                    activityManager.killBackgroundProcesses(pkgname);
                }
            }
            
            // Sent through the application context after every run that passes the guard, even
            // when nothing was stopped.
            final Intent intent = new Intent("zte.intent.action.setprop");
            HeartyServiceApp.getDefault().sendBroadcast(intent);
            
            publishProgress(100);
            
            }
            // Either the stopped entries or, when the guard was set, the empty candidate list.
            return listKilled;
        }
        
        /**
         * Stops each declared service of the package by component name; a failure on one service
         * is logged and the rest are still tried.
         */
        private void stopServices(RunningProcessInfo processInfo) {
            String[] services = processInfo.services;
            if (services != null) {
                for (String service : services) {
                    ComponentName cn;
                    try {
                        cn = new ComponentName(processInfo.packageName, service);
                        StandardInterfaceUtils.stopService(cn);
                    } catch (Exception e) {
                        Log(e.toString());
                    }

                }
            }
        }
        
        private void killProcessByZTEExt(String pkgName) {
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        
        /**
         * Runs on the main thread after the kill pass.
         */
        @Override
        protected void onPostExecute(List<RunningProcessInfo> runningProcessList) {
            
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(mi);
            
            // Posting, even with zero delay, defers the guard release to a later Handler turn,
            // after this method has finished broadcasting.
            mHandler.sendEmptyMessageDelayed(REMOVE_PROTECT_CLOSEPROCESSINLISTTASK, 0);
            
            // Publishes only a positive value, and only while the post-listing window of
            // mRemoveProtection is open.
            if (mAvailableMem > 0 && mRemoveProtection) {
                SysInfo.setAvailableMemory(mAvailableMem);
            }
            
            synchronized (lock) {
            // Holding lock keeps a listing run from rebuilding the shared list while callbacks
            // receive the result; each callback gets the stopped entries, the accumulated
            // mAvailableMem and RESULT_CLOSE_PROCESS.
            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).UpdateRunningProcessList(runningProcessList,
                            mAvailableMem, RESULT_CLOSE_PROCESS);
                } catch (RemoteException e) {
                    // The RemoteCallbackList will taken care of removing
                    // the dead object for us.
                	Log(e.toString());
                }
            }
            mCallbacks.finishBroadcast();
            }
            // Clearing the reference last lets closeRunningProcess start a new run.
            mCloseProcessInListTask = null;
        }
        
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }
    
    
    /**
     * Plain listing: scans running processes, sums memory per package, and reads each package's
     * kill policy from the user strategy provider. Packages missing there are looked up in a
     * default whitelist provider, and those rows are copied into the user table. Each entry is
     * classified before it joins the shared list.
     */
    private class listRunningProcessTask extends AsyncTask<Boolean, Integer, List<RunningProcessInfo>> {
        private boolean needpublishProgress = true;
        /**
         * Candidate entries by package from the process scan, read by addRunningProcess; ramMap
         * holds summed PSS in kB per package.
         */
        HashMap<String, RunningProcessInfo> map = new HashMap<String, RunningProcessInfo>();
        HashMap<String, Integer> ramMap = new HashMap<String, Integer>();
        boolean  isMusicActive = false;
        String default_desktop = "";
        String default_input = "";
        String current_dynamic_wallpaper = "";
        /**
         * Packages rejected as key apps; they never reach the shared list.
         */
        List<String> needIgnoreKillList = new ArrayList<String>();
        /**
         * Field initializers run when the task is constructed on the binder thread, so the
         * audio-using uids are sampled then, not when doInBackground starts.
         */
        List<Integer> audioUids = SpeedupSettingUtils.uidOfUsingAudio();
        
        /**
         * Sums dalvik, native and other PSS, all in kB, for one pid; returns 0 if the lookup
         * throws.
         */
        private int getUseMemorybyPid(int pid) {
            int useMemory = 0;
            try {
                int []pids = new int[] {pid};
                Debug.MemoryInfo[] memInfoAry = activityManager.getProcessMemoryInfo(pids);
                for(Debug.MemoryInfo memoryinfo : memInfoAry){
                    useMemory +=(memoryinfo.dalvikPss + memoryinfo.nativePss + memoryinfo.otherPss);
                }
                Log.i(TAG, "getUseMemorybyPid,pid=" + pid + ",useMemory=" + useMemory);
                
            } catch (Exception e) {
                Log.e(TAG, "getUseMemorybyPid,e=" + e.toString());
            }
            return useMemory;
        }
        
        /**
         * Calls AudioSystem.isSourceActive(int) through reflection for each audio source index
         * from 1 up to, but not including, MediaRecorder.getAudioSourceMax(), and returns true at
         * the first active source. An exception for one index is logged and the next index is
         * tried.
         */
        public boolean isRecording() {
            for (int i = 1; i < MediaRecorder.getAudioSourceMax(); i++) {

                try {
                    Class audioSystem = Class.forName("android.media.AudioSystem");
                    Class[] argsClass = new Class[] {Integer.TYPE};
                    Method audioActive = audioSystem.getMethod("isSourceActive", argsClass);

                    // isSourceActive is static, so the receiver passed to invoke is ignored.
                    boolean isActive = (Boolean)audioActive.invoke(audioSystem, i);
                    if (isActive) {
                        Log.d(TAG, "isRecording=true");
                        return true;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "isRecording,e=" + e.toString());
                }
            }
            Log.d(TAG, "isRecording=false");
            return false;
        }
        
        public List<String> getFrequencyApps() {
            List<String> frequencyList = new ArrayList<String>();
            Uri uri = Uri.parse("content://com.talletia.heartyservice.usage_stats.UsageStatsProvider/userstats/");
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(uri, null, null,null,null);
                if (cursor == null) {
                    return frequencyList;
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return frequencyList;
        }
        
        /**
         * Classifies one package from a provider row and, unless it is rejected, adds it to the
         * shared list. The row's is_key_app must be at most 1 and SpeedupSettingUtils must not
         * call the package a key package; otherwise the name goes to needIgnoreKillList and no
         * entry is listed. is_key_app 1 makes the entry IMPORTANT, kill_type 2 records it in
         * systemAppKilledList and keeps is_checked at 2, and other cases start from kill_type and
         * pass through the checks below.
         */
        private void addRunningProcess(String package_name, int is_key_app, int kill_type, int app_type_id){
            // map holds entries only for packages the process scan of this run found.
            RunningProcessInfo runningProcessInfo = map.get(package_name);
            Log.d(TAG, "0 addRunningProcess:" + package_name + ",is_key_app=" + is_key_app + ",allow_killed=" + kill_type);
            runningProcessInfo.app_type_id = app_type_id;
            runningProcessInfo.is_checked = kill_type;
            if (runningProcessInfo != null && is_key_app <= 1 && !SpeedupSettingUtils.isZteKeyPackage(package_name)) {
                //如果查询出来的表中显示是系统关键应用，不添加到清理列表
                if (is_key_app == 1) {
                    runningProcessInfo.is_checked = RunningProcessInfo.IMPORTANT;
                } else if(kill_type == 2 && !systemAppKilledList.contains(package_name)) {
                    systemAppKilledList.add(package_name);
                } else if (runningProcessInfo.importance > 300 && !systemAppKilledList.contains(package_name) && kill_type != 0 && is_key_app > 1) {
                    systemAppKilledList.add(package_name);
                } else {
                    runningProcessInfo.is_checked = kill_type;
                    runningProcessInfo.app_type_id = app_type_id;
                    
                    // 判断当前是否播放音乐，如果播放，则在列表中去掉
                    if (audioUids != null && audioUids.contains(runningProcessInfo.uid)) {
                        // A uid holding audio forces EXPLICIT_UNCHECKED; otherwise, while music is
                        // active or a source is recording and no audio focus uid is positive,
                        // entries with app_type_id 2 or the named music package are marked as
                        // probable audio users and unchecked.
                        Log.d(TAG, "5 addRunningProcess 00" + runningProcessInfo.packageName + " is playing music, will be ignore to kill!!");
                        runningProcessInfo.mediaFlag = RunningProcessInfo.IS_AUDIO_USED;
                        runningProcessInfo.is_checked = RunningProcessInfo.EXPLICIT_UNCHECKED;
                    } else if (isMusicActive && 
                            (runningProcessInfo.app_type_id == 2 || TextUtils.equals(runningProcessInfo.packageName, "cn.zte.music")) &&
                            SpeedupSettingUtils.getCurrentAudioFocusUid() <= 0) {
                        Log.d(TAG, "8 addRunningProcess 2" + runningProcessInfo.packageName + " is playing music, will be ignore to kill!!");
                        runningProcessInfo.mediaFlag = RunningProcessInfo.IS_AUDIO_USED_PROBABLE;
                        runningProcessInfo.is_checked = RunningProcessInfo.EXPLICIT_UNCHECKED;
                    } 
                    // Entries with app_type_id 19 stay unchecked while StratigyParser reports GPS
                    // status on.
                    if (runningProcessInfo.app_type_id == 19 && StratigyParser.getInstance().getGPSStatus()) {
                        Log.d(TAG, "10 addRunningProcess appNeedToDetectGPSaUsages add ="
                                + runningProcessInfo.packageName);
                        runningProcessInfo.mediaFlag = RunningProcessInfo.IS_NAVIGATION_USED;
                        runningProcessInfo.is_checked = RunningProcessInfo.EXPLICIT_UNCHECKED;
                    }
                    // The current launcher, input method and live wallpaper are raised to
                    // IMPORTANT after the audio and GPS checks.
                    if (!TextUtils.isEmpty(package_name) && TextUtils.equals(default_desktop,package_name)) {
                        runningProcessInfo.mediaFlag = RunningProcessInfo.IS_CURRENT_DESKTOP;
                        runningProcessInfo.is_checked = RunningProcessInfo.IMPORTANT;
                    }
                    
                    if (!TextUtils.isEmpty(default_input) && TextUtils.equals(default_input,package_name)) {
                        runningProcessInfo.is_checked = RunningProcessInfo.IMPORTANT;
                    }
                    
                    if (!TextUtils.isEmpty(current_dynamic_wallpaper) && TextUtils.equals(current_dynamic_wallpaper,package_name)) {
                        runningProcessInfo.is_checked = RunningProcessInfo.IMPORTANT;
                    }
                    // This check comes after the IMPORTANT assignments, so whenever mediaFlag is
                    // positive, even if the launcher check just above set it, the entry ends as
                    // EXPLICIT_UNCHECKED while is_key_app is below 1.
                    if (runningProcessInfo.mediaFlag > 0 && is_key_app < 1) {
                        runningProcessInfo.is_checked = RunningProcessInfo.EXPLICIT_UNCHECKED;
                    }
                }
                // Packages missing from ramMap get 0 kB and add nothing to the totals.
                if(ramMap.containsKey(package_name)){
                    runningProcessInfo.memory = ramMap.get(package_name);
                }else{
                    runningProcessInfo.memory = 0;
                }
                Log.d(TAG, "11  addRunningProcess," + package_name + ",kill_type=" + kill_type + ",app_type_id=" + app_type_id + 
                        ",is_checked=" + runningProcessInfo.is_checked);
                addRunningProcessList(runningProcessInfo);
            } else if (!needIgnoreKillList.contains(package_name)) {
                needIgnoreKillList.add(package_name);
            }
        }
        
        /**
         * Holds lock for the whole rebuild: clears the shared list, scans processes, queries the
         * providers, classifies and sorts. Exceptions in the scan or the queries are logged, and
         * the task still returns and broadcasts whatever was added.
         */
        @Override
        protected List<RunningProcessInfo> doInBackground(Boolean... params) {
            Log.d(TAG, " begin listRunningProcessTask,mRemoveProtection=" + mRemoveProtection + ",process.size=" + getRunningProcessInfoList().size());
            // Opens the post-listing window before any work, so a close run that finishes
            // meanwhile can already publish memory.
            mRemoveProtection = true;
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
            
            synchronized (lock) {
            removeAllRunningProcessList(); 
            systemAppKilledList.clear();
            ramMap.clear();
            needpublishProgress = params[0];
            
            try {
                List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
                int size = runningAppProcesses.size();
                Log.d(TAG, "runningAppProcesses.size =" + size);
                HashSet<String> packageSet = new HashSet<String>();
                packageSet.add(HeartyServiceApp.getDefault().getPackageName());
                int now = 0;
                List<String> topAcitivity = null;
                Integer progress = 0;
                String packagelist = "";
                List<String> packagelistArray = new ArrayList<String>();
                Log.d(TAG, "begin get all packagename");
                default_desktop = SpeedupSettingUtils.getLauncherPackageName();
                default_input = SpeedupSettingUtils.getCurrentInput();
                current_dynamic_wallpaper = SpeedupSettingUtils.getCurrentDynamicWallpaper();
                Log.d(TAG, "default_desktop=" + default_desktop + ",default_input=" + default_input +
                        ",current_dynamic_wallpaper=" + current_dynamic_wallpaper);
                topAcitivity = SpeedupSettingUtils.getTopApp();
                for (ActivityManager.RunningAppProcessInfo runningProcess : runningAppProcesses) {
                    // Processes with a uid below 1002 are skipped and add no memory.
                    if (runningProcess.uid < 1002) {
                        if (DEBUG) {
                            Log.d(TAG, "runningProcess uid=" + runningProcess.uid + ", ignore to kill," + runningProcess.processName);
                            for (String package_name : runningProcess.pkgList) {
                                Log.d(TAG, "runningProcess uid=" + runningProcess.uid + ",packageName=" + package_name);
                            }
                        }
                        continue;
                    } 
                    
                    if (runningProcess.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {//此判断无效，可删除
                    }
                    for (String package_name : runningProcess.pkgList) {
                        // A process listing several packages is charged in full to each of them,
                        // and several processes of one package add up: 30,000 and 12,000 kB give
                        // 42,000.
                        if(ramMap.containsKey(package_name)){
                            int cacheMemorySize =ramMap.get(package_name);
                            int memorySize = getUseMemorybyPid(runningProcess.pid);
                            ramMap.put(package_name, cacheMemorySize + memorySize);
                        }else{
                            int memorySize = getUseMemorybyPid(runningProcess.pid);
                            ramMap.put(package_name, memorySize);
                        }
                        
                        if(topAcitivity.contains(package_name)) {
                            Log.d(TAG, "getTopApp, package_name=" + package_name);
                        }
                        
                        // packageSet is seeded with this app's own package, so it is never a
                        // candidate; each other package keeps the pid, uid and importance of the
                        // first process that listed it.
                        if (!packageSet.contains(package_name) &&
                                !mRunningPackageInfoList.contains(package_name)) {
                            packageSet.add(package_name);
                            packagelist += package_name + ",";
                            if(!packagelistArray.contains(package_name)) {
                                packagelistArray.add(package_name);
                            }
                            RunningProcessInfo processInfo = new RunningProcessInfo();
                            processInfo.packageName = package_name;
                            processInfo.importance = runningProcess.importance;
                            processInfo.processName = runningProcess.processName;
                            processInfo.pid = runningProcess.pid;
                            processInfo.uid = runningProcess.uid;
                            map.put(package_name, processInfo);
                        }
                    }
                    now++;
                    progress = now * 100 / size;
                    
                }
                Log.d(TAG, "begin get all packagename end");
                
                // Drops the trailing separator: "a,b," becomes "a,b".
                if(packagelist.endsWith(",")){
                    packagelist = packagelist.substring(0, packagelist.length() - 1);
                }
                Log.d(TAG, "query stratigy databases begin,packagelist=" + packagelist.toString());
                Cursor cursor = null;
                // Sampled once and used by every classification of this run.
                isMusicActive = mAm.isMusicActive() || isRecording();
                try { // 对于名单中的应用
                    
                        Uri lookupUri = Uri.parse("content://com.talletia.heartyservice.user_strategy/userapps/");
                        // Builds a quoted SQL IN list, skipping this app's package: a,b gives
                        // "'a','b','" and the two-character trim leaves "'a','b'".
                        String pkglist = "'";
                        if(!TextUtils.isEmpty(packagelist)){
                            String[] list = packagelist.split(",");
                            for(String pkg : list){
                                if(TextUtils.equals(pkg, HeartyServiceApp.getDefault().getPackageName())){
                                    
                                }else{
                                    pkglist +=pkg +"','";
                                }
                            }
                            if(pkglist.endsWith(",'")){
                                pkglist = pkglist.substring(0, pkglist.length() - 2);
                                
                            }
                        }
                        final String selection = String.format("pkg_name in (%s)", pkglist);
                        cursor = getContentResolver().query(lookupUri, null, selection, null, null);
                        Log.d(TAG, "66 TYPE_HANDLER_DETECT_MUSIC_PLAYING,isMusicActive=" + mAm.isMusicActive());
                        // A null cursor skips the loop; each row removes its package from
                        // packagelistArray, so what remains afterwards is the set missing from the
                        // user table.
                        while(cursor != null && cursor.moveToNext()) {
                            String package_name = cursor.getString(cursor.getColumnIndex("pkg_name"));
                            int kill_type = cursor.getInt(cursor.getColumnIndex("allow_killed"));
                            int app_type_id = cursor.getInt(cursor.getColumnIndex("app_type_id"));
                            int is_key_app = cursor.getInt(cursor.getColumnIndex("is_key_app"));

                            packagelistArray.remove(package_name);

                            addRunningProcess(package_name, is_key_app, kill_type, app_type_id);
                        }
                        
                        // Missing packages are looked up in one whitelist query, with the comma
                        // list appended as the last path segment; packages found in neither
                        // provider are never classified and stay out of the list.
                        if(packagelistArray.size() > 0) {
                            Log.d(TAG, "10 packagelistArray.size=" + packagelistArray.size());
                            String missingPkglist = "";
                            for(String pkg: packagelistArray) {
                                Log.d(TAG, "11 getAllWhiteList,not find " + pkg);
                                missingPkglist += pkg + ",";
                            }
                            if(missingPkglist.endsWith(",")){
                                missingPkglist = missingPkglist.substring(0, missingPkglist.length() - 1);
                            }
                            Log.d(TAG, "12 pkglist = " + missingPkglist);
                            Cursor whitelistCursor = null;
                            try{
                                Log.d(TAG, "SettingContentProvider.CONTENT_URI_QUERY 5");
                                Uri defaultlookupUri = Uri.withAppendedPath(Uri.parse("content://com.talletia.heartyservice.speedup.provider/whitelist_lookup/"), missingPkglist);
                                whitelistCursor = getContentResolver().query(defaultlookupUri, null, null, null, null);
                                lookupUri = Uri.parse("content://com.talletia.heartyservice.user_strategy/userapps/");
                                while(whitelistCursor.moveToNext()) {
                                    ContentValues contentValues = new ContentValues();
                                    String package_name = whitelistCursor.getString(whitelistCursor.getColumnIndex("pkg_name"));
                                    int is_key_app = whitelistCursor.getInt(whitelistCursor.getColumnIndex("is_key_app"));
                                    int kill_type = whitelistCursor.getInt(whitelistCursor.getColumnIndex("allow_killed"));
                                    int app_type_id = whitelistCursor.getInt(whitelistCursor.getColumnIndex("app_type_id"));
                                
                                    // Map the default kill states 0/1 to 4/5
                                    if (kill_type == 0) {
                                        kill_type = 4;
                                    } else if (kill_type == 1){
                                        kill_type = 5;
                                    }
                                    contentValues.put("pkg_name", package_name);
                                    contentValues.put("is_key_app", is_key_app);
                                    contentValues.put("app_type_id", app_type_id);
                                    contentValues.put("allow_self_start", whitelistCursor.getString(whitelistCursor.getColumnIndex("allow_self_start")));
                                    contentValues.put("allow_killed", kill_type);
                                    contentValues.put("allow_deep_sleep", whitelistCursor.getString(whitelistCursor.getColumnIndex("allow_deep_sleep")));
                                    contentValues.put("allow_timing_wakeup", whitelistCursor.getString(whitelistCursor.getColumnIndex("allow_timing_wakeup")));
                                    contentValues.put("xhhx", whitelistCursor.getString(whitelistCursor.getColumnIndex("xhhx")));
                                    // is_modify 0 marks the copied row; the allow_* and xhhx
                                    // columns are copied as strings from the whitelist row.
                                    contentValues.put("is_modify", 0);
                       
                                    addRunningProcess(package_name, is_key_app, kill_type, app_type_id);
                                    // Inserting the row into the user table lets the next listing
                                    // find this package in the first query; classification here
                                    // already used the remapped kill_type of 4 or 5.
                                    getContentResolver().insert(lookupUri, contentValues);
                                }
                            }catch(Exception e){
                                Log.e(TAG, "listRunningProcessTask,e=" + e.toString());
                            } finally {
                                if (whitelistCursor != null) {
                                    whitelistCursor.close();
                                }
                            }
                        }
              
                } catch(Exception e) {
                    Log.e(TAG, "listRunningProcessTask,e1=" + e.toString());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // With no running processes, 0 is published before 100.
                if (size == 0) {
                    publishProgress(0);
                }
                publishProgress(100);
            } catch(Exception e) {
                Log.e(TAG, "listRunningProcessTask,e2=" + e.toString());
            }
            // Sorted in place by RunningProcessInfo's own ordering while lock is still held.
            Collections.sort(getRunningProcessInfoList());
            
            }/////lock
            
            return getRunningProcessInfoList();
        }
        
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
        
        /**
         * Replaces mAvailableMem with the system's current free memory in bytes, arms the
         * 15-second REMOVE_PROTECT message and resets cleanType before broadcasting the sorted
         * list with RESULT_LIST_PROCESS.
         */
        @Override
        protected void onPostExecute(List<RunningProcessInfo> runningProcessList) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(mi);
            
            Log.d(TAG, "listRunningProcessTask,mAvailableMem=" + mAvailableMem + ",mi.availMem=" + mi.availMem + ",mRemoveProtection=" + mRemoveProtection);
            mAvailableMem = mi.availMem;
            
            // The window ends 15 seconds after this point, not after the listing began.
            mHandler.sendEmptyMessageDelayed(REMOVE_PROTECT, mProtectTime);
            //needed reset clean type
            cleanType = CLEAN_TYPE_NORMAL;
            
            Log.d(TAG, "listRunningProcessTask,runningProcessList.size=" + getRunningProcessInfoList().size());
            synchronized (lock) {
            
            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).UpdateRunningProcessList(runningProcessList,
                            mAvailableMem, RESULT_LIST_PROCESS);
                } catch (RemoteException e) {
                    // The RemoteCallbackList will taken care of removing
                    // the dead object for us.
                    Log(e.toString());
                    Log.e(TAG, "listAppCacheTask mCallbacks.beginBroadcast() RemoteException");
                }
            }
            mCallbacks.finishBroadcast();
            
            }
            mListRunningProcessTask = null;
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if(needpublishProgress) {
            }
        }
    }
    
    /**
     * Listing for the Mindsync path: candidate packages and their allow_killed values come from
     * MindSyncManager.getAppsKilledList, and app types come from a strategy provider whose URI and
     * column names are read from MindSyncConstants by reflection. Only candidates that have a
     * running process right now are classified and listed.
     */
    private class ListRunningProcessTaskForMindsync extends AsyncTask<Boolean, Integer, List<RunningProcessInfo>> {
      
      /**
       * These initializers run on the binder thread when the task is constructed, so audio uids,
       * launcher, input method, wallpaper and the reflected URI and column names are all fixed
       * before doInBackground starts.
       */
      List<Integer> audioUids = SpeedupSettingUtils.uidOfUsingAudio();
      HashMap<String, Integer> ramMap = new HashMap<String, Integer>();
      boolean  isMusicActive = false;
      String default_desktop = SpeedupSettingUtils.getLauncherPackageName();
      String default_input = SpeedupSettingUtils.getCurrentInput();
      String current_dynamic_wallpaper = SpeedupSettingUtils.getCurrentDynamicWallpaper();
      Uri strategyUri = getStrategyUri();
      String columnPkgName = getColumnName("COLUMN_PKG_NAME");
      String columnKeyApp = getColumnName("COLUMN_KEY_APP");
      String columnAppType = getColumnName("COLUMN_APP_TYPE_ID");
      
      /**
       * Same lock, clearing and sorting as the plain task; if getAppsKilledList yields nothing,
       * the shared list stays empty and an empty list is broadcast.
       */
      @Override
      protected List<RunningProcessInfo> doInBackground(Boolean... booleans) {
          Log.d(TAG, " begin ListRunningProcessTaskForMindsync,mRemoveProtection=" + mRemoveProtection + ",process.size=" + getRunningProcessInfoList().size());
          mRemoveProtection = true;
          android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
          
          synchronized (lock) {
              removeAllRunningProcessList(); 
              systemAppKilledList.clear();
              ramMap.clear();
              // Each later step depends on this map; when it is null, the run only leaves the
              // cleared list behind.
              ContentValues contentValues = getContentValues();
              if (contentValues != null) {
                  isMusicActive = mAm.isMusicActive() || isRecording();
                  List<String> runningPkgs = getAllRunningPkgs(contentValues);
                  Map<String, RunningProcessInfo> runningProcessesMap = getRunningProcessInfo(runningPkgs);
                  Map<String, Integer> allowKilledMap = getAllowKilledMap(runningPkgs, contentValues);
                  Map<String, Integer> appTypeMap = getAppTypeMap(runningPkgs);
                  Log.d(TAG, "runningPkgs-->" + runningPkgs.size());
                  for (String pkgName : runningPkgs) {
                      if (runningProcessesMap.containsKey(pkgName)) {
                          RunningProcessInfo runningProcessInfo = runningProcessesMap.get(pkgName);
                          
                          // This is the only call of addRunningProcess on this path, so its
                          // key-app branch never fires here.
                          int isKeyApp = 0;
                          // Both lookups unbox, so each running candidate needs an entry in both
                          // maps.
                          int killType = allowKilledMap.get(pkgName);
                          int appType = appTypeMap.get(pkgName);
                          addRunningProcess(runningProcessInfo, pkgName, isKeyApp, killType, appType);
                      }
                  }
                  Collections.sort(getRunningProcessInfoList());
              }
          } /////lock
          return getRunningProcessInfoList();
      }
      
      /**
       * Scans all running processes with no uid filter, summing PSS per package into ramMap, then
       * builds an entry for each requested package that has a process. When several processes list
       * a package, the last one seen supplies pid, uid and importance.
       */
      private Map<String, RunningProcessInfo> getRunningProcessInfo(List<String> pkgs) {
          Map<String, RunningProcessInfo> runningProcessesMap = new HashMap<String, RunningProcessInfo>();
          if (pkgs != null) {
              Map<String, ActivityManager.RunningAppProcessInfo> runningAppProcessesMap = new HashMap<String, ActivityManager.RunningAppProcessInfo>();
              final List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
              for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
                  for (String pkgName : info.pkgList) {
                      if(ramMap.containsKey(pkgName)){
                          int cacheMemorySize =ramMap.get(pkgName);
                          int memorySize = getUseMemorybyPid(info.pid);
                          ramMap.put(pkgName, cacheMemorySize + memorySize);
                      }else{
                          int memorySize = getUseMemorybyPid(info.pid);
                          ramMap.put(pkgName, memorySize);
                      }
                      runningAppProcessesMap.put(pkgName, info);
                  }
              }
              ActivityManager.RunningAppProcessInfo runningProcess;
              RunningProcessInfo runningProcessInfo;
              for (String pkgName : pkgs) {
                  if (runningAppProcessesMap.containsKey(pkgName)) {
                      runningProcess = runningAppProcessesMap.get(pkgName);
                      runningProcessInfo = new RunningProcessInfo();
                      runningProcessInfo.packageName = pkgName;
                      runningProcessInfo.importance = runningProcess.importance;
                      runningProcessInfo.processName = runningProcess.processName;
                      runningProcessInfo.pid = runningProcess.pid;
                      runningProcessInfo.uid = runningProcess.uid;
                      runningProcessesMap.put(pkgName, runningProcessInfo);
                  }
              }
          }
          return runningProcessesMap;
      }
      
      /**
       * Collects the ContentValues keys, which are package names; candidates keep the key order of
       * that map.
       */
      private List<String> getAllRunningPkgs(ContentValues contentValues) {
          List<String> runningPkgs = new ArrayList<>();
          if (contentValues != null) {
              ArrayMap<String, Object> values = contentValues.getValues();
              Set<String> keys = values.keySet();
              for (String pkgName : keys) {
                  if (!runningPkgs.contains(pkgName)) {
                      runningPkgs.add(pkgName);
                  }
              }
          }
          return runningPkgs;
      }
      
      /**
       * Each value is cast to int, so every value stored under a package key must be an Integer
       * allow_killed code.
       */
      private Map<String, Integer> getAllowKilledMap(List<String> pkgs, ContentValues contentValues) {
          Map<String, Integer> allowKilledMap = new HashMap<>();
          if (pkgs != null) {
              ArrayMap<String, Object> values = contentValues.getValues();
              int allowKilled;
              for (String pkg : pkgs) {
                  allowKilled = (int) values.get(pkg);
                  allowKilledMap.put(pkg, allowKilled);
              }
          }
          return allowKilledMap;
      }
      
      /**
       * Packages the strategy table lacks get 0 and are dropped from the copy; the rest are
       * resolved in one IN query on the key-app column. A failed query is printed and leaves those
       * packages out of the map.
       */
      private Map<String, Integer> getKeyAppMap(List<String> pkgs) {
          Map<String, Integer> keyAppMap = new HashMap<>();
          if (pkgs != null && strategyUri != null) {
              // A list of nulls of the same size is needed because Collections.copy requires the
              // destination to be at least as long as the source; the copy can then be pruned
              // without touching pkgs.
              List<String> copyPkgs = new ArrayList<>(Arrays.asList(new String[pkgs.size()]));
              Collections.copy(copyPkgs, pkgs);
              Iterator<String> iterator = copyPkgs.iterator();
              String pkgName;
              while (iterator.hasNext()) {
                  pkgName = iterator.next();
                  if(!isPkgExist(pkgName)){
                      keyAppMap.put(pkgName, 0);
                      iterator.remove();
                  }
              }
              if (copyPkgs.size() == 0) {
                  return keyAppMap;
              }
              Cursor cursor = null;
              try {
                  String selection = buildSelectionByPkgs(copyPkgs);
                  cursor = context.getContentResolver().query(strategyUri, null, selection, null, null);
                  while(cursor.moveToNext()) {
                      pkgName = cursor.getString(cursor.getColumnIndexOrThrow(columnPkgName));
                      int isKeyApp = cursor.getInt(cursor.getColumnIndexOrThrow(columnKeyApp));
                      keyAppMap.put(pkgName, isKeyApp);
                  }
              } catch(Exception e) {
                  e.printStackTrace();
              } finally {
                  if (cursor != null) {
                      cursor.close();
                  }
              }
          }
          return keyAppMap;
      }
      
      /**
       * Works like getKeyAppMap but reads the app type column, and packages absent from the table
       * get 255.
       */
      private Map<String, Integer> getAppTypeMap(List<String> pkgs) {
          Map<String, Integer> appTypeMap = new HashMap<>();
          if (pkgs != null && strategyUri != null) {
              List<String> copyPkgs = new ArrayList<>(Arrays.asList(new String[pkgs.size()]));
              Collections.copy(copyPkgs, pkgs);
              Iterator<String> iterator = copyPkgs.iterator();
              String pkgName;
              while (iterator.hasNext()) {
                  pkgName = iterator.next();
                  if(!isPkgExist(pkgName)){
                      appTypeMap.put(pkgName, 255);
                      iterator.remove();
                  }
              }
              if (copyPkgs.size() == 0) {
                  return appTypeMap;
              }
              Cursor cursor = null;
              try {
                  String selection = buildSelectionByPkgs(copyPkgs);
                  cursor = context.getContentResolver().query(strategyUri, null, selection, null, null);
                  while(cursor.moveToNext()) {
                      pkgName = cursor.getString(cursor.getColumnIndexOrThrow(columnPkgName));
                      int appType = cursor.getInt(cursor.getColumnIndexOrThrow(columnAppType));
                      appTypeMap.put(pkgName, appType);
                  }
              } catch(Exception e) {
                  e.printStackTrace();
              } finally {
                  if (cursor != null) {
                      cursor.close();
                  }
              }
          }
          return appTypeMap;
      }
      
      /**
       * One parameterized query per package; true when at least one row matches, false on a null
       * cursor or any exception.
       */
      private boolean isPkgExist(String pkgName) {
          Cursor cursor = null;
          try {
              String selection = columnPkgName + "=?";
              String[] args = {pkgName};
              cursor = context.getContentResolver().query(strategyUri, null, selection, args, null);
              return cursor != null && cursor.getCount() != 0;
          } catch (Exception e) {
              e.printStackTrace();
          } finally {
              if(cursor != null){
                  cursor.close();
              }
          }
          return false;
      }

      /**
       * Builds an IN clause: ["a","b"] gives the column name followed by " IN ('a','b')". Callers
       * return early on an empty list, which would otherwise leave a lone quote.
       */
      private String buildSelectionByPkgs(List<String> pkgs) {
          StringBuilder selection = new StringBuilder();
          selection.append(columnPkgName).append(" IN ('");
          int size = pkgs.size();
          for (int i = 0; i < size; i++) {
              if (i == size - 1) {
                  selection.append(pkgs.get(i)).append("'");
              } else {
                  selection.append(pkgs.get(i)).append("','");
              }
          }
          selection.append(")");
          Log.d(TAG, "selection-->" + selection.toString());
          return selection.toString();
      }

      /**
       * Same classification as the plain task's addRunningProcess, but without the key-package
       * check and without recording rejected names: an entry with is_key_app above 1 is simply not
       * listed. The entry comes from the caller instead of a map.
       */
      private void addRunningProcess(RunningProcessInfo runningProcessInfo, String package_name, int is_key_app, int kill_type, int app_type_id){
          Log.d(TAG, "0 addRunningProcess:" + package_name + ",is_key_app=" + is_key_app + ",allow_killed=" + kill_type);
          runningProcessInfo.app_type_id = app_type_id;
          runningProcessInfo.is_checked = kill_type;
          if (runningProcessInfo != null && is_key_app <= 1) {
              //如果查询出来的表中显示是系统关键应用，不添加到清理列表
              if (is_key_app == 1) {
                  runningProcessInfo.is_checked = RunningProcessInfo.IMPORTANT;
              } else if(kill_type == 2 && !systemAppKilledList.contains(package_name)) {
                  systemAppKilledList.add(package_name);
              } else if (runningProcessInfo.importance > 300 && !systemAppKilledList.contains(package_name) && kill_type != 0 && is_key_app > 1) {
                  systemAppKilledList.add(package_name);
              } else {
                  runningProcessInfo.is_checked = kill_type;
                  runningProcessInfo.app_type_id = app_type_id;
                  
                  // 判断当前是否播放音乐，如果播放，则在列表中去掉
                  if (audioUids != null && audioUids.contains(runningProcessInfo.uid)) {
                      Log.d(TAG, "5 addRunningProcess 00" + runningProcessInfo.packageName + " is playing music, will be ignore to kill!!");
                      runningProcessInfo.mediaFlag = RunningProcessInfo.IS_AUDIO_USED;
                      runningProcessInfo.is_checked = RunningProcessInfo.EXPLICIT_UNCHECKED;
                  } else if (isMusicActive && 
                          (runningProcessInfo.app_type_id == 2 || TextUtils.equals(runningProcessInfo.packageName, "cn.zte.music")) &&
                          SpeedupSettingUtils.getCurrentAudioFocusUid() <= 0) {
                      Log.d(TAG, "8 addRunningProcess 2" + runningProcessInfo.packageName + " is playing music, will be ignore to kill!!");
                      runningProcessInfo.mediaFlag = RunningProcessInfo.IS_AUDIO_USED_PROBABLE;
                      runningProcessInfo.is_checked = RunningProcessInfo.EXPLICIT_UNCHECKED;
                  } 
                  if (runningProcessInfo.app_type_id == 19 && StratigyParser.getInstance().getGPSStatus()) {
                      Log.d(TAG, "10 addRunningProcess appNeedToDetectGPSaUsages add ="
                              + runningProcessInfo.packageName);
                      runningProcessInfo.mediaFlag = RunningProcessInfo.IS_NAVIGATION_USED;
                      runningProcessInfo.is_checked = RunningProcessInfo.EXPLICIT_UNCHECKED;
                  }
                  if (!TextUtils.isEmpty(package_name) && TextUtils.equals(default_desktop,package_name)) {
                      runningProcessInfo.mediaFlag = RunningProcessInfo.IS_CURRENT_DESKTOP;
                      runningProcessInfo.is_checked = RunningProcessInfo.IMPORTANT;
                  }
                  
                  if (!TextUtils.isEmpty(default_input) && TextUtils.equals(default_input,package_name)) {
                      runningProcessInfo.is_checked = RunningProcessInfo.IMPORTANT;
                  }
                  
                  if (!TextUtils.isEmpty(current_dynamic_wallpaper) && TextUtils.equals(current_dynamic_wallpaper,package_name)) {
                      runningProcessInfo.is_checked = RunningProcessInfo.IMPORTANT;
                  }
                  if (runningProcessInfo.mediaFlag > 0 && is_key_app < 1) {
                      runningProcessInfo.is_checked = RunningProcessInfo.EXPLICIT_UNCHECKED;
                  }
              }
              if(ramMap.containsKey(package_name)){
                  runningProcessInfo.memory = ramMap.get(package_name);
              }else{
                  runningProcessInfo.memory = 0;
              }
              Log.d(TAG, "11  addRunningProcess," + package_name + ",kill_type=" + kill_type + ",app_type_id=" + app_type_id + 
                      ",is_checked=" + runningProcessInfo.is_checked);
              addRunningProcessList(runningProcessInfo);
          }
      }
      
      /**
       * Identical to the plain task's isRecording.
       */
      public boolean isRecording() {
          for (int i = 1; i < MediaRecorder.getAudioSourceMax(); i++) {
              try {
                  Class audioSystem = Class.forName("android.media.AudioSystem");
                  Class[] argsClass = new Class[] { Integer.TYPE };
                  Method audioActive = audioSystem.getMethod("isSourceActive", argsClass);
                  boolean isActive = (Boolean) audioActive.invoke(audioSystem, i);
                  if (isActive) {
                      Log.d(TAG, "isRecording=true");
                      return true;
                  }
              } catch (Exception e) {
                  Log.e(TAG, "isRecording,e=" + e.toString());
              }
          }
          Log.d(TAG, "isRecording=false");
          return false;
      }
      
      /**
       * Identical to the plain task's PSS sum, in kB.
       */
      private int getUseMemorybyPid(int pid) {
          int useMemory = 0;
          try {
              int []pids = new int[] {pid};
              Debug.MemoryInfo[] memInfoAry = activityManager.getProcessMemoryInfo(pids);
              for(Debug.MemoryInfo memoryinfo : memInfoAry){
                  useMemory +=(memoryinfo.dalvikPss + memoryinfo.nativePss + memoryinfo.otherPss);
              }
              Log.i(TAG, "getUseMemorybyPid,pid=" + pid + ",useMemory=" + useMemory);
          } catch (Exception e) {
              Log.e(TAG, "getUseMemorybyPid,e=" + e.toString());
          }
          return useMemory;
      }
      
      /**
       * Same finish as the plain task: fresh availMem, 15-second window, cleanType reset,
       * RESULT_LIST_PROCESS broadcast, then the field is cleared.
       */
      @Override
      protected void onPostExecute(List<RunningProcessInfo> runningProcessList) {
          ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
          activityManager.getMemoryInfo(mi);
          
          Log.d(TAG, "listRunningProcessTask,mAvailableMem=" + mAvailableMem + ",mi.availMem=" + mi.availMem + ",mRemoveProtection=" + mRemoveProtection);
          mAvailableMem = mi.availMem;
          
          mHandler.sendEmptyMessageDelayed(REMOVE_PROTECT, mProtectTime);
          //needed reset clean type
          cleanType = CLEAN_TYPE_NORMAL;
          
          Log.d(TAG, "listRunningProcessTask,runningProcessList.size=" + getRunningProcessInfoList().size());
          synchronized (lock) {
              
              final int N = mCallbacks.beginBroadcast();
              for (int i = 0; i < N; i++) {
                  try {
                      mCallbacks.getBroadcastItem(i).UpdateRunningProcessList(runningProcessList,
                              mAvailableMem, RESULT_LIST_PROCESS);
                  } catch (RemoteException e) {
                      // The RemoteCallbackList will taken care of removing
                      // the dead object for us.
                      Log(e.toString());
                      Log.e(TAG, "listAppCacheTask mCallbacks.beginBroadcast() RemoteException");
                  }
              }
              mCallbacks.finishBroadcast();
              
          }
          listRunningProcessTaskForMindsync = null;
      }

      /**
       * Calls getAppsKilledList() on the reflected MindSyncManager instance; the ContentValues it
       * returns map package names to allow_killed codes, as getAllRunningPkgs and
       * getAllowKilledMap read them. Null on any failure.
       */
      private ContentValues getContentValues() {
          ContentValues values = null;
          try {
              Class<?> mindSM = null;
              mindSM = Class.forName("com.talletia.performance.mindsync.MindSyncManager");
              Method inMethod = mindSM.getMethod("getInstance", Context.class);
              inMethod.setAccessible(true);
              Object valueObj = inMethod.invoke(null, context);
              if (valueObj != null) {
                  mindSM = valueObj.getClass();
                  Method appKilledListMethod = mindSM.getMethod("getAppsKilledList");
                  appKilledListMethod.setAccessible(true);
                  valueObj = appKilledListMethod.invoke(valueObj);
                  Log.e(TAG, "valueObj-->" + valueObj);
                  if (valueObj != null) {
                      values = (ContentValues) valueObj;
                  }
              }
          } catch (ClassNotFoundException e) {
              e.printStackTrace();
          } catch (NoSuchMethodException e) {
              e.printStackTrace();
          } catch (IllegalAccessException e) {
              e.printStackTrace();
          } catch (InvocationTargetException e) {
              e.printStackTrace();
          } catch (Exception e) {
              e.printStackTrace();
          }
          return values;
      }
      
      /**
       * Finds the nested class of MindSyncConstants whose simple name is Strategy, ignoring case,
       * and reads its static APP_INFO_URI. It returns null on the caught reflection failures,
       * which makes getKeyAppMap and getAppTypeMap return empty maps.
       */
      private Uri getStrategyUri() {
          try {
              Class<?>[] classes = Class.forName("com.talletia.performance.mindsync.MindSyncConstants").getDeclaredClasses();
              Class<?> strategy = null;
              for (Class<?> cls : classes) {
                  if ("Strategy".equalsIgnoreCase(cls.getSimpleName())) {
                      strategy = cls;
                      break;
                  }
              }
              Uri uri = (Uri) strategy.getField("APP_INFO_URI").get(null);
              Log.d(TAG, "uri-->" + uri);
              return uri;
          } catch (ClassNotFoundException e) {
              e.printStackTrace();
          } catch (NoSuchFieldException e) {
              e.printStackTrace();
          } catch (IllegalAccessException e) {
              e.printStackTrace();
          }
          return null;
      }
      
      /**
       * Reads the named static String constant from the same nested Strategy class, giving the
       * provider's column names; null on the caught reflection failures.
       */
      private String getColumnName(String columnName) {
          Log.d(TAG, "columnName-->" + columnName);
          try {
              Class<?>[] classes = Class.forName("com.talletia.performance.mindsync.MindSyncConstants").getDeclaredClasses();
              Class<?> strategy = null;
              for (Class<?> cls : classes) {
                  if ("Strategy".equalsIgnoreCase(cls.getSimpleName())) {
                      strategy = cls;
                      break;
                  }
              }
              String s = (String) strategy.getField(columnName).get(null);
              Log.d(TAG, "colName-->" + s);
              return s;
          } catch (ClassNotFoundException e) {
              e.printStackTrace();
          } catch (NoSuchFieldException e) {
              e.printStackTrace();
          } catch (IllegalAccessException e) {
              e.printStackTrace();
          }
          return null;
      }
  }
}
