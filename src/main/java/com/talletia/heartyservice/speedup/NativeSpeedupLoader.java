/*
 * A process-wide singleton binds to a speed-up service through an intent action and keeps its
 * remote interface once connected. It forwards requests to list running processes, app caches and
 * app files, and to clear files. Results come back asynchronously through a remote callback
 * registered on connect, which hands each update to the single NativeSpeedupCallBack last
 * supplied. Until the connection arrives, or after it drops, every request method only logs and
 * returns.
 */
package com.talletia.heartyservice.speedup;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.talletia.heartyservice.common.datatype.AppCacheInfo;
import com.talletia.heartyservice.common.datatype.AppFileInfo;
import com.talletia.heartyservice.common.datatype.BackgroundAutoRunAppInfo;
import com.talletia.heartyservice.common.datatype.RunningProcessInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NativeSpeedupLoader {
	
	private final static String TAG = "NativeSpeedupLoader";
	
	/**
	 * Created eagerly when the class is initialized, so binding starts then;
	 * HeartyServiceApp.getDefault() must already be available.
	 */
	private static NativeSpeedupLoader mInstance = new NativeSpeedupLoader();
	private ExecutorService mSpeedupThreadPool = Executors.newFixedThreadPool(1);
	private ServiceConnection mSpeedUpServiceConnection = null;
	/**
	 * Null until onServiceConnected runs and again after a disconnect; every request method checks
	 * it first.
	 */
	ISpeedUpService mISpeedUpService = null;
	/**
	 * Only one listener is held; each loadNativeSpeedup or setter call replaces it. The remote
	 * callback calls it directly, so it must be set before any update arrives.
	 */
	NativeSpeedupCallBack mNativeSpeedupCallBack; 
	/**
	 * Queue of message ids for mHander; the head is sent as the next message's what.
	 */
	List<Integer> taskIdList = new ArrayList<Integer>();
	final static int HANDLER_BINDSERVICE = 1;
	final static int HANDLER_CLEAR_APP_FILE = 2;
	final static int HANDLER_LIST_APP_FILE = 3;
	// Processes queued task ids one after another
	final Handler mHander = new Handler()
	{

		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
			case HANDLER_BINDSERVICE:
				taskIdList.remove(HANDLER_BINDSERVICE);
				break;
                	default:
			}

			if (taskIdList.size()>0)
			{
				// obtainMessage takes a pooled Message already targeted at this handler.
				Message msg1 = this.obtainMessage();
				msg1.what = taskIdList.get(0);
				this.sendMessage(msg1);
			}
		}
		
	};
	private class SpeedUpServiceConnection implements ServiceConnection
	{

		@Override
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			mISpeedUpService = com.talletia.heartyservice.speedup.ISpeedUpService.Stub.asInterface(service);
			// This message carries what 0, which matches no case, so it only triggers the queue
			// check in handleMessage.
			Message msg = mHander.obtainMessage();
			mHander.sendMessage(msg);
			try {
				// The callback is registered before listAppFile so the file list produced in reply
				// reaches mISpeedUpCallBack.
				mISpeedUpService.registerCallBack(mISpeedUpCallBack);
                mISpeedUpService.listAppFile(null);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			if(mISpeedUpService != null)
			{
				try {
					mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			// Clearing the reference makes later requests log and skip until the service
			// reconnects.
			mISpeedUpService = null;
		}
		
	}
	

	public static NativeSpeedupLoader getInstance()
	{
		return mInstance;
	}

	/**
	 * Stub handed to the remote service; each update is relayed unchanged to
	 * mNativeSpeedupCallBack.
	 */
	private ISpeedUpCallBack mISpeedUpCallBack = new SpeedUpCallbackAdapter()
	{
		
		@Override
		public void UpdateRunningProcessList(
				List<RunningProcessInfo> runningProcessList, long FreeMemory,
				int totalMemory) throws RemoteException 
		{
			Log.e(TAG, "UpdateRunningProcessList");
			mNativeSpeedupCallBack.UpdateRunningProcessList(runningProcessList, FreeMemory, totalMemory);
		}

		@Override
		public void UpdateAppCacheList(List<AppCacheInfo> appCacheList)
				throws RemoteException 
		{
			mNativeSpeedupCallBack.UpdateAppCacheList(appCacheList);
		}

		@Override
		public void UpdateAppFileList(List<AppFileInfo> appFileList, int size)
				throws RemoteException 
		{
			mNativeSpeedupCallBack.UpdateAppFileList(appFileList, size);
		}

		@Override
		public void UpdateBackgroundAutoRunAppList(
				List<BackgroundAutoRunAppInfo> backgroundAutoRunAppList)
				throws RemoteException 
		{
			mNativeSpeedupCallBack.UpdateBackgroundAutoRunAppList(backgroundAutoRunAppList);
		}
	};;
	
	private NativeSpeedupLoader()
	{
		Intent intentSpeedUpService = new Intent("com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE");
		// Setting the package makes the intent explicit, which Android requires for bindService
		// from 5.0 onward.
		intentSpeedUpService.setPackage("com.talletia.heartyservice");
	    // The application context keeps the binding independent of any activity's lifetime.
	    Context mContext = HeartyServiceApp.getDefault().getApplicationContext();
		Log.d(TAG,"mContext="+mContext);
		mSpeedUpServiceConnection = new SpeedUpServiceConnection();
		// BIND_AUTO_CREATE starts the service if needed; the connection arrives later, so
		// mISpeedUpService is still null when the constructor returns.
		mContext.bindService(intentSpeedUpService, mSpeedUpServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	public void loadNativeSpeedup(String libPath, NativeSpeedupCallBack mCallBack)
	{
		// Delegates with a null size.
		loadNativeSpeedup(libPath, null, mCallBack);
	}

	public void setmNativeSpeedupCallBack(
            NativeSpeedupCallBack nativeSpeedupCallBack) {
        this.mNativeSpeedupCallBack = nativeSpeedupCallBack;
    }

    public void loadNativeSpeedup(String libPath, Point size, NativeSpeedupCallBack mCallBack)
	{
			// Only the callback is kept.
			mNativeSpeedupCallBack = mCallBack;
	}
	
	private void stopService()
	{
    	// The callback is unregistered while the binder is still bound, then the connection is
    	// unbound; the finally block nulls it so a second call does nothing.
    	if(mSpeedUpServiceConnection != null)
    	{
        	try {
        		// Detach our existing connection.
        		if(mISpeedUpService != null)
        		{
        			try {
        				mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
        			} catch (RemoteException e) {
        				e.printStackTrace();
        			}
        		}
        		HeartyServiceApp.getDefault().unbindService(mSpeedUpServiceConnection);
        	} catch (Exception e) {
        	} finally {
        		// Clean up connection object. The service itself
        		// will keep running until all connections are closed.
        		mSpeedUpServiceConnection = null;
        	}
    	}
		
	}
	
	/**
	 * Empty implementations let callers override only the updates they need. Being an inner class,
	 * it needs an enclosing instance, e.g. getInstance().new NativeSpeedupCallBackAdapter().
	 */
	public class NativeSpeedupCallBackAdapter implements NativeSpeedupCallBack
	{

		@Override
		public void UpdateRunningProcessList(
				List<RunningProcessInfo> runningProcessList, long FreeMemory,
				int totalMemory)
		{
			
		}

		@Override
		public void UpdateAppCacheList(List<AppCacheInfo> appCacheList) 
		{
			
		}

		@Override
		public void UpdateAppFileList(List<AppFileInfo> appFileList, int size) 
		{
			
		}

		@Override
		public void UpdateBackgroundAutoRunAppList(
				List<BackgroundAutoRunAppInfo> backgroundAutoRunAppList)
		{
			
		}
	}
	
	public interface NativeSpeedupCallBack
	{
		public void UpdateRunningProcessList(List<RunningProcessInfo> runningProcessList, long FreeMemory,int totalMemory);
		public void UpdateAppCacheList(List<AppCacheInfo> appCacheList);
		public void UpdateAppFileList(List<AppFileInfo> appFileList, int size);
		public void UpdateBackgroundAutoRunAppList(List<BackgroundAutoRunAppInfo> backgroundAutoRunAppList);		
	}
	
	public void listAppFile()
	{
		if(mISpeedUpService != null)
		{
			try {
				// Returns at once; the list arrives later through UpdateAppFileList.
				mISpeedUpService.listAppFile(null);
			} catch (RemoteException e) {
			}
		}
		else
		{
			Log.d(TAG,"listAppFile,mISpeedUpService == null");
		}
	}
	
	public void listRunningProcess()
	{
		if(mISpeedUpService != null)
		{
			try {
				// The result arrives later through UpdateRunningProcessList, with free and total
				// memory.
				mISpeedUpService.listRunningProcess();
			} catch (RemoteException e) {
				Log.e(TAG, "listRunningProcess failed", e);
			}
		}
		else
		{
			Log.d(TAG,"listRunningProcess,mISpeedUpService == null");
		}
	}
	
	public void listAppCache()
	{
		if(mISpeedUpService != null)
		{
			try {
				// The result arrives later through UpdateAppCacheList.
				mISpeedUpService.listAppCache();
			} catch (RemoteException e) {
				Log.e(TAG, "listAppCache failed", e);
			}
		}
		else
		{
			Log.d(TAG,"listAppCache,mISpeedUpService == null");
		}
	}
	
	public void clearAppFile(List<AppFileInfo> clearList)
	{
		if(mISpeedUpService != null)
		{
			try {
				// The list is sent across the binder as is.
				mISpeedUpService.clearAppFile(clearList);
			} catch (RemoteException e) {
			}
		}
		else
		{
			Log.d(TAG,"clearAppFile,mISpeedUpService == null");
		}
	}
	
}
