/*
 * Background task that walks the installed packages, picks those that can move between internal
 * and external storage, measures each one's code, data and cache size, and hands the list to the
 * ProgressCallback on the UI thread. Movability comes from ApplicationInfo flags and
 * install-location values, several of them read by reflection through LoadMethodEx. Size queries
 * answer through a callback, so doInBackground blocks on the wait lock until GetStateObserver
 * stores the size in storageSpace and sets loadFinish, then clears the flag before the next
 * package.
 */
package com.talletia.heartyservice.apksmanager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

import com.talletia.heartyservice.common.datatype.MoveableAppInfo;
import com.talletia.heartyservice.common.utils.LoadMethodEx;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

class ListMoveableAppTask extends AsyncTask<Boolean, String, List<MoveableAppInfo>> {
	private static final String TAG = "ListMoveableAppTask";
	private Context context;
	/**
	 * Filled in doInBackground and returned from it; every movable package is appended to this one
	 * list.
	 */
	private List<MoveableAppInfo> moveableAppInfos ;
	/**
	 * Size reported by the latest stats callback; reset to 0 before each request, so a callback
	 * without PackageStats leaves 0.
	 */
	private Long storageSpace;
	private ProgressCallback progressCallback;
	/**
	 * Written by the observer on another thread and polled by the waiting loop, hence volatile as
	 * well as guarded by wait.
	 */
	private volatile boolean loadFinish;
	private final Object wait = new Object();

	public ListMoveableAppTask(Context context, ProgressCallback progressCallback) {
		this.moveableAppInfos = new ArrayList<MoveableAppInfo>();
		this.storageSpace =(long) 0;
		this.loadFinish = false;
		this.context = context;
		this.progressCallback = progressCallback;
	}

	/**
	 * Reads the static FLAG_UNINSTALL_APP field by reflection; where the field does not exist the
	 * exception is logged and the app counts as not an uninstall app.
	 */
	private boolean isUninstallApp(int flag) {
		try {
			Field flagUninstall = ApplicationInfo.class.getField("FLAG_UNINSTALL_APP");
			int iFlag = flagUninstall.getInt(null);
			if ((flag & iFlag) != 0) {
				return true;
			}
		} catch (Exception e) {
			Log.w(TAG,"ListMoveableAppTask isUninstallApp=" + e.getMessage());
		}
		return false;
	}

