/*
 * Binds the activity to the speed-up service on creation and keeps the service proxy in
 * mISpeedUpService once the connection reports in. Subclasses receive the connected binder through
 * handleServiceConnected. They receive running-process updates through handleRunningPCallback, to
 * which the shared callback forwards. onDestroy undoes this by unregistering the callback while
 * the proxy is still set, then unbinding.
 */
package com.talletia.heartyservice.speedup;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.datatype.RunningProcessInfo;

import java.util.List;

public abstract class AbstractServiceActivity extends AbstractHeartyActivity implements View.OnClickListener {

    private static final String TAG = "AbstractServiceActivity";

    protected ServiceConnection mSpeedUpServiceConnection = null;

    protected ISpeedUpService mISpeedUpService = null;

    /**
     * Only running-process updates are forwarded; the other callback methods keep the adapter's
     * empty bodies. Calls coming from another process may arrive on a binder thread rather than
     * the main thread.
     */
    protected ISpeedUpCallBack mISpeedUpCallBack = new SpeedUpCallbackAdapter() {

        @Override
        public void UpdateRunningProcessList(List<RunningProcessInfo> runningProcessList, long freeMemory, int what)
            throws RemoteException {
            handleRunningPCallback(runningProcessList, freeMemory, what);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindService();
    }

    protected void bindService() {
        mSpeedUpServiceConnection = new SpeedUpServiceConnection();
        // setPackage is needed because since Android 5.0 bindService rejects a service intent that
        // names neither a component nor a package. BIND_AUTO_CREATE starts the service if it is
        // not already running.
        Intent intentSpeedUpService = new Intent(
            "com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE");
        intentSpeedUpService.setPackage("com.talletia.heartyservice");
        bindService(intentSpeedUpService, mSpeedUpServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopService();
    }

    /** Unregisters the callback, unbinds the speed-up service and drops the connection. */
    private void stopService() {
        // The null check makes a second call do nothing. The finally clears the connection even
        // when unbindService throws, as it does for a connection that is not registered.
        if (mSpeedUpServiceConnection != null) {
            try {
                if (mISpeedUpService != null) {
                    try {
                        // Unbinding never calls onServiceDisconnected, so the callback has to be
                        // unregistered here.
                        mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                unbindService(mSpeedUpServiceConnection);
            } catch (Exception e) {
                Log.e(TAG, "service stop error!", e);
            } finally {
                mSpeedUpServiceConnection = null;
            }
        }
    }

    protected abstract void handleServiceConnected(ComponentName className, IBinder service);

    protected class SpeedUpServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mISpeedUpService = ISpeedUpService.Stub.asInterface(service);
            // The proxy is stored first, so subclasses can already use mISpeedUpService inside
            // this call.
            handleServiceConnected(className, service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Runs when the service's process is lost. Unregistering through the dead proxy then
            // throws DeadObjectException, a RemoteException, which is caught, and the proxy is
            // cleared.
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

    protected void handleRunningPCallback(List<RunningProcessInfo> runningProcessList, long freeMemory, int what) {}

    /** Called once the speed-up animation has finished cleaning. */
    public void updateAfterCleanApps() {
        updateAfterCleanAppLowerV16();
    }

    /** This default does nothing; subclasses show the cleaning result here. */
    protected void updateAfterCleanAppLowerV16() {}

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "Leave onResume");
    }
}
