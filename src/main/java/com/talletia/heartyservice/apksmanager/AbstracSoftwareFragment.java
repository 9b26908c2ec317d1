/*
 * A base fragment that connects to an APK-manager service over Binder, registers a callback with
 * it, and passes the service's list updates and progress notices to hooks that subclasses can
 * override. In onCreate it registers one broadcast receiver for each filter that a subclass
 * describes. When needConnectService is true, it waits until the message queue is idle before
 * binding. After the connection is made, the callback is registered and ServiceConnectedOperation
 * runs. Broadcasts reach BroadcastReceiverOperation only while the service is bound, or when the
 * subclass has opted out of the service. One shared progress dialog is created, shown again and
 * dismissed through helper methods, and onDestroy releases the dialog, the receiver, the callback
 * and the binding.
 */
package com.talletia.heartyservice.apksmanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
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
import com.talletia.mifavor.widget.FragmentZTE;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstracSoftwareFragment extends FragmentZTE {
    /**
     * Runs once, on the first idle moment of the queue it was added to, so binding waits until the
     * messages already queued have been handled. The connection is created in onCreate before this
     * handler is added, so the null check only fails if onDestroy has already cleared it. The
     * intent is made explicit with setPackage.
     */
    private final class Idler implements MessageQueue.IdleHandler {
        @Override
        public final boolean queueIdle() {
            Log.i("<==>tsj", "queueIdle");
            if (null != mIApksManagerServiceConnection) {
                Intent intentIApksManagerService = new Intent(
                        "com.talletia.heartyservice.intent.action.startService.APKMANAGERSERVICE");
                intentIApksManagerService.setPackage("com.talletia.heartyservice");
                mActivity.bindService(intentIApksManagerService,
                        mIApksManagerServiceConnection,
                        Context.BIND_AUTO_CREATE);
            }
            // Returning false removes the handler, so each onCreate binds at most once.
            return false;
        }
    }

    /**
     * Describes one IntentFilter: a list of actions that all share a single data scheme. Duplicate
     * actions are kept as added.
     */
    protected class IntentFilterArray {
        private List<String> mActionList;
        private String mScheme;

        public IntentFilterArray(String scheme) {
            mActionList = new ArrayList<String>();
            mScheme = scheme;
        }

        public void addAction(String action) {
            mActionList.add(action);
        }

        public String getAction(int position) {
            return mActionList.get(position);
        }

        public void setScheme(String scheme) {
            mScheme = scheme;
        }

        public String getScheme() {
            return mScheme;
        }

        public int getActionNumber() {
            return mActionList.size();
        }
    }

    public class PackageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("<==>tsj",
                    "PackageBroadcastReceiver onReceive Aciton: "
                            + intent.getAction());
            // Forwards a broadcast while a service proxy is held, or at any time when the subclass
            // does not use the service. Otherwise, broadcasts that arrive before the service
            // connects are dropped.
            if ((null != mIApksManagerService) || (!needConnectService)) {
                BroadcastReceiverOperation(context, intent);
            }
        }
    }

    protected class SpeedServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d("<==>tsj", this + "; onServiceConnected ");
            mIApksManagerService = IApksManagerService.Stub.asInterface(service);
            try {
                // If registerCallBack throws, ServiceConnectedOperation is skipped.
                // mIApksManagerService stays set, however, so broadcasts still pass the check in
                // onReceive.
                mIApksManagerService.registerCallBack(mIApksManagerCallBack);
                ServiceConnectedOperation();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d("<==>tsj", this + ";onServiceDisconnected unregisterCallBack");
            if (null != mIApksManagerService) {
                try {
                    mIApksManagerService
                        .unregisterCallBack(mIApksManagerCallBack);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // Cleared so that PackageBroadcastReceiver stops forwarding until the service connects
            // again.
            mIApksManagerService = null;
        }
    }

    protected void BroadcastReceiverOperation(Context context,
            Intent intent) {
    }

    /**
     * Each service notification is forwarded to the matching overridable hook below. The callback
     * is passed to the service on connect and removed on disconnect or destroy.
     */
    protected IApksManagerCallBack mIApksManagerCallBack = new IApksManagerCallBack.Stub() {
        @Override
        public void UpdateUninstallableAppList(
                List<UninstallableAppInfo> uninstallableAppList,
                boolean inDataImage) throws RemoteException {
            // A true flag sends the list to onUpdateUninstallableAppList, and false sends the same
            // list type to onUpdateSystemAppList.
            if (inDataImage == true) {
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
        public void UpdateMoveableAppList(
                List<MoveableAppInfo> moveableAppList) throws RemoteException {
            onUpdateMoveableAppList(moveableAppList);
        }

        @Override
        public void UpdateSDCardApksList(List<SDCardApksInfo> SDCardApksList)
                throws RemoteException {
            onUpdateSDCardApksList(SDCardApksList);
        }

        @Override
        public void NotifyBackupApkResult(boolean result) throws RemoteException {
            onNotifyBackupApkResult(result);
        }

        @Override
        public void NotifyProgress(String progressDesc, String taskName) throws RemoteException {
            onNotifyProgress(progressDesc,taskName);
        }
    };

    /**
     * Read in onCreate and in every broadcast. A subclass must therefore set it before onCreate
     * runs for it to control binding.
     */
    protected boolean needConnectService = true;

    protected Activity mActivity;
    protected IApksManagerService mIApksManagerService;
    protected ServiceConnection mIApksManagerServiceConnection = null;

    protected ProgressDialog mProgressDialog = null;
    protected PackageBroadcastReceiver mPackageBroadcastReceiver = new PackageBroadcastReceiver();

    /**
     * Called in both onCreate and onDestroy. The receiver is only unregistered when this returns
     * non-null, so both calls must agree on whether it returns null.
     */
    protected List<IntentFilterArray> getIntentFilterArray() {
        return null;
    }

    public void onUpdateUninstallableAppList(
            List<UninstallableAppInfo> uninstallableAppList)
            throws RemoteException {
    }

    public void onUpdateSystemAppList(
            List<UninstallableAppInfo> uninstallableAppList) {

    }

    public void onUpdateDefaultSettingAppList(
            List<DefaultSettingAppInfo> defaultSettingAppList)
            throws RemoteException {
    }

    public void onUpdateMoveableAppList(List<MoveableAppInfo> moveableAppList)
            throws RemoteException {
    }

    public void onUpdateSDCardApksList(List<SDCardApksInfo> SDCardApksList)
            throws RemoteException {
    }

    public void onNotifyBackupApkResult(boolean result) throws RemoteException {
    }

    public void onNotifyProgress(String progress, String taskName)
            throws RemoteException {
    }
    
    protected void ServiceConnectedOperation() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("<==>tsj", this + "; onCreate");
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        List<IntentFilterArray> ifaList = getIntentFilterArray();
        if (ifaList != null) {
            // Every element registers the same receiver object with its own filter. A single
            // unregisterReceiver call in onDestroy removes all of these registrations.
            for (IntentFilterArray ifa : ifaList) {
                IntentFilter packageFilter = new IntentFilter();
                for (int i = 0; i < ifa.getActionNumber(); i++) {
                    packageFilter.addAction(ifa.getAction(i));
                }
                // Every action in this filter shares this one scheme, so only intents whose data
                // uses that scheme will match.
                packageFilter.addDataScheme(ifa.getScheme());
                mActivity.registerReceiver(mPackageBroadcastReceiver,
                        packageFilter);
            }
        }
        if (needConnectService) {
            mIApksManagerServiceConnection = new SpeedServiceConnection();
            // The idle handler is attached to the queue of the thread running onCreate, so the
            // actual bind happens later on that same thread.
            Looper.myQueue().addIdleHandler(new Idler());
        }
    }

    public void createUpdateListProgressDialog(final Context context,
            int titleResID, String message, boolean bCancelable) {
        // The dialog is built only once. While it exists, later calls reuse it and ignore the new
        // title, message and cancelable arguments, and only show it if it is hidden.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setTitle(titleResID);
            mProgressDialog.setMessage(message);
            mProgressDialog.setCancelable(bCancelable);
            mProgressDialog.setCanceledOnTouchOutside(false);
            final OnCancelListener onCancel = new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling dismisses the dialog and finishes the host. The context passed in
                    // must therefore be an Activity, or the cast throws.
                    dismissUpdateListProgressDialog();
                    ((Activity) context).finish();
                };
            };
            if (bCancelable) {
                mProgressDialog.setOnCancelListener(onCancel);
            }
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
            // The custom style is applied after show().
            DialogActivity.setCustomAlertDialogStyle(mProgressDialog);
        }

    }

    /**
     * Only changes the title and message of a dialog that createUpdateListProgressDialog has
     * already built, and shows it again if hidden. When no dialog exists, it does nothing.
     */
    public void showUpdateListProgressDialog(Context context, int titleResID,
            String message, boolean bCancelable) {
        if (mProgressDialog != null) {
            mProgressDialog.setTitle(titleResID);
            mProgressDialog.setMessage(message);
            if (!mProgressDialog.isShowing()) {
                Log.e("ApksProgress", "mProgressDialog show......");
                mProgressDialog.show();
                DialogActivity.setCustomAlertDialogStyle(mProgressDialog);
            }
        }

    }

    protected void dismissUpdateListProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Cleared so that the next createUpdateListProgressDialog call builds a new dialog
            // with new settings.
            mProgressDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        Log.i("<==>tsj", "onDestroy");
        super.onDestroy();
        dismissUpdateListProgressDialog();
        List<IntentFilterArray> ifaList = getIntentFilterArray();
        if (ifaList != null) {
            mActivity.unregisterReceiver(mPackageBroadcastReceiver);
        }
        if (null != mIApksManagerServiceConnection) {
            try {
                // The callback is unregistered before unbinding, because the service proxy is
                // still usable at this point.
                if (null != mIApksManagerService) {
                    try {
                        Log.d("<==>tsj", "onDestroy unregisterCallBack");
                        mIApksManagerService
                            .unregisterCallBack(mIApksManagerCallBack);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // Throws if the bind never happened, for example when the idle handler did not
                // run. The catch swallows that exception, and finally still clears both fields, so
                // a second onDestroy skips this block.
                mActivity.unbindService(mIApksManagerServiceConnection);
            } catch (Exception e) {
                return;
            } finally {
                mIApksManagerServiceConnection = null;
                mIApksManagerService = null;
            }
        }
    }

}
