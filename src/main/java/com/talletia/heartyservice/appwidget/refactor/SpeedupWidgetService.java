/*
 * Runs a one-tap memory cleanup for a home-screen widget and later shows how much memory was freed
 * in a toast. A START_SERVICE start binds to the speedup service, or reuses a live binding, then
 * registers mISpeedUpCallBack and asks for the running process list. The callback either cleans up
 * in-process and sums the memory from the returned ContentValues, or asks the remote service to
 * close processes and handles the second callback when that finishes. Both paths store the result
 * in memDecrease and broadcast ACC_END to SpeedupWidgetProvider. A later SHOW_TOAST start makes
 * the handler read memDecrease and show the toast.
 */
package com.talletia.heartyservice.appwidget.refactor;

import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.ArrayMap;
import android.util.Log;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.RunningProcessInfo;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.SysInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.speedup.ISpeedUpCallBack;
import com.talletia.heartyservice.speedup.ISpeedUpService;
import com.talletia.heartyservice.speedup.SpeedUpCallbackAdapter;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;
import com.talletia.heartyservice.speedup.SpeedUpService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SpeedupWidgetService extends Service {

	private static final String TAG = SpeedupWidgetService.class.getSimpleName();

	/**
	 * Both actions are matched case-insensitively in onStartCommand.
	 */
	public static final String START_SERVICE = "START_SERVICE";
	public static final String SHOW_TOAST = "SHOW_TOAST";

	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected. When it is non-null,
	 * bindSpeedUpService reuses the connection instead of binding again.
	 */
	private ISpeedUpService mISpeedUpService = null; // 用于进程的清理
	/**
	 * Freed memory from the last cleanup. The callback writes it, and updateClearMem reads it when
	 * SHOW_TOAST arrives.
	 */
	private long memDecrease = 0;
	/**
	 * Captured only once per service instance, in onCreate, so later cleanups in the same instance
	 * compare against the same baseline.
	 */
	private long memOld = 0;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can start this service but cannot bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "SpeedupWidgetService onCreate");
		super.onCreate();
		memOld = SysInfo.getAvailMemory();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand");
		// A null intent is ignored, so a restart that carries no intent does nothing.
		if (intent != null) {
			String action = intent.getAction();
			Log.d(TAG, "action-->" + action);

			/**
			 * 开始清理过程
			 */
			if (START_SERVICE.equalsIgnoreCase(action)) {
				bindSpeedUpService();
			}
			/**
			 * 动画结束，弹出toast.
			 */
			else if (SHOW_TOAST.equalsIgnoreCase(action)) {
				// The empty message only triggers handleMessage on the handler's thread, which
				// then shows the toast.
				handler.obtainMessage().sendToTarget();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "SpeedupWidgetService onDestroy");
		try {
			// Unbinds only while connected. Any exception is logged so that super.onDestroy still
			// runs.
			if (mISpeedUpService != null) {
				unbindService(mSpeedUpServiceConnection);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * 绑定进程清理服务
	 */
	private void bindSpeedUpService() {
		Log.d(TAG, "mISpeedUpService-->" + mISpeedUpService);
		if (mISpeedUpService == null) {
			Intent intent = new Intent("com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE");
			// Limiting the intent to this app's package lets bindService resolve the action only
			// to a component in this app.
			intent.setPackage(this.getPackageName());
			bindService(intent, mSpeedUpServiceConnection, Context.BIND_AUTO_CREATE);
		} else {
			try {
				mISpeedUpService.registerCallBack(mISpeedUpCallBack);
				mISpeedUpService.listRunningProcess();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * SpeedUpService连接
	 */
	private ServiceConnection mSpeedUpServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder iservice) {
			Log.d(TAG, "onServiceConnected");
			// asInterface wraps the binder so the remote service can be called through the
			// ISpeedUpService methods.
			mISpeedUpService = ISpeedUpService.Stub.asInterface(iservice);
			try {
				mISpeedUpService.registerCallBack(mISpeedUpCallBack);
				mISpeedUpService.listRunningProcess();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName classname) {
			Log.d(TAG, "onServiceDisconnected");
			mISpeedUpService = null;
		}
	};

	/**
	 * 一键加速清理回调
	 */
	public ISpeedUpCallBack mISpeedUpCallBack = new SpeedUpCallbackAdapter() {

		@Override
		public void UpdateRunningProcessList(List<RunningProcessInfo> listProcesses, long freeMem, int what)
				throws RemoteException {
			Log.i(TAG, "clear end.will 11111,what=" + what);

			if(what == 0) { // 清理还未开始
				// The clear type is set before either cleanup path runs.
				mISpeedUpService.setClearType(1);
				
				if (SpeedUpService.hasMindsyncFeature()) {
					memDecrease = 0;
					// The in-process path finishes inside this call, so ACC_END is sent at once
					// and no second callback is handled for it.
					ContentValues cv = SpeedUpService.startBgAppCleanup(SpeedupWidgetService.this, true, null);

					if (cv != null) {
						// If cv is null, memDecrease stays at the 0 set just above.
						memDecrease = getAllRunningPkgsMemories(cv);
					}
					
					Log.e(TAG, "memDec-->" + memDecrease);
					sendBroadcast(new Intent(SpeedupWidgetProvider.ACC_END).setClass(SpeedupWidgetService.this, SpeedupWidgetProvider.class));
				} else {
					/**
					 * 由加速服务关闭运行中的进程
					 */
					mISpeedUpService.closeRunningProcess(null);
				}
			} else if (what == 1) { //清理结束
				// For example, memOld 500,000,000 and freeMem 520,000,000 give 20,000,000. The
				// result is negative if available memory dropped.
				memDecrease = freeMem - memOld;
				// 可用内存差值可能小于实际清理量，因此同时按进程内存总和统计，取较大者
				long memCleanupTask = 0;
				
				ArrayList<String> list = new ArrayList<String>();
				if (listProcesses != null) {
					for (RunningProcessInfo process : listProcesses) {
						// Multiplying by 1024L keeps the arithmetic in long. For example, a memory
						// value of 2048 adds 2,097,152.
						memCleanupTask += process.memory * 1024L;
						list.add(process.packageName);
					}
					/**
					 * 移除已清理进程的任务
					 */
					SpeedupSettingUtils.removeTask(list);
				}

				// The larger of the two values is kept. If both are zero or negative,
				// updateClearMem shows the generic result message.
				memDecrease = memCleanupTask > memDecrease ? memCleanupTask : memDecrease;
				Log.i(TAG, "clear end.will update ui freeMemory=" + freeMem + ",memDecrease=" + memDecrease);
				sendBroadcast(new Intent(SpeedupWidgetProvider.ACC_END).setClass(SpeedupWidgetService.this, SpeedupWidgetProvider.class));
			} else {
				// Any what value other than 0 or 1 only logs, so memDecrease and the widget are
				// left unchanged.
				Log.e(TAG, "SpeedupWidgetService clean process error!");
			}
		}

	};

	/**
	 * 获取需要清理的进程的总共内存占用大小
	 * 
	 * @param cv
	 * @return
	 */
	private long getAllRunningPkgsMemories(ContentValues cv) {
		// A null or empty cv gives 0.
		long result = 0;
		if (cv != null) {
			int memSize = 0;
			ArrayMap<String, Object> sets = cv.getValues();
			Set<String> keySets = sets.keySet();
			for (String key : keySets) {
				// Every value must be an Integer. Each is multiplied by 1024 as a long before it
				// is added to the long total.
				memSize = (Integer) sets.get(key);
				result += (memSize * 1024L);
			}
		}
		return result;
	}

	/**
	 * The no-argument Handler uses the looper of the thread that builds the service instance.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			updateClearMem();
			super.handleMessage(msg);
		}

	};

	/**
	 * 清理结束弹出toast
	 */
	private void updateClearMem() {

		// The text is formatted before the check, but it is used only when memDecrease is
		// positive.
		String memFreeStr = StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT,
				SpeedupWidgetService.this, memDecrease);

		if (memDecrease > 0) {
			Toast
					.makeText(HeartyServiceApp.getContext(), getString(R.string.success_release_garbage, memFreeStr),
							Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(HeartyServiceApp.getContext(), getString(R.string.pm_clean_result), Toast.LENGTH_SHORT)
					.show();
		}
	}

}
