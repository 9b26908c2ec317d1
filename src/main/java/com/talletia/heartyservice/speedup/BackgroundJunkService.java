/*
 * Forwards scan and clean requests, named by the "method" extra of each start intent, to a bound
 * ISpeedUpService, and relays the remote service's results to an OnSpeedupCallback listener.
 * onCreate binds the remote service while the static handle is null. SpeedUpServiceConnection then
 * stores the handle, wakes blocked worker threads, registers mISpeedUpCallBack and starts initial
 * app-file and garbage scans when the cached results are empty. onHandleIntent runs on the
 * IntentService worker thread and waits on the class monitor until the handle exists. The
 * currentState flags record which bind and scan steps have started or ended; apart from logging,
 * nothing shown reads them.
 */
package com.talletia.heartyservice.speedup;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.talletia.heartyservice.common.datatype.AppCacheInfo;
import com.talletia.heartyservice.common.datatype.AppFileInfo;
import com.talletia.heartyservice.common.datatype.BackgroundAutoRunAppInfo;
import com.talletia.heartyservice.common.datatype.RunningProcessInfo;
import com.talletia.heartyservice.common.datatype.SysGarbageFileInfo;

import java.util.Date;
import java.util.List;

public class BackgroundJunkService extends IntentService {
	private static final String TAG = "BackgroundCleanService";
	public static final String IN_MSG = "in";
	private static final long interval = 5 * 60;

	private static final int SCAN_OK = 0;
	/**
	 * Indices into currentState; STEP_MAX sizes that array, so every STEP_* value must stay below
	 * 10.
	 */
	private static final int STEP_INIT = 0;
	private static final int STEP_BIND_SERVICE_BEGIN = 1;
	private static final int STEP_BIND_SERVICE_EBD = 2; // bind service end
	private static final int STEP_INIT_SCAN_APPFILE_BEGIN = 3;
	private static final int STEP_INIT_SCAN_APPFILE_END = 4;
	private static final int STEP_INIT_SCAN_DELETE_APPFILE_END = 5;
	private static final int STEP_INIT_SCAN_SDCARD_BEGIN = 6;
	private static final int STEP_INIT_SCAN_SDCARD_END = 7;

	private static final int STEP_MAX = 10;

	public static final int JUNK_SCAN_INIT = 0;
	public static final int JUNK_SCAN_APPFILE = 1;
	public static final int JUNK_SCAN_DELETED_APPFILE = 2;
	public static final int JUNK_SCAN_APPCACHE = 3;
	public static final int JUNK_SCAN_BACKGROUND_APP = 4;
	public static final int JUNK_SCAN_PROCESS = 5;
	public static final int JUNK_SCAN_SDCARD = 6;
	public static final int JUNK_SCAN_MAX = 7;

	/**
	 * Static; reset when an instance unbinds, and onCreate binds only while it is null.
	 */
	private static ISpeedUpService mISpeedUpService = null;
	/**
	 * One connection object per instance, created in both constructors so that onCreate binds and
	 * stopService unbinds the same object.
	 */
	private SpeedUpServiceConnection mSpeedUpServiceConnection;

	// one flag per STEP_* index
	private boolean currentState[] = new boolean[STEP_MAX];

	public BackgroundJunkService() {
		super(TAG);
		mSpeedUpServiceConnection = new SpeedUpServiceConnection();
	}

	public BackgroundJunkService(String name) {
		super(name);
		mSpeedUpServiceConnection = new SpeedUpServiceConnection();
	}

