/*
 * Runs one background cleanup job at a time through a separate speed-up service: a start intent
 * picks either a lock-screen process cleanup or a scan or clean of one package's leftover files.
 * onStartCommand records the job type, then sends the request at once if the speed-up service is
 * already bound, or binds first and lets onServiceConnected send the same request. The speed-up
 * service reports back through mISpeedUpCallBack, whose counters move each job through a
 * list-then-act sequence before reminding the user and calling stopService.
 */
package com.talletia.heartyservice.setting;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AppFileInfo;
import com.talletia.heartyservice.common.datatype.RunningProcessInfo;
import com.talletia.heartyservice.indicator.Notifier;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.speedup.ISpeedUpCallBack;
import com.talletia.heartyservice.speedup.ISpeedUpService;
import com.talletia.heartyservice.speedup.SpeedUpCallbackAdapter;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;
import com.talletia.heartyservice.speedup.ui.LockScreenDialog;
import com.talletia.heartyservice.speedup.ui.LockScreenNotiDialog;

import java.util.ArrayList;
import java.util.List;

public class LockScreenCleanService extends Service {
	public static final int SERVICE_LOCK_SCREEN_CLEAN = 1;
	public static final int SERVICE_UNINSTALLAPK_SCAN = 2;
	public static final int SERVICE_UNINSTALLAPK_CLEAN = 3;
	public static final int SERVICE_UNINSTALLAPK_ADVANCED_CLEAN = 4;
	public static final String INTENT_PACKAGE = "intent_pkgname";
	public static final String INTENT_TYPE = "intent_type";
	public static final String INTENT_LABEL = "intent_label";
	private static final int REMIND_TYPE_DIALOG = 0;
	private static final int REMIND_TYPE_NOTIFICATION = 1;

	private static final String TAG = "LockScreenCleanService";
	private int firstId = -1;
	/**
	 * Counts the process callbacks still expected in a lock-screen clean: 2 means waiting for the
	 * list, 1 means waiting for the close result.
	 */
	private int step = 2;
	/**
	 * Same countdown for file jobs: 2 before the scan result, 1 before the clear result.
	 */
	private int uninstall_apk_step = 2;
	private String pkgName = "";
	/**
	 * Snapshot taken before closing processes, so the reminder dialog can report what was cleared.
	 */
	private int app_count = 0;
	private long memory_size = 0;
	private int service_type = 0;
	private int remind_type = REMIND_TYPE_DIALOG;
	// speedup service which get running process info or clear running process
	private ISpeedUpService mISpeedUpService = null;
	/**
	 * Set to null by stopService, which also keeps a second stopService call from unbinding again.
	 */
	private SpeedUpServiceConnection mSpeedUpServiceConnection = new SpeedUpServiceConnection();

