/*
 * Binds to an APK-manager service and registers a callback through which the service pushes app
 * lists, backup results and progress, forwarding each push to an overridable hook. onCreate
 * registers the shared receiver once per filter set from getIntentFilterArray and defers binding
 * until the main looper first goes idle. Once connected, the callback is registered and then
 * ServiceConnectedOperation runs. Broadcasts reach BroadcastReceiverOperation only while the
 * service is bound, or when no service is wanted. onDestroy undoes this: dialog, receiver,
 * callback, then the binding.
 */
package com.talletia.heartyservice.apksmanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.RemoteException;
import android.util.Log;

import com.talletia.heartyservice.common.datatype.DefaultSettingAppInfo;
import com.talletia.heartyservice.common.datatype.MoveableAppInfo;
import com.talletia.heartyservice.common.datatype.SDCardApksInfo;
import com.talletia.heartyservice.common.datatype.UninstallableAppInfo;
import com.talletia.mifavor.widget.FragmentZTE;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractApkFragment extends FragmentZTE{
	
	/**
	 * Read in onCreate to decide whether to bind, so it must be set before onCreate runs; it is
	 * also checked on every broadcast.
	 */
	protected boolean needConnectService=true;
	protected Activity mActivity;
	
	protected IApksManagerService mIApksManagerService;
	protected ServiceConnection mIApksManagerServiceConnection = null;
	protected ProgressDialog mProgressDialog=null;
	
	/**
	 * One receiver instance is registered for every filter set, so the single unregisterReceiver
	 * call in onDestroy removes all of those registrations.
	 */
	protected PackageBroadcastReceiver mPackageBroadcastReceiver=new PackageBroadcastReceiver();
	
	/**
	 * The service calls this stub through Binder and may do so off the main thread, so hooks that
	 * touch views should post to the UI thread.
	 */
	protected IApksManagerCallBack mIApksManagerCallBack = new IApksManagerCallBack.Stub() {
	    
		@Override
		public void UpdateUninstallableAppList(List<UninstallableAppInfo> uninstallableAppList, boolean inDataImage)
				throws RemoteException {
			// inDataImage picks the hook: true means onUpdateUninstallableAppList, false means
			// onUpdateSystemAppList, with the same list type either way.
			if(inDataImage){
				onUpdateUninstallableAppList(uninstallableAppList);
			} else {
				onUpdateSystemAppList(uninstallableAppList);
			}
		}
		  
		@Override
		public void UpdateDefaultSettingAppList(
				List<DefaultSettingAppInfo> defaultSettingAppList)
				throws RemoteException {
			onUpdateDefaultSettingAppList(defaultSettingAppList);
		}

		@Override
		public void UpdateMoveableAppList(List<MoveableAppInfo> moveableAppList)
				throws RemoteException {
			onUpdateMoveableAppList(moveableAppList);
		}

		@Override
		public void UpdateSDCardApksList(List<SDCardApksInfo> SDCardApksList)
				throws RemoteException {
			onUpdateSDCardApksList(SDCardApksList);
		}

		@Override
		public void NotifyBackupApkResult(boolean result)
				throws RemoteException {
			onNotifyBackupApkResult(result);
		}

		@Override
		public void NotifyProgress(String progressDesc, String taskName)
				throws RemoteException {
			
			onNotifyProgress(progressDesc,taskName);
		}
	};
	
	/**
	 * Each hook below does nothing by default; subclasses override only the pushes they care
	 * about.
	 */
	public void onUpdateUninstallableAppList(List<UninstallableAppInfo> uninstallableAppList) throws RemoteException{}
	
	public void onUpdateSystemAppList(List<UninstallableAppInfo> uninstallableAppList){}
	
	public void onUpdateDefaultSettingAppList(List<DefaultSettingAppInfo> defaultSettingAppList) throws RemoteException{}
	
	public void onUpdateMoveableAppList(List<MoveableAppInfo> moveableAppList) throws RemoteException{}
	
	public void onUpdateSDCardApksList(List<SDCardApksInfo> SDCardApksList) throws RemoteException{}
	
	public void onNotifyBackupApkResult(boolean result) throws RemoteException{}
	
	public void onNotifyProgress(String progress,String taskName) throws RemoteException{}
	
	protected class SpeedServiceConnection implements ServiceConnection {

		/**
		 * Runs once the bind from Idler succeeds.
		 */
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			Log.d("<==>tsj", this + "; onServiceConnected ");
			
			mIApksManagerService = IApksManagerService.Stub.asInterface(service);

			try {
				// The callback is registered before ServiceConnectedOperation so that any push the
				// subclass triggers there has a listener; if registration throws, that operation
				// is skipped.
				mIApksManagerService.registerCallBack(mIApksManagerCallBack);
				ServiceConnectedOperation();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public void onServiceDisconnected(ComponentName arg0) {

			Log.d("<==>tsj", this + ";onServiceDisconnected unregisterCallBack");
			if (mIApksManagerService != null) {
				try {
					mIApksManagerService.unregisterCallBack(mIApksManagerCallBack);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			// Clearing the reference also stops PackageBroadcastReceiver from forwarding
			// broadcasts while no service is bound.
			mIApksManagerService = null;
		}
	}
	
	protected void ServiceConnectedOperation(){};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    Log.i("<==>tsj", this + "; onCreate");
	    super.onCreate(savedInstanceState);
	    mActivity = getActivity();

	    // A null result means no receiver is registered and none is unregistered in onDestroy.
	    List<IntentFilterArray> mIntentFilterArrays=getIntentFilterArray();

	    if(mIntentFilterArrays!=null){
	    	for(IntentFilterArray filterArray: mIntentFilterArrays){
	    		IntentFilter intentFilter=new IntentFilter();
	    		
	    		for(int i=0;i<filterArray.getActionNumber();i++){
	    			intentFilter.addAction(filterArray.getAction(i));
	    		}
	    		// Each filter gets exactly one data scheme, so it only matches intents whose data
	    		// URI uses that scheme.
	    		intentFilter.addDataScheme(filterArray.getScheme());
	    		mActivity.registerReceiver(mPackageBroadcastReceiver,
	    				intentFilter);
	    	}
	    }

	    if(needConnectService){
	    	mIApksManagerServiceConnection = new SpeedServiceConnection();
	    	// The bind is deferred to the first moment the main message queue is idle, after the
	    	// current startup work has drained.
	    	Looper.myQueue().addIdleHandler(new Idler());
	    }
	}
	
	protected List<IntentFilterArray> getIntentFilterArray(){
		return null;
	}

	  
	    /**
	     * The dialog is built only when none exists; later calls just show it again and keep the
	     * old title and message. The context must be an Activity, because cancelling casts it and
	     * finishes it.
	     */
	    public void createUpdateListProgressDialog(final Context context, final int titleResID,
	    							String message, boolean bCancelable ){
	    	
	    	if(mProgressDialog == null){
    	        mProgressDialog = new ProgressDialog(context);
    	        Log.e("apkprogress", "mProgressDialog create......");
    	        mProgressDialog.setTitle(titleResID);
    	        mProgressDialog.setMessage(message);
    	        mProgressDialog.setCancelable(bCancelable); 
    	        mProgressDialog.setCanceledOnTouchOutside(false); 
    	        
    	        DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
    	            
    	            @Override
    	            public void onCancel(DialogInterface dialog) {
    	                Log.e("apkprogress", "mProgressDialog onCancel......");
    	                dismissUpdateListProgressDialog();
    	                ((Activity)context).finish();
    	            }
    	        };
    	        if(bCancelable)
    	            mProgressDialog.setOnCancelListener(onCancel);
	    	}
	        
	        if(!mProgressDialog.isShowing()){
	            mProgressDialog.show();
	            setCustomAlertDialogStyle(mProgressDialog);
	        }
	    }
	    
	   /**
	    * Does nothing when no dialog was created or after it was dismissed; it only retitles and
	    * reshows an existing one.
	    */
	   public void showUpdateListProgressDialog(Context context, int titleResID, String message, boolean bCancelable ) {

	        if(mProgressDialog != null){
	        	mProgressDialog.setTitle(titleResID);
	        	mProgressDialog.setMessage(message);
	        	
		        if(!mProgressDialog.isShowing()){
		        	Log.e("apkprogress", "mProgressDialog show......");
		            mProgressDialog.show();
		            setCustomAlertDialogStyle(mProgressDialog);
		        }
	        }
	    }
	    
	    protected void dismissUpdateListProgressDialog() {

	        if(mProgressDialog != null){
	                mProgressDialog.dismiss();
	                // Nulling the field lets the next createUpdateListProgressDialog build a fresh
	                // dialog rather than reuse a dismissed one.
	                mProgressDialog = null;
	        }
	    }
	
	
	
	public void onDestroy() {
		Log.i("<==>tsj", "onDestroy");
		super.onDestroy();
		dismissUpdateListProgressDialog();
		
		// getIntentFilterArray is called again here, so it must give the same null or non-null
		// answer it gave in onCreate.
		if(getIntentFilterArray()!=null){
			mActivity.unregisterReceiver(mPackageBroadcastReceiver);
		}
		if (mIApksManagerServiceConnection != null) {
			try {
				// The service is null if it never connected or has already disconnected, and then
				// there is no callback to remove.
				if (mIApksManagerService != null) {
					try {
						Log.d("<==>tsj", "onDestroy unregisterCallBack");
						mIApksManagerService.unregisterCallBack(mIApksManagerCallBack);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				
				// Any failure while unbinding is swallowed, and the finally block clears both
				// references so later code sees no connection.
				mActivity.unbindService(mIApksManagerServiceConnection);
			} catch (Exception e) {
			} finally {
				mIApksManagerServiceConnection = null;
				mIApksManagerService = null;
			}
		}
		
	}
	
	
	
	private final class Idler implements MessageQueue.IdleHandler {
		
		/**
		 * If onDestroy ran before the queue went idle, the connection is already null and no bind
		 * happens.
		 */
		public final boolean queueIdle() {
			Log.i("<==>tsj", "queueIdle");
			if (null != mIApksManagerServiceConnection) {
				Intent intentIApksManagerService = new Intent("com.talletia.heartyservice.intent.action.startService.APKMANAGERSERVICE");
				intentIApksManagerService.setPackage("com.talletia.heartyservice");
				mActivity.bindService(intentIApksManagerService, mIApksManagerServiceConnection,
						mActivity.BIND_AUTO_CREATE);
			}
			// Returning false removes this idler after its first run, so the bind is attempted
			// once per onCreate.
			return false;
		}
	}
	
	/**
	 * Holds one scheme plus an ordered list of actions; onCreate turns each instance into one
	 * IntentFilter with all of its actions.
	 */
	public class IntentFilterArray{
		private List<String> mActionList=new ArrayList<String>();
		private String mScheme;
		
		public IntentFilterArray(String scheme){
			mScheme=scheme;
		}
		
		public void addAction(String action){
			mActionList.add(action);
		}
		
		public String getAction(int position){
			return mActionList.get(position);
		}
		
		public void setScheme(String scheme){
			mScheme=scheme;
		}
		
		public String getScheme(){
			return mScheme;
		}
		
		public int getActionNumber(){
			return mActionList.size();
		}
	}
	
	
	public class PackageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("<==>tsj", "PackageBroadcastReceiver onReceive Aciton: "
					+ intent.getAction());

			// Broadcasts are forwarded only when a service is bound, or when this fragment never
			// binds one; otherwise they are dropped.
			if(mIApksManagerService!=null || !needConnectService){
				BroadcastReceiverOperation(context, intent);
			}
		}
	}
	/**
	 * Called on the receiver's thread for each forwarded broadcast; it does nothing by default.
	 */
	protected void BroadcastReceiverOperation(Context context, Intent intent) {};
	
}
