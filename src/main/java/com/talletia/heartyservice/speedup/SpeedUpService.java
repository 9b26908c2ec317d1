/*
 * A bound Android service that finds what can be cleaned or stopped on the device and then acts on
 * it. It lists running app processes, boot and background receivers, per-app cache and storage
 * sizes, and junk files and media on internal and external storage. It also force-stops processes,
 * turns receivers off and on, clears app caches and deletes files. Each binder request cancels the
 * earlier task of the same kind and starts a new AsyncTask on the shared thread pool. Results
 * build up in static lists and SpeedupSettingUtils, and onPostExecute hands them to registered
 * ISpeedUpCallBack clients while holding `lock`. SpeedupSettingUtils.stopScanOrClean is polled to
 * stop scans early, and mRemoveProtection opens a timed window after a process clean during which
 * the cached process list is returned instead of a fresh scan.
 */
package com.talletia.heartyservice.speedup;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.talletia.filexplorer.FileHelper;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.contant.HeartyServiceIntent;
import com.talletia.heartyservice.common.datatype.AppCacheInfo;
import com.talletia.heartyservice.common.datatype.AppFileInfo;
import com.talletia.heartyservice.common.datatype.AutoRunAppInfo;
import com.talletia.heartyservice.common.datatype.BackgroundAutoRunAppInfo;
import com.talletia.heartyservice.common.datatype.RunningProcessInfo;
import com.talletia.heartyservice.common.utils.LoadMethodEx;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.SysInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.mainui.HeartyServiceMainActivity;
import com.talletia.heartyservice.mainui.shortcutpanel.LogUtil;
import com.talletia.heartyservice.speedup.Internaltionaldb.AdvClean;
import com.talletia.heartyservice.speedup.Internaltionaldb.PortingMain;
import com.talletia.heartyservice.strategy.LogHelper;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.talletia.heartyservice.strategy.StratigyParser;
import com.talletia.heartyservice.autorun.old.AutoRunOldUtils;
/**
 * onCreate stores the context, ActivityManager and PackageManager that every task uses, and
 * onCreate and onDestroy pair HeartyServiceMainActivity.addRef and releaseRef.
 */
public class SpeedUpService extends Service {
	private static final String TAG = "SpeedUpService";
	private static final boolean DBG = true;
	public static final String APPFILEINFODBNAME = "app_file_info.db";

	private StatFs mStatfs;
	private Context context = null;
	/**
	 * RemoteCallbackList drops clients whose process has died, and every broadcast must sit
	 * between beginBroadcast and finishBroadcast. Nested broadcasts are not allowed, so all
	 * broadcasts here run inside synchronized (lock), including updateScanProgress, which runs on
	 * binder threads.
	 */
	private final RemoteCallbackList<ISpeedUpCallBack> mCallbacks = new RemoteCallbackList<ISpeedUpCallBack>();
	private ActivityManager activityManager = null;
	private PackageManager packageManager = null;

	/**
	 * Each field holds the most recent task of its kind, or null. The binder method cancels and
	 * replaces it, and onPostExecute clears it. cancel(true) also interrupts the worker, which
	 * makes a pending wait.wait() throw, and the cache tasks use that to stop their loops.
	 */
	private listRunningProcessTask mListRunningProcessTask = null;
	private listAutoRunAppTask mListAutoRunAppTask = null;
	private listBackgroundAutoRunAppTask mListBackgroundAutoRunAppTask = null;
	private listAppCacheTask mListAppCacheTask = null;
	private listSysGarbageTask mListSysGarbageTask = null;
	private listAppFileTask mListAppFileTask = null;
	private listAppDataTask mListAppDataTask = null;
	private closeProcessInListTask mCloseProcessInListTask = null;
	private disableAutoRunAppTask mDisableAutoRunAppTask = null;
	private enableAutoRunAppTask mEnableAutoRunAppTask = null;
	private disableBackgroundAutoRunAppTask mDisableBackgroundAutoRunAppTask = null;
	private enableBackgroundAutoRunAppTask mEnableBackgroundAutoRunAppTask = null;
	private clearAppCacheInfoByPackageNameTask mClearAppCacheInfoTask = null;
	private clearAppFileInfoByPackageNameTask mClearAppFileInfoTask = null;

	/**
	 * Static caches shared by the tasks. When the disable, enable and clear tasks receive a null
	 * list they work on these cached lists instead.
	 */
	private static List<AutoRunAppInfo> mAutoRunAppInfoList = new ArrayList<AutoRunAppInfo>();
	private static List<BackgroundAutoRunAppInfo> mBackgroundAutoRunAppInfoList = new ArrayList<BackgroundAutoRunAppInfo>();
	private static List<AppCacheInfo> mAppCacheInfoList = new ArrayList<AppCacheInfo>();
	/**
	 * Free memory in bytes reported to clients. closeProcessInListTask adds each killed process's
	 * PSS to it, and listRunningProcessTask keeps that raised value while the protection window is
	 * open.
	 */
	private static long mAvailableMem = 0;

	private static final int REMOVE_PROTECT = 0;
	/**
	 * Length of the protection window after a process clean: 1000 * 60 = 60,000 ms, one minute.
	 */
	private int mProtectTime = 1000 * 60;

	public static final int RESULT_LIST_PROCESS = 0;
	public static final int RESULT_CLOSE_PROCESS = 1;

	private static int callbackBeginned = 0;
	private static int callbackFinished = 0;

	private static final int CALLBACK_TYPE_BEGIN = 0;
	private static final int CALLBACK_TYPE_END = 1;

	/**
	 * Time of the last scan-progress broadcast. Zero means no broadcast yet, so the first update
	 * is never throttled.
	 */
	private static long lastUpdateTime = 0;

	/**
	 * Ends the protection window. It clears mRemoveProtection and sets SysInfo's stored free
	 * memory back to 0, so the next process listing scans again and re-reads free memory from the
	 * system.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REMOVE_PROTECT:
				SpeedupSettingUtils.mRemoveProtection = false;
				SysInfo.setAvailableMemory(0);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Synchronized because binder threads add and remove entries while listRunningProcessTask
	 * reads them on a pool thread. Packages in this set are listed with is_checked = 0.
	 */
	private final Set unCheckedPkgSet = Collections.synchronizedSet(new HashSet());

	/**
	 * Sizes from progress updates that were throttled, held until the next broadcast adds them in.
	 */
	private long ingnorefilesize = 0;

	private int cleanType = CLEAN_TYPE_NORMAL;

	public static final int CLEAN_TYPE_NORMAL = 0;
	public static final int CLEAN_TYPE_EXTRA_BACKGROUN_PROCESS = 1;

	/**
	 * Every request method runs on a binder thread and follows one pattern: cancel any task of the
	 * same kind, then start a fresh one on THREAD_POOL_EXECUTOR. Once cancelled, a task runs
	 * onCancelled instead of onPostExecute, so each method clears the field itself rather than
	 * relying on the task to do it.
	 */
	private final ISpeedUpService.Stub mBinder = new ISpeedUpService.Stub() {

		// A null list makes the task close every process in SpeedupSettingUtils' current
		// running-process list.
		public void closeRunningProcess(List<RunningProcessInfo> closeList)
				throws RemoteException {
			if (mCloseProcessInListTask != null) {
				mCloseProcessInListTask.cancel(true);
				mCloseProcessInListTask = null;
			}
			mCloseProcessInListTask = new closeProcessInListTask();
			mCloseProcessInListTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, closeList);

		}

