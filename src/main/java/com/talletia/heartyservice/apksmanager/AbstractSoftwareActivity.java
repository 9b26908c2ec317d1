/*
 * Base activity that binds to the APK manager service, receives its callbacks and hands each one
 * to an overridable on... hook. It also registers a package broadcast receiver for the filters a
 * subclass supplies and manages a single progress dialog. onCreate sets the layout, registers the
 * receivers and schedules the bind for the first idle moment of the main looper. On connection it
 * registers the callback and then runs ServiceConnectedOperation. onDestroy undoes these steps in
 * reverse: it dismisses the dialog, unregisters the receiver, unregisters the callback and
 * unbinds. Broadcasts reach BroadcastReceiverOperation only while the service is connected, or
 * always when no service is needed.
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
import com.talletia.heartyservice.common.ui.DialogActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is abstract Activity which defined basic operations of application
 * */
public class AbstractSoftwareActivity extends AbstractAllBtnActionbarActivity {

    /**
     * Read in onCreate and by the receiver, so a subclass must set it before super.onCreate runs,
     * for example in a field initializer.
     */
    protected boolean needConnectService = true;
    // service and callback
    protected ServiceConnection mIApksManagerServiceConnection = null;
    /**
     * Null until onServiceConnected, and null again after disconnection or onDestroy.
     */
    protected IApksManagerService mIApksManagerService;
    /**
     * A single dialog is reused across calls, and the field is reset to null on dismissal.
     */
    protected ProgressDialog mProgressDialog = null;

    // broadcast receiver
    protected PackageBroadcastReceiver mPackageBroadcastReceiver = new PackageBroadcastReceiver();

    /**
     * Holds a list of actions and one data scheme, which onCreate turns into one IntentFilter.
     */
    protected class IntentFilterArray {
        private List<String> mActionList = new ArrayList<String>();
        private String mScheme;

        public IntentFilterArray() {
        }

        public IntentFilterArray(String scheme) {
            mScheme = scheme;
        }

        public void addAction(String action) {
            mActionList.add(action);
        }

        public String getAction(int index) {
            return mActionList.get(index);
        }

        public void setScheme(String scheme) {
            this.mScheme = scheme;
        }

        public String getScheme() {
            return mScheme;
        }

        public int getActionNumber() {
            return mActionList.size();
        }

    }

    /**
     * Forwards each remote callback to the matching hook. Calls from another process run on a
     * Binder thread rather than the main thread, so overrides that touch views need to post to the
     * UI thread.
     */
    protected IApksManagerCallBack mIApksManagerCallBack = new IApksManagerCallBack.Stub() {

        @Override
        public void UpdateUninstallableAppList(List<UninstallableAppInfo> uninstallableAppList, boolean bDataImage) throws RemoteException {
            // Both kinds of list arrive through this one method. bDataImage picks the hook: true
            // goes to onUpdateUninstallableAppList and false to onUpdateSystemAppList.
            if (bDataImage) {
                onUpdateUninstallableAppList(uninstallableAppList);
            } else {
                onUpdateSystemAppList(uninstallableAppList);
            }
        }

        @Override
        public void UpdateDefaultSettingAppList(List<DefaultSettingAppInfo> defaultSettingAppList)
                throws RemoteException {
            onUpdateDefaultSettingAppList(defaultSettingAppList);
        }

        @Override
        public void UpdateMoveableAppList(List<MoveableAppInfo> moveableAppList) throws RemoteException {
            onUpdateMoveableAppList(moveableAppList);
        }

        @Override
        public void UpdateSDCardApksList(List<SDCardApksInfo> SDCardApksList) throws RemoteException {
            onUpdateSDCardApksList(SDCardApksList);
        }

        @Override
        public void NotifyBackupApkResult(boolean bSuccess) throws RemoteException {
            onNotifyBackupApkResult(bSuccess);
        }

        @Override
        public void NotifyProgress(String progress, String action) throws RemoteException {
            onNotifyProgress(progress, action);
        }

    };

