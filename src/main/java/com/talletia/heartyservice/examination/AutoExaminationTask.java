/*
 * Runs an examination on a background thread by asking the speed-up service for both the app cache
 * list and the auto-run app list, then waiting until both answers arrive. doInBackground binds to
 * the service and blocks, while the connection callback resets the completion flags, registers a
 * listener and sends both requests. Each list callback sets its own flag and releases the worker
 * only when the other flag is already set, so arrival order does not matter. Once released, the
 * worker unregisters the listener and unbinds; the returned lists are not kept.
 */
package com.talletia.heartyservice.examination;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.talletia.heartyservice.common.datatype.AppCacheInfo;
import com.talletia.heartyservice.common.datatype.AutoRunAppInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.speedup.ISpeedUpCallBack;
import com.talletia.heartyservice.speedup.ISpeedUpService;
import com.talletia.heartyservice.speedup.SpeedUpCallbackAdapter;

import java.util.List;

public class AutoExaminationTask extends AsyncTask<Void, Object, Boolean> {

    private ServiceConnection mSpeedUpServiceConnection = null;
    private ISpeedUpService mISpeedUpService = null;
    private Object wait = new Object();
    private Integer task = Integer.valueOf(0);
    private boolean task1Ok = false;
    private boolean task2Ok = false;
    /**
     * Set by taskGo and checked in a loop by taskWaiting, so a release that comes before the wait
     * is not lost.
     */
    private boolean taskDone = false;

    private void taskGo() {
        synchronized (wait) {
            taskDone = true;
            wait.notify();
        }
    }

    private void taskWaiting() throws InterruptedException {
        synchronized (wait) {
            while (!taskDone) {
                wait.wait();
            }
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Log.e("chenlu", "AutoExaminationTask start");
        mSpeedUpServiceConnection = new SpeedUpServiceConnection();
        Intent intentSpeedUpService = new Intent(
                "com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE");
        intentSpeedUpService.setPackage("com.talletia.heartyservice");
        HeartyServiceApp.getDefault().bindService(intentSpeedUpService, mSpeedUpServiceConnection,
                Context.BIND_AUTO_CREATE);

        try {
            taskWaiting();
        } catch (InterruptedException e1) {
            // Restores the interrupt status and still falls through to the cleanup below.
            Thread.currentThread().interrupt();
        }

        if (mSpeedUpServiceConnection != null) {
            try {
                // Unregister while the proxy is live; a RemoteException here is logged and
                // unbinding still proceeds.
                if (mISpeedUpService != null) {
                    try {
                        mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                HeartyServiceApp.getDefault().unbindService(mSpeedUpServiceConnection);
            } catch (Exception e) {
            } finally {
                // Exceptions from unbinding are ignored, and the reference is cleared either way.
                mSpeedUpServiceConnection = null;
            }
        }

        Log.e("chenlu", "AutoExaminationTask end");

        return null;
    }

    private class SpeedUpServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mISpeedUpService = ISpeedUpService.Stub.asInterface(service);
            try {
                // Reset on each connect, so replies from an earlier binding cannot complete a new
                // round.
                task = 0;
                task1Ok = false;
                task2Ok = false;
                mISpeedUpService.registerCallBack(mISpeedUpCallBack);
                mISpeedUpService.listAppCache();
                // Both requests go out back to back, and their replies reach the callbacks below
                // in either order.
                mISpeedUpService.listAutoRunApp();
            } catch (RemoteException e) {
                e.printStackTrace();
                // A failed remote call releases the worker at once instead of leaving it waiting
                // for replies.
                taskGo();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Clearing the proxy lets the cleanup skip unregistering once the service connection
            // is lost.
            mISpeedUpService = null;
        }
    }

    private ISpeedUpCallBack mISpeedUpCallBack = new SpeedUpCallbackAdapter() {
        @Override
        public void UpdateAutoRunAppList(List<AutoRunAppInfo> autoRunAppList) throws RemoteException {
            // Example: if the cache list arrives first, task2Ok becomes true and nothing else
            // happens. When the auto-run list follows, task1Ok is set, task2Ok is already true,
            // and taskGo releases the worker.
            synchronized (task) {
                task1Ok = true;
                if (task2Ok) {
                    taskGo();
                }
            }
        }

        @Override
        public void UpdateAppCacheList(List<AppCacheInfo> appCacheList) throws RemoteException {
            synchronized (task) {
                task2Ok = true;
                if (task1Ok) {
                    taskGo();
                }
            }
        }
    };
}