	/**
	 * The no-argument Handler attaches to the looper of the thread that constructs the service; it
	 * only logs SCAN_OK messages.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCAN_OK:
				Log.d(TAG, "handleMessage SCAN_OK");
				break;
			}
		}

	};
	/**
	 * Listener that receives every update relayed by mISpeedUpCallBack; it stays null until
	 * setOnSpeedupCallback is called.
	 */
	private OnSpeedupCallback mOnSpeedupCallback;
	public interface OnSpeedupCallback {
		void UpdateRunningProcessList(List<RunningProcessInfo> runningProcessList, long freememory,
				int totalcount);
		void UpdateAppFileList(List<AppFileInfo> appFileList, int type);
		void UpdateAppCacheList(List<AppCacheInfo> appCacheList);
		void UpdateBackgroundAutoRunAppList(
				List<BackgroundAutoRunAppInfo> backgroundAutoRunAppList);
		void UpdateSysGarbageFile(List<SysGarbageFileInfo> mSysGarbageList);
	}
	/**
	 * Runs on the main thread after bindService; it publishes the binder handle that
	 * onHandleIntent waits for, then starts the first scans.
	 */
	private class SpeedUpServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Uses the same class-object monitor that onHandleIntent waits on, so notifyAll wakes
			// every worker blocked until the handle is set.
			synchronized (BackgroundJunkService.class) {
				mISpeedUpService = ISpeedUpService.Stub.asInterface(service);
				BackgroundJunkService.class.notifyAll();
			}
			currentState[STEP_BIND_SERVICE_EBD] = true;
			Log.i(TAG, "onServiceConnected currentState = "
					+ currentState[STEP_BIND_SERVICE_EBD]);