	private class SpeedUpServiceConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mISpeedUpService = ISpeedUpService.Stub.asInterface(service);
			try {
				// The callback is registered before any request goes out, so no result arrives
				// unheard.
				mISpeedUpService.registerCallBack(mISpeedUpCallBack);
				switch (service_type) {
				case SERVICE_LOCK_SCREEN_CLEAN:
					mISpeedUpService.listRunningProcess();
					break;
				case SERVICE_UNINSTALLAPK_SCAN:
					// The request is a one-entry list holding only the package name from the start
					// intent.
					List<AppFileInfo> pkgList = new ArrayList<AppFileInfo>();
					AppFileInfo appFileInfo = new AppFileInfo();
					appFileInfo.packagename = pkgName;
					pkgList.add(appFileInfo);
					mISpeedUpService.listAppFile(pkgList);
					break;
				case SERVICE_UNINSTALLAPK_CLEAN:
					mISpeedUpService.clearAppFile(SpeedupSettingUtils.getLockScreenAppFileInfoList());
					break;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			if (mISpeedUpService != null) {
				try {
					mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			mISpeedUpService = null;
		}
	};

	/**
	 * Registered in onServiceConnected and unregistered on disconnect or in stopService; each
	 * callback checks the job type and its own step counter before acting.
	 */
	public ISpeedUpCallBack mISpeedUpCallBack = new SpeedUpCallbackAdapter() {
		public void UpdateRunningProcessList(List<RunningProcessInfo> runningProcessList,
				long freeMemory, int what) throws RemoteException {
			boolean isNotification = true;
            // Any nonzero value of this setting turns off every reminder for this run.
            if (SpeedupSettingUtils.getSettingInt("do_not_show_lockscreen_cleanup_notification") != 0) {
            	isNotification = false;
            }
			Log.d(TAG, "debug lock screen clean service_type:" + service_type
					+ ",step=" + step + ",isNotification=" + isNotification
					+",remind_type=" +remind_type);
			if (service_type == SERVICE_LOCK_SCREEN_CLEAN) {
				step--;
				// With step starting at 2, the first report lands here as 1: the counts are read
				// from SpeedupSettingUtils and the listed processes are closed; the next report is
				// expected to bring step to 0.
				if (step == 1) {
					app_count = SpeedupSettingUtils.getRunningProcessInfoList()
							.size();
					memory_size = SpeedupSettingUtils.getRunningProcessSize();
					Log.d(TAG, "debug lock screen clean closeRunningProcess:"
							+ System.currentTimeMillis() + ",app_count="
							+ app_count + ",memory_size=" + memory_size);
					mISpeedUpService.closeRunningProcess(runningProcessList);
				} else if (step == 0) {
					Log.d(TAG, "debug lock screen clean stopService:"
							+ System.currentTimeMillis());
					//notify user if cleared
					if(isNotification) {
						// remind_type starts as REMIND_TYPE_DIALOG and is not reassigned in this
						// class.
						if(remind_type == REMIND_TYPE_NOTIFICATION) {
							PendingIntent contentIntent = PendingIntent.getActivity(
									LockScreenCleanService.this,
									0,
									new Intent(LockScreenCleanService.this, 
											ClearAppSettingsActivity.class), 0);
							Notification notification = Notifier.buildNotification(contentIntent, 
								getString(R.string.lock_clean_notification_title),
								getString(R.string.lock_clean_notification_content_text), 
								R.drawable.data_clear, 
								0);
							notification.tickerText = getString(R.string.lock_clean_notification_title);
							// After the notification is posted, the setting is set to 1, so later
							// runs skip reminders.
							Notifier.sendNotification(notification, 65537);
							//hide the msg
							SpeedupSettingUtils.setSettingInt("do_not_show_lockscreen_cleanup_notification", 1);
						} else {
							// The summary dialog opens only when the snapshot found at least one
							// process.
							if(app_count > 0) {
								Intent intent = new Intent(HeartyServiceApp.getDefault(), LockScreenNotiDialog.class);
								intent.putExtra("app_count", app_count);
								intent.putExtra("memory_size", memory_size);
								// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
								// from a Service, not from an Activity.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}
						}
						stopService();
					}
				}
			}
		}
		public void UpdateAppFileList(List<AppFileInfo> appFileList, int type) throws RemoteException {

			Log.e(TAG, "UpdateAppFileList, type=" + type + ",uninstall_apk_step=" + uninstall_apk_step);
			// Reports with any other type are ignored and leave uninstall_apk_step unchanged.
			if(type == 102 || type == 0) {
				uninstall_apk_step--;
				// First report, the scan (2 to 1): the standard and advanced junk sizes are added
				// up. If the total is nonzero, LockScreenDialog opens; if it is 0, there is
				// nothing to offer and the service stops.
				if(uninstall_apk_step > 0) {
					long uninstall_junk_size = SpeedupSettingUtils.get_standard_lock_screen_file_size();
					long advancedjunksize = SpeedupSettingUtils.get_advanced_lock_screen_file_size();
					uninstall_junk_size+=advancedjunksize;
					Log.d(TAG, "UpdateAppFileList.uninstall_junk_size= " + uninstall_junk_size);
					if(uninstall_junk_size != 0) {
						Log.d(TAG, "000 UpdateAppFileList.uninstall_junk_size= " + uninstall_junk_size);
						Intent intent = new Intent(LockScreenCleanService.this, LockScreenDialog.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} else {
						stopService();
					}
				} else {
					// Second report, the clear (1 to 0): a toast shows the freed size held in
					// LockScreenDialog.uninstall_filesize, parsed as HTML, and the service stops.
					String cleanResult = getResources().getString(R.string.clean_complete_text_r1, 
							LockScreenDialog.uninstall_filesize);
					Toast.makeText(LockScreenCleanService.this, Html.fromHtml(cleanResult), Toast.LENGTH_SHORT).show();
					stopService();
				}
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Intents with any other action, and null intents from a restart, are ignored.
		if (intent != null
				&& "com.talletia.heartyservice.intent.action.startService.CLEAN_APP"
						.equals(intent.getAction())) {
			pkgName = intent.getStringExtra(INTENT_PACKAGE);
			// If the intent has no type, the job defaults to a lock-screen clean.
			service_type = intent.getIntExtra(INTENT_TYPE, SERVICE_LOCK_SCREEN_CLEAN);
			Log.d(TAG, "mISpeedUpService = " + mISpeedUpService + ",service_type=" + service_type + ",firstId=" + firstId + ",startId=" + startId);
			// A live binding is reused; the request branches here match those in
			// onServiceConnected.
			if (mISpeedUpService != null) {
				try {
					switch(service_type) {
					case SERVICE_LOCK_SCREEN_CLEAN:
						mISpeedUpService.listRunningProcess();
						break;
					case SERVICE_UNINSTALLAPK_SCAN:
						List<AppFileInfo> pkgList = new ArrayList<AppFileInfo>();
						AppFileInfo appFileInfo = new AppFileInfo();
						appFileInfo.packagename = pkgName;
						pkgList.add(appFileInfo);
						mISpeedUpService.listAppFile(pkgList);
						break;
					case SERVICE_UNINSTALLAPK_CLEAN:
						mISpeedUpService.clearAppFile(SpeedupSettingUtils.getLockScreenAppFileInfoList());
						break;
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else {
				Intent i = new Intent(
						"com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE");
				i.setPackage("com.talletia.heartyservice");
				// BIND_AUTO_CREATE starts the speed-up service if needed; the job request is sent
				// later, in onServiceConnected.
				bindService(i, mSpeedUpServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
        // START_NOT_STICKY: if the process is killed, the system does not restart the service with
        // a null intent.
        return Service.START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means no client can bind to this service; it is driven only by start
		// intents.
		return null;
	}

	/**
	 * Ends the current job: it resets the process step, unregisters the callback, unbinds, and
	 * stops the service.
	 */
	public void stopService() {
		Log.d(TAG, "stopService");
		step = 2;
		if (mSpeedUpServiceConnection != null) {
			try {
				if (mISpeedUpService != null) {
					try {
						mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				// Any exception from unregistering or unbinding, such as unbinding a connection
				// that was never bound, is caught and ignored so that stopSelf still runs.
				unbindService(mSpeedUpServiceConnection);
			} catch (Exception e) {
			} finally {
				mSpeedUpServiceConnection = null;
			}
		}
		stopSelf();
	}
}