	@Override
	protected List<MoveableAppInfo> doInBackground(Boolean... params) {
		Log.i(TAG, "ListMoveableAppTask doInBackground");
		PackageManager pManager = context.getPackageManager();
		// GET_UNINSTALLED_PACKAGES also lists packages whose data is still kept after uninstall;
		// this task's own package is skipped below.
		List<PackageInfo> packageList = pManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		String name = null;
		for (PackageInfo packageInfo : packageList) {
			boolean moveDisable = true;
			if (!packageInfo.packageName.equals(context.getPackageName())) {
				ApplicationInfo aInfo = null;
				try {
					aInfo = pManager.getApplicationInfo(packageInfo.packageName, 0);
					//check is sdcard app
						if ((aInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {//external
						moveDisable = false;
					} else if (isUninstallApp(aInfo.flags)) {
						//uninstall app can not be moved.
						moveDisable = true;
					} else if ((aInfo.flags & LoadMethodEx.get_instance_var_int(aInfo, "FLAG_FORWARD_LOCK")) != 0) {
						//not move forward lock apk   case: forward_lock
						moveDisable = true;
					} else if ((aInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
						moveDisable = true;
					} else if (packageInfo != null && !aInfo.sourceDir.startsWith("/system/vendor/preload")) {
						if ((LoadMethodEx.get_instance_var_int(packageInfo, "installLocation")
								== LoadMethodEx.get_instance_var_int(packageInfo, "INSTALL_LOCATION_PREFER_EXTERNAL"))
								|| (LoadMethodEx.get_instance_var_int(packageInfo, "installLocation")
								== LoadMethodEx.get_instance_var_int(packageInfo, "INSTALL_LOCATION_AUTO"))) {
							//location is sdcard
							moveDisable = false;
						} else if (LoadMethodEx.get_instance_var_int(packageInfo, "installLocation")
								== LoadMethodEx.get_instance_var_int(packageInfo, "INSTALL_LOCATION_UNSPECIFIED")) {
							// With an unspecified location, the device-wide default from
							// IPackageManager.getInstallLocation decides, and only
							// APP_INSTALL_EXTERNAL makes the app movable.
							IPackageManager ipm = LoadMethodEx.get_IPackageManager();
							try {
								int loc = ipm.getInstallLocation();
								if ((loc == LoadMethodEx.get_class_var_int(
										"com.android.internal.content.PackageHelper", "APP_INSTALL_EXTERNAL"))) {
									moveDisable = false;
								}
							} catch (RemoteException e) {
								Log.w(TAG,"ListMoveableAppTask doInBackground=" + e.getMessage());
							}
						}
					}
				} catch (PackageManager.NameNotFoundException e) {
					Log.w(TAG,"ListMoveableAppTask NameNotFoundException=" + e.getMessage());
				}

				if (!moveDisable && aInfo != null) {
					// moveFlags gives the direction of the move: an app now on external storage
					// gets MOVE_INTERNAL, and any other gets MOVE_EXTERNAL_MEDIA.
					MoveableAppInfo moveableAppInfo = new MoveableAppInfo();
					moveableAppInfo.packageName = packageInfo.packageName;
					//local or sdcard
					moveableAppInfo.moveFlags = (aInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0 ? 
							LoadMethodEx.get_class_var_int("android.content.pm.PackageManager", "MOVE_INTERNAL")
							: LoadMethodEx.get_class_var_int("android.content.pm.PackageManager", "MOVE_EXTERNAL_MEDIA");
					moveableAppInfo.versionName = packageInfo.versionName;

					Log.e(TAG,"moveDisable="+moveDisable+" aInfo="+aInfo.packageName + " flag=" + moveableAppInfo.moveFlags);
					Object[] arg = new Object[] { packageInfo.packageName, new GetStateObserver() };
					storageSpace = (long) 0;
					// Both this block and the observer synchronize on wait; wait(500) releases the
					// lock so the observer can store the size and notify, and the loop rechecks
					// loadFinish at least every 500 ms.
					synchronized (wait) {
						try {
							LoadMethodEx.Load("android.content.pm.PackageManager",
									pManager, "getPackageSizeInfo", arg);
							try {
								while (!loadFinish) {
									wait.wait(500);
								}
							} catch (InterruptedException e1) {
								// An interrupt restores the thread's interrupt flag and makes the
								// task return null instead of the partial list.
								Thread.currentThread().interrupt();
								return null;
							} catch (Exception e2) {
								Log.e(TAG, "wait.wait() timeout=" + e2.getMessage());
							}
						} catch (Exception e3) {
							Log.e(TAG, "Outer timeout=" + e3.getMessage());
						}
					}
					moveableAppInfo.storageSpace = storageSpace;
					moveableAppInfos.add(moveableAppInfo);
					// Cleared so that the next package's size request waits for its own callback
					// instead of seeing this one's flag.
					loadFinish = false;
				}
				try {
					if (aInfo != null) {
						name = pManager.getApplicationLabel(aInfo).toString();
					}
					name = (name == null) ? packageInfo.packageName : name;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return moveableAppInfos;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();

	}

	@Override
	protected void onPostExecute(List<MoveableAppInfo> result) {
		 // Receives, on the UI thread, whatever doInBackground returned.
		 progressCallback.onUpdateMoveableAppList(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		// 在ui线程中显示执行过程
		String packageInfomation = values[0];
		progressCallback.onNotifyProgress(packageInfomation,"listMoveableAppTask");
	}

	/**
	 * Runs when the package manager reports sizes. It sets loadFinish and notifies whether or not
	 * stats arrived, so the waiting loop ends either way.
	 */
	private class GetStateObserver extends IPackageStatsObserver.Stub {
		@Override
		public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
				throws RemoteException {
			synchronized (wait) {
				if (pStats!= null){
					// Example: code 4,000,000 + data 1,000,000 + cache 500,000 gives storageSpace
					// 5,500,000 bytes.
					storageSpace = pStats.codeSize + pStats.dataSize + pStats.cacheSize;
				}
				loadFinish = true;
				wait.notify();
			}
		}
	}
}