		// A null list makes the task disable every app in mAutoRunAppInfoList, the cache filled by
		// the last listAutoRunApp.
		public void disableAutoRunApp(List<AutoRunAppInfo> closeList)
				throws RemoteException {
			if (mDisableAutoRunAppTask != null) {
				mDisableAutoRunAppTask.cancel(true);
				mDisableAutoRunAppTask = null;
			}
			mDisableAutoRunAppTask = new disableAutoRunAppTask();
			mDisableAutoRunAppTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, closeList);

		}

		public void enableAutoRunApp(List<AutoRunAppInfo> closeList)
				throws RemoteException {
			if (mEnableAutoRunAppTask != null) {
				mEnableAutoRunAppTask.cancel(true);
				mEnableAutoRunAppTask = null;
			}
			mEnableAutoRunAppTask = new enableAutoRunAppTask();
			mEnableAutoRunAppTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, closeList);

		}

		// The Boolean argument becomes the task's needpublishProgress.
		public void listAppCache() throws RemoteException {
			if (mListAppCacheTask != null) {
				mListAppCacheTask.cancel(true);
				mListAppCacheTask = null;
			}
			mListAppCacheTask = new listAppCacheTask();
			mListAppCacheTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, true);
		}

		public void listSysGarbage() throws RemoteException {
			if (mListSysGarbageTask != null) {
				mListSysGarbageTask.cancel(true);
				mListSysGarbageTask = null;
			}
			mListSysGarbageTask = new listSysGarbageTask();
			mListSysGarbageTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, true);
		}

		public void listAppData() throws RemoteException {
			if (mListAppDataTask != null) {
				mListAppDataTask.cancel(true);
				mListAppDataTask = null;
			}
			mListAppDataTask = new listAppDataTask();
			mListAppDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					true);
		}

		public void listAutoRunApp() throws RemoteException {
			if (mListAutoRunAppTask != null) {
				mListAutoRunAppTask.cancel(true);
				mListAutoRunAppTask = null;
			}
			mListAutoRunAppTask = new listAutoRunAppTask();
			mListAutoRunAppTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, true);
		}

		public void listRunningProcess() throws RemoteException {
			if (mListRunningProcessTask != null) {
				mListRunningProcessTask.cancel(true);
				mListRunningProcessTask = null;
			}
			mListRunningProcessTask = new listRunningProcessTask();
			mListRunningProcessTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, true);
		}

		public void registerCallBack(ISpeedUpCallBack cb)
				throws RemoteException {
			// Clearing the directory map forces the next listAppFileTask to rebuild it, because
			// that task rebuilds only when the map is empty.
			if (cb != null){
				mCallbacks.register(cb);
				PortingMain.dirMaprealdir.clear();
			}
		}

		public void unregisterCallBack(ISpeedUpCallBack cb)
				throws RemoteException {
			if (cb != null)
				mCallbacks.unregister(cb);
		}

		// Affects only later listings: the package is then listed with is_checked = 0 instead of
		// 1.
		public void setRunningProcessIsUnChecked(String pkgName)
				throws RemoteException {
			unCheckedPkgSet.add(pkgName);
		}

		public void setRunningProcessIsChecked(String pkgName)
				throws RemoteException {
			unCheckedPkgSet.remove(pkgName);
		}

		// A null list runs the full junk scan, which finishes with code 100. A non-null list scans
		// only those entries and sends code 102 before the final 100.
		public void listAppFile(List<AppFileInfo> pkglist) throws RemoteException {
			if (mListAppFileTask != null) {
				mListAppFileTask.cancel(true);
				mListAppFileTask = null;
			}

			mListAppFileTask = new listAppFileTask();
			mListAppFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					pkglist);
		}

		public void clearAppFile(List<AppFileInfo> pkglist)
				throws RemoteException {
			if (mClearAppFileInfoTask != null) {
				mClearAppFileInfoTask.cancel(true);
				mClearAppFileInfoTask = null;
			}

			mClearAppFileInfoTask = new clearAppFileInfoByPackageNameTask();
			mClearAppFileInfoTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, pkglist);
		}

		// A null list asks the system to free caches across the whole data partition, instead of
		// clearing the packages one by one.
		public void clearAppCache(List<AppCacheInfo> pkglist)
				throws RemoteException {
			if (mClearAppCacheInfoTask != null) {
				mClearAppCacheInfoTask.cancel(true);
				mClearAppCacheInfoTask = null;
			}

			mClearAppCacheInfoTask = new clearAppCacheInfoByPackageNameTask();
			mClearAppCacheInfoTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, pkglist);
		}

		public void listBackgroundAutoRunApp() throws RemoteException {
			if (mListBackgroundAutoRunAppTask != null) {
				mListBackgroundAutoRunAppTask.cancel(true);
				mListBackgroundAutoRunAppTask = null;
			}
			mListBackgroundAutoRunAppTask = new listBackgroundAutoRunAppTask();
			mListBackgroundAutoRunAppTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, true);

		}

		public void disableBackgroundAutoRunApp(
				List<BackgroundAutoRunAppInfo> disableList)
				throws RemoteException {
			if (mDisableBackgroundAutoRunAppTask != null) {
				mDisableBackgroundAutoRunAppTask.cancel(true);
				mDisableBackgroundAutoRunAppTask = null;
			}
			mDisableBackgroundAutoRunAppTask = new disableBackgroundAutoRunAppTask();
			mDisableBackgroundAutoRunAppTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, disableList);

		}

		// The type is stored in cleanType and logged.
		public void setClearType(int type) throws RemoteException {
			cleanType = type;
			Log.d(TAG, "setClearType, cleanType=" + cleanType);
		}

		public void enableBackgroundAutoRunApp(
				List<BackgroundAutoRunAppInfo> enableList)
				throws RemoteException {
			if (mEnableBackgroundAutoRunAppTask != null) {
				mEnableBackgroundAutoRunAppTask.cancel(true);
				mEnableBackgroundAutoRunAppTask = null;
			}
			mEnableBackgroundAutoRunAppTask = new enableBackgroundAutoRunAppTask();
			mEnableBackgroundAutoRunAppTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, enableList);

		}

	};

    /**
     * Calls a static getBoolean(key, default) through LoadMethodEx, passing the feature key and
     * false. The result is false if the class or method is missing, if the call throws, or if it
     * returns null.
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
    
    public static boolean setBgAppCleanupState(Context context, boolean isOpened) {
        boolean result = false;
        try {
            // Looks up the manager class by name and gets its singleton through
            // getInstance(Context). The setter is then resolved on the runtime class of the
            // returned instance. The result is false if the class, method or instance is missing,
            // on any reflective failure, or if the call returns null.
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
     * Same reflective steps as setBgAppCleanupState, calling setCleanupStartTime(int). The result
     * is false on any failure or a null result.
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
     * Calls startBgAppCleanup(boolean, List) on the reflectively obtained manager. It returns that
     * call's ContentValues, or null if any lookup or call fails or the call returns nothing.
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
    
	@Override
	public IBinder onBind(Intent intent) {
		Log("service on bind");
		return mBinder;
	}

	/**
	 * The managers are stored once here, because the tasks call them from worker threads without
	 * fetching them again.
	 */
	@Override
	public void onCreate() {
		Log("service create");
		super.onCreate();
		context = this;
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		packageManager = getPackageManager();

		HeartyServiceMainActivity.addRef();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log("service start id=" + startId);
		super.onStart(intent, startId);
		mStatfs = new StatFs(Environment.getDataDirectory().getPath());
	}

	/**
	 * The service's own start action runs four scans at once by calling the stub in-process:
	 * processes, app caches, full app-file junk, and system garbage. It returns 0, the value of
	 * START_STICKY_COMPATIBILITY.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if ("com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE"
					.equals(intent.getAction())) {
				try {
					mBinder.listRunningProcess();
					mBinder.listAppCache();
					mBinder.listAppFile(null);
					mBinder.listSysGarbage();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		return 0;
	}

	@Override
	public void onDestroy() {
		Log("service on destroy");
		if (mListRunningProcessTask != null)
			mListRunningProcessTask.cancel(true);
		if (mListAutoRunAppTask != null)
			mListAutoRunAppTask.cancel(true);
		if (mListAppCacheTask != null)
			mListAppCacheTask.cancel(true);

		if (mCloseProcessInListTask != null)
			mCloseProcessInListTask.cancel(true);
		if (mDisableAutoRunAppTask != null)
			mDisableAutoRunAppTask.cancel(true);
		if (mEnableAutoRunAppTask != null)
			mEnableAutoRunAppTask.cancel(true);
		if (mClearAppCacheInfoTask != null)
			mClearAppCacheInfoTask.cancel(true);
		HeartyServiceMainActivity.releaseRef();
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
	 * Debug logger that wraps the message in dashes. It is active while DBG is true.
	 */
	private void Log(String message) {
		if (DBG)
			Log.d("SpeedUpService", "------ " + message + "------");
	}

	/**
	 * Package of the top activity of the most recent task, or null if the system returns no tasks.
	 * closeProcessInListTask calls it before each kill to spare the foreground app.
	 */
	private String getTopApp() {
		List<ActivityManager.RunningTaskInfo> runningTasksInfos = activityManager
				.getRunningTasks(1);
		String topActivity = null;
		if (runningTasksInfos != null && runningTasksInfos.size() > 0) {
			ActivityManager.RunningTaskInfo runningTaskInfo = runningTasksInfos.get(0);
			ComponentName component = runningTaskInfo.topActivity;
			topActivity = component.getPackageName();
		}
		return topActivity;
	}

	/**
	 * Collects up to num distinct packages from the top activities of at most 100 recent tasks,
	 * keeping recency order. For example, tasks with top packages A, B, A, C and num = 2 give [A,
	 * B]. The result is empty when no tasks are returned.
	 */
	private List<String> getTopAppList(int num) {
		List<String> topAppList = new ArrayList<String>();
		List<ActivityManager.RunningTaskInfo> runningTasksInfos = activityManager
				.getRunningTasks(100);
		if (runningTasksInfos == null || runningTasksInfos.size() <= 0) {
			return topAppList;
		}
		for (int i = 0; topAppList.size() < num && i < runningTasksInfos.size(); i++) {
			ActivityManager.RunningTaskInfo runningTaskInfo = runningTasksInfos.get(i);
			ComponentName component = runningTaskInfo.topActivity;
			String packgename = component.getPackageName();
			if (!topAppList.contains(packgename)) {
				Log.d(TAG, "getTopAppList, packgename=" + packgename);
				topAppList.add(packgename);
			}
		}

		return topAppList;
	}

	/**
	 * Shared monitor that keeps callback broadcasts from overlapping. Task completions and
	 * scan-progress updates from binder threads can arrive at the same time.
	 */
	Object lock = new Object();

	private void updateScanProgress(int type, String content, long filesize,
			int iscleaning) {

		long currentTime = System.currentTimeMillis();
		// Sizes reported within 500 ms of the last update are held back and
		// added to the next broadcast.
		if (0 != lastUpdateTime && currentTime - lastUpdateTime <= 500) {
			this.ingnorefilesize += filesize;
			return;
		}
		// When the throttle lets an update through, the held total is added to this update's size.
		synchronized (lock) {
			int N = mCallbacks.beginBroadcast();
			callbackTrack(CALLBACK_TYPE_BEGIN, 15);
			for (int i = 0; i < N; i++) {
				try {
					// The held size is folded in on the first client and then zeroed, so every
					// client gets the same total. For example, with 1,000 bytes now and 4,096
					// held, each client receives 5,096. With no clients, the held size stays for
					// the next broadcast.
					filesize = filesize + this.ingnorefilesize;
					this.ingnorefilesize = 0;
					mCallbacks.getBroadcastItem(i).UpdateScanProgress(type,
							content, filesize, iscleaning);
				} catch (RemoteException e) {
					Log(e.toString());
				}
			}
			mCallbacks.finishBroadcast();
			callbackTrack(CALLBACK_TYPE_END, 15);
		}

		lastUpdateTime = currentTime;
	}

	/**
	 * Counts broadcast starts and ends by type. The location argument identifies the call site and
	 * does not change the counts.
	 */
	private void callbackTrack(int type, int location) {
		switch (type) {
		case CALLBACK_TYPE_BEGIN:
			callbackBeginned++;
			break;
		case CALLBACK_TYPE_END:
			callbackFinished++;
			break;

		default:
			Log.e("callbackTrack", "error callback type!!");
			break;
		}
	}

	private class disableAutoRunAppTask extends
			AsyncTask<List<AutoRunAppInfo>, Integer, List<AutoRunAppInfo>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Works on a copy of the given list, or of the cached list when given null. Progress is
		 * published before each app as now * 100 / size; for 4 apps that is 0, 25, 50 and 75, then
		 * 100 at the end. The task returns the cached list, not the processed subset.
		 */
		@Override
		protected List<AutoRunAppInfo> doInBackground(
				List<AutoRunAppInfo>... params) {
			Log.d(TAG, " begin disableAutoRunAppTask");
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);

			List<AutoRunAppInfo> list = new ArrayList<AutoRunAppInfo>();
			if (params[0] != null) {
				list.addAll(params[0]);
			} else {
				list.addAll(mAutoRunAppInfoList);
			}
			int now = 0;
			int size = list.size();
			Integer progress = 0;

			for (AutoRunAppInfo autoRunAppInfo : list) {
				publishProgress(progress);
				boolean allDisabled = true;
				// Each component is registered with HeartyServiceApp before it changes state.
				// Flags 0 omits DONT_KILL_APP, so the platform may stop the app while disabling
				// it. One failed component leaves enable unchanged.
				for (ComponentName cn : autoRunAppInfo.compNames) {
					try {
						HeartyServiceApp.putIntoExSet(cn);
						packageManager.setComponentEnabledSetting(cn,
								PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
								0);
						Log.e(TAG, "applyPackageManageState disable:" + cn);
					} catch (Exception e) {
						Log.e(TAG, "applyPackageManageState disable failed:" + cn, e);
						allDisabled = false;
					}
				}
				if (allDisabled)
					autoRunAppInfo.enable = 0;
				now++;
				progress = now * 100 / size;
			}
			if (size == 0) {
				publishProgress(0);
			}
			publishProgress(100);
			return mAutoRunAppInfoList;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * Stores the list in SpeedupSettingUtils before notifying clients, so a client that reads
		 * the settings during the callback sees the same list.
		 */
		@Override
		protected void onPostExecute(List<AutoRunAppInfo> autoRunAppList) {
			SpeedupSettingUtils.getInstance();
			SpeedupSettingUtils.setAutoRunAppInfoList(autoRunAppList);
			synchronized (lock) {
				int N = mCallbacks.beginBroadcast();
				callbackTrack(CALLBACK_TYPE_BEGIN, 9);
				for (int i = 0; i < N; i++) {
					try {
						mCallbacks.getBroadcastItem(i).UpdateAutoRunAppList(
								autoRunAppList);
					} catch (RemoteException e) {
						Log(e.toString());
					}
				}
				mCallbacks.finishBroadcast();
				callbackTrack(CALLBACK_TYPE_END, 9);
			}
			mDisableAutoRunAppTask = null;
		}
	}

	private class enableAutoRunAppTask extends
			AsyncTask<List<AutoRunAppInfo>, Integer, List<AutoRunAppInfo>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Puts each component back to COMPONENT_ENABLED_STATE_DEFAULT, so the manifest decides
		 * again. Failures are ignored and enable is set to 1 either way.
		 */
		@Override
		protected List<AutoRunAppInfo> doInBackground(
				List<AutoRunAppInfo>... params) {
			Log.d(TAG, " begin enableAutoRunAppTask");
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);

			List<AutoRunAppInfo> list = new ArrayList<AutoRunAppInfo>();
			if (params[0] != null) {
				list.addAll(params[0]);
			} else {
				list.addAll(mAutoRunAppInfoList);
			}

			int now = 0;
			int size = list.size();
			Integer progress = 0;

			for (AutoRunAppInfo autoRunAppInfo : list) {
				publishProgress(progress);
				for (ComponentName cn : autoRunAppInfo.compNames) {
					try {
						HeartyServiceApp.putIntoExSet(cn);
						packageManager.setComponentEnabledSetting(cn,
								PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
								0);
						Log.e(TAG, "applyPackageManageState enable:" + cn);
					} catch (Exception e) {
					}
				}
				autoRunAppInfo.enable = 1;
				now++;
				progress = now * 100 / size;
			}
			if (size == 0) {
				publishProgress(0);
			}
			publishProgress(100);
			return mAutoRunAppInfoList;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<AutoRunAppInfo> autoRunAppList) {
			SpeedupSettingUtils.getInstance();
			SpeedupSettingUtils.setAutoRunAppInfoList(autoRunAppList);
			synchronized (lock) {
				int N = mCallbacks.beginBroadcast();
				callbackTrack(CALLBACK_TYPE_BEGIN, 10);
				for (int i = 0; i < N; i++) {
					try {
						mCallbacks.getBroadcastItem(i).UpdateAutoRunAppList(
								autoRunAppList);
					} catch (RemoteException e) {
						Log(e.toString());
					}
				}
				mCallbacks.finishBroadcast();
				callbackTrack(CALLBACK_TYPE_END, 10);
			}
			mEnableAutoRunAppTask = null;
		}

	}

	private class listAutoRunAppTask extends
			AsyncTask<Boolean, Integer, List<AutoRunAppInfo>> {
		private boolean needpublishProgress = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Finds BOOT_COMPLETED receivers, including disabled ones, and groups them by package in
		 * `map`. Only non-system packages are kept, excluding this app and
		 * HeartyServiceIntent.BUILT_IN_PACKAGE. A package's enable becomes 1 if any of its kept
		 * receivers is enabled.
		 */
		@Override
		protected List<AutoRunAppInfo> doInBackground(Boolean... params) {
			Log.d(TAG, " begin listAutoRunAppTask");
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);

			needpublishProgress = params[0];
			List<AutoRunAppInfo> autoRunAppList = new ArrayList<AutoRunAppInfo>();
			List<ResolveInfo> autoRunAppInfos = new ArrayList<ResolveInfo>();
			Intent bootCompleteIntent = new Intent(
					Intent.ACTION_BOOT_COMPLETED);
			autoRunAppInfos.addAll(packageManager.queryBroadcastReceivers(
					bootCompleteIntent,
					PackageManager.GET_DISABLED_COMPONENTS
							| PackageManager.GET_INTENT_FILTERS));

			int now = 0;
			int size = autoRunAppInfos.size();
			Integer progress = 0;
			HashMap<String, AutoRunAppInfo> map = new HashMap<String, AutoRunAppInfo>();

			for (ResolveInfo resolveInfo : autoRunAppInfos) {
				publishProgress(progress);

				if ((resolveInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
						&& !resolveInfo.activityInfo.packageName
								.equals(getPackageName())
						&& !StringUtils.stringEquals(
								resolveInfo.activityInfo.packageName,
								HeartyServiceIntent.BUILT_IN_PACKAGE)) {
					AutoRunAppInfo autoRunAppInfo = map
							.get(resolveInfo.activityInfo.packageName);
					if (autoRunAppInfo == null) {
						autoRunAppInfo = new AutoRunAppInfo();
						autoRunAppInfo.packageName = resolveInfo.activityInfo.packageName;
						map.put(resolveInfo.activityInfo.packageName,
								autoRunAppInfo);
						autoRunAppInfo.enable = 0;
						autoRunAppInfo.compNames = new ArrayList<ComponentName>();
					}
					ComponentName cn = new ComponentName(
							resolveInfo.activityInfo.packageName,
							resolveInfo.activityInfo.name);
					int status = packageManager
							.getComponentEnabledSetting(cn);
					// `|= 0` leaves the value unchanged, so enable only goes from 0 to 1. For
					// example, receiver R1 explicitly DISABLED and R2 at DEFAULT with manifest
					// enabled give 0 | 1 = 1, with both in compNames.
					switch (status) {
					case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT: {
						ComponentInfo ci = null;
						if (resolveInfo.activityInfo != null) {
							ci = resolveInfo.activityInfo;
						} else {
							ci = resolveInfo.serviceInfo;
						}
						// A receiver at DEFAULT state that its manifest disables is skipped
						// entirely, so it never joins compNames and is never toggled. Progress is
						// advanced before the continue, because that skips the normal update at
						// the end of the loop.
						if (ci.enabled)
							autoRunAppInfo.enable |= 1;
						else {
							autoRunAppInfo.enable |= 0;
							now++;
							progress = now * 100 / size;
							continue;
						}
						break;
					}
					case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
						autoRunAppInfo.enable |= 1;
						break;
					case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
						autoRunAppInfo.enable |= 0;
						break;
					case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER:
						autoRunAppInfo.enable |= 0;
						break;
					default:
						break;
					}

					autoRunAppInfo.compNames.add(cn);
					// The map returns the same object for a package's later receivers, so this
					// check keeps one list entry per package.
					if (!autoRunAppList.contains(autoRunAppInfo))
						autoRunAppList.add(autoRunAppInfo);
				}
				now++;
				progress = now * 100 / size;
			}

			for (int j = 0; j < autoRunAppList.size(); j++) {
				AutoRunAppInfo autoRunAppInfo = autoRunAppList.get(j);
				Log(autoRunAppInfo.toString());
			}

			if (size == 0) {
				publishProgress(0);
			}
			publishProgress(100);
			return autoRunAppList;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (needpublishProgress) {

			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<AutoRunAppInfo> autoRunAppList) {

			synchronized (lock) {
				int N = mCallbacks.beginBroadcast();
				callbackTrack(CALLBACK_TYPE_BEGIN, 2);
				for (int i = 0; i < N; i++) {
					try {
						mCallbacks.getBroadcastItem(i).UpdateAutoRunAppList(
								autoRunAppList);
					} catch (RemoteException e) {
						Log(e.toString());
					}
				}
				mCallbacks.finishBroadcast();
				callbackTrack(CALLBACK_TYPE_END, 2);
			}
			mListAutoRunAppTask = null;
			mAutoRunAppInfoList = autoRunAppList;
			SpeedupSettingUtils.setAutoRunAppInfoList(autoRunAppList);
		}
	}

	private class listRunningProcessTask extends
			AsyncTask<Boolean, Integer, List<RunningProcessInfo>> {
		private boolean needpublishProgress = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Sums the Dalvik, native and other PSS of one pid; Debug.MemoryInfo reports these in
		 * kilobytes. Returns 0 if the query throws.
		 */
		private int getUseMemorybyPid(int pid) {
			int useMemory = 0;
			try {
				int pids[] = { pid };
				Debug.MemoryInfo memoryinfo = activityManager
						.getProcessMemoryInfo(pids)[0];
				useMemory = memoryinfo.dalvikPss + memoryinfo.nativePss
						+ memoryinfo.otherPss;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return useMemory;
		}

		@Override
		protected List<RunningProcessInfo> doInBackground(Boolean... params) {
			Log.d(TAG, " begin listRunningProcessTask");
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);

			// Inside the protection window after a clean, the cached post-clean list is returned
			// without scanning.
			if (SpeedupSettingUtils.mRemoveProtection)
				return SpeedupSettingUtils.getRunningProcessInfoList();

			// The shared list is emptied and rebuilt from scratch by the loop below.
			SpeedupSettingUtils.removeAllRunningProcessList();
			needpublishProgress = params[0];

			// The ten most recent task packages. Listed entries among them end with is_checked =
			// -1.
			List<String> topAppList = getTopAppList(10);
			try {
				List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager
						.getRunningAppProcesses();

				List<ActivityManager.RunningServiceInfo> runningServices = activityManager
						.getRunningServices(100);

				// Only packages with a launcher activity can be listed. Home apps and
				// live-wallpaper packages are collected so they can be excluded.
				Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				List<ResolveInfo> mainActivitys = packageManager
						.queryIntentActivities(mainIntent, 0);
				HashSet<String> packageSet = new HashSet<String>();

				Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
				launcherIntent.addCategory(Intent.CATEGORY_HOME);
				List<ResolveInfo> launcherList = packageManager
						.queryIntentActivities(launcherIntent,
								PackageManager.MATCH_DEFAULT_ONLY);
				HashSet<String> launcherSet = new HashSet<String>();
				for (ResolveInfo info : launcherList) {
					ApplicationInfo appInfo = info.activityInfo.applicationInfo;
					String packageName = appInfo.packageName;
					launcherSet.add(packageName);
				}
				
				List<ResolveInfo> liveWallpaperlist = packageManager.queryIntentServices(new Intent("android.service.wallpaper.WallpaperService"), PackageManager.GET_META_DATA);
				HashSet<String> liveWallpaperSet = new HashSet<String>();
				for (ResolveInfo liveWallpaper:liveWallpaperlist) {
					ApplicationInfo appInfo = liveWallpaper.serviceInfo.applicationInfo;
					String packageName = appInfo.packageName;
					liveWallpaperSet.add(packageName);
					Log.d(TAG, "liveWallpaper packageName=" + packageName);
				}
				

				int now = 0;
				int size = runningAppProcesses.size();
				Integer progress = 0;
				// The process whose importanceReasonPid keeps the media process alive. The
				// matching entry gets mediaFlag = 1.
				int mediaRelativePid = 0;
				for (ActivityManager.RunningAppProcessInfo runningProcess : runningAppProcesses) {
					if (runningProcess.processName
							.equals("android.process.media")) {
						Log.e(TAG, "jdoe ------ importanceReasonPid:"
								+ runningProcess.importanceReasonPid);
						mediaRelativePid = runningProcess.importanceReasonPid;
					}
				}

				// get input Method list.
				String immPackage = "";

				// Finds the default input method by matching its Settings.Secure id against the
				// enabled IME list, so the keyboard's package is never listed. Any failure leaves
				// immPackage empty and nothing is excluded.
				try {
					ContentResolver cr = HeartyServiceApp.getDefault()
							.getContentResolver();
					String defaultImmId = Settings.Secure.getString(cr,
							Settings.Secure.DEFAULT_INPUT_METHOD);
					InputMethodManager input = (InputMethodManager) HeartyServiceApp
							.getDefault().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					List<InputMethodInfo> immList = input
							.getEnabledInputMethodList();
					for (InputMethodInfo immInfo : immList) {
						if (defaultImmId.equals(immInfo.getId())) {
							immPackage = immInfo.getPackageName();
							Log.d(TAG,
									"InputMethodInfo immPackage="
											+ immPackage);
							break;
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				if (TextUtils.isEmpty(immPackage)) {
					immPackage = "";
				}
				for (ActivityManager.RunningAppProcessInfo runningProcess : runningAppProcesses) {
					String process_name = runningProcess.processName;
					int importance = runningProcess.importance;
					publishProgress(progress);

					// Processes named in HeartyServiceApp.process_filter are skipped whole, with
					// progress still advanced.
					if (HeartyServiceApp.process_filter.contains(process_name)) {
						now++;
						progress = now * 100 / size;
						continue;
					}

					for (String package_name : runningProcess.pkgList) {
						// packageSet removes duplicates across processes: the first process that
						// names a package decides its entry. A package is marked seen before the
						// launcher check, so it is never looked at again even if it was rejected.
						if (packageSet.contains(package_name)) {
							continue;
						}

						if (immPackage.equals(package_name)) {
							continue;
						}

						if (launcherSet.contains(package_name)) {
							continue;
						}
						if(package_name.startsWith("com.gau.go.launcherex.gowidget.")){
							continue;
						}
						if(package_name.startsWith("com.talletia.heartyservice")){
							continue;
						}

						packageSet.add(package_name);
						boolean pkg_find = false;

						for (ResolveInfo info : mainActivitys) {
							if (info.activityInfo == null) {
								continue;
							}
							if (package_name.equals(info.activityInfo.packageName)) {
								pkg_find = true;
								// Before Lollipop, system apps are rejected even when they have a
								// launcher activity.
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
									if ((info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
										pkg_find = false;
									}
								}
								break;
							}
						}
						if (!pkg_find) {
							continue;
						}

						RunningProcessInfo runningProcessInfo = new RunningProcessInfo();
						runningProcessInfo.packageName = package_name;
						runningProcessInfo.memory = getUseMemorybyPid(runningProcess.pid);
						runningProcessInfo.importance = importance;
						runningProcessInfo.processName = runningProcess.processName;
						runningProcessInfo.pid = runningProcess.pid;

						runningProcessInfo.uid = runningProcess.uid;
						LogUtil.i("bjones"," runningProcess.uid"+ runningProcess.uid);
						
						// Initial mark: 0 when the user unchecked the package, 1 for a normal
						// candidate, 2 for this app or a whitelisted one. The block below settles
						// the final value.
						if (unCheckedPkgSet.contains(package_name)) {
							runningProcessInfo.is_checked = 0;
						} else if (!context.getPackageName().equals(package_name) && !StratigyParser.getInstance().isInWhiteApps(package_name)) {
							runningProcessInfo.is_checked = 1;
						} else {
							runningProcessInfo.is_checked = 2;
						}

						if (runningProcess.pid == mediaRelativePid) {
							Log.d(TAG,
									"jdoe --mediaRelativePid---- process_name:"
											+ process_name);
							runningProcessInfo.mediaFlag = 1;

						}

						// Collects the class names of running services whose process name matches.
						// closeProcessInListTask uses them as a fallback to stop services one by
						// one.
						List<String> services = null;
						for (ActivityManager.RunningServiceInfo serviceInfo : runningServices) {
							String serviceProcessName = serviceInfo.process;

							if (process_name.equals(serviceProcessName)) {
								if (services == null)
									services = new ArrayList<String>();
								services.add(serviceInfo.service
										.getClassName());
							}
						}

						if (services != null) {
							String[] tmplist = new String[services.size()];
							services.toArray(tmplist);
							runningProcessInfo.services = tmplist;
						}

						// Final states: whitelisted or own packages get 0 and are not listed. Live
						// wallpapers get 0 and are not listed. Everything else is listed with 1,
						// or 0 if the user unchecked it, and top-ten recent apps are overridden to
						// -1 even if unchecked.
						if (!StratigyParser.getInstance()
								.isInWhiteApps(runningProcessInfo.packageName)
								&& !context
										.getPackageName()
										.equals(runningProcessInfo.packageName)) {
							if (runningProcessInfo.is_checked != 0)
								runningProcessInfo.is_checked = 1;
							if(liveWallpaperSet.contains(runningProcessInfo.packageName)){
								runningProcessInfo.is_checked = 0;
							}else{
								if(topAppList != null && topAppList.contains(runningProcessInfo.packageName))
									runningProcessInfo.is_checked = -1;
								SpeedupSettingUtils
										.addRunningProcessList(runningProcessInfo);
							}
						} else {
							runningProcessInfo.is_checked = 0;
						}
						Log(runningProcessInfo.toString());
					}

					now++;
					progress = now * 100 / size;
				}
				if (size == 0) {
					publishProgress(0);
				}
				publishProgress(100);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The shared list is sorted in place before the junk-scan size is recomputed and the
			// list returned.
			Collections.sort(SpeedupSettingUtils.getRunningProcessInfoList());
			SpeedupSettingUtils.setSizeOfJunkScan(context);
			return SpeedupSettingUtils.getRunningProcessInfoList();

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (needpublishProgress) {

			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<RunningProcessInfo> runningProcessList) {
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(mi);
			// Free memory is read fresh from the system unless the protection window is open and a
			// positive value is cached. That keeps the figure raised by the last clean for one
			// minute.
			if (mAvailableMem <= 0 || !SpeedupSettingUtils.mRemoveProtection) {
				mAvailableMem = mi.availMem;
			}
			SpeedupSettingUtils.getInstance();
			SpeedupSettingUtils.setRunningProcessInfoList(runningProcessList);
			synchronized (lock) {
				int N = mCallbacks.beginBroadcast();
				callbackTrack(CALLBACK_TYPE_BEGIN, 1);
				callbackBeginned++;
				for (int i = 0; i < N; i++) {
					try {
						if (!SpeedupSettingUtils.stopScanOrClean)
							mCallbacks.getBroadcastItem(i)
									.UpdateRunningProcessList(
											runningProcessList, mAvailableMem,
											RESULT_LIST_PROCESS);
					} catch (RemoteException e) {
						Log(e.toString());
						Log.e(TAG,
								"listAppCacheTask mCallbacks.beginBroadcast() RemoteException");
					}
				}
				mCallbacks.finishBroadcast();
				callbackTrack(CALLBACK_TYPE_END, 1);
			}
			mListRunningProcessTask = null;
		}
	}

	private class closeProcessInListTask extends
			AsyncTask<List<RunningProcessInfo>, Integer, List<RunningProcessInfo>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Exact match against mFilterList. Those packages are never stopped.
		 */
		private boolean isInFilter(String pkgName) {
			for (String name : mFilterList) {
				if (pkgName.equals(name))
					return true;

			}
			return false;
		}

		@Override
		protected List<RunningProcessInfo> doInBackground(
				List<RunningProcessInfo>... params) {
			Log.d(TAG, " begin closeProcessInListTask");
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);

			List<RunningProcessInfo> list = new ArrayList<RunningProcessInfo>();
			List<RunningProcessInfo> listKilled = new ArrayList<RunningProcessInfo>();
			if (params[0] != null) {
				list.addAll(params[0]);
			} else {
				list.addAll(SpeedupSettingUtils.getRunningProcessInfoList());
			}
			int now = 0;
			int size = list.size();
			Integer progress = 0;
			publishProgress(progress);
			for (RunningProcessInfo runningProcessInfo : list) {
				publishProgress(progress);
				if (SpeedupSettingUtils.stopScanOrClean)
					break;

				// Progress is published before the item and counted here. For 4 items the values
				// are 0, 0, 25, 50, 75, then 100.
				now++;
				progress = now * 100 / size;

				String topApp = getTopApp();
				boolean isTopFirstApp = false;
				if (topApp != null && topApp.equals(runningProcessInfo.packageName))
					isTopFirstApp = true;
				boolean isFilterApp = isInFilter(runningProcessInfo.packageName);
				
				if (isFilterApp || isTopFirstApp || runningProcessInfo.is_checked == 2)
					continue;

					// First try ActivityManager.forceStopPackage. If it throws, try the
					// StandardInterfaceUtils force-stop. If that raises RemoteException, stop the
					// recorded services and ask for the package's background processes to be
					// killed.
					try {
						activityManager
								.forceStopPackage(runningProcessInfo.packageName);
					} catch (Exception e) {
						try {
							StandardInterfaceUtils
									.ZTEforceStopPackage(runningProcessInfo.packageName);
						} catch (RemoteException e1) {
							stopServices(runningProcessInfo);
							StandardInterfaceUtils
									.killBackgroundProcesses(runningProcessInfo.packageName);
						}
					}

					// Every entry that reaches here is counted as killed, whichever path ran. Its
					// PSS in KB is converted to bytes; for example, 20,480 KB adds 20,971,520
					// bytes.
					SpeedupSettingUtils
							.removeRunningProcessList(runningProcessInfo);
					listKilled.add(runningProcessInfo);
					mAvailableMem += (runningProcessInfo.memory  * 1024);
				
			}
			publishProgress(100);
			return listKilled;
		}

		/**
		 * Stops each recorded service of the process by component name. A failure is logged and
		 * the loop moves on.
		 */
		private void stopServices(RunningProcessInfo runningProcessInfo) {
			String[] services = runningProcessInfo.services;
			if (services != null) {
				for (String service : services) {
					try {
						ComponentName cn = new ComponentName(
								runningProcessInfo.packageName, service);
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
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<RunningProcessInfo> runningProcessList) {
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(mi);
			// Opens the protection window and schedules its end after mProtectTime. Process
			// listings in that minute return the post-clean list, and SysInfo keeps the raised
			// free-memory figure.
			SpeedupSettingUtils.mRemoveProtection = true;
			mHandler.sendEmptyMessageDelayed(REMOVE_PROTECT, mProtectTime);

			if (mAvailableMem > 0 && SpeedupSettingUtils.mRemoveProtection) {
				SysInfo.setAvailableMemory(mAvailableMem);
			}

			synchronized (lock) {
				int N = mCallbacks.beginBroadcast();
				callbackTrack(CALLBACK_TYPE_BEGIN, 8);
				for (int i = 0; i < N; i++) {
					try {
						if (!SpeedupSettingUtils.stopScanOrClean)
							mCallbacks.getBroadcastItem(i)
									.UpdateRunningProcessList(
											runningProcessList, mAvailableMem,
											RESULT_CLOSE_PROCESS);
					} catch (RemoteException e) {
						Log(e.toString());
					}
				}
				mCallbacks.finishBroadcast();
				callbackTrack(CALLBACK_TYPE_END, 8);
			}
			mCloseProcessInListTask = null;
		}
	}

	private class clearAppCacheInfoByPackageNameTask extends
			AsyncTask<List<AppCacheInfo>, Integer, List<AppCacheInfo>> {
		/**
		 * Monitor for the handshake with RemoveCompleteObserver. The worker holds it across the
		 * request and waits on it, so the observer's notify cannot arrive before the wait begins.
		 */
		private Object wait = new Object();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<AppCacheInfo> doInBackground(
				List<AppCacheInfo>... params) {
			Log.d(TAG, " begin clearAppCacheInfoByPackageNameTask");
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);

			List<AppCacheInfo> list = new ArrayList<AppCacheInfo>();
			// Given null, it asks freeStorageAndNotify to free as many bytes as the data partition
			// holds: block count × block size, for example 1,000,000 × 4,096 = 4,096,000,000. That
			// requests every cache the system can drop. The returned list is then empty.
			if (params[0] == null) {
				StatFs statfs = new StatFs(Environment.getDataDirectory()
						.getPath());
				long bsize = statfs.getBlockSize();
				statfs.getAvailableBlocks();
				long btotal = statfs.getBlockCount();

				long usersizemax = btotal * bsize;

				Object[] cleanAppCacheArgs = { usersizemax,
						new RemoveCompleteObserver() };

				synchronized (wait) {
					try {
						LoadMethodEx.Load("android.content.pm.PackageManager",
								packageManager, "freeStorageAndNotify",
								cleanAppCacheArgs);
						wait.wait();
						Log.e(TAG, "jdoe debug test clearAppCache ****** ");
					} catch (Exception e) {
						Log.e(TAG, "jdoe debug test clearAppCache err:" + e);
					}
				}

			} else {
				list.addAll(params[0]);
				// One package at a time: start deleteApplicationCacheFiles, wait for its observer,
				// then drop it from the cached list and reduce the total junk size. An interrupt
				// from cancel(true) breaks the loop. The stop flag is checked after each package.
				synchronized (wait) {
					for (AppCacheInfo appCacheInfo : list) {
						Object[] cleanAppCacheArgs = {
								appCacheInfo.packageName,
								new RemoveCompleteObserver() };

						try {
							LoadMethodEx
									.Load("android.content.pm.PackageManager",
											packageManager,
											"deleteApplicationCacheFiles",
											cleanAppCacheArgs);

							try {
								wait.wait();
								mAppCacheInfoList.remove(appCacheInfo);
								SpeedupSettingUtils
										.updateTotalJunkSize(appCacheInfo.cache);
							} catch (Exception e) {
								Log(e.toString());
								Log.e("asmith",
										"clearAppCacheInfoByPackageNameTask break");
								break;
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						if (SpeedupSettingUtils.stopScanOrClean)
							break;
					}
				}
				// Returns whatever the cached list still holds, meaning the cached entries that
				// were not cleared.
				list = mAppCacheInfoList;
			}

			return list;
		}

		/**
		 * Wakes the waiting worker on each completion. The succeeded flag is not checked, so a
		 * failed clear still counts as done.
		 */
		private class RemoveCompleteObserver extends
				IPackageDataObserver.Stub {

			@Override
			public void onRemoveCompleted(String packageName, boolean succeeded)
					throws RemoteException {
				synchronized (wait) {
					wait.notify();
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<AppCacheInfo> appCacheList) {
			if(appCacheList != null)
				SpeedupSettingUtils.setAppCacheInfoList(appCacheList);
			synchronized (lock) {
				int N = mCallbacks.beginBroadcast();
				callbackTrack(CALLBACK_TYPE_BEGIN, 13);
				for (int i = 0; i < N; i++) {
					try {
						if (!SpeedupSettingUtils.stopScanOrClean)
							mCallbacks.getBroadcastItem(i).UpdateAppCacheList(
									appCacheList);
					} catch (RemoteException e) {
						Log(e.toString());
					}
				}
				mCallbacks.finishBroadcast();
				callbackTrack(CALLBACK_TYPE_END, 13);
			}
			mClearAppCacheInfoTask = null;
		}
	}

	private class clearAppFileInfoByPackageNameTask extends
			AsyncTask<List<AppFileInfo>, Integer, List<AppFileInfo>> {
		private int size = 0;
		private Integer now = 0;
		private Integer progress = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		private Object wait = new Object();

		@Override
		protected List<AppFileInfo> doInBackground(List<AppFileInfo>... params) {
			Log.d(TAG, " begin clearAppFileInfoByPackageNameTask");
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
			HeartyServiceApp.setAppFileScanState(true);
			List<AppFileInfo> list = new ArrayList<AppFileInfo>();
			// A null list deletes nothing and only logs. onPostExecute still resets the scan state
			// and notifies clients.
			if (params[0] != null) {
				list.addAll(params[0]);
				size = list.size();
				synchronized (wait) {
					for (AppFileInfo appFileInfo : list) {
						if (SpeedupSettingUtils.stopScanOrClean)
							break;
						boolean deleteok = false;

						Log.d(TAG, "isCancelled()=" + isCancelled() + ",path="
								+ appFileInfo.path + ",type="
								+ appFileInfo.type);

						deleteok = FileHelper
								.deleteTarget(appFileInfo.path);
						String result = "";
						if (!deleteok) {
							deleteok = FileHelper
									.deleteTarget(appFileInfo.path);
							result = deleteok ? " ok" : " error";
							Log.e("dlee_delete_result_again", "delete path["
									+ appFileInfo.path + "] " + result);
						}
						result = deleteok ? " ok" : " error";
						Log.e("dlee_delete_result", "delete path["
								+ appFileInfo.path + "] " + result);
						Log.d(TAG, "SpeedUpService localAppFileInfo.type="
								+ appFileInfo.type);
						if (appFileInfo.type == 203
								|| appFileInfo.type == 204) {
							SpeedupSettingUtils
									.removeStandardAppFileInfo(appFileInfo);
						}
						if (appFileInfo.type == 205
								|| appFileInfo.type == 206) {
							SpeedupSettingUtils
									.removeAdvancedAppFileInfo(appFileInfo);
						}
						if (appFileInfo.type == 5) {
							SpeedupSettingUtils
									.removeSysGarbage_bigfile(appFileInfo);
						}

						if (appFileInfo.type == 202) {
							SpeedupSettingUtils
									.removeSysGarbage_blankfile(appFileInfo);
						}
						if (appFileInfo.type == 200) {
							SpeedupSettingUtils
									.removeSysGarbage_applogfile(appFileInfo);
						}
						if (appFileInfo.type == 201) {
							SpeedupSettingUtils
									.removeSysGarbage_uselessfile(appFileInfo);
						}
						if (appFileInfo.type == 6) {
							SpeedupSettingUtils
									.removeSysGarbage_tempfile(appFileInfo);
						}
						if (appFileInfo.type == 9
								|| appFileInfo.type == 10
								|| appFileInfo.type == 11) {
							SpeedupSettingUtils
									.removeSDcardApktoList(appFileInfo);
						}
						if (appFileInfo.type == 14
								|| appFileInfo.type == 104) {
							SpeedupSettingUtils
									.removeFromGroupImageMap(appFileInfo);
						}
						if (appFileInfo.type == 12) {
							SpeedupSettingUtils
									.getmAdvancedVideoList().remove(
											appFileInfo);
						}
						if (appFileInfo.type == 13) {
							Log.d(TAG, "removeMusictoList localAppFileInfo="
									+ appFileInfo);
							SpeedupSettingUtils
									.removeMusictoList(appFileInfo);
							Log.d(TAG, "removeMusictoList");
						}
						// For 4 files the progress sent is 0, 25, 50 and 75, then 100 after the
						// loop.
						publishProgress(progress);
						now++;
						progress = now * 100 / size;
						if (SpeedupSettingUtils.stopScanOrClean)
							break;
					}
					if (size == 0) {
						publishProgress(0);
					}
				}
				publishProgress(100);
				list = null;
			} else {
				Log.e(TAG, "clearAppFileInfoByPackageNameTask - clear list is null");
			}

			return list;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<AppFileInfo> appFileList) {
			HeartyServiceApp.setAppFileScanState(false);
			synchronized (lock) {
				int N = mCallbacks.beginBroadcast();
				callbackTrack(CALLBACK_TYPE_BEGIN, 14);
				for (int i = 0; i < N; i++) {
					try {
						mCallbacks.getBroadcastItem(i).UpdateAppFileList(null,
								0);
					} catch (RemoteException e) {
						Log(e.toString());
					}
				}
				mCallbacks.finishBroadcast();
				callbackTrack(CALLBACK_TYPE_END, 14);
			}
			mClearAppFileInfoTask = null;
			Intent intent = new Intent(
					"com.talletia.heartyservice.intent.action.appfile_scan_completed");
			sendBroadcast(intent);
		}
	}

	private class listAppCacheTask extends
			AsyncTask<Boolean, Integer, List<AppCacheInfo>> {
		private boolean needpublishProgress = true;
		private int size = 0;
		private Integer now = 0;
		private Integer progress = 0;
		private Object wait = new Object();
		private List<AppCacheInfo> appCacheInfos = new ArrayList<AppCacheInfo>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<AppCacheInfo> doInBackground(Boolean... params) {
			Log.d(TAG, " begin listAppCacheTask");
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);

			needpublishProgress = params[0];
			List<PackageInfo> infos = packageManager.getInstalledPackages(0);

			now = 0;
			size = infos.size();

			synchronized (wait) {
				for (PackageInfo info : infos) {
					Object[] cacheArgs = { info.applicationInfo.packageName,
							new GetStateObserver() };
					try {
						LoadMethodEx.Load("android.content.pm.PackageManager",
								packageManager, "getPackageSizeInfo", cacheArgs);
						try {
							wait.wait();
						} catch (Exception e) {
							Log(e.toString());
							Log.e("asmith", "listAppCacheTask break");
							Collections.sort(appCacheInfos);
							return appCacheInfos;
						}
					} catch (Exception e) {
						// A package whose request throws is taken out of the progress denominator.
						// For example, 50 packages with 2 failures report progress out of 48.
						size--;
					}
					if (SpeedupSettingUtils.stopScanOrClean)
						break;
				}
				if (size == 0) {
					publishProgress(0);
				}

			}
			publishProgress(100);
			Collections.sort(appCacheInfos);
			SpeedupSettingUtils.setSizeOfJunkScan(context);
			return appCacheInfos;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (needpublishProgress) {

			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<AppCacheInfo> appCacheList) {
			SpeedupSettingUtils.setAppCacheInfoList(appCacheList);
			long total_cache = 0L;
			if (appCacheList != null && appCacheList.size() > 0) {
				for (AppCacheInfo appCacheInfo : appCacheList) {
					total_cache += appCacheInfo.cache;
				}
			}
			synchronized (lock) {
				int N = mCallbacks.beginBroadcast();
				callbackTrack(CALLBACK_TYPE_BEGIN, 5);
				for (int i = 0; i < N; i++) {
					try {
						if (!SpeedupSettingUtils.stopScanOrClean)
							mCallbacks.getBroadcastItem(i).UpdateAppCacheList(
									appCacheList);
					} catch (RemoteException e) {
						Log(e.toString());
						Log.e(TAG,
								"listAppCacheTask mCallbacks.beginBroadcast() RemoteException");
					}
				}
				mCallbacks.finishBroadcast();
				callbackTrack(CALLBACK_TYPE_END, 5);
			}
			mListAppCacheTask = null;
			mAppCacheInfoList = appCacheList;
		}

		/**
		 * Runs on a binder thread. It can enter the monitor only once the worker is waiting, and
		 * notify then lets the worker request the next package. updateScanProgress sends each
		 * cached package and its size to clients as type 1.
		 */
		private class GetStateObserver extends
				IPackageStatsObserver.Stub {

			@Override
			public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
					throws RemoteException {
				synchronized (wait) {
					publishProgress(progress);

					if (pStats.cacheSize > 0) {
						AppCacheInfo appCacheInfo = new AppCacheInfo();
						appCacheInfo.packageName = pStats.packageName;
						appCacheInfo.cache = pStats.cacheSize;

						appCacheInfos.add(appCacheInfo);
						updateScanProgress(1, appCacheInfo.packageName,
								appCacheInfo.cache, 0);

					}
					now++;
					progress = now * 100 / size;
					wait.notify();
				}

			}
		}

	}

	private class listAppDataTask extends
			AsyncTask<Boolean, Integer, List<AppCacheInfo>> {
		private boolean needpublishProgress = true;
		private int size = 0;
		private Integer now = 0;
		private Integer progress = 0;
		private Object wait = new Object();
		private List<AppCacheInfo> appDatasizeInfo = new ArrayList<AppCacheInfo>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Like the cache scan, but it records cache, data and code sizes for every package, even
		 * when they are zero. It does not check the stop flag, and its results are broadcast
		 * without being cached here.
		 */
		@Override
		protected List<AppCacheInfo> doInBackground(Boolean... params) {
			Log.d(TAG, " begin listAppDataTask");
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);

			needpublishProgress = params[0];
			List<PackageInfo> infos = packageManager.getInstalledPackages(0);

			now = 0;
			size = infos.size();

			synchronized (wait) {
				for (PackageInfo info : infos) {
					Object[] sizeArgs = { info.applicationInfo.packageName,
							new GetStateObserver() };
					try {
						LoadMethodEx.Load("android.content.pm.PackageManager",
								packageManager, "getPackageSizeInfo", sizeArgs);
						try {
							wait.wait();
						} catch (Exception e) {
							Log(e.toString());
							Log.e("asmith", "listAppCacheTask break");
							return appDatasizeInfo;
						}
					} catch (Exception e) {
						size--;
						continue;
					}
				}
				if (size == 0) {
					publishProgress(0);
				}

			}
			publishProgress(100);
			return appDatasizeInfo;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (needpublishProgress) {

			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<AppCacheInfo> appCacheList) {
			SpeedupSettingUtils.getInstance();
			synchronized (lock) {
				int N = mCallbacks.beginBroadcast();
				callbackTrack(CALLBACK_TYPE_BEGIN, 7);
				for (int i = 0; i < N; i++) {
					try {
						if (!SpeedupSettingUtils.stopScanOrClean) {
							mCallbacks.getBroadcastItem(i).UpdateAppDataList(
									appCacheList);
						}
					} catch (RemoteException e) {
						Log(e.toString());
					}
				}
				mCallbacks.finishBroadcast();
				callbackTrack(CALLBACK_TYPE_END, 7);
			}
			mListAppDataTask = null;
		}

		private class GetStateObserver extends IPackageStatsObserver.Stub {

			@Override
			public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
					throws RemoteException {
				synchronized (wait) {
					publishProgress(progress);

					AppCacheInfo appCacheInfo = new AppCacheInfo();
					appCacheInfo.packageName = pStats.packageName;
					appCacheInfo.cache = pStats.cacheSize;
					appCacheInfo.data = pStats.dataSize;
					appCacheInfo.codeSize = pStats.codeSize;
					Log.d(TAG, "ckim:: onGetStatsCompleted- pStats:" + pStats);
					appDatasizeInfo.add(appCacheInfo);
					Log.d(TAG, "jdoe test onGetStatsCompleted:"
							+ appCacheInfo);

					now++;
					progress = now * 100 / size;
					Log.d(TAG, "send wait.notify() begin");
					wait.notify();
					Log.d(TAG, "send wait.notify() end");
				}

			}
		}

	}

	private class listAppFileTask extends
			AsyncTask<List<AppFileInfo>, Integer, NeedCleanFile> {

		private boolean needpublishProgress = true;
		private SysGarbageFile mSysGarbageFile = new SysGarbageFile();
		Map<String, String> RealdirMapdir = new HashMap<String, String>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected NeedCleanFile doInBackground(List<AppFileInfo>... params) {
			Log.d(TAG, " begin listAppFileTask");
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
			HeartyServiceApp.setAppFileScanState(true);
			needpublishProgress = false;

			publishProgress(0);

			Log.e("listAppFileTask", "doInBackground 1");

			try {
				// The map starts empty and is emptied again by registerCallBack. It is built from
				// the internal and external storage roots at depth 0.
				if (PortingMain.dirMaprealdir.size() == 0) {

					Log.e(TAG, "getUninstallApkFile  dirMaprealdir");

					File external = SDUtils.getExternalSD();
					File internal = SDUtils.getInternalSD();
					int deep = 0;

					if (internal != null) {
						PortingMain.AllFirstRealdirMapDir(internal.toString(),
								deep);
					}
					if (external != null) {
						PortingMain.AllFirstRealdirMapDir(external.toString(),
								deep);
					}

					Iterator<String> iterator = PortingMain.dirMaprealdir.values().iterator();
					while (iterator.hasNext()) {
						String value = iterator.next();
						// Values may hold several names separated by ';'. For example, "a;b" adds
						// "a" and "b" to hintContent.
						if(value.contains(";")){
							String[] value1 =value.split(";");
							for(int i=0;i<value1.length;i++)
							SpeedupSettingUtils.hintContent.add(value1[i]);
						}else{
							SpeedupSettingUtils.hintContent.add(value);
						}
							
					}

				}

				if (SpeedupSettingUtils.mWhiteJunks.size() == 0)
					SpeedupSettingUtils.getWhiteJunks();

				// Targeted scan: only the given entries are processed, and the result becomes the
				// lock-screen list. Clients get code 102 directly from this worker thread, under
				// the lock, before onPostExecute sends 100.
				if (params[0] != null) {
					List<AppFileInfo> installappFileInfoList = PortingMain
							.PortingMain(params[0]);

					new NeedCleanFile(null, installappFileInfoList, null);

					SpeedupSettingUtils
							.setLockScreenAppFileInfoList(installappFileInfoList);

					Log.d("listAppFileTask", "doInBackground"
							+ ",setLockScreenAppFileInfoList size="
							+ installappFileInfoList.size());

					synchronized (lock) {
						int N = mCallbacks.beginBroadcast();
						for (int i = 0; i < N; i++) {
							try {
								mCallbacks
										.getBroadcastItem(i)
										.UpdateAppFileList(
												null,
												102);
							} catch (Exception e) {

								e.printStackTrace();
							}
						}
						mCallbacks.finishBroadcast();
					}

					return null;
				}
				Log.d(TAG, "000SpeedupSettingUtils.getAdvancedAppFileInfoList.size"
								+ SpeedupSettingUtils.getAdvancedAppFileInfoList()
										.size());
				// A full scan rebuilds the standard and advanced lists. Entries of type
				// TYPE_QUICK_JUNK_CLEAN go to the standard list and all others to the advanced
				// list.
				SpeedupSettingUtils.clearStandardAppFileInfoList();
				SpeedupSettingUtils.clearAdvancedAppFileInfoList();
				Log.d(TAG, "111SpeedupSettingUtils.getAdvancedAppFileInfoList.size"
								+ SpeedupSettingUtils.getAdvancedAppFileInfoList()
										.size());

				Log.e("listAppFileTask", "doInBackground 2");

				List<AppFileInfo> installappFileInfoList = PortingMain
						.PortingMain(null);

				for (AppFileInfo installappFileInfo : installappFileInfoList) {
					if (TextUtils.equals(installappFileInfo.getCleantype(),
							SpeedupConstant.TYPE_QUICK_JUNK_CLEAN))
						SpeedupSettingUtils
								.addStandardAppFileInfo(installappFileInfo);
					else
						SpeedupSettingUtils.addAdvancedAppFileInfo(
								installappFileInfo, context);
				}

				Log.e("listAppFileTask", "doInBackground 3,installappFileInfoList size="+installappFileInfoList.size());

				// Clients get code 101 once installed-app junk is in place, while the scan of
				// uninstalled leftovers is still running.
				synchronized (lock) {
					int N = mCallbacks.beginBroadcast();
					for (int i = 0; i < N; i++) {
						try {
							mCallbacks.getBroadcastItem(i).UpdateAppFileList(
									null,
									101);
						} catch (Exception e) {

							e.printStackTrace();
						}
					}
					mCallbacks.finishBroadcast();
				}

				List<AppFileInfo> uninstallAppFileInfoList = PortingMain
						.getUninstallApkFile();

				Log.e("listAppFileTask", "doInBackground PortingMain 6,localUnistallAppFileInfo.size="+uninstallAppFileInfoList.size());

				for (AppFileInfo uninstallappFileInfo : uninstallAppFileInfoList) {
					if (TextUtils.equals(uninstallappFileInfo.getCleantype(),
							SpeedupConstant.TYPE_QUICK_JUNK_CLEAN))
						SpeedupSettingUtils
								.addStandardAppFileInfo(uninstallappFileInfo);
					else
						SpeedupSettingUtils.addAdvancedAppFileInfo(
								uninstallappFileInfo, context);
				}
				Log.d(TAG, "222SpeedupSettingUtils.getAdvancedAppFileInfoList.size"
								+ SpeedupSettingUtils.getAdvancedAppFileInfoList()
										.size());

				List<AppFileInfo> xappFileInfo_adv = AdvClean.getAdvAppFileList();

				Log.e("listAppFileTask", "doInBackground 4,appFileInfo_adv.size="+xappFileInfo_adv.size());

				// Every AdvClean entry goes to the standard list, whatever its clean type.
				for (AppFileInfo appFileInfo_adv : xappFileInfo_adv) {
					SpeedupSettingUtils.addStandardAppFileInfo(appFileInfo_adv);
				}

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			
			Log.e("listAppFileTask", "doInBackground 5");
			Collections.sort(SpeedupSettingUtils.getSysGarbage_bigfile());
			Collections.sort(SpeedupSettingUtils.getmAdvancedVideoList());

			Log.e("listAppFileTask", "doInBackground 6");
			SpeedupSettingUtils.setSizeOfJunkScan(context);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (needpublishProgress) {

			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(NeedCleanFile m) {
			Log.e("listAppFileTask", "onPostExecute 7");
			
			Log.e("listAppFileTask", "onPostExecute 8");

			HeartyServiceApp.setAppFileScanState(false);

			synchronized (lock) {
				int N = mCallbacks.beginBroadcast();
				callbackTrack(CALLBACK_TYPE_BEGIN, 6);
				for (int i = 0; i < N; i++) {
					try {
						if (!SpeedupSettingUtils.stopScanOrClean)

							mCallbacks.getBroadcastItem(i).UpdateAppFileList(
									m == null ? null : m.mListAppFile,
									100);

					} catch (Exception e) {

						e.printStackTrace();
					}
				}
				mCallbacks.finishBroadcast();
				callbackTrack(CALLBACK_TYPE_END, 6);
			}
			Log.e("listAppFileTask", "onPostExecute 9");
			mListAppFileTask = null;
			Log.e("listAppFileTask", "onPostExecute 10");
			Intent intent = new Intent(
					"com.talletia.heartyservice.intent.action.appfile_scan_completed");
			sendBroadcast(intent);
			Log.e("listAppFileTask", "onPostExecute 11");
		}

	}

	private class listSysGarbageTask extends
			AsyncTask<Boolean, Integer, SysGarbageFile> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Walks the tree and sorts entries into the garbage lists by name and size. The root is
		 * walked at deep 0 and a call at deep 6 returns at once, so contents are read down to five
		 * directory levels below the root. It stops as soon as stopScanOrClean is set.
		 */
		private void getAllFiles(File root, int deep) {
			if (root == null || deep > 5 || SpeedupSettingUtils.stopScanOrClean)
				return;
			File[] files = root.listFiles();
			// Nothing to list: record the entry as a blank file.
			if (files == null || files.length <= 0) {
				AppFileInfo blankFile = new AppFileInfo();
				blankFile.path = root.toString();
				blankFile.fileSize = root.length();
				blankFile.type = 202;

				if (!SpeedupSettingUtils.stopScanOrClean)
					SpeedupSettingUtils.addSysGarbage_blankfile(blankFile);
				return;
			}
			for (File f : files) {
				if (SpeedupSettingUtils.stopScanOrClean)
					break;
				if (f.isDirectory()) {
					// A .thumbnails directory is counted as one temp entry of type 6 for its whole
					// size, and it is not walked into.
					if (f.toString().endsWith(".thumbnails")) {
						AppFileInfo tempFileInfo = new AppFileInfo();
						Long filesize = 0L;
						tempFileInfo.type = 6;
						try {
							filesize = FileHelper.getFileSize(f);
						} catch (Exception e) {

						}
						tempFileInfo.path = f.toString();
						tempFileInfo.fileSize = filesize;
						String[] pathlist = f.toString().split("/");
						tempFileInfo.name = pathlist[pathlist.length - 1];
						tempFileInfo.lable = getString(R.string.RF_ImageThumbnails);
						String content = StandardInterfaceUtils
								.getLast3Path(tempFileInfo.path);
						updateScanProgress(6, content, filesize, 0);

						if (!SpeedupSettingUtils.stopScanOrClean)
							SpeedupSettingUtils
									.addSysGarbage_tempfile(tempFileInfo);

					} else {
						if (!SpeedupSettingUtils.stopScanOrClean)
							getAllFiles(f, deep + 1);
					}
				} else {
					if (f.toString().endsWith(".log")) {
						AppFileInfo appLogFile = new AppFileInfo();
						appLogFile.type = 200;
						try {
							appLogFile.fileSize = FileHelper.getFileSize(f);
						} catch (Exception e) {

						}
						appLogFile.path = f.toString();
						if (!SpeedupSettingUtils.stopScanOrClean)
							SpeedupSettingUtils
									.addSysGarbage_applogfile(appLogFile);
					} else if (f.toString().endsWith(".apk")) {
						Long filesize = 0L;
						try {
							filesize = FileHelper.getFileSize(f);
						} catch (Exception e) {

						}
						// The APK type comes from getApkInfo. Unparseable archives (type 9) are
						// left out when scanning useless packages is turned off.
						AppFileInfo SDcardApkInfo = getApkInfo(f.getPath());
						SDcardApkInfo.path = f.getPath();
						SDcardApkInfo.fileSize = filesize;
						SDcardApkInfo.name = f.getName();
						SDcardApkInfo
								.setCleantype(SpeedupConstant.TYPE_ADVANCED_JUNK_CLEAN);
						if (!SpeedupSettingUtils.stopScanOrClean) {
							if (!SpeedupSettingUtils.isScanUselessPackage(context)
									&& SDcardApkInfo.type == 9)
								continue;
							SpeedupSettingUtils.addSDcardApktoList(SDcardApkInfo);
						}
					} else if (f.toString().endsWith(".tmp")
							|| f.toString().endsWith(".temp")
							|| f.toString().endsWith(".bak")) {
						AppFileInfo tempFileInfo = new AppFileInfo();
						Long filesize = 0L;
						try {
							filesize = FileHelper.getFileSize(f);
						} catch (Exception e) {

						}
						tempFileInfo.path = f.toString();
						tempFileInfo.fileSize = filesize;
						// The label names the parent folder. For example, "/sdcard/Download/a.tmp"
						// splits to ["", "sdcard", "Download", "a.tmp"], giving name "a.tmp" and
						// folder "Download".
						String[] pathlist = f.toString().split("/");
						tempFileInfo.name = pathlist[pathlist.length - 1];
						tempFileInfo.type = 6;
						tempFileInfo.lable = getString(R.string.big_file_from_name_fmt,
								pathlist[pathlist.length - 2]);
						if (!SpeedupSettingUtils.stopScanOrClean)
							SpeedupSettingUtils
									.addSysGarbage_tempfile(tempFileInfo);
					} else {
						try {

							Long filesize = FileHelper.getFileSize(f);
							AppFileInfo bigFileInfo = new AppFileInfo();
							bigFileInfo.path = f.toString();
							bigFileInfo.fileSize = filesize;
							String[] pathlist = f.toString().split("/");
							bigFileInfo.name = pathlist[pathlist.length - 1];
							bigFileInfo.lable = pathlist[pathlist.length - 2];
							bigFileInfo.type = 5;
							// Only files over 10 × 1024 × 1024 = 10,485,760 bytes become big
							// files. The big-file setting must be on, and a file is excluded when
							// its category is turned off. For example, a 12 MiB video is dropped
							// when notScanVideo is set.
							if (filesize > 10 * 1024 * 1024) {
								if (!SpeedupSettingUtils.stopScanOrClean
										&& SpeedupSettingUtils.isScanBigFile(context)
										&& !(SpeedupSettingUtils.notScanAudio(context) 
												&& SpeedupSettingUtils.isAudioType(f.toString()))
												&& !(SpeedupSettingUtils.notScanVideo(context) 
												&& SpeedupSettingUtils.isVideoType(f.toString()))
												&& !(SpeedupSettingUtils.notScanImage(context)
												&& SpeedupSettingUtils
														.isImageType(f.toString()))
												&& !(SpeedupSettingUtils.notScanDoc(context)
												&& SpeedupSettingUtils.isDocType(f
														.toString()))
												&& !(SpeedupSettingUtils.notScanZip(context)
												&& SpeedupSettingUtils.isZipType(f.toString()))
												&& !(SpeedupSettingUtils.notScanGame(context)
												&& SpeedupSettingUtils.isGameType(f.toString())))
									SpeedupSettingUtils
											.addSysGarbage_bigfile(bigFileInfo);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}

			}
		}

		/**
		 * Runs only while external storage is mounted and the image group map is empty, so an
		 * earlier result is reused. JPEG and PNG rows become type 14 entries grouped by parent
		 * folder name, with fileCount holding the MediaStore _ID. Each group is then sorted.
		 */
		private void getImages() {
			Log.d(TAG, "getImages");
			if (Environment.getExternalStorageState()
					.equals(Environment.MEDIA_MOUNTED)) {
				if (SpeedupSettingUtils.getGruopImageMap().size() <= 0) {

					Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					ContentResolver mContentResolver = context
							.getContentResolver();
					Cursor mCursor = null;
					try {
						mCursor = mContentResolver.query(mImageUri,
								null,
								MediaStore.Images.Media.MIME_TYPE + "=? or "
										+ MediaStore.Images.Media.MIME_TYPE
										+ "=?", new String[] { "image/jpeg",
										"image/png" },
								MediaStore.Images.Media.DATE_MODIFIED);
						Log.d(TAG, "getImages,cursor.count=" + mCursor.getCount());
						while (mCursor.moveToNext()) {
							String path = mCursor
									.getString(mCursor
											.getColumnIndex(MediaStore.Images.Media.DATA));
							int imageId = mCursor
									.getInt(mCursor
											.getColumnIndex(MediaStore.Images.Media._ID));
							File file = new File(path);
							String parentName = file.getParentFile().getName();
							// Integer division means only files of 11 MiB or more count as big. A
							// 10.5 MiB image gives 10 and is never filtered here.
							if (file.length() / 1048576L > 10) {
								if (!SpeedupSettingUtils.isScanBigFile(context)
										|| SpeedupSettingUtils.notScanImage(context))
									continue;
							}
							AppFileInfo appFileInfo = new AppFileInfo();
							appFileInfo.path = path;
							appFileInfo.fileSize = file.length();
							appFileInfo.type = 14;
							appFileInfo.lable = parentName;
							appFileInfo.fileCount = imageId;
							SpeedupSettingUtils
									.addToGroupImageMap(parentName, appFileInfo);
						}
						Iterator it = SpeedupSettingUtils.getGruopImageMap()
								.keySet().iterator();
						while (it.hasNext()) {
							String parent = (String) it.next();
							Collections.sort((List) SpeedupSettingUtils.getGruopImageMap()
									.get(parent));
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (mCursor != null)
							mCursor.close();
					}
				}
			}
		}

		/**
		 * Empties the advanced video list, then adds each MediaStore video as a type 12 entry to
		 * the group map under its parent folder name. A parent named "0" gets the come_from_root
		 * label. Videos of 11 MiB or more are skipped when big-file scanning or video scanning is
		 * off.
		 */
		private void getVideo() {
			if (Environment.getExternalStorageState()
					.equals(Environment.MEDIA_MOUNTED)) {

				SpeedupSettingUtils.getmAdvancedVideoList().clear();
				Uri mVideoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = context
						.getContentResolver();
				Cursor mCursor = null;
				try {
					mCursor = mContentResolver.query(mVideoUri, null, null,
							null, MediaStore.Video.Media.DATE_MODIFIED);
					while (mCursor.moveToNext()) {
						String path = mCursor
								.getString(mCursor
										.getColumnIndex(MediaStore.Video.Media.DATA));
						int video_id = mCursor.getInt(mCursor
								.getColumnIndex(MediaStore.Video.Media._ID));
						File file = new File(path);
						String parentName = file.getParentFile().getName();

						if (file.length() / 1048576L > 10) {
							if (!SpeedupSettingUtils.isScanBigFile(context)
									|| SpeedupSettingUtils.notScanVideo(context))
								continue;
						}
						AppFileInfo appFileInfo = new AppFileInfo();
						appFileInfo.path = path;
						appFileInfo.fileSize = file.length();
						appFileInfo.type = 12;
						appFileInfo.fileCount = video_id;
						if ("0".equals(parentName)) {
							appFileInfo.lable = getString(R.string.come_from_root);
						} else {
							appFileInfo.lable = parentName;
						}
						SpeedupSettingUtils.addToGroupImageMap(parentName, appFileInfo);
					}
					Iterator it = SpeedupSettingUtils.getGruopImageMap().keySet().iterator();
					while (it.hasNext()) {
						String parent = (String) it.next();
						Collections.sort((List) SpeedupSettingUtils.getGruopImageMap()
								.get(parent));
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (mCursor != null)
						mCursor.close();
				}

			}
		}

		private void getMusic() {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						new String[] { "title", "duration", "artist", "_id",
								"_display_name", "_data", "album_id", "album",
								"_size" }, null, null, "artist");

				// Columns are read by their place in the projection: 0 title, 2 artist, 5 _data, 8
				// _size. Entries are type 13 and start unchecked.
				while (cursor.moveToNext()) {
					String name = cursor.getString(0);
					String subhead = cursor.getString(2);
					long childsize = cursor.getInt(8);
					int childtype = 13;

					if (childsize / 1048576L > 10) {
						if (!SpeedupSettingUtils.isScanBigFile(context)
								|| SpeedupSettingUtils.notScanAudio(context))
							continue;
					}

					cursor.getString(5);
					AppFileInfo appFileInfo = new AppFileInfo();
					appFileInfo.fileSize = childsize;
					appFileInfo.isChecked = false;
					appFileInfo.path = cursor.getString(5);
					appFileInfo.type = childtype;
					appFileInfo.name = name;
					appFileInfo.lable = subhead;
					SpeedupSettingUtils.addMusic_file(appFileInfo);
				}
				Collections.sort(SpeedupSettingUtils.getMusicFileList());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}

		}

		/**
		 * Type 9 when the archive cannot be parsed. Type 10 when its package name appears among
		 * the values returned by getPackageListByPacakgeManager. Type 11 otherwise. The label is
		 * set to match each case.
		 */
		private AppFileInfo getApkInfo(String path) {
			AppFileInfo apkFileInfo = new AppFileInfo();
			PackageInfo info = null;
			try {
				info = packageManager.getPackageArchiveInfo(
						path, PackageManager.GET_META_DATA);
			} catch (Exception e) {
			}
			if (info != null) {
				apkFileInfo.packagename = info.packageName;
				apkFileInfo.lable = info.versionName;
				if (StandardInterfaceUtils.getPackageListByPacakgeManager()
						.values().contains(apkFileInfo.packagename)) {
					apkFileInfo.type = 10;
					apkFileInfo.lable = getString(R.string.installed_apks);
				} else {
					apkFileInfo.type = 11;
					apkFileInfo.lable = getString(R.string.uninstall_apks);
				}

			} else {

				apkFileInfo.type = 9;
				apkFileInfo.lable = getString(R.string.useless_apks);
			}

			return apkFileInfo;

		}

		@Override
		protected SysGarbageFile doInBackground(Boolean... params) {
			Log.d(TAG, " begin listSysGarbageTask");
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);

			// Every garbage list this scan fills is cleared first, so a rescan replaces the old
			// results.
			SpeedupSettingUtils.clearSysGarbage_applogfile();
			SpeedupSettingUtils.clearSysGarbage_blankfile();
			SpeedupSettingUtils.clearSysGarbage_bigfile();
			SpeedupSettingUtils.clearSysGarbage_uselessfile();
			SpeedupSettingUtils.clearSysGarbage_tempfile();
			SpeedupSettingUtils.clearSDcardApktoList();
			SpeedupSettingUtils.clearMusic_file();
			Long filesize = 0L;
			File InternalSD = SDUtils.getInternalSD();
			File ExternalSD = SDUtils.getExternalSD();
			if (InternalSD != null) {

				int deep = 0;
				// Each storage root's LOST.DIR is recorded as a type 201 entry with its total
				// size. If getFileSize throws, no entry is added.
				File uselessfile = new File(InternalSD.toString()
						+ "/LOST.DIR");
				AppFileInfo uselessfileInfo = new AppFileInfo();
				uselessfileInfo.path = uselessfile.toString();
				uselessfileInfo.type = 201;
				try {
					filesize = FileHelper.getFileSize(uselessfile);
					uselessfileInfo.fileSize = filesize;
					SpeedupSettingUtils
							.addSysGarbage_uselessfile(uselessfileInfo);
				} catch (Exception e) {

				}
				getAllFiles(InternalSD, deep);
			}
			if (ExternalSD != null) {
				int deep = 0;
				File uselessfile = new File(ExternalSD.toString()
						+ "/LOST.DIR");
				AppFileInfo uselessfileInfo = new AppFileInfo();
				uselessfileInfo.path = uselessfile.toString();
				uselessfileInfo.type = 201;
				try {
					filesize = FileHelper.getFileSize(uselessfile);
					uselessfileInfo.fileSize = filesize;
					SpeedupSettingUtils
							.addSysGarbage_uselessfile(uselessfileInfo);
				} catch (Exception e) {

				}
				getAllFiles(ExternalSD, deep);
			}

			System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
			Collections.sort(SpeedupSettingUtils.getSysGarbage_applogfile());
			Collections.sort(SpeedupSettingUtils.getSysGarbage_bigfile());
			Collections.sort(SpeedupSettingUtils.getSysGarbage_uselessfile());
			Collections.sort(SpeedupSettingUtils.getSysGarbage_tempfile());
			Collections.sort(SpeedupSettingUtils.getSysGarbage_blankfile());

			Collections.sort(SpeedupSettingUtils.getSDcardApksInfoList());
			// The media queries run after the file walk. Images and videos go into the group map,
			// and music into its own sorted list.
			getMusic();
			getImages();
			getVideo();

			SpeedupSettingUtils.setSizeOfJunkScan(context);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(SysGarbageFile m) {
			synchronized (lock) {
				int N = mCallbacks.beginBroadcast();
				callbackTrack(CALLBACK_TYPE_BEGIN, 4);
				for (int i = 0; i < N; i++) {
					try {
						mCallbacks.getBroadcastItem(i).UpdateSysGarbageFile(
								null);
					} catch (RemoteException e) {
						Log(e.toString());
					}
				}
				mCallbacks.finishBroadcast();
				callbackTrack(CALLBACK_TYPE_END, 4);
			}
			mListSysGarbageTask = null;
		}

	}

	private class disableBackgroundAutoRunAppTask
			extends
			AsyncTask<List<BackgroundAutoRunAppInfo>, Integer, List<BackgroundAutoRunAppInfo>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<BackgroundAutoRunAppInfo> doInBackground(
				List<BackgroundAutoRunAppInfo>... params) {
			Log.d(TAG, " begin disableBackgroundAutoRunAppTask");
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);

			List<BackgroundAutoRunAppInfo> list = new ArrayList<BackgroundAutoRunAppInfo>();
			if (params[0] != null) {
				list.addAll(params[0]);
			} else {
				list.addAll(mBackgroundAutoRunAppInfoList);
			}
			int now = 0;
			int size = list.size();
			Integer progress = 0;
			for (BackgroundAutoRunAppInfo backgroundAutoRunAppInfo : list) {
				publishProgress(progress);
				HeartyServiceApp.getReceiverSQLiteOpenHelper().saveStoppedState(
						backgroundAutoRunAppInfo.packageName,
						backgroundAutoRunAppInfo.version, 1);

				for (String receiver : backgroundAutoRunAppInfo.receivers
						.keySet()) {
					if (!HeartyServiceApp
							.getReceiverSQLiteOpenHelper()
							.getReceiversWidget(
									backgroundAutoRunAppInfo.packageName,
									receiver)) {
						Log.i(TAG,
								"disableBackgroundAutoRunAppTask :" + backgroundAutoRunAppInfo.packageName + ":" + receiver);
						try {
							ComponentName cn = new ComponentName(
									backgroundAutoRunAppInfo.packageName,
									receiver);
							packageManager
									.setComponentEnabledSetting(
											cn,
											PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
											PackageManager.DONT_KILL_APP);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				StandardInterfaceUtils.setPackageStoppedState(
						backgroundAutoRunAppInfo.packageName, true);
				backgroundAutoRunAppInfo.stoppedState = 1;
				now++;
				progress = now * 100 / size;
			}
			if (size == 0) {
				publishProgress(0);
			}
			publishProgress(100);
			return mBackgroundAutoRunAppInfoList;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(
				List<BackgroundAutoRunAppInfo> backgroundAutoRunAppList) {
			SpeedupSettingUtils.getInstance();
			SpeedupSettingUtils
					.setBackgroundAutoRunAppInfoList(backgroundAutoRunAppList);
			mDisableBackgroundAutoRunAppTask = null;
		}
	}

	private class enableBackgroundAutoRunAppTask
			extends
			AsyncTask<List<BackgroundAutoRunAppInfo>, Integer, List<BackgroundAutoRunAppInfo>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<BackgroundAutoRunAppInfo> doInBackground(
				List<BackgroundAutoRunAppInfo>... params) {
			Log.d(TAG, " begin enableBackgroundAutoRunAppTask");
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);

			List<BackgroundAutoRunAppInfo> list = new ArrayList<BackgroundAutoRunAppInfo>();
			if (params[0] != null) {
				list.addAll(params[0]);
			} else {
				list.addAll(mBackgroundAutoRunAppInfoList);
			}

			int now = 0;
			int size = list.size();
			Integer progress = 0;
			for (BackgroundAutoRunAppInfo backgroundAutoRunAppInfo : list) {
				publishProgress(progress);
				HeartyServiceApp.getReceiverSQLiteOpenHelper().saveStoppedState(
						backgroundAutoRunAppInfo.packageName,
						backgroundAutoRunAppInfo.version, 0);
				for (String receiver : backgroundAutoRunAppInfo.receivers
						.keySet()) {
					try {
						ComponentName cn = new ComponentName(
								backgroundAutoRunAppInfo.packageName,
								receiver);
						packageManager
								.setComponentEnabledSetting(
										cn,
										PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
										PackageManager.DONT_KILL_APP);
					} catch (Exception e) {
					}
				}
				StandardInterfaceUtils.setPackageStoppedState(
						backgroundAutoRunAppInfo.packageName, false);
				backgroundAutoRunAppInfo.stoppedState = 0;
				now++;
				progress = now * 100 / size;
			}
			if (size == 0) {
				publishProgress(0);
			}
			publishProgress(100);
			return mBackgroundAutoRunAppInfoList;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(
				List<BackgroundAutoRunAppInfo> backgroundAutoRunAppInfo) {
			SpeedupSettingUtils.getInstance();
			SpeedupSettingUtils
					.setBackgroundAutoRunAppInfoList(backgroundAutoRunAppInfo);
			mEnableBackgroundAutoRunAppTask = null;
		}

	}

	private class listBackgroundAutoRunAppTask
			extends
			AsyncTask<Boolean, Integer, List<BackgroundAutoRunAppInfo>> {

		private boolean needpublishProgress = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<BackgroundAutoRunAppInfo> doInBackground(
				Boolean... params) {
			Log.d(TAG, " begin listBackgroundAutoRunAppTask");
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);

			needpublishProgress = params[0];
			List<BackgroundAutoRunAppInfo> backgroudAutoRunAppList = new ArrayList<BackgroundAutoRunAppInfo>();
			List<PackageInfo> pkgInfos = packageManager
					.getInstalledPackages(PackageManager.GET_RECEIVERS);

			int now = 0;
			int size = pkgInfos.size();
			Integer progress = 0;
			try {
				for (PackageInfo info : pkgInfos) {
					publishProgress(progress);

					if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
							&& info.receivers != null
							&& info.receivers.length > 0
							&& !info.packageName.equals(getPackageName())
							&& !StringUtils.stringEquals(info.packageName,
									HeartyServiceIntent.BUILT_IN_PACKAGE)) {
						BackgroundAutoRunAppInfo backgroundAutoRunAppInfo = new BackgroundAutoRunAppInfo();
						backgroundAutoRunAppInfo.packageName = info.packageName;
						backgroundAutoRunAppInfo.version = info.versionCode;
						AutoRunOldUtils
								.analysisReceiver(backgroundAutoRunAppInfo);
						if (backgroundAutoRunAppInfo.receivers.size() == 0)
							continue;
						backgroudAutoRunAppList
								.add(backgroundAutoRunAppInfo);

					}
					now++;
					progress = now * 100 / size;
					if (SpeedupSettingUtils.stopScanOrClean)
						break;
				}
				if (size == 0) {
					publishProgress(0);
				}
				publishProgress(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Collections.sort(backgroudAutoRunAppList);
			mBackgroundAutoRunAppInfoList = backgroudAutoRunAppList;
			Log.d(TAG,
					"listBackgroundAutoRunAppTask-doInBackground,backgroudAutoRunAppList.size = " + backgroudAutoRunAppList.size());
			return backgroudAutoRunAppList;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (needpublishProgress) {

			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(
				List<BackgroundAutoRunAppInfo> backgroudAutoRunAppList) {
			SpeedupSettingUtils
					.setBackgroundAutoRunAppInfoList(backgroudAutoRunAppList);
			synchronized (lock) {
				int N = mCallbacks.beginBroadcast();
				callbackTrack(CALLBACK_TYPE_BEGIN, 3);
				for (int i = 0; i < N; i++) {
					try {
						if (!SpeedupSettingUtils.stopScanOrClean)
							mCallbacks.getBroadcastItem(i)
									.UpdateBackgroundAutoRunAppList(
											mBackgroundAutoRunAppInfoList);
					} catch (RemoteException e) {
						Log(e.toString());
					}
				}
				mCallbacks.finishBroadcast();
				callbackTrack(CALLBACK_TYPE_END, 3);
			}
			mListBackgroundAutoRunAppTask = null;
		}

	}

	/**
	 * Packages that closeProcessInListTask never stops, matched exactly by isInFilter.
	 */
	private String[] mFilterList = new String[] {
			"com.talletia.heartyservice_server", "com.talletia.cloudhub",
			"com.talletia.mobile.Zte3DLauncher", "com.vlife.zte.wallpaper"
	};
}