			try {
				//service callback
				mISpeedUpService.registerCallBack(mISpeedUpCallBack);
				currentState[STEP_INIT_SCAN_APPFILE_BEGIN]=true;
				// App files are scanned again only when no cached list exists; a non-empty cached
				// list skips the remote call.
				if(SpeedupSettingUtils.getStandardAppFileInfoList().size()==0){
					mISpeedUpService.listAppFile(null);
				}
				currentState[STEP_INIT_SCAN_SDCARD_BEGIN]=true;
				// Sum of the cached garbage sizes: if every size is 0, a system garbage scan is
				// requested; any non-zero size skips it.
				long sym = SpeedupSettingUtils.getBigFileSize()+
						SpeedupSettingUtils.getTmpFileSize()+
						SpeedupSettingUtils.getAppLogFileSize()+
						SpeedupSettingUtils.getUselessFileSize()+
						SpeedupSettingUtils.getBigFileSize();
				if(sym==0){
					mISpeedUpService.listSysGarbage();
				}
				
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Unregistering on a connection that has already dropped may throw RemoteException,
			// which is only logged; clearing the handle lets a later onCreate bind again.
			Log.d(TAG, "onServiceDisconnected ");
			if (mISpeedUpService != null) {
				try {
					mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			mISpeedUpService = null;
		}
	}

	// /////////////////////// LIFE-CYCLE FUNCTIONS ////////////////////////////

	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate threadname = " + Thread.currentThread().getName());
		super.onCreate();
		
		// start service and bind the service
		if (mISpeedUpService == null) {
				
			currentState[STEP_BIND_SERVICE_BEGIN] = true;
			
			Log.i(TAG, "onCreate currentState = "
					+ currentState[STEP_BIND_SERVICE_BEGIN]);
			
			// setPackage makes the intent explicit, which bindService requires on newer Android
			// releases.
			Intent intentSpeedUpService = new Intent(
					"com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE");
			intentSpeedUpService.setPackage("com.talletia.heartyservice");
			// BIND_AUTO_CREATE starts the remote service if needed; onServiceConnected fires
			// later, so the handle is still null when onCreate returns.
			bindService(intentSpeedUpService, mSpeedUpServiceConnection,
					Context.BIND_AUTO_CREATE);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(TAG, "onStart threadname = " + Thread.currentThread().getName());
		super.onStart(intent, startId);
	}

	@Override
	public void setIntentRedelivery(boolean enabled) {
		Log.i(TAG, "setIntentRedelivery threadname = "
				+ Thread.currentThread().getName());
		super.setIntentRedelivery(enabled);
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy threadname = " + Thread.currentThread().getName());
		// super.onDestroy stops the worker looper first; stopService then drops the callback,
		// unbinds and clears the shared handle.
		super.onDestroy();
		stopService();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onBind threadname = " + Thread.currentThread().getName());
		return super.onBind(intent);
	}

	@Override
	protected void onHandleIntent(Intent in) {
		long id = Thread.currentThread().getId();

		Log.i(TAG, " ----> onHandleIntent() in thread id: " + id);

		int step = STEP_INIT;
		// The timestamp is put in by onStartCommand before the intent is queued; it defaults to 0
		// if absent.
		long time = in.getLongExtra("time", 0);
		
		// The intent must carry extras, because getExtras() returns null when it has none.
		String method = in.getExtras().getString("method");
		
		in.getStringExtra(IN_MSG);

		Date tmpDate = new Date(time);
		Log.i(TAG, " ----> onHandleIntent(): " + tmpDate.toString()+", method="+method);
		
		int oper1 = in.getIntExtra("param", 0);
		Log.i(TAG, "onHandleIntent oper1 step = " + oper1);

		// A missing or zero int "param" only marks STEP_INIT; the method is dispatched for other
		// values and for a list "param".
		step = oper1;

		// Example: a "closeRunningProcess" intent whose "param" is a parcelable list makes
		// getIntExtra fall back to 0, but the instanceof check still sends it on to dispatch.
		if (step == STEP_INIT && !(in.getExtras().get("param") instanceof List)) {
			currentState[STEP_INIT] = true;

		} else{
			synchronized (BackgroundJunkService.class) {
				// The loop re-checks the handle after each wake-up; an interrupt restores the
				// interrupt flag and drops the intent without calling the service.
				while (mISpeedUpService == null) {
					try {
						BackgroundJunkService.class.wait();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						return;
					}
				}
			}
			try {
				// An unknown or missing method name matches no branch and makes no call.
				if ("listRunningProcess".equals(method)) {
					mISpeedUpService.listRunningProcess();
				} else if ("listAppCache".equals(method)) {
					mISpeedUpService.listAppCache();
				} else if ("listBackgroundAutoRunApp".equals(method)) {
					mISpeedUpService.listBackgroundAutoRunApp();
				} else if ("closeRunningProcess".equals(method)) {
					List<RunningProcessInfo> closeRunningprocessList = in
							.getParcelableArrayListExtra("param");
					// Empty lists skip the remote call.
					if(closeRunningprocessList.size()>0){mISpeedUpService
							.closeRunningProcess(closeRunningprocessList);}
				} else if ("clearAppCache".equals(method)) {
					List<AppCacheInfo> clearAppCacheList = in
							.getParcelableArrayListExtra("param");
					if (clearAppCacheList.size() > 0)
						mISpeedUpService.clearAppCache(clearAppCacheList);
				} else if ("clearAppFile".equals(method)) {
					List<AppFileInfo> clearAppFileList = in
							.getParcelableArrayListExtra("param");
					if (clearAppFileList.size() > 0)
						mISpeedUpService.clearAppFile(clearAppFileList);
				} else if ("listSysGarbage".equals(method)) {
					mISpeedUpService.listSysGarbage();
				} else if("listAppFile".equals(method)){
					mISpeedUpService.listAppFile(null);
				} else if("clearAppFile".equals(method)){
					mISpeedUpService.clearAppFile(null);
				} else if("listBackgroundAutoRunApp".equals(method)){
					mISpeedUpService.listBackgroundAutoRunApp();
				} else if("enableBackgroundAutoRunApp".equals(method)){
					boolean enable = in.getBooleanExtra("enable", false);
					List<BackgroundAutoRunAppInfo> backgroundAutorunList=in
					.getParcelableArrayListExtra("param");
					// With "enable" absent or false, nothing is sent, even when a list is given.
					if(enable)
						mISpeedUpService.enableBackgroundAutoRunApp(backgroundAutorunList);
				} else if("disableBackgroundAutoRunApp".equals(method)){
					List<BackgroundAutoRunAppInfo> backgroundAutorunList=in
					.getParcelableArrayListExtra("param");
					mISpeedUpService.disableBackgroundAutoRunApp(backgroundAutorunList);
				}
					

			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before IntentService queues the intent, so the "time" extra
		// records when the request arrived.
		Log.d(TAG, "onStartCommand intent " + intent.getAction());
		intent.putExtra("time", System.currentTimeMillis());
		return super.onStartCommand(intent, flags, startId);
	}


	/**
	 * Unregisters the callback, unbinds, and clears the static handle so the next instance
	 * rebinds, then stops the service.
	 */
	public void stopService() {
		Log.d(TAG, "stopService");
		if (mISpeedUpService != null) {
			try {
				mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			try {
				// An instance that skipped binding because the handle was already set has nothing
				// to unbind; unbindService then throws IllegalArgumentException, which is
				// swallowed here.
				unbindService(mSpeedUpServiceConnection);
			} catch (Exception e) {
				// ignore exception
			}
			mISpeedUpService = null;
		}
		stopSelf();
	}

	/**
	 * Replaces any earlier listener; only one listener receives updates at a time.
	 */
	public void setOnSpeedupCallback(OnSpeedupCallback mOnSpeedupCallback){
		 this.mOnSpeedupCallback = mOnSpeedupCallback;
	}
	
	/**
	 * Relays every update to mOnSpeedupCallback, once one is set through setOnSpeedupCallback;
	 * until then updates are not relayed. Some updates also mark scan steps as finished.
	 */
	public ISpeedUpCallBack mISpeedUpCallBack = new SpeedUpCallbackAdapter() {

		@Override
		public void UpdateRunningProcessList(List<RunningProcessInfo> runningProcessList,
				long freememory, int totalcount) throws RemoteException {
			if (mOnSpeedupCallback != null)
				mOnSpeedupCallback.UpdateRunningProcessList(
					runningProcessList, freememory, totalcount);
		}

		@Override
		public void UpdateAppFileList(List<AppFileInfo> appFileList, int type)
				throws RemoteException {
			
			Log.e(TAG, "UpdateAppFileList, type=" 
					+ type + ",uninstall_apk_step=");

			// Type 100 marks the end of the uninstalled-app file scan and 101 the end of the
			// installed-app one; the update is relayed for any type.
			if(type==100){  // uninstalled app files
				currentState[STEP_INIT_SCAN_DELETE_APPFILE_END]=true;
			} else if(type==101){ // installed app files
				currentState[STEP_INIT_SCAN_APPFILE_END]=true;
			}
			if (mOnSpeedupCallback != null)
				mOnSpeedupCallback.UpdateAppFileList(
					appFileList, type);
		}

		@Override
		public void UpdateAppCacheList(List<AppCacheInfo> appCacheList)
				throws RemoteException {
			super.UpdateAppCacheList(appCacheList);
			if (mOnSpeedupCallback != null)
				mOnSpeedupCallback.UpdateAppCacheList(appCacheList);
		}

		@Override
		public void UpdateBackgroundAutoRunAppList(
				List<BackgroundAutoRunAppInfo> backgroundAutoRunAppList)
				throws RemoteException {
			super.UpdateBackgroundAutoRunAppList(backgroundAutoRunAppList);
			if (mOnSpeedupCallback != null)
				mOnSpeedupCallback.UpdateBackgroundAutoRunAppList(
					backgroundAutoRunAppList);
		}

		@Override
		public void UpdateSysGarbageFile(List<SysGarbageFileInfo> mSysGarbageList)
				throws RemoteException {
			super.UpdateSysGarbageFile(mSysGarbageList);
			// A garbage-file result marks the SD card scan step as finished.
			currentState[STEP_INIT_SCAN_SDCARD_END]=true;
			if (mOnSpeedupCallback != null)
				mOnSpeedupCallback.UpdateSysGarbageFile(mSysGarbageList);
		}
		
	};
}