    /**
     * The hooks below do nothing by default; subclasses override those they need.
     */
    public void onUpdateUninstallableAppList(List<UninstallableAppInfo> uninstallableAppList) throws RemoteException{
        
    }
    public void onUpdateSystemAppList(List<UninstallableAppInfo> uninstallableAppList){
        
    }
    public void onUpdateDefaultSettingAppList(List<DefaultSettingAppInfo> defaultSettingAppList)
    throws RemoteException{
        
    }
    
    public void onUpdateMoveableAppList(List<MoveableAppInfo> moveableAppList) throws RemoteException{
        
    }
    
    public void onUpdateSDCardApksList(List<SDCardApksInfo> SDCardApksList) throws RemoteException{
        
    }
    
    public void onNotifyBackupApkResult(boolean bSuccess) throws RemoteException{
        
    }
    
    public void onNotifyProgress(String progress, String action) throws RemoteException{
        
    }
    /**
     * <br>功能简述:service connected operation
     */
    protected void ServiceConnectedOperation() {

    }

    protected int getActivityView() {
        return 0;
    }

    /**
     * This function should be overrided. This method is used for addActions of
     * mPackageBroadcastReceiver
     * */
    protected List<IntentFilterArray> getIntentFilterArray() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("<==>xyz", this + "; onCreate");
        super.onCreate(savedInstanceState);
        // getActivityView returns 0 by default, so subclasses must override it to return a real
        // layout resource.
        setContentView(getActivityView());

        // register broadcast
        List<IntentFilterArray> filterArrays = getIntentFilterArray();
        // The same receiver is registered once for each IntentFilterArray, each with its own
        // filter built from all its actions and its scheme.
        if (filterArrays != null) {
            for (IntentFilterArray filterArray : filterArrays) {
                IntentFilter intentFilter = new IntentFilter();
                for (int i = 0; i < filterArray.getActionNumber(); i++) {
                    intentFilter.addAction(filterArray.getAction(i));
                }
                intentFilter.addDataScheme(filterArray.getScheme());
                this.registerReceiver(mPackageBroadcastReceiver, intentFilter);
            }
        }
        
