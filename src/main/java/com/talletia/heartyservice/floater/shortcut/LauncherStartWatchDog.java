/*
 * Polls the foreground task once a second on its own thread and tells a CallBack to show or hide
 * the float view. The decision combines the top activity (a home launcher, the float's own
 * activities, the runtime permission dialog) with two boolean settings. startWatch starts the
 * thread, pauseWatch and resumeWatch park it on and wake it from the wait monitor, and stopWatch
 * ends the loop. The CallBack is invoked on the watch thread, not on the main thread.
 */
package com.talletia.heartyservice.floater.shortcut;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.List;

public class LauncherStartWatchDog {
	private static final String TAG = "LauncherStartWatchDog";
	private static final String FLOAT_POP_ACTIVITY = "com.talletia.heartyservice.speedup.client.ShortcutPopupActivity";
	private static final String FLOAT_ACC_ACTIVITY = "com.talletia.heartyservice.speedup.client.AccShortcutActivityV2";
	private static final int LAUNCHER_TOP_RUNNING_MSG = 1;
    private ActivityManager am;
    private PackageManager pm;

	private CallBack mCallBack;
	/**
	 * Monitor the paused thread waits on; resumeWatch notifies it while holding the same lock.
	 */
	private Object wait = new Object();
	private volatile boolean isPause = false;
	private volatile boolean isStop = false;
	private Context mContext = HeartyServiceApp.getDefault();
	public LauncherStartWatchDog(CallBack callBack) {
		mCallBack = callBack;
        am = (ActivityManager) HeartyServiceApp.getDefault().getSystemService(Context.ACTIVITY_SERVICE);
        pm = HeartyServiceApp.getDefault().getPackageManager();
	}

	/**
	 * check whether the top activity is one of the float's own activities.
	 * 
	 * @return true if the shortcut popup or acceleration activity is on top.
	 */
	private boolean isFloatActivity() {
        // Reads the top of the running task list; an empty list throws, and the watch thread's
        // catch logs that.
        if(FLOAT_POP_ACTIVITY.equals(am.getRunningTasks(1).get(0).topActivity.getClassName()) ||
                FLOAT_ACC_ACTIVITY.equals(am.getRunningTasks(1).get(0).topActivity.getClassName())) {
            return true;
        } else {
            return false;
        }
	}

	/**
	 * check whether the float view should be shown or hidden
	 */
	
	
	private  void checkLauncherRunning(){
		// If the lookup below throws, both flags stay false, so only the always-show branch can
		// still show the float.
		boolean launcherTopRunning = false;
        boolean isGrantPermission = false;
        try {
        ComponentName activity = am.getRunningTasks(1).get(0).topActivity;//top activity info
         if(Build.VERSION.SDK_INT > 23 && "com.android.packageinstaller.permission.ui.GrantPermissionsActivity".equals(activity.getClassName())){
        	 isGrantPermission = true;//request permission
         }
        Intent intent = new Intent(Intent.ACTION_MAIN);            
        intent.addCategory(Intent.CATEGORY_HOME);

        List<ResolveInfo> launcherHomes = pm.queryIntentActivities(intent,0);//handler home intent activity
        for(ResolveInfo resolveInfo : launcherHomes) {
                // The settings app is skipped even when it resolves the home intent, so it never
                // counts as the launcher.
                if(activity.getPackageName().equals(resolveInfo.activityInfo.packageName)
                        && !"com.android.settings".equals(resolveInfo.activityInfo.packageName)) {
                    launcherTopRunning = true;
                    break;
                }
          }
		} catch (Exception e) {
				Log.e(TAG, "e = "+e);
		}

        boolean isNeedShow = SettingUtils.getBooleanSetting(mContext, "pref_show_shortcut_float", false);
        boolean isAlwaysShow = SettingUtils.getBooleanSetting(mContext, "pref_always_show_float", false);
        // Example: float enabled and always-show off gives show with the launcher on top and hide
        // with any other app; with always-show on, any top activity except the two float
        // activities gives show; the permission dialog hides it in every case.
        if (isNeedShow && (launcherTopRunning || (isAlwaysShow && !isFloatActivity())) && !isGrantPermission) {
            mCallBack.showFloatView();
        } else {
            mCallBack.hideFloatView();
        }
	}
	
	/**
	 * A Thread can only be started once, so a second call on the same watchdog throws
	 * IllegalThreadStateException.
	 */
	public void startWatch() {
		mWatchThread.start();
	}


	private Thread mWatchThread = new Thread() {
		public void run() {
			Log.d(TAG, "thread floater watchdog start");
			while (!isStop) {
				if (isPause) {
					synchronized (wait) {
						try {
							Log.d(TAG, "thread wait");
							// Loops on the flag so that a spurious wakeup goes back to waiting.
							while (isPause)
								wait.wait();
						} catch (InterruptedException ex) {
							Thread.currentThread().interrupt();
							Log.i(TAG, "LauncherStartWatchDog InterruptedException");
						}
					}
				} else {
					try {
						checkLauncherRunning();
					} catch (Exception e) {
						Log.i(TAG, "LauncherStartWatchDog Exception e=" + e.getMessage());
					}
					// One check per second while not paused; a pause takes effect only after the
					// current check and sleep.
					SystemClock.sleep(1000);
				}
			}
			Log.i(TAG, "thread floater watchdog exit");
		}
	};

	public void resumeWatch() {
		synchronized (wait) {
			Log.i(TAG, "LauncherStartWatchDog resumeWatch enter 222");
			isPause = false;
			wait.notify();
		}
	}

	public void pauseWatch() {
		Log.i(TAG, "LauncherStartWatchDog pauseWatch enter");
		// Set without the lock; the thread sees it on its next pass through the loop.
		isPause = true;
	}

	public void stopWatch() {
		Log.i(TAG, "LauncherStartWatchDog stopWatch call");
		// Wakes a paused thread first so it returns to the loop condition and sees isStop; a
		// running thread leaves after its current sleep.
		resumeWatch();
		isStop = true;
	}

	public interface CallBack {
		public void showFloatView();

		public void hideFloatView();
	}
}