        if (needConnectService) {
            // bind ApkManagerService
            mIApksManagerServiceConnection = new SpeedServiceConnection();

            // bind the service once the UI thread is idle
            Idler mIdler = new Idler();
            // The bind waits until the main looper's queue is idle, which means after the messages
            // pending from activity start-up have been handled.
            Looper.myQueue().addIdleHandler(mIdler);
        }
    }

    /**
     * <br>功能简述:create a Updating ListView progressDialog
     * @param context
     * @param message the showed message
     */
    public void createUpdateListProgressDialog(Context context, int titleID, String message, boolean cancelable) {
        // The dialog is built only once. Later calls reuse it without changing its title or
        // message, and just show it if it is hidden. The style is applied after show.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(context);
            Log.e("devuser", "mProgressDialog create......");
            mProgressDialog.setTitle(titleID);
            mProgressDialog.setMessage(message);
            mProgressDialog.setCancelable(cancelable);
            mProgressDialog.setCanceledOnTouchOutside(false);
            // cancelling the dialog finishes the activity
            DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    Log.e("devuser", "mProgressDialog onCancel......");
                    // Cancelling dismisses the dialog and finishes the activity. The context is
                    // cast to Activity, so it must be one when cancelable is true.
                    dismissUpdateListProgressDialog();
                    ((Activity) context).finish();
                }
            };
            if (cancelable) {
                mProgressDialog.setOnCancelListener(onCancel);
            }
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
            DialogActivity.setCustomAlertDialogStyle(mProgressDialog);
        }
    }

    /**
     * <br>功能简述:show a Updating ListView progressDialog
     * @param context (more infor)
     * @param message (more infor)
     */
    public void showUpdateListProgressDialog(Context context, int titleID, String message, boolean cancelable) {
        // Acts only on a dialog already built by createUpdateListProgressDialog. It updates the
        // title and message even when the dialog is already showing.
        if (mProgressDialog != null) {
            mProgressDialog.setTitle(titleID);
            mProgressDialog.setMessage(message);
            if (!mProgressDialog.isShowing()) {
                Log.e("devuser", "mProgressDialog show......");
                mProgressDialog.show();
                DialogActivity.setCustomAlertDialogStyle(mProgressDialog);
            }
        }
    }

    /**
     * <br>功能简述:dismiss a Updating ListView progressDialog
     */
    protected void dismissUpdateListProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Clearing the field lets the next createUpdateListProgressDialog build a fresh
            // dialog.
            mProgressDialog = null;
        }
    }

    /**
     * Binds the service when the UI thread becomes idle
     */
    private final class Idler implements MessageQueue.IdleHandler {

        @Override
        public final boolean queueIdle() {
            Log.i("<==>xyz", "queueIdle");
            if (mIApksManagerServiceConnection != null) {
                // The explicit package makes the intent usable with bindService, which rejects
                // implicit service intents on recent Android versions.
                Intent intentIApksManagerService = new Intent("com.talletia.heartyservice.intent.action.startService.APKMANAGERSERVICE");
                intentIApksManagerService.setPackage("com.talletia.heartyservice");
                bindService(intentIApksManagerService, mIApksManagerServiceConnection, android.content.Context.BIND_AUTO_CREATE);
            }
            // Returning false removes this handler after its first run, so the bind happens once.
            return false;
        }
    }

    protected class SpeedServiceConnection implements ServiceConnection {
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d("<==>xyz", this + "; onServiceConnected ");
            mIApksManagerService = IApksManagerService.Stub.asInterface(service);
            try {
                // The callback is registered before ServiceConnectedOperation so that updates
                // triggered by that operation are delivered. A failure in either call is printed
                // and the service reference is kept.
                mIApksManagerService.registerCallBack(mIApksManagerCallBack);
                ServiceConnectedOperation();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.d("<==>xyz", this + ";onServiceDisconnected unregisterCallBack");
            if (mIApksManagerService != null) {
                try {
                    mIApksManagerService.unregisterCallBack(mIApksManagerCallBack);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // Cleared so that the receiver stops forwarding broadcasts until a new connection
            // arrives.
            mIApksManagerService = null;
        }
    }

    protected void BroadcastReceiverOperation(Context context, Intent rawdata) {

    }

    public class PackageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent rawdata) {
            Log.i("<==>xyz", "PackageBroadcastReceiver onReceive Aciton: " + rawdata.getAction());
            // Broadcasts that arrive before the service connects are dropped, unless the activity
            // does not use the service.
            if ((mIApksManagerService != null) || !needConnectService) {
                BroadcastReceiverOperation(context, rawdata);
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.i("<==>xyz", "onDestroy");
        dismissUpdateListProgressDialog();
        super.onDestroy();
        // Unregisters under the same condition onCreate used to register.
        if (getIntentFilterArray() != null)
            this.unregisterReceiver(mPackageBroadcastReceiver);

        // The callback is unregistered before unbinding. An exception from unbindService, such as
        // when the idle bind never ran, is swallowed. The finally block clears both fields
        // whatever happens.
        if (mIApksManagerServiceConnection != null) {
            try {
                if (mIApksManagerService != null) {
                    try {
                        Log.d("<==>xyz", "onDestroy unregisterCallBack");
                        mIApksManagerService.unregisterCallBack(mIApksManagerCallBack);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                unbindService(mIApksManagerServiceConnection);
            } catch (Exception ex) {

            } finally {
                mIApksManagerServiceConnection = null;
                mIApksManagerService = null;
            }
        }
    }
}
